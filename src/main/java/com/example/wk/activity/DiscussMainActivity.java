/*
 * Hosts a discussion list, an add-post form and a comment view in one layout and switches between
 * them by toggling their visibility. Other classes drive it through sendHandlerMessage with one of
 * the TO_ codes, and the handler handles each message on the main thread. Depending on the code it
 * swaps views, reloads the list, or opens PictureShowActivity after placing the chosen item's
 * pictures in MainLogic's shared state. Back steps from the form or the comment view to the list
 * before closing. onDestroy passes the static handler through releaseHandler and empties
 * MainLogic's shared discussion and comment lists.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.CommitView;
import com.example.wk.view.DiscussAddView;
import com.example.wk.view.DiscussView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class DiscussMainActivity extends BaseActivity {
	/**
	 * Message codes carried in Message.what; any other value falls through to the default branch
	 * and is ignored.
	 */
	public static final int TO_ADD_NEW = 1000;
	public static final int TO_COMMIT = 1001;
	public static final int TO_BACK = 1002;
	public static final int TO_PICTURE_SHOW_DISCUSS = 1004;
	public static final int TO_PICTURE_SHOW_COMMIT = 1005;
	public static final int TO_BACK_DISCUSS_UPLOAD = 1006;

	private DiscussView discussView;
	private DiscussAddView discussAddView;
	private CommitView commitView;
	private Intent intent;

	/**
	 * Static so other classes can post without a reference to this activity; sendHandlerMessage
	 * drops messages while it is null.
	 */
	private static Handler handler;
	private Handler ownHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.discussmain);
		this.initView();
		this.initHandler();
	}

	private void initView() {
		this.discussView = (DiscussView) findViewById(R.id.discuss);
		this.discussAddView = (DiscussAddView) findViewById(R.id.discussadd);
		this.commitView = (CommitView) findViewById(R.id.commit);
	}

	private void initHandler() {
		// Kept twice so onDestroy can hand both the static handler and this instance's own handler
		// to releaseHandler.
		ownHandler = handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TO_ADD_NEW:
					// The class id is optional; when obj is present, its string form is passed to
					// the form.
					if (msg.obj != null)
						discussAddView.setClassId(msg.obj.toString());
					discussAddView.setVisibility(View.VISIBLE);
					discussView.setVisibility(View.GONE);
					break;
				case TO_COMMIT:
					discussView.setVisibility(View.GONE);
					commitView.setVisibility(View.VISIBLE);
					commitView.requestForCommitList((Discuss) msg.obj);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_BACK_DISCUSS_UPLOAD:
					discussAddView.setVisibility(View.GONE);
					discussView.setVisibility(View.VISIBLE);
					// The list's page is reset to 1 before the reload request.
					discussView.page=1;
					// A "root" setting of 0 (the default when unset) requests the list with "-1";
					// any other value requests it with null.
					if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						discussView.requestForDisscussList("-1");
					} else {
						discussView.requestForDisscussList(null);
					}
					break;
				case TO_PICTURE_SHOW_DISCUSS:
					intent = new Intent(DiscussMainActivity.this,
							PictureShowActivity.class);
					// obj must print as a decimal index, or parseInt throws; e.g. an Integer 2
					// gives "2" and selects the third discussion's pictures.
					int key = Integer.parseInt(msg.obj.toString());
					ImageEntity image[] = MainLogic.getIns().getDiscuss()
							.get(key).getPicture();
					List<ImageEntity> list = new ArrayList<ImageEntity>();
					for (int i = 0; i < image.length; i++) {
						list.add(image[i]);
					}
					// Pictures reach PictureShowActivity through MainLogic rather than intent
					// extras, so they must be stored before startActivity.
					MainLogic.getIns().setBigImageEntites(list);
					startActivity(intent);
					break;
				case TO_PICTURE_SHOW_COMMIT:
					intent = new Intent(DiscussMainActivity.this,
							PictureShowActivity.class);
					int key1 = Integer.parseInt(msg.obj.toString());
					ImageEntity image1[] = MainLogic.getIns().getCommit()
							.get(key1).getPicture();
					List<ImageEntity> list1 = new ArrayList<ImageEntity>();
					for (int i = 0; i < image1.length; i++) {
						list1.add(image1[i]);
					}
					MainLogic.getIns().setBigImageEntites(list1);
					startActivity(intent);
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * Static entry point for other classes; it does nothing when handler is null.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Checks the form first, then the comment view; only when the list is already showing does
	 * back close the activity.
	 */
	public void onBackPressed() {
		if (discussAddView.getVisibility() == View.VISIBLE) {
			discussAddView.setVisibility(View.GONE);
			discussView.setVisibility(View.VISIBLE);
		} else if (commitView.getVisibility() == View.VISIBLE) {
			commitView.setVisibility(View.GONE);
			discussView.setVisibility(View.VISIBLE);
			// The comment view is cleared when it is left, and the list is then reloaded from page
			// 1.
			commitView.clear();
			discussView.page=1;
			if(ConfigApp.getConfig().getInt("root", 0)==0){
				discussView.reqForNewDisscussList();
			}else{
				discussView.requestForDisscussList(null);
			}
		} else {
			// Voice playback in the list is stopped before the activity finishes.
			discussView.stopVoice();
			DiscussMainActivity.this.finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		handler = releaseHandler(handler, ownHandler);
		// Shared lists are emptied so a later instance does not see stale discussions or comments.
		MainLogic.getIns().getDiscuss().clear();
		MainLogic.getIns().getCommit().clear();
		System.gc();
	};

}

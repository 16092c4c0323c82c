/*
 * Hosts ClassPhotoView and receives its requests through the static mHandler. The codes open an
 * album, create one, delete one, reload from page 1, go back or show the new-or-manage menu.
 * sendHandlerMessage lets other classes post those codes and does nothing while no screen is
 * alive.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.ClassPhotoView;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 班级相册列表. ClassPhotoView, its adapter and UploadImgManager drive it through the codes below.
 */
public class ClassPhotoActivity extends BaseActivity {

	/**
	 * Shared by the album views; holds the handler of the most recently created screen, or null
	 * after that screen is destroyed.
	 */
	public static Handler mHandler;
	private Intent intent;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether mHandler still belongs to
	 * it.
	 */
	private Handler handler;
	private ClassPhotoView classPhotoView;
	private boolean first = true;

	public static final int TO_ALBUM = 1000;
	public static final int TO_BACK = 1001;
	public static final int TO_NEW_ALBUM = 1003;
	public static final int DELETE_ALBUM = 1004;
	public static final int REFRESH = 1005;
	public static final int TO_MENU = 1007;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classphotomain);
		classPhotoView = (ClassPhotoView) findViewById(R.id.classPhotoView);
		// HeadClassPhotoActivity shares MainLogic's album list and reloads it on result 3.
		setResult(3);
		initHandler();
	}

	public static void sendHandlerMessage(int code, Object obj) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(code, obj));
		}
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so messages are handled on the main looper.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_ALBUM:
					AlbumBean ab = (AlbumBean) msg.obj;
					intent = new Intent(ClassPhotoActivity.this, ClassPhotoAlbumActivity2.class);
					intent.putExtra("albumName", ab.getName());
					intent.putExtra("albumId", ab.getId());
					intent.putExtra("isShare", ab.isShare());
					startActivity(intent);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_NEW_ALBUM:
					intent = new Intent(ClassPhotoActivity.this, AddPhotoActivity2.class);
					intent.putExtra("type", AddPhotoActivity2.NEW_ALBUM);
					intent.putExtra("mode", 1);
					intent.putExtra("isNew", true);
					intent.putExtra("albumName", ((AlbumBean) msg.obj).getName());
					intent.putExtra("albumId", ((AlbumBean) msg.obj).getId());
					startActivity(intent);
					break;
				case DELETE_ALBUM:
					// The sender's object reaches the delete dialog as its toString text.
					classPhotoView.showDeleteDialog(msg.obj.toString());
					break;
				case REFRESH:
					classPhotoView.page = 1;
					// Resets to page 1 and reloads, passing false for the flag that onResume sets
					// only on its first call.
					classPhotoView.requestForPhotoList(false);
					break;
				case TO_MENU:
					new AlertDialog.Builder(ClassPhotoActivity.this).setItems(new String[] { "新建相册", "管理相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										classPhotoView.showCreateDialog();
									} else {
										toggleEdit((PullToRefreshListView) findViewById(R.id.listView));
									}
								}
							}).show();
					break;
				}
			}
		};
		handler = mHandler;
	}

	/** Shows or hides the delete buttons of the listed albums. */
	static void toggleEdit(PullToRefreshListView listView) {
		for (AlbumBean ab : MainLogic.getIns().getPhotoAlbumList()) {
			// Each album's edit flag is flipped; invalidateViews then redraws the visible rows
			// with the new flags.
			ab.setEdit(!ab.isEdit());
		}
		listView.getRefreshableView().invalidateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded from page 1 on every return, so renamed, deleted or filled albums show.
		classPhotoView.page = 1;
		// first is true only on the resume right after onCreate.
		classPhotoView.requestForPhotoList(first);
		first = false;
	}

	@Override
	protected void onDestroy() {
		// Clears this screen's queued messages and sets mHandler to null unless a newer screen has
		// already replaced it.
		mHandler = releaseHandler(mHandler, handler);
		super.onDestroy();
	}
}

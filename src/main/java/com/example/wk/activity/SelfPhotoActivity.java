/*
 * Shows the album list of the signed-in user or of another user and routes actions through a
 * static Handler. Other code posts codes such as TO_ALBUM or DELETE_ALBUM with an AlbumBean or an
 * id. handleMessage then opens the album screen, the new-album upload screen, a delete dialog or a
 * menu. Paging is held in SelfPhotoView.page: REFRESH and every onResume reset it to 1 and
 * NEXT_PAGE adds one, and each then calls requestForPhotoList with the userId fixed in onCreate.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wk.bean.AlbumBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.SelfPhotoView;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 个人相册列表, one's own (isSelf) or another user's (userId, userName), read-only for others.
 */
public class SelfPhotoActivity extends BaseActivity {

	public static Handler mHandler;
	private Handler ownHandler;
	private Intent intent;
	private SelfPhotoView selfPhotoView;
	private boolean isSelf;
	private boolean first = true;
	private String userId;

	public static final int TO_ALBUM = 1000;
	public static final int TO_BACK = 1001;
	public static final int TO_NEW_ALBUM = 1003;
	public static final int DELETE_ALBUM = 1004;
	public static final int REFRESH = 1005;
	public static final int NEXT_PAGE = 1006;
	public static final int TO_MENU = 1007;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfphotomain);
		isSelf = getIntent().getBooleanExtra("isSelf", false);
		// For one's own albums the id is the stored login id; otherwise it comes from the "userId"
		// extra.
		userId = isSelf ? ConfigApp.getConfig().getString("Id", "") : getIntent().getStringExtra("userId");
		selfPhotoView = (SelfPhotoView) findViewById(R.id.selfPhotoView);
		// Passes isSelf so the view shows its right button only on the owner's list.
		selfPhotoView.showRightBtn(isSelf);
		((TextView) findViewById(R.id.wk)).setText(isSelf ? "我的相册" : getIntent().getStringExtra("userName") + "的相册");
		initHandler();
	}

	/**
	 * Drops the message silently when no screen has set mHandler.
	 */
	public static void sendHandlerMessage(int code, Object obj) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(code, obj));
		}
	}

	private void initHandler() {
		mHandler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_ALBUM:
					// TO_ALBUM expects an AlbumBean in obj; isSelf is passed on, so the album
					// screen keeps the same access.
					AlbumBean ab = (AlbumBean) msg.obj;
					intent = new Intent(SelfPhotoActivity.this, SelfPhotoAlbumActivity2.class);
					intent.putExtra("isSelf", isSelf);
					intent.putExtra("albumName", ab.getName());
					intent.putExtra("albumId", ab.getId());
					intent.putExtra("isShare", ab.isShare());
					startActivity(intent);
					break;
				case TO_BACK:
					onBackPressed();
					break;
				case TO_NEW_ALBUM:
					intent = new Intent(SelfPhotoActivity.this, AddPhotoActivity2.class);
					intent.putExtra("type", AddPhotoActivity2.NEW_ALBUM);
					// TO_NEW_ALBUM also needs an AlbumBean, whose name and id go to
					// AddPhotoActivity2 with the NEW_ALBUM type.
					intent.putExtra("mode", 2);
					intent.putExtra("isNew", true);
					intent.putExtra("albumName", ((AlbumBean) msg.obj).getName());
					intent.putExtra("albumId", ((AlbumBean) msg.obj).getId());
					startActivity(intent);
					break;
				case DELETE_ALBUM:
					// obj is turned into text, so DELETE_ALBUM can carry any object whose toString
					// gives the value SelfPhotoView expects.
					selfPhotoView.showDeleteDialog(msg.obj.toString());
					break;
				case REFRESH:
					selfPhotoView.page = 1;
					selfPhotoView.requestForPhotoList(false, userId);
					break;
				case NEXT_PAGE:
					selfPhotoView.page++;
					selfPhotoView.requestForPhotoList(false, userId);
					break;
				case TO_MENU:
					new AlertDialog.Builder(SelfPhotoActivity.this).setItems(new String[] { "新建相册", "管理相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										showCreateDialog();
									} else {
										// The second item switches this screen's listView into
										// manage mode through ClassPhotoActivity's helper.
										ClassPhotoActivity.toggleEdit((PullToRefreshListView) findViewById(R.id.listView));
									}
								}
							}).show();
					break;
				}
			}
		};
	}

	private void showCreateDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.create_album_dialog, null);
		final EditText nameEdit = (EditText) textEntryView.findViewById(R.id.name);
		// Album names are capped at 12 characters as they are typed.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		new AlertDialog.Builder(this).setTitle("新建相册").setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						selfPhotoView.createAlbum(nameEdit.getText().toString(), true);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every return, so albums added or removed elsewhere appear; first is
		// true only for the very first call.
		selfPhotoView.page = 1;
		selfPhotoView.requestForPhotoList(first, userId);
		first = false;
	}

	@Override
	protected void onDestroy() {
		mHandler = releaseHandler(mHandler, ownHandler);
		super.onDestroy();
	}
}

/*
 * Extends MyCommitView by setting the bottom bar to text and a photo only, and by adding a
 * long-press handler to the list. requestForCommitList remembers the post, whose id later requests
 * use. Sending and deleting go through ParamsPost, with the fields from user() plus each call's
 * own. The photo slot toggles between picking a photo and offering to delete it. The
 * GetBitmapCallBack methods set or clear the chosen bitmap.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ParamsPost;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of a forum post (MyCommitView's list) with the reply bar: text and one photo.
 * Long-pressing one's own post or reply offers to delete it.
 */
public class CommitView extends MyCommitView implements GetBitmapCallBack {
	private static final String URL = "http://admin.wk.example/api";
	private Context context;
	private Discuss discuss;
	private EditText commitcontent;
	private ImageView photo;
	/**
	 * The ImageView's own starting drawable, restored when the photo is removed.
	 */
	private Drawable photoIcon;
	/**
	 * The chosen photo, or null; it decides both what a tap on photo does and whether an empty
	 * text may be sent.
	 */
	private Bitmap bitmap;

	public CommitView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		((TextView) findViewById(R.id.wk)).setText("评论");
		((TextView) findViewById(R.id.send)).setText("发送");
		findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.voice).setVisibility(View.GONE);
		findViewById(R.id.expression).setVisibility(View.GONE);
		commitcontent = (EditText) findViewById(R.id.commitcontent);
		photo = (ImageView) findViewById(R.id.photo);
		photoIcon = photo.getDrawable();
		((PullToRefreshListView) findViewById(R.id.listview)).getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
						// row 1 is the post itself (the list's header is row 0), the replies follow
						if (position < 1)
							return false;
						// Position minus one indexes the commit list, so row 1 reads entry 0, the
						// post.
						final Commit c = MainLogic.getIns().getCommit().get(position - 1);
						// Only the signed-in user's own entries, matched against the saved "Id",
						// offer deletion; false leaves the press unhandled.
						if (!c.getUserId().equals(ConfigApp.getConfig().getString("Id", "")))
							return false;
						new AlertDialog.Builder(context).setMessage(position == 1 ? "是否确定删除本帖?" : "是否确定删除本条回复?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Row 1 removes the whole post; any other row removes just
										// that reply by its id.
										if (position == 1)
											reqForDeletePost();
										else
											reqForDeleteCommit(c.getId());
									}
								}).setNegativeButton("取消", null).show();
						// Returning true consumes the long press.
						return true;
					}
				});
	}

	@Override
	public void requestForCommitList(Discuss discuss) {
		// Stored before loading, so later sends and deletes use this post's id.
		this.discuss = discuss;
		super.requestForCommitList(discuss);
		findViewById(R.id.send).setVisibility(View.VISIBLE);
	}

	@Override
	public void clear() {
		// Resets the inherited page counter so the next load starts from the first page.
		page = 1;
		commitcontent.setText("");
		// Reuses the delete callback to drop the photo; the index is not used.
		onDeleteBitmap(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_BACK, null);
			break;
		case R.id.send:
			reqForSendCommit();
			break;
		case R.id.photo:
			// The context must be a BaseActivity; a tap picks a photo when none is set, otherwise
			// it offers to delete it.
			if (bitmap == null)
				((BaseActivity) context).selectPhoto(this);
			else
				((BaseActivity) context).selectPhotoDelete(this, 0);
			break;
		}
	}

	private JSONObject user() throws JSONException {
		JSONObject data = new JSONObject();
		// Missing settings come out as empty strings.
		data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
		data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
		data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
		return data;
	}

	private void reqForSendCommit() {
		String content = commitcontent.getText().toString();
		// A photo alone may be sent; blank or "null" text counts as empty.
		if (StringUtil.isStringEmpty(content) && bitmap == null) {
			HttpUtil.showToast(context, context.getString(R.string.neirongbunengweikong));
			return;
		}
		JSONObject data = null;
		try {
			// The reply is sent as the user fields plus the post id and the text.
			data = user().put("fry_post_id", discuss.getId()).put("fry_content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The array always has one slot: the photo, or null when only text is sent.
		ParamsPost.send(context, URL, "com.api.v1.class.forum.reply.create", data, new Bitmap[] { bitmap }, null,
				context.getString(R.string.zhengzaifasong), new ParamsPost.OnOk() {
					public void onOk(JSONObject response) {
						HttpUtil.showToast(context, context.getString(R.string.fasongchenggong));
						// Clearing and reloading shows the new reply and empties the input.
						clear();
						requestForCommitList(discuss);
					}
				});
	}

	private void reqForDeletePost() {
		JSONObject data = null;
		try {
			// fpt_id is sent as a one-element JSON array holding this post's id.
			data = user().put("fpt_id", new JSONArray().put(discuss.getId()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParamsPost.send(context, URL, "com.api.v1.class.forum.post.remove", data, null, null, "正在删除...",
				new ParamsPost.OnOk() {
					public void onOk(JSONObject response) {
						HttpUtil.showToast(context, "删除成功");
						// After the post is gone, the view goes back.
						DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_BACK, null);
					}
				});
	}

	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		// Kept so the next send includes it and the next tap on photo offers deletion.
		this.bitmap = bitmap;
		photo.setImageBitmap(bitmap);
	}

	@Override
	public void onDeleteBitmap(int pos) {
		bitmap = null;
		photo.setImageDrawable(photoIcon);
	}

	@Override
	public void onBigImage() {
	}
}

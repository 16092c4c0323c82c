/*
 * Pages through MainLogic's big-image list using PictureShowActivity.ImageAdapter. For the photo
 * on screen it loads comments, sends a like, posts a comment, or deletes the photo. index tracks
 * the current page. Every call goes through request, which captures the entity at index, adds its
 * id and the user keys, and posts biz. The reply is then handled according to the what code.
 * Comment loads, likes and comment posts touch the screen only if that entity is still the one
 * shown. A delete removes the entity from the shared list, sets result 3, and finishes once the
 * list is empty.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.PhotoReplyAdapter;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.PhotoReplyBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册照片大图 of a class (type 1) or personal (type 2) album: likes, comments and, with isEdit,
 * delete. Result 3 tells the album that a photo was deleted.
 */
public class PictureShowActivity3 extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Tags request uses to pick a reply branch; DELETE is handled by the final else.
	 */
	private static final int FIND = 0, ZAN = 1, REPLY = 2, DELETE = 3;
	private List<ImageEntity> list;
	/**
	 * Holds the comments of the current page only; emptied on every page change.
	 */
	private List<PhotoReplyBean> replyList = new ArrayList<PhotoReplyBean>();
	private PhotoReplyAdapter replyAdapter;
	private ViewPager viewPager;
	private TextView wk, zanTv;
	private EditText replyEt;
	/**
	 * type is 1 for a class album and anything else for personal. index mirrors the pager's
	 * current position.
	 */
	private int type, index;
	private RequestQueue mrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_show3_layout);
		mrq = Volley.newRequestQueue(this);
		list = MainLogic.getIns().getBigImageEntites();
		type = getIntent().getIntExtra("type", 1);
		wk = (TextView) findViewById(R.id.wk);
		zanTv = (TextView) findViewById(R.id.zanTv);
		zanTv.setOnClickListener(this);
		replyEt = (EditText) findViewById(R.id.replyEt);
		((TextView) findViewById(R.id.sendBtn)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		TextView deleteBtn = (TextView) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		// The delete button shows only when the caller passes isEdit true.
		deleteBtn.setVisibility(getIntent().getBooleanExtra("isEdit", false) ? View.VISIBLE : View.GONE);
		replyAdapter = new PhotoReplyAdapter(this, replyList);
		((ListView) findViewById(R.id.listView)).setAdapter(replyAdapter);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The same list object is shared with the adapter, so removing from list changes the page
		// count after notifyDataSetChanged.
		viewPager.setAdapter(new PictureShowActivity.ImageAdapter(list));
		index = getIntent().getIntExtra("index", 0);
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(this);
		// Fills the counters and sends the first comment request for the starting page.
		onPageSelected(index);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the screen closes.
		mrq.stop();
		super.onDestroy();
	}

	@Override
	public void onPageSelected(int position) {
		// Kept in sync because onClick and request read index to choose the photo.
		index = position;
		wk.setText((position + 1) + "/" + list.size());
		// The like count and state come from the local entity, not from the server.
		zanTv.setText(list.get(position).getZanCount() + "");
		zanTv.setSelected(list.get(position).isZan());
		// Old comments are cleared right away, so the previous photo's comments never sit under
		// the new one.
		replyList.clear();
		replyAdapter.notifyDataSetChanged();
		request(type == 1 ? "com.api.v1.class.album.comment.find" : "com.api.v1.user.album.comment.find",
				new JSONObject(), FIND);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.zanTv:
			// A photo already marked as liked sends nothing; the local isZan flag decides.
			if (!list.get(index).isZan()) {
				request(type == 1 ? "com.api.v1.class.album.photo.like.create" : "com.api.v1.user.photo.like.create",
						new JSONObject(), ZAN);
			}
			break;
		case R.id.sendBtn:
			String content = replyEt.getText().toString().trim();
			if (StringUtil.isStringEmpty(content)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = new JSONObject();
			try {
				// Only the text goes here; request adds the photo id and user keys.
				data.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			request(type == 1 ? "com.api.v1.class.album.comment.create" : "com.api.v1.user.album.comment.create",
					data, REPLY);
			break;
		case R.id.deleteBtn:
			new AlertDialog.Builder(this).setTitle("删除照片").setMessage("是否确定删除这张照片？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Null data makes request send the photo id inside an array.
							request(type == 1 ? "com.api.v2.class.photo.remove" : "com.api.v2.user.photo.delete",
									null, DELETE);
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	/** Sends biz for the shown photo (cpo_id or upo_id; an array for a delete) and handles what. */
	private void request(String biz, JSONObject data, final int what) {
		// Captured before sending, so a reply can tell whether the user has since paged away.
		final ImageEntity entity = list.get(index);
		String key = type == 1 ? "cpo_id" : "upo_id";
		JSONObject param = new JSONObject();
		try {
			if (data == null) {
				// For example, a class delete sends {"cpo_id":[id], "usr_id":…, "usr_token":…}.
				// Other calls put the id as a plain value.
				data = new JSONObject().put(key, new JSONArray().put(entity.getId()));
			} else {
				data.put(key, entity.getId());
			}
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", biz);
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.school.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						// A non-zero code only shows the server message, whatever the call, and
						// changes no state.
						if (!response.optString("code").equals("0")) {
							Toast.makeText(PictureShowActivity3.this, response.optString("message"), Toast.LENGTH_LONG).show();
						} else if (what == FIND) {
							JSONObject data = response.optJSONObject("data");
							// A missing data or items field leaves the comment list empty.
							JSONArray items = data == null ? null : data.optJSONArray("items");
							// A reply for a photo no longer shown is dropped.
							if (items == null || entity != list.get(index)) {
								return;
							}
							for (int i = 0; i < items.length(); i++) {
								JSONObject obj = items.optJSONObject(i);
								replyList.add(new PhotoReplyBean(obj.optString("usr_name"), obj.optString("receiver_id"),
										obj.optString("receiver_name"), obj.optString("content")));
							}
							replyAdapter.notifyDataSetChanged();
						} else if (what == ZAN) {
							// Liked state and count are updated locally by one, not reloaded. The
							// entity keeps the change even if the user has paged away.
							entity.setZan(true);
							entity.setZanCount(entity.getZanCount() + 1);
							if (entity == list.get(index)) {
								zanTv.setText(entity.getZanCount() + "");
								zanTv.setSelected(true);
							}
						} else if (what == REPLY) {
							replyEt.setText("");
							hideKeyboard(replyEt);
							if (entity == list.get(index)) {
								// Selecting the page again clears and reloads the comments, so the
								// new comment comes back from the server.
								onPageSelected(index);
							}
						} else {
							Toast.makeText(PictureShowActivity3.this, "删除成功", Toast.LENGTH_LONG).show();
							// Result 3 stays set even if later deletes fail.
							setResult(3);
							// Removed from the shared list, so the caller's list loses it too.
							list.remove(entity);
							if (list.size() == 0) {
								// After deleting the last photo there is nothing to show, so the
								// screen closes.
								finish();
								return;
							}
							viewPager.getAdapter().notifyDataSetChanged();
							// Called directly to refresh the title, likes and comments for
							// whichever item the pager now shows.
							onPageSelected(viewPager.getCurrentItem());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// This screen shows no progress dialog, so an error only shows a toast.
						HttpUtil.showToast(PictureShowActivity3.this, getString(error instanceof TimeoutError
								? R.string.timeouterror : R.string.netwrokerror));
					}
				});
		mrq.add(jr);
		mrq.start();
	}
}

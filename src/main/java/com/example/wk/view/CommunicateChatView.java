/*
 * Shows the message thread with the contact MainLogic currently holds, and posts new messages to
 * it. requestChat fetches page `page` of `limit` items and inserts each item at the front of the
 * shared list, so each page sits above the messages already held. Pulling down advances `page`
 * only while page*limit is below the total read from the page-1 reply. Text, photo and voice sends
 * all go through reqForSend, which builds on user(); on success it resets page to 1 and posts
 * REFRESH_CHAT to CommunicatActivity. The context must be a BaseActivity, because the photo button
 * casts it to one.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.CommunicatActivity;
import com.example.wk.adapter.ChatCellAdapter;
import com.example.wk.bean.ChatCell;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.LinkMan;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ParamsPost;
import com.example.wk.util.Send;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation with MainLogic's contact (getLm): the newest page at the bottom, older pages
 * by pulling down; sends text, a photo or a voice clip held to record.
 */
public class CommunicateChatView extends RelativeLayout implements View.OnClickListener, GetBitmapCallBack {
	private static final String URL = "http://api.school.example/api";
	/**
	 * Top bar backgrounds, indexed by the stored "root" setting (default 0), so that setting must
	 * hold 0, 1 or 2.
	 */
	private static final int[] TOPS = { R.drawable.ld_topbg, R.drawable.a2_bg1, R.drawable.bg_top };
	/**
	 * The 1-based page of the last request; public so callers can set it before requestChat. It
	 * goes back to 1 after each successful send.
	 */
	public int page = 1;
	private final int limit = 10;
	/**
	 * Total message count, read only from a page-1 reply, so later pages compare against the count
	 * seen when the thread was last loaded from its start.
	 */
	private int total;
	private Context context;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private EditText contentEt;
	private TextView wk;
	/**
	 * Messages, oldest first as shown. The adapter holds this same list, so it is changed in place
	 * and never replaced.
	 */
	private List<ChatCell> list = new ArrayList<ChatCell>();
	private ChatCellAdapter adapter;
	/**
	 * Records voice clips; one instance serves every press of the voice button.
	 */
	private BaseTalkView talk;

	public CommunicateChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.communicatechat, this);
		talk = new BaseTalkView(context);
		((RelativeLayout) findViewById(R.id.top)).setBackgroundResource(TOPS[ConfigApp.getConfig().getInt("root", 0)]);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.rightBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.send)).setOnClickListener(this);
		((ImageView) findViewById(R.id.photo)).setOnClickListener(this);
		wk = (TextView) findViewById(R.id.wk);
		contentEt = (EditText) findViewById(R.id.content);
		refreshView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = refreshView.getRefreshableView();
		adapter = new ChatCellAdapter(context, list);
		listView.setAdapter(adapter);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads another page only while the pages so far don't cover total. With limit 10
				// and total 25, pages 2 and 3 load; at page 3, 30 ≥ 25 stops further loads.
				if (page * limit < total) {
					page++;
					requestChat();
				}
				// Runs on both paths so the pull indicator always closes; the request itself
				// answers later.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up has nothing to load, since page 1 already holds the newest messages.
				refreshView.onRefreshComplete();
			}
		});
		((Button) findViewById(R.id.voice)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts recording; the release ends it and sends the clip with empty text
				// and no image.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					talk.initDialogAndStartRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					talk.finishRecord(new Send() {
						public void onFinish(String localPath, boolean flag, int secondsLong) {
							reqForSend("", null, localPath, secondsLong);
						}
					});
				}
				// Consuming every event keeps the ACTION_UP coming to this listener, so the
				// recording always gets finished.
				return true;
			}
		});
	}

	/**
	 * Fields every request shares: the account ids and token from ConfigApp, plus the current
	 * contact's id as receiver. Empty strings go out where a setting is missing.
	 */
	private JSONObject user() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
		data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
		data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
		data.put("lmg_receiver", MainLogic.getIns().getLm().getId());
		return data;
	}

	/** Asks for page `page` of the conversation; the server lists it newest first. */
	public void requestChat() {
		// Final so the reply callback can put the contact's head image on each cell.
		final LinkMan lm = MainLogic.getIns().getLm();
		wk.setText(lm.getName());
		JSONObject data = null;
		try {
			data = user().put("page", page).put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParamsPost.send(context, URL, "com.api.v1.leave.message.detail", data, null, null, "正在加载...",
				new ParamsPost.OnOk() {
					public void onOk(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						// Page 1 replaces the thread and re-reads the total; later pages only add
						// to it.
						if (page == 1) {
							total = data.optInt("total");
							list.clear();
						}
						JSONArray items = data.optJSONArray("items");
						String myId = ConfigApp.getConfig().getString("Id", "");
						for (int i = 0; items != null && i < items.length(); i++) {
							JSONObject obj = items.optJSONObject(i);
							ChatCell cc = new ChatCell();
							// 0 marks a message whose sender equals the stored Id, meaning the
							// logged-in user sent it; 1 marks any other.
							cc.setFrom(myId.equals(obj.optString("lmg_sender")) ? 0 : 1);
							cc.setMessage(obj.optString("lmg_content"));
							cc.setImg(new ImageEntity(obj.optString("lmg_picture")));
							cc.setVoice(obj.optString("lmg_voice"));
							cc.setVoiceLength(obj.optInt("lmg_voice_length"));
							cc.setTime(obj.optString("lmg_create_time"));
							cc.setOtherHead(lm.getImgStr());
							// The server lists newest first, so inserting each item at index 0
							// reverses the page. For example, items [c, b, a] become [a, b, c],
							// placed ahead of the messages already held.
							list.add(0, cc);
						}
						adapter.notifyDataSetChanged();
						// Page 1 jumps to the end, where the newest message is. A later page
						// selects the index just past the inserted items, so the message that was
						// on top stays in view: 10 new items select index 10.
						listView.setSelection(page == 1 ? list.size() : items == null ? 0 : items.length());
					}
				});
	}

	/**
	 * Serves all three kinds: text, a bitmap, or a local voice path. The voice length is added
	 * only when a path is given.
	 */
	private void reqForSend(String content, Bitmap bitmap, String voice, int voiceLength) {
		JSONObject data = null;
		try {
			data = user().put("lmg_content", content);
			if (voice != null)
				data.put("lmg_voice_length", voiceLength);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParamsPost.send(context, URL, "com.api.v1.leave.message.create", data, new Bitmap[] { bitmap }, voice,
				context.getString(R.string.zhengzaifasong), new ParamsPost.OnOk() {
					public void onOk(JSONObject response) {
						// Clearing the input and returning to page 1 makes the refresh reload the
						// thread from its newest page.
						contentEt.setText("");
						page = 1;
						CommunicatActivity.sendHandlerMessage(CommunicatActivity.REFRESH_CHAT, null);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:
			CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_OTHER_VIEW, MainLogic.getIns().getLm());
			break;
		case R.id.send:
			// A blank message is refused with a toast and nothing is sent.
			if (StringUtil.isStringEmpty(contentEt.getText().toString()))
				HttpUtil.showToast(context, context.getString(R.string.neirongbunengweikong));
			else
				reqForSend(contentEt.getText().toString(), null, null, 0);
			break;
		case R.id.photo:
			((BaseActivity) context).selectPhoto(this);
			break;
		}
	}

	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		// A picked photo is sent at once, with empty text.
		reqForSend("", bitmap, null, 0);
	}

	@Override
	public void onDeleteBitmap(int pos) {
	}

	@Override
	public void onBigImage() {
	}
}

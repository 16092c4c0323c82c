/*
 * Composes a class forum post from text plus either picked photos or one voice clip, and uploads
 * it. paths holds the chosen photo paths. show() rebuilds the grid's imgList from paths, adding an
 * empty-string slot that opens the picker while fewer than Bimp.MAX photos are chosen. It also
 * hides the grid while a clip exists and the voice button while any photo exists. Sending scales
 * each path into a bitmap with Bimp and posts everything; on success it clears the form and tells
 * DiscussMainActivity. The context must be a BaseActivity for photo picking.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.adapter.ImageGridAdapter;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ParamsPost;
import com.example.wk.util.Send;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writing a forum post: text with up to 9 photos, or text with a voice clip held to record.
 */
public class DiscussAddView extends RelativeLayout implements View.OnClickListener, GetBitmapCallBack {
	/**
	 * Top bar backgrounds, indexed by the stored "root" setting, which must hold 0, 1 or 2.
	 */
	private static final int[] TOPS = { R.drawable.ld_topbg, R.drawable.a2_bg1, R.drawable.bg_top };
	private Context context;
	private EditText content;
	private BaseGridView gridView;
	private Button voiceBtn;
	private ImageGridAdapter adapter;
	/**
	 * Chosen photo paths, in the order picked. imgList is always derived from this list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * What the grid shows: paths plus, when there is room, one trailing "" slot. The adapter holds
	 * this same list, so it is refilled in place.
	 */
	private List<String> imgList = new ArrayList<String>();
	private BaseTalkView talk;
	/**
	 * classId, when set, overrides the stored class. voice is the recorded clip's local path, or
	 * null when there is none.
	 */
	private String classId, voice;
	private int voiceLength;

	public DiscussAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.discussadd, this);
		talk = new BaseTalkView(context);
		((RelativeLayout) findViewById(R.id.top)).setBackgroundResource(TOPS[ConfigApp.getConfig().getInt("root", 0)]);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.rightBtn)).setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		gridView = (BaseGridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter(context, imgList, null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "" entry is the add slot. Any other position opens that photo for deletion;
				// that position equals its index in paths, because the slot is always last.
				if ("".equals(imgList.get(position)))
					((BaseActivity) DiscussAddView.this.context).selectPhoto(DiscussAddView.this);
				else
					((BaseActivity) DiscussAddView.this.context).selectPhotoDelete(DiscussAddView.this, position);
			}
		});
		voiceBtn = (Button) findViewById(R.id.voiceBtn);
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a clip exists, the button acts as a delete: only the release clears it, so
				// a single tap removes the clip.
				if (voice != null) {
					// a recorded clip: a tap removes it
					if (event.getAction() == MotionEvent.ACTION_UP)
						setVoice(null, 0);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					talk.initDialogAndStartRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					talk.finishRecord(new Send() {
						public void onFinish(String localPath, boolean flag, int secondsLong) {
							setVoice(localPath, secondsLong);
						}
					});
				}
				// Consuming every event keeps the release coming here, so a recording is always
				// finished.
				return true;
			}
		});
		// Draws the first state: an empty grid with only the add slot, and the voice button
		// showing.
		show();
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	private void setVoice(String path, int length) {
		voice = path;
		voiceLength = length;
		show();
	}

	/** Photos and voice exclude each other: the grid shows while no clip is recorded. */
	private void show() {
		imgList.clear();
		imgList.addAll(paths);
		// Once paths reaches Bimp.MAX the slot is left out, so the picker cannot be reached from
		// the grid.
		if (paths.size() < Bimp.MAX)
			imgList.add("");
		adapter.notifyDataSetChanged();
		gridView.setVisibility(voice == null ? View.VISIBLE : View.GONE);
		voiceBtn.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
		voiceBtn.setText(voice == null ? "按住录音" : "语音 " + voiceLength + "'' (点击删除)");
	}

	/**
	 * Resets text, photos and clip. setVoice ends in show(), so the grid and button are redrawn
	 * after paths is emptied.
	 */
	public void clear() {
		content.setText("");
		paths.clear();
		setVoice(null, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:
			reqForSendDiscuss();
			break;
		}
	}

	private void reqForSendDiscuss() {
		String text = content.getText().toString();
		// Refuses only when text, photos and clip are all empty. Any one of them alone is enough
		// to post.
		if (StringUtil.isStringEmpty(text) && paths.isEmpty() && voice == null) {
			HttpUtil.showToast(context, context.getString(R.string.neirongbunengweikong));
			return;
		}
		JSONObject data = new JSONObject();
		try {
			// A class given through setClassId wins over the stored classId.
			data.put("cls_id", classId != null ? classId : ConfigApp.getConfig().getString("classId", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("fpt_content", text);
			if (voice != null)
				data.put("fpt_voice_length", voiceLength);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Bitmaps are made only at send time, one per path, in the same order as paths.
		Bitmap[] images = new Bitmap[paths.size()];
		for (int i = 0; i < images.length; i++)
			images[i] = Bimp.revitionImageSize(paths.get(i));
		ParamsPost.send(context, "http://admin.wk.example/api", "com.api.v1.class.forum.post.create", data, images, voice,
				context.getString(R.string.zhengzaifasong), new ParamsPost.OnOk() {
					public void onOk(JSONObject response) {
						HttpUtil.showToast(context, context.getString(R.string.fasongchenggong));
						clear();
						DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_BACK_DISCUSS_UPLOAD, null);
					}
				});
	}

	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		// Ignores picks beyond Bimp.MAX.
		if (paths.size() < Bimp.MAX) {
			paths.add(path);
			show();
		}
	}

	@Override
	public void onDeleteBitmap(int pos) {
		// pos is a grid position, which matches the index in paths because the add slot comes
		// last.
		paths.remove(pos);
		show();
	}

	@Override
	public void onBigImage() {
	}
}

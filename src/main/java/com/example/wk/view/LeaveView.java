/*
 * Validates and posts a leave request. The start and end fields are filled through setStart and
 * setEnd after a tap on either asks LeaveMainActivity for a date, with TO_START or TO_END saying
 * which one. Sending checks that both dates and a reason are present and that the end is not
 * before the start. It then converts both dates to "yyyy-MM-dd" and posts the request with the
 * stored account fields. On success it clears the form and posts TO_RECORDS, the same message the
 * records button sends.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ParamsPost;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parent's leave request: start and end day (chosen in DateView as "yyyy.M.d"), kind (事假 0,
 * 病假 1) and reason.
 */
public class LeaveView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private TextView startTv, endTv;
	private CheckBox bingjia;
	private EditText reasonEt;

	public LeaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.leave, this);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.rightBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.sendBtn)).setOnClickListener(this);
		startTv = (TextView) findViewById(R.id.startTv);
		endTv = (TextView) findViewById(R.id.endTv);
		startTv.setOnClickListener(this);
		endTv.setOnClickListener(this);
		bingjia = (CheckBox) findViewById(R.id.bingjia);
		reasonEt = (EditText) findViewById(R.id.reasonEt);
	}

	/** Opens the past requests, as the records button does. */
	public void performclick() {
		findViewById(R.id.rightBtn).performClick();
	}

	public void setStart(String date) {
		startTv.setText(date);
	}

	public void setEnd(String date) {
		endTv.setText(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			LeaveMainActivity.sendHandlerMessage(LeaveMainActivity.TO_BACK, null);
			break;
		case R.id.rightBtn:
			LeaveMainActivity.sendHandlerMessage(LeaveMainActivity.TO_RECORDS, null);
			break;
		case R.id.startTv:
			LeaveMainActivity.sendHandlerMessage(LeaveMainActivity.TO_DATE, LeaveMainActivity.TO_START);
			break;
		case R.id.endTv:
			LeaveMainActivity.sendHandlerMessage(LeaveMainActivity.TO_DATE, LeaveMainActivity.TO_END);
			break;
		case R.id.sendBtn:
			reqForLeave();
			break;
		}
	}

	private void reqForLeave() {
		String start = startTv.getText().toString(), end = endTv.getText().toString();
		String reason = reasonEt.getText().toString();
		// Dates are checked first, then the reason, then the date order, so only one toast shows
		// per attempt.
		if (StringUtil.isStringEmpty(start) || StringUtil.isStringEmpty(end)) {
			HttpUtil.showToast(context, "请选择请假时间");
			return;
		}
		if (StringUtil.isStringEmpty(reason)) {
			HttpUtil.showToast(context, "请填写请假原因");
			return;
		}
		// The input pattern takes one- or two-digit month and day, and the output pads both to two
		// digits, so month 3 becomes 03.
		SimpleDateFormat in = new SimpleDateFormat("yyyy.M.d"), out = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject data = new JSONObject();
		try {
			// An end equal to the start passes, which allows a one-day leave; only a strictly
			// earlier end is refused.
			if (in.parse(end).before(in.parse(start))) {
				HttpUtil.showToast(context, "结束时间不能早于开始时间");
				return;
			}
			// The leaver and the requesting user are the same stored Id.
			data.put("lrd_leaver", ConfigApp.getConfig().getString("Id", ""));
			data.put("lrd_start_time", out.format(in.parse(start)));
			data.put("lrd_end_time", out.format(in.parse(end)));
			// Sent as the string "1" when the sick-leave box is checked, otherwise "0".
			data.put("lrd_type", bingjia.isChecked() ? "1" : "0");
			data.put("lrd_reason", reason);
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParamsPost.send(context, "http://app.example/api", "com.api.v1.leave.record.create", data, null, null,
				context.getString(R.string.zhengzaifasong), new ParamsPost.OnOk() {
					public void onOk(JSONObject response) {
						HttpUtil.showToast(context, context.getString(R.string.fasongchenggong));
						// The fields are cleared before the records show, so coming back starts a
						// new request empty.
						startTv.setText("");
						endTv.setText("");
						reasonEt.setText("");
						LeaveMainActivity.sendHandlerMessage(LeaveMainActivity.TO_RECORDS, null);
					}
				});
	}
}

/*
 * Shows the pupil picker at once. A non-empty choice is posted as one CREATE_RECORD request for
 * the class, stamped with the current time, and success closes the screen with result 3.
 * Cancelling the picker only closes the screen.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.application.AppApplication;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.view.AddAttDialogView;
import com.example.wkevolve.act.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A teacher records today's punch by hand for the pupils picked from the roll: type 0 补考勤 (arrived,
 * for those not in), type 1 解除老生 (left, for those not out). Returns result 3.
 */
public class AttendanceAddActivity extends BaseActivity {
	private int type;
	private AddAttDialogView dialogView;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendanceadd);
		// A missing extra defaults to 0, the 补考勤 mode.
		type = getIntent().getIntExtra("type", 0);
		queue = Volley.newRequestQueue(this);
		((TextView) findViewById(R.id.wk)).setText(type == 0 ? "补考勤" : "解除老生");
		dialogView = (AddAttDialogView) findViewById(R.id.addAttView);
		dialogView.setBack(new AddAttDialogView.CallBack() {
			@Override
			public void onResult(JSONArray array) {
				if (array.length() == 0) {
					Toast.makeText(AttendanceAddActivity.this, "请选择学生", Toast.LENGTH_SHORT).show();
					// Shows the picker again in the same mode so the teacher can choose pupils.
					dialogView.setVisibility(View.VISIBLE, type);
					return;
				}
				// The chosen pupils go as the student array and the mode as prd_remark; the school
				// and class ids come from the saved config.
				ApiRequest.post(AttendanceAddActivity.this, queue, AppApplication.BIZ_TYPE.CREATE_RECORD,
						new ApiRequest.Done() {
							@Override
							public void onData(JSONObject data) {
								Toast.makeText(AttendanceAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								setResult(3);
								finish();
							}
						}, "sch_id", ConfigApp.getConfig().getString("schoolId", ""), "cls_id", ConfigApp.getConfig().getString("classId", ""),
						"student", array, "prd_remark", type, "date_time", DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
			}

			@Override
			public void onCancle() {
				finish();
			}
		});
		dialogView.setVisibility(View.VISIBLE, type);
	}

	@Override
	protected void onDestroy() {
		// Stops this screen's request queue so no further queued request is dispatched once the
		// screen is gone.
		queue.stop();
		super.onDestroy();
	}
}

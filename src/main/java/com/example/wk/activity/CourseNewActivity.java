/*
 * Shows one weekly plan. reqPlan fetches it, keeps the whole response in plan, and fills the
 * title, time, goal, the non-empty days and the file link. The latest plan loads on create; a pick
 * from the history list, an add or an edit reloads through onActivityResult. The edit button and
 * the file link work from the stored plan. The history screen's choice is read back from
 * MainLogic's dish list, which is cleared when this screen is destroyed.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.CourseAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.FileUtil;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.HttpUtils_2;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 周计划 of the class (the teacher's or parent's own, the head's chosen one): the latest plan by day and
 * its file; the history (CourseListActivity) and, for a teacher or head, writing and editing a plan.
 */
public class CourseNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * DAYS and NAMES run in parallel: index i gives the response key ccs_<day>_content, its label,
	 * and week(i+1) for the editor.
	 */
	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };
	private static final String[] NAMES = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private RequestQueue mrq;
	private TextView title, time, goal, fileTv;
	private View menuLayout, zhebi;
	private List<String> dayList = new ArrayList<String>();
	private CourseAdapter adapter;
	/**
	 * Empty until a plan loads, so the edit button finds no ccs_id and does nothing before then.
	 */
	private JSONObject plan = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursenew_layout);
		mrq = Volley.newRequestQueue(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		View rightBtn = findViewById(R.id.rightBtn);
		View rightBtn2 = findViewById(R.id.rightBtn2);
		rightBtn.setOnClickListener(this);
		rightBtn2.setOnClickListener(this);
		// root 2 shows the history button at once, in place of the menu button.
		boolean parent = ConfigApp.getConfig().getInt("root", -1) == 2;
		rightBtn.setVisibility(parent ? View.GONE : View.VISIBLE);
		rightBtn2.setVisibility(parent ? View.VISIBLE : View.GONE);
		menuLayout = findViewById(R.id.menuLayout);
		zhebi = findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		menuLayout.setVisibility(View.GONE);
		zhebi.setVisibility(View.GONE);
		findViewById(R.id.historyBtn).setOnClickListener(this);
		findViewById(R.id.editBtn).setOnClickListener(this);
		findViewById(R.id.addBtn).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		goal = (TextView) findViewById(R.id.goal);
		fileTv = (TextView) findViewById(R.id.fileTv);
		fileTv.setOnClickListener(this);
		adapter = new CourseAdapter(this, dayList);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		reqLatest();
	}

	private void reqLatest() {
		// root 0 takes the class chosen in MainLogic; any other role takes the classId saved in
		// config.
		reqPlan(AppApplication.BIZ_TYPE.GET_COURSE_LAST, "ccs_class_id", ConfigApp.getConfig().getInt("root", -1) == 0
				? MainLogic.getIns().getCurClass().getId() : ConfigApp.getConfig().getString("classId", ""));
	}

	private void reqPlan(String biz, String key, String value) {
		ApiRequest.post(this, mrq, biz, new ApiRequest.Done() {
			@Override
			public void onData(JSONObject data) {
				plan = data;
				title.setText(data.optString("ccs_title"));
				time.setText(StringUtil.subString(data.optString("ccs_create_time"), 0, 19));
				goal.setText(data.optString("ccs_goal"));
				dayList.clear();
				for (int i = 0; i < DAYS.length; i++) {
					String c = data.optString("ccs_" + DAYS[i] + "_content");
					if (!StringUtil.isStringEmpty(c)) {
						// Only filled days are listed: a plan with Monday and Friday text gives
						// two rows, 星期一：… and 星期五：….
						dayList.add(NAMES[i] + "：" + c);
					}
				}
				adapter.notifyDataSetChanged();
				String file = data.optString("csf_file");
				fileTv.setVisibility(StringUtil.isStringEmpty(file) ? View.GONE : View.VISIBLE);
				// Shows the text after the last '/', so a/b/plan.doc gives plan.doc. With no file,
				// lastIndexOf is -1, the text is empty and the link is hidden.
				fileTv.setText(file.substring(file.lastIndexOf('/') + 1));
			}
		}, key, value);
	}

	/** Saves the plan's file under wk/file once and opens it in FileActivity. */
	private void openFile() {
		final String url = plan.optString("csf_file");
		final String name = url.substring(url.lastIndexOf('/') + 1);
		final String dir = FileUtil.APP_ROOT_PATH + "/file";
		HttpUtil.showProgress(this, null, "正在下载...");
		new Thread() {
			@Override
			public void run() {
				// An existing file of the same name is opened without downloading it again.
				boolean ok = new File(dir, name).exists();
				try {
					if (!ok) {
						new FileUtil().writeToSDfromInput(dir, name, HttpUtils_2.getStreamFromURL(url));
						ok = true;
					}
				} catch (Exception e) {
					// Any download error leaves ok false, so a toast appears instead of the file
					// opening.
					e.printStackTrace();
				}
				final boolean saved = ok;
				// The progress dialog and the next screen are handled back on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.disProgress();
						if (saved) {
							startActivity(new Intent(CourseNewActivity.this, FileActivity.class).putExtra("fileName", name).putExtra("cacheDir", dir));
						} else {
							HttpUtil.showToast(CourseNewActivity.this, "附件下载失败");
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Every click first closes the menu and its mask, so tapping the mask (zhebi) or any menu
		// item dismisses the menu.
		menuLayout.setVisibility(View.GONE);
		zhebi.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			menuLayout.setVisibility(View.VISIBLE);
			zhebi.setVisibility(View.VISIBLE);
			break;
		case R.id.rightBtn2:
		case R.id.historyBtn:
			// Request 10001 is the history list; 10005 is add or edit.
			startActivityForResult(new Intent(this, CourseListActivity.class), 10001);
			break;
		case R.id.addBtn:
			startActivityForResult(new Intent(this, CourseEditActivity.class), 10005);
			break;
		case R.id.editBtn:
			if (StringUtil.isStringEmpty(plan.optString("ccs_id"))) {
				break;
			}
			Intent intent = new Intent(this, CourseEditActivity.class).putExtra("isEdit", true).putExtra("id", plan.optString("ccs_id"))
					.putExtra("name", plan.optString("ccs_title")).putExtra("goal", plan.optString("ccs_goal"));
			for (int i = 0; i < DAYS.length; i++) {
				// week1 carries Monday's text, through week7 for Sunday.
				intent.putExtra("week" + (i + 1), plan.optString("ccs_" + DAYS[i] + "_content"));
			}
			startActivityForResult(intent, 10005);
			break;
		case R.id.fileTv:
			openFile();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The history screen answers with the chosen index as resultCode: resultCode 2 loads the
		// third entry in MainLogic's list. An index outside the list, RESULT_OK (-1) among them,
		// loads nothing.
		if (requestCode == 10001 && resultCode >= 0 && resultCode < MainLogic.getIns().getDishlist().size()) {
			reqPlan(AppApplication.BIZ_TYPE.GET_COURSE, "ccs_id", MainLogic.getIns().getDishlist().get(resultCode).getId());
		} else if (requestCode == 10005 && resultCode == 3) {
			// With an id in the result that plan is shown; otherwise the latest one is.
			if (data != null) {
				reqPlan(AppApplication.BIZ_TYPE.GET_COURSE, "ccs_id", data.getStringExtra("id"));
			} else {
				reqLatest();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the shared dish list that the history screen fills.
		MainLogic.getIns().getDishlist().clear();
		mrq.stop();
		super.onDestroy();
	}
}

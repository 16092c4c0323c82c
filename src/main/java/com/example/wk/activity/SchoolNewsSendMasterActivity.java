/*
 * Extends the news screen with a school chooser. schId comes from the stored "schoolId", and ids
 * starts null until the ChooseSchoolView callback sets it to a JSONArray of the chosen ids, which
 * send passes as "id". checked adds the rule that at least one school be chosen. onDestroy unmarks
 * every school in MainLogic, so the next chooser opens with nothing marked.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.bean.Schools;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.ChooseSchoolView;
import com.example.wkevolve.act.R;

import java.util.List;

import org.json.JSONArray;

/**
 * 发新闻 to the schools chosen (the news twin of SchoolNoticeSendMasterActivity).
 */
public class SchoolNewsSendMasterActivity extends SchoolNewsSendActivity {
	private TextView schTv;
	private ChooseSchoolView dialogView;

	@Override
	protected int layout() {
		return R.layout.schoolnews_send_master;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schId = ConfigApp.getConfig().getString("schoolId", "");
		// Overrides the parent's "[schId]" so no school counts as chosen until the dialog reports
		// one.
		ids = null;
		schTv = (TextView) findViewById(R.id.schTv);
		findViewById(R.id.schRel).setOnClickListener(this);
		dialogView = (ChooseSchoolView) findViewById(R.id.dialog);
		dialogView.setVisibility(View.GONE);
		dialogView.setBack(new ChooseSchoolView.CallBack() {
			@Override
			public void onResult(List<Schools> schools) {
				JSONArray array = new JSONArray();
				String names = "";
				for (Schools s : schools) {
					array.put(s.getId());
					// Joins names with 、, e.g. schools A and B give "A、B".
					names += (names.equals("") ? "" : "、") + s.getName();
				}
				// An empty choice resets ids to null, so checked rejects the send.
				ids = schools.isEmpty() ? null : array;
				schTv.setText(names);
			}

			@Override
			public void onCancle() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.schRel) {
			dialogView.setVisibility(View.VISIBLE);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected boolean checked() {
		if (!super.checked()) {
			return false;
		}
		if (ids == null) {
			Toast.makeText(this, "请选择学校", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		for (Schools s : MainLogic.getIns().getSchools()) {
			s.setChooce(false);
		}
		super.onDestroy();
	}
}

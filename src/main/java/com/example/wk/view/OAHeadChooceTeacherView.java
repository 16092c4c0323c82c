/*
 * Shows the teacher-selection screen of the head's notice flow. One expandable list switches
 * between a grade-based adapter and a department-based adapter through two radio buttons, and type
 * records which one is showing. notifyChange must run first, because it creates both adapters and
 * shows the department one. refreshView returns the screen to the department view and checks the
 * matching radio button. Back, cancel and confirm send messages to OAHeadMainActivity, and the
 * "check all" control is hidden.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.OAHeadMainActivity;
import com.example.wk.adapter.OAHeadBranchAdapter;
import com.example.wk.adapter.OAHeadGrandeTeacherAdapter;
import com.example.wkevolve.act.R;

public class OAHeadChooceTeacherView extends RelativeLayout implements
		View.OnClickListener {
	private ImageButton leftBtn;
	private ExpandableListView listView;
	private OAHeadGrandeTeacherAdapter adapter1;
	private TextView checkAll, wk;
	private Button cancleBtn, sureBtn;
	private Context context;
	private OAHeadBranchAdapter adapter2;
	private RadioButton chooseGrade, chooseBranch;
	private static final int GRADE = 0;
	private static final int BRANCH = 1;
	/**
	 * The default is BRANCH to match the adapter that notifyChange attaches.
	 */
	private int type = BRANCH;

	public OAHeadChooceTeacherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.oaheadteacher, this);
		this.context = context;
		initView();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.listview);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setVisibility(View.GONE);
		cancleBtn = (Button) findViewById(R.id.btn_cancle);
		cancleBtn.setOnClickListener(this);
		sureBtn = (Button) findViewById(R.id.btn_sure);
		sureBtn.setOnClickListener(this);
		chooseBranch = (RadioButton) findViewById(R.id.chooseBranch);
		chooseBranch.setOnClickListener(this);
		chooseGrade = (RadioButton) findViewById(R.id.chooseGrade);
		chooseGrade.setOnClickListener(this);
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("给老师发通知");
	}

	/**
	 * Until this runs, both adapter fields are null, so refreshView or a radio click made earlier
	 * would attach a null adapter. Each call replaces both adapters with new instances.
	 */
	public void notifyChange() {
		adapter1 = new OAHeadGrandeTeacherAdapter(context);
		adapter2 = new OAHeadBranchAdapter(context);
		listView.setAdapter(adapter2);
	}

	/**
	 * Unlike notifyChange, this reuses the existing adapters and only resets the shown adapter,
	 * type and radio check states to the department view.
	 */
	public void refreshView() {
		listView.setAdapter(adapter2);
		type = BRANCH;
		chooseGrade.setChecked(false);
		chooseBranch.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		case R.id.btn_cancle:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		case R.id.btn_sure:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TEACHER_CHOSEN, null);
			break;
		// Switching only swaps the adapter. Each adapter instance is kept and reused until the
		// next notifyChange call.
		case R.id.chooseGrade:
			listView.setAdapter(adapter1);
			type = GRADE;
			break;
		case R.id.chooseBranch:
			listView.setAdapter(adapter2);
			type = BRANCH;
			break;
		default:
			break;
		}
	}
}

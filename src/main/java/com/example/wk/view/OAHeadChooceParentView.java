/*
 * Shows the parent-selection screen of the head's notice flow as an expandable list backed by
 * CameraSetAdapterParent. The adapter is created empty of grade data. notifyChange pushes the
 * current class grades from MainLogic into it and redraws. Back, cancel and confirm send messages
 * with a null payload to OAHeadMainActivity. "Check all" is handed to the adapter. The view
 * creates a Volley queue and stops it when detached from the window.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.OAHeadMainActivity;
import com.example.wk.adapter.CameraSetAdapterParent;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class OAHeadChooceParentView extends RelativeLayout implements
		View.OnClickListener {
	private ImageButton leftBtn;
	private ExpandableListView listView;
	private CameraSetAdapterParent adapter;
	private Context context;
	private TextView checkAll;
	private Button cancleBtn, sureBtn;
	private RequestQueue mrq;

	public OAHeadChooceParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.oaheadparent, this);
		this.context = context;
		mrq = Volley.newRequestQueue(context);
		initView();
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.listview);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setOnClickListener(this);
		cancleBtn = (Button) findViewById(R.id.btn_cancle);
		cancleBtn.setOnClickListener(this);
		sureBtn = (Button) findViewById(R.id.btn_sure);
		sureBtn.setOnClickListener(this);
		adapter = new CameraSetAdapterParent(context);
		listView.setAdapter(adapter);
	}

	/**
	 * The caller decides when MainLogic's class grades are ready; this copies them into the
	 * adapter and redraws the list.
	 */
	public void notifyChange() {
		adapter.setHeadGrade(MainLogic.getIns().getClassGrade());
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		// Cancel sends the same back message as the top-left button.
		case R.id.btn_cancle:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		case R.id.btn_sure:
			// The message carries no data; whatever the adapter has checked stays in the adapter.
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.PARENT_CHOSEN, null);
			break;
		case R.id.checkAll:
			adapter.checkAll();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}

/*
 * Lists schools through SchoolOAAdapter and lets the user pick one for the head's notice flow. A
 * tap stores the chosen school in MainLogic, then tells OAHeadMainActivity with SCHOOL_CHOSEN. The
 * back button sends TO_BACK. A Volley queue is created and stopped on detach.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.OAHeadMainActivity;
import com.example.wk.adapter.SchoolOAAdapter;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class OAHeadChooceSchoolView extends RelativeLayout implements
		View.OnClickListener {
	private ImageButton leftBtn;
	private Context context;
	private SchoolOAAdapter adapter;
	private ListView listView;
	private RequestQueue mrq;
	public OAHeadChooceSchoolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.oaheadchooceschool, this);
		this.context = context;
		mrq=Volley.newRequestQueue(context);
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		adapter = new SchoolOAAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header row, so position indexes the shared school list directly.
				// The school is stored before the message is sent because the message carries no
				// payload.
				MainLogic.getIns().setCurSchool(
						MainLogic.getIns().getSchools().get(position));
				OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.SCHOOL_CHOSEN, null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			OAHeadMainActivity.sendHandlerMessage(OAHeadMainActivity.TO_BACK, null);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}

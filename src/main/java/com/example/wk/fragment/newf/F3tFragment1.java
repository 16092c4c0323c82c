/*
 * Shows a discussion list, a grid and a four-button radio group used as tabs. onCreateView
 * inflates the layout, and initView looks up the views and builds both adapters. The grid is wired
 * at once, while the list adapter and the radio listener are attached in onResume, which the
 * lifecycle runs after onCreateView. Checking a button only recolours the four labels: the checked
 * one turns white and the rest use tv_black6, and no list or grid content changes with the choice.
 */
package com.example.wk.fragment.newf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.wk.adapter.F3sDiscussListAdapter;
import com.example.wk.adapter.F3tGridAdapter;
import com.example.wk.view.BaseGridView;
import com.example.wkevolve.act.R;

public class F3tFragment1 extends BaseFragment implements View.OnClickListener{

private ListView listView;
	
	/**
	 * Created in initView but given to listView only in onResume.
	 */
	private F3sDiscussListAdapter listAdapter;
	
	private BaseGridView gridView;
	
	private F3tGridAdapter gridAdapter;
	
	private RadioGroup group;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f3t_fragment1, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		
		listView.setAdapter(listAdapter);
		// A new listener replaces the previous one on each resume, so resuming several times never
		// stacks handlers.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case writes all four colours, so the result does not depend on which button
				// was checked before. For example, checking radio2 leaves radio2 white and radio0,
				// radio1 and radio3 tv_black6.
				switch (checkedId) {
				case R.id.radio0:
					radio0.setTextColor(getResources().getColor(R.color.white));
					radio1.setTextColor(getResources().getColor(R.color.tv_black6));
					radio2.setTextColor(getResources().getColor(R.color.tv_black6));
					radio3.setTextColor(getResources().getColor(R.color.tv_black6));

					break;
				case R.id.radio1:
					radio0.setTextColor(getResources().getColor(R.color.tv_black6));
					radio1.setTextColor(getResources().getColor(R.color.white));
					radio2.setTextColor(getResources().getColor(R.color.tv_black6));
					radio3.setTextColor(getResources().getColor(R.color.tv_black6));
					break;
				case R.id.radio2:
					radio0.setTextColor(getResources().getColor(R.color.tv_black6));
					radio1.setTextColor(getResources().getColor(R.color.tv_black6));
					radio2.setTextColor(getResources().getColor(R.color.white));
					radio3.setTextColor(getResources().getColor(R.color.tv_black6));
					break;
				case R.id.radio3:
					radio0.setTextColor(getResources().getColor(R.color.tv_black6));
					radio1.setTextColor(getResources().getColor(R.color.tv_black6));
					radio2.setTextColor(getResources().getColor(R.color.tv_black6));
					radio3.setTextColor(getResources().getColor(R.color.white));
					break;
				// Any other id, such as the -1 that RadioGroup reports when its check is cleared,
				// leaves the colours as they were.
				default:
					break;
				}
				
			}
		});
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView(View view) {
		
		listView = (ListView) view.findViewById(R.id.listView);
		
		listAdapter = new F3sDiscussListAdapter(context);
		

		gridView = (BaseGridView) view.findViewById(R.id.gridView);
		gridAdapter = new F3tGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		
		group = (RadioGroup) view.findViewById(R.id.group);
		radio0 = (RadioButton) view.findViewById(R.id.radio0);
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		radio3 = (RadioButton) view.findViewById(R.id.radio3);
		

	}

	@Override
	public void onClick(View v) {
	}
}

/*
 * Inflates a screen holding an auto-scrolling pager, its dot strip and title, and a list, then
 * attaches a list adapter once the fragment resumes. initView runs from onCreateView, so the
 * adapter field is already built when onResume reads it.
 */
package com.example.wk.fragment.newf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wk.adapter.F3sXinwenListAdapter;
import com.example.wk.view.BaseListView;
import com.example.wk.view.autoscroll.AutoScrollViewPager;
import com.example.wkevolve.act.R;

public class F3sFragment1 extends BaseFragment implements View.OnClickListener{

	private AutoScrollViewPager pager;
	private LinearLayout dotLayout;
	private TextView pagerTitle;
	private BaseListView listView;

	/**
	 * Built in initView with the inherited context; the list receives it only in onResume.
	 */
	private F3sXinwenListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f3s_fragment1, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// Re-attached on every resume, so the list rebuilds its rows from this adapter each time
		// the fragment comes back.
		listView.setAdapter(adapter);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView(View view) {
		pager = (AutoScrollViewPager) view.findViewById(R.id.pager);
		dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
		pagerTitle = (TextView) view.findViewById(R.id.pagerTitle);
		listView = (BaseListView) view.findViewById(R.id.listView);
		
		adapter = new F3sXinwenListAdapter(context);
	}

	@Override
	public void onClick(View v) {
	}
}

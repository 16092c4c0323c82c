/*
 * Builds a home screen with a header bar, a clock text view, a grid and a list, and gives each
 * list-like view its adapter as soon as the layout is inflated. The header colour follows the
 * stored "root" setting: 1 selects the teacher colour and 2 the student colour. Any other value,
 * including the -1 default when nothing is stored, keeps the layout's own background.
 */
package com.example.wk.fragment.newf;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.adapter.F1sGridAdapter;
import com.example.wk.adapter.F1sListAdapter;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.BaseGridView;
import com.example.wk.view.BaseListView;
import com.example.wkevolve.act.R;

/**
 * 根据角色加载不同的内容
 */
public class Fragment1s extends BaseFragment implements View.OnClickListener{
	private RelativeLayout top;
	private ImageButton rightBtn;
	
	private TextView timeTv;
	
	private BaseGridView gridView;	
	private F1sGridAdapter gridAdapter;
	
	private BaseListView listView;
	private F1sListAdapter listAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment1s, null);
		initView(view);
		return view;
	}
	

	private void initView(View view) {
		top = (RelativeLayout) view.findViewById(R.id.top);
		rightBtn = (ImageButton) view.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		timeTv = (TextView) view.findViewById(R.id.timeTv);
		
		gridView = (BaseGridView) view.findViewById(R.id.gridView);
		gridAdapter = new F1sGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		
		listView = (BaseListView) view.findViewById(R.id.listView);
		listAdapter = new F1sListAdapter(context);
		listView.setAdapter(listAdapter);

		
		// The clock text uses a font file bundled in the app assets, loaded again each time the
		// view is created.
		Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/UnidreamLED.ttf");
		timeTv.setTypeface(fontFace); 

		// Read on every view creation, so a changed role shows up the next time the view is built.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 1:
			top.setBackgroundColor(getResources().getColor(R.color.teacher));
			break;
		case 2:
			top.setBackgroundColor(getResources().getColor(R.color.student));
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
	}
}

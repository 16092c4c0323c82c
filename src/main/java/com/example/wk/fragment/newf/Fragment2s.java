/*
 * Lays out a screen of three clickable menu blocks with icons and names, four images, two side
 * labels and two lists, looking every view up in initView during onCreateView. The adapter is
 * built from the inherited context and attached to rel2listView at once. The header colour comes
 * from the stored "root" value as in Fragment1s: 1 picks the teacher colour, 2 the student colour,
 * and anything else, including the -1 default, keeps the layout's own colour.
 */
package com.example.wk.fragment.newf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.adapter.F2sWeiketangListAdapter;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.BaseListView;
import com.example.wkevolve.act.R;

/**
 *   微课堂
 */
public class Fragment2s extends BaseFragment implements View.OnClickListener{

	private RelativeLayout top;
	private LinearLayout rel1menu1;
	private LinearLayout rel1menu2;
	private LinearLayout rel1menu3;
	
	private ImageView menu1Img;
	private ImageView menu2Img;
	private ImageView menu3Img;
	
	private TextView menu1nameTv;
	private TextView menu2nameTv;
	private TextView menu3nameTv;
	
	private ImageView rel2Img1;
	private ImageView rel2Img2;
	private ImageView rel2Img3;
	private ImageView rel2Img4;
	private TextView menu5rightTv1;
	private TextView menu5rightTv2;
	
	private BaseListView rel2listView;
	private BaseListView rel4listView;
	
	/**
	 * Adapter for rel2listView, created once per view inflation with the inherited context.
	 */
	private F2sWeiketangListAdapter weiketangAdatper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment2s, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		top = (RelativeLayout) view.findViewById(R.id.top);
		rel1menu1 = (LinearLayout) view.findViewById(R.id.rel1menu1);
		rel1menu2 = (LinearLayout) view.findViewById(R.id.rel1menu2);
		rel1menu3 = (LinearLayout) view.findViewById(R.id.rel1menu3);
		// All three menu blocks share this fragment as click listener, so any per-block handling
		// has to branch on the view passed to onClick.
		rel1menu1.setOnClickListener(this);
		rel1menu2.setOnClickListener(this);
		rel1menu3.setOnClickListener(this);
		
		menu1Img = (ImageView) view.findViewById(R.id.menu1Img);
		menu2Img = (ImageView) view.findViewById(R.id.menu2Img);
		menu3Img = (ImageView) view.findViewById(R.id.menu3Img);
		
		menu1nameTv = (TextView) view.findViewById(R.id.menu1nameTv);
		menu2nameTv = (TextView) view.findViewById(R.id.menu2nameTv);
		menu3nameTv = (TextView) view.findViewById(R.id.menu3nameTv);
		
		rel2Img1 = (ImageView) view.findViewById(R.id.rel2Img1);
		rel2Img2 = (ImageView) view.findViewById(R.id.rel2Img2);
		rel2Img3 = (ImageView) view.findViewById(R.id.rel2Img3);
		rel2Img4 = (ImageView) view.findViewById(R.id.rel2Img4);

		menu5rightTv1 = (TextView) view.findViewById(R.id.menu5rightTv1);
		menu5rightTv2 = (TextView) view.findViewById(R.id.menu5rightTv2);
		
		// If this id is absent from the layout, findViewById returns null and the setAdapter call
		// below throws.
		rel2listView = (BaseListView) view.findViewById(R.id.rel2listView);

		rel4listView = (BaseListView) view.findViewById(R.id.rel4listView);
		
		top = (RelativeLayout) view.findViewById(R.id.top);
		
		weiketangAdatper = new F2sWeiketangListAdapter(context);
		rel2listView.setAdapter(weiketangAdatper);
		
		// Evaluated once per view creation; a role stored later takes effect only when the view is
		// inflated again.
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

/*
 * Builds a tabbed screen: a horizontally scrolling strip of title tabs above a ViewPager of seven
 * child fragments. onCreateView inflates the layout, and initView caches the views and the screen
 * width and density. Each onResume builds new fragment instances, a new adapter and the title
 * list, then calls initNav to rebuild the strip, so tab i, title i and page i share one index. A
 * tab tap moves the pager to that index. A page change scrolls the strip to centre its tab and
 * turns its title red.
 */
package com.example.wk.fragment.newf;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.application.AppApplication;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment3t extends BaseFragment implements View.OnClickListener{
	private RelativeLayout top;
	private LinearLayout hsv_content;
	private ViewPager pager;
	private HorizontalScrollView mHorizontalScrollView;
	private List<Fragment> fragmentList;
	private int currentFragmentIndex,endPosition;
	/**
	 * Tab containers in the same order as list and the pager pages; index i here is page i, and
	 * each one's first child is its TextView.
	 */
	private ArrayList<RelativeLayout> tvs;
	private int mScreenWidth;
	/**
	 * Tab titles, refilled on every resume before initNav reads them.
	 */
	private List<String> list = new ArrayList<String>();
	/**
     * 屏幕密度缩放比例
     */
    private float ppi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment3s, null);
		initView(v);
		return v;
	}
	
	@Override
	public void onResume() {
		// New fragment instances are made on each resume. Their order must match the title order
		// below: position 1 is F3tFragment1 and position 6 is F3sFragment2.
		fragmentList = new ArrayList<Fragment>();
		Fragment queryListFragment1 = new F3sFragment1();
		Fragment panfragment = new F3tFragment1();
		Fragment queryListFragment2 = new F3sFragment1();
		Fragment queryListFragment3 = new F3sFragment1();
		Fragment queryListFragment4 = new F3sFragment1();
		Fragment queryListFragment5 = new F3sFragment1();
		Fragment queryListFragment6 = new F3sFragment2();
		fragmentList.add(queryListFragment1);
		fragmentList.add(panfragment);
		fragmentList.add(queryListFragment2);
		fragmentList.add(queryListFragment3);
		fragmentList.add(queryListFragment4);
		fragmentList.add(queryListFragment5);
		fragmentList.add(queryListFragment6);
		
		// The adapter is given the activity's support fragment manager, not this fragment's child
		// manager.
		MyAdapter adapter = new MyAdapter(getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		//添加分类标题
		list.clear();
		list.add("教案");
		list.add("课件");
		list.add("教学经验");
		list.add("环境创设");
		list.add("教玩具制作");
		list.add("园长之窗");
		list.add("幼教论坛");
		
		// Must run after the titles are filled, because initNav makes one tab per list entry.
		initNav();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		pager.removeAllViews();
		super.onPause();
	}
	
	private void initView(View v){
		top = (RelativeLayout)v.findViewById(R.id.top);
		pager = (ViewPager)v.findViewById(R.id.pager);
		hsv_content = (LinearLayout)v.findViewById(R.id.hsv_content);
		mHorizontalScrollView = (HorizontalScrollView)v.findViewById(R.id.hsv_view);
		DisplayMetrics dm = new DisplayMetrics();
        AppApplication.getIns().getDefaultDisplay()
                .getMetrics(dm);
        // Scale relative to the 160 dpi baseline; for example, a 480 dpi screen gives 3.0.
        this.ppi = dm.densityDpi / 160f;
		mScreenWidth = dm.widthPixels;
		
        top.setBackgroundColor(getResources().getColor(R.color.teacher));
	}
	
	private void initNav(){
		tvs = new ArrayList<RelativeLayout>();
		// Old tabs are removed so that a rebuild on resume does not duplicate the strip.
		hsv_content.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RelativeLayout rl = new RelativeLayout(context);
			TextView tv = new TextView(context);
			tv.setText(list.get(i));
			// The first title starts red to match the pager, which was just set to item 0.
			if(i == 0)
				tv.setTextColor(Color.RED);
			else
				tv.setTextColor(Color.BLACK);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lps.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(tv, lps);
			// Tab width is estimated as characters × 15 × density + 40 px; for example, a
			// 5-character title at density 3.0 gives 5·15·3+40 = 265 px.
			float textWidth = list.get(i).length()*15*this.ppi+40;
			hsv_content.addView(rl, (int)textWidth, LayoutParams.MATCH_PARENT);
			rl.setOnClickListener(this);
			// The index stored here is what onClick reads back to pick the page.
			rl.setTag(i);
			tvs.add(rl);
		}
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Returns the prebuilt fragments by position. The state adapter destroys off-screen pages and
	 * keeps their saved state, and destroyItem logs each removed position.
	 */
	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragmentList.get(position);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("position Destory" + position);
			super.destroyItem(container, position, object);

		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentFragmentIndex = position;
			// Takes the tab's centre in strip coordinates and subtracts half the screen width, so
			// the tab lands mid-screen. For example, left 600 and width 200 give 700, and on a
			// 1080 px screen the offset is 160. smoothScrollTo keeps the result within the scroll
			// range, so the first tabs give no negative scroll.
			int left = tvs.get(position).getLeft()+tvs.get(position).getWidth()/2;
			int offset = left - mScreenWidth / 2;
			int textWidth = tvs.get(position).getWidth();
			mHorizontalScrollView.smoothScrollTo(offset, 0);
			
			// Recolours every title so that only the selected page's title is red.
			for(int i=0; i<tvs.size(); i++){
				if (i == currentFragmentIndex) {
					((TextView) tvs.get(i).getChildAt(0)).setTextColor(Color.RED);
				}else{
					((TextView) tvs.get(i).getChildAt(0)).setTextColor(Color.BLACK);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null || StringUtil.isStringEmpty(v.getTag().toString())) {
			switch (v.getId()) {
			default:
				break;
			}
		}
		// The tag is the tab's index. A smooth page change fires onPageSelected, which then
		// recentres and recolours the strip.
		pager.setCurrentItem((Integer)v.getTag(), true);
	}
	
}

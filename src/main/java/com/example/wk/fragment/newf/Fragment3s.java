/*
 * Keeps a swipeable pager and a row of text tabs in a horizontal strip in step. Each resume
 * recreates six child fragments for a state-saving pager adapter, refills the labels and rebuilds
 * the tab row. Tapping tab i moves the pager to page i, and selecting page i paints tab i red and
 * the rest black, then scrolls the strip toward tab i. Labels and fragments must match in order
 * and count, since a page position indexes tvs directly.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.application.AppApplication;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment3s extends BaseFragment implements View.OnClickListener{
	private ViewPager pager;
	private List<Fragment> fragmentList;

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout hsv_content;
	private List<String> list = new ArrayList<String>();
	private ArrayList<RelativeLayout> tvs;
	/**
	 * Screen density as a scale factor over 160 dpi, e.g. 2.0 on a 320 dpi screen; used to size
	 * tab widths.
	 */
	private float ppi;
	private int mScreenWidth;
	private int endPosition;
	private int currentFragmentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment3s, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		fragmentList = new ArrayList<Fragment>();
		F3sFragment1 f1 = new F3sFragment1();
		F3sFragment1 f2 = new F3sFragment1();
		F3sFragment1 f3 = new F3sFragment1();
		F3sFragment1 f4 = new F3sFragment1();
		F3sFragment1 f5 = new F3sFragment1();
		F3sFragment2 f6 = new F3sFragment2();

		fragmentList.add(f1);
		fragmentList.add(f2);
		fragmentList.add(f3);
		fragmentList.add(f4);
		fragmentList.add(f5);
		fragmentList.add(f6);

		MyAdapter adapter = new MyAdapter(getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Page 0 is set before the page listener is attached in initNav, so no onPageSelected
		// fires for it; initNav colours tab 0 red itself to match.
		pager.setCurrentItem(0);
		
		// Clearing first keeps repeated resumes from appending a second set of labels.
		list.clear();
		list.add("\u701b\ufe3f\u7bc4");
		list.add("\u934b\u30e5\u608d");
		list.add("\u7ec0\u53e5\u6c26");
		list.add("\u93c1\u6b12\u505b");
		list.add("\u9422\u71b8\u693f");
		list.add("\u9472\u63d2\u52b9\u7487\u6fcb\ue57d");
		
		initNav();
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		pager.removeAllViews();
		super.onPause();
	}

	private void initView(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager);
		hsv_content = (LinearLayout) view.findViewById(R.id.hsv_content);
		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view);

		DisplayMetrics dm = new DisplayMetrics();
		AppApplication.getIns().getDefaultDisplay().getMetrics(dm);
		ppi = dm.densityDpi / 160f;// 像素密度
		mScreenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
	}

	private void initNav() {
		tvs = new ArrayList<RelativeLayout>();
		hsv_content.removeAllViews();

		// One tab per label; hsv_content was emptied above and tvs replaced, so views from an
		// earlier resume are not kept.
		for (int i = 0; i < list.size(); i++) {
			RelativeLayout r = new RelativeLayout(context);
			TextView view = new TextView(context);
			view.setText(list.get(i));
			if (i == 0) {
				view.setTextColor(Color.RED);
			} else {
				view.setTextColor(Color.BLACK);
			}
			view.setTextSize(15);
			view.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			r.addView(view, params);

			// Width grows with label length: a 2-character label at ppi 2.0 gets 2 * 15 * 2.0 + 40
			// = 100 px, and the cast below drops any fraction.
			float distance = list.get(i).length() * 15 * ppi + 40;

			hsv_content.addView(r, (int) distance, LinearLayout.LayoutParams.MATCH_PARENT);

			r.setOnClickListener(this);
			// The tag is the page index read back in onClick.
			r.setTag(i);

			tvs.add(r);
		}

		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Returns the prebuilt fragment at each position rather than creating one.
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
			return fragmentList.get(position);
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
			// 将选中的条目滚动到屏幕中间！完美居中！
			int left = tvs.get(position).getLeft() + tvs.get(position).getWidth() / 2;
			// Aims to put the tab's centre mid-screen. A tab at left 300 with width 100 has centre
			// 350, so on a 1080 px screen the target is 350 - 540 = -190, which smoothScrollTo
			// clamps to the strip's range.
			int scrollLeft = left - mScreenWidth / 2;

			int len = tvs.get(position).getWidth();

			mHorizontalScrollView.smoothScrollTo(scrollLeft, 0);
			for (int i = 0; i < tvs.size(); i++) {
				if (i == currentFragmentIndex) {
					((TextView) tvs.get(i).getChildAt(0)).setTextColor(Color.RED);
				} else {
					((TextView) tvs.get(i).getChildAt(0)).setTextColor(Color.BLACK);
				}
			}
		}

	}
	

	@Override
	public void onClick(View v) {
		// The animated switch fires onPageSelected, which does the recolouring and scrolling, so a
		// tap and a swipe update the tabs the same way.
		pager.setCurrentItem((Integer) v.getTag(), true);

	}
}

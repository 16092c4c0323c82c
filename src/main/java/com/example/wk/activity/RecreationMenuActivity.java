/*
 * Builds a tabbed screen with one text tab per entry of TYPES above a ViewPager that holds one
 * RecreationFragment per position. Tapping a tab moves the pager to the page stored in the tab's
 * Integer tag. Swiping the pager calls select to recolour the tabs, so both paths keep the
 * highlight and the page in step. The back button finishes the screen and the right button opens
 * ThumbActivity.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wk.fragment.RecreationFragment;
import com.example.wkevolve.act.R;

/**
 * 故事儿歌: one tab and one RecreationFragment per type 0..6 (named as in ThumbAdapter); the right
 * button opens the user's collection (ThumbActivity).
 */
public class RecreationMenuActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * String resource ids in tab order; the index of each is the type passed to its fragment, so
	 * reordering them changes which content each page loads.
	 */
	private static final int[] TYPES = { R.string.shuiqiangushi, R.string.youshengduwu, R.string.shiwangeweishenme, R.string.ergejingxuan,
			R.string.chengyugushi, R.string.raokouling, R.string.xiaohuayumiyu };
	private LinearLayout tabs;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recreation_menu);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		TextView rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setText("我的收藏");
		rightBtn.setOnClickListener(this);
		tabs = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < TYPES.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(TYPES[i]);
			tab.setGravity(Gravity.CENTER);
			// The tag is the page index; onClick uses a non-null tag to tell tabs apart from the
			// two title buttons, which carry none.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 splits the row equally among the seven tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return TYPES.length;
			}

			@Override
			public Fragment getItem(int position) {
				Bundle b = new Bundle();
				// The position doubles as the content type, e.g. page 3 gets type 3, the tab
				// labelled ergejingxuan.
				b.putInt("type", position);
				Fragment f = new RecreationFragment();
				f.setArguments(b);
				return f;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// The page listener fires only on a change, so the first tab is highlighted by hand at
		// start.
		select(0);
	}

	/**
	 * Paints the tab at position red and every other tab dark grey; every child of tabs must be a
	 * TextView for the cast to hold.
	 */
	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#d90202") : Color.DKGRAY);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			pager.setCurrentItem((Integer) v.getTag());
		} else if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.rightBtn) {
			startActivity(new Intent(this, ThumbActivity.class));
		}
	}
}

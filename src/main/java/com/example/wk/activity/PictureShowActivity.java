/*
 * Shows MainLogic's big-image list in a ViewPager opened at the index extra, with a title such as
 * "3/7" and the current image's text. ImageAdapter makes one ImageView per page. It loads the
 * image url with Picasso, or shows the loading drawable when the url is empty.
 * PictureShowActivity3 reuses the same adapter.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 查看大图: pages through MainLogic's big-image list from extra index, with each image's text.
 */
public class PictureShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * The index extra must lie inside this list, since onPageSelected calls list.get on it.
	 */
	private List<ImageEntity> list;
	private TextView wk, textTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_show_layout);
		list = MainLogic.getIns().getBigImageEntites();
		wk = (TextView) findViewById(R.id.wk);
		textTv = (TextView) findViewById(R.id.textTv);
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ImageAdapter(list));
		// Defaults to the first image.
		int index = getIntent().getIntExtra("index", 0);
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(this);
		// The listener is attached after setCurrentItem, so it is called here directly to fill the
		// title and text for the starting page.
		onPageSelected(index);
	}

	@Override
	public void onPageSelected(int position) {
		// For example, position 2 of a 5-item list shows "3/5".
		wk.setText((position + 1) + "/" + list.size());
		textTv.setText(list.get(position).getText());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** One page per image, loaded from its url. */
	public static class ImageAdapter extends PagerAdapter {
		private List<ImageEntity> list;

		public ImageAdapter(List<ImageEntity> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(container.getContext());
			String url = list.get(position).getImg();
			// An empty url shows the loading drawable directly, without a Picasso call.
			if (StringUtil.isStringEmpty(url)) {
				iv.setImageResource(R.drawable.icon_loading);
			} else {
				Picasso.with(container.getContext()).load(url).placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading).into(iv);
			}
			// The view must be added to the container before it is returned, or the page stays
			// blank.
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem added for this page.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Rebuilds every page after a change, such as a deleted photo.
			return POSITION_NONE;
		}
	}
}

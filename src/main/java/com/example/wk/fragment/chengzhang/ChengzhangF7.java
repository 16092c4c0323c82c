/*
 * Shows a grid of the growth-record students taken from MainLogic, over a decoded background and a
 * title image. onCreateView fetches the student list, builds the grid adapter with a cell width
 * derived from the screen width, then decodes both bitmaps. onDestroy detaches and recycles those
 * bitmaps.
 */
package com.example.wk.fragment.chengzhang;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.wk.adapter.ClassGridAdapter;
import com.example.wk.bean.Student;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.WindowUtil;
import com.example.wk.view.BaseGridView;
import com.example.wkevolve.act.R;

import java.util.List;

public class ChengzhangF7 extends ChengzhangBaseFragment {
	private Context context;
	RelativeLayout r_bg02;
	Bitmap bg02;
	ImageView img_text4;
	Bitmap text4;
	private ClassGridAdapter adapter;
	private BaseGridView mygridview;
	private List<Student> list = null;
	private int page;

	@Override
	public void onDestroy() {
		// Each view is cleared before its bitmap is recycled, so neither view draws a recycled
		// bitmap.
		super.onDestroy();
		r_bg02.setBackgroundDrawable(null);
		if (bg02 != null && !bg02.isRecycled()) {
			bg02.recycle();
			bg02 = null;
		}

		img_text4.setImageBitmap(null);
		if (text4 != null && !text4.isRecycled()) {
			text4.recycle();
			text4 = null;
		}
	}

	public ChengzhangF7() {
	}

	/**
	 * The page goes into the arguments so that recreation through the no-argument constructor
	 * still restores it in onCreate.
	 */
	public ChengzhangF7(int page) {
		this.page = page;
		setArguments(new Bundle());
		getArguments().putInt("page", page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = getArguments().getInt("page");

		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.czp7, null);

		// The list must be set before initView, because the adapter is created there with it.
		list = MainLogic.getIns().getGrowthStudents();

		initView(v);

		r_bg02 = (RelativeLayout) v.findViewById(R.id.r_bg02);
		bg02 = BitmapUtil.getBitmapById(context, R.drawable.bg02, -1,
				WindowUtil.getScreenSize(getActivity()));
		r_bg02.setBackgroundDrawable(new BitmapDrawable(bg02));

		img_text4 = (ImageView) v.findViewById(R.id.img_text4);
		text4 = BitmapUtil.getBitmapById(context, R.drawable.text4, -1,
				WindowUtil.getScreenSize(getActivity()));
		img_text4.setImageBitmap(text4);

		return v;
	}

	/**
	 * 初始化view
	 */
	private void initView(View v) {
		mygridview = (BaseGridView) v.findViewById(R.id.gridview);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels; // 屏幕宽度
		int my_width;

		// Four columns share the width left after 50 px of fixed spacing, so 1080 px gives (1080 -
		// 50) / 4 = 257 px per cell after integer division.
		my_width = (width - 20 - 30) / 4;
		adapter = new ClassGridAdapter(context, list, my_width);
		mygridview.setAdapter(adapter);

	}

}

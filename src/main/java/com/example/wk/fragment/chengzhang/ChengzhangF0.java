/*
 * Builds the cover page of a growth record: full-screen background and title bitmaps decoded at
 * screen size, a square photo frame sized from the display width, and labels for school, class and
 * student. initView must run first in onCreateView, because it assigns photoBg and headPhoto,
 * which the bitmap setup after it uses. onDestroy detaches each bitmap from its view and then
 * recycles it.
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
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wk.util.WindowUtil;
import com.example.wk.view.MyScrollView2;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class ChengzhangF0 extends ChengzhangBaseFragment implements
		View.OnClickListener {
	private Context context;

	MyScrollView2 myScrollView2;
	Bitmap bg09;
	Bitmap bg_photo;
	private ImageView headPhoto;
	private ImageView photoBg;
	Bitmap text1;
	private ImageView imgTop;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each view drops its bitmap before recycle() so it is never asked to draw a recycled
		// bitmap; the null checks let this run only once per bitmap.
		myScrollView2.setBackgroundDrawable(null);
		if (bg09 != null && !bg09.isRecycled()) {
			bg09.recycle();
			bg09 = null;
		}
		photoBg.setBackgroundDrawable(null);
		if (bg_photo != null && !bg_photo.isRecycled()) {
			bg_photo.recycle();
			bg_photo = null;
		}
		imgTop.setImageBitmap(null);
		if (text1 != null && !text1.isRecycled()) {
			text1.recycle();
			text1 = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.czp0, null);
		initView(view);
		myScrollView2 = (MyScrollView2) view.findViewById(R.id.scroll);
		bg09 = BitmapUtil.getBitmapById(context, R.drawable.bg09, -1,
				WindowUtil.getScreenSize(getActivity()));
		myScrollView2.setBackgroundDrawable(new BitmapDrawable(bg09));
		bg_photo = BitmapUtil.getBitmapById(context, R.drawable.bg_photo, -1,
				WindowUtil.getScreenSize(getActivity()));
		photoBg.setBackgroundDrawable(new BitmapDrawable(bg_photo));
		imgTop = (ImageView) view.findViewById(R.id.imgTop);
		text1 = BitmapUtil.getBitmapById(context, R.drawable.text1, -1,
				WindowUtil.getScreenSize(getActivity()));
		imgTop.setImageBitmap(text1);
		return view;
	}

	private void initView(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 宽度
		int heightPixels = dm.heightPixels; // 高度

		headPhoto = (ImageView) view.findViewById(R.id.headPhoto);
		photoBg = (ImageView) view.findViewById(R.id.photoBg);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headPhoto
				.getLayoutParams();
		// On a 1080-pixel-wide display the photo becomes 864 by 864 with a 54-pixel top margin,
		// since 864 * 0.0625 = 54.
		params.width = (int) (width * 0.8);
		params.height = params.width;
		params.topMargin = (int) (params.width * 0.0625);
		headPhoto.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) photoBg
				.getLayoutParams();
		// The background frame is a square the full display width, so the 80% photo sits inside
		// it.
		params2.width = width;
		params2.height = width;
		photoBg.setLayoutParams(params2);

		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv1.setText(ConfigApp.getConfig().getString("schoolName", ""));
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv2.setText(MainLogic.getIns().getChooseTerm().cls_name);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		// Roles 0 and 1 show the growth record's current student, role 2 shows the logged-in
		// user's own name and avatar, and any other value, including the default -1, leaves tv3
		// and the photo unset.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			tv3.setText(MainLogic.getIns().getGrowthCurStudent().getName());
			setPhoto(MainLogic.getIns().getGrowthCurStudent().getGravatar());
			break;
		case 1:
			tv3.setText(MainLogic.getIns().getGrowthCurStudent().getName());
			setPhoto(MainLogic.getIns().getGrowthCurStudent().getGravatar());
			break;
		case 2:
			tv3.setText(ConfigApp.getConfig().getString("Name", ""));
			setPhoto(ConfigApp.getConfig().getString("avatar", ""));
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
	}

	private void setPhoto(String path) {
		// A blank path loads the bundled loading drawable; both branches resize to 400 by 400 and
		// apply the same RoundedTransformation, so only the image source differs.
		if (StringUtil.isStringEmpty(path)) {
			Picasso.with(context).load(R.drawable.icon_loading)
					.resize(400, 400)
					.transform(new RoundedTransformation(200, 0))
					.into(headPhoto);
		} else {
			Picasso.with(context).load(path).resize(400, 400)
					.transform(new RoundedTransformation(200, 0))
					.into(headPhoto);
		}
	}

}

/*
 * Shows a static page: onCreateView decodes bg10, scaled against the screen size, and sets it as
 * the background of r_bg10, and onDestroy clears that background and recycles the bitmap. The
 * fragment implements OnClickListener, but its switch has no cases, so clicks do nothing.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.wk.util.BitmapUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;

public class ChengzhangF19 extends ChengzhangBaseFragment implements
		View.OnClickListener {
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	Bitmap bg10;
	RelativeLayout r_bg10;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the drawable before recycling so the layout never draws a recycled bitmap.
		r_bg10.setBackgroundDrawable(null);
		if (bg10 != null && !bg10.isRecycled()) {
			bg10.recycle();
			bg10 = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.czp19, null);

		r_bg10 = (RelativeLayout) v.findViewById(R.id.r_bg10);
		bg10 = BitmapUtil.getBitmapById(context, R.drawable.bg10, -1,
				WindowUtil.getScreenSize(getActivity()));
		r_bg10.setBackgroundDrawable(new BitmapDrawable(bg10));

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}

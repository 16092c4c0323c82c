/*
 * Shows a static page inflated from czp16 with a screen-sized background bitmap on its scroll
 * view, which is recycled on destroy. onClick's switch has only a default branch, so any click it
 * receives does nothing.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.example.wk.util.BitmapUtil;
import com.example.wk.util.WindowUtil;
import com.example.wk.view.MyScrollView2;
import com.example.wkevolve.act.R;

public class ChengzhangF16 extends ChengzhangBaseFragment implements OnClickListener {
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The background is detached before the bitmap is recycled. The field is nulled so a
		// repeat call skips it.
		r_bg11.setBackgroundDrawable(null);
		if (bg11 != null && !bg11.isRecycled()){
			bg11.recycle();
			bg11 = null;
		}
	}
	MyScrollView2 r_bg11;
	Bitmap bg11;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.czp16, null);
		// The background goes on the scroll view with id scroll, and the bitmap is kept in bg11
		// for onDestroy.
		r_bg11 = (MyScrollView2)view.findViewById(R.id.scroll);
    	bg11 = BitmapUtil.getBitmapById(context, R.drawable.bg11, -1, WindowUtil.getScreenSize(getActivity()));
    	r_bg11.setBackgroundDrawable(new BitmapDrawable(bg11));
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}

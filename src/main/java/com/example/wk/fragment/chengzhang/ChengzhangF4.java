/*
 * Shows the growth teachers held by MainLogic in one of four layouts, picked by how many teachers
 * the list has, over a background and two decorative images. onCreate stores the context and
 * creates the async loader. onCreateView then inflates the page, and initView looks up every slot
 * view and binds the data through reqForData and setData. The background and decorative bitmaps
 * are decoded in onCreateView and kept in fields, so that onDestroy can detach and recycle them.
 * Avatars go through Picasso in the one-slot and four-slot layouts, and through AsyncBitmapLoader2
 * with rounding in the two- and three-slot layouts.
 */
package com.example.wk.fragment.chengzhang;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.BitmapCuter;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

/**
 * Growth screen page showing the growth teachers in a one to four item layout.
 */
public class ChengzhangF4 extends ChengzhangBaseFragment {
	/**
	 * Set from getActivity in onCreate; setData casts it to Activity to read the display width, so
	 * it must be an Activity.
	 */
	private Context context;
    /**
     * rel1 holds the single-teacher slot, and rel2, rel3 and rel4 hold the two-, three- and
     * four-slot rows; setData shows exactly one of them each time it runs.
     */
    private RelativeLayout rel1;
    private LinearLayout rel2,rel3,rel4;
    /**
     * The first digit in each view name is the layout and the second is the slot position. Slot n
     * shows the teacher at list index n-1.
     */
    private ImageView imgview11,imgview21,imgview22,imgview31, imgview32,imgview33,imgview41,imgview42,imgview43,imgview44;
    private TextView nameTv11,nameTv21,nameTv22,nameTv31,nameTv32,nameTv33,nameTv41,nameTv42,nameTv43,nameTv44;
	/**
	 * Used only by the two- and three-teacher cases of setData; the other cases load through
	 * Picasso.
	 */
	private AsyncBitmapLoader2 abl;
	/**
	 * Bitmaps and views assigned in onCreateView and released in onDestroy; each bitmap is held
	 * here so it can be recycled after its view lets go of it.
	 */
	private RelativeLayout r_bg04;
	Bitmap bg04;
	Bitmap icon_hot;
	Bitmap text10;
	ImageView sun,t_text10;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so one loader instance serves every later
		// setData call.
		abl = new AsyncBitmapLoader2();
		// Captured before onCreateView runs, because the bitmap decoding and setData there both
		// read it.
		context = getActivity();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each view is detached from its bitmap before that bitmap is recycled, so nothing tries
		// to draw a recycled bitmap. These views and bitmaps are only assigned in onCreateView, so
		// each is checked for null first.
		if(r_bg04!=null) r_bg04.setBackgroundDrawable(null);
		// The isRecycled check keeps a repeated destroy from recycling twice, and nulling the
		// field makes later checks skip it.
		if(bg04!=null&&!bg04.isRecycled()){
			bg04.recycle();
			bg04 = null;
		}
		if(sun!=null) sun.setImageBitmap(null);
		if(icon_hot!=null&&!icon_hot.isRecycled()){
			icon_hot.recycle();
			icon_hot = null;
		}
		 if(t_text10!=null) t_text10.setImageBitmap(null);
		if(text10!=null&&!text10.isRecycled()){
			text10.recycle();
			text10 = null;
		}
	};
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.czp4, null);
		// Looks up the slot views and binds the teacher data right away, before the background
		// views below are set up.
		initView(view);
		r_bg04 = (RelativeLayout) view.findViewById(R.id.r_bg04);
		// The decoded bitmap is sized against the screen size; the field keeps the only reference
		// that onDestroy later recycles.
		bg04 = BitmapUtil.getBitmapById(context, R.drawable.bg04, -1, WindowUtil.getScreenSize(getActivity()));
		r_bg04.setBackgroundDrawable(new BitmapDrawable(bg04));
		sun = (ImageView) view.findViewById(R.id.sun);
		// Decoded the same way as the background and handed to the sun view; onDestroy clears the
		// view before recycling this bitmap.
		icon_hot = BitmapUtil.getBitmapById(context, R.drawable.icon_hot, -1, WindowUtil.getScreenSize(getActivity()));
		sun.setImageBitmap(icon_hot);
		t_text10 = (ImageView) view.findViewById(R.id.t_text10);
		text10 = BitmapUtil.getBitmapById(context, R.drawable.text10, -1, WindowUtil.getScreenSize(getActivity()));
		t_text10.setImageBitmap(text10);
	    return view;
	}
	/**
	 * Only defers to the superclass; the data is not rebound when the fragment starts again.
	 */
	@Override public void onStart() {
		super.onStart();
	}
	
	/**
	 * Every field that setData touches is assigned before the final reqForData call, so this order
	 * must hold. The single-slot views use the unsuffixed ids teacherImg and teacherName.
	 */
	private void initView(View view){
		rel1 = (RelativeLayout) view.findViewById(R.id.rel1);
		rel2 = (LinearLayout) view.findViewById(R.id.rel2);
		rel3 = (LinearLayout) view.findViewById(R.id.rel3);
		rel4 = (LinearLayout) view.findViewById(R.id.rel4);
		
		imgview11 = (ImageView)view.findViewById(R.id.teacherImg);
		imgview21 = (ImageView)view.findViewById(R.id.teacherImg21);
		imgview22 = (ImageView)view.findViewById(R.id.teacherImg22);
		imgview31 = (ImageView)view.findViewById(R.id.teacherImg31);
		imgview32 = (ImageView)view.findViewById(R.id.teacherImg32);
		imgview33 = (ImageView)view.findViewById(R.id.teacherImg33);
		imgview41 = (ImageView)view.findViewById(R.id.teacherImg41);
		imgview42 = (ImageView)view.findViewById(R.id.teacherImg42);
		imgview43 = (ImageView)view.findViewById(R.id.teacherImg43);
		imgview44 = (ImageView)view.findViewById(R.id.teacherImg44);
		
		nameTv11 = (TextView)view.findViewById(R.id.teacherName);
		nameTv21 = (TextView)view.findViewById(R.id.teacherName21);
		nameTv22 = (TextView)view.findViewById(R.id.teacherName22);
		nameTv31 = (TextView)view.findViewById(R.id.teacherName31);
		nameTv32 = (TextView)view.findViewById(R.id.teacherName32);
		nameTv33 = (TextView)view.findViewById(R.id.teacherName33);
		nameTv41 = (TextView)view.findViewById(R.id.teacherName41);
		nameTv42 = (TextView)view.findViewById(R.id.teacherName42);
		nameTv43 = (TextView)view.findViewById(R.id.teacherName43);
		nameTv44 = (TextView)view.findViewById(R.id.teacherName44);
		
		reqForData();
	}

	/**
	 * Reads the current list size each time it is called. setData then fetches the list again for
	 * each index, so the list must not shrink between these reads or get() will throw.
	 */
	public void reqForData(){
		setData(MainLogic.getIns().getGrowthTeachers().size());
	}
	
	private void setData(int size){
		int width;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		// Side length in pixels for each avatar square in the multi-slot layouts: 40 is taken from
		// the display width and the rest is halved. For a width of 1080 this gives (1080-40)/2 =
		// 520.
		int size2 = (width-40)/2;
		
		// Cases 0 to 3 match the list size. Any larger size falls to default, which shows only the
		// first four teachers, so any teacher after the fourth is not displayed.
		switch(size){
		case 0:
			rel1.setVisibility(View.VISIBLE);
			rel2.setVisibility(View.GONE);
			rel3.setVisibility(View.GONE);
			rel4.setVisibility(View.GONE);
			nameTv11.setText("");
			// With an empty list, the single slot is shown with a blank name and the loading icon.
			Picasso.with(context).load(R.drawable.icon_loading).into(imgview11);
			break;
		case 1:
			rel1.setVisibility(View.VISIBLE);
			rel2.setVisibility(View.GONE);
			rel3.setVisibility(View.GONE);
			rel4.setVisibility(View.GONE);
			// An empty avatar string is replaced by the loading drawable; otherwise Picasso loads
			// the avatar from that string.
			if(StringUtil.isStringEmpty(MainLogic.getIns().getGrowthTeachers().get(0).getGravater()))
				Picasso.with(context).load(R.drawable.icon_loading).into(imgview11);
			else
				Picasso.with(context).load(MainLogic.getIns().getGrowthTeachers().get(0).getGravater()).into(imgview11);
			nameTv11.setText(MainLogic.getIns().getGrowthTeachers().get(0).getName());
			break;
			
		case 2:
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.VISIBLE);
			rel3.setVisibility(View.GONE);
			rel4.setVisibility(View.GONE);
			
			// The cast requires each avatar's parent in czp4 to be a RelativeLayout, or a
			// ClassCastException is thrown. Width and height are both set to size2 to make the
			// slot square.
			RelativeLayout.LayoutParams lp21 = (RelativeLayout.LayoutParams) imgview21.getLayoutParams();
			lp21.width = size2;
			lp21.height = size2;
			imgview21.setLayoutParams(lp21);
			
			RelativeLayout.LayoutParams lp22 = (RelativeLayout.LayoutParams) imgview22.getLayoutParams();
			lp22.width = size2;
			lp22.height = size2;
			imgview22.setLayoutParams(lp22);
			// The avatar can arrive two ways: as the return value, used just below, or later
			// through this callback. Both paths scale and round the image in the same way.
			Bitmap bitmap21 = abl.loadBitmap(imgview21, MainLogic.getIns().getGrowthTeachers().get(0).getGravater(), new AsyncBitmapLoader2.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if(bitmap != null){
						// The image is scaled to a fixed 250 by 250 whatever size2 is, then
						// rounded with radius 250/2 = 125, which turns the square into a circle;
						// the ImageView then fits it into the size2 square.
						Bitmap bitmap21copy = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
						bitmap21copy = BitmapCuter.toRoundCorner(bitmap21copy, bitmap21copy.getWidth()/2);
						imgview21.setImageBitmap(bitmap21copy);
					}else{
						// A null bitmap in the callback falls back to the loading icon, rounded
						// the same way, so a failed load looks like a pending one.
						Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_loading), 250, 250, true);
						bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
						imageView.setImageBitmap(bDefault);
					}
				}
			});
			// A non-null return is shown at once with the same 250 px rounding as in the callback.
			if(bitmap21 != null){
				Bitmap bitmap21copy = Bitmap.createScaledBitmap(bitmap21, 250, 250, true);
				bitmap21copy = BitmapCuter.toRoundCorner(bitmap21copy, bitmap21copy.getWidth()/2);
				imgview21.setImageBitmap(bitmap21copy);
			}
			else{
				// While nothing has been returned yet, the rounded loading icon fills the slot
				// until the callback replaces it.
				Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading), 250, 250, true);
				bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
				imgview21.setImageBitmap(bDefault);
			}
			// Same flow as slot one, for the teacher at index 1 in the second slot.
			Bitmap bitmap22 = abl.loadBitmap(imgview22, MainLogic.getIns().getGrowthTeachers().get(1).getGravater(), new AsyncBitmapLoader2.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if(bitmap != null){
						Bitmap bitmap22copy = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
						bitmap22copy = BitmapCuter.toRoundCorner(bitmap22copy, bitmap22copy.getWidth()/2);
						imgview22.setImageBitmap(bitmap22copy);
					}else{
						Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_loading), 250, 250, true);
						bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
						imageView.setImageBitmap(bDefault);
					}
				}
			});
			if(bitmap22 != null){
				Bitmap bitmap22copy = Bitmap.createScaledBitmap(bitmap22, 250, 250, true);
				bitmap22copy = BitmapCuter.toRoundCorner(bitmap22copy, bitmap22copy.getWidth()/2);
				imgview22.setImageBitmap(bitmap22copy);
			}
			else{
				Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading), 250, 250, true);
				bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
				imgview22.setImageBitmap(bDefault);
			}
			// Names are set straight from indices 0 and 1; this case only runs when the list has
			// exactly two entries, so both indices exist.
			nameTv21.setText(MainLogic.getIns().getGrowthTeachers().get(0).getName());
			nameTv22.setText(MainLogic.getIns().getGrowthTeachers().get(1).getName());
			break;
		case 3:
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.GONE);
			rel3.setVisibility(View.VISIBLE);
			rel4.setVisibility(View.GONE);
			// The three-slot row sizes all three avatars to the same size2 square as in the
			// two-slot case.
			RelativeLayout.LayoutParams lp31 = (RelativeLayout.LayoutParams) imgview31.getLayoutParams();
			lp31.width = size2;
			lp31.height = size2;
			imgview31.setLayoutParams(lp31);
			RelativeLayout.LayoutParams lp32 = (RelativeLayout.LayoutParams) imgview32.getLayoutParams();
			lp32.width = size2;
			lp32.height = size2;
			imgview32.setLayoutParams(lp32);
			RelativeLayout.LayoutParams lp33 = (RelativeLayout.LayoutParams) imgview33.getLayoutParams();
			lp33.width = size2;
			lp33.height = size2;
			imgview33.setLayoutParams(lp33);
			
			// Slots 31 to 33 repeat the two-slot loading flow for indices 0, 1 and 2, each with
			// its own callback bound to its own view.
			Bitmap bitmap31 = abl.loadBitmap(imgview31, MainLogic.getIns().getGrowthTeachers().get(0).getGravater(), new AsyncBitmapLoader2.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if(bitmap != null){
						Bitmap bitmap31copy = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
						bitmap31copy = BitmapCuter.toRoundCorner(bitmap31copy, bitmap31copy.getWidth()/2);
						imgview31.setImageBitmap(bitmap31copy);
					}else{
						Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_loading), 250, 250, true);
						bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
						imageView.setImageBitmap(bDefault);
					}
				}
			});
			if(bitmap31 != null){
				Bitmap bitmap31copy = Bitmap.createScaledBitmap(bitmap31, 250, 250, true);
				bitmap31copy = BitmapCuter.toRoundCorner(bitmap31copy, bitmap31copy.getWidth()/2);
				imgview31.setImageBitmap(bitmap31copy);
			}
			else{
				Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading), 250, 250, true);
				bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
				imgview31.setImageBitmap(bDefault);
			}
			// Second slot of the three-slot row, showing the teacher at index 1.
			Bitmap bitmap32 = abl.loadBitmap(imgview32, MainLogic.getIns().getGrowthTeachers().get(1).getGravater(), new AsyncBitmapLoader2.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if(bitmap != null){
						Bitmap bitmap32copy = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
						bitmap32copy = BitmapCuter.toRoundCorner(bitmap32copy, bitmap32copy.getWidth()/2);
						imgview32.setImageBitmap(bitmap32copy);
					}else{
						Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_loading), 250, 250, true);
						bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
						imageView.setImageBitmap(bDefault);
					}
				}
			});
			if(bitmap32 != null){
				Bitmap bitmap32copy = Bitmap.createScaledBitmap(bitmap32, 250, 250, true);
				bitmap32copy = BitmapCuter.toRoundCorner(bitmap32copy, bitmap32copy.getWidth()/2);
				imgview32.setImageBitmap(bitmap32copy);
			}
			else{
				Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading), 250, 250, true);
				bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
				imgview32.setImageBitmap(bDefault);
			}
			// Third slot of the three-slot row, showing the teacher at index 2.
			Bitmap bitmap33 = abl.loadBitmap(imgview33, MainLogic.getIns().getGrowthTeachers().get(2).getGravater(), new AsyncBitmapLoader2.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if(bitmap != null){
						Bitmap bitmap33copy = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
						bitmap33copy = BitmapCuter.toRoundCorner(bitmap33copy, bitmap33copy.getWidth()/2);
						imgview33.setImageBitmap(bitmap33copy);
					}else{
						Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_loading), 250, 250, true);
						bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
						imageView.setImageBitmap(bDefault);
					}
				}
			});
			if(bitmap33 != null){
				Bitmap bitmap33copy = Bitmap.createScaledBitmap(bitmap33, 250, 250, true);
				bitmap33copy = BitmapCuter.toRoundCorner(bitmap33copy, bitmap33copy.getWidth()/2);
				imgview33.setImageBitmap(bitmap33copy);
			}
			else{
				Bitmap bDefault = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading), 250, 250, true);
				bDefault = BitmapCuter.toRoundCorner(bDefault, bDefault.getWidth()/2);
				imgview33.setImageBitmap(bDefault);
			}
			// Indices 0 to 2 exist here because this case only runs for a list of exactly three.
			nameTv31.setText(MainLogic.getIns().getGrowthTeachers().get(0).getName());
			nameTv32.setText(MainLogic.getIns().getGrowthTeachers().get(1).getName());
			nameTv33.setText(MainLogic.getIns().getGrowthTeachers().get(2).getName());
			break;
		// Reached for any size of four or more. Indices 0 to 3 are read below, which stays in
		// range because the size is at least four.
		default:
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.GONE);
			rel3.setVisibility(View.GONE);
			rel4.setVisibility(View.VISIBLE);
			
			// All four avatars get the same size2 square as in the two- and three-slot rows.
			RelativeLayout.LayoutParams lp41 = (RelativeLayout.LayoutParams) imgview41.getLayoutParams();
			lp41.width = size2;
			lp41.height = size2;
			imgview41.setLayoutParams(lp41);
			
			RelativeLayout.LayoutParams lp42 = (RelativeLayout.LayoutParams) imgview42.getLayoutParams();
			lp42.width = size2;
			lp42.height = size2;
			imgview42.setLayoutParams(lp42);
			
			RelativeLayout.LayoutParams lp43 = (RelativeLayout.LayoutParams) imgview43.getLayoutParams();
			lp43.width = size2;
			lp43.height = size2;
			imgview43.setLayoutParams(lp43);
			
			RelativeLayout.LayoutParams lp44 = (RelativeLayout.LayoutParams) imgview44.getLayoutParams();
			lp44.width = size2;
			lp44.height = size2;
			imgview44.setLayoutParams(lp44);
			
			// Unlike the two- and three-slot cases, these avatars go through Picasso without
			// scaling or rounding. An empty avatar string again gets the loading drawable.
			if(StringUtil.isStringEmpty(MainLogic.getIns().getGrowthTeachers().get(0).getGravater()))
			Picasso.with(context).load(R.drawable.icon_loading).into(imgview41);
			else
				Picasso.with(context).load(MainLogic.getIns().getGrowthTeachers().get(0).getGravater()).into(imgview41);
			
			if(StringUtil.isStringEmpty(MainLogic.getIns().getGrowthTeachers().get(1).getGravater()))
				Picasso.with(context).load(R.drawable.icon_loading).into(imgview42);
				else
					Picasso.with(context).load(MainLogic.getIns().getGrowthTeachers().get(1).getGravater()).into(imgview42);
			
			if(StringUtil.isStringEmpty(MainLogic.getIns().getGrowthTeachers().get(2).getGravater()))
				Picasso.with(context).load(R.drawable.icon_loading).into(imgview43);
				else
					Picasso.with(context).load(MainLogic.getIns().getGrowthTeachers().get(2).getGravater()).into(imgview43);
				
			if(StringUtil.isStringEmpty(MainLogic.getIns().getGrowthTeachers().get(3).getGravater()))
				Picasso.with(context).load(R.drawable.icon_loading).into(imgview44);
				else
					Picasso.with(context).load(MainLogic.getIns().getGrowthTeachers().get(3).getGravater()).into(imgview44);
			
			// Only the first four names are shown, matching the four avatar slots.
			nameTv41.setText(MainLogic.getIns().getGrowthTeachers().get(0).getName());
			nameTv42.setText(MainLogic.getIns().getGrowthTeachers().get(1).getName());
			nameTv43.setText(MainLogic.getIns().getGrowthTeachers().get(2).getName());
			nameTv44.setText(MainLogic.getIns().getGrowthTeachers().get(3).getName());
			break;
		}
	}
}

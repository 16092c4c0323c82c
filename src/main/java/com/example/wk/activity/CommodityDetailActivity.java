/*
 * Shows one good passed in as a serialized bean: an auto-scrolling image pager with indicator
 * dots, name, price, validity period and an HTML description in a WebView. The optional bottom bar
 * lets the user pick a quantity, add the good to the stored cart, or buy it at once through the
 * checkout screen. A static handler receives the payment result, so other code can post it with
 * sendHandlerMessage while this screen is alive. Result code 3 coming back from checkout is passed
 * on to the caller.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activeandroid.query.Delete;
import com.example.wk.adapter.ImagePagerAdapter;
import com.example.wk.bean.CommodityBean;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.LogUtil;
import com.example.wk.util.Result;
import com.example.wk.util.StringUtil;
import com.example.wk.view.autoscroll.AutoScrollViewPager;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class CommodityDetailActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView name;
	private TextView price;
	private LinearLayout dotLayout;
	private ImagePagerAdapter imageAdapter;
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private CommodityBean cb = new CommodityBean();
	private WebView wv;
	private LinearLayout bottom;
	private AutoScrollViewPager viewpager;
	private TextView joinBtn;
	private ImageButton rightBtn;
	private ImageButton leftBtn;
	private RelativeLayout top;
	/**
	 * Static so sendHandlerMessage can reach whichever instance last ran initHandler; myHandler
	 * keeps this instance's own handler for onDestroy.
	 */
	private static Handler mHandler;
	private Handler myHandler;
	private boolean isShowBottom= false;
	private ImageView jianBtn;
	private ImageView jiaBtn;
	private TextView buyBtn;
	private TextView countTv;
	/**
	 * Quantity shown at start, taken from the "count" extra or 1.
	 */
	private int count1 = 1;
	private int type;
	private TextView timeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_detail_layout);
		// initHandler runs before context is set, which works because the handler reads context
		// only when a message arrives.
		initHandler();
		context=this;
		// The screen needs extras that carry a CommodityBean under "cb".
		cb = (CommodityBean)getIntent().getExtras().getSerializable("cb");
		isShowBottom = getIntent().getExtras().getBoolean("isShowbottom");
		count1 = getIntent().getExtras().getInt("count", 1);
		type = cb.getType();
		// A virtual good whose state flag is true never shows the buy bar, whatever the caller
		// asked.
		if(cb.getType()==1){
			if(cb.isState()){
				isShowBottom=false;
			}
		}
		imgAddList = cb.getImgs();
		initView();
	}
	
	private void initView(){
		viewpager = (AutoScrollViewPager)findViewById(R.id.pager);
		top = (RelativeLayout)findViewById(R.id.top);
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		bottom = (LinearLayout)findViewById(R.id.bottom);
		if(!isShowBottom){
			bottom.setVisibility(View.GONE);
		}
		wv = (WebView)findViewById(R.id.webView);
		joinBtn = (TextView)findViewById(R.id.joinBtn);
		joinBtn.setOnClickListener(this);
		buyBtn = (TextView)findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(this);
		name = (TextView)findViewById(R.id.name);
		name.setText(cb.getName());
		jianBtn = (ImageView)findViewById(R.id.jianBtn);
		jiaBtn = (ImageView)findViewById(R.id.jiaBtn);
		// Only physical goods shown with the bar get working minus and plus buttons; otherwise the
		// quantity stays at its start value.
		if(type==2){
			if(isShowBottom){
				jianBtn.setOnClickListener(this);
				jiaBtn.setOnClickListener(this);
			}
		}
		countTv = (TextView)findViewById(R.id.count);
		countTv.setText(count1+"");
		// The description is loaded as HTML with no base URL.
		wv.loadDataWithBaseURL(null, cb.getContent(), "text/html", "utf-8", null);
		WebSettings ws = wv.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setJavaScriptEnabled(true);
		dotLayout = (LinearLayout)findViewById(R.id.dotLayout);
		price = (TextView)findViewById(R.id.price);
		price.setText(getString(R.string.rmb)+cb.getPrice());
		timeTv = (TextView)findViewById(R.id.timeTv);
		// The period line appears only when both start and end dates are non-empty.
		if(!StringUtil.isStringEmpty(cb.getEffectTime())&&!StringUtil.isStringEmpty(cb.getExpireTime())){
			timeTv.setVisibility(View.VISIBLE);
			timeTv.setText("使用时间："+cb.getEffectTime()+" 至 "+cb.getExpireTime());
		}else{
			timeTv.setVisibility(View.GONE);
		}
		initViewPager();
	}

	private void initViewPager() {
		imageAdapter =
				new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading).setInfiniteLoop(true);
		viewpager.setAdapter(imageAdapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// A new page every 5000 ms, with the swipe animation slowed by a factor of 5.
		viewpager.setInterval(5000);
		viewpager.startAutoScroll();
		viewpager.setAutoScrollDurationFactor(5);
		viewpager.setCurrentItem(0);
		// One dot per image, with the first drawn as selected; with no images there are no dots
		// and the selected-dot step is skipped.
		for (int i = 0; i < imgAddList.size(); i++) {
			ImageView img = new ImageView(context);
			img.setPadding(3, 0, 3, 0);
			img.setImageResource(R.drawable.xy_ico6);
			
			dotLayout.addView(img);
			dotList.add(img);
		}
		if (dotList.size() > 0) {
			dotList.get(0).setImageResource(R.drawable.xy_ico5);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.joinBtn:
			// The quantity is read back from the counter text, which this screen only ever sets to
			// digits.
			ShopCartBean scb = new ShopCartBean(cb,Integer.parseInt(countTv.getText().toString()),ConfigApp.getConfig().getString("Id", ""));
			// Any stored cart row for the same user and item is deleted before saving, so the cart
			// holds one row per item carrying the latest quantity.
			new Delete().from(ShopCartBean.class).where("userId = ? and comId = ?",ConfigApp.getConfig().getString("Id", ""),scb.getComId()).execute();
			scb.save();
			Toast.makeText(context, "已加入购物车！", Toast.LENGTH_LONG).show();
			break;
		case R.id.buyBtn:
			ShopCartBean scbb = new ShopCartBean(cb,Integer.parseInt(countTv.getText().toString()),ConfigApp.getConfig().getString("Id", ""));
			// Buying now replaces the shared checkout list with this single item instead of using
			// the cart.
			MainLogic.getIns().getShopCartChekList().clear();
			MainLogic.getIns().getShopCartChekList().add(scbb);
			Intent intent = new Intent(context,ShopCartCheckActivity.class);
			startActivityForResult(intent, 10005);
			break;
		case R.id.jianBtn:
			// The counter stays between 1 and 99: minus does nothing at 1, plus does nothing at
			// 99.
			int count1=Integer.parseInt(countTv.getText().toString());
			if(count1>1){
				countTv.setText(--count1+"");
			}
			break;
		case R.id.jiaBtn:
			int count=Integer.parseInt(countTv.getText().toString());
			if(count<99){
				countTv.setText(++count+"");
			}
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Auto scroll is stopped while paused and restarted on resume.
		viewpager.stopAutoScroll();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		viewpager.startAutoScroll();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both handlers go to releaseHandler and the static field takes its return value, so later
		// sendHandlerMessage calls depend on what it returns.
		mHandler = releaseHandler(mHandler, myHandler);
	}
	
	//商城支付宝支付
	public static void sendHandlerMessage(int what, Object object){
		// Messages are dropped while no handler is set.
		if(mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}
	
	private void initHandler(){
		mHandler = myHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what){
				// Message 1 carries the payment result string, which Result parses to get its
				// status; every outcome closes the screen.
				case 1:
					LogUtil.e("result", msg.obj.toString());
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(context, "支付成功",
								Toast.LENGTH_SHORT).show();
						// On success the saved fee status is set to "0" before leaving.
						ConfigApp.getConfig().edit().putString("uac_fee_stt", "0").commit();
						finish();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中",
									Toast.LENGTH_SHORT).show();
							finish();

						} else {
							// 其他值就可以判断为支付失败，
							// 包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(context, "支付失败",
									Toast.LENGTH_SHORT).show();
							finish();

						}
					}
					break;
				}
			}
		};
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// Position modulo the image count gives the real image; with 3 images, position 7
				// lights dot 1. With no images the loop body never runs, so the modulo is never
				// taken.
				if (position%imgAddList.size() == i) {
					dotList.get(i).setImageResource(R.drawable.xy_ico5);
				} else {
					dotList.get(i).setImageResource(R.drawable.xy_ico6);
				}
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 3 from checkout is forwarded so the list screen reloads its goods.
		if(requestCode==10005&&resultCode==3){
			setResult(3);
		}
	}
	
}

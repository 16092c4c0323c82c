/*
 * Hosts three views in one layout, a news list, a news detail and a send form, and switches
 * between them by visibility. The views drive the activity by posting message codes to a static
 * Handler through sendHandlerMessage. onBackPressed steps back to the list before finishing.
 * Bitmap callbacks and the photo-picker result are forwarded to the send view. On destroy it
 * clears MainLogic's news data and releases the handler.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.view.SchoolNewsDetailView;
import com.example.wk.view.SchoolNewsListView;
import com.example.wk.view.SchoolNewsSendView;
import com.example.wkevolve.act.R;

/**
 * 学校资讯页
 * */
public class SchoolNewsActivity extends BaseActivity implements GetBitmapCallBack{

	private SchoolNewsListView schoolnewslist;
	private SchoolNewsDetailView schoolnewsdetail;
	private SchoolNewsSendView schoolnewssend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolnews_main);
		initHandler();
		initView();
	}

	private void initView(){
		schoolnewslist = (SchoolNewsListView) findViewById(R.id.schoolnewslist);
		schoolnewsdetail = (SchoolNewsDetailView) findViewById(R.id.schoolnewsdetail);
		schoolnewssend = (SchoolNewsSendView) findViewById(R.id.schoolnewssend);
	}
	
	@Override
	public void onBackPressed() {
		// Back from the detail returns to the list. Back from the send form also clears it, resets
		// the list to page 1 and reloads it. Only when the list is showing does the activity
		// finish.
		if(schoolnewsdetail.getVisibility()==View.VISIBLE){//当前页面为资讯详情页面
			schoolnewsdetail.setVisibility(View.GONE);
			schoolnewslist.setVisibility(View.VISIBLE);
		}else if(schoolnewssend.getVisibility()==View.VISIBLE){//当前页面为发布资讯页面
			schoolnewssend.setVisibility(View.GONE);
			schoolnewslist.setVisibility(View.VISIBLE);
			schoolnewssend.clear();//清除之前记录
			schoolnewslist.page=1;
			schoolnewslist.requestForSchoolNews();//刷新列表页！！（获取资讯列表）
			hideKeyboard(schoolnewssend);
		}
		else{
			finish();
		}
	}

	/**
	 * Message codes that the views pass to sendHandlerMessage. msg.obj carries the news id for
	 * TO_DETAIL and an integer position for SELECTPHOTOWITHDELETE.
	 */
	public static final int TO_BACK = 1000;
	public static final int TO_DETAIL = 1001;
	public static final int TO_SEND = 1002;
	public static final int SHOW_IMAGE = 1003;
	public static final int SELECTPHOTO = 1004;
	public static final int SELECTPHOTOWITHDELETE = 1005;
	/**
	 * Static so the views can post without holding the activity. ownHandler records the instance
	 * this activity created, and both are handed to releaseHandler on destroy.
	 */
	private static Handler handler;
	private Handler ownHandler;
	private void initHandler(){
		handler = ownHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TO_BACK://返回
					onBackPressed();
					break;

				// The list view passes the item id as msg.obj. The detail view is shown before its
				// request starts.
				case TO_DETAIL://已子项ID为参数，获取详细信息，转到详情页面
					schoolnewslist.setVisibility(View.GONE);
					schoolnewsdetail.setVisibility(View.VISIBLE);
					schoolnewsdetail.reqForNewsDetail(msg.obj.toString());
					break;
					
				case TO_SEND://转到发资讯页面
					schoolnewssend.clear();
					schoolnewslist.setVisibility(View.GONE);
					schoolnewssend.setVisibility(View.VISIBLE);
					break;
					
				case SHOW_IMAGE://查看大图
					Intent intent = new Intent(SchoolNewsActivity.this,PictureShowActivity.class);
					startActivity(intent);
					break;
					
				case SELECTPHOTO://选择图片
					selectPhotoNew(SchoolNewsActivity.this);
					break;
				case SELECTPHOTOWITHDELETE://选择图片并删除
					// msg.obj must be a numeric position, or parseInt throws
					// NumberFormatException.
					selectPhotoWithDeleteNew(SchoolNewsActivity.this, Integer.parseInt(msg.obj.toString()));
					break;
				}
			}
		};
	}
	
	/**
	 * Messages sent while no handler is set are dropped.
	 */
	public static void sendHandlerMessage(int what,Object object){
		if(handler != null){
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		MainLogic.getIns().getSnb().clear();
		handler = releaseHandler(handler, ownHandler);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		schoolnewssend.onGetBitmap(bitmap, path);
	}

	@Override
	public void onDeleteBitmap(int position) {
		schoolnewssend.onDeleteBitmap(position);
	}

	@Override
	public void onBigImage() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 10002 with result code 3 lets the send view continue choosing an image.
			case 10002:
				if(resultCode==3){
					schoolnewssend.chooseImg();
				}
				break;
		}
	}
}

/*
 * Shows a paged list of photo albums, either for the whole school or for one chosen class, loading
 * pages from a JSON API through a Volley queue into the album list held by MainLogic, which
 * ClassPhotoAdapter renders. The constructor inflates the layout, wires the views and loads the
 * first school-wide page. Each mode keeps its own counters: page and total for the school list,
 * page2 and total2 for a class list. A non-empty classId selects class mode. Reaching the last row
 * loads the next page of the current mode, and a failed load steps that mode's counter back.
 * Header buttons and a drop-down menu either post message codes to HeadClassPhotoActivity or open
 * a class picker.
 */
package com.example.wk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.HeadClassPhotoActivity;
import com.example.wk.adapter.ClassPhotoAdapter;
import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ClassPickerUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadClassPhotoView extends RelativeLayout implements View.OnClickListener{

	private PullToRefreshListView refreshlistView1;
	private ListView listView1;
	private ClassPhotoAdapter adapter;
	/**
	 * One-based page of the school-wide list. It is public, so code outside this view can reset it
	 * before calling requestForNewPhotoList.
	 */
	public int  page=1;
	/**
	 * Page size sent as the limit field by both requests.
	 */
	private final int limit=50;

	private ImageButton leftBtn,rightBtn2;
	private TextView rightBtn;
	private RelativeLayout top,zhebiLayout,chooseLayout,myClassLayout;
	private LinearLayout menuLayout;
	private ImageView hintImg;
	private Context context;
	private ProgressDialog pd;
	private String classId;
	private RequestQueue mrq;
	/**
	 * total is the school-wide album count, read only from the first page's response. page2 is the
	 * current page in class mode.
	 */
	private int total,page2;
	private final int limit2=50;
	/**
	 * Album count of the selected class, refreshed from every class-mode response.
	 */
	private int total2;

	public HeadClassPhotoView(Context context,AttributeSet attrs){// 通过布局文件为这个容器添加布局内容
		super(context,attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.headclassphoto_list, this);
		page2=1;
		mrq = Volley.newRequestQueue(context);
		initView();
		// classId is still null here, so later paging from this first load stays in school-wide
		// mode.
		requestForNewPhotoList();
	}
	private void initView(){
		hintImg = (ImageView)findViewById(R.id.hintImg);
		top = (RelativeLayout)findViewById(R.id.top);

		refreshlistView1 = (PullToRefreshListView)findViewById(R.id.listview);
		listView1 = refreshlistView1.getRefreshableView();
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refreshable list counts its header row as position 0, so the tapped row's
				// album in the shared list is at position-1.
				HeadClassPhotoActivity.sendHandlerMessage(1000,MainLogic.getIns().getPhotoAlbumList().get(position-1));
			}
		});

		refreshlistView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: total 120 with limit 50. On page 2, 120 > 100, so page 3 is requested.
				// On page 3, 120 > 150 is false, so the "no more data" toast appears instead.
				if(StringUtil.isStringEmpty(classId)){//全校
					if(total>page*limit){
						page++;
						requestForNewPhotoList();
					}else{
						refreshlistView1.onRefreshComplete();
						Toast.makeText(context, context.getText(R.string.meiyougengduoshuju), Toast.LENGTH_SHORT).show();
					}
				}else{
					if(total2>page2*limit2){
						page2++;
						requestForPhotoList(classId);
					}else{
						refreshlistView1.onRefreshComplete();
						Toast.makeText(context, context.getText(R.string.meiyougengduoshuju), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		top = (RelativeLayout)findViewById(R.id.top);
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);

		rightBtn = (TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		
		rightBtn2 = (ImageButton)findViewById(R.id.rightBtn2);
		rightBtn2.setOnClickListener(this);
		
		menuLayout = (LinearLayout)findViewById(R.id.menuLayout);
		
		zhebiLayout = (RelativeLayout)findViewById(R.id.zhebi);
		zhebiLayout.setOnClickListener(this);
		chooseLayout = (RelativeLayout)findViewById(R.id.chooseRel);
		chooseLayout.setOnClickListener(this);
		myClassLayout = (RelativeLayout)findViewById(R.id.myClassRel);
		myClassLayout.setOnClickListener(this);
		hintImg.setVisibility(View.GONE);
		// The stored root value picks the header colours. With root 1 the text button is hidden
		// and an image button is shown instead, which opens the drop-down menu.
		switch(ConfigApp.getConfig().getInt("root",0)){
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			
			rightBtn2.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.VISIBLE);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		}
	}
	/**
	 * Loads page page2 of one class's albums and stores classId so that last-row paging stays in
	 * class mode. Callers reset page2 to 1 before choosing a new class. The page size comes from
	 * limit.
	 */
	public void requestForPhotoList(String classId){
		this.classId = classId;
		pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();

		JSONObject data = new JSONObject();
		try {
			data.put("cls_id", classId);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("limit", limit);
			data.put("page", page2);
			param.put("biz", "com.api.v2.class.album.limit.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://app.example/api?params="+param.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				refreshlistView1.onRefreshComplete();
				LogUtil.e("response",response.toString());
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				// A code of "0" means success. Any other code shows the server message.
				if("0".equals(returnCode)){
					List<AlbumBean> albumList = new ArrayList<AlbumBean>();
					if(data!=null){
						total2 = data.optInt("total");
						JSONArray items = data.optJSONArray("items");
						if(items!=null){
							for(int i=0;i<items.length();i++){
								AlbumBean ab = new AlbumBean();
								JSONObject obj = items.optJSONObject(i);
								ab.setId(obj.optString("cam_id"));
								ab.setName(obj.optString("cam_name"));
								// Keeps the first ten characters of the modification time, with
								// dashes turned into dots.
								ab.setTime(obj.optString("cam_modify_time").replace("-", ".").substring(0, 10));
								ab.setUper(obj.optString("usr_name"));
								ab.setUperId(obj.optString("cam_creator"));
								ab.setClassId(obj.optString("cam_class_id"));
								ab.setSum(obj.optString("cpoCount"));
								JSONArray photos = obj.optJSONArray("pho_items");
								// An album with no photos is kept only when root is 1. Otherwise
								// continue skips it, so it never reaches albumList.
								if(photos != null && photos.length()!= 0){
									String[] ps = new String[4];
									for(int j=0;j<photos.length();j++){
										String ss = photos.optJSONObject(j).optString("cpo_photo");
										// Switches to the thumbnail by replacing the last
										// character before the extension with "1", e.g. "p/a0.jpg"
										// becomes "p/a1.jpg".
										if(!StringUtil.isStringEmpty(ss)){//修改缩略图
											String s = ss.substring(0, ss.lastIndexOf("."));
											String s2 = ss.substring(ss.lastIndexOf("."), ss.length());
											ss = s.substring(0, s.length()-1) + "1" +  s2;
										}
										ps[j] = ss;
									}
									ab.setPhotos(ps);
								}else if(ConfigApp.getConfig().getInt("root", 0)!=1){
									continue;
								}
								albumList.add(ab);
							}
						}
					}
					// The first page replaces the shared list and later pages append to it. A
					// fresh adapter is attached each time, so the list redraws from the shared
					// list.
					if(page2==1){
						MainLogic.getIns().setPhotoAlbumList(albumList);
					}else{
						MainLogic.getIns().getPhotoAlbumList().addAll(albumList);
					}
					adapter = new ClassPhotoAdapter(context,2);
					listView1.setAdapter(adapter);
					
				}else{
					// Steps the page back so the next last-row event asks for the same page again.
					if (page2 > 1)
						page2--;
					Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
				}
				pd.dismiss();
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (page2 > 1)
					page2--;
				// 隐藏progressDialog
				refreshlistView1.onRefreshComplete();
				pd.dismiss();
				// Picks the toast text by failure type: timeout, network or auth failure, or
				// anything else.
				if(error instanceof TimeoutError){
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				}else if(error instanceof NetworkError || error instanceof AuthFailureError){
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		// The queue is stopped again in onDetachedFromWindow.
		mrq.start();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping the queue on detach keeps queued requests from being dispatched for a view that
		// is no longer on screen.
		mrq.stop();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			HeadClassPhotoActivity.sendHandlerMessage(1001, null);
			break;
		case R.id.rightBtn:
			ClassPickerUtil.showClassPicker(context,null, null, null, new ClassPickerUtil.ClassPickerCallBack(){
				@Override
				public void callback(String selectedId,String name) {
					// The picker reports "全校" for the whole school. That choice clears classId and
					// reloads page 1 of the school list. Any other id resets page2 and loads that
					// class.
					if(selectedId.equals("全校")){
						page=1;
						classId="";
						requestForNewPhotoList();
					}else{
						page2=1;
						requestForPhotoList(selectedId);
					}
				}});
			break;
		case R.id.zhebi:
			// Tapping the dimmed overlay closes the menu together with the overlay.
			menuLayout.setVisibility(View.GONE);
			zhebiLayout.setVisibility(View.GONE);
			break;
		case R.id.rightBtn2:
			menuLayout.setVisibility(View.VISIBLE);
			zhebiLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.chooseRel:
			menuLayout.setVisibility(View.GONE);
			zhebiLayout.setVisibility(View.GONE);
			ClassPickerUtil.showClassPicker(context,null, null, null, new ClassPickerUtil.ClassPickerCallBack(){
				@Override
				public void callback(String selectedId,String name) {
					// Same mode switch as the header picker above, reached from the drop-down
					// menu.
					if(selectedId.equals("全校")){
						page=1;
						classId="";
						requestForNewPhotoList();
					}else{
						page2=1;
						requestForPhotoList(selectedId);
					}
				}});
			break;
		case R.id.myClassRel:
			menuLayout.setVisibility(View.GONE);
			zhebiLayout.setVisibility(View.GONE);
			// Closes the menu before handing off to the activity with code 1002.
			HeadClassPhotoActivity.sendHandlerMessage(1002, null);
			break;
		}
	}
	/**
	 * Requests the current page of the school-wide albums. The progress dialog is shown only for
	 * page 1, and later pages rely on the pull-to-refresh indicator.
	 */
	public void requestForNewPhotoList(){
		if(page==1){
			pd = ProgressDialog.show(context, "", context.getString(R.string.zhengzaijiazai));
		}
		JSONObject param = new JSONObject();

		JSONObject data = new JSONObject();
		try {
			// With root 0 the school id comes from the current school in MainLogic. Any other
			// value, including the -1 default, uses the stored schoolId.
			switch(ConfigApp.getConfig().getInt("root",-1)){
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			data.put("limit", limit);
			data.put("page", page);
			param.put("biz", "com.api.v1.class.album.school.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://app.example/api?params="+param.toString(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				LogUtil.e("response",response.toString());
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				if("0".equals(returnCode)){
					refreshlistView1.onRefreshComplete();
					List<AlbumBean> albumList = new ArrayList<AlbumBean>();
					if(data!=null){
						// The total is taken only from the first page and is then kept for later
						// paging decisions.
						if(page==1){
							total = data.optInt("total");
						}
						JSONArray items = data.optJSONArray("items");
						if(items!=null){
							for(int i=0;i<items.length();i++){
								AlbumBean ab = new AlbumBean();
								JSONObject obj = items.optJSONObject(i);
								ab.setId(obj.optString("cam_id"));
								ab.setName(obj.optString("cam_name"));
								ab.setTime(obj.optString("cam_modify_time").replace("-", ".").substring(0, 10));
								ab.setCreateTime(obj.optString("cam_create_time").replace("-", ".").substring(0, 10));
								ab.setUper(obj.optString("usr_name"));
								ab.setUperId(obj.optString("cam_creator"));
								ab.settClass(obj.optString("cam_class_name"));
								ab.setClassId(obj.optString("cam_class_id"));
								ab.setSum(obj.optString("cpoCount"));
								JSONArray photos = obj.optJSONArray("pho_items");
								// Unlike class mode, albums without photos are dropped here for
								// every root value.
								if(photos != null && photos.length()!= 0){
									String[] ps = new String[4];
									for(int j=0;j<photos.length();j++){
										String ss = photos.optJSONObject(j).optString("cpo_photo");
										if(!StringUtil.isStringEmpty(ss)){//修改缩略图
											String s = ss.substring(0, ss.lastIndexOf("."));
											String s2 = ss.substring(ss.lastIndexOf("."), ss.length());
											ss = s.substring(0, s.length()-1) + "1" +  s2;
										}
										ps[j] = ss;
									}
									ab.setPhotos(ps);
									albumList.add(ab);
								}
							}
						}
					}
					// The first page attaches a new adapter. Later pages append to the shared list
					// and notify the existing adapter.
					if(page==1){
						MainLogic.getIns().setPhotoAlbumList(albumList);
						adapter = new ClassPhotoAdapter(context,2);
						listView1.setAdapter(adapter);
					}else{
						MainLogic.getIns().getPhotoAlbumList().addAll(albumList);
						adapter.notifyDataSetChanged();
					}
				}else{
					if (page > 1)
						page--;
					Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
				}
				// Dismisses the dialog on success and on an error code alike.
				pd.dismiss();
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Steps the page back on a failed request so the same page is retried on the next
				// last-row event.
				if (page > 1)
					page--;
				// 隐藏progressDialog
				refreshlistView1.onRefreshComplete();
				pd.dismiss();
				if(error instanceof TimeoutError){
					HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
				}else if(error instanceof NetworkError || error instanceof AuthFailureError){
					HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, getResources().getString(R.string.othererror));
				}
			}
		});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
}

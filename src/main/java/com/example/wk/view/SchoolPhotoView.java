/*
 * Shows the school photo albums as a list and lets the user open, create or delete albums. The
 * constructor inflates the layout, creates a Volley queue and wires the click handlers.
 * requestForPhotoList fetches the albums, stores them in MainLogic's shared album list and sets a
 * fresh ClassPhotoAdapter; the item-click and delete-mode code read that same shared list. The
 * "root" config value picks the header style and changes behaviour: only root 0 shows rightBtn,
 * keeps albums that have no photos and shows the empty hint. Opening, going back and creating an
 * album all go through SchoolPhotoActivity.sendHandlerMessage.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.example.wk.activity.SchoolPhotoActivity;
import com.example.wk.adapter.ClassPhotoAdapter;
import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册列表View
 *
 */
public class SchoolPhotoView extends RelativeLayout implements View.OnClickListener {
	private TextView wk;
	private ClassPhotoAdapter adapter;
	private RelativeLayout top;
	private RelativeLayout deleteRel,uploadRel,zhebi;
	private ImageButton leftBtn,rightBtn;
	private ImageView hintImg;
	private LinearLayout menuLayout;
	private ListView listView;
	private RequestQueue mrq;
	private Context context;
	private ProgressDialog pd;
	/**
	 * True while the list is in delete mode. Item taps are ignored in this mode, and it is reset
	 * to false after each successful list load or delete.
	 */
	private boolean isEdit=false;
	public SchoolPhotoView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.classphoto_list, this);
		// One queue per view instance. Each request method calls start after add, and
		// onDetachedFromWindow stops the queue.
		mrq=Volley.newRequestQueue(context);
		initView();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initView(){
		wk=(TextView)findViewById(R.id.wk);
		wk.setText(R.string.schoolphoto);
		listView=(ListView)findViewById(R.id.listView);
		top=(RelativeLayout)findViewById(R.id.top);
		leftBtn=(ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		hintImg=(ImageView)findViewById(R.id.hintImg);
		rightBtn=(ImageButton)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		deleteRel=(RelativeLayout)findViewById(R.id.deleteRel);
		deleteRel.setOnClickListener(this);
		uploadRel=(RelativeLayout)findViewById(R.id.uploadRel);
		uploadRel.setOnClickListener(this);
		zhebi=(RelativeLayout)findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		menuLayout=(LinearLayout)findViewById(R.id.menuLayout);
		// 在3个角色中显示不同风格界面
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			
			rightBtn.setVisibility(View.VISIBLE);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.GONE);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		//listview中条目绑定点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// In edit mode a tap does nothing, so taps can't navigate while albums are marked
				// for deletion.
				if(!isEdit){
					if(ConfigApp.getConfig().getInt("root", 0)==0){
						// arg2 indexes the shared album list set by requestForPhotoList. For role
						// 0, an album whose first photo string is empty opens the new-album screen
						// instead of the album screen.
						if(StringUtil.isStringEmpty(MainLogic.getIns().getPhotoAlbumList().get(arg2).getPhotos()[0])){
							SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.TO_NEW_ALBUM, MainLogic.getIns().getPhotoAlbumList().get(arg2));
						}else{
							SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.TO_ALBUM, MainLogic.getIns().getPhotoAlbumList().get(arg2));
						}
					}else{
						SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.TO_ALBUM, MainLogic.getIns().getPhotoAlbumList().get(arg2));
					}
				}
				
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.TO_BACK,null);
			break;
		case R.id.rightBtn:
			// rightBtn shows the menu together with the zhebi layout, and tapping zhebi hides both
			// again.
			menuLayout.setVisibility(View.VISIBLE);
			zhebi.setVisibility(View.VISIBLE);
			break;
		case R.id.zhebi:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.deleteRel:
			// Each tap flips the mode. Every AlbumBean in the shared list gets the same flag, then
			// the adapter is told to redraw. The adapter is null until the first successful load,
			// hence the check.
			isEdit=!isEdit;
			if(isEdit){
				for(AlbumBean ab:MainLogic.getIns().getPhotoAlbumList()){
					ab.setEdit(true);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
			}else{
				for(AlbumBean ab:MainLogic.getIns().getPhotoAlbumList()){
					ab.setEdit(false);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.uploadRel:
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			showCreateDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求删除相册接口
	 * @param albumId
	 */
	public void requestForDeleteAlbum(final String albumId){
		// The request JSON has a "biz" operation name and a "data" object. It is sent in the URL
		// query string of a POST with a null body.
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("sam_id", albumId);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.album.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Request.Method.POST,"http://api.example/api"+"?params="+param .toString(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode=response.optString("code");
						String returnMessage=response.optString("message");
						JSONObject data=response.optJSONObject("data");
						// Code "0" means success. The list is then reloaded without a progress
						// dialog, which also rebuilds the adapter and drops edit mode.
						if(returnCode.equals("0")){
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
							isEdit=false;
							requestForPhotoList(false);
						}else{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors map to three toasts: timeout, auth or network failure, and
						// everything else.
						if(error instanceof TimeoutError){
							HttpUtil.showToast(context,getResources().getString(R.string.timeouterror));
						} else if(error instanceof AuthFailureError||error instanceof NetworkError){
							HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
						}else{
							HttpUtil.showToast(context,getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();		
	}
	
	
	/**
	 * 请求相册列表接口
	 * @param showPd
	 */
	public void requestForPhotoList(final boolean showPd){
		// pd is only created when showPd is true, and both dismiss calls check the same flag.
		if(showPd){
			pd=ProgressDialog.show(context, "", "正在加载...");
		}
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Roles other than 0 use the school id saved in config. Role 0 uses the school
			// currently held by MainLogic.
			if(ConfigApp.getConfig().getInt("root", 0)!=0){
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			}else{
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			}
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.album.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Request.Method.POST,"http://api.example/api"+"?params="+param .toString(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode=response.optString("code");
						String returnMessage=response.optString("message");
						JSONObject data=response.optJSONObject("data");
						if(returnCode.equals("0")){
							// The new list replaces the shared one only when the code is "0". On
							// any other code the previous albums stay in place.
							List<AlbumBean> albumList=new ArrayList<>();
							if(data!=null){
							JSONArray items=data.optJSONArray("items");
							if(items!=null){
								for(int i=0;i<items.length();i++){
									AlbumBean ab=new AlbumBean();
									JSONObject obj=items.optJSONObject(i);
									ab.setId(obj.optString("sam_id"));
									ab.setName(obj.optString("sam_name"));
									// Dashes become dots and only the first 10 characters are
									// kept, so a yyyy-MM-dd prefix shows as yyyy.MM.dd.
									ab.setTime(obj.optString("sam_modify_time").replace("-", ".").substring(0,10));
									ab.setCreateTime(obj.optString("sam_create_time").replace("-", ".").substring(0,10));
									ab.setUper(obj.optString("usr_name"));
									JSONArray photos=obj.optJSONArray("pho_items");
									// For roles other than 0, albums without photos are left out
									// of the list. Role 0 keeps them but never calls setPhotos on
									// them.
									if((photos==null||photos.length()==0)&&ConfigApp.getConfig().getInt("root", 0)!=0){
										continue;
									}else if(photos!=null&&photos.length()!=0){
										// At most four photo paths are kept. With fewer photos the
										// remaining slots stay null.
										String[] ps=new String[4];
										for(int j=0;j<photos.length()&&j<ps.length;j++){
											String ss=photos.optJSONObject(j).optString("spo_photo");
											if(!StringUtil.isStringEmpty(ss)){
												// 扩展名前的最后一个字符替换为1
												String s=ss.substring(0, ss.lastIndexOf("."));
												String s2=ss.substring(ss.lastIndexOf("."), ss.length());
												s=s.substring(0, s.length()-1);
												s=s+"1";
												ss=s+s2;
											}
											ps[j]=ss;
										}
										ab.setPhotos(ps);
									}
									albumList.add(ab);
								}
							}
							}
							// The list is shared through MainLogic so the item-click handler and
							// the delete toggle see the same albums the adapter is built for.
							MainLogic.getIns().setPhotoAlbumList(albumList);
							adapter = new ClassPhotoAdapter(context,0);
							listView.setAdapter(adapter);
							isEdit=false;
						}else{
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						if(showPd){
							pd.dismiss();
						}
						// The hint image appears only for role 0 with an empty shared list. This
						// check also runs after a non-zero code, using whatever list is still
						// stored.
						if(MainLogic.getIns().getPhotoAlbumList().size()==0&&ConfigApp.getConfig().getInt("root", 0)==0){
							hintImg.setVisibility(View.VISIBLE);
						}else{
							hintImg.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("error", error.toString());
						// Failures are only logged here; no toast is shown, unlike the other
						// requests.
						if(showPd){
							pd.dismiss();
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();		
	}
	
	
	/**
	 * 弹出创建相册对话框
	 */
	private void showCreateDialog(){
		View textEntryView = LayoutInflater.from(context).inflate(
				R.layout.create_album_dialog, null);
		final EditText nameEdit=(EditText)textEntryView.findViewById(R.id.name);
		// Album names are limited to 12 characters while typing.
		nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle("新建主题").setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text is passed on as entered, and createAlbum rejects an empty name.
						// The dialog closes either way.
						createAlbum(nameEdit.getText().toString());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dlg.show();
	}
	
	/**
	 * 弹出删除对话框
	 * @param albumId
	 */
	public void showDeleteDialog(final String albumId){
		AlertDialog dlg = new AlertDialog.Builder(context)
		.setTitle("删除相册")
		.setMessage("删除相册将失去所有图片，是否确定？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The delete request is sent only after the user confirms in this dialog.
				requestForDeleteAlbum(albumId);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create();
		dlg.show();
	}
	
	/**
	 * 创建相册
	 * @param albumName
	 */
	private void createAlbum(final String albumName){
		// An empty name shows a prompt and sends no request.
		if(StringUtil.isStringEmpty(albumName)){
			Toast.makeText(context, "请输入相册主题", Toast.LENGTH_LONG).show();
		}else{
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject map = new JSONObject();
			try {
				data.put("sam_school_id", MainLogic.getIns().getCurSchool().getId());
				data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
				data.put("sam_name", albumName);
				data.put("sam_creator", ConfigApp.getConfig().getString("Id", ""));
				param.put("biz", "com.api.v1.school.album.create");
				param.put("data", data);
				map.put("params", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> npList=new ArrayList<NameValuePair>();
			// This request goes through HttpUtil as a form field named "params", rather than in
			// the URL as in the Volley requests above.
			BasicNameValuePair bn=new BasicNameValuePair("params",param.toString());
			npList.add(bn);
			HttpUtil.httpExecute("http://api.example/api",npList,"post",new HttpResultCallback<String>() {
				@Override
				public void onHandlerPost(String object) {
					
				}
				@Override
				public void onError(String error,Exception exception) {
					// The error text is compared with a fixed message to choose the network toast.
					// Any other text shows the generic error.
					if(error.equals("无法连接到网络，请检查您的网络环境！")){
						HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
					}else{
						HttpUtil.showToast(context,getResources().getString(R.string.othererror));
					}
				}
				@Override
				public String onResult(String result) {
					try {
						JSONObject response=new JSONObject(result);
						LogUtil.e("response", result);
						String returnCode=response.optString("code");
						String returnMessage=response.optString("message");
						JSONObject data=response.optJSONObject("data");
						// On success a minimal AlbumBean holding only the new id and name is sent
						// with TO_NEW_ALBUM. The album list is not reloaded here.
						if(returnCode.equals("0")){
							String id=data.optString("sam_id");
							HttpUtil.showToast(context, "创建成功");
							AlbumBean ab=new AlbumBean();
							ab.setId(id);
							ab.setName(albumName);
							SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.TO_NEW_ALBUM, ab);
						}else{
							HttpUtil.showToast(context, returnMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						HttpUtil.showToast(context,getResources().getString(R.string.othererror));
					}
					return result;
				}
				
			});
		}
		
	}
	
	

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the queue when the view leaves the window halts its dispatching;
		// requestForPhotoList and requestForDeleteAlbum start it again when called.
		mrq.stop();
		super.onDetachedFromWindow();
	}
}

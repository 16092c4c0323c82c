/*
 * Composes and publishes a school news item with up to nine photos. imgList backs the photo grid
 * and holds the chosen file paths, followed by an empty-string entry while fewer than nine are
 * chosen; the grid click handler treats that entry as the add tile. The shared Bimp.drr list holds
 * the same paths without the placeholder, and onGetBitmap, onDeleteBitmap, chooseImg and clear
 * change both lists together. Publishing checks the title and content, then sends the form fields
 * and the decoded, rotated bitmaps in one HttpUtil call, and returns to the previous screen on
 * success.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.SchoolNewsActivity;
import com.example.wk.adapter.ImageGridAdapter;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.CompressImageUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsSendView extends RelativeLayout implements View.OnClickListener{
	private Context context;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private EditText nameEt;
	private EditText contentEt;
	private BaseGridView gridView;
	
	/**
	 * Public, and the constructor fills it with a single placeholder, so a new screen shows only
	 * the add tile.
	 */
	public List<String> imgList=new ArrayList<String>();
	private ImageGridAdapter adapter;
	
	public SchoolNewsSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.schoolnews_send, this);
		this.context=context;
		
		imgList.clear();
		imgList.add("");
		
		initView();
	}
	
	private void initView(){
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn=(TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		nameEt=(EditText) findViewById(R.id.name);
		contentEt=(EditText) findViewById(R.id.content);
		gridView=(BaseGridView) findViewById(R.id.gridview);
		adapter=new ImageGridAdapter(context,imgList,null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//“”的就是+
				if(imgList.get(position).equals("")){
					SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.SELECTPHOTO, null);
				}else{
					SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.SELECTPHOTOWITHDELETE, position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn://返回
			SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.TO_BACK, null);
			break;
		case R.id.rightBtn://发布 判空
			regEt();
			break;
		}
		
	}
	
	private void reqForSendNews(){
		JSONObject param=new JSONObject();
		JSONObject data=new JSONObject();
		try {
			// The form is sent as a single params field whose JSON holds the biz name and data.
			// The id field is the current school id wrapped in square brackets, so 5 becomes
			// "[5]".
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("snw_title", nameEt.getText().toString());
			data.put("snw_content", contentEt.getText().toString());
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			data.put("id", "["+MainLogic.getIns().getCurSchool().getId()+"]");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.pc.school.news.create");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<NameValuePair> npList=new ArrayList<NameValuePair>();
		BasicNameValuePair bn=new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		
		String[] bitmapfile=new String[imgList.size()];
		imgList.toArray(bitmapfile);
		Bitmap[] bitmaplist=new Bitmap[bitmapfile.length];
		// Each entry of imgList is read for its orientation, decoded from its path and rotated,
		// and the bitmap array keeps the list order.
		for(int i=0;i<bitmapfile.length;i++){
			int degree=CompressImageUtil.readPictureDegree(bitmapfile[i]);//读取图片方向信息
			Bitmap b=BitmapFactory.decodeFile(bitmapfile[i]);
			b=CompressImageUtil.getRotate(b, degree);//根据方向信息设置图片
			bitmaplist[i]=b;
		}
		
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap("http://school-news.example/api", npList, bitmaplist, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String result) {
				HttpUtil.disProgress();
				try {
					// A body that is not valid JSON falls into the catch and shows the generic
					// error toast.
					JSONObject response=new JSONObject(result);
					LogUtil.e("response", result);
					String returnCode=response.optString("code");
					String returnMessage=response.optString("message");
					if(returnCode.equals("0")){
						HttpUtil.showToast(context, context.getString(R.string.fasongchenggong));
						// On success the view only goes back; the fields and photos are not
						// cleared here.
						SchoolNewsActivity.sendHandlerMessage(SchoolNewsActivity.TO_BACK, null);
					}else{
						HttpUtil.showToast(context, returnMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// Only a failure whose message equals this fixed text gets the network-error
				// toast; every other failure gets the generic one.
				if(error.equals("无法连接到网络，请检查您的网络环境！")){
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}
	
	private void regEt(){
		// The title is checked before the content, so if both are blank only the title toast
		// shows. The request is sent only when both are non-empty.
		if(StringUtil.isStringEmpty(nameEt.getText().toString())){
			Toast.makeText(context, context.getString(R.string.biaotimunengweikong), Toast.LENGTH_LONG).show();
		}else if(StringUtil.isStringEmpty(contentEt.getText().toString())){
			Toast.makeText(context, context.getString(R.string.nengrongbuenngweikong), Toast.LENGTH_LONG).show();
		}else{
			reqForSendNews();
		}
	}
	
	// =====================图片====================================================
	
	/**
	 * 将返回图片添加到适配器  最多9个
	 */
	public void onGetBitmap(Bitmap bitmap,String path){
		// With nine stored photos the call does nothing. With eight, imgList holds eight paths
		// plus the placeholder at index 8, and the new path replaces it so no add tile remains.
		// Otherwise the path goes in before the placeholder, so ["a",""] becomes ["a","b",""].
		if(Bimp.drr.size()<9){
			if(Bimp.drr.size()==8){//本身drr中有8个图片
				imgList.remove(8);//本身imgList中有9个图片（其中一个为“”）
				imgList.add(path);
				Bimp.drr.add(path);
				adapter.notifyDataSetChanged();
			}else{//本身drr中小于8个图片
				imgList.add(imgList.size()-1,path);
				Bimp.drr.add(path);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 删除一行后重新生成数据并更新
	 * @param position
	 */
	public void onDeleteBitmap(int position){//删除单张图片
		imgList.remove(position);
		Bimp.drr.remove(position);
		// Deleting from a full set of nine leaves eight entries that are all paths, so a
		// placeholder is added back. When a placeholder already exists, the list is either shorter
		// or its index 7 is that placeholder, so none is added.
		if(imgList.size()==8&&!"".equals(imgList.get(7))){//9张图片删掉一张后为8个，再加一个“”
			imgList.add("");
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 选择了图片后重新生成数据添加后缀并更新  
	 */
	public void chooseImg(){
		imgList.clear();
		// Rebuilds the grid from Bimp.drr and adds the placeholder only when there are fewer than
		// nine photos.
		imgList.addAll(Bimp.drr);
		if(Bimp.drr.size()<9){
			imgList.add("");
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 清除界面信息
	 */
	public void clear(){
		nameEt.setText("");
		contentEt.setText("");
		imgList.clear();
		imgList.add("");
		// Bimp.drr is emptied together with imgList so the two lists stay in step for the next
		// compose.
		Bimp.drr.clear();
		adapter.notifyDataSetChanged();
	}

}

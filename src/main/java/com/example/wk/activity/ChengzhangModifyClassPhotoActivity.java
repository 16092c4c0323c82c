/*
 * Shows one page of a class photo album as a 3x3 grid, lets the user swap any cell for another
 * photo, and uploads the swapped photos. onCreate reads the page number and up to nine image paths
 * from the intent, and initView binds the cells and loads those paths. Tapping a cell opens the
 * inherited selectPhotoWithClassAlbum picker. The chosen bitmap goes into bitmaplist under that
 * cell's index, either at once or after setImageFromClass finishes downloading it. The right
 * button starts reqForModifyPhotos, which sends one photo per request and calls itself again from
 * the callback until the map is empty, then returns result 3.
 */
package com.example.wk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替换班级相册照片
 *
 */
public class ChengzhangModifyClassPhotoActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView leftBtn;
	private TextView rightBtn;
	private AsyncBitmapLoader2 bitmapLoader;//异步加载图片
	private List<ImageEntity> list;
	
	/**
	 * One-based page number of the album shown here; it turns a cell index into the album-wide
	 * order sent to the server.
	 */
	private int page;
	private ImageView img11;
	private ImageView img12;
	private ImageView img13;
	private ImageView img21;
	private ImageView img22;
	private ImageView img23;
	private ImageView img31;
	private ImageView img32;
	private ImageView img33;
	/**
	 * The nine cells in row-major order, so index i matches intent extra "img"+i and key i in
	 * bitmaplist.
	 */
	private List<ImageView> viewlist;
	
	/**
	 * Only cells the user has replaced, keyed by cell index 0..8; a newer pick for the same cell
	 * overwrites the older one, and reqForModifyPhotos empties the map as it uploads.
	 */
	private HashMap<Integer, Bitmap> bitmaplist=new HashMap<Integer, Bitmap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapLoader=new AsyncBitmapLoader2();
		context=this;
		this.setContentView(R.layout.modifyclassphoto_layout);
		
		// With the default of 1 the order offset (page-1)*9 is zero, so cells map to orders 0..8.
		page=this.getIntent().getIntExtra("page", 1);
		
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		leftBtn=(TextView)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		
		rightBtn=(TextView)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		
		img11=(ImageView)findViewById(R.id.img11);
		img12=(ImageView)findViewById(R.id.img12);
		img13=(ImageView)findViewById(R.id.img13);
		img21=(ImageView)findViewById(R.id.img21);
		img22=(ImageView)findViewById(R.id.img22);
		img23=(ImageView)findViewById(R.id.img23);
		img31=(ImageView)findViewById(R.id.img31);
		img32=(ImageView)findViewById(R.id.img32);
		img33=(ImageView)findViewById(R.id.img33);
		
		viewlist=new ArrayList<ImageView>();
		viewlist.add(img11);
		viewlist.add(img12);
		viewlist.add(img13);
		viewlist.add(img21);
		viewlist.add(img22);
		viewlist.add(img23);
		viewlist.add(img31);
		viewlist.add(img32);
		viewlist.add(img33);		
		
		img11.setOnClickListener(this);
		img12.setOnClickListener(this);
		img13.setOnClickListener(this);
		img21.setOnClickListener(this);
		img22.setOnClickListener(this);
		img23.setOnClickListener(this);
		img31.setOnClickListener(this);
		img32.setOnClickListener(this);
		img33.setOnClickListener(this);
		
		// Extras img0..img8 fill the cells in viewlist order; an empty or missing extra leaves
		// that cell as the layout shows it.
		for (int i = 0; i < 9; i++) {
			if (!StringUtil.isStringEmpty(getIntent().getStringExtra("img"+i))) {
				setImage(viewlist.get(i), getIntent().getStringExtra("img"+i));
			}
		}
		
	}
	
	/**
	 * 设置图片
	 * @param img
	 * @param path
	 */
	private void setImage(ImageView img,String path){
		// A non-null return is drawn at once; otherwise the placeholder stays until imageLoad
		// fires. Either way nothing is added to bitmaplist, so these original photos are never
		// uploaded.
		Bitmap bitmap = bitmapLoader.loadBitmap(img, path, new AsyncBitmapLoader2.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}else{
					imageView.setImageResource(R.drawable.icon_loading);
				}
			}
		});
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		}else{
			img.setImageResource(R.drawable.icon_loading);
		}
	}
	
	
	/**
	 * 设置从班级相册里获取的图片
	 * @param img
	 * @param path
	 */
	private void setImageFromClass(ImageView img, String path,final int position) {
		// Same loading path as setImage, but each successful load is stored under position so it
		// joins the upload. It also closes the progress dialog the tap handler opened, whether or
		// not the load succeeded.
		Bitmap bitmap = bitmapLoader.loadBitmap(img, path, new AsyncBitmapLoader2.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					HttpUtil.disProgress();
					bitmaplist.put(position, bitmap);
				}else{
					imageView.setImageResource(R.drawable.icon_loading);
					HttpUtil.disProgress();
				}
			}
		});
		// A pending download keeps the progress dialog open until its callback fires.
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			HttpUtil.disProgress();
			bitmaplist.put(position, bitmap);
		}else {
			img.setImageResource(R.drawable.icon_loading);
		}
	}
	
	/**
	 * 请求修改班级相册图片
	 */
	private void reqForModifyPhotos(){
		// Shown again on every recursive call, once for each photo sent.
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray orders=new JSONArray();
		List<Bitmap> imgs=new ArrayList<Bitmap>();
		
		// Takes only the first entry on each call, so each request carries exactly one photo and
		// its one order.
		Iterator<Map.Entry<Integer,Bitmap>> iter = bitmaplist.entrySet().iterator();  
		if(iter.hasNext()){  
			try {  
				data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
				
				Map.Entry<Integer,Bitmap> entry = iter.next();
				// The server order is album-wide: for example page 2, cell 4 gives 4 + (2-1)*9 =
				// 13.
				orders.put(entry.getKey()+(page-1)*9);
				imgs.add(entry.getValue());
				// The entry leaves the map before the upload starts, which is what makes the
				// recursion end; a photo whose upload fails is not retried.
				bitmaplist.remove(entry.getKey());
				
				data.put("orders", orders);
				param.put("biz", "com.api.v1.grow.my.class.modify");
				param.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			NameValuePair bn = new BasicNameValuePair("params", param.toString());
			npList.add(bn);
			// The array's size comes from imgs, which holds one bitmap here.
			Bitmap[] bitmaps=new Bitmap[imgs.size()];//要上传的照片
			HttpUtil.httpExecuteWithBitmap("http://admin.example/api", npList, imgs.toArray(bitmaps), "post", 1000, new HttpResultCallback<String>() {

				@Override
				public String onResult(String result) {
					return result;
				}

				@Override
				public void onHandlerPost(String object) {
					HttpUtil.disProgress();
					try {
						JSONObject response = new JSONObject(object);
						LogUtil.e("response", response.toString());
						
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						response.optJSONObject("data");
						// A code other than "0" only shows the server's message; the chain still
						// goes on to the next photo.
						if (!returnCode.equals("0")) {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 继续上传下一张
					reqForModifyPhotos();
				}

				@Override
				public void onError(String object, Exception e) {
					HttpUtil.disProgress();
					e.printStackTrace();
					// The text compared here is the network-failure message; any other error gets
					// the generic toast. Both paths then continue with the next photo.
					if (object.equals("无法连接到网络，请检查您的网络环境！")) {
						HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
					}else {
						HttpUtil.showToast(context, context.getString(R.string.othererror));
					}
					reqForModifyPhotos();
				}
			});
		} else {  
			// An empty map is the only exit: pressing the right button with no replaced cells
			// closes at once with result 3.
			HttpUtil.disProgress();
			ChengzhangModifyClassPhotoActivity.this.setResult(3);
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;

		case R.id.rightBtn:
			// reqForModifyPhotos opens its own progress dialog as well before the first upload.
			HttpUtil.showProgress(context, "", "正在发送...");
			reqForModifyPhotos();
			break;

		// Every cell case follows this pattern with its own index 0..8. A bitmap returned directly
		// is shown and stored at once. A URL alone starts a loading dialog and a download through
		// setImageFromClass. If both are null, the cell and the map stay unchanged.
		case R.id.img11:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img11.setImageBitmap(bitmap);
						bitmaplist.put(0, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img11, url,0);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		// Cell index 1, top row middle; order sent becomes 1 + (page-1)*9.
		case R.id.img12:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img12.setImageBitmap(bitmap);
						bitmaplist.put(1, bitmap);
					}else if (url != null){
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img12, url, 1);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		case R.id.img13:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img13.setImageBitmap(bitmap);
						bitmaplist.put(2, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img13, url, 2);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		// First cell of the second row, so index 3 in row-major order.
		case R.id.img21:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img21.setImageBitmap(bitmap);
						bitmaplist.put(3, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img21, url, 3);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		case R.id.img22:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img22.setImageBitmap(bitmap);
						bitmaplist.put(4, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img22, url, 4);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		case R.id.img23:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img23.setImageBitmap(bitmap);
						bitmaplist.put(5, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img23, url, 5);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		case R.id.img31:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img31.setImageBitmap(bitmap);
						bitmaplist.put(6, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img31, url, 6);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		case R.id.img32:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img32.setImageBitmap(bitmap);
						bitmaplist.put(7, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img32, url, 7);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
			
		// Last cell, index 8; on page 3 its order is 8 + 18 = 26.
		case R.id.img33:
			selectPhotoWithClassAlbum(new GetBitmapCallBack() {
				
				@Override
				public void onGetBitmap(Bitmap bitmap, String url) {
					if (bitmap != null) {
						img33.setImageBitmap(bitmap);
						bitmaplist.put(8, bitmap);
					}else if (url != null) {
						HttpUtil.showProgress(context, "", context.getString(R.string.zhengzaijiazai));
						setImageFromClass(img33, url, 8);
					}
				}
				
				@Override
				public void onDeleteBitmap(int position) {
					
				}

				@Override
				public void onBigImage() {

				}
			});
			break;
		}
	}
	
	
}

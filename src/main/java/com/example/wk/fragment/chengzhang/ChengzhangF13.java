/*
 * A fragment showing one numbered period of a home record page inside the growth record pager,
 * with up to two photos, their captions and a parent's text. onCreateView binds the views, decodes
 * the decorative bitmaps and calls reqForData. That request rebuilds imgs, stores a
 * GrowthAtHomeInfo in the shared MainLogic at-home array at this position, and calls setData to
 * show the first photo and the record text. With the root setting at 2, editBtn toggles an edit
 * mode: while editing, pager swiping is off and tapping rel1 opens ModifyAtHomeActivity; finishing
 * posts the text through reqFoModifyHome. onDestroy detaches and recycles the bitmaps decoded in
 * onCreateView.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.activity.ModifyAtHomeActivity;
import com.example.wk.activity.PictureShowActivity2;
import com.example.wk.bean.GrowthAtHomeInfo;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 居家
 **/
public class ChengzhangF13 extends ChengzhangBaseFragment implements View.OnClickListener{
	private Context context;
	private RelativeLayout rel1;
	/**
	 * Zero-based index of this page; it is shown and sent to the server as position+1.
	 */
	private int position;
	private TextView tv0,content,contentTv;
	private Button editBtn,cancelBtn;
	private EditText contentEt;
	RelativeLayout r_bg004;
	ImageView img_text9;
	Bitmap bg004,text9;
	ImageView img1,flw;
	Bitmap icon_loading,icon_flw;
	/**
	 * Rebuilt on every load and holds at most two entries, tagged with slot 0 or slot 1 for the
	 * first and second photo.
	 */
	List<ImageEntity> imgs = new ArrayList<ImageEntity>();
	public ChengzhangF13() {
	}

	/**
	 * The index is also put into the arguments so that onCreate can restore it when the fragment
	 * is recreated through the empty constructor.
	 */
	public ChengzhangF13(int pos){
		this.position=pos;
		setArguments(new Bundle());
		getArguments().putInt("position", pos);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		context	=getActivity();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each view is detached from its bitmap before that bitmap is recycled, so no view keeps
		// drawing a recycled bitmap.
		if (r_bg004!=null){
			r_bg004.setBackgroundDrawable(null);
		}
		if (bg004!=null && !bg004.isRecycled()){
			bg004.recycle();
			bg004=null;
		}
		if (img_text9!=null){
			img_text9.setImageBitmap(null);
		}
		if (text9!=null && !text9.isRecycled()){
			text9.recycle();
			text9=null;
		}

		img1.setImageBitmap(null);
		if (icon_loading!=null && !icon_loading.isRecycled()){
			icon_loading.recycle();
			icon_loading=null;
		}
		if (flw!=null){
			flw.setImageBitmap(null);
		}
		if (icon_flw!=null && !icon_flw.isRecycled()){
			icon_flw.recycle();
			icon_flw=null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the layout's root attributes are not applied against the
		// container.
		View view=inflater.inflate(R.layout.czp12, null);
		initView(view);
		r_bg004=(RelativeLayout) view.findViewById(R.id.r_bg004);
		// Each decorative bitmap is decoded through BitmapUtil with the screen size and kept in a
		// field, so onDestroy can recycle it.
		bg004= BitmapUtil.getBitmapById(context, R.drawable.bg004,-1, WindowUtil.getScreenSize(getActivity()));
		r_bg004.setBackgroundDrawable(new BitmapDrawable(bg004));

		img_text9=(ImageView) view.findViewById(R.id.img_text9);
		text9= BitmapUtil.getBitmapById(context, R.drawable.text9,-1, WindowUtil.getScreenSize(getActivity()));
		img_text9.setImageBitmap(text9);

		flw=(ImageView) view.findViewById(R.id.flw);
		icon_flw=BitmapUtil.getBitmapById(context, R.drawable.icon_flw,-1, WindowUtil.getScreenSize(getActivity()));
		flw.setImageBitmap(icon_flw);

		img1=(ImageView) view.findViewById(R.id.img1);
		// The loading icon is a placeholder until setData replaces it through Picasso.
		icon_loading= BitmapUtil.getBitmapById(context, R.drawable.icon_loading,-1, WindowUtil.getScreenSize(getActivity()));
		img1.setImageBitmap(icon_loading);

		// Issued only after every view is bound, because the response callback writes into these
		// views.
		reqForData();
		return view;
	}

	private void initView(View view) {
		// For example, position 0 displays period 1 in tv0.
		int num=position+1;
		tv0=(TextView) view.findViewById(R.id.tv0);
		tv0.setText("第      "+num+"      期");
		img1=(ImageView) view.findViewById(R.id.img1);
		rel1=(RelativeLayout) view.findViewById(R.id.rel1);
		rel1.setOnClickListener(this);
		content=(TextView) view.findViewById(R.id.content);
		contentEt=(EditText) view.findViewById(R.id.contentEt);
		contentTv=(TextView) view.findViewById(R.id.contentTv);
		editBtn=(Button) view.findViewById(R.id.editBtn);
		cancelBtn=(Button) view.findViewById(R.id.cancelBtn);
		// Only root value 2 wires up editBtn and cancelBtn; any other value hides editBtn, so edit
		// mode can't be entered.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 2:
				editBtn.setOnClickListener(this);
				cancelBtn.setOnClickListener(this);
				break;
			default:
				editBtn.setVisibility(View.GONE);
				break;
		}
		// A chosen term whose is_now is non-zero hides editBtn, even for root 2.
		if(MainLogic.getIns().getChooseTerm().is_now!=0){
			editBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.editBtn:
				enableflag=true;
				// A visible cancelBtn marks edit mode, so this one button both starts editing and
				// finishes it.
				if(cancelBtn.getVisibility()==View.VISIBLE){
					// The text is limited to 300 characters; a 301-character entry only shows the
					// toast and stays in edit mode.
					if(contentEt.getText().toString().length()<=300){
						editflag=false;
						cancelBtn.setVisibility(View.GONE);
						editBtn.setText(R.string.bianji);
						// The request body takes the EditText's text here, before setEnable runs;
						// the success callback reads contentEt again later.
						reqFoModifyHome();
						setEnable(contentEt, false, contentTv, "", true);
						// Swiping is enabled again only after leaving edit mode, which pairs with
						// the DISABLETOUCH sent on entry.
						ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
						if(imgs.size()>0){
							content.setVisibility(View.VISIBLE);
							content.setText(imgs.size()+"张图片");
						}else{
							content.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(context, "评论不能大于300字", Toast.LENGTH_LONG).show();
					}

				}else{
					editflag=true;
					cancelBtn.setVisibility(View.VISIBLE);
					editBtn.setText(R.string.wancheng);
					content.setVisibility(View.VISIBLE);
					content.setText("点击编辑");
					setEnable(contentEt, true, contentTv, "请输入文字评价", false);
					// Blocks pager swiping while editing, so the user can't move to another period
					// with unsent text.
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
				}
				break;
			case R.id.cancelBtn:
				// Cancel asks for confirmation and leaves edit mode without sending anything; the
				// record text is not restored here.
				showCancelDialog(context, new CancelCallback() {
					@Override
					public void callback() {
						editflag=false;
						cancelBtn.setVisibility(View.GONE);
						editBtn.setText(R.string.bianji);
						setEnable(contentEt, false, contentTv, "", false);
						if(imgs.size()>0){
							content.setVisibility(View.VISIBLE);
							content.setText(imgs.size()+"张图片");
						}else{
							content.setVisibility(View.GONE);
						}
						ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
					}
				});

				break;
			case R.id.rel1:
				// In edit mode, each existing photo and caption goes into the extras keyed by its
				// slot. Request code 10005 is matched in onActivityResult.
				if(editflag){
					Intent intent=new Intent(context,ModifyAtHomeActivity.class);
					intent.putExtra("position", position);
					for (ImageEntity entity : imgs) {
						if(entity.getPosition()==0){
							intent.putExtra("img1", entity.getImg());
							intent.putExtra("et1", entity.getText());
						}
						if(entity.getPosition()==1){
							intent.putExtra("img2", entity.getImg());
							intent.putExtra("et2", entity.getText());
						}
					}
					startActivityForResult(intent, 10005);
				}else{
					if(imgs.size()>0){
						// The viewer reads the image list from MainLogic, so it is stored there
						// before the activity starts.
						MainLogic.getIns().setBigImageEntites(imgs);
						startActivity(new Intent(context,PictureShowActivity2.class));
					}
				}
				break;
			default:
				break;
		}
	}
	public void reqForData() {
		reqForAtHome(false);
	}
	/**
	 * When refresh is true (a reload after ModifyAtHomeActivity), setData leaves the record text
	 * and the count label alone, and editBtn is not touched.
	 */
	private void reqForAtHome(final boolean refresh) {
		imgs.clear();
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Root 2 takes the student and school ids from config; roots 0 and 1 use the currently
			// chosen growth student. Any other value sends neither student, sch_id nor cls_id.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
				case 2:
					data.put("student", ConfigApp.getConfig().getString("Id", ""));
					data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
					data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
					break;
				case 0:
					data.put("student", MainLogic.getIns().getGrowthCurStudent().getId());
					data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
					data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
					break;
				case 1:
					data.put("student", MainLogic.getIns().getGrowthCurStudent().getId());
					data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
					data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
					break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("term_number", position+1);
			param.put("biz", "com.api.v1.grow.family.show.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// onResult returns the raw body unchanged, and onHandlerPost parses it.
		HttpUtil.httpExecute("http://admin.growth.example/api", npList, "post", new HttpResultCallback<String>() {
			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onError(String error, Exception exception) {
				if(exception!=null){
					exception.printStackTrace();
				}
				// The error text is compared to a fixed network failure message to choose between
				// the network toast and the generic toast.
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}

			@Override
			public void onHandlerPost(String object) {
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response",response.toString());
					String returnCode =response.optString("code");
					String returnMessage =response.optString("message");
					JSONObject data=response.optJSONObject("data");
					// Only code "0" counts as success; any other code shows the server's message
					// and leaves the views unchanged.
					if (returnCode.equals("0")) {
						imgs.clear();
						GrowthAtHomeInfo gahi = new GrowthAtHomeInfo();
						if(data!=null){
							// Only the first element of items is read.
							JSONObject obj=data.optJSONArray("items").optJSONObject(0);
							if(obj!=null){
								gahi.setContent1(obj.optString("gfs_photo_first_remark"));
								gahi.setContent2(obj.optString("gfs_photo_second_remark"));
								gahi.setPhoto1(obj.optString("gfs_photo_first"));
								gahi.setPhoto2(obj.optString("gfs_photo_second"));
								gahi.setParentRecord(obj.optString("gfs_parents_record"));
								// Direction 1 means taller than wide. Missing sizes read as 0, and
								// 0>0 is false, so they give 0.
								if(obj.optInt("gfs_photo_first_height")>obj.optInt("gfs_photo_first_width")){
									gahi.setDirection1(1);
								}else{
									gahi.setDirection1(0);
								}
								if(obj.optInt("gfs_photo_second_height")>obj.optInt("gfs_photo_second_width")){
									gahi.setDirection2(1);
								}else{
									gahi.setDirection2(0);
								}
								// An empty photo URL adds no entry. If only the second photo
								// exists, imgs holds one entry with slot 1 at index 0.
								if(!StringUtil.isStringEmpty(gahi.getPhoto1())){
									ImageEntity entity=new ImageEntity();
									entity.setImg(gahi.getPhoto1());
									entity.setText(gahi.getContent1());
									entity.setPosition(0);
									imgs.add(entity);
								}
								if(!StringUtil.isStringEmpty(gahi.getPhoto2())){
									ImageEntity entity=new ImageEntity();
									entity.setImg(gahi.getPhoto2());
									entity.setText(gahi.getContent2());
									entity.setPosition(1);
									imgs.add(entity);
								}
							}
						}
						// If the shared array is missing or too short for this position, it is
						// replaced by a new array sized from trem_num (default 0). That discards
						// entries stored by other periods.
						if (MainLogic.getIns().getAtHomeList() != null
								&& MainLogic.getIns().getAtHomeList().length > position) {
							MainLogic.getIns().getAtHomeList()[position] = gahi;
						} else {
							MainLogic.getIns().setAtHomeList(
									new GrowthAtHomeInfo[ConfigApp.getConfig().getInt("trem_num", 0)]);
							MainLogic.getIns().getAtHomeList()[position] = gahi;
						}
						// setData reads the array slot written just above, so this order must
						// stay.
						setData(refresh);
						if(!refresh){
							editBtn.setEnabled(true);
						}
					} else {
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void setData(boolean refresh) {
		// Index 0 is shown, which is the second photo when the first URL was empty.
		if(imgs.size()>0&&!StringUtil.isStringEmpty(imgs.get(0).getImg())){
			Picasso.with(context).load(imgs.get(0).getImg()).into(img1);
			if(!refresh){
				content.setVisibility(View.VISIBLE);
				content.setText(imgs.size()+"张图片");
			}
		}else{
			Picasso.with(context).load(R.drawable.icon_loading).into(img1);
			if(!refresh){
				content.setVisibility(View.GONE);
			}
		}
		// On a refresh, the label and record text keep what the user last saw or sent.
		if(!refresh){
			contentTv.setText(MainLogic.getIns().getAtHomeList()[position].getParentRecord());
		}
	}
	private void reqFoModifyHome() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Unlike reqForAtHome, the ids always come from config, whatever the root value.
			data.put("student", ConfigApp.getConfig().getString("Id", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("gfs_parents_record", contentEt.getText().toString());
			data.put("term_number", position+1);
			data.put("type", 2);
			param.put("biz", "com.api.v1.grow.family.show.all.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// The progress dialog is dismissed in both callbacks.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://admin.growth.example/api", npList, "post", new HttpResultCallback<String>() {
			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				exception.printStackTrace();
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}

			@Override
			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response",response.toString());
					String returnCode =response.optString("code");
					String returnMessage =response.optString("message");
					response.optJSONObject("data");
					if (returnCode.equals("0")) {
						// Updates the cached slot so later reads see the new text. The text is
						// read from contentEt when the response arrives, not when the request was
						// sent.
						MainLogic.getIns().getAtHomeList()[position].setParentRecord(contentEt.getText().toString());
					} else {
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 from ModifyAtHomeActivity triggers a refresh reload, which updates imgs
		// and the photo but not the record text.
		if(resultCode==3&&requestCode==10005){
			reqForAtHome(true);
		}
	}
}

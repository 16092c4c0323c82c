/*
 * Displays and edits a family profile of twelve text fields inside a paged growth-record screen,
 * backed by a FamilyInfo cached in the MainLogic singleton. onCreateView builds the layout, loads
 * the decorative bitmaps and calls reqForData, which fills the fields from the cache or fetches
 * the profile with a "find" request that stores the result in the cache. Only a "root" config
 * value of 2 gets working edit and cancel buttons. Editing is a toggle: the first press unlocks
 * the fields, the second sends a "modify" request and copies the text back into the cache on
 * success. Cancel restores the fields from the cache, and onDestroy recycles every bitmap it
 * loaded.
 */
package com.example.wk.fragment.chengzhang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.FamilyInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengzhangF10 extends ChengzhangBaseFragment implements View.OnClickListener {
	/**
	 * Taken from getActivity() in onCreate; used for the Toasts, dialogs, progress display and
	 * string lookups in the request callbacks, and cast to Activity in initView.
	 */
	private Context context;
	private RelativeLayout fang1,fang2;
	private RelativeLayout yuan1,yuan2;
	/**
	 * tv1 to tv12 map in order to father name, mobile, profession and like, then mother name,
	 * mobile, profession and like, then parents' wish, favourite, address and telephone; the same
	 * order is used in the find, modify, cancel and setData paths.
	 */
	private EditText tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12;
	/**
	 * editBtn toggles between unlocking the fields and saving them, and cancelBtn is shown only
	 * while the fields are unlocked.
	 */
	private Button editBtn, cancelBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Each view is detached from its bitmap before the bitmap is recycled, so nothing is left
		// pointing at a recycled bitmap; the null check and null assignment keep a second recycle
		// from happening.
		r_bg03.setBackgroundDrawable(null);
		if(bg03!=null&&!bg03.isRecycled()){
			bg03.recycle();
			bg03=null;
		}
		// Both circles share the single bg_quan bitmap, so both backgrounds are cleared before it
		// is recycled once.
		yuan1.setBackgroundDrawable(null);
		yuan2.setBackgroundDrawable(null);
		if(bg_quan!=null&&!bg_quan.isRecycled()){
			bg_quan.recycle();
			bg_quan=null;
		}
		img_textfam.setImageBitmap(null);
		if(textfam!=null&&!textfam.isRecycled()){
			textfam.recycle();
			textfam=null;
		}
		title.setImageBitmap(null);
		if(text_ioyou!=null&&!text_ioyou.isRecycled()){
			text_ioyou.recycle();
			text_ioyou=null;
		}
	}
	
	/**
	 * These views and bitmaps are kept as fields only so that onDestroy can detach and recycle
	 * what onCreateView loaded.
	 */
	RelativeLayout r_bg03;
	Bitmap bg03;
	Bitmap bg_quan;
	ImageView title;
	Bitmap text_ioyou;
	ImageView img_textfam;
	Bitmap textfam;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.czp10,null);
		// initView must run before the bitmap setup below because it assigns yuan1 and yuan2,
		// which receive the bg_quan background.
		initView(view);
		
		
		
		r_bg03=(RelativeLayout)view.findViewById(R.id.r_bg03);
		// Each decoration is decoded through BitmapUtil with the screen size, and the Bitmap is
		// kept so onDestroy can recycle it.
		bg03=BitmapUtil.getBitmapById(context, R.drawable.bg03, -1, WindowUtil.getScreenSize(getActivity()));
		r_bg03.setBackgroundDrawable(new BitmapDrawable(bg03));
		bg_quan=BitmapUtil.getBitmapById(context, R.drawable.bg_quan, -1, WindowUtil.getScreenSize(getActivity()));
		yuan1.setBackgroundDrawable(new BitmapDrawable(bg_quan));
		yuan2.setBackgroundDrawable(new BitmapDrawable(bg_quan));
		
		title=(ImageView)view.findViewById(R.id.title);
		text_ioyou=BitmapUtil.getBitmapById(context, R.drawable.text_ioyou, -1, WindowUtil.getScreenSize(getActivity()));
		title.setImageBitmap(text_ioyou);
		img_textfam=(ImageView)view.findViewById(R.id.img_textfam);
		textfam=BitmapUtil.getBitmapById(context, R.drawable.textfam, -1, WindowUtil.getScreenSize(getActivity()));
		img_textfam.setImageBitmap(textfam);
		// Runs last because it writes into the EditText fields and editBtn that initView has just
		// looked up.
		reqForData();
		return view;
	}

	/**
	 * Sizes the two circle layouts and the two box layouts from the screen width, looks up the
	 * buttons and the twelve fields, and sets up the edit controls according to the role and the
	 * chosen term.
	 */
	@SuppressLint("NewApi") private void initView(View view) {
		DisplayMetrics dm=new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		yuan1=(RelativeLayout) view.findViewById(R.id.yuan1);
		yuan2=(RelativeLayout) view.findViewById(R.id.yuan2);
		fang1=(RelativeLayout) view.findViewById(R.id.fang1);
		fang2=(RelativeLayout) view.findViewById(R.id.fang2);
		RelativeLayout.LayoutParams d1=(RelativeLayout.LayoutParams)yuan1.getLayoutParams();
		// width/2 is integer division before the double multiply; for a 1080-pixel screen, 540 *
		// 1.2 gives circles of 648 by 648 pixels.
		d1.width=(int) ((width/2*1.2));
		d1.height=(int) ((width/2*1.2));
		// A negative margin of a tenth of half the width (54 pixels at 1080) pushes each circle
		// partly past its screen edge, left for yuan1 and right for yuan2.
		d1.leftMargin=-(int)((width/2*0.1));
		yuan1.setLayoutParams(d1);
		RelativeLayout.LayoutParams d2=(RelativeLayout.LayoutParams)yuan2.getLayoutParams();
		d2.width=(int) ((width/2*1.2));
		d2.height=(int) ((width/2*1.2));
		d2.rightMargin=-(int)((width/2*0.1));
		yuan2.setLayoutParams(d2);
		
		RelativeLayout.LayoutParams d3=(RelativeLayout.LayoutParams)fang1.getLayoutParams();
		// Each box is 0.8 of half the width, 432 pixels at a width of 1080.
		d3.width=(int) (width/2*0.8);
		fang1.setLayoutParams(d3);
		RelativeLayout.LayoutParams d4=(RelativeLayout.LayoutParams)fang2.getLayoutParams();
		d4.width=(int) (width/2*0.8);
		fang2.setLayoutParams(d4);
		
		
		
		editBtn = (Button) view.findViewById(R.id.editBtn);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		
		

		tv1 = (EditText) view.findViewById(R.id.rtv1);
		tv2 = (EditText) view.findViewById(R.id.rtv2);
		tv3 = (EditText) view.findViewById(R.id.rtv3);
		tv4 = (EditText) view.findViewById(R.id.rtv4);

		tv5 = (EditText) view.findViewById(R.id.rtv5);
		tv6 = (EditText) view.findViewById(R.id.rtv6);
		tv7 = (EditText) view.findViewById(R.id.rtv7);
		tv8 = (EditText) view.findViewById(R.id.rtv8);

		tv9 = (EditText) view.findViewById(R.id.rtv9);

		tv10 = (EditText) view.findViewById(R.id.rtv10);

		tv11 = (EditText) view.findViewById(R.id.rtv11);

		tv12 = (EditText) view.findViewById(R.id.rtv12);

		// Only a root value of 2 gets click listeners; any other value, including the -1 default,
		// hides editBtn and leaves cancelBtn without a listener.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 2:
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;

		default:
			editBtn.setVisibility(View.GONE);
			break;
		}
		// A chosen term whose is_now is not 0 hides editBtn even for root 2, so only that case
		// allows editing.
		if(MainLogic.getIns().getChooseTerm().is_now!=0){
			editBtn.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editBtn:
			// The visibility of cancelBtn serves as the edit-mode flag: visible means the fields
			// are unlocked and this press saves them.
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);
				// The modify request is built from the field text at this moment, before the
				// fields are locked; its callback later reads the same fields again to update the
				// cache.
				reqForModifyFamilyInfo();
				// The three phone fields get TYPE_NULL while locked and TYPE_CLASS_PHONE while
				// editable, so a phone keypad shows only during editing.
				tv12.setInputType(InputType.TYPE_NULL);
				tv2.setInputType(InputType.TYPE_NULL);
				tv6.setInputType(InputType.TYPE_NULL);
				setEnable(tv1, false,"");
				setEnable(tv2, false,"");
				setEnable(tv3, false,"");
				setEnable(tv4, false,"");
				setEnable(tv5, false,"");
				setEnable(tv6, false,"");
				setEnable(tv7, false,"");
				setEnable(tv8, false,"");
				setEnable(tv9, false,"");
				setEnable(tv10, false,"");
				setEnable(tv11, false,"");
				setEnable(tv12, false,"");
				// Sends ENABLETOUCH when editing ends, the counterpart of the DISABLETOUCH sent
				// when editing starts.
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
			} else {
				// Entering edit mode: cancel appears and the button label changes to the wancheng
				// string until the next press.
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				tv12.setInputType(InputType.TYPE_CLASS_PHONE);
				tv2.setInputType(InputType.TYPE_CLASS_PHONE);
				tv6.setInputType(InputType.TYPE_CLASS_PHONE);
				setEnable(tv1, true,"");
				setEnable(tv2, true,"");
				setEnable(tv3, true,"");
				setEnable(tv4, true,"");
				setEnable(tv5, true,"");
				setEnable(tv6, true,"");
				setEnable(tv7, true,"");
				setEnable(tv8, true,"");
				setEnable(tv9, true,"");
				setEnable(tv10, true,"");
				setEnable(tv11, true,"");
				setEnable(tv12, true,"");
				// DISABLETOUCH is sent to the pager activity for as long as the fields stay
				// unlocked.
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			// The fields are reset only inside the callback passed to showCancelDialog; no request
			// is sent, and the typed text is replaced by the values in the cached FamilyInfo.
			showCancelDialog(context,new CancelCallback() {
				
				@Override
				public void callback() {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					tv12.setInputType(InputType.TYPE_NULL);
					tv2.setInputType(InputType.TYPE_NULL);
					tv6.setInputType(InputType.TYPE_NULL);
					setEnable(tv1, false,"");
					setEnable(tv2, false,"");
					setEnable(tv3, false,"");
					setEnable(tv4, false,"");
					setEnable(tv5, false,"");
					setEnable(tv6, false,"");
					setEnable(tv7, false,"");
					setEnable(tv8, false,"");
					setEnable(tv9, false,"");
					setEnable(tv10, false,"");
					setEnable(tv11, false,"");
					setEnable(tv12, false,"");
					
					// Cancel restores each field from the cached FamilyInfo, which is filled by a
					// successful find and updated by a successful modify.
					tv1.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherName());
					tv2.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherMobile());
					tv3.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherProfession());
					tv4.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherlike());
					tv5.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherName());
					tv6.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherMobile());
					tv7.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherProfession());
					tv8.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherlike());
					tv9.setText(MainLogic.getIns().getGrowthFamilyInfo().getParentsWish());
					tv10.setText(MainLogic.getIns().getGrowthFamilyInfo().getMyFavourite());
					tv11.setText(MainLogic.getIns().getGrowthFamilyInfo().getAddress());
					tv12.setText(MainLogic.getIns().getGrowthFamilyInfo().getTelephone());
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});
			break;
		}
	}

	/**
	 * Uses the cached FamilyInfo when there is one and otherwise starts the network fetch; in both
	 * cases editBtn is enabled once the data is in the fields.
	 */
	public void reqForData() {
		if (MainLogic.getIns().getGrowthFamilyInfo() != null) {
			tv1.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherName());
			tv2.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherMobile());
			tv3.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherProfession());
			tv4.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherlike());
			tv5.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherName());
			tv6.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherMobile());
			tv7.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherProfession());
			tv8.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherlike());
			tv9.setText(MainLogic.getIns().getGrowthFamilyInfo().getParentsWish());
			tv10.setText(MainLogic.getIns().getGrowthFamilyInfo().getMyFavourite());
			tv11.setText(MainLogic.getIns().getGrowthFamilyInfo().getAddress());
			tv12.setText(MainLogic.getIns().getGrowthFamilyInfo().getTelephone());
			editBtn.setEnabled(true);
		} else {
			reqForFamily();
		}
	}

	/**
	 * Builds a "find" request keyed by student, school, class and term, and on a "0" code caches
	 * the result and shows it.
	 */
	private void reqForFamily() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The source of the student and school ids depends on the role: roles 0 and 1 take the
			// student from the growth selection, role 2 uses the stored "Id", and role 0 alone
			// takes the school from MainLogic. Any other value sends only the term.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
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
			case 2:
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			}
			// The term is added whatever the role; a null gtm_term leaves the key out, as
			// JSONObject.put drops null values.
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			param.put("biz", "com.api.v1.grow.family.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON payload is sent as one form field named "params".
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.example/api", npList, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					JSONObject data = response.optJSONObject("data");
					// A code of "0" is success; any other code shows the server's message and
					// leaves the cache and fields untouched.
					if (returnCode.equals("0")) {

						// When the response has no data object, an empty FamilyInfo is still
						// cached; where data exists, missing keys become empty strings through
						// optString.
						FamilyInfo fi = new FamilyInfo(); 
						if (data != null) { 

							fi.setAddress(data.optString("gfy_address"));
							fi.setFamilyPhoto(data.optString("gfy_photo"));
							fi.setFatherlike(data.optString("gfy_father_like"));
							fi.setFatherMobile(data.optString("gfy_father_mobile"));
							fi.setFatherName(data.optString("gfy_father_name"));
							fi.setFatherProfession(data.optString("gfy_father_profession"));
							fi.setId(data.optString("gfy_id"));
							fi.setMotherlike(data.optString("gfy_mother_like"));
							fi.setMotherMobile(data.optString("gfy_mother_mobile"));
							fi.setMotherName(data.optString("gfy_mother_name"));
							fi.setMotherProfession(data.optString("gfy_mother_profession"));
							fi.setMyFavourite(data.optString("gfy_my_favourite"));
							fi.setParentsWish(data.optString("gfy_parents_wish"));
							fi.setTelephone(data.optString("gfy_telephone"));
							fi.setTerm(data.optString("gfy_term"));

						}
						// Caching here means the next reqForData call fills the fields without
						// another request.
						MainLogic.getIns().setGrowthFamilyInfo(fi);
						setData();
						editBtn.setEnabled(true);
					} else {
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON shows the generic error string.
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				if (exception != null) {
					exception.printStackTrace();
				}
				// Only this one fixed message text from HttpUtil maps to the network-error string;
				// every other error shows the generic one.
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}

	/**
	 * Sends the twelve field values as a "modify" request with a progress display, and on success
	 * copies the same text into the cached FamilyInfo.
	 */
	private void reqForModifyFamilyInfo() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {

			// The student and school ids always come from the stored config here, whatever the
			// role.
			data.put("student", ConfigApp.getConfig().getString("Id", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			// A null term is sent as an empty string, so the key is always present.
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term == null ? "" : MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("gfy_father_name", tv1.getText().toString());
			data.put("gfy_father_mobile", tv2.getText().toString());
			data.put("gfy_father_profession", tv3.getText().toString());
			data.put("gfy_father_like", tv4.getText().toString());
			data.put("gfy_mother_name", tv5.getText().toString());
			data.put("gfy_mother_mobile", tv6.getText().toString());
			data.put("gfy_mother_profession", tv7.getText().toString());
			data.put("gfy_mother_like", tv8.getText().toString());
			data.put("gfy_parents_wish", tv9.getText().toString());
			data.put("gfy_my_favourite", tv10.getText().toString());
			data.put("gfy_address", tv11.getText().toString());
			data.put("gfy_telephone", tv12.getText().toString());
			// gfy_id is sent as an empty string, not the id stored in the cached FamilyInfo.
			data.put("gfy_id", "");
			param.put("biz", "com.api.v1.grow.family.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		// Each callback below dismisses this progress display first.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://admin.example/api", npList, "post", new HttpResultCallback<String>() {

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
					// The returned data object is read but not used; success is judged by the code
					// alone.
					response.optJSONObject("data");
					if (returnCode.equals("0")) {
						// On success the cache is updated from the field text, so a later cancel
						// restores the saved values.
						MainLogic.getIns().getGrowthFamilyInfo().setFatherName(tv1.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setFatherMobile(tv2.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setFatherProfession(tv3.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setFatherlike(tv4.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setMotherName(tv5.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setMotherMobile(tv6.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setMotherProfession(tv7.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setMotherlike(tv8.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setParentsWish(tv9.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setMyFavourite(tv10.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setAddress(tv11.getText().toString());
						MainLogic.getIns().getGrowthFamilyInfo().setTelephone(tv12.getText().toString());
						
					} else {
						// After a rejected save, setData puts the cached values back, undoing the
						// edits; it is skipped when there is no cache.
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						if(MainLogic.getIns().getGrowthFamilyInfo() != null)
							setData();
					}
				} catch (JSONException e) {
					// A malformed response is handled like a rejected save, restoring the cached
					// values when there are any.
					e.printStackTrace();
					if(MainLogic.getIns().getGrowthFamilyInfo() != null)
						setData();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (exception != null) {
					exception.printStackTrace();
				}
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
				// A failed request also rolls the fields back to the cached values when a cache
				// exists.
				if(MainLogic.getIns().getGrowthFamilyInfo() != null)
					setData();
			}
		});
	}

	/**
	 * Copies every field of the cached FamilyInfo into the twelve fields; callers must make sure
	 * the cache is not null first.
	 */
	private void setData() {
		tv1.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherName());
		tv2.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherMobile());
		tv3.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherProfession());
		tv4.setText(MainLogic.getIns().getGrowthFamilyInfo().getFatherlike());
		tv5.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherName());
		tv6.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherMobile());
		tv7.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherProfession());
		tv8.setText(MainLogic.getIns().getGrowthFamilyInfo().getMotherlike());
		tv9.setText(MainLogic.getIns().getGrowthFamilyInfo().getParentsWish());
		tv10.setText(MainLogic.getIns().getGrowthFamilyInfo().getMyFavourite());
		tv11.setText(MainLogic.getIns().getGrowthFamilyInfo().getAddress());
		tv12.setText(MainLogic.getIns().getGrowthFamilyInfo().getTelephone());
	}
}

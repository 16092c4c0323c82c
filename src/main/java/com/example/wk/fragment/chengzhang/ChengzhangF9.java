/*
 * Shows one page of a growth-record pager: a family photo with decorative images, plus an edit
 * mode that lets role 2 users replace the photo. onCreateView inflates the layout and calls
 * initView, then decodes three decorative bitmaps through BitmapUtil with the screen size.
 * initView wires the buttons by role and calls reqForData. reqForData shows the FamilyInfo cached
 * in MainLogic, or fetches it with reqForFamily, which stores the parsed result back into
 * MainLogic. Finishing an edit uploads the picked bitmap through reqForModifyFamilyInfo, which
 * refetches on success, and onDestroy recycles the decorative bitmaps.
 */
package com.example.wk.fragment.chengzhang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.FamilyInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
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

public class ChengzhangF9 extends ChengzhangBaseFragment implements View.OnClickListener {
	/**
	 * Set in onCreate from the hosting activity; onClick casts it to ChengzhangPagerActivity, so
	 * the fragment must be hosted by that activity.
	 */
	private Context context;
	private ImageView photo;
	private Button editBtn, cancelBtn;
	private TextView tvBtn;
	/**
	 * Photo picked during edit mode; reqForModifyFamilyInfo uploads it, and the upload callbacks
	 * and the cancel path reset it to null.
	 */
	private Bitmap bit;

	ImageView title,img_icon_love;
	RelativeLayout r_bg01;
	/**
	 * Kept as fields so onDestroy can detach and recycle the bitmaps that onCreateView decoded.
	 */
	Bitmap bg01,text5,icon_love;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each view is cleared before its bitmap is recycled, so no view still points at a
		// recycled bitmap; the views are dereferenced without a null check, so onCreateView must
		// have run.
		r_bg01.setBackgroundDrawable(null);			
		if (bg01 != null && !bg01.isRecycled()) {
			bg01.recycle();
			bg01 = null;
		}
		title.setImageBitmap(null);			
		if (text5 != null && !text5.isRecycled()) {
			text5.recycle();
			text5 = null;
		}
		img_icon_love.setImageBitmap(null);			
		if (icon_love != null && !icon_love.isRecycled()) {
			icon_love.recycle();
			icon_love = null;
		}		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.czp9, null);
		// initView runs before the decorative views are looked up and already calls reqForData, so
		// the photo request starts before these bitmaps are decoded.
		initView(rootView);
		
		r_bg01 = (RelativeLayout) rootView.findViewById(R.id.r_bg01);
		bg01 = BitmapUtil.getBitmapById(context, R.drawable.bg01,-1,WindowUtil.getScreenSize(getActivity()));
		r_bg01.setBackgroundDrawable(new BitmapDrawable(bg01));		

		title = (ImageView) rootView.findViewById(R.id.title);
		text5 = BitmapUtil.getBitmapById(context, R.drawable.text5,-1,WindowUtil.getScreenSize(getActivity()));
		title.setImageBitmap(text5);
		
		img_icon_love = (ImageView) rootView.findViewById(R.id.img_icon_love);
		icon_love = BitmapUtil.getBitmapById(context, R.drawable.icon_love,-1,WindowUtil.getScreenSize(getActivity()));
		img_icon_love.setImageBitmap(icon_love);		
		
		return rootView;
	}

	private void initView(View view) {
		photo = (ImageView) view.findViewById(R.id.familyImg);
		editBtn = (Button) view.findViewById(R.id.editBtn);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		tvBtn = (TextView) view.findViewById(R.id.btn);
		// Only role 2 (marked as parent in reqForFamily) gets click listeners; for any other role,
		// including a missing value (-1), the edit button is hidden and the buttons do nothing.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 2:
			tvBtn.setOnClickListener(this);
			editBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			break;
		default:
			editBtn.setVisibility(View.GONE);
			break;
		}
		// Independently of role, editing is hidden unless the chosen term's is_now is 0.
		if (MainLogic.getIns().getChooseTerm().is_now!=0) {
			editBtn.setVisibility(View.GONE);
		}
		reqForData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the activity's photo picker; the result is only previewed and held in bit until
		// the edit is finished.
		case R.id.btn:
			((ChengzhangPagerActivity) context)
					.selectPhoto(new GetBitmapCallBack() {

						@Override
						public void onGetBitmap(Bitmap bitmap, String path) {
							photo.setImageBitmap(bitmap);
							bit = bitmap;
						}

						@Override
						public void onDeleteBitmap(int position) {
						}

						@Override
						public void onBigImage() {
						}
					});
			break;
		case R.id.editBtn:
			// The cancel button's visibility serves as the edit-mode flag. If it is visible, this
			// press means "done": leave edit mode, submit and re-enable pager touch. Otherwise
			// enter edit mode and disable touch on the activity while editing.
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				cancelBtn.setVisibility(View.GONE);
				editBtn.setText(R.string.bianji);
				tvBtn.setVisibility(View.GONE);
				reqForModifyFamilyInfo();
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
			} else {
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				tvBtn.setVisibility(View.VISIBLE);
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			// After the user confirms, the page returns to the non-edit state without any request,
			// and the picked bitmap is dropped.
			showCancelDialog(context, new CancelCallback() {

				@Override
				public void callback() {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					tvBtn.setVisibility(View.GONE);
					bit = null;
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});
			break;
		}
	}

	/**
	 * 获取家庭信息
	 */
	public void reqForData() {
		// On a cache hit no request is made; an empty photo URL shows the loading placeholder.
		// editBtn is enabled only once family info exists, here or in reqForFamily's success path.
		if (MainLogic.getIns().getGrowthFamilyInfo() != null) {
			if (StringUtil.isStringEmpty(MainLogic.getIns()
					.getGrowthFamilyInfo().getFamilyPhoto())) {
				Picasso.with(context).load(R.drawable.icon_loading)
						.into(photo);
			} else {
				Picasso.with(context)
						.load(MainLogic.getIns().getGrowthFamilyInfo()
								.getFamilyPhoto()).into(photo);
			}
			editBtn.setEnabled(true);
		} else {
			reqForFamily();
		}
	}

	/**
	 * Request fields depend on role. Roles 0 and 1 take the student from MainLogic's current
	 * growth student; role 0 takes the school from MainLogic and role 1 from config. Role 2 takes
	 * both student and school from config. Any other role sends only the term.
	 */
	private void reqForFamily() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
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
			case 2:// 家长
				data.put("student",ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			}
			// Every role sends the term, whichever branch ran above.
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			param.put("biz", "com.api.v1.grow.family.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		// The whole request travels as one form field, "params", holding JSON text such as
		// {"biz":"com.api.v1.grow.family.find","data":{"student":…,"term":…}}.
		BasicNameValuePair bn = new BasicNameValuePair("params",param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://api.server.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());// 打印response
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							// Code "0" means success. If a success reply has no data object,
							// nothing changes and editBtn keeps its state. Any other code shows
							// the server's message.
							if (returnCode.equals("0")) {
								if (data != null) {
									// optString returns "" for missing keys, so an absent
									// gfy_photo ends in the loading placeholder below.
									FamilyInfo fi = new FamilyInfo();
									fi.setAddress(data
											.optString("gfy_address"));
									fi.setFamilyPhoto(data
											.optString("gfy_photo"));
									fi.setFatherlike(data
											.optString("gfy_father_like"));
									fi.setFatherMobile(data
											.optString("gfy_father_mobile"));
									fi.setFatherName(data
											.optString("gfy_father_name"));
									fi.setFatherProfession(data
											.optString("gfy_father_profession"));
									fi.setId(data.optString("gfy_id"));
									fi.setMotherlike(data
											.optString("gfy_mother_like"));
									fi.setMotherMobile(data
											.optString("gfy_mother_mobile"));
									fi.setMotherName(data
											.optString("gfy_mother_name"));
									fi.setMotherProfession(data
											.optString("gfy_mother_profession"));
									fi.setMyFavourite(data
											.optString("gfy_my_favourite"));
									fi.setParentsWish(data
											.optString("gfy_parents_wish"));
									fi.setTelephone(data
											.optString("gfy_telephone"));
									fi.setTerm(data.optString("gfy_term"));
									// Caching here lets later reqForData calls skip the network.
									MainLogic.getIns().setGrowthFamilyInfo(fi);
									editBtn.setEnabled(true);
									if (StringUtil.isStringEmpty(fi
											.getFamilyPhoto())) {
										Picasso.with(context)
												.load(R.drawable.icon_loading)
												.into(photo);
									} else {
										Picasso.with(context)
												.load(fi.getFamilyPhoto())
												.into(photo);
									}
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						if (exception != null) {
							exception.printStackTrace();
						}
						// The error text is compared literally with the network-unreachable
						// message, which picks the network toast; any other error gets the generic
						// toast.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}

				});
	}

	/**
	 * 家庭信息修改
	 */
	private void reqForModifyFamilyInfo() {
		// The student and school always come from config, matching the role 2 branch of
		// reqForFamily, since only role 2 can reach edit mode. Unlike the find request, this one
		// also sends gra_id and an empty gfy_id.
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("student",ConfigApp.getConfig().getString("Id", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			data.put("gfy_id","");
			param.put("biz", "com.api.v1.grow.family.modify");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",param.toString());
		npList.add(bn);
		// The progress dialog opened here is closed first thing in both callbacks.
		HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecuteWithBitmap("http://api.server.example/api", npList,new Bitmap[] { bit }, "post", 1000,new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());// 打印response
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							response.optJSONObject("data");
							if (returnCode.equals("0")) {
								// On success the family info is fetched again, so the MainLogic
								// cache and the photo view reflect the upload.
								reqForFamily();
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Clearing bit on both success and error means the next submission sends
						// only a newly picked photo.
						bit = null;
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
						bit = null;
					}

				});
	}
}

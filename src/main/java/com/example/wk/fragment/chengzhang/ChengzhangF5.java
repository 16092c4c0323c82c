/*
 * Shows one page of a class photo album. Page 1 uses one layout and album orders 0–8. Any other
 * page uses a second layout, and page 2 takes orders 9–17. onCreateView decodes the page's
 * bitmaps, wires the views in initView, then posts a request for the class album. The callback
 * filters the items for this page, sorts them, shows the first as a cover with a count, and
 * re-enables the edit button. Tapping edit opens an editor activity and reloads the album when it
 * returns result 3. Tapping the cover hands the list to a full-screen viewer through MainLogic,
 * and onDestroy releases the decoded bitmaps.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangModifyClassPhotoActivity;
import com.example.wk.activity.PictureShowActivity2;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengzhangF5 extends ChengzhangBaseFragment implements
		View.OnClickListener {
	private AsyncBitmapLoader2 abl;
	private Context context;
	RelativeLayout r_bg006;
	Bitmap bg006;
	ImageView classImage;
	Bitmap text3;
	ImageView flw;
	Bitmap icon_flw3;
	/**
	 * Page number read from the "page" argument; it selects the layout in onCreateView and the
	 * order range kept in the album callback.
	 */
	private int page;
	private ImageView img11;
	private RelativeLayout rel1;
	private TextView content;
	private Button editBtn;
	@Override
	public void onDestroy() {
		// Each view drops its bitmap before that bitmap is recycled, so no view is left drawing a
		// recycled bitmap; only the background field of the inflated layout is set, hence the null
		// checks on both.
		super.onDestroy();
		if (r_bg006 != null) {
			r_bg006.setBackgroundDrawable(null);
		}
		if (bg006 != null && !bg006.isRecycled()) {
			bg006.recycle();
			bg006 = null;
		}
		if (r_bg005 != null) {
			r_bg005.setBackgroundDrawable(null);
		}
		if (bg005 != null && !bg005.isRecycled()) {
			bg005.recycle();
			bg005 = null;
		}
		classImage.setImageBitmap(null);
		if (text3 != null && !text3.isRecycled()) {
			text3.recycle();
			text3 = null;
		}

		flw.setImageBitmap(null);
		if (icon_flw3 != null && !icon_flw3.isRecycled()) {
			icon_flw3.recycle();
			icon_flw3 = null;
		}

	}

	public ChengzhangF5() {
	}

	/**
	 * The page goes into the arguments bundle because the framework recreates fragments through
	 * the no-argument constructor; onCreate reads it back from there in both cases.
	 */
	public ChengzhangF5(int page) {
		this.page = page;
		setArguments(new Bundle());
		getArguments().putInt("page", page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = getArguments().getInt("page");

		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v;
		// Page 1 inflates czp5 with the bg006 background; every other page inflates czp6 with
		// bg005 and the text14 title. All bitmaps are decoded against the screen size.
		if (page == 1) {
			v = inflater.inflate(R.layout.czp5, null);
			r_bg006 = (RelativeLayout) v.findViewById(R.id.r_bg006);
			bg006 = BitmapUtil.getBitmapById(context, R.drawable.bg006, -1,
					WindowUtil.getScreenSize(getActivity()));
			r_bg006.setBackgroundDrawable(new BitmapDrawable(bg006));

			classImage = (ImageView) v.findViewById(R.id.classImage);
			text3 = BitmapUtil.getBitmapById(context, R.drawable.text3, -1,
					WindowUtil.getScreenSize(getActivity()));
			classImage.setImageBitmap(text3);

			flw = (ImageView) v.findViewById(R.id.flw);
			icon_flw3 = BitmapUtil.getBitmapById(context, R.drawable.icon_flw3,
					-1, WindowUtil.getScreenSize(getActivity()));
			flw.setImageBitmap(icon_flw3);
		} else {
			v = inflater.inflate(R.layout.czp6, null);
			r_bg005 = (RelativeLayout) v.findViewById(R.id.r_bg005);
			bg005 = BitmapUtil.getBitmapById(context, R.drawable.bg005, -1,
					WindowUtil.getScreenSize(getActivity()));
			r_bg005.setBackgroundDrawable(new BitmapDrawable(bg005));

			classImage = (ImageView) v.findViewById(R.id.classImage);
			text3 = BitmapUtil.getBitmapById(context, R.drawable.text14, -1,
					WindowUtil.getScreenSize(getActivity()));
			classImage.setImageBitmap(text3);

			flw = (ImageView) v.findViewById(R.id.flw);
			icon_flw3 = BitmapUtil.getBitmapById(context, R.drawable.icon_flw3,
					-1, WindowUtil.getScreenSize(getActivity()));
			flw.setImageBitmap(icon_flw3);
		}

		// initView must come before reqForData, because reqForAlbum disables editBtn, which
		// initView looks up.
		initView(v);

		reqForData();

		return v;
	}

	/**
	 * 初始化view
	 */
	private void initView(View v) {
		img11 = (ImageView) v.findViewById(R.id.img1);

		rel1 = (RelativeLayout) v.findViewById(R.id.rel1);

		content = (TextView) v.findViewById(R.id.content);

		editBtn = (Button) v.findViewById(R.id.editBtn);

		editBtn.setOnClickListener(this);

		// Only a root value of 1 keeps the edit button; any other value, including the -1 default
		// when the key is absent, hides it.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 1:
			editBtn.setOnClickListener(this);
			break;
		default:
			editBtn.setVisibility(View.GONE);
			break;
		}
		
		// A chosen term whose is_now is non-zero also hides the button, whatever the root value.
		if(MainLogic.getIns().getChooseTerm().is_now!=0)
		{
			editBtn.setVisibility(View.GONE);
		}

		rel1.setOnClickListener(this);

	}

	public void reqForData() {
		reqForAlbum();
	}

	/**
	 * Background bitmap and container for the layout used by pages other than 1; onDestroy
	 * releases them.
	 */
	Bitmap bg005;
	RelativeLayout r_bg005;

	/**
	 * Album entries for this page, replaced on each reqForAlbum call; onClick reads it both for
	 * the editor extras and for the viewer.
	 */
	private ArrayList<ImageEntity> list = new ArrayList<ImageEntity>();

	private void reqForAlbum() {
		// Edit stays disabled until a successful response has been parsed, so the editor does not
		// open while the list is still being filled.
		editBtn.setEnabled(false);
		list = new ArrayList<ImageEntity>();

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// With root 0, the school id comes from MainLogic's current school; otherwise it comes
			// from the stored "schoolId" config, defaulting to empty. Both branches send the
			// chosen term's class id.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			default:
				data.put("sch_id", ConfigApp.getConfig().getString(
						"schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
			param.put("biz", "com.api.v1.grow.my.class.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		// The whole JSON request travels as a single POST form field named "params".
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		String url = "http://admin.api-host.example/api";
		HttpUtil.httpExecute(url, npList, "post",
				new HttpResultCallback<String>() {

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
							// Only code "0" with a data object updates the page; any other code
							// toasts the server message. Code "0" without data changes nothing and
							// leaves edit disabled.
							if (returnCode.equals("0")) {
								if (data != null) {
									JSONArray array = data.optJSONArray("items");
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											// Orders are inclusive: 0–8 on page 1 and 9–17 on page
											// 2. optInt yields 0 for a missing order, so such an
											// item lands on page 1. Items with an empty gmc_url
											// are dropped.
											if (page == 1) {
												if (obj.optInt("gmc_order") >= 0
														&& obj.optInt("gmc_order") <= 8) {
													ImageEntity img = new ImageEntity();
													if (!StringUtil
															.isStringEmpty(obj
																	.optString("gmc_url"))) {
														img.setImg(obj
																.optString("gmc_url"));
														img.setPosition(obj
																.optInt("gmc_order"));
														list.add(img);
													}

												}
											} else if (page == 2) {
												if (obj.optInt("gmc_order") >= 9
														&& obj.optInt("gmc_order") <= 17) {
													ImageEntity img = new ImageEntity();
													if (!StringUtil
															.isStringEmpty(obj
																	.optString("gmc_url"))) {
														img.setImg(obj
																.optString("gmc_url"));
														img.setPosition(obj
																.optInt("gmc_order"));
														list.add(img);
													}

												}
											}

										}
									}

									// The cover is whatever sortImageEntity puts at index 0. An
									// empty result shows the loading drawable and hides the count,
									// for example "3张图片" for three entries.
									list = ImageEntity.sortImageEntity(list);
									if (list.size() > 0) {
										Picasso.with(context)
												.load(list.get(0).getImg())
												.into(img11);
										content.setText(list.size() + "张图片");
										content.setVisibility(View.VISIBLE);
									} else {
										Picasso.with(context)
												.load(R.drawable.icon_loading)
												.into(img11);
										content.setVisibility(View.GONE);
									}
									
									editBtn.setEnabled(true);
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

						// Only an error text equal to this exact message shows the network-error
						// string; every other failure shows the generic error string.
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editBtn: {
			Intent i = new Intent(context, ChengzhangModifyClassPhotoActivity.class);
			i.putExtra("page", page);

			for (int k = 0; k < list.size(); k++) {
				// Each URL is passed under "img" plus its slot on this page, for example position 13
				// on page 2 becomes "img4".
				i.putExtra("img" + (list.get(k).getPosition() - (page - 1) * 9), list.get(k)
						.getImg());
			}
			// The listener is removed so repeated taps cannot launch the editor twice;
			// onActivityResult restores it whatever the result.
			editBtn.setOnClickListener(null);
			// Request code 10005 is matched in onActivityResult to decide whether to reload.
			startActivityForResult(i, 10005);
			break;
		}

		case R.id.rel1: {

			// The viewer opens only when this page has images; the list is passed through
			// MainLogic, not through the intent.
			if (list.size() > 0) {

				MainLogic.getIns().setBigImageEntites(list);
				Intent intent = new Intent(context,
						PictureShowActivity2.class);
				startActivity(intent);
			}
			break;
		}

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 3 from request 10005 reloads the album so the editor's changes appear; any
		// other result keeps the current list.
		if (resultCode == 3 && requestCode == 10005) {
			reqForAlbum();
		}
		editBtn.setOnClickListener(this);
	}
	
}

/*
 * Shows one weekly recipe, with a title, a creation time and up to seven day panels, fetched from
 * a JSON API through a Volley queue owned by this screen. onCreate binds the views, then asks for
 * the newest recipe. Picking a recipe from the list screen, or saving in the edit screen, triggers
 * a detail request for a chosen id. Both requests fill the same views and replace the DishBean
 * field db, which is what the edit screen receives. The integer config value "root" picks the
 * header look, which top-right button shows, and where the school id comes from.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.example.wk.bean.DishBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DishNewActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ProgressDialog pd;
	private RequestQueue mrq;
	private Intent intent;
	private ImageButton leftBtn,rightBtn;
	private TextView rightBtn2;
	private RelativeLayout top,editBtn,historyBtn;
	private TextView wk,title,time;
	private ImageView bg;
	private LinearLayout week1,week2,week3,week4,week5,week6,week7;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7;
	private LinearLayout menuLayout;
	private RelativeLayout zhebi;
	/**
	 * Starts as an empty bean and is replaced after each successful load, so the edit screen gets
	 * empty values if it is opened before any response arrives.
	 */
	private DishBean db = new DishBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dishnew_layout);
		context = this;
		// The queue is created before reqForDishLast runs, because that method adds its request to
		// it.
		mrq = Volley.newRequestQueue(context);
		initView();
		reqForDishLast();
	}

	public void initView(){
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		rightBtn2 = (TextView) findViewById(R.id.rightBtn2);
		rightBtn2.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		week1 = (LinearLayout) findViewById(R.id.week1);
		week2 = (LinearLayout) findViewById(R.id.week2);
		week3 = (LinearLayout) findViewById(R.id.week3);
		week4 = (LinearLayout) findViewById(R.id.week4);
		week5 = (LinearLayout) findViewById(R.id.week5);
		week6 = (LinearLayout) findViewById(R.id.week6);
		week7 = (LinearLayout) findViewById(R.id.week7);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		bg = (ImageView) findViewById(R.id.bg);
		bg.setBackgroundResource(R.drawable.bgimga1);
		historyBtn = (RelativeLayout) findViewById(R.id.historyBtn);
		historyBtn.setOnClickListener(this);
		editBtn = (RelativeLayout) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(this);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		zhebi = (RelativeLayout) findViewById(R.id.zhebi);
		zhebi.setOnClickListener(this);
		// The "root" value chooses the header style. In case 0 rightBtn stays visible and toggles
		// the pop-up menu. In cases 1 and 2 it is hidden and rightBtn2 is shown, which opens the
		// recipe list directly. Any other value, including the default -1, keeps the layout's own
		// look.
		switch(ConfigApp.getConfig().getInt("root", -1)){
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn2.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.VISIBLE);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn2.setBackgroundResource(R.drawable.topbtn_red);
			rightBtn.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the shared dish list in MainLogic, the list that onActivityResult indexes with
		// request code 10001. mrq.stop() then halts the queue's dispatchers so that requests still
		// queued are not run for this closed screen.
		MainLogic.getIns().getDishlist().clear();
		mrq.stop();
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			// Toggles the menu and zhebi together, so the two views are always shown or hidden as
			// a pair. Clicking zhebi has no case here, so it does nothing.
			if(menuLayout.getVisibility()==View.GONE){
				menuLayout.setVisibility(View.VISIBLE);
				zhebi.setVisibility(View.VISIBLE);
			}else{
				menuLayout.setVisibility(View.GONE);
				zhebi.setVisibility(View.GONE);
			}
			break;
		case R.id.editBtn:
			// Sends the current bean, wrapped in a Bundle under "b", to the edit screen. The
			// request code 10005 is what onActivityResult checks for when that screen returns.
			intent = new Intent(context,DishEditActivity.class);
			Bundle b = new Bundle();                 
			b.putSerializable("dishBean", db);                 
			intent.putExtra("b", b);
			startActivityForResult(intent, 10005);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		case R.id.rightBtn2:
			// Opens the list without touching the menu; historyBtn below does the same but also
			// closes the menu.
			intent = new Intent(context,DishListActivity.class);
			startActivityForResult(intent,10001);
			break;
		case R.id.historyBtn:
			intent = new Intent(context,DishListActivity.class);
			startActivityForResult(intent,10001);
			menuLayout.setVisibility(View.GONE);
			zhebi.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Returns false for a null or empty name. Otherwise it asks the PackageManager for the
	 * package, with the flag that also matches packages uninstalled but with data kept, and
	 * returns true only if no NameNotFoundException is thrown.
	 */
	public boolean checkPackage(String packageName) {
	    if (packageName == null || "".equals(packageName))
	        return false;
	    try {
	        @SuppressWarnings("unused")
			ApplicationInfo info = getPackageManager().getApplicationInfo(
	                packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	public void reqForDishLast() {
		// The progress dialog is held in pd so that the success and the error callbacks can both
		// dismiss it.
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// When root is 0 the school id comes from the current school in MainLogic; for any
			// other root value, -1 included, it is the stored "schoolId" string, with "" if
			// nothing is stored.
			if(ConfigApp.getConfig().getInt("root", -1)!=0){
				data.put("drc_school_id", ConfigApp.getConfig().getString("schoolId", ""));
			}else{
				data.put("drc_school_id", MainLogic.getIns().getCurSchool().getId());
			}
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",""));
			param.put("biz", "com.api.v1.daily.recipe.new");
			param.put("data", data);
		} catch (JSONException e) {
			// If building the JSON fails, the request is still sent with whatever fields were put
			// before the failure.
			e.printStackTrace();
		}
		// The whole parameter object is serialized as JSON into the query string of a POST with a
		// null body. So the values are sent in the URL, and they may need encoding if they hold
		// reserved characters.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://admin.school.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success. Any other code shows the server's
						// message as a toast and leaves the views and db unchanged. A success with
						// no "data" object changes nothing either.
						if (returnCode.equals("0")) {
							if(data!=null){
								title.setText(data.optString("drc_title"));
								// Passes start 0 and end 19 to StringUtil.subString, so at most
								// the first 19 characters of the creation time are shown.
								time.setText(StringUtil.subString(data.optString("drc_create_time"), 0, 19));
								// Each day follows the same rule: a non-empty content shows its
								// row and sets its text, and an empty or missing one hides the
								// row. For example, a menu with only Monday to Friday filled hides
								// week6 and week7.
								if(!StringUtil.isStringEmpty(data.optString("drc_monday_content"))){
									week1.setVisibility(View.VISIBLE);
									tv1.setText(data.optString("drc_monday_content"));
								}else{
									week1.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_tuesday_content"))){
									week2.setVisibility(View.VISIBLE);
									tv2.setText(data.optString("drc_tuesday_content"));
								}else{
									week2.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_wednesday_content"))){
									week3.setVisibility(View.VISIBLE);
									tv3.setText(data.optString("drc_wednesday_content"));
								}else{
									week3.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_thursday_content"))){
									week4.setVisibility(View.VISIBLE);
									tv4.setText(data.optString("drc_thursday_content"));
								}else{
									week4.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_friday_content"))){
									week5.setVisibility(View.VISIBLE);
									tv5.setText(data.optString("drc_friday_content"));
								}else{
									week5.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_saturday_content"))){
									week6.setVisibility(View.VISIBLE);
									tv6.setText(data.optString("drc_saturday_content"));
								}else{
									week6.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_sunday_content"))){
									tv7.setText(data.optString("drc_sunday_content"));
									week7.setVisibility(View.VISIBLE);
								}else{
									week7.setVisibility(View.GONE);
								}
								// Builds a fresh bean from the response, using the recipe id
								// drc_id from the server, so the edit screen always gets the ids
								// of the recipe on screen.
								db = new DishBean();
								db.setId(data.optString("drc_id"));
								db.setTitle(data.optString("drc_title"));
								db.setMondayContent(data.optString("drc_monday_content"));
								db.setMondayId(data.optString("drc_monday_id"));
								db.setTuesdayContent(data.optString("drc_tuesday_content"));
								db.setTuesdayId(data.optString("drc_tuesday_id"));
								db.setWednesdayContent(data.optString("drc_wednesday_content"));
								db.setWednesdayId(data.optString("drc_wednesday_id"));
								db.setThursdayContent(data.optString("drc_thursday_content"));
								db.setThursdayId(data.optString("drc_thursday_id"));
								db.setFridayContent(data.optString("drc_friday_content"));
								db.setFridayId(data.optString("drc_friday_id"));
								db.setSatdayContent(data.optString("drc_saturday_content"));
								db.setSatdayId(data.optString("drc_saturday_id"));
								db.setSundayContent(data.optString("drc_sunday_content"));
								db.setSundayId(data.optString("drc_sunday_id"));
							}
						} else {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						// The dialog is dismissed on every success path, after the views have been
						// updated.
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						// Timeouts get their own message. Network and authentication failures
						// share one message, and every other Volley error gets a generic one.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context,getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError)
								|| (error instanceof AuthFailureError)) {
							HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		// Volley.newRequestQueue already starts the queue. Calling start again stops its
		// dispatchers and starts new ones, and the request added above stays queued across that
		// restart.
		mrq.start();
	}
	/**
	 * Same flow as reqForDishLast, but it asks for the detail of one recipe by its drc_id and
	 * sends no school id. It is declared final so that the response listener can read it.
	 */
	public void reqForDish(final String id) {
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("drc_id",id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken",""));
			param.put("biz", "com.api.v1.daily.recipe.detail");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://admin.school.example/api?params=" + param.toString(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Like the newest-recipe request: a non-"0" code only shows a toast, and a
						// missing "data" object leaves everything as it was.
						if (returnCode.equals("0")) {
							if(data!=null){
								title.setText(data.optString("drc_title"));
								time.setText(StringUtil.subString(data.optString("drc_create_time"), 0, 19));
								if(!StringUtil.isStringEmpty(data.optString("drc_monday_content"))){
									week1.setVisibility(View.VISIBLE);
									tv1.setText(data.optString("drc_monday_content"));
								}else{
									week1.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_tuesday_content"))){
									week2.setVisibility(View.VISIBLE);
									tv2.setText(data.optString("drc_tuesday_content"));
								}else{
									week2.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_wednesday_content"))){
									week3.setVisibility(View.VISIBLE);
									tv3.setText(data.optString("drc_wednesday_content"));
								}else{
									week3.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_thursday_content"))){
									week4.setVisibility(View.VISIBLE);
									tv4.setText(data.optString("drc_thursday_content"));
								}else{
									week4.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_friday_content"))){
									week5.setVisibility(View.VISIBLE);
									tv5.setText(data.optString("drc_friday_content"));
								}else{
									week5.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_saturday_content"))){
									week6.setVisibility(View.VISIBLE);
									tv6.setText(data.optString("drc_saturday_content"));
								}else{
									week6.setVisibility(View.GONE);
								}
								if(!StringUtil.isStringEmpty(data.optString("drc_sunday_content"))){
									tv7.setText(data.optString("drc_sunday_content"));
									week7.setVisibility(View.VISIBLE);
								}else{
									week7.setVisibility(View.GONE);
								}
								// Unlike reqForDishLast, the id stored in the bean is the
								// requested id, not the drc_id read from the response.
								db = new DishBean();
								db.setId(id);
								db.setTitle(data.optString("drc_title"));
								db.setMondayContent(data.optString("drc_monday_content"));
								db.setMondayId(data.optString("drc_monday_id"));
								db.setTuesdayContent(data.optString("drc_tuesday_content"));
								db.setTuesdayId(data.optString("drc_tuesday_id"));
								db.setWednesdayContent(data.optString("drc_wednesday_content"));
								db.setWednesdayId(data.optString("drc_wednesday_id"));
								db.setThursdayContent(data.optString("drc_thursday_content"));
								db.setThursdayId(data.optString("drc_thursday_id"));
								db.setFridayContent(data.optString("drc_friday_content"));
								db.setFridayId(data.optString("drc_friday_id"));
								db.setSatdayContent(data.optString("drc_saturday_content"));
								db.setSatdayId(data.optString("drc_saturday_id"));
								db.setSundayContent(data.optString("drc_sunday_content"));
								db.setSundayId(data.optString("drc_sunday_id"));
							}
						} else {
							Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context,getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError)
								|| (error instanceof AuthFailureError)) {
							HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,getResources().getString(R.string.othererror));
						}
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the list screen, any result other than RESULT_OK is used as a position in
		// MainLogic's dish list, and the recipe at that position is loaded. This relies on the
		// list being filled when the result arrives.
		if(requestCode==10001){
			if(resultCode!=RESULT_OK){
				reqForDish(MainLogic.getIns().getDishlist().get(resultCode).getId());
			}
		}
		if(requestCode==10005){
			// The edit screen signals a save with result code 3 and returns the recipe id as the
			// "id" extra. That recipe is then reloaded, so the views and db show the saved values.
			if(resultCode==3){
				if(data!=null){
					String id = data.getStringExtra("id");
					reqForDish(id);
				}
			}
		}
	}
	/**
	 * handleMessage has an empty body, so any message posted to this handler is dropped.
	 */
	public final Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		}
	};
}

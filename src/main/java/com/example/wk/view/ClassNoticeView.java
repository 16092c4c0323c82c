/*
 * Shows a paged, pull-to-refresh list of class notices, fetching pages with Volley and storing the
 * parsed notices in the shared list held by MainLogic. The stored "root" config value picks the
 * header styling and what the right button does: it opens a class picker or asks the activity to
 * add a notice. It also picks the request method: the whole-school request when root is 0 and
 * isAll is set, the class request otherwise. Both request methods share nowPage, total, loading
 * and the progress dialog, and pass successful data to initData before rebinding or refreshing the
 * adapter. Navigation, replies and adding go to ClassNoticeMainActivity through its static handler
 * messages.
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
import com.example.wk.activity.ClassNoticeMainActivity;
import com.example.wk.adapter.ClassNoticeAdapter;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.ClassNotice;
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

public class ClassNoticeView extends RelativeLayout implements View.OnClickListener{
	private Context ctx;
	/**
	 * This view's own Volley queue; its requests are tagged with the view, so cancelAll(this)
	 * drops only this view's requests.
	 */
	private RequestQueue mrq;
	private ProgressDialog pd;
	/**
	 * Next page to request, starting at 1; it is advanced only after a page is parsed
	 * successfully.
	 */
	private int nowPage=1;
	private int limit=10;
	/**
	 * Item count reported by the server; reset to 1 together with nowPage whenever paging
	 * restarts.
	 */
	private int total=1;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private RelativeLayout top;
	private TextView rightBtn;
	private ClassNoticeAdapter adapter;
	private ImageButton leftBtn;//左侧按键
	private ImageView line;
	private TextView className;
	/**
	 * Inflates the layout into this view, creates the queue and wires the widgets, then starts the
	 * first load: class notices when root is nonzero, otherwise the whole-school list with isAll
	 * set.
	 */
	public ClassNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx=context;
		LayoutInflater.from(context).inflate(R.layout.classnotice, this);
		mrq=Volley.newRequestQueue(context);
		initView();

		if(ConfigApp.getConfig().getInt("root", 0)!=0)
		reqGetNoticeList(true);
		else if(ConfigApp.getConfig().getInt("root", 0)==0)
		{
			isAll=true;
			reqGetSchoolNoticeList(true);
		}
	}
	/**
	 * Turns one page of server data into ClassNotice objects and appends them to the shared list,
	 * clearing that list first for page one, and records total for the paging check.
	 */
	private void initData(JSONObject data2) {
		if(nowPage==1)
			MainLogic.getIns().getClassNotice().clear();
		total=data2.optInt("total");
		List<ClassNotice> cnlist = new ArrayList<ClassNotice>();
		JSONArray jsonArray=data2.optJSONArray("items");
		for(int i=0;i<jsonArray.length();i++)
		{
			JSONObject jsonObject=jsonArray.optJSONObject(i);
			ClassNotice cn = new ClassNotice();
			cn.setDay(jsonObject.optString("cne_modify_time"));
			cn.setName(jsonObject.optString("usr_name"));
			cn.setIsRead(jsonObject.optInt("cnr_is_read"));
			cn.setContent(jsonObject.optString("cne_content"));
			cn.setId(jsonObject.optString("cne_id"));
			cn.setCount(jsonObject.optInt("cne_count"));
			cn.setHead(jsonObject.optString("usr_avatar"));
			cn.setTop(jsonObject.optString("gra_year"));
			// selfSend is true only when the field is the string "0"; a missing field gives an
			// empty string and so false.
			cn.setSelfSend(jsonObject.optString("cnr_is_self_send").equals("0")?true:false);
			JSONArray replyArray = jsonObject.optJSONArray("cny_items");
			// A notice without a cny_items array keeps no reply lines.
			if(replyArray!=null)
			{
			for(int j=0;j<replyArray.length();j++)
			{
				JSONObject jobj=replyArray.optJSONObject(j);
				// Only reply indexes 0 to 2 are stored; any later replies are read but dropped.
				if(j==0)
				{
					cn.setName1(jobj.optString("usr_name"));
					cn.setLine1(jobj.optString("cny_content"));
				}
				else if(j==1)
				{
					cn.setName2(jobj.optString("usr_name"));
					cn.setLine2(jobj.optString("cny_content"));
				}
				else if(j==2)
				{
					cn.setName3(jobj.optString("usr_name"));
					cn.setLine3(jobj.optString("cny_content"));
				}
			}
			}
			// show the year header when the grade year differs from the previous notice
			if(nowPage==1&&i==0)
			{
				cn.setShow(false);
			}
			else if(i==0&&MainLogic.getIns().getClassNotice().size()>0)
			{
				cn.setShow(!(MainLogic.getIns().getClassNotice().get(MainLogic.getIns().getClassNotice().size()-1).getTop().equals(cn.getTop())||StringUtil.isStringEmpty(MainLogic.getIns().getClassNotice().get(MainLogic.getIns().getClassNotice().size()-1).getTop())));
			}
			else if(cnlist.size()>0)
			{
				cn.setShow(!(cnlist.get(cnlist.size()-1).getTop().equals(cn.getTop())||StringUtil.isStringEmpty(cnlist.get(cnlist.size()-1).getTop())));
			}
			cnlist.add(cn);
		}
		MainLogic.getIns().getClassNotice().addAll(cnlist);
	}
	/**
	 * Restarts paging from page one and reloads in the current mode; the whole-school request is
	 * used only when root is 0 and isAll is set.
	 */
	public void getListPageOne()
	{
		nowPage=1;
		total=1;
		if(ConfigApp.getConfig().getInt("root", 0)==0&&isAll==true)
		{
			reqGetSchoolNoticeList(true);
		}
		else
		reqGetNoticeList(true);
	}
	/**
	 * Looks up the widgets and hooks end-of-list loading to whichever request matches isAll. It
	 * styles the header per root value; any other value leaves the layout defaults.
	 */
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if(isAll==true)
							reqGetSchoolNoticeList(false);
						else
						reqGetNoticeList(false);
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		top = (RelativeLayout) findViewById(R.id.top);
		rightBtn = (TextView) findViewById(R.id.noticesend);
		rightBtn.setOnClickListener(this);
		leftBtn=(ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		line=(ImageView)findViewById(R.id.line);
		className=(TextView)findViewById(R.id.classname);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// positions are offset by the pull-to-refresh header
				MainLogic.getIns().getClassNotice().get(arg2-1).setIsRead(1);
				// Only root 1 refreshes the list at once so the read mark shows; the item index is
				// then sent with the TO_REPLY message.
				if(ConfigApp.getConfig().getInt("root", -1)==1)
					adapter.notifyDataSetChanged();
				ClassNoticeMainActivity.sendHandlerMessage(ClassNoticeMainActivity.TO_REPLY, arg2-1);
			}
		});
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setBackgroundResource(R.drawable.topbtn_brown);
			rightBtn.setText(R.string.shaixuan);
			rightBtn.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			className.setVisibility(View.VISIBLE);
			className.setText(R.string.quan__xiao);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
			rightBtn.setVisibility(View.VISIBLE);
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
		// Checked after the switch, so is_graduate 0 hides the right button for every root value.
		if(ConfigApp.getConfig().getInt("is_graduate", 1)==0)
			rightBtn.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			ClassNoticeMainActivity.sendHandlerMessage(ClassNoticeMainActivity.TO_BACK, null);
			break;
		case R.id.noticesend:
			// For root 0 the button opens the class picker; other roles ask the activity to add a
			// notice.
			if(ConfigApp.getConfig().getInt("root", 0)==0)
			{
				ClassPickerUtil.showClassPicker(ctx,null, null, null, new ClassPickerUtil.ClassPickerCallBack() {
					
					@Override
					public void callback(String str, String name) {
						// The whole-school label switches back to the school list. Any other
						// choice becomes the current class in MainLogic, because reqGetNoticeList
						// reads that id for root 0.
						if(str.equals("全校"))
						{
							nowPage=1;
							total=1;
							isAll=true;
							className.setText(R.string.quan__xiao);
							reqGetSchoolNoticeList(true);
						}
						else{
						nowPage=1;
						total=1;
						isAll=false;
						ClassInfo c=new ClassInfo();
						c.setId(str);
						c.setClassName(name);
						MainLogic.getIns().setCurClass(c);
						className.setText(name);
						reqGetNoticeList(true);
						}
					}
				});
			}
			else ClassNoticeMainActivity.sendHandlerMessage(ClassNoticeMainActivity.TO_ADD, null);
			break;
		default:
			break;
		}
	}
	/**
	 * Field initializers run before the constructor body, so the constructor's isAll=true is kept
	 * even though these fields are declared below it.
	 */
	private boolean isAll=false;
	private boolean loading=false;
	/**
	 * Requests one page of notices for a whole school. Paging stops once loaded pages cover total:
	 * with limit 10 and total 25, after three pages nowPage is 4 and 30 is not below 25, so a
	 * toast is shown instead.
	 */
	private void reqGetSchoolNoticeList(final boolean firstpage) {
		if (nowPage == 1||(nowPage-1)*limit<total) {
		} else {
			Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_LONG).show();
			return;
		}
		// Scroll-triggered loads are dropped while one is running; first-page loads go ahead, and
		// cancelAll discards the pending request so a stale page is not appended.
		if (!firstpage && loading) {
			return;
		}
		mrq.cancelAll(this);
		loading = true;
		if (firstpage) {
			// An earlier dialog is dismissed before a new one is shown, so only one stays open.
			if (pd != null) pd.dismiss();
			pd = ProgressDialog.show(ctx, "", "正在加载...");
		}
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// With more than one school known, the selected school's id is sent; otherwise the
			// stored schoolId.
			if(MainLogic.getIns().getSchools().size()>1)
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			else
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("page", nowPage+"");
			data.put("limit", limit+"");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v2.headmaster.class.notice.school.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole param object is sent as the params query value of a POST.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Request.Method.POST, "http://admin.wk.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Code "0" means success; only then, with non-null data, is the page
						// stored and nowPage advanced, so a failed page is retried on the next
						// request.
						if (returnCode.equals("0")) {
							if (data != null) {
								initData(data);
								if (nowPage == 1) {
									// Page one creates and attaches a new adapter; later pages
									// only notify the existing one of appended items.
									adapter = new ClassNoticeAdapter(ctx);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								nowPage++;
							}
						} else {
							Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
						}
						// Both listeners clear loading, close the dialog and end the refresh state
						// whatever the outcome.
						loading = false;
						pd.dismiss();
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						pd.dismiss();
						mPullRefreshListView.onRefreshComplete();
						// Errors map to three messages: timeout, network or auth failure, and
						// everything else.
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(ctx, getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError)
								|| (error instanceof AuthFailureError)) {
							HttpUtil.showToast(ctx, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(ctx, getResources().getString(R.string.othererror));
						}
					}
				});
		// Tagging with this view lets a later cancelAll(this) reach this request.
		jr.setTag(this);
		mrq.add(jr);
		mrq.start();
	
	}
	/**
	 * Requests one page of notices for one class, with the same paging guard, cancellation and
	 * response handling as the school request. Root 0 uses the headmaster endpoint and the class
	 * chosen in the picker; other roles use their configured classId.
	 */
	private void reqGetNoticeList(final boolean firstpage) {
		if (nowPage == 1||(nowPage-1)*limit<total) {
		} else {
			Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_LONG).show();
			return;
		}
		if (!firstpage && loading) {
			return;
		}
		mrq.cancelAll(this);
		loading = true;
		if (firstpage) {
			if (pd != null) pd.dismiss();
			pd = ProgressDialog.show(ctx, "", "正在加载...");
		}
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			if(ConfigApp.getConfig().getInt("root", 0)!=0)
			data.put("cls_id",ConfigApp.getConfig().getString("classId", ""));
			else
			data.put("cls_id",MainLogic.getIns().getCurClass().getId()+"");
			data.put("page", nowPage+"");
			// usr_role is root plus one, so root 1 sends "2"; a missing root sends "-1".
			data.put("usr_role", (ConfigApp.getConfig().getInt("root", -2)+1)
					+ "");
			data.put("limit", limit + "");
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			if(ConfigApp.getConfig().getInt("root", 0)!=0) 
				param.put("biz", "com.api.v2.class.notice.find");
			else
				param.put("biz", "com.api.v2.headmaster.class.notice.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(
				Request.Method.POST, "http://admin.wk.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							if (data != null) {
								initData(data);
								if (nowPage == 1) {
									adapter = new ClassNoticeAdapter(ctx);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								nowPage++;
							}
						} else {
							Toast.makeText(ctx, returnMessage, Toast.LENGTH_LONG).show();
						}
						loading = false;
						pd.dismiss();
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						pd.dismiss();
						mPullRefreshListView.onRefreshComplete();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(ctx, getResources().getString(R.string.timeouterror));
						} else if ((error instanceof NetworkError)
								|| (error instanceof AuthFailureError)) {
							HttpUtil.showToast(ctx, getResources().getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(ctx, getResources().getString(R.string.othererror));
						}
					}
				});
		jr.setTag(this);
		mrq.add(jr);
		mrq.start();
	}
	/**
	 * Stops the queue's dispatchers once the view is detached from its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mrq.stop();
		super.onDetachedFromWindow();
	}
}

/*
 * Builds a school home screen with an auto-scrolling image banner, a tab row and one list view
 * that shows news, notices or photo albums. The list view's adapter is swapped by tab. The integer
 * config value "root" sets which school id goes into requests, which header and bottom bars
 * appear, and whether the send and delete buttons are wired. News, notices and albums are fetched
 * with Volley POST requests and stored in MainLogic lists, and the matching adapter is then
 * notified. News and notices page forward on pull-up. The banner and the album-creation calls go
 * through HttpUtil instead of Volley.
 */
package com.example.wk.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.activity.AddPhotoActivity2;
import com.example.wk.activity.MainActivity00;
import com.example.wk.activity.MainActivity11;
import com.example.wk.activity.MainActivity22;
import com.example.wk.activity.SchoolIntroductionActivity;
import com.example.wk.activity.SchoolNewsDetailActivity;
import com.example.wk.activity.SchoolNewsSendActivity;
import com.example.wk.activity.SchoolNoticeDetailActivity;
import com.example.wk.activity.SchoolNoticeSendActivity;
import com.example.wk.activity.SchoolPhotoAlbumActivity2;
import com.example.wk.adapter.ImagePagerAdapter;
import com.example.wk.adapter.SchoolNewsAdapter2;
import com.example.wk.adapter.SchoolNoticeAdapter2;
import com.example.wk.adapter.SchoolPhotoAdapter;
import com.example.wk.bean.AlbumBean;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.SchoolNewsBean;
import com.example.wk.bean.SchoolNoticeBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ApiRequest;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wk.view.BaseListView;
import com.example.wk.view.MyPullToRefreshScrollView;
import com.example.wk.view.MyScrollView;
import com.example.wk.view.autoscroll.AutoScrollViewPager;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both tab rows, the left button and the root-0 send and delete
 * buttons, and onClick dispatches on the view id.
 */
public class LeftFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Set from getActivity() in onCreate and used for every toast, dialog, intent, inflater and
	 * the Volley queue, so it is only valid from onCreate onward.
	 */
	private Context context;
	private Intent intent;
	private BaseListView listView;
	/**
	 * Each tab exists twice, as itemN and itemN2. onClick handles both ids the same way, so the
	 * two rows always show the same selection.
	 */
	private RelativeLayout item1,item2,item3,item4;
	private RelativeLayout item12,item22,item32,item42;
	/**
	 * The jiao images mark the selected tab (VISIBLE) and the tv labels show it by size: 15 for
	 * the selected tab, 12 for the others.
	 */
	private ImageView jiao1,jiao2,jiao3,jiao4,jiao12,jiao22,jiao32,jiao42;
	private TextView tv1,tv2,tv3,tv4,tv12,tv22,tv32,tv42;
	/**
	 * One-based page numbers: page2 for news, page3 for notices. A value of 1 means the response
	 * replaces the stored list; any higher value appends to it.
	 */
	private int page2=1,page3=1,page4=1;
	/**
	 * Server totals, recorded only from page-1 responses. Pull-up asks for more only while
	 * page*limit < total, e.g. total 25 with limit 10 allows pages 2 and 3, then 3*10=30 is not
	 * below 25, so "no more data" is shown.
	 */
	private int total2 = 0,total3 = 0,total4 = 0;
	/**
	 * Page size sent as "limit" with news and notice requests, and also the step used in the
	 * pull-up check.
	 */
	private int limit=10;
	/**
	 * Created lazily in onCreateView, so a recreated view reuses the same queue. It is stopped in
	 * onDestroy.
	 */
	private RequestQueue mrq;
	private RelativeLayout top;
	private LinearLayout menuLayout,menuLayout2;
	private TextView schoolName;
	private LinearLayout bottomLayout2,bottomLayout3,bottomLayout4;
	private TextView deleteTv2,sendTv2;
	private TextView deleteTv3,sendTv3;
	private TextView deleteTv4,sendTv4;
	private ImageView midImg;
	
	private AutoScrollViewPager viewpager;
	
	//校园新闻
	private SchoolNewsAdapter2 adapter2;
	//校园公告
	private SchoolNoticeAdapter2 adapter3;
	//校园相册
	private SchoolPhotoAdapter adapter4;
	/**
	 * type selects the adapter, what a row click opens, what pull-up does and what onResume
	 * reloads. It starts as NEWS to match the adapter first set in initView.
	 */
	private final int NEWS = 2,NOTICE = 3,PHOTO = 4;
	private int type = NEWS; //切换按钮的标志
	/**
	 * Edit-mode flags toggled by the three delete buttons. Each toggle is copied onto every bean
	 * of the matching MainLogic list before its adapter is notified.
	 */
	private boolean isEdit2 = false,isEdit3 = false,isEdit4=false;
	
	private MyScrollView mScrollView;
	
	private MyPullToRefreshScrollView refreshView;
	
	private LinearLayout dotLayout;
	
	/**
	 * Banner image URLs given to the ImagePagerAdapter. reqForIntroduce clears and refills this
	 * same list and then notifies the adapter, instead of assigning a new list.
	 */
	private List<String> imgAddList = new ArrayList<>();
	
	private ImagePagerAdapter imageAdapter;
	
	private RelativeLayout bottomLayout;
	
	/**
	 * One indicator dot per banner image, kept at the same size and order as imgAddList so a page
	 * index can pick its dot.
	 */
	private List<ImageView>dotList=new ArrayList<>();
	
	private ImageButton leftBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the hosting activity as the context for everything that follows.
		this.context = this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates without a parent, then wires views before the request queue exists. The
		// requests below need mrq, so initView must not send anything that uses it.
		View view = inflater.inflate(R.layout.fragment_left, null);
		initView(view);
		if (mrq == null) mrq = Volley.newRequestQueue(context);
		// A missing root reads as -1 and also loads news here. For root 0 the first news load
		// comes from onResume, which reloads the current tab (NEWS at start).
		if(ConfigApp.getConfig().getInt("root", -1)!=0){
			this.requestForSchoolNews();
		}
		// The banner request runs for every root value on each view creation.
		reqForIntroduce();
		return view;
	}
	
	/**
	 * Makes onStart scroll to the top only once per fragment instance, so later restarts keep the
	 * user's scroll position.
	 */
	private boolean first = true;
	@Override
	public void onStart() {
		super.onStart();
		if (first) {
			first = false;
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	/**
	 * Looks up every view, applies the per-root header, bottom bar and listeners, creates the
	 * three adapters, then sets up row clicks, pull-up paging and the banner.
	 */
	private void initView(View view){
		this.viewpager = (AutoScrollViewPager)view.findViewById(R.id.pager);
		this.menuLayout = (LinearLayout)view.findViewById(R.id.menuLayout);
		this.menuLayout2 = (LinearLayout)view.findViewById(R.id.menuLayout2);
		refreshView 	= (MyPullToRefreshScrollView)view.findViewById(R.id.scrollView);
		// The pull-to-refresh wrapper holds the real scroll view, which is what onStart scrolls
		// and what follows the pager and second menu row.
		mScrollView 	= (MyScrollView)refreshView.getRefreshableView();
		dotLayout 		= (LinearLayout)view.findViewById(R.id.dotLayout);
		listView		= (BaseListView) view.findViewById(R.id.listView);
		item1			= (RelativeLayout) view.findViewById(R.id.item1);
		item1.setOnClickListener(this);
		item2			= (RelativeLayout) view.findViewById(R.id.item2);
		item2.setOnClickListener(this);
		item3			= (RelativeLayout) view.findViewById(R.id.item3);
		item3.setOnClickListener(this);
		item4			= (RelativeLayout) view.findViewById(R.id.item4);
		item4.setOnClickListener(this);
		item12			= (RelativeLayout) view.findViewById(R.id.item12);
		item12.setOnClickListener(this);
		item22			= (RelativeLayout) view.findViewById(R.id.item22);
		item22.setOnClickListener(this);
		item32			= (RelativeLayout) view.findViewById(R.id.item32);
		item32.setOnClickListener(this);
		item42			= (RelativeLayout) view.findViewById(R.id.item42);
		item42.setOnClickListener(this);
		jiao1			= (ImageView) view.findViewById(R.id.jiao1);
		jiao2			= (ImageView) view.findViewById(R.id.jiao2);
		jiao3			= (ImageView) view.findViewById(R.id.jiao3);
		jiao4			= (ImageView) view.findViewById(R.id.jiao4);
		jiao12			= (ImageView) view.findViewById(R.id.jiao12);
		jiao22			= (ImageView) view.findViewById(R.id.jiao22);
		jiao32			= (ImageView) view.findViewById(R.id.jiao32);
		jiao42			= (ImageView) view.findViewById(R.id.jiao42);
		tv1				= (TextView) view.findViewById(R.id.tv1);
		tv2				= (TextView) view.findViewById(R.id.tv2);
		tv3				= (TextView) view.findViewById(R.id.tv3);
		tv4				= (TextView) view.findViewById(R.id.tv4);
		tv12			= (TextView) view.findViewById(R.id.tv12);
		tv22			= (TextView) view.findViewById(R.id.tv22);
		tv32			= (TextView) view.findViewById(R.id.tv32);
		tv42			= (TextView) view.findViewById(R.id.tv42);
		// News starts as the selected tab, so its two labels start at the selected size of 15.
		tv2.setTextSize(15);
		tv22.setTextSize(15);
		top 			= (RelativeLayout) view.findViewById(R.id.top);
		schoolName 	= (TextView) view.findViewById(R.id.schoolname);
		bottomLayout2 	= (LinearLayout) view.findViewById(R.id.bottomLayout2);
		deleteTv2 	= (TextView) view.findViewById(R.id.deleteTv2);//删除
		sendTv2 	= (TextView) view.findViewById(R.id.sendTv2);//发新闻
		bottomLayout3 	= (LinearLayout) view.findViewById(R.id.bottomLayout3);
		deleteTv3 	= (TextView) view.findViewById(R.id.deleteTv3);//删除
		sendTv3 	= (TextView) view.findViewById(R.id.sendTv3);//发公告
		bottomLayout4 	= (LinearLayout) view.findViewById(R.id.bottomLayout4);
		deleteTv4 	= (TextView) view.findViewById(R.id.deleteTv4);//删除
		sendTv4 	= (TextView) view.findViewById(R.id.sendTv4);//新建相册
		leftBtn 	= (ImageButton) view.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);//底部发送布局
		// With root 0 the delete and send buttons get listeners, the news bar is shown and the
		// name comes from MainLogic's current school. With root 1 or 2 the name comes from config
		// and the whole bottom area is hidden. Other values change nothing here.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			deleteTv2.setOnClickListener(this);
			sendTv2.setOnClickListener(this);
			bottomLayout2.setVisibility(View.VISIBLE);//相应布局显示
			deleteTv3.setOnClickListener(this);
			sendTv3.setOnClickListener(this);
			deleteTv4.setOnClickListener(this);
			sendTv4.setOnClickListener(this);
			//背景图片设值
			schoolName.setText(MainLogic.getIns().getCurSchool().getName());
			top.setBackgroundResource(R.drawable.ld_topbg);
			break;
		case 1:
			schoolName.setText(ConfigApp.getConfig().getString("schoolName", ""));
			top.setBackgroundResource(R.drawable.a2_bg1);
			bottomLayout.setVisibility(View.GONE);
			break;
		case 2:
			schoolName.setText(ConfigApp.getConfig().getString("schoolName", ""));
			top.setBackgroundResource(R.drawable.bg_top);
			bottomLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// The three adapters are built once and swapped into the single list view by onClick, so
		// each keeps its own state across tab changes.
		adapter2 = new SchoolNewsAdapter2(context);
		adapter3 = new SchoolNoticeAdapter2(context);
		adapter4 = new SchoolPhotoAdapter(context, 0);
		listView.setAdapter(adapter2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (type) {
				case NEWS:
					intent = new Intent(context,SchoolNewsDetailActivity.class);
					intent.putExtra("id", MainLogic.getIns().getSnb().get(position).getId());
					//设置本次浏览次数
					MainLogic.getIns().getSnb().get(position).setCount(""+(Integer.parseInt(MainLogic.getIns().getSnb().get(position).getCount())+1));
					startActivity(intent);
					adapter2.notifyDataSetChanged();
					break;
				case NOTICE:
					intent = new Intent(context,SchoolNoticeDetailActivity.class);
					// Notices open by their sncId, not by the separate id field that
					// requestForSchoolNotice also stores.
					intent.putExtra("id", MainLogic.getIns().getSchoolNotices().get(position).getSncId());
					startActivity(intent);
					//设置本次浏览次数
					MainLogic.getIns().getSchoolNotices().get(position).setCount(""+(Integer.parseInt(MainLogic.getIns().getSchoolNotices().get(position).getCount())+1));
					adapter3.notifyDataSetChanged();
					break;
				case PHOTO:
					intent = new Intent(context,SchoolPhotoAlbumActivity2.class);
					// Opens the album in mode 0 with its name and id; nothing is changed in the
					// list here.
					intent.putExtra("mode", 0);
					intent.putExtra("albumName", MainLogic.getIns().getPhotoAlbumList2().get(position).getName());
					intent.putExtra("albumId", MainLogic.getIns().getPhotoAlbumList2().get(position).getId());
					startActivity(intent);
					break;

				default:
					break;
				}
				
			}
		});
		
		// Hands the banner pager and the second menu row to the scroll view so it can react to
		// scrolling.
		mScrollView.listenerFlowViewScrollState(viewpager,menuLayout2);
		
		//设置刷新监听
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				switch (type) {
				case NEWS:
					// Loads the next page only while the pages already fetched cover fewer than
					// total2 rows. The refresh indicator is closed as soon as the request is
					// queued, not when the response arrives.
					if(page2*limit<total2){
						page2++;
						requestForSchoolNews();
						refreshView.onRefreshComplete();
					}else{
						refreshView.onRefreshComplete();
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					break;
				case NOTICE:
					if(page3*limit<total3){
						page3++;
						requestForSchoolNotice();
						refreshView.onRefreshComplete();
					}else{
						refreshView.onRefreshComplete();
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					break;
				case PHOTO:
					// Albums come back in one response with no paging, so pull-up only closes the
					// indicator.
					refreshView.onRefreshComplete();
					break;

				default:
					break;
				}
			}
		});
		 initViewPager(view);
	}

	private void initViewPager(View view) {
		ImageView imageView = new ImageView(context);
		// Infinite looping lets pager positions grow past the image count, and the page listener
		// maps them back with a modulus. The drawable is passed as the adapter's default image.
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.defaultbg1).setInfiniteLoop(true);
		viewpager.setAdapter(imageAdapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Pages turn every 5000 ms, and the factor of 5 slows each automatic swipe. onPause and
		// onResume stop and restart this scrolling.
		viewpager.setInterval(5000);
		viewpager.startAutoScroll();
		viewpager.setAutoScrollDurationFactor(5);
		viewpager.setCurrentItem(0);
	}
	
	private static Handler mHandler;

	@Override
	public void onClick(View v) {
		Intent intent;
		// Any id not listed falls through to default and is ignored.
		switch (v.getId()) {
		case R.id.leftBtn:
			// The left button sends TO_PAGE with 1 to whichever main activity matches root. With
			// any other root value it does nothing.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				MainActivity00.sendHandlerMessage(MainActivity00.TO_PAGE, 1);
				break;
			case 1:
				MainActivity11.sendHandlerMessage(MainActivity11.TO_PAGE, 1);
				break;
			case 2:
				MainActivity22.sendHandlerMessage(MainActivity22.TO_PAGE, 1);
				break;
			default:
				break;
			}
			break;
		case R.id.item1:
		case R.id.item12:
			intent = new Intent(context, SchoolIntroductionActivity.class);
			startActivity(intent);
			break;
		case R.id.item2:
		case R.id.item22:
			// Selecting a tab updates both tab rows, swaps the adapter and fetches only when the
			// cached list is empty. Otherwise the list already held in MainLogic is shown again.
			type = NEWS;
			jiao1.setVisibility(View.GONE);
			jiao2.setVisibility(View.VISIBLE);
			jiao3.setVisibility(View.GONE);
			jiao4.setVisibility(View.GONE);
			jiao12.setVisibility(View.GONE);
			jiao22.setVisibility(View.VISIBLE);
			jiao32.setVisibility(View.GONE);
			jiao42.setVisibility(View.GONE);
			
			tv2.setTextSize(15);
			tv3.setTextSize(12);
			tv4.setTextSize(12);
			tv22.setTextSize(15);
			tv32.setTextSize(12);
			tv42.setTextSize(12);
			
			listView.setAdapter(adapter2);
			if(MainLogic.getIns().getSnb().size()==0){
				// page2 goes back to 1 so the fetch replaces the list and re-reads total2.
				page2=1;
				requestForSchoolNews();
			}
			// Only root 0 has per-tab bottom bars. The other roots hid the whole bottom layout in
			// initView.
			if(ConfigApp.getConfig().getInt("root", -1)==0){
				bottomLayout2.setVisibility(View.VISIBLE);
				bottomLayout3.setVisibility(View.GONE);
				bottomLayout4.setVisibility(View.GONE);
			}
			break;
		case R.id.item4:
		case R.id.item42:
			type = PHOTO;
			jiao1.setVisibility(View.GONE);
			jiao2.setVisibility(View.GONE);
			jiao3.setVisibility(View.GONE);
			jiao4.setVisibility(View.VISIBLE);
			jiao12.setVisibility(View.GONE);
			jiao22.setVisibility(View.GONE);
			jiao32.setVisibility(View.GONE);
			jiao42.setVisibility(View.VISIBLE);
			
			tv2.setTextSize(12);
			tv3.setTextSize(12);
			tv4.setTextSize(15);
			tv22.setTextSize(12);
			tv32.setTextSize(12);
			tv42.setTextSize(15);
			
			listView.setAdapter(adapter4);
			// The album list has no page counter, so an empty list just triggers a full fetch.
			if(MainLogic.getIns().getPhotoAlbumList2().size()==0){
				this.requestForPhotoList();
			}
			if(ConfigApp.getConfig().getInt("root", -1)==0){
				bottomLayout2.setVisibility(View.GONE);
				bottomLayout3.setVisibility(View.GONE);
				bottomLayout4.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.item3:
		case R.id.item32:
			type = NOTICE;
			jiao1.setVisibility(View.GONE);
			jiao2.setVisibility(View.GONE);
			jiao3.setVisibility(View.VISIBLE);
			jiao4.setVisibility(View.GONE);
			jiao12.setVisibility(View.GONE);
			jiao22.setVisibility(View.GONE);
			jiao32.setVisibility(View.VISIBLE);
			jiao42.setVisibility(View.GONE);
			
			tv2.setTextSize(12);
			tv3.setTextSize(15);
			tv4.setTextSize(12);
			tv22.setTextSize(12);
			tv32.setTextSize(15);
			tv42.setTextSize(12);
			
			listView.setAdapter(adapter3);
			if(MainLogic.getIns().getSchoolNotices().size()==0){
				page3=1;
				requestForSchoolNotice();
			}
			if(ConfigApp.getConfig().getInt("root", -1)==0){
				bottomLayout2.setVisibility(View.GONE);
				bottomLayout3.setVisibility(View.VISIBLE);
				bottomLayout4.setVisibility(View.GONE);
			}
			break;
		case R.id.sendTv2:
			intent = new Intent(context,SchoolNewsSendActivity.class);
			startActivity(intent);
			break;
		case R.id.deleteTv2:
			// Each press flips news edit mode, marks every loaded news bean with the new flag and
			// swaps the button text between its done and delete labels.
			isEdit2 = !isEdit2;
			for (int i = 0; i < MainLogic.getIns().getSnb().size(); i++) {
				MainLogic.getIns().getSnb().get(i).setEdit(isEdit2);
			}
			if(isEdit2){
				deleteTv2.setText("完成");
			}else{
				deleteTv2.setText("删除");
			}
			adapter2.notifyDataSetChanged();
			break;
		case R.id.sendTv3:
			intent = new Intent(context,SchoolNoticeSendActivity.class);
			startActivity(intent);
			break;
		case R.id.deleteTv3:
			isEdit3 = !isEdit3;
			for (int i = 0; i < MainLogic.getIns().getSchoolNotices().size(); i++) {
				MainLogic.getIns().getSchoolNotices().get(i).setEdit(isEdit3);
			}
			if(isEdit3){
				deleteTv3.setText("完成");
			}else{
				deleteTv3.setText("删除");
			}
			adapter3.notifyDataSetChanged();
			break;
		case R.id.sendTv4:
			// Album creation goes through a name dialog first, unlike news and notices, which open
			// their own send screens.
			showCreateDialog();
			break;
		case R.id.deleteTv4:
			isEdit4 = !isEdit4;
			for (int i = 0; i < MainLogic.getIns().getPhotoAlbumList2().size(); i++) {
				MainLogic.getIns().getPhotoAlbumList2().get(i).setEdit(isEdit4);
			}
			if(isEdit4){
				deleteTv4.setText("完成");
			}else{
				deleteTv4.setText("删除");
			}
			adapter4.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends page page2 of school news. The request JSON {biz, data:{sch_id, page, limit,
	 * usr_token}} is serialized into the "params" query parameter of a POST with a null body. The
	 * callback then fills or extends MainLogic's news list.
	 */
	public void requestForSchoolNews() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {

			// Root 0 uses MainLogic's current school id; every other root, including a missing
			// one, uses the stored schoolId.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;

			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			data.put("page", page2);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			
			param.put("biz", "com.api.v1.school.news.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.kindergarten.example/api" + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success. Any other code shows the server's
						// message and leaves the stored list unchanged.
						if (returnCode.equals("0")) {
							List<SchoolNewsBean> snblist = new ArrayList<SchoolNewsBean>();
							JSONArray items = data.optJSONArray("items");
							if(items!=null){
								for (int i = 0; i < items.length(); i++) {
									SchoolNewsBean snb = new SchoolNewsBean();
									JSONObject jobj = items.optJSONObject(i);
									snb.setContent(jobj.optString("snw_content"));
									snb.setTime(jobj.optString("snw_create_time"));
									snb.setTitle(jobj.optString("snw_title"));
									snb.setId(jobj.optString("snw_id"));
									// The count is kept as a string built from optInt, so a
									// missing visit_count becomes "0".
									snb.setCount(""+jobj.optInt("visit_count"));
									JSONArray imgs = jobj.optJSONArray("pho_items");
									// Only the first photo's URL is kept as the news image; news
									// with no photos keeps no image.
									if (imgs!=null&&imgs.length()>0) {
										snb.setImg(imgs.optJSONObject(0).optString("snp_url"));
									}
									snblist.add(snb);
								}
							}
							//设置数据到MainLogic
							if(page2==1){
								total2 = data.optInt("total");
								MainLogic.getIns().setSnb(snblist);
							}else{
								MainLogic.getIns().addSnb(snblist);
							}
							adapter2.notifyDataSetChanged();
						} else {
							Toast.makeText(context,returnMessage, Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastError(error);
					}
				});
		LogUtil.e("biz", param.optString("biz"));
		// Volley's start() stops any running dispatchers and starts new ones, so calling it after
		// each add keeps the queue running.
		mrq.add(jr);
		mrq.start();
	}
	

	/**
	 * Mirrors requestForSchoolNews with page3, total3 and the notice biz, and fills MainLogic's
	 * notice list instead.
	 */
	public void requestForSchoolNotice() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {

			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;

			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			data.put("page", page3);
			data.put("limit", limit);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			
			
			param.put("biz", "com.api.v1.school.notice.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.kindergarten.example/api" + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							List<SchoolNoticeBean> snblist = new ArrayList<SchoolNoticeBean>();
							JSONArray items = data.optJSONArray("items");
							if(items!=null){
								for (int i = 0; i < items.length(); i++) {
									SchoolNoticeBean snb = new SchoolNoticeBean();
									JSONObject jobj = items.optJSONObject(i);
									snb.setContent(jobj.optString("snc_content"));
									snb.setTime(jobj.optString("snc_create_time"));
									snb.setTitle(jobj.optString("snc_title"));
									snb.setSncId(jobj.optString("snc_id"));
									snb.setCount(""+jobj.optInt("snc_visit_count"));
									// Both sncId, used to open the detail, and id are stored on
									// each notice.
									snb.setId(jobj.optString("id"));
									snblist.add(snb);
								}
							}
							//设置到MainLogic
							if(page3==1){
								total3 = data.optInt("total");
								MainLogic.getIns().setSchoolNotices(snblist);
							}else {
								// Later pages are appended straight onto the list returned by the
								// getter rather than through an add method as news does.
								MainLogic.getIns().getSchoolNotices().addAll(snblist);
							}
							adapter3.notifyDataSetChanged();
						} else {
							Toast.makeText(context,returnMessage,Toast.LENGTH_LONG).show();
						}
						LogUtil.e("response", response.toString());
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastError(error);
					}
				});
		LogUtil.e("biz", param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}

	/**
	 * Fetches all albums of the school at once and replaces MainLogic's album list. There is no
	 * page parameter.
	 */
	public void requestForPhotoList() {

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			// The default here is 0, not -1 as elsewhere, so a missing root takes the
			// current-school branch.
			if (ConfigApp.getConfig().getInt("root", 0)!= 0) {
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			} else {
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			}
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.school.album.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.kindergarten.example/api" + "?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.e("response", response.toString());
				String returnCode = response.optString("code");
				String returnMessage = response.optString("message");
				JSONObject data = response.optJSONObject("data");
				if (returnCode.equals("0")) {
					List<AlbumBean> albumList = new ArrayList<AlbumBean>();
					if (data != null) {
						JSONArray array = data.optJSONArray("items");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								AlbumBean ab = new AlbumBean();
								JSONObject obj = array.optJSONObject(i);
								ab.setId(obj.optString("sam_id"));
								ab.setName(obj.optString("sam_name"));
								// Keeps only the first ten characters after dashes become dots, so
								// a "yyyy-MM-dd HH:mm:ss" value becomes "yyyy.MM.dd".
								ab.setTime(obj.optString("sam_modify_time").replace("-", ".").substring(0, 10));
								ab.setCreateTime(obj.optString("sam_create_time").replace("-", ".").substring(0, 10));
								ab.setUper(obj.optString("usr_name"));
								JSONArray photos = obj.optJSONArray("pho_items");
								if (photos != null && photos.length() != 0) {
									String[] ps = new String[photos.length()];
									for (int j = 0; j < photos.length(); j++) {
										String ss = photos.optJSONObject(j).optString("spo_photo");
										// Empty photo names are kept as they are. Others have the
										// last character before the extension replaced by "1",
										// e.g. "a/pic0.jpg" becomes "a/pic1.jpg".
										if(!StringUtil.isStringEmpty(ss)){
											// 扩展名前的最后一个字符换成1
											String s = ss.substring(0, ss.lastIndexOf("."));
											String s2 = ss.substring(ss.lastIndexOf("."),ss.length());
											ss = s.substring(0, s.length()-1)+"1"+s2;
										}
										ps[j] = ss;
									}
									ab.setPhotos(ps);
								} else if (ConfigApp.getConfig().getInt("root", 0) != 0) {
									// root不为0时跳过没有图片的相册
									continue;
								}
								albumList.add(ab);
							}
						}
						

					}
					// Runs for every success response, so an answer with no data or no items
					// empties the stored album list.
					MainLogic.getIns().setPhotoAlbumList2(albumList);
					adapter4.notifyDataSetChanged();
				} else {
					Toast.makeText(context,returnMessage, Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("error", error.toString());
				toastError(error);
			}
		});
		LogUtil.e("biz", param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}

	/** Tells the user why a request failed, while the fragment is still attached. */
	private void toastError(VolleyError error) {
		if(isAdded()){
			ApiRequest.toastError(context, error);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the shared MainLogic lists so the next instance sees them empty. Tab switches
		// fetch only on empty lists, so this forces fresh loads.
		MainLogic.getIns().getSnb().clear();
		MainLogic.getIns().getSchoolNotices().clear();
		MainLogic.getIns().getPhotoAlbumList2().clear();
		// Stops the queue's dispatchers. Requests still queued are not delivered while it is
		// stopped.
		if (mrq != null) mrq.stop();
		super.onDestroy();
	}
	
	/**
	 * Asks for confirmation and sends the delete request only on the positive button; the negative
	 * button just closes the dialog.
	 */
	public void showDeleteNewsDialog(final String newsId) {
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("删除园所新闻")
				.setMessage("是否删除该园所新闻？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								requestForDeleteNews(newsId);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}
	
	/**
	 * Same confirmation flow as news, leading to requestForDeleteNotice.
	 */
	public void showDeleteNoticeDialog(final String noticeId) {
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("删除园所公告")
				.setMessage("是否删除该园所公告？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								requestForDeleteNotice(noticeId);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}
	
	/**
	 * Confirms album removal, whose message warns that all photos go with it, and then sends the
	 * delete request.
	 */
	public void showDeleteDialog(final String albumId) {
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("删除相册")
				.setMessage("删除相册将失去所有图片，是否确定？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								requestForDeleteAlbum(albumId);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();
	}

	/**
	 * Sends the album removal with the user id, the "newId" value as uac_id, the album id and the
	 * token.
	 */
	public void requestForDeleteAlbum(String albumId) {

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

		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.kindergarten.example/api" + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							Toast.makeText(context,"删除成功", Toast.LENGTH_LONG).show();
							
							// On success the album list is reloaded from the server, isEdit4 is
							// flipped and the button gets its delete label back.
							requestForPhotoList();
							isEdit4=isEdit4?false:true;
							deleteTv4.setText("删除");
						} else {
							Toast.makeText(context,returnMessage, Toast.LENGTH_LONG).show();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastError(error);
					}
				});
		LogUtil.e("biz", param.optString("biz"));
		mrq.add(jr);
		mrq.start();
	}
	/**
	 * Wraps the single news id in a one-element array under "id", with usr_id and no token, and
	 * uses the pc remove biz.
	 */
	public void requestForDeleteNews(String newsId) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray ids = new JSONArray();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			ids.put(newsId);
			data.put("id", ids);
			param.put("biz", "com.api.v1.pc.school.news.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.kindergarten.example/api" + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							Toast.makeText(context,"删除成功", Toast.LENGTH_LONG).show();
							// Resetting to page 1 makes the reload replace the news list, so the
							// deleted item disappears and total2 is refreshed.
							page2 = 1;
							requestForSchoolNews();
						} else {
							Toast.makeText(context,returnMessage, Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastError(error);
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	/**
	 * Same shape as news deletion, with the notice remove biz, followed by a page-1 reload of
	 * notices.
	 */
	public void requestForDeleteNotice(String noticeId) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray ids = new JSONArray();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			ids.put(noticeId);
			data.put("id", ids);
			param.put("biz", "com.api.v1.pc.school.notice.remove");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.kindergarten.example/api" + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						String returnCode = response.optString("code");
						String returnMessage = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						if (returnCode.equals("0")) {
							Toast.makeText(context,"删除成功", Toast.LENGTH_LONG).show();
							page3 = 1;
							requestForSchoolNotice();
						} else {
							Toast.makeText(context,returnMessage, Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastError(error);
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}
	
	/**
	 * Names are limited to 12 characters by an input filter, and the positive button passes the
	 * text to createAlbum.
	 */
	private void showCreateDialog() {
		View textEntryView = LayoutInflater.from(context).inflate(R.layout.create_album_dialog, null);
		final EditText secondPwd = (EditText) textEntryView.findViewById(R.id.name);
		secondPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle("新建主题")
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								createAlbum(secondPwd.getText().toString());
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dlg.show();

	}

	/**
	 * An empty name only shows a prompt. Otherwise the album is created on MainLogic's current
	 * school, which is the root-0 path because sendTv4 is wired only for root 0.
	 */
	private void createAlbum(final String albumName) {

		if (StringUtil.isStringEmpty(albumName)) {
			Toast.makeText(context,"请输入相册主题", Toast.LENGTH_LONG).show();
		} else {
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

				// map holds the same params object but is not part of what is sent; the request
				// uses npList.
				map.put("params", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Unlike the Volley calls, this sends the JSON as a "params" form pair through
			// HttpUtil.httpExecute.
			List<NameValuePair> npList = new ArrayList<NameValuePair>();
			BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
			npList.add(bn);
			HttpUtil.httpExecute("http://api.kindergarten.example/api", npList, "post",
					new HttpResultCallback<String>() {
						@Override
						public String onResult(String result) {
							try {
								JSONObject response = new JSONObject(result);

								LogUtil.e("response", result);
								String returnCode = response
										.optString("code");
								String returnMessage = response
										.optString("message");
								JSONObject data = response.optJSONObject("data");
								if (returnCode.equals("0")) {
									String id = data.optString("sam_id");
									HttpUtil.showToast(context,"创建成功");
									//创建成功再开启填图或拍照界面
									AlbumBean ab = new AlbumBean();
									ab.setId(id);
									ab.setName(albumName);
									intent = new Intent(context,AddPhotoActivity2.class);
									intent.putExtra("type", AddPhotoActivity2.NEW_ALBUM);
									intent.putExtra("mode", 0);
									intent.putExtra("isNew", true);
									intent.putExtra("albumName", ab.getName());
									intent.putExtra("albumId", ab.getId());
									// Request code 10005 pairs with onActivityResult, which
									// reloads albums when the add-photo screen returns result code
									// 3.
									startActivityForResult(intent, 10005);
								} else {
									HttpUtil.showToast(context,returnMessage);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return result;
						}

						@Override
						public void onHandlerPost(String result) {
						}

						@Override
						public void onError(String errString,
								Exception exception) {
							if (isAdded()) {
								// A matching error text gets the network-error string resource;
								// any other error gets the generic one. Nothing is shown once the
								// fragment is detached.
								if (errString.equals("无法连接到网络，请检查您的网络环境！")) {
									HttpUtil.showToast(context, getResources()
											.getString(R.string.netwrokerror));
								} else {
									HttpUtil.showToast(context, getResources()
											.getString(R.string.othererror));
								}
							}
						}
					});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the album screen started from createAlbum, and only with result code 3, triggers a
		// reload. Other results are ignored.
		if(requestCode == 10005&&resultCode==3){
			requestForPhotoList();
		}
	}
	
	/**
	 * Highlights the dot for the selected banner page and dims all others.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// The modulus maps looping pager positions back to image indexes, e.g. 3 images at
				// position 7 give dot 1. The loop body runs only while dots exist, and dots and
				// images are filled together, so the divisor is never 0 here.
				if(position%imgAddList.size()==i){
					dotList.get(i).setImageResource(R.drawable.xy_ico5);
				}else{
					dotList.get(i).setImageResource(R.drawable.xy_ico6);
				}
			}
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping the auto scroll here pairs with the restart in onResume, so pages do not turn
		// while the fragment is paused.
		viewpager.stopAutoScroll();
	}
	
	@Override
	public void onResume() {// 在onPause时要调用stopAutoScroll，而在onResume时要调用startAutoScroll
		super.onResume();
		viewpager.startAutoScroll();
		
		// For root 0 every resume reloads the current tab from page 1 and replaces its list, which
		// also picks up items sent or deleted in other screens.
		if(ConfigApp.getConfig().getInt("root",-1)==0){
			switch (type) {
			case NEWS:
				page2 = 1;
				requestForSchoolNews();
				break;
			case NOTICE:
				page3 = 1;
				requestForSchoolNotice();
				break;
			case PHOTO:
				page4=1;
				requestForPhotoList();
				break;
			default:
				break;
			}
		}
	}
	
	//园所介绍
	public void reqForIntroduce() {
		// Empties MainLogic's big-image list before each banner request.
		MainLogic.getIns().getBigImageEntites().clear();
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0:
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
				break;
			default:
				data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
				break;
			}
			param.put("biz", "com.api.v1.school.introduction.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		
		// The progress dialog is dismissed both in onHandlerPost and in onError, so each outcome
		// closes it.
		HttpUtil.showProgress(context, "", "正在加载...");
		HttpUtil.httpExecute("http://api.kindergarten.example/api", npList, "post",
				new HttpResultCallback<String>() {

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
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								JSONArray pitems = data.optJSONArray("items");
								// An empty or missing items array leaves the current banner images
								// and dots unchanged.
								if (pitems != null && pitems.length() > 0) {
									List<ImageEntity> imgs=new ArrayList<>();
									for (int i = 0; i < pitems.length(); i++) {
										ImageEntity img = new ImageEntity();
										img.setImg(pitems.optJSONObject(i).optString("img_url"));
										// Positions are set before empty URLs are filtered out, so
										// kept entries can skip numbers, e.g. with item 0 empty
										// the first kept image has position 1.
										img.setPosition(i);
										if (!StringUtil.isStringEmpty(img.getImg())) {
											imgs.add(img);
										}
									}
									// Images and dots are rebuilt together so their sizes stay
									// equal, which the page listener relies on.
									imgAddList.clear();
									dotList.clear();
									for (int i = 0; i < imgs.size(); i++) {
										imgAddList.add(i, imgs.get(i).getImgs());
										ImageView img=new ImageView(context);
										img.setPadding(3, 0, 3, 0);
										img.setImageResource(R.drawable.xy_ico6);
										dotLayout.addView(img);
										dotList.add(img);
									}
									if (dotList.size()>0) {
										// The first dot starts highlighted to match the pager's
										// first page.
										dotList.get(0).setImageResource(R.drawable.xy_ico5);
									}
									imageAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String errString, Exception exception) {
						HttpUtil.disProgress();
						// Toasts only while attached, because getString needs the fragment's
						// resources.
						if (isAdded()) {
							if (errString.equals("无法连接到网络，请检查您的网络环境！")) {
								HttpUtil.showToast(context,
										getString(R.string.netwrokerror));
							} else {
								HttpUtil.showToast(context,
										getString(R.string.othererror));
							}
						}
					}
				});
	}
}

/*
 * Shows a list of contacts with each contact's latest message, loaded by one Volley POST at
 * construction, and lets the user filter that list by name. The constructor inflates the layout
 * and builds the main adapter over the shared list; only then is the request sent, and its
 * response refills that list in place. The state field tracks normal, search-opened and
 * search-typing modes; it decides which list a tapped row is read from and whether doback consumes
 * the back action. Tapping a row stores the chosen contact in MainLogic and asks
 * CommunicatActivity to open the chat.
 */
package com.example.wk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.example.wk.activity.CommunicatActivity;
import com.example.wk.adapter.LinkManAdapter;
import com.example.wk.bean.LinkMan;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateMainView extends RelativeLayout implements View.OnClickListener {
    private ImageButton leftBtn, rightBtn;
    private TextView searchEt, topTv, top2Tv;
    private ListView listView;
    private RequestQueue mrq;
    private Context context;
    //0:普通状态，1： 点击查找，但还未输入内容 ，2：开始输入要查的内容
    private static final int STATE_NORMAL = 0, STATE_SEARCH0 = 1, STATE_SEARCH1 = 2;
    /**
     * Holds one of the three state constants; the literals 0, 1 and 2 assigned elsewhere in this
     * class equal STATE_NORMAL, STATE_SEARCH0 and STATE_SEARCH1.
     */
    private int state = STATE_NORMAL;
    private LinkManAdapter adapter, adapter2;
    private RelativeLayout zhebi, top, searchEtLayout;
    /**
     * list is the one backing adapter and is only mutated in place, so notifyDataSetChanged is
     * enough to redraw it; searchList is replaced by a fresh copy on every non-empty keystroke.
     */
    private List<LinkMan> list = new ArrayList<LinkMan>();
    private List<LinkMan> searchList = new ArrayList<LinkMan>();

    public CommunicateMainView(Context context, AttributeSet attrs) {
	super(context, attrs);
	LayoutInflater.from(context).inflate(R.layout.communicatelist, this);
	this.context = context;
	mrq = Volley.newRequestQueue(context);
	initView();
	// Must follow initView, because the response callback calls notifyDataSetChanged on the
	// adapter created there.
	requestForLinkMan();
    }

    private void initView() {
	top = (RelativeLayout) findViewById(R.id.top);
	searchEtLayout = (RelativeLayout) findViewById(R.id.searchEtLayout);
	leftBtn = (ImageButton) findViewById(R.id.leftBtn);
	rightBtn = (ImageButton) findViewById(R.id.rightBtn);
	leftBtn.setOnClickListener(this);
	rightBtn.setOnClickListener(this);
	// The "root" config value picks the header colours: 2 gives the red set, 1 the blue set, and
	// any other value keeps the layout's own backgrounds.
	switch (ConfigApp.getConfig().getInt("root", 0)) {
	case 2:
	    top.setBackgroundResource(R.drawable.bg_top);
	    leftBtn.setBackgroundResource(R.drawable.topbtn_red);
	    rightBtn.setBackgroundResource(R.drawable.topbtn_red);
	    break;
	case 1:
	    top.setBackgroundResource(R.drawable.a2_bg1);
	    leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
	    rightBtn.setBackgroundResource(R.drawable.topbtn_blue);
	    break;

	default:
	    break;
	}
	topTv = (TextView) findViewById(R.id.topTv);
	top2Tv = (TextView) findViewById(R.id.top2Tv);
	zhebi = (RelativeLayout) findViewById(R.id.zhebi);
	searchEt = (TextView) findViewById(R.id.searchEt);
	listView = (ListView) findViewById(R.id.listview);
	findViewById(R.id.leftBtn).setOnClickListener(this);
	findViewById(R.id.rightBtn).setOnClickListener(this);
	adapter = new LinkManAdapter(context, list);
	searchEt.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogUtil.e("editText", "s:" + s + "   start:" + start + "   befor:" + before + "   count:" + count);
		// Non-empty text shows a filtered copy under a new adapter and hides the zhebi overlay
		// (state 2); empty text puts the full list back and shows the overlay again (state 1).
		if (!StringUtil.isStringEmpty(s.toString())) {
		    searchList = search(s.toString(), list);
		    adapter2 = new LinkManAdapter(CommunicateMainView.this.context, searchList);
		    listView.setAdapter(adapter2);
		    zhebi.setVisibility(View.GONE);
		    state = 2;
		} else {
		    listView.setAdapter(adapter);
		    zhebi.setVisibility(View.VISIBLE);
		    state = 1;
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {

	    }
	});
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only in STATE_SEARCH1 is adapter2 attached, so only then does position index searchList;
		// in the other states the row comes from the full list.
		if (state != STATE_SEARCH1) {
		    MainLogic.getIns().setLm(list.get(position));
		    CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_CHAT, null);
		} else {
		    MainLogic.getIns().setLm(searchList.get(position));
		    CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_CHAT, null);
		}

	    }
	});
    }

    /**
     * Returns true only in the normal state, telling the caller the back action was not used here;
     * in either search state it closes the search bar, clears the query and restores the full
     * list.
     */
    public boolean doback() {
	boolean returnb = false;
	if (state == STATE_SEARCH1) {
	    top2Tv.setVisibility(View.GONE);
	    searchEtLayout.setVisibility(View.GONE);
	    topTv.setVisibility(View.VISIBLE);
	    rightBtn.setVisibility(View.VISIBLE);
	    // Clearing the text fires onTextChanged, which sets state 1 and shows the overlay, so the
	    // lines after this one have to hide it again and reset the state.
	    searchEt.setText("");
	    zhebi.setVisibility(View.GONE);
	    listView.setAdapter(adapter);
	    state = 0;
	} else if (state == STATE_SEARCH0) {
	    top2Tv.setVisibility(View.GONE);
	    searchEtLayout.setVisibility(View.GONE);
	    topTv.setVisibility(View.VISIBLE);
	    rightBtn.setVisibility(View.VISIBLE);
	    searchEt.setText("");
	    zhebi.setVisibility(View.GONE);
	    listView.setAdapter(adapter);
	    state = STATE_NORMAL;
	} else {
	    returnb = true;
	}
	return returnb;
    }

    /**
     * Case-sensitive substring match on the name: "Ming" matches "Li Ming" but "ming" does not.
     * Only id, image, message, name and time are copied, so type, typeStr and lmg_num keep
     * LinkMan's defaults, and showType is forced false so no filtered row is drawn as a group
     * start.
     */
    private List<LinkMan> search(String s, List<LinkMan> slist) {
	List<LinkMan> resultList = new ArrayList<LinkMan>();
	for (LinkMan l : slist) {
	    if (l.getName().contains(s)) {
		LinkMan ll = new LinkMan();
		ll.setId(l.getId());
		ll.setImgStr(l.getImgStr());
		ll.setMessage(l.getMessage());
		ll.setName(l.getName());
		ll.setTime(l.getTime());
		ll.setShowType(false);
		resultList.add(ll);
	    }
	}
	return resultList;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.leftBtn:
	    CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_BACK, null);
	    break;
	case R.id.rightBtn:
	    // top2Tv is shown only when the title is still visible, that is, when the search bar was
	    // not already open.
	    if (topTv.getVisibility() == View.VISIBLE) {
		top2Tv.setVisibility(View.VISIBLE);
	    }
	    searchEtLayout.setVisibility(View.VISIBLE);
	    topTv.setVisibility(View.GONE);
	    rightBtn.setVisibility(View.GONE);
	    zhebi.setVisibility(View.VISIBLE);
	    state = 1;
	    break;

	default:
	    break;
	}

    }

    /**
     * Each id and the token default to an empty string when the config lacks them. The JSON is
     * sent as the params query value of the URL, with a null request body.
     */
    public void requestForLinkMan() {
	JSONObject param = new JSONObject();
	JSONObject data = new JSONObject();
	try {
	    data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
	    data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
	    data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
	    data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));

	    param.put("biz", "com.api.v1.leave.message.find");
	    param.put("data", data);
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://api.school.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {

	    @Override
	    public void onResponse(JSONObject response) {
		LogUtil.e("response", response.toString());
		String returnCode = response.optString("code");
		String returnMessage = response.optString("message");
		JSONObject data = response.optJSONObject("data");
		// Only code "0" counts as success; any other code shows the server's message as a toast. A
		// success with no data object leaves the list unchanged.
		if (returnCode.equals("0")) {
		    if (data != null) {

			List<LinkMan> tlinks = new ArrayList<LinkMan>();
			JSONArray tea_items = data.optJSONArray("tea_items");
			if (tea_items != null) {
			    for (int i = 0; i < tea_items.length(); i++) {
				JSONObject tobj = tea_items.optJSONObject(i);
				LinkMan link = new LinkMan();
				link.setType(0);
				link.setId(tobj.optString("usr_id"));
				link.setImgStr(tobj.optString("usr_avatar"));
				link.setMessage(tobj.optString("lmg_content"));
				link.setName(tobj.optString("usr_name"));
				link.setTime(tobj.optString("lmg_create_time"));
				link.setLmg_num(tobj.optInt("lmg_num"));
				link.setTypeStr("老师");
				// The picture and voice checks replace the text preview, and because voice is
				// checked last it wins when both fields are present.
				if (!StringUtil.isStringEmpty(tobj.optString("lmg_picture"))) {
				    link.setMessage("[图片]");
				}
				if (!StringUtil.isStringEmpty(tobj.optString("lmg_voice"))) {
				    link.setMessage("[语音]");
				}
				tlinks.add(link);
			    }
			}
			List<LinkMan> slinks = new ArrayList<LinkMan>();
			// Student entries are parsed only when CommunicatActivity.isNoStudent is false;
			// otherwise slinks stays empty and only teacher-side entries are shown.
			if (!CommunicatActivity.isNoStudent) {

			    JSONArray stu_items = data.optJSONArray("stu_items");
			    if (stu_items != null) {
				for (int i = 0; i < stu_items.length(); i++) {
				    JSONObject sobj = stu_items.optJSONObject(i);
				    LinkMan link = new LinkMan();
				    link.setType(1);
				    link.setId(sobj.optString("usr_id"));
				    link.setImgStr(sobj.optString("usr_avatar"));
				    link.setMessage(sobj.optString("lmg_content"));
				    link.setName(sobj.optString("usr_name"));
				    link.setTime(sobj.optString("lmg_create_time"));
				    link.setLmg_num(sobj.optInt("lmg_num"));
				    link.setTypeStr("同学");
				    if (!StringUtil.isStringEmpty(sobj.optString("lmg_picture"))) {
					link.setMessage("[图片]");
				    }
				    if (!StringUtil.isStringEmpty(sobj.optString("lmg_voice"))) {
					link.setMessage("[语音]");
				    }
				    slinks.add(link);
				}
			    }
			}
			// The old list is cleared only after parsing has finished. Each group is sorted by
			// DateUtil.linkManSort, the tea_items group goes first, and the first row of each
			// non-empty group gets showType true; for example, 2 teacher and 3 student entries
			// give 5 rows with showType true at indexes 0 and 2.
			list.clear();
			tlinks = DateUtil.linkManSort(tlinks);
			if (tlinks.size() != 0) {
			    tlinks.get(0).setShowType(true);
			    list.addAll(tlinks);
			}
			slinks = DateUtil.linkManSort(slinks);
			if (slinks.size() != 0) {
			    slinks.get(0).setShowType(true);
			    list.addAll(slinks);
			}

			adapter.notifyDataSetChanged();
		    }

		} else {
		    Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
		}
	    }
	}, new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
		// Timeouts, network or auth failures and all other errors each map to their own string
		// resource.
		if (error instanceof TimeoutError) {
		    HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
		} else if (error instanceof NetworkError || error instanceof AuthFailureError) {
		    HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
		} else {
		    HttpUtil.showToast(context, getResources().getString(R.string.othererror));
		}
	    }
	});

	LogUtil.e("url", jr.getUrl());
	mrq.add(jr);
	// Calling start() here also restarts the queue's dispatchers if onDetachedFromWindow had
	// stopped them earlier.
	mrq.start();
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	// Stopping the queue keeps a late response from being dispatched after the view has left the
	// window.
	mrq.stop();
    }
}

/*
 * Shows a paged list of dishes fetched from a remote API and returns the chosen row to the caller.
 * onCreate builds the Volley queue and views, then asks for page 1. Each call to reqForDishList
 * sends the current page and limit; its callback replaces or extends the shared dish list in
 * MainLogic and refreshes the adapter. Scrolling to the last visible item moves page forward while
 * page times limit is below total, and a failed request moves page back so the same page is asked
 * for again.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.adapter.DishNewAdapter;
import com.example.wk.bean.DishBean;
import com.example.wk.logic.MainLogic;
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

public class DishListActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton leftBtn;
    private Context context;
    private RelativeLayout top;
    private RequestQueue mrq;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private DishNewAdapter adapter;
    /**
     * One-based index of the last page requested; the request body sends it as "page".
     */
    private int page = 1;
    /**
     * Page size sent as "limit" and also used to decide whether more rows exist.
     */
    private final int limit = 20;
    private ProgressDialog pd;
    /**
     * Row count reported by the server, read only from the page 1 response; while it stays 0 the
     * last-item listener never loads more.
     */
    private int total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishlist_layout);
        context = this;
        mrq = Volley.newRequestQueue(context);
        initView();
        reqForDishList();
    }

    public void initView() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        top = (RelativeLayout) findViewById(R.id.top);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = refreshView.getRefreshableView();
        adapter = new DishNewAdapter(context);
        listView.setAdapter(adapter);
        refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {


            @Override
            public void onLastItemVisible() {
                // With total 45 and limit 20: page 1 gives 20 < 45, so page 2 is requested; page 2
                // gives 40 < 45, so page 3 is requested; page 3 gives 60 < 45, false, so only the
                // toast shows.
                if (page * limit < total) {
                    page++;
                    reqForDishList();
                    // The refresh indicator is closed at once, not when the response arrives; the
                    // progress dialog covers the wait instead.
                    refreshView.onRefreshComplete();
                } else {
                    refreshView.onRefreshComplete();
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position minus one goes back as the result code; onBackPressed sends
                // -1.
                setResult(position - 1);
                finish();

            }
        });


        // The "root" setting picks the header and back-button drawables; -1, 3 and any value
        // without a case keep the layout's own look.
        switch (ConfigApp.getConfig().getInt("root", -1)) {
            case -1:

                break;
            case 0:
                top.setBackgroundResource(R.drawable.ld_topbg);
                leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
                break;
            case 1:
                top.setBackgroundResource(R.drawable.a2_bg1);
                leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
                break;
            case 2:
                top.setBackgroundResource(R.drawable.bg_top);
                leftBtn.setBackgroundResource(R.drawable.topbtn_red);
                break;
            case 3:

                break;
        }


    }


    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads before the activity is torn down.
        mrq.stop();
        System.gc();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
        }
    }

    public boolean checkPackage(String packageName) {
        // Null or empty names return false without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that are removed but still have data
            // kept, and a missing package surfaces as NameNotFoundException, which becomes false.
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void reqForDishList() {
        // A new dialog is shown on every call, and both callbacks dismiss it.
        pd = ProgressDialog.show(context, "",
                getString(R.string.zhengzaijiazai));
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // When root is not 0, the school id comes from the stored "schoolId" setting, with ""
            // as the default; when root is 0, it comes from MainLogic's current school.
            if (ConfigApp.getConfig().getInt("root", -1) != 0)
                data.put("drc_school_id", ConfigApp.getConfig().getString("schoolId", ""));
            else
                data.put("drc_school_id", MainLogic.getIns().getCurSchool().getId());
            data.put("page", page);
            data.put("limit", limit);
            param.put("biz", "com.api.v2.daily.recipe.find");
            param.put("data", data);
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        // The request JSON travels URL-encoded as the form field "params" in the body of a POST.
        MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST, "http://api.example/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String returnCode = response.optString("code");
                String returnMessage = response.optString("message");
                JSONObject data = response.optJSONObject("data");
                // Only code "0" counts as success; any other code shows the server's message.
                if (returnCode.equals("0")) {
                    if (data != null) {
                        JSONArray items = data.optJSONArray("items");
                        List<DishBean> list = new ArrayList<DishBean>();
                        if (page == 1) {
                            // total is taken from the first page only, so later pages cannot
                            // change the paging limit.
                            total = data.optInt("total");
                        }
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject obj = items.optJSONObject(i);
                                DishBean db = new DishBean();
                                db.setTitle(obj.optString("drc_title"));
                                // Only the first 19 characters of the creation time are kept.
                                db.setTime(StringUtil.subString(obj.optString("drc_create_time"), 0, 19));
                                db.setId(obj.optString("drc_id"));
                                list.add(db);
                            }
                        }
                        if (page == 1) {
                            // Page 1 replaces the whole shared list so that a reload does not
                            // duplicate rows; setting the adapter again rebinds the list view.
                            MainLogic.getIns().getDishlist().clear();
                            MainLogic.getIns().getDishlist().addAll(list);
                            listView.setAdapter(adapter);
                        } else {
                            // Later pages append to the shared list and only notify the adapter.
                            MainLogic.getIns().getDishlist().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Stepping back lets the next last-item event request the same page again: a
                    // failure on page 2 resets page to 1, and the next scroll asks for page 2
                    // again.
                    if (page > 1)
                        page--;
                    Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                }
                pd.dismiss();
                LogUtil.e("response", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures roll back the page the same way as a non-zero code.
                if (page > 1)
                    page--;
                pd.dismiss();
                // Timeouts, network or auth failures, and all other errors each get their own
                // message.
                if(error instanceof TimeoutError){
                    HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
                }
                else if(error instanceof NetworkError || error instanceof AuthFailureError){
                    HttpUtil.showToast(context,getResources().getString(R.string.netwrokerror));
                }else{
                    HttpUtil.showToast(context,getResources().getString(R.string.othererror));
                }
            }
        });
        LogUtil.e("url", jr.getUrl());
        mrq.add(jr);
        // Starting the queue after adding is harmless if it is already running.
        mrq.start();
    }

    @Override
    public void onBackPressed() {
        // Back always reports -1, whatever was tapped before.
        setResult(-1);
        finish();
    }
}

/*
 * Shows a paged list of short videos that can switch between a whole-school feed and a
 * single-class feed. Two request methods each post a JSON envelope to the API, holding a biz name
 * and a data object. Each parses the returned items into WeiKeTangBean objects and writes them
 * into the list held by MainLogic, the same list a row tap reads from to open the detail screen.
 * The classId field records which feed is active: empty means whole school, otherwise a class id.
 * Scrolling to the end, the class picker and returning from the detail screen all branch on it.
 * Each feed keeps its own page, limit and total counters.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.WeiketangAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.WeiKeTangBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.DownloadService;
import com.example.wk.service.MessageWKService;
import com.example.wk.util.ClassPickerUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiKeTangHeadActivity extends BaseActivity implements View.OnClickListener {
 
    private RelativeLayout top;
    private ImageButton leftBtn;
    private TextView rightBtn;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private WeiketangAdapter adapter;
    private Context context;
    private Intent intent;
    /**
     * Counters for the whole-school feed: page1 is the 1-based page last requested and total1 is
     * the server's item count, which is only captured when page 1 is loaded.
     */
    private int page1 = 1;
    private final int limit1 = 50;
    private int total1;
    /**
     * The same counters for the class feed, which loads 10 items per page instead of 50.
     */
    private int page2 = 1;
    private int limit2 = 10;
    private int total2;
    private TextView wk;
    /**
     * Empty while the whole-school feed is shown. It is set to the class id once a class request
     * succeeds, and it decides which request paging and reloading use.
     */
    private String classId = "";
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.weiketang_head_layout);
        initView();
        // Loads page 1 of the whole-school feed, since classId starts empty.
        reqForHWVideoList();
    }
 
    private void initView() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        rightBtn = (TextView) findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);
        top = (RelativeLayout) findViewById(R.id.top);
        top.setBackgroundResource(R.drawable.ld_topbg);
        leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
        refreshView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter and item clicks go on the inner ListView, while refresh completion is
        // signalled on the pull-to-refresh wrapper.
        listView = refreshView.getRefreshableView();
        wk = (TextView) findViewById(R.id.wk);
        adapter = new WeiketangAdapter(context);
        listView.setAdapter(adapter);
 
        refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item asks for the next page of whichever feed is active. With
                // total1 = 120 and a limit of 50: 1*50 < 120 loads page 2 and 100 < 120 loads page
                // 3. Then 150 is not below 120, so the no-more-data toast is shown instead.
                if(StringUtil.isStringEmpty(classId)){
                    if (page1 * limit1 < total1) {
                        page1++;
                        reqForHWVideoList();
                    } else {
                        // The refresh indicator is stopped here because no request will run that
                        // would stop it.
                        refreshView.onRefreshComplete();
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if (page2 * limit2 < total2) {
                        page2++;
                        // The name is passed empty, so the header text keeps the class name it
                        // already shows.
                        reqForWVideoList(classId,"");
                    } else {
                        refreshView.onRefreshComplete();
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(context, WeiKeTangDetailActivity.class);
                Bundle b = new Bundle();
                // The row position is lowered by one before indexing the shared list, so position
                // 1 opens element 0. The bean travels as a Serializable extra.
                b.putSerializable("wktb", MainLogic.getIns().getWeiketangList().get(position - 1));
                intent.putExtras(b);
                // Request code 10005 lets onActivityResult reload the list when the detail screen
                // returns result code 3.
                startActivityForResult(intent, 10005);
            }
        });
    }
 
    /**
     * Requests page page1 of the whole-school feed. It sends the current school id plus the user
     * id, account id and token read from config, each defaulting to an empty string. A failure
     * while building the JSON is only logged, so the request still goes out with whatever fields
     * were added.
     */
    private void reqForHWVideoList() {
 
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
            data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
            data.put("page", page1);
            data.put("limit", limit1);
            data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
            param.put("biz", "com.api.v1.smallclass.pcfind");
            param.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
 
        // The whole JSON envelope is sent as a single form field named params in a POST.
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        // The progress dialog shown here is dismissed in each callback path, on success, parse
        // failure and error.
        HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
        // onResult passes the raw body through unchanged, and onHandlerPost then parses it.
        HttpUtil.httpExecute("http://admin.example/api", npList, "post", new HttpResultCallback<String>() {
 
            @Override
            public String onResult(String result) {
                return result;
            }
 
            @Override
            public void onHandlerPost(String object) {
                // Refresh and progress indicators are cleared before parsing, so they stop even
                // when the body is not valid JSON.
                refreshView.onRefreshComplete();
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")) {
                        // 成功，取出数据
                        if (data != null) {
                            // The switch to whole-school mode only happens once a response with
                            // data arrives. A failed request therefore keeps the previous feed and
                            // its paging.
                            classId = "";
                            wk.setText("全校精彩60秒");
                            if (page1 == 1) {
                                total1 = data.optInt("total");
                            }
 
                            // Each item maps its cvo_ fields onto a bean. Through the opt getters,
                            // missing fields become empty strings or 0. A missing items array adds
                            // nothing.
                            JSONArray items = data.optJSONArray("items");
                            JSONObject jobj;
                            List<WeiKeTangBean> list = new ArrayList<WeiKeTangBean>();
                            if (items != null) {
                                for (int i = 0; i < items.length(); i++) {
                                    jobj = items.optJSONObject(i);
                                    WeiKeTangBean wktb = new WeiKeTangBean();
                                    wktb.user_name = jobj.optString("cvo_user");
                                    wktb.title = jobj.optString("cvo_title");
                                    wktb.time_length = jobj.optInt("cvo_time");
                                    wktb.content = jobj.optString("cvo_content");
                                    wktb.url = jobj.optString("cvo_path");
                                    wktb.photo_url = jobj.optString("cvo_photo_path");
                                    wktb.create_time = jobj.optString("cvo_create_time");
                                    wktb.vid = jobj.optString("cvo_id");
                                    list.add(wktb);
                                }
                            }
                            // Page 1 replaces the shared list and later pages append to it. This
                            // way a reload or a feed switch starts from an empty list.
                            if (page1 == 1) {
                                MainLogic.getIns().getWeiketangList().clear();
                            }
                            MainLogic.getIns().getWeiketangList().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves the list and
                        // counters as they were.
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    HttpUtil.disProgress();
                    // Undoing the page increment lets the next scroll to the end retry the same
                    // page. Page 1 is never lowered below 1.
                    if (page1 > 1) {
                        page1--;
                    }
                    e.printStackTrace();
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
            }
 
            @Override
            public void onError(String error, Exception exception) {
                refreshView.onRefreshComplete();
                HttpUtil.disProgress();
                if (page1 > 1) {
                    page1--;
                }
                // Only this exact network-unreachable message maps to the network error text. Any
                // other error shows the generic one.
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
            }
        });
    }
 
    /**
     * Uses the same request and parsing as the whole-school method, but for one class. cls_id
     * carries the class id, the biz name differs, and paging uses page2 with 10 items per page.
     * The name only affects the header text. It may be empty, as it is when paging or reloading.
     */
    private void reqForWVideoList(final String id,final String name) {
 
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
            data.put("cls_id", id);
            data.put("page", page2);
            data.put("limit", limit2);
            data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
            data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
            param.put("biz", "com.api.v1.smallclass.find");
            param.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
 
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
        HttpUtil.httpExecute("http://admin.example/api", npList, "post", new HttpResultCallback<String>() {
 
            @Override
            public String onResult(String result) {
                return result;
            }
 
            @Override
            public void onHandlerPost(String object) {
                refreshView.onRefreshComplete();
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")) {
                        // 成功，取出数据
                        if (data != null) {
                            // classId is taken from the final id parameter, so it records the
                            // class this response was requested for.
                            classId = id;
                            if(!StringUtil.isStringEmpty(name)){
                                // With total2 = 25, pages 1, 2 and 3 load (10, 20 and 30 checked
                                // against 25), and then the end-of-list toast appears.
                                wk.setText(name + "精彩60秒");
                            }
                            if (page2 == 1) {
                                total2 = data.optInt("total");
                            }
 
                            JSONArray items = data.optJSONArray("items");
                            JSONObject jobj;
                            List<WeiKeTangBean> list = new ArrayList<WeiKeTangBean>();
                            if (items != null) {
                                for (int i = 0; i < items.length(); i++) {
                                    jobj = items.optJSONObject(i);
                                    WeiKeTangBean wktb = new WeiKeTangBean();
                                    wktb.user_name = jobj.optString("cvo_user");
                                    wktb.title = jobj.optString("cvo_title");
                                    wktb.time_length = jobj.optInt("cvo_time");
                                    wktb.content = jobj.optString("cvo_content");
                                    wktb.url = jobj.optString("cvo_path");
                                    wktb.photo_url = jobj.optString("cvo_photo_path");
                                    wktb.create_time = jobj.optString("cvo_create_time");
                                    wktb.vid = jobj.optString("cvo_id");
                                    list.add(wktb);
                                }
                            }
                            // As in the whole-school method, page 1 clears the shared list, so
                            // switching class never mixes the two feeds.
                            if (page2 == 1) {
                                MainLogic.getIns().getWeiketangList().clear();
                            }
                            MainLogic.getIns().getWeiketangList().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    HttpUtil.disProgress();
                    // The page rollback mirrors the whole-school method, so a failed class page
                    // can be retried by scrolling again.
                    if (page2 > 1) {
                        page2--;
                    }
                    e.printStackTrace();
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
            }
 
            @Override
            public void onError(String error, Exception exception) {
                refreshView.onRefreshComplete();
                HttpUtil.disProgress();
                if (page2 > 1) {
                    page2--;
                }
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
            }
        });
    }
 
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
            case R.id.rightBtn:
                // The picker returns either the whole-school value or a class id with its display
                // name. Both branches reset their feed to page 1 so that a successful response
                // clears the shared list.
                ClassPickerUtil.showClassPicker(context, null, null, null, new ClassPickerUtil.ClassPickerCallBack() {
 
                    @Override
                    public void callback(String str, String name) {
                        if(str.equals("全校")){
                            page1 = 1;
                            reqForHWVideoList();
                        }else{
                            page2 = 1;
                            reqForWVideoList(str,name);
                        }
                    }
                });
                break;
            case R.id.rightBtn2:
                // If the camera plugin package is installed, its launcher activity is started
                // directly by component name, with the API root as an extra. Otherwise the latest
                // plugin release is looked up so it can be downloaded.
                if (checkPackage("com.example.wkevolve.twcamera")) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName("com.example.wkevolve.twcamera",
                            "com.example.twcamera.WeiKeTangLocalActivity");
                    intent.setComponent(cn);
                    AppApplication.getIns();
                    intent.putExtra("root_url", "http://admin.example/api");
                    startActivityForResult(intent, 10005);
                } else {
                    reqForNewVersion();
                }
                break;
        }
    }
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 from a screen started with 10005 reloads page 1 of whichever feed is
        // active. The empty name keeps the current header text.
        if (requestCode == 10005 && resultCode == 3) {
            if(StringUtil.isStringEmpty(classId)){
                page1 = 1;
                reqForHWVideoList();
            }else{
                page2 = 1;
                reqForWVideoList(classId,"");
            }
        }
    }
 
    /**
     * Reports whether the package manager knows the package. A null or empty name returns false
     * without a lookup, and a miss surfaces as NameNotFoundException.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
 
    /**
     * Broadcasts STOP_NEW_VERSION, then asks for the latest release with avn_device_type set to
     * "8". A success code with data offers a download of the returned avn_url. Unlike the list
     * requests, it has no refresh view to complete and no page to roll back.
     */
    private void reqForNewVersion() {
        sendBroadcast(new Intent(MessageWKService.STOP_NEW_VERSION));
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("avn_device_type", "8");
            param.put("biz", "com.api.v1.version.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
 
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
        HttpUtil.httpExecute("http://admin.example/api", npList, "post", new HttpResultCallback<String>() {
 
            @Override
            public String onResult(String result) {
                return result;
            }
 
            @Override
            public void onHandlerPost(String result) {
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(result);
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")) {
                        // 成功，取出数据
                        if (data != null) {
                            data.optDouble("avn_version");
                            String url = data.optString("avn_url");
                            showDownLoadDialog(url);
                        }
                    } else {
                        // A non-zero code shows the server message and no dialog appears.
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e("response", response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
            }
 
            @Override
            public void onError(String error, Exception exception) {
                HttpUtil.disProgress();
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
            }
        });
 
    }
 
    /**
     * Asks before downloading: confirming hands the URL to DownloadService, and cancelling just
     * closes the dialog. The back key dismisses it, but a touch outside does not.
     */
    private void showDownLoadDialog(final String url) {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("插件下载");
        builder.setMessage("使用拍摄视频功能需要下载相应插件，是否确定");
        builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(context, DownloadService.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("url", url);
                context.startService(it);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.qvxiao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.setCancelable(true);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
 
    }
}

/*
 * A fragment for one tab of a student's growth record that loads a list of named star ratings from
 * the server, shows them as read-only rating bars, and lets a user whose config "root" is 2 edit
 * and submit them. Ratings arrive on a scale that to3 folds into three levels, and are sent back
 * through to5. rblist is the shared state: reqForStars fills it, initStars builds one RatingBar
 * per bean and stores the bar in the bean, and onClick, save and cancel all read or reset through
 * those stored bars. While editing, pager touch is turned off through ChengzhangPagerActivity and
 * turned back on by saving or cancelling.
 */
package com.example.wk.fragment.chengzhang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.bean.RatingBean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengzhangF14 extends ChengzhangBaseFragment implements View.OnClickListener {

    /**
     * Set in onCreate from getActivity(); every toast, inflater and dialog in this class uses it.
     */
    private Context context;
    /**
     * Each bean keeps the last loaded or saved three-level rating plus the RatingBar currently
     * showing it, so an unsaved edit lives only in the bar until a save succeeds.
     */
    private List<RatingBean> rblist = new ArrayList<>();
    private Button editBtn;
    private Button cancelBtn;
    private LinearLayout innerLayout;
    /**
     * Zero-based tab index; requests send it plus one as term_number, so tab 0 asks for
     * term_number 1.
     */
    private int position;

    public ChengzhangF14() {
    }

    //通过构造器把当前tab位置传递过来
    public ChengzhangF14(int position) {
        super();
        this.position = position;
        setArguments(new Bundle());
        // Storing the index in the arguments Bundle lets onCreate read it back even when the
        // framework recreates the fragment.
        getArguments().putInt("position", position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background drawable and the image are detached before their bitmaps are recycled, so
        // neither view is left pointing at a recycled bitmap.
        if(r_bg004 != null){
            r_bg004.setBackgroundDrawable(null);
        }
        if(bg004 != null && !bg004.isRecycled()){
            bg004.recycle();
            bg004 = null;
        }
        if(title != null){
            title.setImageBitmap(null);
        }
        if(text7 != null && !text7.isRecycled()){
            text7.recycle();
            text7 = null;
        }
    }

    /**
     * Kept as fields so onDestroy can detach and recycle the two full-screen bitmaps decoded in
     * onCreateView.
     */
    Bitmap bg004,text7;
    RelativeLayout r_bg004 ;
    ImageView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.czp14, null);
        // initView must run before reqForData, because the load callback uses innerLayout and
        // editBtn.
        initView(root);


		r_bg004 = (RelativeLayout) root.findViewById(R.id.r_bg004);
	    // 根据资源文件生成bitmap
	    bg004 = BitmapUtil.getBitmapById(context, R.drawable.bg004, -1, WindowUtil.getScreenSize(getActivity()));
	    r_bg004.setBackgroundDrawable(new BitmapDrawable(bg004));
		title = (ImageView) root.findViewById(R.id.title);
	    // 根据资源文件生成bitmap
	    text7 = BitmapUtil.getBitmapById(context, R.drawable.text7, -1, WindowUtil.getScreenSize(getActivity()));
	    title.setImageBitmap(text7);
		

        reqForData();
        return root;
    }

    /**
     * @Description: 初始化控件
     */
    private void initView(View view) {
        editBtn = (Button) view.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        innerLayout = (LinearLayout) view.findViewById(R.id.innerLayout);
        // Only a root value of 2 keeps the edit button visible; every other value, including the
        // missing-key default -1, hides it.
        int root = ConfigApp.getConfig().getInt("root", -1);
        switch (root) {
            case 2:
                editBtn.setOnClickListener(this);
                cancelBtn.setOnClickListener(this);
                break;
            default:
                editBtn.setVisibility(View.GONE);
                break;
        }
        // A chosen term whose is_now is not 0 also hides the edit button, whatever the root value.
        if (MainLogic.getIns().getChooseTerm().is_now != 0) {
            editBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editBtn:
                // A visible cancel button marks edit mode, so this tap means "finish": the bars'
                // current values are submitted, then locked again.
                if (cancelBtn.getVisibility() == View.VISIBLE) {
                    cancelBtn.setVisibility(View.GONE);
                    editBtn.setText(R.string.bianji);
                    // The request body is built from the RatingBar values before this call
                    // returns, so locking the bars in the next loop does not change what is sent.
                    reqFoModifyHomeStars();
                    for (int i = 0; i < rblist.size(); i++) {
                        rblist.get(i).getRb().setIsIndicator(true);
                    }
                    ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
                } else {
                    // Entering edit mode unlocks every bar and disables pager touch, so dragging
                    // across stars edits them instead of reaching the pager.
                    cancelBtn.setVisibility(View.VISIBLE);
                    editBtn.setText(R.string.wancheng);
                    for (int i = 0; i < rblist.size(); i++) {
                        rblist.get(i).getRb().setIsIndicator(false);
                    }
                    ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
                }
                break;
            case R.id.cancelBtn: {
                showCancelDialog(context, new ChengzhangBaseFragment.CancelCallback() {
                    @Override
                    public void callback() {
                        cancelBtn.setVisibility(View.GONE);
                        editBtn.setText(R.string.bianji);
                        for (int i = 0; i < rblist.size(); i++) {
                            rblist.get(i).getRb().setIsIndicator(true);
                        }
                        // Rebuilding from the beans shows their stored ratings again, which drops
                        // any unsaved changes, because beans are only updated after a successful
                        // save.
                        initStars(rblist);
                        ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
                    }
                });
            }
            break;
            default:
                break;
        }

    }

    /**
     * @Description: 请求网络数据
     */
    public void reqForData() {
        reqForStars();
    }

    /**
     * @Description: 请求总评数据
     */
    private void reqForStars() {
        // The body is a JSON object with "biz" naming the action and "data" holding the fields,
        // sent as one form field named "params".
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        String url = "http://admin.service.example/api";
        int root = ConfigApp.getConfig().getInt("root", -1);
        try {
            // Root 0 takes the student from the growth student and the school from the current
            // school; root 1 takes the school from config instead; root 2 takes both from config.
            // Any other value sends no student or school.
            switch (root) {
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
                default:
                    break;
            }
            data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
            data.put("term_number",position + 1);
            param.put("biz", "com.api.v1.grow.family.show.star.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        HttpUtil.httpExecute(url, npList, "post", new HttpResultCallback<String>() {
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
                    // Only code "0" with a data object changes the list; code "0" without data
                    // does nothing, and any other code shows the server message.
                    if (returnCode.equals("0")) {
                        if (data != null) {
                            List<RatingBean> list = new ArrayList<RatingBean>();
                            JSONArray items = data.optJSONArray("items");
                            if (items != null && items.length() > 0) {
                                // Only the first element of items is read; its show_items become
                                // the rows, and an empty or missing array leaves the list empty.
                                JSONArray array = items.optJSONObject(0).optJSONArray("show_items");
                                if (array != null && array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.optJSONObject(i);

                                        RatingBean rb = new RatingBean();
                                        rb.setItemId(obj.optString("gsi_id"));
                                        rb.setId(obj.optString("sss_id"));
                                        rb.setName(obj.optString("gsi_name"));
                                        // The server star value is folded to three levels, e.g. 4
                                        // becomes 3.
                                        rb.setRating(to3(obj.optInt("fss_star")));
                                        list.add(rb);
                                    }
                                }
                            }

                            // The contents of rblist are replaced rather than the list itself,
                            // then the rows are rebuilt and the edit button is enabled.
                            rblist.clear();
                            rblist.addAll(list);
                            initStars(rblist);
                            editBtn.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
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
                // The network-error toast is chosen only when the error text equals this exact
                // message; any other text gets the generic error toast.
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }
        });
    }

    /**
     * @Description: 提交服务器数据
     */
    private void reqFoModifyHomeStars() {
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        // One entry per bean, pairing its item id with its current bar value converted by to5.
        JSONArray show = new JSONArray();
        String url = "http://admin.service.example/api";
        try {
            for (int i = 0; i < rblist.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("fss_item_id", rblist.get(i).getItemId());
                // getRating is cut to an int before conversion, so a bar at 2.5 sends to5(2),
                // which is 3.
                obj.put("fss_star", to5((int) rblist.get(i).getRb().getRating()));
                show.put(obj);
            }
            data.put("show", show);
            // Unlike the load request, the student and school always come from config here,
            // matching the root-2-only edit button.
            data.put("student", ConfigApp.getConfig().getString("Id", ""));
            data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
            data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
            data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
            data.put("term", MainLogic.getIns().getChooseTerm().gtm_term);
            data.put("term_number",position + 1);
            data.put("type", 2);
            param.put("biz", "com.api.v1.grow.family.show.all.modify");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);
        // The progress dialog opened here is dismissed in both onHandlerPost and onError.
        HttpUtil.showProgress(context, null, context.getString(R.string.zhengzaifasong));
        HttpUtil.httpExecute(url, npList, "post", new HttpResultCallback<String>() {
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
                    response.optJSONObject("data");
                    if (returnCode.equals("0")) {
                        // On success the bar values are copied into the beans, so a later cancel
                        // or rebuild shows the saved ratings.
                        for (int i = 0; i < rblist.size(); i++) {
                            rblist.get(i).setRating((int) rblist.get(i).getRb().getRating());
                        }
                    } else {
                        // On a failure code, an unparsable reply or a request error, the rows are
                        // rebuilt from the beans, which undoes the edits in the UI.
                        initStars(rblist);
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    initStars(rblist);
                }
            }

            @Override
            public void onError(String error, Exception exception) {
                initStars(rblist);
                HttpUtil.disProgress();
                exception.printStackTrace();
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }
        });
    }


    /**
     * @Description: 初始化总评星星数据
     */
    @SuppressLint("InflateParams")
    private void initStars(List<RatingBean> list) {
        // Clears the old rows first, so repeated calls never stack duplicate rows.
        innerLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cz_rating_item, null);
            RatingBar star = (RatingBar) itemView.findViewById(R.id.ratingbar);
            // Rows always start read-only; only the edit button's loop unlocks them.
            star.setIsIndicator(true);
            star.setRating(list.get(i).getRating());
            TextView tv = (TextView) itemView.findViewById(R.id.ratingName);
            tv.setText(list.get(i).getName());
            innerLayout.addView(itemView);
            // Binding the bar to its bean is what lets onClick and reqFoModifyHomeStars later read
            // the bar through rblist.
            list.get(i).setRb(star);
        }
    }

    /**
     * Maps a three-level bar value to the server scale: 1 to 1, 2 to 3, 3 to 5. Zero, negatives
     * and anything above 3 give 0.
     */
    private int to5(int level) {
        int result = 0;
        if (level >= 1) {
            if (level == 1) {
                result = 1;
            } else if (level == 2) {
                result = 3;
            } else if (level == 3) {
                result = 5;
            }
        }

        return result;
    }

    /**
     * Folds a server star value to three levels: 1 gives 1, 2 or 3 give 2, 4 or 5 give 3, and
     * values below 1 or above 5 give 0. A round trip can change the number: 2 becomes 2 here, then
     * to5 sends 3.
     */
    private int to3(int star) {
        int result = 0;
        if (star >= 1) {
            if (star == 1) {
                result = 1;
            } else if (star <= 3) {
                result = 2;
            } else if (star <= 5) {
                result = 3;
            }
        }

        return result;
    }
}

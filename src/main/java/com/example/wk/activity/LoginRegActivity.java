/*
 * Runs the automatic sign-in chain for a user handed over by another screen. onCreate reads the
 * user and token extras and calls reqForReg. That call checks them with the islegaluser API. On
 * success it gets an account name and password and passes them to reqForLogin. reqForLogin saves
 * the profile to ConfigApp preferences and a UserBean row, then calls reqForHeadSchool for role 0
 * or reqForClass for roles 1 and 2. Those two calls open the home screen for the role. Each step
 * posts a JSON "params" form field to the same endpoint, and the error paths dismiss the shared
 * progress dialog and re-enable loginBtn.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activeandroid.query.Select;
import com.example.wk.bean.Schools;
import com.example.wk.bean.UserBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.view.InputMethodRelativeLayout;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :登陆注册页
 */
public class LoginRegActivity extends BaseActivity implements View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListenner{

    /**
     * Holds the activity so the anonymous HTTP callbacks can build Toasts and Intents, because
     * inside them "this" is the callback object.
     */
    private Context context;
    private ImageButton leftBtn;
    private ImageView loginBtn;
    /**
     * Filled from the "user" and "app_token" extras of the launching intent and sent unchanged to
     * the islegaluser check; they are null if the extras are absent.
     */
    private String user, appToken;

    /**
     * Reused by reqForClass and reqForHeadSchool to start the next screen.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_reg);

        user = getIntent().getStringExtra("user");
        appToken = getIntent().getStringExtra("app_token");
        context = this;


        // initView must run before reqForReg, because reqForReg disables loginBtn and would fail
        // on a null field otherwise.
        initView();
        // The legality check starts at once on creation; loginBtn only serves as a retry after a
        // failure.
        reqForReg();
    }


    private void initView(){
        loginBtn = (ImageView) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void onSizeChange(boolean paramBoolean, int w, int h) {

    }

    @Override
    public void onClick(View v) {
        // leftBtn leaves the screen; loginBtn repeats the whole chain from the first request.
        switch (v.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
            case R.id.loginBtn:
                reqForReg();
                break;
        }
    }

    /**
     * First step of the chain: asks the server whether user and appToken form a valid pair, then
     * continues to login, a redirect screen, or an error toast depending on the returned code.
     */
    private void reqForReg(){

        // Stays disabled until a failure path re-enables it, so a tap cannot start a second chain
        // while one is running.
        loginBtn.setEnabled(false);

        // Body shape is {"biz": operation name, "data": {...}}, serialized whole into one form
        // field named "params", the same scheme the other three requests use.
        JSONObject param = new JSONObject(),data = new JSONObject();

        try {
            data.put("user", user);
            data.put("app_token", appToken);

            param.put("biz", "com.api.v1.xxt.islegaluser");
            param.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);

        // This progress dialog covers the whole chain; it is not dismissed on the success path
        // here, but by whichever later callback ends the chain or fails.
        HttpUtil.showProgress(this, null, getString(R.string.zhengzaijiazai));
        HttpUtil.httpExecute("http://api.school.example/api", npList, "post", new HttpResultCallback<String>() {
            @Override
            public String onResult(String result) {
                // Returns the body text unchanged; the parsing is done in onHandlerPost.
                return result;
            }

            @Override
            public void onHandlerPost(String object) {
                try {
                    JSONObject response = new JSONObject(object);
                    // the response carries account credentials, so only the code is logged
                    LogUtil.e("response",response.optString("code"));
                    // optString yields "" for a missing key, so a response without "code" falls
                    // through to the generic error branch.
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    // Code "0" with a data object hands the returned account name and password to
                    // reqForLogin, keeping the dialog open.
                    if (returnCode.equals("0")){
                        if (data != null){
                            String uac_accname = data.optString("uac_accname");
                            String uac_password = data.optString("uac_password");
                            reqForLogin(uac_accname,uac_password);
                        }
                    }else if (returnCode.equals("3")){
                        HttpUtil.disProgress();
                        Intent intent = new Intent(context,BackActivity.class);
                        intent.putExtra("data",returnMessage);
                        startActivity(intent);
                        finish();
                    }else {
                        HttpUtil.disProgress();
                        Toast.makeText(context, returnMessage,
                                Toast.LENGTH_LONG).show();
                        loginBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    HttpUtil.disProgress();
                    e.printStackTrace();
                    loginBtn.setEnabled(true);
                }
            }

            @Override
            public void onError(String error, Exception exception) {
                HttpUtil.disProgress();
                // The error text is matched exactly against one fixed connectivity message; any
                // other wording, even another network failure, gets the generic "othererror"
                // toast.
                if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                    HttpUtil.showToast(context, getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, getString(R.string.othererror));
                }
                loginBtn.setEnabled(true);
            }
        });

    }


    /**
     * Second step: logs in with the credentials from reqForReg, saves the returned profile to
     * preferences and the local UserBean table, then starts the role-specific request that
     * finishes the chain.
     */
    private void reqForLogin(final String unameStr, final String upasswordStr){

        JSONObject param = new JSONObject(),data = new JSONObject();

        try {
            data.put("uid", unameStr);
            data.put("password", upasswordStr);

            param.put("biz", "com.api.v2.user.login");
            param.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);


        HttpUtil.httpExecute("http://api.school.example/api", npList, "post", new HttpResultCallback<String>() {
            @Override
            public String onResult(String result) {
                return result;
            }

            @Override
            public void onHandlerPost(String object) {
                try {
                    JSONObject response = new JSONObject(object);
                    // the response carries the user token, so only the code is logged
                    LogUtil.e("response",response.optString("code"));
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")){
                        if (data != null){
                            // The server role is shifted down by one, so usr_role "1" becomes 0
                            // (principal), "2" becomes 1 (teacher) and "3" becomes 2 (parent);
                            // reqForClass adds the 1 back before sending. Each preference below is
                            // written with its own edit().commit(), which writes synchronously.
                            int user_role = Integer.parseInt(data.optString("usr_role"))-1;
                            //账号
                            ConfigApp.getConfig().edit().putString("userName", unameStr).commit();
                            //密码
                            ConfigApp.getConfig().edit().putString("passWord", upasswordStr).commit();
                            //用户角色  角色 0校长 1老师 2家长
                            ConfigApp.getConfig().edit().putInt("root", user_role).commit();
                            //用户id
                            ConfigApp.getConfig().edit().putString("Id", data.optString("usr_id")).commit();
                            //新的用户Id
                            ConfigApp.getConfig().edit().putString("newId", data.optString("uac_id")).commit();
                            //用户token
                            ConfigApp.getConfig().edit().putString("userToken", data.optString("usr_token")).commit();
                            //用户名
                            ConfigApp.getConfig().edit().putString("Name", data.optString("usr_name")).commit();
                            //学校ID
                            ConfigApp.getConfig().edit().putString("schoolId", data.optString("sch_id")).commit();
                            //学校名字
                            ConfigApp.getConfig().edit().putString("schoolName", data.optString("sch_name")).commit();
                            //学校级别  幼儿园、小学、初中、高中
                            ConfigApp.getConfig().edit().putString("schoolLv", data.optString("sch_level")).commit();
                            //用户头像
                            ConfigApp.getConfig().edit().putString("avatar", data.optString("usr_avatar")).commit();
                            //用户背景
                            ConfigApp.getConfig().edit().putString("background", data.optString("usr_backgroud")).commit();
                            //学校背景
                            ConfigApp.getConfig().edit().putString("schoolBg", data.optString("sch_logo")).commit();
                            //用户手机号
                            ConfigApp.getConfig().edit().putString("mobile", data.optString("uac_mobile")).commit();
                            //学校缴费状态
                            if (!StringUtil.isStringEmpty(data.optString("sch_fee"))) {
                                // A non-empty sch_fee is stored as received.
                                ConfigApp.getConfig().edit().putString("sch_fee", data.optString("sch_fee")).commit();
                            } else {
                                // A missing or empty sch_fee is stored as "0". Further down,
                                // uac_fee_stt is mapped: empty becomes "1", "2" becomes "0", and
                                // any other value is kept, so "3" stays "3". remind_time and
                                // abandon_time are computed by DateUtil.getFutherDate from their
                                // optInt values (0 when absent) and sch_effect_time.
                                ConfigApp.getConfig().edit().putString("sch_fee", "0").commit();
                            }
                            //学校缴费方式
                            ConfigApp.getConfig().edit().putInt("sch_fee_way", data.optInt("sch_fee_way")).commit();
                            //缴费开始有效时间
                            ConfigApp.getConfig().edit().putString("sch_effect_time", data.optString("sch_effect_time")).commit();
                            //缴费到期时间
                            ConfigApp.getConfig().edit().putString("sch_expire_time", data.optString("sch_expire_time")).commit();
                            //提醒时间
                            ConfigApp.getConfig().edit().putString("remind_time", DateUtil.getFutherDate(data.optInt("remind_time"), data.optString("sch_effect_time"))).commit();
                            //强制放弃时间
                            ConfigApp.getConfig().edit().putString("abandon_time", DateUtil.getFutherDate(data.optInt("abandon_time"), data.optString("sch_effect_time"))).commit();
                            //用户角色缴费状态   1 可用
                            ConfigApp.getConfig().edit().putString("uac_fee_stt", StringUtil.isStringEmpty(data.optString("uac_fee_stt")) ? "1" : data.optString("uac_fee_stt").equals("2") ? "0" : data.optString("uac_fee_stt")).commit();


                            // Local record of this account, keyed in the table by newuserId (the
                            // uac_id).
                            UserBean ub = new UserBean();
                            ub.setUsername(unameStr);
                            ub.setPassWord(upasswordStr);
                            ub.setHeadPic(data.optString("usr_avatar"));
                            ub.setName(data.optString("usr_name"));
                            ub.setUserId(data.optString("usr_id"));
                            ub.setNewuserId(data.optString("uac_id"));

                            // Any existing row with the same uac_id is deleted first, so this save
                            // does not add a second row for that account.
                            UserBean ub2 = new Select().from(UserBean.class).where("newuserId = ?", data.optString("uac_id")).executeSingle();
                            if (ub2 != null) {
                                new Delete().from(UserBean.class).where("newuserId = ?", data.optString("uac_id")).execute();
                            }
                            ub.save();

                            // Picks the request that finishes the chain: role 0 loads the school
                            // list, roles 1 and 2 load class data; the dialog stays up until that
                            // request answers.
                            switch (user_role) {
                                case 0://校长
                                    reqForHeadSchool();
                                    break;
                                case 1://老师
                                    reqForClass();
                                    break;
                                case 2://家长
                                    reqForClass();
                                    break;
                                // Any other role value ends the chain with an "unknown role"
                                // toast.
                                default:
                                    HttpUtil.disProgress();
                                    Toast.makeText(context, getResources().getString(R.string.unknow_role), Toast.LENGTH_LONG).show();
                                    loginBtn.setEnabled(true);
                                    break;
                            }

                            // Sent after the role switch on every successful login with data,
                            // whichever branch was taken.
                            sendBroadcast(new Intent("tw.WKEvolve.receive.setAlias"));
                        }
                    }else {
                        HttpUtil.disProgress();
                        Toast.makeText(context, returnMessage,
                                Toast.LENGTH_LONG).show();
                        loginBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    HttpUtil.disProgress();
                    e.printStackTrace();
                    loginBtn.setEnabled(true);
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
                loginBtn.setEnabled(true);
            }
        });
    }

    /**
     * 获取班级信息
     */
    private void reqForClass(){
        // Loads the grade and class of a teacher or parent, using the identity fields reqForLogin
        // just stored in preferences.
        JSONObject param = new JSONObject(), data = new JSONObject();
        try {

            data.put("usr_id", ConfigApp.getConfig().getString("Id",""));
            data.put("uac_id", ConfigApp.getConfig().getString("newId",""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken",""));
            data.put("sch_id",ConfigApp.getConfig().getString("schoolId",""));
            // Converts the stored role back to the server numbering, e.g. stored 1 (teacher) is
            // sent as 2; if "root" was never stored, the default -2 is sent as -1.
            data.put("usr_role",ConfigApp.getConfig().getInt("root",-2)+1);

            param.put("biz", "com.api.v1.class.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);

        HttpUtil.httpExecute("http://api.school.example/api", npList, "post", new HttpResultCallback<String>() {
            @Override
            public String onResult(String result) {
                return result;
            }
            @Override
            public void onHandlerPost(String object) {
                // Dismissed first, because every outcome of this last request ends the chain.
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response",response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")){
                        if (data != null){
                            //年级id
                            ConfigApp.getConfig().edit().putString("gradeId",data.optString("gra_id")).commit();
                            //年级名字
                            ConfigApp.getConfig().edit().putString("gradeName", data.optString("gra_name")).commit();

                            //教育班级id
                            ConfigApp.getConfig().edit().putString("classId", data.optString("cls_id")).commit();
                            //教育班级名字
                            ConfigApp.getConfig().edit().putString("className", data.optString("cls_name")).commit();

                            // Stored role 1 opens MainActivity11 and 2 opens MainActivity22; any
                            // other value starts nothing and leaves this screen open.
                            switch (ConfigApp.getConfig().getInt("root", -1)) {
                                case 1:
                                    intent = new Intent(LoginRegActivity.this, MainActivity11.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 2:
                                    intent = new Intent(LoginRegActivity.this, MainActivity22.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                            }

                        }
                    }else {
                        Toast.makeText(context, returnMessage,
                                Toast.LENGTH_LONG).show();
                        loginBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginBtn.setEnabled(true);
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

                loginBtn.setEnabled(true);
            }
        });
    }


    /**
     * 查询学校信息
     */
    private void reqForHeadSchool() {
        // Loads the schools a principal manages, sending the identity and school fields that
        // reqForLogin stored in preferences.
        JSONObject param = new JSONObject(), data = new JSONObject();
        try {
            data.put("usr_id", ConfigApp.getConfig().getString("Id",""));
            data.put("uac_id", ConfigApp.getConfig().getString("newId",""));
            data.put("usr_token", ConfigApp.getConfig().getString("userToken",""));
            data.put("sch_id", ConfigApp.getConfig().getString("schoolId",""));
            data.put("sch_level", ConfigApp.getConfig().getString("schoolLv",""));
            data.put("sch_name", ConfigApp.getConfig().getString("schoolName",""));

            param.put("biz", "com.api.v1.headmaster.school.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> npList = new ArrayList<NameValuePair>();
        BasicNameValuePair bn = new BasicNameValuePair("params", param.toString());
        npList.add(bn);

        HttpUtil.httpExecute("http://api.school.example/api", npList, "post", new HttpResultCallback<String>() {
            @Override
            public String onResult(String result) {
                return result;
            }
            @Override
            public void onHandlerPost(String object) {
                HttpUtil.disProgress();
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response",response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if (returnCode.equals("0")){
                        if (data != null){
                            // Each element of "items" becomes a Schools entry with its id, name
                            // and logo. The list replaces the one held by MainLogic and is read
                            // only after this screen is finished.
                            JSONArray schools = data.optJSONArray("items");
                            if (schools != null) {
                                List<Schools> list = new ArrayList<Schools>();
                                for (int i = 0; i < schools.length(); i++) {
                                    JSONObject sch = schools.optJSONObject(i);
                                    Schools s = new Schools();
                                    s.setId(sch.optString("sch_id"));
                                    s.setName(sch.optString("sch_name"));
                                    s.setBg(sch.optString("sch_logo"));
                                    list.add(s);
                                }
                                MainLogic.getIns().setSchools(list);
                            }
                            // The head screen opens whenever data is present, even when "items" is
                            // missing and no school list was set.
                            intent = new Intent(LoginRegActivity.this, HeadFristAcitivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else {
                        Toast.makeText(context, returnMessage,
                                Toast.LENGTH_LONG).show();
                        loginBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginBtn.setEnabled(true);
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

                loginBtn.setEnabled(true);
            }
        });
    }
}

/*
 * Shows another user's profile page. onCreate reads the user id and name from the launching
 * intent, builds the views with a colour theme picked from the "root" config value, and sends one
 * Volley request for that user's details. The response fills the text views and, for each
 * non-empty avatar or background URL, posts a message to the handler, which loads the bitmap
 * through AsyncBitmapLoader2 and falls back to a fixed drawable. The handler sits in a static
 * field so sendHandlerMessage can reach it. onDestroy clears the images, stops the queue and
 * passes the handler to releaseHandler. Tapping the phone number offers texting or dialing, the
 * avatar opens a full-size view, and the album row opens the user's photo list.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    private TextView parentTv, addressTv, birthdayTv;
    private TextView phoneTv;

    private TextView wk;
    private TextView nameTv, sexTv, schoolTv, classTv, text1;

    /**
     * Message codes for the handler: SHOW_HEAD loads the avatar into headphoto, and SHOW_BG loads
     * the background into bgphoto. In both cases msg.obj carries the image URL.
     */
    private static final int SHOW_HEAD = 1008;
    private static final int SHOW_BG = 1009;
    private RelativeLayout editRel, payRel;
    private RelativeLayout selfPictureRel;
    private RelativeLayout myDiscussRel;

    private ScrollView scrollView;
    private ScrollView textScorll;
    private ImageButton leftBtn;
    private Intent intent;
    private String userId;
    private RelativeLayout top;
    private ImageView headphoto;

    private String usr_name;
    private AsyncBitmapLoader2 abl;

    private ProgressDialog pd;
    private RequestQueue mrq;
    private ImageView editBtn;
    private int relID;
    private ImageView bgphoto;

    private Context context;
    /**
     * Static, so it is shared by every instance, and sendHandlerMessage reaches whichever handler
     * was registered last. ownHandler keeps this instance's handler so onDestroy can pass both to
     * releaseHandler, whose result replaces mHandler.
     */
    private static Handler mHandler;
    private Handler ownHandler;

    private String headPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main);
        context = this;
        mrq = Volley.newRequestQueue(context);
        abl = new AsyncBitmapLoader2();
        initView();
        initHandler();
        // When the extra is missing, userId is null and is still passed to requestForPerson.
        userId = getIntent().getStringExtra("usr_id");
        usr_name = getIntent().getStringExtra("usr_name");

        // The title is shown from the intent extra at once, and the response later overwrites it
        // with the server's name.
        if (usr_name != null) {
            wk.setText(usr_name + "的个人主页");
        }
        requestForPerson(userId);
    }

    @Override
    public void onBackPressed() {
        // Result code 0 is Activity.RESULT_CANCELED, so the caller sees a cancelled result whether
        // the user leaves by the back key or by leftBtn.
        setResult(0);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the ImageView references to the loaded bitmaps before the queue is stopped and the
        // handler is released.
        clear();
        mrq.stop();
        mHandler = releaseHandler(mHandler, ownHandler);
        System.gc();
        super.onDestroy();
    }

    public void clear() {
        headphoto.setImageBitmap(null);
        bgphoto.setImageBitmap(null);
    }

    public static void sendHandlerMessage(int what, Object object) {
        // If no handler is registered, for example after releaseHandler cleared it, the message is
        // silently dropped.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, object);
            mHandler.sendMessage(msg);
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the calling thread's looper. Because initHandler runs
        // from onCreate, handleMessage runs on the main thread and may touch views.
        mHandler = ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_BG:
                        // The bitmap returned right away is applied directly, and a null return
                        // shows ld_bg1. The callback later applies its own bitmap, or the same
                        // fallback when that bitmap is null.
                        Bitmap bitmap = abl.loadBitmap(bgphoto,
                                msg.obj.toString(), new AsyncBitmapLoader2.ImageCallBack() {

                                    @Override
                                    public void imageLoad(ImageView imageView,
                                                          Bitmap bitmap) {
                                        if (bitmap != null) {
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            imageView
                                                    .setImageResource(R.drawable.ld_bg1);
                                        }
                                    }
                                });
                        if (bitmap != null) {
                            bgphoto.setImageBitmap(bitmap);
                        } else {
                            bgphoto.setImageResource(R.drawable.ld_bg1);

                        }
                        break;
                    case SHOW_HEAD:
                        // Same pattern as SHOW_BG, but for the avatar, with icon_loading as the
                        // fallback.
                        Bitmap b = abl.loadBitmap(headphoto,
                                msg.obj.toString(), new AsyncBitmapLoader2.ImageCallBack() {

                                    @Override
                                    public void imageLoad(ImageView imageView,
                                                          Bitmap bitmap) {
                                        if (bitmap != null) {
                                            imageView.setImageBitmap(bitmap);
                                        } else {
                                            imageView
                                                    .setImageResource(R.drawable.icon_loading);
                                        }
                                    }
                                });
                        if (b != null) {
                            headphoto.setImageBitmap(b);
                        } else {
                            headphoto.setImageResource(R.drawable.icon_loading);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initView() {
        wk = (TextView) findViewById(R.id.schoolname);
        top = (RelativeLayout) findViewById(R.id.top);

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        textScorll = (ScrollView) findViewById(R.id.textScroll);
        textScorll.setOnTouchListener(this);

        // tv1 to tv4 hold birthday, address, guardian and phone. Only tv4 takes clicks.
        birthdayTv = (TextView) findViewById(R.id.tv1);
        addressTv = (TextView) findViewById(R.id.tv2);
        parentTv = (TextView) findViewById(R.id.tv3);

        editBtn = (ImageView) findViewById(R.id.editBtn);
        // Editing, payment and discussion entries are hidden on this page, and the album row is
        // relabelled for viewing someone else's photos.
        editBtn.setVisibility(View.GONE);

        phoneTv = (TextView) findViewById(R.id.tv4);
        phoneTv.setOnClickListener(this);

        nameTv = (TextView) findViewById(R.id.nameTv);
        sexTv = (TextView) findViewById(R.id.sexTv);
        schoolTv = (TextView) findViewById(R.id.schoolTv);
        classTv = (TextView) findViewById(R.id.classTv);
        text1 = (TextView) findViewById(R.id.text1);
        headphoto = (ImageView) findViewById(R.id.headphoto);
        headphoto.setOnClickListener(this);
        bgphoto = (ImageView) findViewById(R.id.headImg);

        myDiscussRel = (RelativeLayout) findViewById(R.id.discussRel);
        myDiscussRel.setVisibility(View.GONE);
        selfPictureRel = (RelativeLayout) findViewById(R.id.photo_rel);
        selfPictureRel.setOnClickListener(this);
        editRel = (RelativeLayout) findViewById(R.id.editRel);
        editRel.setVisibility(View.GONE);
        payRel = (RelativeLayout) findViewById(R.id.pay_rel);
        payRel.setVisibility(View.GONE);
        findViewById(R.id.discussRel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.hisphoto)).setText("TA的相册");
        // Picks the top bar and back button style from "root": 0 brown, 1 blue, 2 red. Any other
        // value keeps the layout's defaults, and a missing key counts as 0.
        switch (ConfigApp.getConfig().getInt("root", 0)) {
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
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
            case R.id.tv4:
                // The SMS/dial dialog only opens when "root" is 0 or 1. Here the default is -1, so
                // a missing key disables it, and root 2 does nothing. An empty phone text is also
                // ignored.
                if (ConfigApp.getConfig().getInt("root", -1) == 1 || ConfigApp.getConfig().getInt("root", -1) == 0) {
                    if (!StringUtil.isStringEmpty(phoneTv.getText().toString())) {
                        showChooseDialog();
                    }
                }
                break;
            case R.id.headphoto:
                // headPath stays null until a response sets it, so the effect of an early tap
                // depends on isStringEmpty.
                if (!StringUtil.isStringEmpty(headPath)) {
                    // 跳转
                    Intent intent = new Intent(OtherActivity.this,
                            PictureShowActivity.class);
                    List<ImageEntity> list = new ArrayList<ImageEntity>();
                    ImageEntity entity = new ImageEntity();
                    entity.setImg(headPath);
                    list.add(entity);
                    // The one-item image list is handed to PictureShowActivity through the
                    // MainLogic singleton, not as an intent extra.
                    MainLogic.getIns().setBigImageEntites(list);
                    startActivity(intent);
                }

                break;
            case R.id.photo_rel:
                // Unlike the avatar branch, this reuses the intent field instead of a local
                // variable.
                intent = new Intent(OtherActivity.this, SelfPhotoActivity.class);
                // isSelf=false together with userId and userName tell SelfPhotoActivity to show
                // this user's album. usr_name may have been filled from the response if the
                // launching intent lacked it.
                intent.putExtra("isSelf", false);
                intent.putExtra("userId", userId);
                intent.putExtra("userName", usr_name);
                startActivity(intent);
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.textScroll:
                // While a finger is down on the inner textScroll, the outer scrollView is told not
                // to intercept, so the inner text scrolls. On ACTION_UP, interception is allowed
                // again. Returning false lets textScroll still handle the event itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return false;
    }

    public void requestForPerson(String userId) {
        // The progress dialog is dismissed in both the success and the error listener.
        pd = ProgressDialog.show(context, "", "正在加载...");
        // Builds {"biz":"com.api.v1.user.find","data":{usr_id, uac_id, usr_token}}. With org.json,
        // putting a null usr_id removes that key, so a missing id is simply left out.
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("usr_id", userId);
            data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
            data.put("usr_token",
                    ConfigApp.getConfig().getString("userToken", ""));
            param.put("biz", "com.api.v1.user.find");
            param.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is added to the URL as the params query value, and the request body
        // argument is null.
        MyJsonObjectRequest jr = new MyJsonObjectRequest(
                Request.Method.POST,
                "http://api.example/api" + "?params="
                        + param.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String returnCode = response.optString("code");
                        String returnMessage = response.optString("message");
                        JSONObject data = response.optJSONObject("data");
                        // A code of "0" means success. Any other code shows the server's message
                        // in a long toast. A success with no data object leaves the views
                        // unchanged.
                        if (returnCode.equals("0")) {
                            if (data != null) {
                                // Keeps the first ten characters, so "2010-05-04 00:00:00" becomes
                                // "2010-05-04".
                                if (!StringUtil.isStringEmpty(data.optString("usr_birthday"))) {
                                    birthdayTv.setText(data
                                            .optString("usr_birthday")
                                            .substring(0, 10));
                                }
                                addressTv
                                        .setText(data.optString("usr_address"));
                                if (!StringUtil.isStringEmpty(data.optString("csr_guardian_rel"))) {
                                    try {
                                        // The numeric relation code indexes R.array.parent, so "1"
                                        // shows "name(<element 1>)". A non-numeric or out-of-range
                                        // code lands in the catch and shows the raw code, for
                                        // example "name(abc)".
                                        relID = Integer.parseInt(data.optString("csr_guardian_rel"));
                                        parentTv.setText(data
                                                .optString("csr_guardian")
                                                + "("
                                                + getResources().getStringArray(
                                                R.array.parent)[relID]
                                                + ")");
                                    } catch (Exception e) {
                                        parentTv.setText(data
                                                .optString("csr_guardian")
                                                + "("
                                                + data.optString("csr_guardian_rel")
                                                + ")");
                                    }
                                } else {
                                    parentTv.setText(data
                                            .optString("csr_guardian"));
                                }
                                phoneTv.setText(data.optString("usr_mobile"));
                                nameTv.setText(data.optString("usr_name"));
                                // The title always takes the server's name. The usr_name field is
                                // only filled here when the intent gave none, so the photo page
                                // gets a name either way.
                                wk.setText(data.optString("usr_name") + "的个人主页");
                                if (usr_name == null) {
                                    usr_name = data.optString("usr_name");
                                }

                                String sex = data.optString("usr_gender");
                                // Only "M" and "F" are mapped. Any other value leaves sexTv as the
                                // layout left it.
                                if (sex.equals("M")) {
                                    sexTv.setText(getString(R.string.nan));
                                } else if (sex.equals("F")) {
                                    sexTv.setText(getString(R.string.nv));
                                }
                                // The school name comes from local config, not from this user's
                                // response.
                                schoolTv.setText(ConfigApp.getConfig()
                                        .getString("schoolName", ""));
                                classTv.setText(data.optString("cls_name"));
                                text1.setText(data.optString("usr_sign"));
                                // Stored even when empty, and read later by the avatar click.
                                headPath = data.optString("usr_avatar");

                                // Image loading goes through the handler, so it runs in a later
                                // main-loop pass rather than inside this listener.
                                if (!StringUtil.isStringEmpty(data.optString("usr_avatar"))) {
                                    sendHandlerMessage(SHOW_HEAD, data.optString("usr_avatar"));
                                }
                                if (!StringUtil.isStringEmpty(data.optString("usr_backgroud"))) {
                                    sendHandlerMessage(SHOW_BG, data.optString("usr_backgroud"));
                                }

                            }
                        } else {
                            Toast.makeText(context, returnMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                        // Dismissed only after the views are filled or the toast is shown.
                        pd.dismiss();
                        LogUtil.e("response", response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts get the timeout text, network and auth failures share the network text,
                // and every other VolleyError gets the generic text.
                pd.dismiss();
                if (error instanceof TimeoutError) {
                    HttpUtil.showToast(context, getResources().getString(R.string.timeouterror));
                } else if (error instanceof NetworkError || error instanceof AuthFailureError) {
                    HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, getResources().getString(R.string.othererror));
                }
            }
        });
        // Volley.newRequestQueue already started the queue. RequestQueue.start stops any running
        // dispatchers first and then starts new ones.
        mrq.add(jr);
        mrq.start();
    }

    private void showChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Position 0 of phonearr sends a text and position 1 dials. Item 0 shows as preselected,
        // and tapping any item acts at once, with no confirm button.
        String[] picture = getResources().getStringArray(R.array.phonearr);
        builder.setSingleChoiceItems(picture, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case 0: {
                        // The progress dialog is shown and hidden around a synchronous
                        // startActivity call.
                        HttpUtil.showProgress(context, "", "请稍等...");
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.putExtra("address", phoneTv.getText().toString());
                        mIntent.putExtra("sms_body", "");
                        // Opens the messaging app with the shown number in the "address" extra and
                        // an empty message body.
                        mIntent.setType("vnd.android-dir/mms-sms");
                        context.startActivity(mIntent);
                        HttpUtil.disProgress();
                        break;
                    }
                    case 1: {
                        // the dialer opens with the number; the hidden telephony methods can't be reached
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneTv.getText().toString())));
                        break;
                    }
                    default:
                        break;
                }
                // The dialog closes after every choice, including positions that match no case.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

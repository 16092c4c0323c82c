/*
 * Lets the user collect photo paths into a grid, by camera or gallery picker, and hand them to
 * UploadImgManager for a school, class or personal album, chosen by the "mode" extra. The chosen
 * paths are kept both in imgList, which backs the grid adapter, and in the shared static list
 * Bimp.drr. The callbacks onGetBitmap, onDeleteBitmap and onActivityResult keep those two lists in
 * step. After an upload to a new album, a BACK_TO_ALBUM message on the static Handler opens the
 * matching album screen. uploaded() clears all of these lists on upload and on back.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ImageGridAdapter2;
import com.example.wk.application.AppApplication;
import com.example.wk.imgpicker.AlbumHelper;
import com.example.wk.imgpicker.Bimp;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.UploadImgManager;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoActivity2 extends BaseActivity implements View.OnClickListener,
        GetBitmapCallBack {
    private RelativeLayout top;
    private TextView wk,upload;
    private ImageButton leftBtn;
    private LinearLayout takePhotoRel,
            selectPhotoRel;
    /**
     * Values compared against mode when uploading and when handling BACK_TO_ALBUM, so 0, 1 and 2
     * select the school, class and personal album flows.
     */
    public final static int SCHOOL = 0, CLASS = 1, SELF = 2;

    private String albumId, albumName;

    GridView gridView;
    ImageGridAdapter2 adapter;
    private Context context;
    /**
     * Comes from the "type" extra; only ADD_PHOTO changes the title, in setNameVisible.
     */
    public int type = -1;
    /**
     * Decides what happens after an upload: true posts BACK_TO_ALBUM so the album screen is
     * opened, false just finishes.
     */
    private boolean isNew = false;

    // 选择图片的几种状态
    public static final int ADD_PHOTO = 0;
    public static final int NEW_ALBUM = 1;
    public static final int BACK_TO_ALBUM = 1000;

    /**
     * Paths in grid order, newest first, because onGetBitmap inserts at index 0; an empty-string
     * entry is a cell that opens the picker instead of showing a photo.
     */
    private List<String> imgList = new ArrayList<String>();
    /**
     * Set from the "mode" extra, defaulting to -1, in which case the upload button sends nothing
     * and BACK_TO_ALBUM does nothing.
     */
    private int mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getIns().setHead(false);
        setContentView(R.layout.classphoto_addalbum);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        albumId = intent.getStringExtra("albumId");
        albumName = intent.getStringExtra("albumName");
        isNew = intent.getBooleanExtra("isNew", false);
        mode = intent.getIntExtra("mode", -1);

        selectPhotoRel = (LinearLayout) findViewById(R.id.selectPhotoRel);
        selectPhotoRel.setOnClickListener(this);
        takePhotoRel = (LinearLayout) findViewById(R.id.takePhotoRel);
        takePhotoRel.setOnClickListener(this);
        context = this;
        imgList.clear();
        initView();
        // Runs after initView, so mHandler is only published once the views it might touch exist.
        initHandler();

    }

    /**
     * Static so other screens can post here through sendHandlerMessage without a reference to this
     * activity; it holds the handler of the most recently created instance.
     */
    public static Handler mHandler;
    private Handler handler;

    /**
     * Silently drops the message when no instance has registered a handler, or after onDestroy
     * cleared it.
     */
    public static void sendHandlerMessage(int id, Object ob) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(id, ob);
            mHandler.sendMessage(msg);
        }
    }

    private void initHandler() {
        // Each instance's own handler is also kept in the field handler, so onDestroy can tell
        // whether a newer instance has since replaced mHandler.
        mHandler = handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Each branch reopens the album for mode with refresh set to true and then
                    // finishes this screen; the school branch passes SCHOOL as its mode.
                    case BACK_TO_ALBUM:
                        if (mode==1){
                            Intent intent = new Intent(AddPhotoActivity2.this, ClassPhotoAlbumActivity2.class);
                            intent.putExtra("albumName", albumName);
                            intent.putExtra("albumId", albumId);
                            // The uploader is the id stored under "Id" in ConfigApp, or an empty
                            // string if that key is unset.
                            intent.putExtra("uper", ConfigApp.getConfig().getString("Id", ""));
                            intent.putExtra("mode", 1);
                            intent.putExtra("refresh", true);
                            startActivity(intent);
                            finish();
                        }else if (mode==2){
                            Intent intent = new Intent(AddPhotoActivity2.this, SelfPhotoAlbumActivity2.class);
                            intent.putExtra("isSelf", true);
                            intent.putExtra("mode", 2);
                            intent.putExtra("albumName", albumName);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("refresh", true);
                            startActivity(intent);
                            finish();
                        }else if (mode==0){
                            Intent intent = new Intent(AddPhotoActivity2.this,
                                    SchoolPhotoAlbumActivity2.class);
                            intent.putExtra("mode", SCHOOL);
                            intent.putExtra("albumName", albumName);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("refresh", true);
                            startActivityForResult(intent, 10005);
                            finish();
                        }
                        break;

                }
            }
        };

    }

    private void initView() {
        top = (RelativeLayout) findViewById(R.id.top);
        wk = (TextView) findViewById(R.id.wk);
        wk.setText(albumName);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        upload = (TextView) findViewById(R.id.upload);
        upload.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // 屏幕宽度
        int screenWidth = dm.widthPixels;
        // Four columns share the screen width minus 35 px; for example, a 1080 px wide screen
        // gives (1080 - 35) / 4 = 261 px per cell.
        int width = (screenWidth - 35) / 4;
        adapter = new ImageGridAdapter2(context, imgList, null, width);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // An empty-string cell opens the picker for new images; any other cell opens it
                // with a delete option for that position.
                if (imgList.get(arg2).equals("")) {
                    ((BaseActivity) context).selectPhotoNew(AddPhotoActivity2.this);
                } else {
                    ((BaseActivity) context).selectPhotoWithDeleteNew(AddPhotoActivity2.this, arg2);
                }
            }
        });

        setNameVisible(type);

        // Theme index stored under "root", default 0; any value other than 0 to 2 keeps the
        // layout's own backgrounds.
        int theme = ConfigApp.getConfig().getInt("root", 0);
        switch (theme) {
            case 0:
                top.setBackgroundResource(R.drawable.ld_topbg);
                leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
                upload.setBackgroundResource(R.drawable.topbtn_brown);
                break;
            case 1:
                top.setBackgroundResource(R.drawable.a2_bg1);
                leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
                upload.setBackgroundResource(R.drawable.topbtn_blue);
                break;
            case 2:
                top.setBackgroundResource(R.drawable.bg_top);
                leftBtn.setBackgroundResource(R.drawable.topbtn_red);
                upload.setBackgroundResource(R.drawable.topbtn_red);
                break;
            default:
                break;
        }
    }

    public void setNameVisible(int type) {
        // The title stays the albumName set in initView unless type is ADD_PHOTO.
        this.type = type;
        if (type == ADD_PHOTO) {
            wk.setText(getString(R.string.tianjiatupian));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
            case R.id.upload:
                // An empty list, or an empty string at index 0, counts as nothing picked, and the
                // upload is refused with a toast.
                if (imgList.size() == 0 || imgList.get(0).equals("")) {
                    Toast.makeText(context,
                            getString(R.string.weixuanzetupian),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                List<String> tempList = new ArrayList<String>();
                tempList.addAll(imgList);
                // List.remove(Object) drops only the first empty-string entry, so the array holds
                // the picked paths without that cell.
                tempList.remove("");
                String[] bitMap = new String[tempList.size()];
                tempList.toArray(bitMap);
                if (mode == SELF)
                    uploadSelfImage(bitMap);
                else if (mode == CLASS)
                    uploadClassImage(bitMap);
                else if (mode == SCHOOL)
                    uploadSchoolImage(bitMap);
                break;
            case R.id.takePhotoRel:
                ((BaseActivity) context).doTakePhoto2(this);
                break;
            case R.id.selectPhotoRel:
                ((BaseActivity) context).doSelectImages(this);
                break;
            default:
                break;
        }
    }

    /**
     * Clears this screen's list and the shared Bimp lists, so the next picking session starts with
     * nothing selected.
     */
    private void uploaded() {
        imgList.clear();
        Bimp.bmp.clear();
        Bimp.drr.clear();
    }

    private void uploadSelfImage(String[] bitmap) {
        // The upload is handed off first; the album screen is then told, via its own static
        // handler, to show progress for albumId.
        UploadImgManager.getIns().uploadSelfImage(bitmap, albumId);
        SelfPhotoAlbumActivity2.sendHandlerMessage(SelfPhotoAlbumActivity2.SHOW_PB, albumId);
        if (isNew) {
            HttpUtil
                    .showToast(context, getString(R.string.zhengzaifasong));
            // The message is queued and handled only after this method returns, so uploaded() runs
            // before it; the handler reads only mode, albumName and albumId, which uploaded() does
            // not change.
            sendHandlerMessage(BACK_TO_ALBUM, null);
        } else {
            HttpUtil
                    .showToast(context, getString(R.string.zhengzaifasong));
            finish();
        }
        uploaded();
    }

    /**
     * Same sequence as uploadSelfImage, aimed at the class album screen and upload call.
     */
    private void uploadClassImage(String[] bitmap) {
        UploadImgManager.getIns().uploadClassImage(bitmap, albumId);
        ClassPhotoAlbumActivity2.sendHandlerMessage(ClassPhotoAlbumActivity2.SHOW_PB, albumId);
        if (isNew) {
            HttpUtil
                    .showToast(context, getString(R.string.zhengzaifasong));
            sendHandlerMessage(BACK_TO_ALBUM, null);
        } else {
            HttpUtil
                    .showToast(context, getString(R.string.zhengzaifasong));
            finish();
        }
        uploaded();
    }

    /**
     * Same sequence again, for the school album screen and upload call.
     */
    private void uploadSchoolImage(String[] bitmap) {
        UploadImgManager.getIns().uploadSchoolImage(bitmap, albumId);
        SchoolPhotoAlbumActivity2.sendHandlerMessage(SchoolPhotoAlbumActivity2.SHOW_PB, albumId);
        if (isNew) {
            HttpUtil
                    .showToast(context, getString(R.string.zhengzaifasong));
            sendHandlerMessage(BACK_TO_ALBUM, null);
        } else {
            HttpUtil
                    .showToast(context, getString(R.string.zhengzaifasong));
            finish();
        }
        uploaded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns with request 10002 and result 3, the grid is rebuilt entirely
        // from the shared Bimp.drr.
        if (requestCode == 10002 && resultCode == 3) {
            imgList.clear();
            imgList.addAll(Bimp.drr);
            Bimp.drr.size();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap, String before) {
        // No more than nine paths are kept: once Bimp.drr holds nine, new bitmaps are ignored.
        // When it holds eight, the empty-string cell is removed along with adding the ninth path,
        // so with eight photos plus that cell, the grid ends with nine photos and no add cell.
        if (Bimp.drr.size() < 9) {
            if (Bimp.drr.size() == 8){
                imgList.remove("");
                imgList.add(0, before);
                Bimp.drr.add(before);
                adapter.notifyDataSetChanged();
            }else {
                imgList.add(0, before);
                Bimp.drr.add(before);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onDeleteBitmap(int position) {
        // Removes the path at that grid position, then removes the first equal path from Bimp.drr
        // so both lists still match.
        Bimp.drr.remove(imgList.remove(position));
        int size = imgList.size();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBigImage() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handler only if it is still this instance's, so a newer instance's
        // registration survives.
        if (mHandler == handler) mHandler = null;
    }

    @Override
    public void onBackPressed() {
        // Resets the AlbumHelper flag and the picked lists before leaving, so nothing chosen here
        // is carried into a later visit.
        AlbumHelper.getHelper().hasBuildImagesBucketList = false;
        uploaded();
        super.onBackPressed();
    }

}

/*
 * Settings screen for the video feature. Two checkboxes save the isdown and isplay flags to local
 * config. A third row clears the wk folder on external storage through FileUtil and then shows the
 * size that remains. Tapping a row clicks its checkbox, whose change listener writes the flag, so
 * the stored value and the checkbox stay in step. The header styling follows the root value from
 * config.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.util.ConfigApp;
import com.example.wk.util.FileSizeUtil;
import com.example.wk.util.FileUtil;
import com.example.wkevolve.act.R;

import java.text.DecimalFormat;

public class WeiKeTangLocalEditActivity extends BaseActivity implements View.OnClickListener {
 
    private RelativeLayout item0, item1, item2;
    private Context context;
    private TextView cacheTv;
    private CheckBox cb0, cb1;
 
    private ImageButton leftBtn;
 
    private RelativeLayout top;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiketang_editlayout);
        context = this;
        initView();
    }
 
    private void initView() {
        item0 = (RelativeLayout) findViewById(R.id.item0);
        item0.setOnClickListener(this);
        item1 = (RelativeLayout) findViewById(R.id.item1);
        item1.setOnClickListener(this);
        item2 = (RelativeLayout) findViewById(R.id.item2);
        item2.setOnClickListener(this);
 
        top = (RelativeLayout) findViewById(R.id.top);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
 
        cb0 = (CheckBox) findViewById(R.id.cb0);
        // Both flags default to true when never stored, and commit writes each toggle
        // synchronously.
        cb0.setChecked(ConfigApp.getLocalConfig().getBoolean("isdown", true));
        cb0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigApp.getLocalConfig().edit().putBoolean("isdown", isChecked).commit();
            }
        });
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb1.setChecked(ConfigApp.getLocalConfig().getBoolean("isplay", true));
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigApp.getLocalConfig().edit().putBoolean("isplay", isChecked).commit();
            }
        });
        cacheTv = (TextView) findViewById(R.id.cacheTv);
        // The size is treated as bytes: above 1048576 it is shown in MB, otherwise in KB, each
        // with two decimals. "#.00" drops a leading zero, so 512 bytes formats as ".50" and gets a
        // "0" prepended to read "0.50KB". 2097152 bytes reads "2.00MB".
        double size = FileSizeUtil.getFileOrFilesSize(Environment.getExternalStorageDirectory() + "/wk", 1);
        DecimalFormat df = new DecimalFormat("#.00");
        if (size > 1024 * 1024) {
            cacheTv.setText(df.format(size / (1024 * 1024)) + "MB");
        } else {
            String sizee = df.format(size / 1024) + "KB";
            if (sizee.startsWith(".")) {
                sizee = "0" + sizee;
                cacheTv.setText(sizee);
            } else {
                cacheTv.setText(df.format(size / 1024) + "KB");
            }
        }
 
        // Values 0, 1 and 2 each pick a header and back-button drawable pair. Any other value
        // keeps the layout's default backgrounds.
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
            case R.id.item0:
                // performClick toggles the checkbox and fires its change listener, so tapping the
                // row also saves the flag.
                cb0.performClick();
                break;
            case R.id.item1:
                cb1.performClick();
                break;
            case R.id.item2:
                // A deletion failure is only logged. The size is recomputed either way, so the
                // label shows whatever remains.
                try {
                    FileUtil.deleteFolderFile(Environment.getExternalStorageDirectory() + "/wk", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                double size = FileSizeUtil.getFileOrFilesSize(Environment.getExternalStorageDirectory() + "/wk", 1);
                DecimalFormat df = new DecimalFormat("#.00");
                if (size > 1024 * 1024) {
                    cacheTv.setText(df.format(size / (1024 * 1024)) + "MB");
                } else {
                    String sizee = df.format(size / 1024) + "KB";
                    if (sizee.startsWith(".")) {
                        sizee = "0" + sizee;
                        cacheTv.setText(sizee);
                    } else {
                        cacheTv.setText(df.format(size / 1024) + "KB");
                    }
                }
                break;
        }
    }
}

/*
 * Shows an overlay for choosing schools from MainLogic's school list. Each call to
 * setVisibility(VISIBLE) copies the schools into list and builds a fresh adapter on it. Sure hides
 * the view and passes the schools whose isChooce flag is set to the CallBack; cancel, or a tap on
 * allLayout, hides the view and calls onCancle. The CallBack must be set with setBack before any
 * of these clicks.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.adapter.ChooseSchoolAdapter;
import com.example.wk.bean.Schools;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolView extends RelativeLayout implements OnClickListener {
    private CallBack back;
    Button btn_cancle;
    Button btn_sure;
    private RelativeLayout allLayout;
    private LinearLayout listLayout;
    private TextView textView2;
    private ListView listView;
    /**
     * Refilled each time the view is shown with the same Schools objects MainLogic holds, so any
     * isChooce flags set on them also stay in MainLogic's list.
     */
    public  List<Schools> list = new ArrayList<Schools>();
    private Context ctx;
    private int type;
    private ChooseSchoolAdapter adapter ;
    public ChooseSchoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        LayoutInflater.from(context).inflate(R.layout.addattdencedialoglist, this);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_cancle.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        allLayout = (RelativeLayout) findViewById(R.id.allLayout);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        listView = (ListView) findViewById(R.id.listview);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setText("选择学校");
    }

    public interface CallBack {
        public void onResult(List<Schools> array);

        public void onCancle();
    }

    public CallBack getBack() {
        return back;
    }

    public void setBack(CallBack back) {
        this.back = back;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // allLayout gets this listener only once the view has been shown.
            case R.id.allLayout://点击空白区域 取消
                ChooseSchoolView.this.setVisibility(GONE);
                back.onCancle();
                break;
            case R.id.btn_cancle:
                ChooseSchoolView.this.setVisibility(GONE);
                back.onCancle();
                break;
            case R.id.btn_sure:
                ChooseSchoolView.this.setVisibility(GONE);
                back.onResult(getArray());
                break;
        }
    }

    public void setVisibility(int visibility, int type) {
        this.type = type;
        this.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            getSchools();
            // listLayout also gets this listener but matches no case, so its clicks do nothing and
            // are not handled as taps on allLayout.
            listLayout.setOnClickListener(this);
            allLayout.setOnClickListener(this);
            adapter = new ChooseSchoolAdapter(ctx, list);
            listView.setAdapter(adapter);
        }
        // Hiding skips the reload, so the list keeps its last contents until the view is shown
        // again.
        super.setVisibility(visibility);
    }

    private void  getSchools(){
        list.clear();
        for (int i = 0; i < MainLogic.getIns().getSchools().size(); i++) {
            Schools entity = MainLogic.getIns().getSchools().get(i);
            list.add(entity);
        }
    }
    /**
     * Returns a new list of the ticked schools, which is empty if none are ticked.
     */
    private List<Schools> getArray(){
        List<Schools> array = new ArrayList<Schools>();
        for (int i = 0; i < list.size();i++){
            if(list.get(i).isChooce()){
                array.add(list.get(i));
            }
        }
        return array;
    }
}

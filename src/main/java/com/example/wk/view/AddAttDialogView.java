/*
 * Shows a full-screen overlay listing attendance entries taken from MainLogic, so that the user
 * can tick some of them. Call setVisibility(View.VISIBLE, type) to open it. Type 0 lists entries
 * not yet marked in, and any other type lists entries not yet marked out. Confirming hides the
 * view and passes the ids of the ticked entries to CallBack.onResult. Cancelling, or tapping the
 * background, hides it and calls onCancle.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.wk.adapter.AddAttDialogListAdapter;
import com.example.wk.bean.AttendanceBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 增加点名 弹窗
 */
public class AddAttDialogView extends RelativeLayout implements View.OnClickListener{
    private LinearLayout listLayout;
    private CallBack back;
    Button btn_cancle;
    Button btn_sure;
    private RelativeLayout allLayout;
    /**
     * Holds the same AttendanceBean objects as MainLogic's attendance list, not copies, so
     * resetting their chooce flag here also changes the shared beans.
     */
    public List<AttendanceBean> list = new ArrayList<AttendanceBean>();
    private AddAttDialogListAdapter adapter;
    private ListView listView;
    /**
     * Set only by the two-argument setVisibility; until then it stays 0.
     */
    private int type;
    private Context ctx;
    public AddAttDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx=context;
        LayoutInflater.from(context).inflate(
                R.layout.addattdencedialoglist, this);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_cancle.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        allLayout = (RelativeLayout) findViewById(R.id.allLayout);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        listView=(ListView) findViewById(R.id.listview);
    }

    public CallBack getBack() {
        return back;
    }

    public void setBack(CallBack back) {
        this.back = back;
    }

    public interface CallBack{
        public void onResult(JSONArray array);
        public void onCancle();
    }
    /**
     * Each branch hides the view before calling back, and back must already be set because it is
     * used without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.allLayout:
                this.setVisibility(View.GONE);
                back.onCancle();
                break;
            case R.id.btn_cancle:
                this.setVisibility(View.GONE);
                back.onCancle();
                break;
            case R.id.btn_sure:
                this.setVisibility(View.GONE);
                back.onResult(getArray());
                break;
        }
    }

    /**
     * The type is stored before delegating so that getUnSignStudents in setVisibility(int) filters
     * with the new type.
     */
    public void setVisibility(int visible,int type){
        this.type=type;
        setVisibility(visible);
    }
    @Override
    public void setVisibility(int visible) {
        // Each opening rebuilds the list and installs a new adapter, so ticks from a previous
        // opening are dropped.
        if(visible==View.VISIBLE){
            getUnSignStudents(type);
            // The inner layout gets a listener with no matching case in onClick, so taps on it are
            // consumed and do not reach allLayout's dismiss.
            listLayout.setOnClickListener(this);
            allLayout.setOnClickListener(this);
            adapter=new AddAttDialogListAdapter(ctx,list);
            listView.setAdapter(adapter);
        }
        super.setVisibility(visible);
    }

    /**
     * Rebuilds list from scratch. For example, with A marked in and B not, type 0 yields [B].
     */
    private void getUnSignStudents(int type) {
        if(type==0) {
            list.clear();
            for (int i = 0; i < MainLogic.getIns().getAttendanceLists().size(); i++) {
                if (!MainLogic.getIns().getAttendanceLists().get(i).isIn()) {
                    AttendanceBean entity = MainLogic.getIns().getAttendanceLists().get(i);
                    entity.setChooce(false);
                    list.add(entity);
                }
            }
        }else{
            list.clear();
            for (int i = 0; i < MainLogic.getIns().getAttendanceLists().size(); i++) {
                if (!MainLogic.getIns().getAttendanceLists().get(i).isOut()) {
                    AttendanceBean entity = MainLogic.getIns().getAttendanceLists().get(i);
                    entity.setChooce(false);
                    list.add(entity);
                }
            }
        }
    }

    /**
     * Collects ids in list order. The array is empty when nothing is ticked, and it is still
     * passed to onResult.
     */
    private JSONArray getArray() {
        JSONArray array = new JSONArray();
        for(int i = 0;i<list.size();i++){
            if(list.get(i).isChooce()){
                array.put(list.get(i).getId());
            }
        }
        return  array;
    }
}

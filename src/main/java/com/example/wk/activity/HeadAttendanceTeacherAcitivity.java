/*
 * Hosts a teacher attendance screen with three stacked views that take turns being visible. Other
 * code posts TO_HISTORY or TO_TONGJI through the static sendHandlerMessage to hide the list and
 * show the history or tongji view, and each of those requests its own data. The back key undoes
 * that swap and returns to the list before it closes the activity. Messages reach this activity
 * only while mHandler is set: it is set in onCreate and replaced in onDestroy, and any post made
 * outside that window is dropped.
 */
package com.example.wk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.DateUtil;
import com.example.wk.view.AttendHistoryView;
import com.example.wk.view.AttendTeacherTongjiView;
import com.example.wk.view.AttendanceTeahcerListView;
import com.example.wkevolve.act.R;

public class HeadAttendanceTeacherAcitivity extends BaseActivity {
    private AttendanceTeahcerListView teacherlistview;
    private AttendHistoryView teacherhistoryview;
    private AttendTeacherTongjiView tongjiview;
    public final static int TO_BACK = 1000;
    public final static int TO_HISTORY = 1001;
    public final static int TO_TONGJI = 1002;
    /**
     * The handler is static so callers need no reference to this activity. It points at the
     * handler of the most recently created instance until that instance is destroyed.
     */
    private static Handler mHandler;
    private Handler ownHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendanceteahcermain);
        // The handler is installed before the views are looked up. It is bound to the main thread,
        // so no message can be handled until onCreate has returned and initView has filled the
        // view fields.
        initHandler();
        initView();
    }
    private void initView(){
        teacherlistview = (AttendanceTeahcerListView)findViewById(R.id.attendteahcerview);
        teacherhistoryview = (AttendHistoryView)findViewById(R.id.attendhistory);
        tongjiview = (AttendTeacherTongjiView)findViewById(R.id.tongjiview);
    }
    /**
     * Posts type with obj as the payload, or does nothing when no handler is registered. For
     * TO_HISTORY, obj must not be null, because its toString becomes the selected id.
     */
    public static void sendHandlerMessage(int type,Object obj){
        if (mHandler != null)
        {
            Message msg = mHandler.obtainMessage(type, obj);
            mHandler.sendMessage(msg);
        }

    }
    private void initHandler(){
        // The handler is stored in both fields so that onDestroy can pass the static handler and
        // this instance's own handler to releaseHandler.
        mHandler = ownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
              switch(msg.what){
              case TO_BACK:
                  HeadAttendanceTeacherAcitivity.this.onBackPressed();
                  break;
              case TO_HISTORY:
                  hideKeyboard(teacherlistview);
                  teacherhistoryview.setVisibility(View.VISIBLE);
                  // The id goes into MainLogic before the history request for the current month is
                  // issued.
                  MainLogic.getIns().setSelectId(msg.obj.toString());
                  teacherhistoryview.requestForTeacherAttendceList(DateUtil.getNowMonth());
                  teacherlistview.setVisibility(View.GONE);
                  break;
              case TO_TONGJI:
                  hideKeyboard(teacherlistview);
                  tongjiview.setVisibility(View.VISIBLE);
                  teacherlistview.setVisibility(View.GONE);
                  tongjiview.reqForTongji(DateUtil.getNowDate());
                  break;
              }
                
            }};
    }
    @Override
    public void onBackPressed() {
       // History is checked before tongji. Each handler case hides the list, so leaving either
       // detail view brings the list back. The activity finishes only when both detail views are
       // hidden.
       if(teacherhistoryview.getVisibility() == View.VISIBLE){
           teacherhistoryview.setVisibility(View.GONE);
           teacherlistview.setVisibility(View.VISIBLE);
       }else if(tongjiview.getVisibility() == View.VISIBLE){
           tongjiview.setVisibility(View.GONE);
           teacherlistview.setVisibility(View.VISIBLE);
           tongjiview.clear();
       }else{
           finish();
       }
    }
    @Override
    protected void onDestroy() {
        // mHandler is replaced by whatever releaseHandler returns for the current static handler
        // and this instance's ownHandler.
        mHandler = releaseHandler(mHandler, ownHandler);
        super.onDestroy();
    }
}

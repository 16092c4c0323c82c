/*
 * Shows a two-pane picker in which a grade chosen on one list filters the classes on the other,
 * then opens the notice, student-list or weekly-plan screen for the chosen class. onCreate titles
 * the screen from the "type" extra. initData builds grade and class objects from MainLogic's
 * sglist and stores them back in MainLogic, and a grade click fills the class list from them. The
 * chosen class is set through MainLogic.setCurClass before the next activity starts, and going
 * back clears the grade and class data held in MainLogic.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.adapter.ClassHeadChooseAdapter;
import com.example.wk.adapter.GradeHeadChooseAdapter;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.GradeInfo;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class ClassHeadChooseActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView gradeListview,classListview;
	private int grandePosition;
	private GradeHeadChooseAdapter gradeHeadChooseAdapter;
	private ClassHeadChooseAdapter classHeadChooseAdapter;
	private Context context;
	private Intent intent;
	/**
	 * Every class of every listed grade, each tagged with its grade's index as a string; filled by
	 * initData.
	 */
	private List<ClassInfo> clist;
	private ImageButton leftBtn;
	private TextView wk;
	private String selectGradename;
	
	/**
	 * One of NOTICE, STUDENTINFO or COURSE from the launching intent; it is 0 when the extra is
	 * absent, which leaves the title unset and makes class clicks do nothing.
	 */
	private int type;
	
	
	public static final int NOTICE=1000;
	public static final int STUDENTINFO=1001;
	public static final int COURSE=1002;
	
	/**
	 * Read from the intent and only forwarded to StudentListActivity.
	 */
	private boolean isChengzhang;
	
	public final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.classheadchoose);
		context=this;

		gradeListview=(ListView) findViewById(R.id.gragelistview);
		classListview=(ListView) findViewById(R.id.classlistview);
		gradeHeadChooseAdapter = new GradeHeadChooseAdapter(this);
		classHeadChooseAdapter=new ClassHeadChooseAdapter(this);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		wk=(TextView) findViewById(R.id.wk);
		type=getIntent().getIntExtra("type", 0);
		
		isChengzhang=getIntent().getBooleanExtra("isChengzhang", false);
		
		switch (type) {
		case NOTICE:
			wk.setText(getString(R.string.banjitongzhi));
			break;
			
		case STUDENTINFO:
			wk.setText(getString(R.string.xueshengxinxi));
			break;
		case COURSE:
			wk.setText(getString(R.string.zhoujihua));
			break;

		}
		
		// initData assigns new adapters to both fields and attaches those, so the listeners below
		// work on the attached instances.
		initData();
		gradeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Marks the clicked grade with type 0 and every other grade with 1, then refreshes
				// the grade list so it redraws from these flags.
				MainLogic.getIns().getGradeInfo()[arg2].setType(0);
				selectGradename=MainLogic.getIns().getGradeInfo()[arg2].getName();
				for (int i = 0; i < MainLogic.getIns().getGradeInfo().length; i++) {
					if(i!=arg2){
						MainLogic.getIns().getGradeInfo()[i].setType(1);
					}
				}
				gradeHeadChooseAdapter.notifyDataSetChanged();
			
				// Grade ids are list positions, so matching gradeId against the position string
				// picks this grade's classes; for example, clicking row 1 keeps the classes whose
				// gradeId is "1". Each match also gets the grade name.
				curclist=new ArrayList<ClassInfo>();
				for (int i = 0; i < clist.size(); i++) {
					if ((clist.get(i).getGradeId()).equals(arg2+"")){
						clist.get(i).setGrandeName(selectGradename);
						curclist.add(clist.get(i));
					}
				}
			
				classHeadChooseAdapter.setClassinfo(curclist);
				classHeadChooseAdapter.notifyDataSetChanged();
			}
		});
		
		classListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// curclist holds the rows the class adapter shows, so the clicked position indexes
				// it directly; each branch sets the current class in MainLogic before starting the
				// screen.
				switch(type){
				case NOTICE:
					MainLogic.getIns().setCurClass(curclist.get(arg2));
					intent=new Intent(ClassHeadChooseActivity.this,ClassNoticeMainActivity.class);
					startActivity(intent);
					break;
				case STUDENTINFO:
					MainLogic.getIns().setCurClass(curclist.get(arg2));
					intent=new Intent(ClassHeadChooseActivity.this,StudentListActivity.class);
					intent.putExtra("isChengzhang", isChengzhang);
					startActivity(intent);
					break;
				case COURSE:
					MainLogic.getIns().setCurClass(curclist.get(arg2));
					intent=new Intent(ClassHeadChooseActivity.this,CourseNewActivity.class);
					startActivity(intent);
					break;
				}
				
			}
		});
		
		
		// Preselects the first grade so the class list is filled on entry; the listener uses only
		// the position, so a null view is enough. This is skipped when there are no grades.
		if(MainLogic.getIns().getGradeInfo().length>0){
			gradeListview.performItemClick(null, 0, 0);
		}

	}
	
	/**
	 * Classes of the selected grade; null until the first grade click.
	 */
	List<ClassInfo> curclist;
	
	private void initData() {
		gradeHeadChooseAdapter=new GradeHeadChooseAdapter(context);		
		classHeadChooseAdapter=new ClassHeadChooseAdapter(context);
		GradeInfo[] glist;
		
		// Makes one grade fewer than sglist holds, so its last entry gets no grade or classes; for
		// example, 3 entries give grades 0 and 1. An empty sglist gives an empty array.
		if(MainLogic.getIns().getSglist().size()!=0){
			glist=new GradeInfo[MainLogic.getIns().getSglist().size()-1];
		}else{
			glist=new GradeInfo[0];
		}
		
		clist=new ArrayList<ClassInfo>();
		for (int i = 0; i <glist.length; i++) {
			GradeInfo g = new GradeInfo();
			g.setName(MainLogic.getIns().getSglist().get(i).getName());
			// The index doubles as the id that class gradeId values and grade-click positions are
			// compared with.
			g.setId(i+"");
			g.setType(1);
				glist[i]=g;
				for (int j = 0; j < MainLogic.getIns().getSglist().get(i).getClassList().size(); j++) {
					ClassInfo c=new ClassInfo();
					c.setClassName(MainLogic.getIns().getSglist().get(i).getClassList().get(j).getClassName());
					c.setId(MainLogic.getIns().getSglist().get(i).getClassList().get(j).getClassId());
					c.setGradeId(i+"");
					clist.add(c);
				}
		}
		// Stored in MainLogic because the grade-click handler reads this array back by position.
		MainLogic.getIns().setGradeInfo(glist);
		MainLogic.getIns().setClassInfos(clist);
		gradeListview.setAdapter(gradeHeadChooseAdapter);
		classListview.setAdapter(classHeadChooseAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// Clears the grade and class data kept in MainLogic; the next onCreate rebuilds it through
		// initData.
		MainLogic.getIns().setGradeInfo(null);
		MainLogic.getIns().setClassInfo(null);
		MainLogic.getIns().getClassInfos().clear();
	}

	@Override
	protected void onDestroy() {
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
}

/*
 * Provides the body of a dialog that picks a grade and then one of that grade's terms, using grade
 * and term lists held in MainLogic. setAdapter must be called once those lists are loaded: it
 * clears every term tick, shows the grades in the first list and the first grade's terms in the
 * second. Tapping a grade ticks only that grade and fills the term list with terms of the same
 * year. Tapping a term ticks only that term and stores it in the public cztb. The sure and cancel
 * buttons only forward to the CallBack, which the caller sets with setBack and which can read
 * cztb.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.wk.adapter.ChengZhangChooseAdapter;
import com.example.wk.adapter.ChengZhangChooseGradeAdapter;
import com.example.wk.bean.ChengZhangGradeBean;
import com.example.wk.bean.ChengZhangTermBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.LogUtil;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class ChengZhangChooseDialogView extends RelativeLayout implements android.view.View.OnClickListener {

	private CallBack back;
	private Button btn_cancle;
    private ListView listview, listview2;
    private Context context;
 
    private ChengZhangChooseAdapter adapter2 ;
    private ChengZhangChooseGradeAdapter adapter1 ;

    /**
     * The chosen term; it is null until a term is tapped and is reset whenever the grade changes
     * or setAdapter runs.
     */
    public ChengZhangTermBean cztb = null;
    /**
     * Terms whose year matches the selected grade; it is cleared and refilled in place before each
     * new term adapter is built on it.
     */
    private List<ChengZhangTermBean> cztbList = new ArrayList<ChengZhangTermBean>();
	private Button btn_sure;
    
    
	public ChengZhangChooseDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chengzhangchoosedialog, this);
        initView();
	}
	
	public interface CallBack {
		public void onResult();
		public void onCancle();
	}

	public CallBack getBack() {
		return back;
	}

	public void setBack(CallBack back) {
		this.back = back;
	}

	private void initView(){
		listview = (ListView)findViewById(R.id.listview);
		listview2 = (ListView)findViewById(R.id.listview2);
		
	    btn_cancle = (Button) findViewById(R.id.btn_cancle);
	    btn_sure = (Button) findViewById(R.id.btn_sure);
	    btn_cancle.setOnClickListener(this);
	    btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	        switch (v.getId()) {
			case R.id.btn_cancle:
				// Neither button hides or dismisses this view; the CallBack decides what happens
				// next.
				back.onCancle();
				break;
			case R.id.btn_sure:
				back.onResult();
				break;
	        }
	}
	
	/** Forgets the picked term: none is reported and none is shown ticked. */
	private void clearTermChoice(){
		cztb = null;
		// Clears isChoose on every term in MainLogic, not only the ones now shown.
		for(int i = 0; i < MainLogic.getIns().getTermbean().size(); i++)
		{
			MainLogic.getIns().getTermbean().get(i).isChoose = false;
		}
	}
	
	public void setAdapter(){
		clearTermChoice();
		List<ChengZhangGradeBean> gradebean = MainLogic.getIns().getGradebean();
		adapter1 = new ChengZhangChooseGradeAdapter(this.context,gradebean);
		// If initView found no listview, the grade list is looked up under the id listview1
		// instead.
		if(this.listview == null){
			listview = (ListView)findViewById(R.id.listview1);
		}
		
		if(this.listview2 == null){
			listview2 = (ListView)findViewById(R.id.listview2);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String year = "";
				cztbList.clear();
				// A change of grade drops any term choice, so cztb can never point to a term of
				// another grade.
				clearTermChoice();
				
		        // Example: for grades with years A and B, tapping position 1 ticks B, unticks A,
		        // and the term list then gets every term whose year equals B's year.
		        for(int i = 0; i < MainLogic.getIns().getGradebean().size(); i++)
		        {
		        	if(position == i){
		        		MainLogic.getIns().getGradebean().get(i).isChoose = true;
		        		year = MainLogic.getIns().getGradebean().get(position).year;
		        	}else{
		        		MainLogic.getIns().getGradebean().get(i).isChoose= false;
		        	}
		        	
		        }

		        adapter1.notifyDataSetChanged();
		
		        for(int i = 0; i < MainLogic.getIns().getTermbean().size(); i++)
		        {
		        	if(MainLogic.getIns().getTermbean().get(i).year.equals(year)){
		        		ChengZhangTermBean cztbTemp = MainLogic.getIns().getTermbean().get(i);
		        		cztbList.add(cztbTemp);
		        	}
		        }
		        
				adapter2 = new ChengZhangChooseAdapter(context,cztbList);
				
				listview2.setAdapter(adapter2);
				String count = String.valueOf(listview.getChildCount());
				LogUtil.e("count", new StringBuilder(count).toString());
			}
		});

		
		listview.setAdapter(adapter1);
		cztbList.clear();
        for(int i = 0; i < MainLogic.getIns().getTermbean().size(); i++)
        {
        	// The first term list uses the first grade's year, so at least one grade must exist
        	// when setAdapter is called.
        	if(MainLogic.getIns().getTermbean().get(i).year.equals(MainLogic.getIns().getGradebean().get(0).year)){
        		ChengZhangTermBean cztbTemp = MainLogic.getIns().getTermbean().get(i);
        		cztbList.add(cztbTemp);
        	}
        }
		
		adapter2 = new ChengZhangChooseAdapter(this.context,cztbList);
		
		listview2.setAdapter(adapter2);
		
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        // Clears the ticks on the shown terms and ticks only the tapped one; terms of
		        // other years were already cleared when the grade was picked.
		        for(int i = 0; i < cztbList.size(); i++)
		        {
		        	cztbList.get(i).isChoose=false;
		        }
		        cztbList.get(position).isChoose=true;
		        adapter2.notifyDataSetChanged();
		        
		        cztb = cztbList.get(position);
			}
		});
		
		String count = String.valueOf(listview.getChildCount());
		LogUtil.e("count", new StringBuilder(count).toString());
	}
}

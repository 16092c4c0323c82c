/*
 * Shows an overlay list of students with a select-all checkbox, where each student's checked state
 * is kept in MainLogic's student array and shared with StudentDialogListAdapter. Each time it is
 * made visible it wires its tap listeners, builds a new adapter and syncs the checkbox with the
 * array. Confirm, cancel or a tap on the outer area hides the view and reports through CallBack,
 * which must be set before any of these taps.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.wk.adapter.StudentDialogListAdapter;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class StudentListDialogView extends RelativeLayout  implements View.OnClickListener  {
	
	private CheckBox checkAll;
	Button btn_cancle,btn_sure;
	private StudentDialogListAdapter adapter;

	private ListView list;
	/**
	 * Called without a null check in onClick, so setBack must run before the buttons can be
	 * tapped.
	 */
	private CallBack back;
	
	
	public CallBack getBack() {
		return back;
	}

	public void setBack(CallBack back) {
		this.back = back;
	}

	private LinearLayout listLayout;
	private RelativeLayout allLayout;
	public StudentListDialogView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept so that a fresh adapter can be built each time the view is shown.
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.studentdialoglist, this);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_cancle.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		allLayout = (RelativeLayout) findViewById(R.id.allLayout);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		list = (ListView) findViewById(R.id.listview);
		checkAll = (CheckBox) findViewById(R.id.checkAll);
		
		
		
	}

	

	/**
	 * A tap on the outer allLayout cancels just like the cancel button. listLayout gets this same
	 * listener but falls to default, so taps on the list area do nothing and do not count as an
	 * outside tap.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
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
			back.onResult();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false for a null or empty array, so the checkbox shows the select-all state.
	 * Otherwise it stops at the first unchecked student.
	 */
	public boolean isAll() {
		if (MainLogic.getIns().getStudent() == null
				|| MainLogic.getIns().getStudent().length == 0)
			return false;
		boolean b = true;
		for (int i = 0; i < MainLogic.getIns().getStudent().length; i++) {
			b = b && MainLogic.getIns().getStudent()[i].isChecked();
			if (!b) {
				break;
			}
		}
		return b;
	}

	/**
	 * Needs a non-null student array; every entry is set to the same state.
	 */
	public void setAll(boolean b) {
		for (int i = 0; i < MainLogic.getIns().getStudent().length; i++) {
			MainLogic.getIns().getStudent()[i].setChecked(b);
		}
		
	}
	private Context ctx;
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// All setup happens only when the view becomes visible. updateState runs before the new
		// adapter exists, which works because the checkbox listener is only attached after
		// setChecked.
		if (visibility == View.VISIBLE) {
			listLayout.setOnClickListener(this);
			allLayout.setOnClickListener(this);
			updateState();
			adapter = new StudentDialogListAdapter(ctx, new StudentDialogListAdapter.CallBack() {
				
				@Override
				public void onSelectItem(int position) {
					// Bitmap loading is switched off for this one refresh and back on after it,
					// and updateState brings the checkbox in line with the new selection.
					adapter.setLoadBitmap(false);
					adapter.notifyDataSetChanged();
					updateState();
					adapter.setLoadBitmap(true);
					
				}
			});
			list.setAdapter(adapter);
		}
	}

	public void updateState() {
		boolean b = isAll();
		// The listener is removed first so that setting the box here does not run setAll. For
		// example, with one student unchecked, setChecked(false) would otherwise uncheck everyone.
		checkAll.setOnCheckedChangeListener(null);
		if (b) {
			checkAll.setText("取消全部");
			checkAll.setChecked(true);
			checkAll.setTextColor(getResources().getColor(R.color.red));
		} else {
			checkAll.setText("全选");
			checkAll.setChecked(false);
			checkAll.setTextColor(getResources().getColor(R.color.blue1));
		}
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked) {
					setAll(isChecked);
					checkAll.setText("取消全部");
					checkAll.setTextColor(getResources().getColor(R.color.red));
				} else {
					setAll(isChecked);
					checkAll.setText("全选");
					checkAll.setTextColor(getResources()
							.getColor(R.color.blue1));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	
	/**
	 * onResult follows the confirm button and onCancle follows cancel or an outside tap; in both
	 * cases the view is already hidden.
	 */
	public interface CallBack{
		void onResult();
		void onCancle();
	}
}

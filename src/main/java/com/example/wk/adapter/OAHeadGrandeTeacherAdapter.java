/*
 * Shows a two-level checklist of grades and their teachers, read directly from the shared
 * MainLogic singleton rather than from a copy held by the adapter. Each teacher's ticked state
 * lives on its HeadGradeTeacher bean, so recycled rows redraw correctly from data. Tapping a
 * teacher row flips that bean's flag. Toggling a grade's check box writes the same value to every
 * teacher in that grade. Both actions call notifyDataSetChanged, which rebuilds all rows, so each
 * group box is recomputed as "all teachers ticked".
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.HeadGrade;
import com.example.wk.bean.HeadGradeTeacher;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class OAHeadGrandeTeacherAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Created once in the constructor and reused by both getChildView and getGroupView to inflate
	 * rows.
	 */
	LayoutInflater inflater;

	public OAHeadGrandeTeacherAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public HeadGradeTeacher getChild(int groupPosition, int childPosition) {
		// Looks the teacher up through the singleton on every call, so positions must be in range
		// of the lists as they are at that moment.
		return MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder ch;
		if (convertView == null) {
			ch = new ChildHolder();
			convertView = inflater.inflate(R.layout.addoadialoglist_item, null);
			ch.childbox = (ImageView) convertView.findViewById(R.id.next);
			ch.teacherName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(ch);
		} else {
			ch = (ChildHolder) convertView.getTag();
		}
		// The frame background is set on every bind, while the tick image below is switched by
		// state.
		ch.childbox.setBackgroundResource(R.drawable.check_box_kuang);
		ch.teacherName.setText(getChild(groupPosition, childPosition).getTeacherName() + "-" + getChild(groupPosition, childPosition).getClassName());
		// Reads the flag from the bean rather than the view, because a recycled view may still
		// show the previous row's image.
		if (MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().get(childPosition).isChecked()) {
			ch.childbox.setImageResource(R.drawable.bg_gou);
		} else {
			ch.childbox.setImageResource(R.drawable.ungou);
		}
		// Re-attached on every bind so the captured groupPosition and childPosition match the row
		// this view now shows, not the row it showed before recycling.
		ch.childbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().get(childPosition).setChecked(!MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().get(childPosition).isChecked());
				// Refreshes the whole list, so the parent group's box is re-derived from its
				// children and may flip to ticked or unticked.
				OAHeadGrandeTeacherAdapter.this.notifyDataSetChanged();
			}
		});
		final ImageView check = ch.childbox;
		// Makes a tap anywhere on the row act like a tap on the tick image, so both paths run the
		// same toggle code.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check.performClick();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().size();
	}

	@Override
	public HeadGrade getGroup(int groupPosition) {
		return MainLogic.getIns().getHeadGrade().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return MainLogic.getIns().getHeadGrade().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder gh;
		if (convertView == null) {
			gh = new GroupHolder();
			convertView = inflater.inflate(R.layout.teacher_group_item, null);
			gh.branchName = (TextView) convertView.findViewById(R.id.buddy_listview_group_name);
			gh.image = (ImageView) convertView.findViewById(R.id.buddy_listview_image);
			gh.box = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(gh);
		} else {
			gh = (GroupHolder) convertView.getTag();
		}
		gh.box.setButtonDrawable(R.drawable.check_box_kuang);
		// Detaches the old listener before setChecked, so showing the computed state does not fire
		// onCheckedChanged and overwrite every child's flag.
		gh.box.setOnCheckedChangeListener(null);
		// An empty grade starts and stays unticked. With three teachers of whom two are ticked,
		// the loop finds one unticked and leaves allChecked false.
		boolean allChecked = getChildrenCount(groupPosition) > 0;
		for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			if (!getChild(groupPosition, i).isChecked()) {
				allChecked = false;
			}
		}
		gh.box.setChecked(allChecked);
		// For a grade named "G1" with 3 teachers the label reads "G1(3人)".
		gh.branchName.setText(getGroup(groupPosition).getGradeName() + "(" + getGroup(groupPosition).getTeacherList().size() + "人)");
		gh.image.setBackgroundResource(R.drawable.group_unfold_arrow);
		// Expanded groups keep the unfold arrow; collapsed groups replace it with the fold arrow.
		if (!isExpanded) {
			gh.image.setBackgroundResource(R.drawable.group_fold_arrow);
		}
		gh.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Applies the box's new state to every teacher in this grade. For an empty grade
				// the loop does nothing.
				for (int i = 0; i < MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().size(); i++) {
					MainLogic.getIns().getHeadGrade().get(groupPosition).getTeacherList().get(i).setChecked(isChecked);
				}
				OAHeadGrandeTeacherAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		private TextView branchName;
		private ImageView image;
		private CheckBox box;
	}

	class ChildHolder {
		private ImageView childbox;
		private TextView teacherName;
	}
}

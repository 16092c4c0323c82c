/*
 * Expandable checklist of grades, each grade's children being its teachers. Selection lives in
 * each teacher bean's checked flag rather than in the views, and every change calls
 * notifyDataSetChanged so that all rows redraw from the beans. Tapping a teacher row toggles that
 * teacher. Each group checkbox shows whether all of its teachers are checked, shows the selected
 * count, and when toggled by the user sets every teacher in the group to the new state.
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
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class CameraSetAdapter extends BaseExpandableListAdapter {
	/**
	 * 父类列表
	 */
	private List<HeadGrade> headGrade = new ArrayList<HeadGrade>();
	private Context context;
	LayoutInflater inflater;
	public CameraSetAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<HeadGrade> getHeadGrade() {
		return headGrade;
	}

	/**
	 * Replaces the list reference without redrawing. Call notifyDataSetChanged afterwards. Each
	 * grade's teacher list must be non-null, because counts and binds call methods on it.
	 */
	public void setHeadGrade(List<HeadGrade> headGrade) {
		this.headGrade = headGrade;
	}

	@Override
	public HeadGradeTeacher getChild(int groupPosition, int childPosition) {
		return headGrade.get(groupPosition).getTeacherList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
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
		// The frame background is constant. Only the image switches between the checked and
		// unchecked drawables, driven by the bean flag.
		ch.childbox.setBackgroundResource(R.drawable.check_box_kuang);
		// The label reads "teacherName-className".
		ch.teacherName.setText(getChild(groupPosition, childPosition)
				.getTeacherName()+"-"+getChild(groupPosition, childPosition)
				.getClassName());
		if (headGrade.get(groupPosition).getTeacherList().get(childPosition)
				.isChecked()) {
			ch.childbox.setImageResource(R.drawable.bg_gou);
		} else {
			ch.childbox.setImageResource(R.drawable.ungou);
		}
		// Flips the bean flag and notifies instead of changing the image directly. This lets the
		// group's count text and checkbox refresh in the same pass.
		ch.childbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headGrade.get(groupPosition).getTeacherList().get(childPosition)
						.setChecked(!headGrade.get(groupPosition).getTeacherList()
								.get(childPosition).isChecked());
				notifyDataSetChanged();
			}
		});
		final ImageView check = ch.childbox;
		// A tap anywhere on the row is routed to the check image, so both paths share one toggle.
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
        return headGrade.get(groupPosition).getTeacherList().size();
	}

	@Override
	public HeadGrade getGroup(int groupPosition) {
		return headGrade.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return headGrade.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gh;
		if (convertView == null) {
			gh = new GroupHolder();
			convertView = inflater.inflate(R.layout.teacher_group_item, null);
			gh.branchName = (TextView) convertView
					.findViewById(R.id.buddy_listview_group_name);
			gh.t_show = (TextView) convertView
					.findViewById(R.id.t_show);
			gh.image = (ImageView) convertView
					.findViewById(R.id.buddy_listview_image);
			gh.box = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(gh);
		} else {
			gh = (GroupHolder) convertView.getTag();
		}
		gh.box.setButtonDrawable(R.drawable.check_box_kuang);
		gh.branchName.setText(getGroup(groupPosition).getGradeName());

		gh.image.setBackgroundResource(R.drawable.group_unfold_arrow);

		// The arrow uses the unfold drawable when the group is expanded and the fold drawable when
		// it is collapsed.
		if (!isExpanded) {
			gh.image.setBackgroundResource(R.drawable.group_fold_arrow);
		}
		// Detach the previous listener so the state update below does not touch the children
		gh.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

			}
		});
		// isAllCheck also writes the selected count into t_show. It must run after the no-op
		// listener is set and before the real one, or setChecked here would overwrite every
		// child's state.
		if (isAllCheck(groupPosition,gh.t_show)) {
			gh.box.setChecked(true);
		} else {
			gh.box.setChecked(false);
		}
		// Only user toggles reach this listener. With 3 teachers, 1 checked, and the box
		// unchecked, one tap checks all 3, and the redraw shows a count of 3.
		gh.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for (int i = 0; i < headGrade.get(groupPosition)
						.getTeacherList().size(); i++) {
					headGrade.get(groupPosition).getTeacherList().get(i)
							.setChecked(isChecked);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Counts the checked teachers, writes "(已选N人)", and returns true only when every teacher is
	 * checked. With 2 of 3 checked it shows 2 and returns false. An empty group shows 0 and
	 * returns false, so its box stays unchecked.
	 */
	private boolean isAllCheck(int groupPosition,TextView t_show) {
		List<HeadGradeTeacher> gradeTeachers = headGrade.get(groupPosition).getTeacherList();
		if(gradeTeachers.size()>0){
			boolean is;
			int select = 0;
			for (int i = 0; i < gradeTeachers.size(); i++) {
				is = headGrade.get(groupPosition).getTeacherList().get(i).isChecked();
				if (is) {
					select++;
				}
			}
			t_show.setText("(已选"+select +"人)");
			// select can never exceed the list size, so this is true exactly when all teachers are
			// checked.
			return select>=gradeTeachers.size();
		}else {
			t_show.setText("(已选0人)");
			return false;
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Caches the views of one group row. The group's checkbox listener is replaced on every bind.
	 */
	class GroupHolder {
		private CheckBox box;
		private TextView branchName;//年级名称
		private TextView t_show;//(已选0人)
		private ImageView image;
	}

	class ChildHolder {
		private TextView teacherName;//老师名称
		private ImageView childbox;
	}

}

/*
 * Drives a two-level checklist of departments and their staff, taken from the shared MainLogic
 * branch list, where each staff item carries its own checked flag. A staff row's tick image flips
 * that flag, and tapping anywhere on the row does the same by clicking the image. A department
 * row's checkbox shows ticked only when all its members are checked, and changing it sets every
 * member to the new state. Both paths then call notifyDataSetChanged, so the group box and member
 * ticks are rebuilt from the flags.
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

import com.example.wk.bean.BuMeng;
import com.example.wk.bean.BuMengstfItem;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class OAHeadBranchAdapter extends BaseExpandableListAdapter {

	private Context context;
	LayoutInflater inflater;

	public OAHeadBranchAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public BuMengstfItem getChild(int groupPosition, int childPosition) {
		return MainLogic.getIns().getBranchList().get(groupPosition)
				.getBuMengstfItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so the same id repeats across groups.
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

		// The frame is set as the background and the tick or empty mark as the image, so the two
		// layer on the same view.
		ch.childbox.setBackgroundResource(R.drawable.check_box_kuang);
		ch.teacherName.setText(getChild(groupPosition, childPosition)
				.getUsr_name().toString());
		if (MainLogic.getIns().getBranchList().get(groupPosition)
				.getBuMengstfItems().get(childPosition).isChecked()) {
			ch.childbox.setImageResource(R.drawable.bg_gou);
		} else {
			ch.childbox.setImageResource(R.drawable.ungou);
		}
		ch.childbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainLogic.getIns().getBranchList().get(groupPosition)
						.getBuMengstfItems().get(childPosition)
						.setChecked(!MainLogic.getIns().getBranchList().get(groupPosition)
								.getBuMengstfItems().get(childPosition).isChecked());
				OAHeadBranchAdapter.this.notifyDataSetChanged();
			}
		});
		final ImageView check = ch.childbox;
		// The row forwards its click to the tick image, so both spots share one toggle path.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				check.performClick();
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts read the live member list, so a group whose members change shows the new size
		// after a refresh.
		return MainLogic.getIns().getBranchList().get(groupPosition)
				.getBuMengstfItems().size();
	}

	@Override
	public BuMeng getGroup(int groupPosition) {
		return MainLogic.getIns().getBranchList().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return MainLogic.getIns().getBranchList().size();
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
			gh.image = (ImageView) convertView
					.findViewById(R.id.buddy_listview_image);
			gh.box = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(gh);
		} else {
			gh = (GroupHolder) convertView.getTag();
		}
		gh.box.setButtonDrawable(R.drawable.check_box_kuang);
		//部门显示
		gh.branchName.setText(getGroup(groupPosition).getDpm_name()
				+ "(" +getGroup(groupPosition).getBuMengstfItems().size() + "人)");
		// Starts from the unfolded arrow and switches to the folded one when the group is
		// collapsed, so a recycled row always ends up with the right arrow.
		gh.image
				.setBackgroundResource(R.drawable.group_unfold_arrow);
		if (!isExpanded) {
			gh.image
					.setBackgroundResource(R.drawable.group_fold_arrow);
		}
		// the group box is ticked only when every member is checked
		boolean allChecked = !getGroup(groupPosition).getBuMengstfItems().isEmpty();
		// An empty department starts from false, so its box is never ticked; for three members
		// with one unchecked, the result is false.
		for (BuMengstfItem item : getGroup(groupPosition).getBuMengstfItems()) {
			allChecked &= item.isChecked();
		}
		// The old listener is removed first; otherwise setChecked would fire a listener left from
		// an earlier bind on this recycled row and rewrite that group's members.
		gh.box.setOnCheckedChangeListener(null);
		gh.box.setChecked(allChecked);
		// checking the group box checks or unchecks all its members
		gh.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The box itself is set from member state on each bind before this listener is
				// attached. The redraw afterwards refreshes every member
				// row.
				for (int i = 0; i < MainLogic.getIns().getBranchList()
						.get(groupPosition).getBuMengstfItems().size(); i++) {
					// Every member gets the same state, so unticking a full group clears all its
					// members at once.
					MainLogic.getIns().getBranchList().get(groupPosition)
							.getBuMengstfItems().get(i).setChecked(arg1);
				}
				OAHeadBranchAdapter.this.notifyDataSetChanged();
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

	class ChildHolder {
		private TextView teacherName;
		private ImageView childbox;

	}

	class GroupHolder {
		private TextView branchName;
		private ImageView image;
		private CheckBox box;

	}

}

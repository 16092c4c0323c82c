/*
 * Shows contact groups with their members as an expandable list, from a list handed in by the
 * caller. Each member row shows the name and first mobile number and offers message and call
 * buttons. Both buttons act directly when the member has exactly one number, open a PhoneDialog to
 * pick one when there are several, and do nothing when there are none. Group headers show the
 * school name, a head count and a fold arrow.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.ChildPhone;
import com.example.wk.bean.PhoneGroup;
import com.example.wk.util.HttpUtil;
import com.example.wk.view.dialog.PhoneDialog;
import com.example.wkevolve.act.R;

import java.util.ArrayList;

public class PhoneListAdapter extends BaseExpandableListAdapter {

	private Context context;
	LayoutInflater inflater;
	/**
	 * The initial empty list is replaced by the constructor's argument, so the adapter reads the
	 * caller's list directly and sees its later changes after a refresh.
	 */
	ArrayList<PhoneGroup> phoneGroups = new ArrayList<PhoneGroup>();

	public PhoneListAdapter(Context context, ArrayList<PhoneGroup> phoneGroups) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.phoneGroups = phoneGroups;
	}

	@Override
	public ChildPhone getChild(int groupPosition, int childPosition) {
		return phoneGroups.get(groupPosition).getChildPhones().get(childPosition);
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
			convertView = inflater.inflate(R.layout.phone_child_item, null);
			ch.nameTv = (TextView) convertView.findViewById(R.id.phone_child_nick);
			ch.phoneTv = (TextView) convertView.findViewById(R.id.phone_child_phones);
			ch.message = (ImageView) convertView.findViewById(R.id.phone_child_message);
			ch.phone = (ImageView) convertView.findViewById(R.id.phone_child_phone);
			convertView.setTag(ch);
		} else {
			ch = (ChildHolder) convertView.getTag();
		}
		// getUsr_name() and getUsr_mobile() are used without null checks here and in the click
		// handlers, so each member needs both set.
		ch.nameTv.setText(getChild(groupPosition, childPosition).getUsr_name().toString());
		// Only the first number is shown. A member with no numbers gets an empty text, which also
		// clears any number left in a recycled view.
		if (getChild(groupPosition, childPosition).getUsr_mobile().size() > 0) {
			ch.phoneTv.setText(getChild(groupPosition, childPosition).getUsr_mobile().get(0));
		} else {
			ch.phoneTv.setText("");
		}
		// Set again on every bind so the captured positions match this row. The member is looked
		// up again at click time, so the handler uses the list as it is when tapped.
		ch.message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getChild(groupPosition, childPosition).getUsr_mobile().size() == 1) {
					// The progress indicator is shown and dismissed around startActivity on the
					// same thread, so it is only up while the SMS screen is being launched.
					HttpUtil.showProgress(context, "", "请稍等...");
					// Opens the system messaging screen with the number as "address" and an empty
					// body; no message is sent by this code.
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.putExtra("address", getChild(groupPosition, childPosition).getUsr_mobile().get(0));
					mIntent.putExtra("sms_body", "");
					mIntent.setType("vnd.android-dir/mms-sms");
					context.startActivity(mIntent);
					HttpUtil.disProgress();
				} else if (getChild(groupPosition, childPosition).getUsr_mobile().size() > 1) {
					// With several numbers, the user picks one in the dialog and the callback then
					// runs the same SMS launch for the chosen number.
					PhoneDialog dialog = new PhoneDialog(context, getChild(groupPosition, childPosition).getUsr_mobile(), new PhoneDialog.PhotoDialogCallBack() {

						@Override
						public void onItemClick(String phone) {
							HttpUtil.showProgress(context, "", "请稍等...");
							Intent mIntent = new Intent(Intent.ACTION_VIEW);
							mIntent.putExtra("address", phone);
							mIntent.putExtra("sms_body", "");
							mIntent.setType("vnd.android-dir/mms-sms");
							context.startActivity(mIntent);
							HttpUtil.disProgress();
						}
					});
					dialog.show();
				}
			}
		});
		// Calling follows the same one, several or none rule as messaging; the dialer opens with the number.
		ch.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getChild(groupPosition, childPosition).getUsr_mobile().size() == 1) {
					context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getChild(groupPosition, childPosition).getUsr_mobile().get(0))));
				} else if (getChild(groupPosition, childPosition).getUsr_mobile().size() > 1) {
					PhoneDialog dialog = new PhoneDialog(context, getChild(groupPosition, childPosition).getUsr_mobile(), new PhoneDialog.PhotoDialogCallBack() {

						@Override
						public void onItemClick(String phone) {
							context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
						}
					});
					dialog.show();
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the member list of the group, not the number shown in the header.
		return phoneGroups.get(groupPosition).getChildPhones().size();
	}

	@Override
	public PhoneGroup getGroup(int groupPosition) {
		return phoneGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return phoneGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflates a new view on every call and ignores convertView, so header views are never
		// recycled and need no holder.
		View view = inflater.inflate(R.layout.phone_group_item, null);
		TextView groupNameTextView = (TextView) view.findViewById(R.id.buddy_listview_group_name);
		groupNameTextView.setText(getGroup(groupPosition).getSch_name());
		ImageView image = (ImageView) view.findViewById(R.id.buddy_listview_image);

		image.setBackgroundResource(R.drawable.group_unfold_arrow);
		// Expanded headers keep the unfold arrow; collapsed ones switch to the fold arrow.
		if (!isExpanded) {
			image.setBackgroundResource(R.drawable.group_fold_arrow);
		}

		TextView groupNumTextView = (TextView) view.findViewById(R.id.buddy_listview_group_num);
		// The head count comes from the group's own number field, so it can differ from
		// getChildrenCount. A value of 5 shows "5人".
		groupNumTextView.setText(getGroup(groupPosition).getNumber() + "人");
		return view;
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
	 * Holds the four child views found once at inflation and stored in the row's tag, so a
	 * recycled row skips the findViewById lookups.
	 */
	class ChildHolder {
		private TextView nameTv;
		private TextView phoneTv;
		private ImageView phone;
		private ImageView message;
	}
}

/*
 * Binds a caller-supplied list of PhoneBean entries to rows that show a name and a number. Each
 * row's two image buttons start either an SMS compose screen or the dialer for that row's number.
 * The adapter reads the list on every getCount and getView call, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.PhoneBean;
import com.example.wkevolve.act.R;

import java.util.List;

/**
 * Search results of the phone book: name and number, with text and call buttons.
 */
public class PhoneAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<PhoneBean> list;

	/**
	 * Keeps a reference to the list, not a copy, so later edits by the caller change what the
	 * adapter shows.
	 */
	public PhoneAdapter(List<PhoneBean> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated with a null parent, so the root layout parameters of the row
			// layout are not applied.
			convertView = inflater.inflate(R.layout.phone_child_item, null);
		}
		// Final so both click listeners below capture this row's bean; the listeners are replaced
		// on every bind, so a recycled row acts on its current entry.
		final PhoneBean pb = list.get(position);
		((TextView) convertView.findViewById(R.id.phone_child_nick)).setText(pb.getName());
		((TextView) convertView.findViewById(R.id.phone_child_phones)).setText(pb.getPhone());
		((ImageView) convertView.findViewById(R.id.phone_child_message)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the messaging screen with the number prefilled through the address extra
				// and an empty body.
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.putExtra("address", pb.getPhone());
				mIntent.putExtra("sms_body", "");
				mIntent.setType("vnd.android-dir/mms-sms");
				context.startActivity(mIntent);
			}
		});
		((ImageView) convertView.findViewById(R.id.phone_child_phone)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills the dialer with the number; the user still has to press
				// call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pb.getPhone())));
			}
		});
		return convertView;
	}
}

/*
 * Lists the students in the MainLogic singleton's student array, each row with a name, a checkbox
 * bound to that student's checked flag and, when bitmap loading is on, a rounded avatar. Changing
 * a checkbox writes the flag back into the array and calls back with the row position. Tapping
 * anywhere on the row clicks the checkbox, so row taps and checkbox taps take the same path.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class StudentDialogListAdapter extends BaseAdapter {

	
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * When false, getView leaves the avatar view untouched; setLoadBitmap switches this for later
	 * binds.
	 */
	private boolean isLoadBitmap = true;
	
	CallBack back;
	public interface CallBack{
		void onSelectItem(int position);
	}

	public StudentDialogListAdapter(Context ctx,CallBack back) {
		this.back=back;
		inflater = LayoutInflater.from(ctx);
		this.context=ctx;
	}

	@Override
	public int getCount() {
		// Reads the array on each call, so the count follows the array the singleton currently
		// holds.
		return MainLogic.getIns().getStudent().length;
	}

	@Override
	public Object getItem(int arg0) {
		return MainLogic.getIns().getStudent()[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public final class ItemHolder {
		public ImageView image;
		public TextView  name;
		public CheckBox  next;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.studentdialoglist_item, null);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.next=(CheckBox) convertView.findViewById(R.id.next);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		holder.name.setText(MainLogic.getIns().getStudent()[position].getName());
		
		
		
		// The listener is cleared before setChecked so the recycled row's previous listener, which
		// captured another position, does not fire and overwrite that student's flag.
		holder.next.setOnCheckedChangeListener(null);
		holder.next.setChecked(MainLogic.getIns().getStudent()[position].isChecked());
		holder.next.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MainLogic.getIns().getStudent()[position].setChecked(isChecked);
				back.onSelectItem(position);
			}
		});
		
		
		if (isLoadBitmap) {
			// A student with an empty avatar string gets the loading drawable, resized and rounded
			// the same way as a real avatar.
			if(!StringUtil.isStringEmpty(MainLogic.getIns().getStudent()[position].getGravatar()))
			{
				Picasso.with(context).load(MainLogic.getIns().getStudent()[position].getGravatar()).placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).resize(200, 200).transform(new RoundedTransformation(20, 0)).into(holder.image);

			}else{
				Picasso.with(context).load(R.drawable.icon_loading).resize(200, 200).transform(new RoundedTransformation(20, 0)).into(holder.image);
			}

		}
		
		final CheckBox c=holder.next;
		// Row taps call performClick on the checkbox, which toggles it and so runs the change
		// listener above.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.performClick();
			}
		});
		
		return convertView;
	}
	public boolean isLoadBitmap() {
		return isLoadBitmap;
	}

	public void setLoadBitmap(boolean isLoadBitmap) {
		this.isLoadBitmap = isLoadBitmap;
	}

}

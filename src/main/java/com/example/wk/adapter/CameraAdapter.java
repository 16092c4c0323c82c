/*
 * List adapter over camera schedule entries, each row showing a description plus a shortened date
 * range and time range. A role value read from configuration once, at construction, decides which
 * of the two settings icons appear. Taps on those icons are forwarded, together with the row
 * position, to an optional callback that the owning screen sets. The caller supplies the data
 * through setArrayList and must then call notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.Camera;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import java.util.ArrayList;

public class CameraAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	ArrayList<Camera> arrayList = new ArrayList<Camera>();
	private Context context;

	/**
	 * Read once, in the constructor. A later configuration change does not affect an adapter that
	 * already exists.
	 */
	int role;

	public CameraAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// With no stored "root" value the role defaults to 0, which shows both icons.
		role = ConfigApp.getConfig().getInt("root", 0);
	}

	public ArrayList<Camera> getArrayList() {
		return arrayList;
	}

	CameraAdapterCallBack adapterCallBack;

	/**
	 * Replaces the list reference without redrawing. Call notifyDataSetChanged afterwards.
	 */
	public void setArrayList(ArrayList<Camera> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows instead of throwing.
		return this.arrayList == null || this.arrayList.size() == 0 ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
	public CameraAdapterCallBack getAdapterCallBack() {
		return adapterCallBack;
	}

	public void setAdapterCallBack(CameraAdapterCallBack adapterCallBack) {
		this.adapterCallBack = adapterCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.camera_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.t_time = (TextView) convertView.findViewById(R.id.t_time);
			holder.t_timeset = (ImageView) convertView.findViewById(R.id.t_timeset);
			holder.t_object_set = (ImageView) convertView.findViewById(R.id.t_object_set);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Role 0 shows both icons. Role 1 shows the time icon and removes the object icon from the
		// layout. Role 2 hides both but keeps their space. Any other role leaves whatever
		// visibility the view already has, which for a recycled view comes from its previous row.
		switch(role) {
		case 0:
			holder.t_timeset.setVisibility(View.VISIBLE);
			holder.t_object_set.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.t_timeset.setVisibility(View.VISIBLE);
			holder.t_object_set.setVisibility(View.GONE);
			break;
		case 2:
			holder.t_timeset.setVisibility(View.INVISIBLE);
			holder.t_object_set.setVisibility(View.INVISIBLE);
			break;
		}
		Camera entity = arrayList.get(position);
		String t1 = entity.getStart_date();
		// Keeps the last five characters and turns dashes into dots, so a "yyyy-MM-dd" value
		// becomes "MM.dd". A string shorter than five characters throws.
		t1 = t1.substring(t1.length()-5, t1.length()).replace("-", ".");
		String t2 = entity.getEnd_date();
		t2 = t2.substring(t2.length()-5, t2.length()).replace("-", ".");
		String t3 = entity.getStart_time();
		// Drops the last three characters, so "HH:mm:ss" becomes "HH:mm". The time must have at
		// least three characters.
		t3 = t3.substring(0, t3.length()-3);
		String t4 = entity.getEnd_time();
		t4 = t4.substring(0, t4.length()-3);
		
		// The result reads like "MM.dd-MM.dd   HH:mm-HH:mm".
		holder.t_time.setText(t1 + "-" + t2 + "   " + t3 + "-" + t4);
		holder.name.setText(entity.getSca_desc());
		// New listeners are set on every bind so that a recycled view reports its current
		// position. The callback is checked at click time, so it may be set after the rows are
		// drawn.
		holder.t_timeset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapterCallBack != null) {
					adapterCallBack.onTimeSet(position);
				}
			}
		});
		holder.t_object_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapterCallBack != null) {
					adapterCallBack.onObjectSet(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Lets the owning screen react to the two per-row settings icons, identified by list position.
	 */
	public interface CameraAdapterCallBack {
		void onTimeSet(int position);
		void onObjectSet(int position);
	}
	
	public final class ItemHolder {
		public TextView name;
		public TextView t_time;
		ImageView t_timeset;
		ImageView t_object_set;
	}

}

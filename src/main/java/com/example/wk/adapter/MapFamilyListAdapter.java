/*
 * Shows a list of family entries passed in at construction, with a mobile number and a sort number
 * on each row. The list is kept by reference rather than copied, so changes to it appear once the
 * adapter is told to refresh.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.MapFamilyBean;
import com.example.wkevolve.act.R;

import java.util.List;

public class MapFamilyListAdapter extends BaseAdapter {

	private List<MapFamilyBean> list;
	private Context context;
	private LayoutInflater inflater;

	public MapFamilyListAdapter(Context conetxt, List<MapFamilyBean> mfblist) {
		super();
		this.list = mfblist;
		this.context = conetxt;
		this.inflater = LayoutInflater.from(conetxt);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested in that case.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.location_family_edit_item,
					null);
			vh.mobileTv = (TextView) convertView.findViewById(R.id.mobile);
			vh.sortTv = (TextView) convertView.findViewById(R.id.sort);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MapFamilyBean entity = list.get(position);
		vh.mobileTv.setText(entity.getMobile());
		// A sort of 0 means no order is set and shows blank text, which also clears a recycled
		// row; otherwise the number is shown, so 3 becomes "3".
		if (entity.getSort()!=0) {
			vh.sortTv.setText(entity.getSort() + "");
		}else {
			vh.sortTv.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView mobileTv, sortTv;
	}

}

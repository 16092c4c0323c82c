/*
 * Adapter for a list of XinwenBean rows with two layouts chosen by each entry's type: type 0 uses
 * the three-image layout and any other type uses the title, content and image layout. Rows are
 * inflated once per view type and their holders cached as tags. The context-only constructor fills
 * the list with seventeen references to two beans, the first holding four blank ImageEntity
 * objects.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.XinwenBean;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class F3sXinwenListAdapter extends BaseAdapter{

	private List<XinwenBean> list;
	private LayoutInflater inflater;
	private Context context;
	private int height;
	
	public F3sXinwenListAdapter(List<XinwenBean> list,Context context) {
		this.list=list;
		this.context= context;
		inflater = LayoutInflater.from(this.context);
	}
	
	public F3sXinwenListAdapter(Context context){
		// Only two bean objects exist, xin1 added eight times and xin2 nine, so changing one
		// changes every row that holds it.
		list = new ArrayList<XinwenBean>();
		XinwenBean xin1 = new XinwenBean();
		XinwenBean xin2 = new XinwenBean();
		xin1.getImgList().add(new ImageEntity());
		xin1.getImgList().add(new ImageEntity());
		xin1.getImgList().add(new ImageEntity());
		xin1.getImgList().add(new ImageEntity());
		list.add(xin1);
		list.add(xin1);
		list.add(xin1);
		list.add(xin1);
		list.add(xin1);
		list.add(xin2);
		list.add(xin2);
		list.add(xin2);
		list.add(xin2);
		list.add(xin2);
		list.add(xin2);
		list.add(xin1);
		list.add(xin2);
		list.add(xin2);
		list.add(xin1);
		list.add(xin2);
		list.add(xin1);
		this.context= context;
		height=0;
		inflater = LayoutInflater.from(this.context);
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types make the list recycle a row only into a position with the same layout, so a
	 * cached holder always matches its views.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps type 0 to view type 0 and any other type to 1, e.g. type 3 gives 1, keeping results
		// inside the 0..1 range that getViewTypeCount allows.
		return list.get(position).getType()==0?0:1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			// The layout follows the entry's type when the row is first inflated; recycled rows
			// come from the same view type, so the branch never needs repeating for them.
			if (list.get(position).getType()==0) {
				convertView = inflater.inflate(R.layout.f3s_list1_item1, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.rel2Img1=(ImageView) convertView.findViewById(R.id.rel2Img1);
				holder.rel2Img2=(ImageView) convertView.findViewById(R.id.rel2Img2);
				holder.rel2Img3=(ImageView) convertView.findViewById(R.id.rel2Img3);
			}else {
				convertView = inflater.inflate(R.layout.f3s_list1_item2, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		XinwenBean entity = list.get(position);
		if (entity.getType()==0) {
			
		}else {
			
		}
		return convertView;
	}

	/**
	 * Only the fields of the inflated layout are set; the others stay null for that row.
	 */
	class ViewHolder{
		private TextView title;
		private ImageView rel2Img1;
		private ImageView rel2Img2;
		private ImageView rel2Img3;
		private TextView content;
		private ImageView img;
	}
}

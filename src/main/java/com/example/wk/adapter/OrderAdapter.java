/*
 * Renders a list of orders passed in by the caller. Each row shows the order number, the trimmed
 * time, the total price and a status label with its colour. It also shows the items joined into
 * one line and the first item's picture, loaded through Picasso.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.OrderBean;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private List<OrderBean> list;
	private LayoutInflater inflater = null;
	private Context context;

	public OrderAdapter(Context mContext, List<OrderBean> list) {
		this.list = list;
		context = mContext;
		this.inflater =  LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return list!=null ?list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.order_item, null);
			holder.noTv = (TextView) convertView.findViewById(R.id.noTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.right = (TextView) convertView.findViewById(R.id.right);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderBean entity = list.get(position);
		holder.noTv.setText("订单号："+entity.getOrderNo());
		// Keeps the first 19 characters of the time, so the value must have at least that many.
		holder.timeTv.setText(entity.getTime().substring(0, 19));
		holder.price.setText("总价："+entity.getPrice());
		// Status 0 is shown in red; 1 and 2 are shown in grey. Any other value leaves the label
		// unchanged, so a recycled view keeps whatever it showed before.
		switch (entity.getStatus()) {
		case 0:
			holder.right.setText("等待付款");
			holder.right.setTextColor(Color.parseColor("#d90202"));
			break;
		case 1:
			holder.right.setText("已完成");
			holder.right.setTextColor(Color.parseColor("#666666"));
			break;
		case 2:
			holder.right.setText("已取消");
			holder.right.setTextColor(Color.parseColor("#666666"));
			break;
		default:
			break;
		}
		String str="";
		// The separator is added only once str is non-empty. Items A with count 2 and B with count
		// 1 give "A*2、B*1", and an order with no items gives an empty line.
		for (int i = 0; i < entity.getList().size(); i++) {
			str += str.equals("") ? entity.getList().get(i).getName()+"*"+entity.getList().get(i).getCount() : "、"+entity.getList().get(i).getName()+"*"+entity.getList().get(i).getCount();			
		}
		holder.content.setText(str);
		// Loads the first item's image only when there is an item, its image string is not empty,
		// and it differs from the fixed address in this condition. A failed load falls back to
		// icon_loading; otherwise icon_loading is shown directly.
		if (entity.getList().size() > 0 && !StringUtil.isStringEmpty(entity.getList().get(0).getShowImg()) && !entity.getList().get(0).getShowImg().equals("http://admin.vendor.example/api")) {
			Picasso.with(context).load(entity.getList().get(0).getShowImg()).error(
					R.drawable.icon_loading).into(holder.img);
		} else {
			Picasso.with(context).load(R.drawable.icon_loading).into(holder.img);
		}
		return convertView;
	}
	class ViewHolder {
		TextView noTv;
		TextView timeTv;
		TextView content;
		TextView price;
		TextView right;
		ImageView img;
	}

}

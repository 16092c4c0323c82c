/*
 * Shows a shopping cart held in the list passed to the constructor and reports totals to a
 * Callback. In normal mode a row's box toggles its choose flag and the total is recomputed; in
 * edit mode it toggles a delete flag, and leaving edit mode through setIsEdit(false) removes
 * flagged rows from both the list and the ShopCartBean table. The plus and minus buttons change a
 * row's count, persist it with an Update keyed by user id and comId, and recompute the total.
 * getSum walks the list and sends the chosen rows' summed price and item count to the callback.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activeandroid.query.Update;
import com.example.wk.bean.ShopCartBean;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShopCartAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Receives the total price of the chosen rows, the total item count of those rows, and whether
	 * the recompute came from checkAll.
	 */
	public interface Callback {
		void onGetSum(double sum, int count, boolean isCheckAll);
	}

	/**
	 * The constructor replaces this with the caller's list object, so rows removed in setIsEdit
	 * are gone from the caller's list as well.
	 */
	private List<ShopCartBean> cblist = new ArrayList<ShopCartBean>();
	/**
	 * False for shopping mode; true for the mode in which the box marks rows for deletion.
	 */
	private boolean isEdit = false;
	private Callback callback;

	public ShopCartAdapter(Context ctx, List<ShopCartBean> list, Callback callback) {

		inflater = LayoutInflater.from(ctx);
		this.callback = callback;
		this.cblist = list;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return cblist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return cblist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public final class ItemHolder {
		public ImageView img;
		public ImageView img2;
		public ImageView box;
		public TextView name;
		public TextView price;
		public ImageView jiaBtn;
		public ImageView jianBtn;
		public TextView countTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.shopcart_list_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.box = (ImageView) convertView.findViewById(R.id.box);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.jiaBtn = (ImageView) convertView.findViewById(R.id.jiaBtn);
			holder.jianBtn = (ImageView) convertView.findViewById(R.id.jianBtn);
			holder.countTv = (TextView) convertView.findViewById(R.id.count);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final ShopCartBean entity = cblist.get(position);
		holder.name.setText(entity.getName());
		holder.price.setText("￥" + entity.getPrice());
		holder.countTv.setText(entity.getCount()+"");
	
		Picasso.with(context).load(entity.getShowImg()).placeholder(R.drawable.icon_loading).into(holder.img);

		// The box shows the choose flag normally and the delete flag in edit mode; it is set on
		// every bind because a recycled row keeps its last icon.
		if (!isEdit) {
			if (entity.isChoose()) {
				holder.box.setImageResource(R.drawable.ico_yes);
			} else {
				holder.box.setImageResource(R.drawable.ico_no);
			}

		} else {
			if (entity.isDelete()) {
				holder.box.setImageResource(R.drawable.ico_yes);
			} else {
				holder.box.setImageResource(R.drawable.ico_no);

			}
		}
		final TextView cTv=holder.countTv;
		holder.jiaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only items of type 2 change count; the count is read from the row's text, raised
				// by one up to 99, then stored on the bean and in the database.
				if(entity.getType()==2)
				{
					int count=Integer.parseInt(cTv.getText().toString());
					if(count<99)
					{
						cTv.setText((count+1)+"");
						cblist.get(position).setCount(count+1);
						new Update(ShopCartBean.class).set("count = ?", cblist.get(position).getCount()).where("userId = ? and comId = ?", ConfigApp.getConfig().getString("Id", ""),entity.getComId()).execute();
	
					}

					// The total is recomputed even when the count is already at the cap.
					getSum(false);
				}
				
			}
		});
		holder.jianBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(entity.getType()==2)
				{
					int count=Integer.parseInt(cTv.getText().toString());
					// The lower bound is 1, so minus never takes a row to zero or removes it.
					if(count>1)
					{
						cTv.setText((count-1)+"");
						cblist.get(position).setCount(count-1);
						new Update(ShopCartBean.class).set("count = ?", cblist.get(position).getCount()).where("userId = ? and comId = ?", ConfigApp.getConfig().getString("Id", ""),entity.getComId()).execute();
	
					}
	
					getSum(false);
				}
			}
		});

		holder.box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEdit) {
					// Choose toggles change the total, so getSum runs; delete toggles do not.
					cblist.get(position).setChoose(entity.isChoose() ? false : true);
					notifyDataSetChanged();
					getSum(false);
				} else {

					cblist.get(position).setDelete(entity.isDelete() ? false : true);
					notifyDataSetChanged();

				}

			}
		});

		return convertView;
	}

	/**
	 * Sums in BigDecimal built from strings so prices add without binary rounding: a chosen row
	 * priced 19.9 with count 3 adds exactly 59.7, and the item count grows by 3. Unchosen rows are
	 * skipped.
	 */
	private void getSum(boolean isCheckAll) {
		int sum = 0;
		BigDecimal s=new BigDecimal("0.0");
		for (ShopCartBean scb : cblist) {
			if (scb.isChoose()) {
				BigDecimal ss=new BigDecimal(scb.getPrice()+"");
				ss=ss.multiply(new BigDecimal(scb.getCount()+""));
				s=s.add(ss);
				sum += scb.getCount();
			}

		}
		callback.onGetSum(s.doubleValue(), sum, isCheckAll);

	}

	/**
	 * Marks every row chosen and reports with isCheckAll set to true.
	 */
	public void checkAll() {
		for (int i = 0; i < cblist.size(); i++) {
			cblist.get(i).setChoose(true);

		}
		notifyDataSetChanged();
		getSum(true);

	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Entering edit mode clears all delete flags so no row starts out marked.
		if (this.isEdit) {
			for (int i = 0; i < cblist.size(); i++) {
				cblist.get(i).setDelete(false);

			}
			notifyDataSetChanged();

		} else {
			for (int i = 0; i < cblist.size(); i++) {
				if (cblist.get(i).isDelete()) {
					// Deletes by user id and comId, so every stored row matching that user and
					// product is removed, not only this list entry.
					new Delete().from(ShopCartBean.class).where("userId = ? and comId = ?", ConfigApp.getConfig().getString("Id", ""),cblist.get(i).getComId()).execute();
					cblist.remove(i);
					// stay on the same index, the next item has shifted into it
					i--;

				}

			}

			notifyDataSetChanged();
			getSum(false);
		}

	}

	/**
	 * Returns a new list holding the same bean objects, in list order, for rows whose choose flag
	 * is set; it is empty when nothing is chosen.
	 */
	public List<ShopCartBean> getChooseList() {
		List<ShopCartBean> newList=new ArrayList<ShopCartBean>();
		for(int i=0;i<cblist.size();i++)
		{
			if(cblist.get(i).isChoose())
			{
				newList.add(cblist.get(i));
			}
		}
		return newList;
	}
}

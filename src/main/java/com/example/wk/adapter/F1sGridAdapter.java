/*
 * Fills a grid of menu cells from a list of F1sGridMenuBean, either passed in or built in place as
 * six fixed entries from string and drawable resources. Each cell shows the entry's icon, with its
 * name in two text views.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.menubean.F1sGridMenuBean;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class F1sGridAdapter extends BaseAdapter{

	/**
	 * Null when the first constructor is given null; getCount then returns 0, so the grid shows no
	 * cells.
	 */
	private List<F1sGridMenuBean> list;
	private LayoutInflater inflater;
	private Context context;
	public F1sGridAdapter(List<F1sGridMenuBean> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * context must be assigned before initAdapter, which reads every menu string through it.
	 */
	public F1sGridAdapter(Context con) {
		this.context = con;
		initAdapter();
		inflater = LayoutInflater.from(context);
	}
	
	private void initAdapter() {
		List<F1sGridMenuBean> blist = new ArrayList<F1sGridMenuBean>();
		// Each entry gets the same string for its first two arguments and null as its last. The
		// order of the adds below is the grid order, positions 0 to 5.
		F1sGridMenuBean fb0 = new F1sGridMenuBean(context.getString(R.string.f1smenu0), context.getString(R.string.f1smenu0), R.drawable.ico_chat,null);
		F1sGridMenuBean fb1 = new F1sGridMenuBean(context.getString(R.string.f1smenu1), context.getString(R.string.f1smenu1), R.drawable.ico_meal,null);
		F1sGridMenuBean fb2 = new F1sGridMenuBean(context.getString(R.string.f1smenu2), context.getString(R.string.f1smenu2), R.drawable.ico_plan,null);
		F1sGridMenuBean fb3 = new F1sGridMenuBean(context.getString(R.string.f1smenu3), context.getString(R.string.f1smenu3), R.drawable.ico_leave,null);
		F1sGridMenuBean fb4 = new F1sGridMenuBean(context.getString(R.string.f1smenu4), context.getString(R.string.f1smenu4), R.drawable.ico_circle,null);
		F1sGridMenuBean fb5 = new F1sGridMenuBean(context.getString(R.string.f1smenu5), context.getString(R.string.f1smenu5), R.drawable.ico_net,null) ;
		blist.add(fb0);
		blist.add(fb1);
		blist.add(fb2);
		blist.add(fb3);
		blist.add(fb4);
		blist.add(fb5);
		list = blist;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holde;
		if (convertView==null) {
			holde=new ViewHolder();
			convertView = inflater.inflate(R.layout.f1s_grid_item, null);
			holde.menuTv=(TextView) convertView.findViewById(R.id.menuTv);
			holde.contentTv=(TextView) convertView.findViewById(R.id.contentTv);
			holde.icon=(ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holde);
		}else{
			holde= (ViewHolder) convertView.getTag();
		}
		// getName fills both menuTv and contentTv, so both show the same text.
		F1sGridMenuBean entity = list.get(position);
		holde.icon.setImageResource(entity.getRes());
		holde.menuTv.setText(entity.getName());
		holde.contentTv.setText(entity.getName());
		return convertView;
	}

	/**
	 * Cached as the cell's tag so recycled cells reuse these lookups.
	 */
	class ViewHolder{
		TextView menuTv;
		TextView contentTv;
		ImageView icon;
	}
}

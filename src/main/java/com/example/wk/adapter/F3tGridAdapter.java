/*
 * Fills a grid of menu cells from a list of F3tGridMenuBean, either passed in or built in place as
 * eleven fixed entries from string and drawable resources. Each cell shows the entry's icon and
 * name, and cells are recycled through a cached holder.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.menubean.F3tGridMenuBean;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class F3tGridAdapter extends BaseAdapter{

	/**
	 * Null when the first constructor is given null; getCount then reports 0 cells instead of
	 * throwing.
	 */
	private List<F3tGridMenuBean> list;
	private LayoutInflater inflater;
	private Context context;
	public F3tGridAdapter(List<F3tGridMenuBean> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * context must be assigned before initAdapter, which reads each menu label through it. The
	 * inflater is created afterwards and is needed only once getView runs.
	 */
	public F3tGridAdapter(Context con) {
		this.context = con;
		initAdapter();
		inflater = LayoutInflater.from(context);
	}
	
	private void initAdapter() {
		List<F3tGridMenuBean> blist = new ArrayList<F3tGridMenuBean>();
		// Each entry takes a label, an icon and null. The order of the adds below is the grid
		// order, so position 0 is f3tmenu0 and position 10 is f3tmenu10.
		F3tGridMenuBean fb0 = new F3tGridMenuBean(context.getString(R.string.f3tmenu0),R.drawable.ico_science,null);
		F3tGridMenuBean fb1 = new F3tGridMenuBean(context.getString(R.string.f3tmenu1),R.drawable.ico_lang,null);
		F3tGridMenuBean fb2 = new F3tGridMenuBean(context.getString(R.string.f3tmenu2),R.drawable.ico_art,null);
		F3tGridMenuBean fb3 = new F3tGridMenuBean(context.getString(R.string.f3tmenu3),R.drawable.ico_music,null);
		F3tGridMenuBean fb4 = new F3tGridMenuBean(context.getString(R.string.f3tmenu4),R.drawable.ico_health,null);
		F3tGridMenuBean fb5 = new F3tGridMenuBean(context.getString(R.string.f3tmenu5) ,R.drawable.ico_world,null) ;
		F3tGridMenuBean fb6 = new F3tGridMenuBean(context.getString(R.string.f3tmenu6),R.drawable.ico_theme,null);
		F3tGridMenuBean fb7 = new F3tGridMenuBean(context.getString(R.string.f3tmenu7),R.drawable.ico_parent,null);
		F3tGridMenuBean fb8 = new F3tGridMenuBean(context.getString(R.string.f3tmenu8) ,R.drawable.ico_half ,null);
		F3tGridMenuBean fb9 = new F3tGridMenuBean(context.getString(R.string.f3tmenu9) ,R.drawable.ico_act,null);
		F3tGridMenuBean fb10 = new F3tGridMenuBean(context.getString(R.string.f3tmenu10) ,R.drawable.ico_gym,null);
		blist.add(fb0);
		blist.add(fb1);
		blist.add(fb2);
		blist.add(fb3);
		blist.add(fb4);
		blist.add(fb5);
		blist.add(fb6);
		blist.add(fb7);
		blist.add(fb8);
		blist.add(fb9);
		blist.add(fb10);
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
			convertView = inflater.inflate(R.layout.f3t_grid_item, null);
			holde.menuTv=(TextView) convertView.findViewById(R.id.menuTv);
			holde.icon=(ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holde);
		}else{
			holde= (ViewHolder) convertView.getTag();
		}
		// Only the icon and label are bound, so a recycled cell is fully overwritten on every
		// call.
		F3tGridMenuBean entity = list.get(position);
		holde.icon.setImageResource(entity.getRes());
		holde.menuTv.setText(entity.getName());
		return convertView;
	}

	/**
	 * Stored as the cell's tag so recycled cells reuse the two view lookups.
	 */
	class ViewHolder{
		TextView menuTv;
		ImageView icon;
	}


}

/*
 * Binds MainLogic's weiketang list to rows with a title, a publisher line, a date and duration
 * line and a cover image, taking values straight from WeiKeTangBean's public fields. Rows are
 * reused through a ViewHolder in the view's tag; getItem and getItemId return null and 0.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.WeiKeTangBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class WeiketangAdapter extends BaseAdapter {
	private Context context;

	LayoutInflater inflater;

	public WeiketangAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getWeiketangList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.weiketang_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.nameTv = (TextView) convertView.findViewById(R.id.name);
			vh.uperTv = (TextView) convertView.findViewById(R.id.uper);
			vh.timeTv = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		WeiKeTangBean entity = MainLogic.getIns().getWeiketangList().get(position);
		vh.nameTv.setText(entity.title);
		vh.uperTv.setText("发布人："+entity.user_name);
		String time;
		// time_length is split by 60 into the 分 and 秒 parts: 125 gives 2分5秒, 120 gives 2分00秒 and
		// 45, below one minute, gives 45秒; remainders under 10 are not zero-padded.
		if(entity.time_length/60>0){
		    if(entity.time_length%60!=0)
		        time=entity.time_length/60+"分"+entity.time_length%60+"秒";
		    else
		        time=entity.time_length/60+"分"+"00"+"秒";
		}else{
		    time=entity.time_length+"秒";
		}
		// create_time is shown exactly as stored, with no formatting.
		vh.timeTv.setText("日期："+entity.create_time+"  时长："+time);
		// Covers are loaded at their own size, with the loading icon as placeholder, error image
		// and no-URL fallback.
		if (!StringUtil.isStringEmpty(entity.photo_url)) {
			Picasso.with(context).load(entity.photo_url)
					.placeholder(R.drawable.icon_loading)
					.error(R.drawable.icon_loading).into(vh.img);
		} else {
			Picasso.with(context).load(R.drawable.icon_loading).into(vh.img);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView nameTv;
		private TextView uperTv;
		private TextView timeTv;
	}
}

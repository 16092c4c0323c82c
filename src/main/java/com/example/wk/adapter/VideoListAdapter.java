/*
 * Binds MainLogic's video list to rows showing the name, a category line, a length and size line
 * and a cover image, reading the list afresh on each call. Rows are reused through a ViewHolder in
 * the view's tag, and getItem and getItemId return null and 0.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.VideoBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class VideoListAdapter extends BaseAdapter {

	private Context context;
	
	LayoutInflater inflater;
	
	public VideoListAdapter(Context context){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getVideolist().size();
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
		if(convertView==null){
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.video_item, null);
			vh.img=(ImageView)convertView.findViewById(R.id.img);
			vh.nameTv=(TextView)convertView.findViewById(R.id.name);
			vh.uperTv=(TextView)convertView.findViewById(R.id.uper);
			vh.timeTv=(TextView)convertView.findViewById(R.id.time);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		VideoBean entity=MainLogic.getIns().getVideolist().get(position);
		vh.nameTv.setText(entity.getName());
		// Each text line joins a string-resource label with the raw bean value; the length and
		// size parts are separated by two spaces.
		vh.uperTv.setText(context.getString(R.string.fenlei)+entity.getType());
		vh.timeTv.setText(context.getString(R.string.shichang)+entity.getLength()+"  "
		                  +context.getString(R.string.daxiao)+entity.getSize());
		// Unlike the avatar lists, covers are loaded without resize or rounding; the loading icon
		// fills the image both while loading and when no URL is given.
		if(!StringUtil.isStringEmpty(entity.getImgUrl())){
			Picasso.with(context).load(entity.getImgUrl())
			.placeholder(R.drawable.icon_loading)
			.error(R.drawable.icon_loading)
			.into(vh.img);
		}else{
			Picasso.with(context).load(R.drawable.icon_loading)
			.into(vh.img);
		}
		return convertView;
	}
	
	class ViewHolder{
		private ImageView img;
		private TextView nameTv;
		private TextView uperTv;
		private TextView timeTv;
	}
}

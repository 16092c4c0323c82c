/*
 * Lists the entries of MusicService's thumb list, each row showing a category label with the
 * title, a summary, a cover image and a delete button. The delete button appears only on entries
 * whose edit flag is set, and a tap on it goes to ThumbActivity.sendHandlerMessage with code 1002
 * and the row position, leaving the handling to that activity. The list is read from MusicService
 * on every call, and rows are reused through a ViewHolder in the view's tag.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.ThumbActivity;
import com.example.wk.bean.ThumbBean;
import com.example.wk.service.MusicService;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class ThumbAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	public ThumbAdapter(Context context){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return MusicService.getIns().getThumblist().size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder vh;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.recreation_story_item, null);
			vh=new ViewHolder();
			vh.img=(ImageView)convertView.findViewById(R.id.image);
			vh.name=(TextView)convertView.findViewById(R.id.name);
			vh.content=(TextView)convertView.findViewById(R.id.content);
			vh.deleteBtn=(TextView)convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		ThumbBean entity=MusicService.getIns().getThumblist().get(position);
		String type="";
        // Type values 0 to 6 each pick one string resource; any other value leaves the label
        // empty, so the title line reads " - " followed by the title.
        switch (entity.getType()) {
		case 0:
			type=context.getString(R.string.shuiqiangushi);
			break;
		case 1:
			type=context.getString(R.string.youshengduwu);
			break;
		case 2:
			type=context.getString(R.string.shiwangeweishenme);
			break;
		case 3:
			type=context.getString(R.string.ergejingxuan);
			break;
		case 4:
			type=context.getString(R.string.chengyugushi);
			break;
		case 5:
			type=context.getString(R.string.raokouling);
			break;
		case 6:
			type=context.getString(R.string.xiaohuayumiyu);
			break;
		default:
			break;
		}
		vh.name.setText(type+" - "+entity.getTitle());
		vh.content.setText(entity.getSummary());
		if(!StringUtil.isStringEmpty(entity.getCoverImg())){
			Picasso.with(context).load(entity.getCoverImg())
			.placeholder(R.drawable.icon_loading)
			.error(R.drawable.icon_loading)
			.into(vh.img);
		}else{
			Picasso.with(context).load(R.drawable.icon_loading)
			.into(vh.img);
		}
		
		// Visibility is set in both branches because a reused view may still carry the previous
		// entry's state.
		if(entity.isEdit())
			vh.deleteBtn.setVisibility(View.VISIBLE);
		else
			vh.deleteBtn.setVisibility(View.GONE);
		
		// The listener is rebuilt on each bind so the captured position is this row's.
		vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThumbActivity.sendHandlerMessage(1002,position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView content;
		private TextView deleteBtn;
	}
}

/*
 * Supplies list rows for the student array held by MainLogic's singleton, fetching that array
 * again on every count, item and row call, so the list reflects whatever array it holds at that
 * moment. Each row shows a name, a date text and an avatar that Picasso resizes to 200 by 200 and
 * rounds, and tapping the avatar passes the student's id and name to IntentUtil.intentToOther. Row
 * views are reused through an ItemHolder kept in each view's tag.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.IntentUtil;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class StudentListAdapter extends BaseAdapter {

	
	private Context context;
	
	private LayoutInflater inflater=null;
	
	public StudentListAdapter(Context context){
		this.inflater=LayoutInflater.from(context);
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// The array's length is read directly, so the array must be non-null whenever the list
		// asks for its size.
		return MainLogic.getIns().getStudent().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getStudent()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder=null;
		if(convertView==null){
			holder=new ItemHolder();
			convertView=inflater.inflate(R.layout.studentlist_item, null);
			holder.image=(ImageView)convertView.findViewById(R.id.image);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.birthday=(TextView) convertView.findViewById(R.id.birthday);
			holder.next=(ImageView)convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		}else{
			holder=(ItemHolder) convertView.getTag();
		}
		holder.name.setText(MainLogic.getIns().getStudent()[position].getName());
		String time=MainLogic.getIns().getStudent()[position].getBirthday();
		// Only values longer than 16 characters are cut to their first 16 and get the prefix; a
		// 19-character value keeps 16, while a shorter one is shown unchanged and without the
		// prefix.
		if(time.length()>16){
			time=time.substring(0,16);
			time="更新时间:"+time;
		}
		holder.birthday.setText(time);
		
		if(!StringUtil.isStringEmpty(MainLogic.getIns().getStudent()[position].getGravatar())){
			Picasso.with(context).load(MainLogic.getIns().getStudent()[position].getGravatar())
			.placeholder(R.drawable.icon_loading)
			.error(R.drawable.icon_loading)
			.resize(200, 200).transform(new RoundedTransformation(20, 0)).into(holder.image);
		}else{
			Picasso.with(context).load(R.drawable.icon_loading)
			.resize(200, 200).transform(new RoundedTransformation(20, 0)).into(holder.image);
		}
		// The listener is replaced on each bind so a reused view reports its current position, and
		// the student is looked up at tap time rather than at bind time.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usr_id=MainLogic.getIns().getStudent()[position].getId()+"";
				String usr_name=MainLogic.getIns().getStudent()[position].getName()+"";
				IntentUtil.intentToOther(context, usr_id, usr_name);
			}
		});
		return convertView;
	}

	
	
	public final class ItemHolder{
		public ImageView image;
		public TextView name;
		public TextView birthday;
		public ImageView next;
	}
}

/*
 * Binds MainLogic's teacher list to rows showing a name, a course line and a rounded 200 by 200
 * avatar, re-reading the list on each call so rows follow its current contents. Rows are reused
 * through a ViewHolder kept in the view's tag. getItem and getItemId return null and 0, so the
 * teacher for a row is taken from MainLogic's list by position rather than from the adapter.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.Teacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class TeacherListAdapter extends BaseAdapter {
	private Context context;
	
	private LayoutInflater inflater;
	
	public TeacherListAdapter(Context context){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return MainLogic.getIns().getTeacher().size();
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
			convertView=inflater.inflate(R.layout.teacher_list_item, null);
			vh.head=(ImageView)convertView.findViewById(R.id.img);
			vh.course=(TextView)convertView.findViewById(R.id.course);
			vh.name=(TextView)convertView.findViewById(R.id.name);
			vh.bottom=convertView.findViewById(R.id.bottom);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		Teacher entity=MainLogic.getIns().getTeacher().get(position);
		vh.name.setText(entity.getName());
		// An empty course shows the prefix followed by 无; otherwise the course name follows the
		// same prefix.
		vh.course.setText(StringUtil.isStringEmpty(entity.getCourse())?"任教课程:无":"任教课程:"+entity.getCourse());
		// only the last item shows the bottom view
		if(position==MainLogic.getIns().getTeacher().size()-1)
			vh.bottom.setVisibility(View.VISIBLE);
		else
			vh.bottom.setVisibility(View.GONE);
		
		// Both branches load into the image so a reused row never keeps the previous teacher's
		// avatar; with no URL the loading icon itself is shown, rounded the same way.
		if(!StringUtil.isStringEmpty(entity.getGravater())){
			Picasso.with(context).load(entity.getGravater())
			.placeholder(R.drawable.icon_loading)
			.error(R.drawable.icon_loading)
			.resize(200, 200).transform(new RoundedTransformation(20, 0)).into(vh.head);
		}else{
			Picasso.with(context).load(R.drawable.icon_loading)
			.resize(200, 200).transform(new RoundedTransformation(20, 0)).into(vh.head);
		}
		
		return convertView;
	}
	private class ViewHolder{
		private ImageView head;
		private TextView course;
		private TextView name;
		private View bottom;
	}
}

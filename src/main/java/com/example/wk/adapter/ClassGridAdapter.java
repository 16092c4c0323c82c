/*
 * Shows class members in a grid, each as a square avatar with the student's name below it. The
 * constructor fixes the square's side length, and the adapter applies it once to each newly
 * inflated cell's image view and to every image load. A null list yields a count of 0.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.bean.Student;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 班级成员
 * 
 * */
public class ClassGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	List<Student> imageList;
	/**
	 * Side length in pixels used for both the image view and the Picasso resize.
	 */
	private int size;// 大小

	public ClassGridAdapter(Context context, List<Student> imageList, int size) {
		this.context = context;
		this.imageList = imageList;
		inflater = LayoutInflater.from(context);
		this.size = size;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached for it.
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = inflater.inflate(R.layout.cz_classmate_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.headPhoto);
			// 设置图片的宽度
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
			params.width = size;
			params.height = size;
			holder.iv.setLayoutParams(params);

			holder.text = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Student entity = imageList.get(position);
		holder.text.setText(entity.getName());

		// A non-empty gravatar URL loads at size×size with the loading icon as placeholder and
		// error image; otherwise the loading icon itself is drawn at the same size.
		if (!StringUtil.isStringEmpty(entity.getGravatar())) {
			Picasso.with(context).load(entity.getGravatar()).resize(size, size).placeholder(R.drawable.icon_loading)
					.resize(size,size).error(R.drawable.icon_loading).resize(size,size)
					.into(holder.iv);
		} else {
			Picasso.with(context).load(R.drawable.icon_loading).resize(size,size).into(holder.iv);
		}
		return convertView;
	}

	class Holder {
		private ImageView iv;
		private RelativeLayout rel;
		private TextView text;
	}
}

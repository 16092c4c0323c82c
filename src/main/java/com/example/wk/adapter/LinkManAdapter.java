package com.example.wk.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.bean.LinkMan;
import com.example.wk.util.ExpressionUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.IntentUtil;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * getItem returns null and getItemId returns 0, so callers must read from the list they passed in.
 */
public class LinkManAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LinkMan> list;
	private Context context;

	public LinkManAdapter(Context context, List<LinkMan> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.communicat_item, null);
			vh.headLayout = (RelativeLayout) convertView.findViewById(R.id.head);
			vh.headTv = (TextView) convertView.findViewById(R.id.headTv);
			vh.img = (ImageView) convertView.findViewById(R.id.img);//私信大图头像
			vh.messageTv = (TextView) convertView.findViewById(R.id.content);//私信内容
			vh.nameTv = (TextView) convertView.findViewById(R.id.name);
			vh.timeTv = (TextView) convertView.findViewById(R.id.time);
			vh.dot_num = (LinearLayout) convertView.findViewById(R.id.dot_num);//私信未读小圆点
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final LinkMan lm = list.get(position);
		// Rebound on every call so a recycled row opens the current contact. Type 1 and type 0 go
		// to different profile screens, and any other type does nothing.
		vh.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String usr_id = lm.getId()+"";
				String usr_name = lm.getName();
				if (lm.getType() == 1) {
					IntentUtil.intentToOther(context,usr_id,usr_name);
				}else if(lm.getType() ==0){
					IntentUtil.intentToTeacherOther(context, usr_id,usr_name+"老师");
				}

			}
		});//点击大图头像查看个人信息
		
		// 加载图片,用picasso将网络图片加载出来
		if(!StringUtil.isStringEmpty(lm.getImgStr())){
		// Both branches resize to 200 by 200 and round the corners, so avatars look the same
		// whether loaded or not.
		Picasso.with(context).load(lm.getImgStr()).resize(200, 200)
				.placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).transform(new RoundedTransformation(20, 0)).into(vh.img);
		}
		else{
			Picasso.with(context).load(R.drawable.icon_loading).resize(200, 200)
			.transform(new RoundedTransformation(20, 0)).into(vh.img);
		}
		if (lm.isShowType()) {
			vh.headLayout.setVisibility(View.VISIBLE);
			vh.headTv.setText(lm.getTypeStr());
		} else
			vh.headLayout.setVisibility(View.GONE);
		// Matches expression codes f001 to f085, e.g. "f012" matches, while "f000" and "f086" do
		// not.
		String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
		SpannableString spannableString;
		try {
			spannableString = ExpressionUtil
					.getExpressionString(context, ExpressionUtils.expressionToNum(lm.getMessage()), zhengze);
			vh.messageTv.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		vh.nameTv.setText(lm.getName());
		// The unread dot shows only for a positive count.
		if (lm.getLmg_num() > 0)
			vh.dot_num.setVisibility(View.VISIBLE);
		else
			vh.dot_num.setVisibility(View.GONE);
		// Keeps characters 5 to 18, dropping the first five. A non-empty time shorter than 19
		// characters throws.
		if(!StringUtil.isStringEmpty(lm.getTime()))
		vh.timeTv.setText(lm.getTime().substring(5, 19));
		else
			vh.timeTv.setText("");
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout headLayout;
		private TextView headTv;
		private ImageView img;
		private TextView messageTv;
		private TextView nameTv;
		private TextView timeTv;
		private LinearLayout dot_num;
	}
}

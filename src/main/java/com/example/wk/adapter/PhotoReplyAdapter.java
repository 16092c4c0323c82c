/*
 * Binds a list of PhotoReplyBean items to TextView rows, one reply per row. Each row's text is
 * "sender:content", or "sender回复receiver:content" when a receiver id is set. The text goes through
 * ExpressionUtils.expressionToNum and then ExpressionUtil.getExpressionString with a pattern for
 * codes f001 to f085, and the names are then colored with ForegroundColorSpan.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.PhotoReplyBean;
import com.example.wk.util.ExpressionUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.StringUtil;

import java.util.List;

public class PhotoReplyAdapter extends BaseAdapter{
	private List<PhotoReplyBean> list;
	private LayoutInflater inflater = null;//布局容器  
	private Context context;
	
	public PhotoReplyAdapter(Context context,List<PhotoReplyBean> list) {  
		this.inflater = LayoutInflater.from(context);  
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getView still assumes a non-null list at every counted
		// position.
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView mTextView;  
	      
        if (convertView == null) {  
        	// The new TextView is both the row view and its own tag, so a recycled convertView is
        	// cast back from getTag. Gravity, color and text size are applied only here, when the
        	// view is created.
        	convertView = mTextView = new TextView(context);  
            convertView.setTag(mTextView);  
            mTextView.setGravity(Gravity.CENTER_VERTICAL);//设置居中  
            mTextView.setTextColor(Color.DKGRAY);  
            mTextView.setTextSize(13);//设置字体大小  
        } else {  
            mTextView = (TextView) convertView.getTag();  
        }  
        PhotoReplyBean entity = list.get(position);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An empty receiver id gives the plain "sender:content" form. A non-empty one adds the
        // receiver name, which changes both the text and the span offsets.
        if(StringUtil.isStringEmpty(entity.getReceiverId())){  
        	builder.append(entity.getSendName());
        	builder.append(":");
        	builder.append(entity.getContent());
        	// The pattern matches "f" followed by a three-digit number from 001 to 085. For
        	// example, f007 and f085 match, but f000 and f086 do not.
        	String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
        	try {  
        		SpannableString spannableString = ExpressionUtil.  
        				getExpressionString(context, ExpressionUtils.expressionToNum(builder.toString()), zhengze); 
        		SpannableStringBuilder ssb = new SpannableStringBuilder(spannableString);
        		// The span covers the sender name plus the colon: for sender "Amy" the end is
        		// 3+1=4, coloring "Amy:". The offsets come from the raw name, so they hold only
        		// while the prefix keeps its length through the conversion calls.
        		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1D88AF")), 0, entity.getSendName().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextView.setText(ssb);  
        	} catch (NumberFormatException e) {  
        		e.printStackTrace();  
        	} catch (SecurityException e) {  
        		e.printStackTrace();  
        	} catch (IllegalArgumentException e) {  
        		e.printStackTrace();  
        	}  
        }else{
        	builder.append(entity.getSendName());
        	builder.append("回复");
        	builder.append(entity.getReceiverName());
        	builder.append(":");
        	builder.append(entity.getContent());
        	String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
        	try {  
        		SpannableString spannableString = ExpressionUtil.  
        				getExpressionString(context, ExpressionUtils.expressionToNum(builder.toString()), zhengze);
        		SpannableStringBuilder ssb = new SpannableStringBuilder(spannableString);
        		// This span colors only the sender name. The two characters of 回复 that follow stay
        		// uncolored.
        		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1D88AF")), 0, entity.getSendName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		// Example with sender "Amy" and receiver "Bo": in "Amy回复Bo:..." the first span is
        		// 0..3, and this one runs from 3+2=5 to 5+2+1=8, coloring "Bo:".
        		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1D88AF")), entity.getSendName().length()+2, entity.getSendName().length()+2+(entity.getReceiverName()).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextView.setText(ssb);  
        	} catch (NumberFormatException e) {  
        		e.printStackTrace();  
        	} catch (SecurityException e) {  
        		e.printStackTrace();  
        	} catch (IllegalArgumentException e) {  
        		e.printStackTrace();  
        	}  
        }
        return convertView;
	}

}

/*
 * Renders each reply in a caller-supplied list as a TextView built in code instead of inflated
 * from a layout. A reply with an empty receiver id reads as sender, colon, content; otherwise as
 * sender, 回复, receiver, colon, content. The whole text is passed through
 * ExpressionUtils.expressionToNum and then ExpressionUtil.getExpressionString with a pattern for
 * expression codes, and the name parts are then coloured by spans. If one of the caught exceptions
 * occurs, it is printed and the row's text is left unchanged.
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

import com.example.wk.bean.WeiKeTangReplyBean;
import com.example.wk.util.ExpressionUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.StringUtil;

import java.util.List;

public class WeiKeTangReplyAdapter extends BaseAdapter{

    private LayoutInflater inflater=null;
    
    private Context context;
    
    private List<WeiKeTangReplyBean> list;
    
    
    public WeiKeTangReplyAdapter(Context context,List<WeiKeTangReplyBean> list){
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.list=list;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView t;
        if(convertView==null){
            t=new TextView(context);
            // Padding is in pixels, while setTextSize with a bare number uses scaled pixels.
            t.setPadding(0, 6, 0, 6);
            t.setGravity(Gravity.CENTER_VERTICAL);
            t.setTextColor(Color.DKGRAY);
            t.setTextSize(13);
            convertView=t;
            // The view is its own tag, so a reused view is simply cast back to the TextView.
            convertView.setTag(t);
        }else{
            t=(TextView)convertView.getTag();
        }
        WeiKeTangReplyBean entity=list.get(position);
        SpannableStringBuilder spanStr=new SpannableStringBuilder();
        if(StringUtil.isStringEmpty(entity.getReceiverId())){
            spanStr.append(entity.getSendName());
            spanStr.append(":");
            spanStr.append(entity.getContent());
            
            // expression codes f001 to f085
            String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";  
            
            try {  
                SpannableString   sss = ExpressionUtil.getExpressionString(context, ExpressionUtils.expressionToNum(spanStr.toString()), zhengze);
                SpannableStringBuilder ssb = new SpannableStringBuilder(sss);
                // The span covers the sender name and the colon: for sender "Amy" it runs from 0
                // to 4, colouring "Amy:". Offsets come from the raw name, so they match only while
                // the conversion keeps the text before them the same length.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1D88AF")),0,entity.getSendName().length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                t.setText(ssb);
            } catch (NumberFormatException e) {  
                e.printStackTrace();  
            } catch (SecurityException e) {  
                e.printStackTrace();  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            }
        }else{
            spanStr.append(entity.getSendName());
            spanStr.append("回复");
            spanStr.append(entity.getReceiverName());
            spanStr.append(":");
            spanStr.append(entity.getContent());
            
            String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";  
            
            try {  
                SpannableString  sss = ExpressionUtil.getExpressionString(context, ExpressionUtils.expressionToNum(spanStr.toString()), zhengze);
                SpannableStringBuilder ssb = new SpannableStringBuilder(sss);  
                
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1D88AF")),0,entity.getSendName().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skips the two characters of 回复 and covers the receiver name plus colon: sender
                // "Amy" and receiver "Bo" give 5 to 8, colouring "Bo:" after the first span's 0 to
                // 3.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1D88AF")),entity.getSendName().length()+2,entity.getSendName().length()+2+entity.getReceiverName().length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                t.setText(ssb);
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

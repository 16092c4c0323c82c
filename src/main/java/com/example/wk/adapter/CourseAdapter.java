/*
 * Lists the strings given at construction, one row each, shown in each row's content text view.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Context context;
    private List<String> dayList = new ArrayList<>();

    public CourseAdapter(Context ctx, List<String> dayList) {
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        // The list given here is kept by reference, so changes to it appear after
        // notifyDataSetChanged.
        this.dayList = dayList;
    }

    public final class ItemHolder {
        public TextView day;
        public TextView day2;
        public TextView content;
    }

    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return dayList != null ? dayList.size() : 0;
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
        ItemHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.course_listitem, null);
            //缓存view到Holder中
            itemHolder.day = (TextView)convertView.findViewById(R.id.content);

            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ItemHolder)convertView.getTag();
        }

        //设置各种资源
        itemHolder.day.setText(dayList.get(position));

        return convertView;
    }
}

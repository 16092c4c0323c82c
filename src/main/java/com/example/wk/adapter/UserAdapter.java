/*
 * Shows a caller-supplied list of UserBean rows with name, username and a rounded head picture, in
 * one of two modes chosen by the delete flag. In delete mode each row shows its delete label;
 * otherwise the label is hidden and the choose image shows a tick drawable for the user whose
 * newuserId equals the "newId" value from ConfigApp and an unticked drawable for every other row.
 * The setters only swap the list and flag, so the list view shows the change once
 * notifyDataSetChanged is called.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.UserBean;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    private Context context;

    private List<UserBean> list;

    private LayoutInflater inflater;

    private boolean delete = false;

    public UserAdapter(Context context, List<UserBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    /**
     * Keeps the current delete mode; only the two-argument form changes it.
     */
    public void setList(List<UserBean> list) {
        this.list = list;
    }

    public void setList(List<UserBean> list, boolean delete) {
        this.list = list;
        this.delete = delete;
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
        Viewholder vh;
        if (convertView == null) {
            vh = new Viewholder();
            convertView = inflater.inflate(R.layout.user_item, null);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.userName = (TextView) convertView.findViewById(R.id.userName);
            vh.headPic = (ImageView) convertView.findViewById(R.id.headpic);
            vh.choose = (ImageView) convertView.findViewById(R.id.choose);
            vh.deleteTv = (TextView) convertView.findViewById(R.id.deleteBtn);
            convertView.setTag(vh);
        } else {
            vh = (Viewholder) convertView.getTag();
        }
        UserBean entity = list.get(position);
        vh.name.setText(entity.getName());
        vh.userName.setText(entity.getUsername());
        if (!StringUtil.isStringEmpty(entity.getHeadPic())) {
            Picasso.with(context).load(entity.getHeadPic()).placeholder(R.drawable.icon_loading)
                    .error(R.drawable.icon_loading).resize(200, 200).transform(new RoundedTransformation(20, 0))
                    .into(vh.headPic);
        } else {
            Picasso.with(context).load(R.drawable.icon_loading).resize(200, 200)
                    .transform(new RoundedTransformation(20, 0)).into(vh.headPic);
        }
        if (delete)
            vh.deleteTv.setVisibility(View.VISIBLE);
        else {
            vh.deleteTv.setVisibility(View.GONE);
            // The stored id is read on each bind, so changing "newId" moves the tick after the
            // next refresh; if nothing is stored the comparison is against an empty string.
            if (entity.getNewuserId().equals(ConfigApp.getConfig().getString("newId", "")))
                vh.choose.setImageResource(R.drawable.bg_gou);
            else
                vh.choose.setImageResource(R.drawable.ungou);
        }
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a view is first inflated.
     */
    class Viewholder {
        private ImageView headPic, choose;
        private TextView name, userName, deleteTv;
    }

}

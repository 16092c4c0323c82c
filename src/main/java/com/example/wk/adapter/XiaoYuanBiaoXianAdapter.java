/*
 * Fills a given LinearLayout with one inflated row per entity, showing the entity's title and a
 * row of up to five star icons. The constructor only stores the container, context and list, and
 * nothing is drawn until getView is called. Each getView call rebuilds the container from the
 * list's current contents.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wk.bean.XiaoYuanBiaoXianEntity;
import com.example.wkevolve.act.R;

import java.util.List;

public class XiaoYuanBiaoXianAdapter {
    /**
     * Container that getView empties and refills; rows are appended in list order.
     */
    private LinearLayout layout;
    private Context context;
    private List<XiaoYuanBiaoXianEntity> entitys;

    /**
     * Keeps the given references, so later changes to the list appear on the next getView call.
     */
    public XiaoYuanBiaoXianAdapter(Context context, List<XiaoYuanBiaoXianEntity> entitys, LinearLayout layout) {
        this.layout=layout;
        this.context = context;
        this.entitys = entitys;
    }

    /**
     * Clearing the container first means repeated calls replace the rows instead of stacking
     * duplicates; an empty list leaves the container empty.
     */
    public void getView() {
        layout.removeAllViews();
        for (int i = 0; i < entitys.size(); i++) {
            // A fresh row view is inflated for every entity, with no recycling of existing rows.
            View contertView = LayoutInflater.from(context).inflate(R.layout.xiao_yuan_biao_xian_item,null);
            // The holder only groups this row's lookups and is not attached to the view or kept
            // after the loop step.
            ViewHolder holder = new ViewHolder();
            holder.tvTitle = (TextView) contertView.findViewById(R.id.title);
            holder.ivFirst = (ImageView) contertView.findViewById(R.id.first);
            holder.ivSecond = (ImageView) contertView.findViewById(R.id.second);
            holder.ivThird = (ImageView) contertView.findViewById(R.id.third);
            holder.ivFourth = (ImageView) contertView.findViewById(R.id.fourth);
            holder.ivFifth = (ImageView) contertView.findViewById(R.id.fiveth);
            XiaoYuanBiaoXianEntity entity = entitys.get(i);
            holder.tvTitle.setText(entity.getTitle());
            // show one star icon per point of the rating (0 to 5)
            if (entity.getStar() == 1) {
                holder.ivFirst.setVisibility(View.VISIBLE);
                holder.ivSecond.setVisibility(View.GONE);
                holder.ivThird.setVisibility(View.GONE);
                holder.ivFourth.setVisibility(View.GONE);
                holder.ivFifth.setVisibility(View.GONE);
            } else if (entity.getStar() == 0) {
                holder.ivFirst.setVisibility(View.GONE);
                holder.ivSecond.setVisibility(View.GONE);
                holder.ivThird.setVisibility(View.GONE);
                holder.ivFourth.setVisibility(View.GONE);
                holder.ivFifth.setVisibility(View.GONE);
            } else if (entity.getStar() == 2) {
                holder.ivFirst.setVisibility(View.VISIBLE);
                holder.ivSecond.setVisibility(View.VISIBLE);
                holder.ivThird.setVisibility(View.GONE);
                holder.ivFourth.setVisibility(View.GONE);
                holder.ivFifth.setVisibility(View.GONE);
            } else if (entity.getStar() == 3) {
                holder.ivFirst.setVisibility(View.VISIBLE);
                holder.ivSecond.setVisibility(View.VISIBLE);
                holder.ivThird.setVisibility(View.VISIBLE);
                holder.ivFourth.setVisibility(View.GONE);
                holder.ivFifth.setVisibility(View.GONE);
            } else if (entity.getStar() == 4) {
                holder.ivFirst.setVisibility(View.VISIBLE);
                holder.ivSecond.setVisibility(View.VISIBLE);
                holder.ivThird.setVisibility(View.VISIBLE);
                holder.ivFourth.setVisibility(View.VISIBLE);
                holder.ivFifth.setVisibility(View.GONE);
            } else if (entity.getStar() == 5) {
                holder.ivFirst.setVisibility(View.VISIBLE);
                holder.ivSecond.setVisibility(View.VISIBLE);
                holder.ivThird.setVisibility(View.VISIBLE);
                holder.ivFourth.setVisibility(View.VISIBLE);
                holder.ivFifth.setVisibility(View.VISIBLE);
            }
            layout.addView(contertView);
        }
    }

    /**
     * Typed references to the row's title and its five star icons.
     */
    private class ViewHolder {
        private TextView tvTitle;
        private ImageView ivFirst;
        private ImageView ivSecond;
        private ImageView ivThird;
        private ImageView ivFourth;
        private ImageView ivFifth;
    }
}

/*
 * Feeds a product list from MainLogic's actual-item list, binding each row's name, price and image
 * into the shared commodity_item layout. Rows are recycled through an ItemHolder kept in the view
 * tag. Count, item and bound data all read the same shared list by position.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.CommodityActualBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class CommodityActualAdapter extends BaseAdapter {

    private Context context;

    public CommodityActualAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    public final class ItemHolder {
        public ImageView img;
        public TextView name;
        public TextView price;
        public ImageView rightImg;
        public TextView rightTv;
    }

    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return MainLogic.getIns().getActualList().size();
    }

    @Override
    public Object getItem(int position) {
        return MainLogic.getIns().getActualList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        // A null convertView means a fresh row is inflated and its holder stored in the tag;
        // otherwise the stored holder is reused.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.commodity_item, null);
            //缓存view到Holder中
            itemHolder.img = (ImageView)convertView.findViewById(R.id.img);
            itemHolder.rightImg = (ImageView)convertView.findViewById(R.id.rightImg);
            itemHolder.name = (TextView)convertView.findViewById(R.id.name);
            itemHolder.price = (TextView)convertView.findViewById(R.id.price);
            itemHolder.rightTv = (TextView)convertView.findViewById(R.id.rightTv);
            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ItemHolder)convertView.getTag();
        }
        final CommodityActualBean entity = MainLogic.getIns().getActualList().get(position);
        //设置各种资源
        itemHolder.name.setText(entity.getName());
        // The price is shown after a currency sign, e.g. a price of 25 gives "￥25".
        itemHolder.price.setText("￥" + entity.getPrice());
        // The placeholder shows while Picasso loads the image; no error drawable is set here.
        Picasso.with(context)
                .load(entity.getShowImg())
                .placeholder(R.drawable.icon_loading)
                .into(itemHolder.img);

        return convertView;
    }
}

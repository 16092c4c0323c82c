/*
 * Feeds a product list from MainLogic's virtual-item list into the commodity_item layout. Each row
 * gets its name, price and image, and the right side shows an icon or a text depending on the
 * item's state. Rows are recycled through an ItemHolder in the view tag, and count, item and bound
 * data all index the same shared list.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.CommodityVirtualBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class CommodityVirtualAdapter extends BaseAdapter {

    private Context context;

    public CommodityVirtualAdapter(Context ctx) {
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
        return MainLogic.getIns().getVirtualList().size();
    }

    @Override
    public Object getItem(int position) {
        return MainLogic.getIns().getVirtualList().get(position);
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
        final CommodityVirtualBean entity = MainLogic.getIns().getVirtualList().get(position);
        //设置各种资源
        itemHolder.name.setText(entity.getName());
        // The price is shown after a currency sign, e.g. a price of 8 gives "￥8".
        itemHolder.price.setText("￥" + entity.getPrice());

        Picasso.with(context)
                .load(entity.getShowImg())
                .placeholder(R.drawable.icon_loading)
                .into(itemHolder.img);

        //按状态切换右侧图标与文字
        if(entity.isState()){
            itemHolder.rightImg.setVisibility(View.GONE);
            itemHolder.rightTv.setVisibility(View.VISIBLE);
        }else{
            itemHolder.rightImg.setVisibility(View.VISIBLE);
            itemHolder.rightTv.setVisibility(View.GONE);
        }

        return convertView;
    }
}

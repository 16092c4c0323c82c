/*
 * Feeds a list view with photo albums read from the shared album list held by MainLogic, showing
 * for each a cover, name, uploader, photo count, an optional delete button and an optional banner.
 * The type given at construction decides which screen's handler receives a delete request, so one
 * adapter serves the school, self and class album screens. Rows are recycled through an ItemHolder
 * kept as the view's tag. getCount and getView read the shared list on every call, so changes to
 * it appear after notifyDataSetChanged.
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

import com.example.wk.activity.ClassPhotoActivity;
import com.example.wk.activity.MainActivity00;
import com.example.wk.activity.SchoolPhotoActivity;
import com.example.wk.activity.SelfPhotoActivity;
import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class ClassPhotoAdapter extends BaseAdapter {

    /**
     * Accepted values for the type constructor argument; with SCHOOL, a delete is also sent to the
     * main screen.
     */
    public static final int SCHOOL = 0;
    public static final int SELF = 1;
    public static final int CLASS = 2;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    class ItemHolder {
        public ImageView image;
        public TextView name;
        public TextView author;
        public TextView count;
        public TextView deleteBtn;
        public RelativeLayout top;
        public TextView topTv;
    }
    private LayoutInflater inflater = null;
    /**
     * One of SCHOOL, SELF or CLASS, fixed for the adapter's lifetime and checked on each bind to
     * route delete clicks.
     */
    private int type;

    private Context context;

    /**
     * The context is kept for the Picasso image loads in getView.
     */
    public ClassPhotoAdapter(Context ctx, int type) {
        inflater = LayoutInflater.from(ctx);
        this.type = type;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // The size is read on each call rather than cached, so it matches the list that getView
        // indexes at that moment.
        return MainLogic.getIns().getPhotoAlbumList().size();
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
        // A null convertView means there is no row to recycle, so one is inflated and a new holder
        // is stored in its tag; otherwise the holder stored at that earlier inflate is reused.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.classphoto_list_item, null);
            itemHolder.image = (ImageView)convertView.findViewById(R.id.image);
            //缓存view到Holder中
            itemHolder.name = (TextView)convertView.findViewById(R.id.name);
            itemHolder.image = (ImageView)convertView.findViewById(R.id.img);
            itemHolder.name = (TextView)convertView.findViewById(R.id.name);
            itemHolder.author = (TextView)convertView.findViewById(R.id.tname);
            itemHolder.count = (TextView)convertView.findViewById(R.id.count);
            itemHolder.deleteBtn = (TextView)convertView.findViewById(R.id.deleteBtn);
            itemHolder.top = (RelativeLayout)convertView.findViewById(R.id.top);
            itemHolder.topTv = (TextView)convertView.findViewById(R.id.topTv);
            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ItemHolder)convertView.getTag();
        }
        // The album comes from the same shared list that getCount sized, by row position; it is
        // final so the click listeners below can capture it.
        final AlbumBean entity = MainLogic.getIns().getPhotoAlbumList().get(position);
        //设置各种资源
        itemHolder.name.setText(entity.getName());
        itemHolder.author.setText(entity.getUper());
        // The count is the sum followed by a fixed suffix, e.g. a sum of 12 gives "12张".
        itemHolder.count.setText(entity.getSum()+"张");

        // Only the first photo serves as cover; when it is null the loading drawable is loaded
        // instead, so a recycled row does not keep the previous album's cover.
        if(entity.getPhotos()[0] != null){
            Picasso.with(context)
                    .load(entity.getPhotos()[0])
                    .placeholder(R.drawable.icon_loading)
                    .error(R.drawable.icon_loading)
                    .into(itemHolder.image);
        }else{
            Picasso.with(context)
                    .load(R.drawable.icon_loading)
                    .into(itemHolder.image);
        }

        // For each known type the delete button shows only for albums marked editable, and a click
        // posts DELETE_ALBUM with the album id to that screen's handler. For any other type value
        // the button keeps whatever visibility the row already had.
        if(type == SELF){
            if(entity.isEdit()){
                itemHolder.deleteBtn.setVisibility(View.VISIBLE);
                itemHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelfPhotoActivity.sendHandlerMessage(SelfPhotoActivity.DELETE_ALBUM, entity.getId());
                    }
                });
            }else{
                itemHolder.deleteBtn.setVisibility(View.GONE);
            }
        }else if(type == CLASS){
            if(entity.isEdit()){
                itemHolder.deleteBtn.setVisibility(View.VISIBLE);
                itemHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.DELETE_ALBUM, entity.getId());
                    }
                });
            }else{
                itemHolder.deleteBtn.setVisibility(View.GONE);
            }
        }else if(type == SCHOOL){
            if(entity.isEdit()){
                itemHolder.deleteBtn.setVisibility(View.VISIBLE);
                itemHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.DELETE_ALBUM, entity.getId());
                        // A school album delete is also posted to the main screen's handler with
                        // the same id.
                        MainActivity00.sendHandlerMessage(MainActivity00.DELETE_ALBUM, entity.getId());
                    }
                });
            }else{
                itemHolder.deleteBtn.setVisibility(View.GONE);
            }
        }
        // The banner needs both the show flag and a non-empty top value; otherwise it is hidden,
        // so a recycled row drops an earlier album's banner.
        if(entity.isShow() && !StringUtil.isStringEmpty(entity.getTop())){
            itemHolder.top.setVisibility(View.VISIBLE);
            itemHolder.topTv.setText(entity.getTop()+"历史数据");
        }else{
            itemHolder.top.setVisibility(View.GONE);
        }

        return convertView;
    }
}

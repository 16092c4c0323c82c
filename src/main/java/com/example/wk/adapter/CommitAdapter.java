/*
 * Shows the posts of a discussion thread from MainLogic's shared commit list: the first row is the
 * thread head in its own layout and the rest are numbered replies. Each row can carry an avatar,
 * name, time, text with expression images, a picture preview and a voice bar. Clicks open the
 * poster's profile, ask the discussion screens to show pictures, or play a voice clip. Playback
 * goes through one MediaReader, and a commit whose type is 1 is drawn as playing. curCommit
 * remembers the last clicked commit, so starting another clip can reset it and the reader's finish
 * or error callback can reset it too.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.MyDiscussMainActivity;
import com.example.wk.bean.Commit;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.ExpressionUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.IntentUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MediaReader;
import com.example.wk.util.RoundedTransformation;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class CommitAdapter extends BaseAdapter {

    private Context ctx;
    private LinearLayout voicelayout1;

    /**
     * Both reader callbacks, run when a clip ends or fails, set the last clicked commit back to
     * type 0 and refresh, so its voice bar returns to the idle background.
     */
    public CommitAdapter(Context ctx) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        mediaReader = new MediaReader(new MediaReader.OnCompletionListeneri() {
            @Override
            public void onfinishi() {
                if(curCommit != null){
                    curCommit.setType(0);
                }
                CommitAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onerror() {
                if(curCommit != null){
                    curCommit.setType(0);
                }
                CommitAdapter.this.notifyDataSetChanged();
            }

        });
    }

    /**
     * One reader is shared by every row; start stops it before playing a new clip.
     */
    private MediaReader mediaReader;
    /**
     * The commit whose voice bar was last clicked; null until the first click.
     */
    private Commit curCommit;

    /**
     * Holds the same set of views for both layouts, so the head row and the reply rows share one
     * holder type.
     */
    public final class ItemHolder {
        private ImageView head;
        private TextView time;
        private TextView content;
        private TextView name;
        private ImageView picture;
        private RelativeLayout picturelayout;
        private TextView tishi;
        private TextView comment;
        private TextView t_time;
        private LinearLayout voicelayout;
    }

    private LayoutInflater inflater = null;
    DecimalFormat df=new DecimalFormat("0.#");

    /**
     * Two view types stop the list from recycling a reply row into position 0 or the head row into
     * a reply, since the two layouts differ.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the head layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return MainLogic.getIns().getCommit().size();
    }

    @Override
    public Object getItem(int position) {
        return MainLogic.getIns().getCommit().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        ItemHolder itemHolder_head = null;
        // The two branches differ only in the layout inflated; both store the holder in the view
        // tag for reuse.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                itemHolder_head = new ItemHolder();
                convertView = inflater.inflate(R.layout.commit_item_head,
                        null);
                // 缓存view到Holder中
                itemHolder = itemHolder_head;
                itemHolder_head.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                itemHolder_head.name = (TextView) convertView
                        .findViewById(R.id.name);
                itemHolder_head.time = (TextView) convertView
                        .findViewById(R.id.time);
                itemHolder_head.content = (TextView) convertView
                        .findViewById(R.id.content);
                itemHolder_head.picture = (ImageView) convertView
                        .findViewById(R.id.picture);
                itemHolder_head.picturelayout = (RelativeLayout) convertView
                        .findViewById(R.id.picture_layout);
                itemHolder_head.t_time = (TextView) convertView
                        .findViewById(R.id.t_miao_text);
                itemHolder_head.voicelayout = (LinearLayout) convertView
                        .findViewById(R.id.voicelayout);
                itemHolder_head.comment = (TextView) convertView
                        .findViewById(R.id.comment);
                itemHolder_head.tishi = (TextView) convertView
                        .findViewById(R.id.tishi);
                convertView.setTag(itemHolder);
            } else {
                itemHolder_head = (ItemHolder) convertView
                        .getTag();
                itemHolder = itemHolder_head;
            }
        } else {
            if (convertView == null) {
                itemHolder = new ItemHolder();
                convertView = inflater.inflate(R.layout.commit_item, null);
                // 缓存view到Holder中
                itemHolder.head = (ImageView) convertView
                        .findViewById(R.id.headImg);
                itemHolder.name = (TextView) convertView
                        .findViewById(R.id.name);
                itemHolder.time = (TextView) convertView
                        .findViewById(R.id.time);
                itemHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                itemHolder.picture = (ImageView) convertView
                        .findViewById(R.id.picture);
                itemHolder.picturelayout = (RelativeLayout) convertView
                        .findViewById(R.id.picture_layout);
                itemHolder.t_time = (TextView) convertView
                        .findViewById(R.id.t_miao_text);
                itemHolder.voicelayout = (LinearLayout) convertView
                        .findViewById(R.id.voicelayout);
                itemHolder.comment = (TextView) convertView
                        .findViewById(R.id.comment);
                itemHolder.tishi = (TextView) convertView
                        .findViewById(R.id.tishi);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView
                        .getTag();
            }
        }
        // Tagging the voice bar with the current position lets its click listener read which row
        // it belongs to, even after the view is recycled.
        itemHolder.voicelayout.setTag(position);
        final Commit entity = MainLogic.getIns().getCommit().get(position);

        //没有就全部隐藏
        if("".equals(entity.getVoice())){
            itemHolder.voicelayout.setVisibility(View.GONE);
        }else{
            itemHolder.voicelayout.setVisibility(View.VISIBLE);
        }

        // Type 1 marks the commit whose clip is playing and picks the active background; any other
        // value shows the idle one.
        if(entity.getType() == 1){
            itemHolder.voicelayout.setBackgroundResource(R.drawable.sound_add_05sel);
        }else{
            itemHolder.voicelayout.setBackgroundResource(R.drawable.sound_add_03);
        }

        // A click on a playing row sets it back to 0 and stops playback. Otherwise the row is set
        // to 1, a different commit still at 1 is reset and stopped, and this row's clip starts at
        // its position. Either way the row becomes curCommit and the list refreshes to redraw both
        // bars.
        itemHolder.voicelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object objurl = v.getTag();
                if(null != objurl){
                    // The tag holds an Integer; converting it through its string form gives the
                    // same number, e.g. tag 3 gives pos 3.
                    int pos = Integer.valueOf(objurl + "");
                    if(entity.getType() == 1){
                        entity.setType(0);
                        MainLogic.getIns().getCommit().get(pos).setType(0);
                        stop();
                    }else{
                        entity.setType(1);
                        MainLogic.getIns().getCommit().get(pos).setType(1);

                        // The equals check skips the tapped entity itself, whose type was just set
                        // to 1 above.
                        if(curCommit != null && curCommit.getType() == 1 && !curCommit.equals(entity)){
                            curCommit.setType(0);
                            stop();
                        }
                        start(entity.getVoice(), pos);
                    }
                    curCommit = entity;
                    CommitAdapter.this.notifyDataSetChanged();// 刷新
                }
            }
        });

        // The length is shown with a trailing double quote mark, e.g. 5 gives 5''.
        itemHolder.t_time.setText(entity.getVoiceLength() + "''");

        // 赋值
        if (!StringUtil.isStringEmpty(entity.getGravatar())) {
            Picasso.with(ctx).load(entity.getGravatar())
                    .placeholder(R.drawable.icon_loading)
                    .error(R.drawable.icon_loading)
                    .resize(200, 200)
                    .transform(new RoundedTransformation(20, 0))
                    .into(itemHolder.head);
        } else {
            Picasso.with(ctx).load(R.drawable.icon_loading)
                    .resize(200, 200)
                    .transform(new RoundedTransformation(20, 0))
                    .into(itemHolder.head);
        }

        itemHolder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Tapping one's own avatar does nothing; the stored "Id" setting defaults to an
                // empty string when absent. For anyone else, the root value of the discussion at
                // MainLogic's current position picks the profile screen: 2 calls intentToOther, 1
                // calls intentToTeacherOther, and any other value opens nothing.
                if (!entity.getUserId().equals(
                        ConfigApp.getConfig().getString(
                                "Id", ""))) {
                    String uid = entity.getUserId();
                    String uname = entity.getName();
                    if(MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).getRoot() == 2){
                        IntentUtil.intentToOther(ctx, uid, uname);
                    }else if(MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).getRoot() == 1){
                        IntentUtil.intentToTeacherOther(ctx, uid, uname);
                    }
                }
            }
        });

        itemHolder.name.setText(entity.getName());
        // The head row shows the thread's comment count with a reply suffix, and reply rows show
        // their position as a floor number, e.g. position 4 gives "4楼".
        if(position == 0){
            itemHolder.comment.setText(""+entity.getCommentNum() + " 回复");
        } else{
            itemHolder.comment.setText(position + "楼");
        }

        itemHolder.time.setText(entity.getTime());

        // The current user's own replies get a highlight colour on label and time. The head row
        // and other users' rows get the neutral colour, which is set here each time so recycled
        // rows do not keep the highlight.
        if (entity.getUserId().equals(
                ConfigApp.getConfig().getString("Id",
                        ""))&&position!=0) {
            itemHolder.comment.setTextColor(Color
                    .parseColor("#ff6000"));
            itemHolder.time.setTextColor(Color.parseColor("#ff6000"));
        } else {
            itemHolder.comment.setTextColor(Color
                    .parseColor("#AAAAAA"));
            itemHolder.time.setTextColor(Color.parseColor("#AAAAAA"));
        }
        // A null or empty picture array hides the preview. With pictures, only the first is loaded
        // and cropped to 400 by 400. The count badge shows only for more than one picture, e.g.
        // three pictures give "图集3张".
        if (entity.getPicture() != null && entity.getPicture().length != 0) {
            int pic_num = entity.getPicture().length;
            if (pic_num > 1) {
                itemHolder.tishi.setText("图集" + pic_num + "张");
                itemHolder.tishi.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tishi.setVisibility(View.GONE);
            }
            itemHolder.picturelayout.setVisibility(View.VISIBLE);
            Picasso.with(ctx)
                    .load(entity.getPicture()[0].getImgs())
                    .placeholder(R.drawable.icon_loading)
                    .error(R.drawable.icon_loading).resize(400, 400).centerCrop().into(itemHolder.picture);
        }else{
            itemHolder.picturelayout.setVisibility(View.GONE);
        }
        // The row position is posted to the handlers of both discussion screens.
        itemHolder.picturelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_PICTURE_SHOW_COMMIT, position);
                MyDiscussMainActivity.sendHandlerMessage(MyDiscussMainActivity.TO_PICTURE_SHOW_COMMIT, position);
            }
        });
        // Matches the expression codes f001 through f085: f00 followed by 1 to 9, f01 to f07
        // followed by any digit, and f08 followed by 0 to 5.
        String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
        // The content is first converted by expressionToNum and then spanned at matches of the
        // pattern. If either step throws, the stack trace is printed and the content view keeps
        // its previous text.
        try {
            SpannableString spannableString = ExpressionUtil
                    .getExpressionString(ctx, ExpressionUtils
                                    .expressionToNum(MainLogic.getIns().getCommit()
                                            .get(position).getContent()),
                            zhengze);
            itemHolder.content.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Stops any running clip before starting the new URL, then records the row position on the
     * reader. Failures are logged, not rethrown, so they never reach the click handler.
     */
    private void start(String url, int pos){
        LogUtil.system("CommitAdapter", "start voiceUrl:"+url);
        stop();
        try{
            mediaReader.start(url);
            mediaReader.setPosition(pos);
        }catch (Exception ex){
            LogUtil.system("CommitAdapter", "start:" + ex.toString());
        }
    }

    /**
     * Public so the owner can end playback; calls the reader's stop only when the reader reports
     * it is running, and logs any exception instead of throwing it.
     */
    public void stop(){
        try{
            if(mediaReader.getisRuning()){
                mediaReader.stop();
            }
        }catch (Exception ex){
            LogUtil.system("CommitAdapter", "stop:" + ex.toString());
        }
    }
}

/*
 * Binds the discussion list held by the MainLogic singleton to rows of the discuss_item layout:
 * avatar, name, reply count, time, text with expression codes, a first picture with a count label,
 * a voice strip and an optional history banner. One MediaReader plays a single voice clip at a
 * time. An entry's type value marks its clip as playing (1) or idle (0), and curPosition remembers
 * the last toggled row. A strip click flips that value, stops any other playing row, starts the
 * clip and refreshes. The reader's finish and error callbacks reset the row at curPosition to 0
 * and refresh, so its strip goes back to the idle drawable.
 */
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

import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.MyDiscussMainActivity;
import com.example.wk.bean.Discuss;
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

/**
 * 讨论区主界面适配器.
 */
public class DiscussAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	private Context ctx;
	private MediaReader mediaReader ;
	/**
	 * Index of the row last toggled, or -1 before any voice click. The playback callbacks index
	 * the shared list with it, so it must still be a valid position when a clip ends.
	 */
	private int curPosition=-1;
	public DiscussAdapter(Context mContext) {
		this.ctx=mContext;
		inflater = LayoutInflater.from(ctx);
		
		// Both callbacks do the same thing: they mark the last toggled entry idle and redraw, so
		// the strip's background returns to the idle drawable whether playback ended or failed.
		mediaReader = new MediaReader(new MediaReader.OnCompletionListeneri() {
			
			@Override
			public void onfinishi() {
				if(curPosition!=-1){
					MainLogic.getIns().getDiscuss().get(curPosition).setType(0);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onerror() {
				if(curPosition!=-1){
					MainLogic.getIns().getDiscuss().get(curPosition).setType(0);
				}
				notifyDataSetChanged();
			}
		});
		
		
	}

	@Override
	public int getCount() {
		// Count, items and rows all read the singleton list live, so changes to that list appear
		// only after notifyDataSetChanged.
		return MainLogic.getIns().getDiscuss().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getDiscuss().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("Discuss position  ------>"+position);
		ItemHolder holder;
		if (convertView==null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.discuss_item, null);
			holder.head = (ImageView)convertView.findViewById(R.id.headImg);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.comment = (TextView)convertView.findViewById(R.id.comment);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.picture=(ImageView)convertView.findViewById(R.id.picture);
			holder.picturelayout=(RelativeLayout)convertView.findViewById(R.id.picture_layout);
			holder.t_time=(TextView)convertView.findViewById(R.id.t_miao_text);
			holder.voicelayout = (LinearLayout)convertView.findViewById(R.id.voicelayout);
			holder.tishi = (TextView)convertView.findViewById(R.id.tishi);
			holder.top =(RelativeLayout)convertView.findViewById(R.id.top);
			holder.topTv = (TextView)convertView.findViewById(R.id.topTv);
			convertView.setTag(holder);
			
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		// The row position is stored on the recycled strip, and the click listener reads it back
		// as pos.
		holder.voicelayout.setTag(position);
		final Discuss entity = MainLogic.getIns().getDiscuss().get(position);
		holder.head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String usr_id=entity.getUserId()+"";
				String usr_name=entity.getName();
				// A profile opens only when the entry's id differs from the stored "Id" config
				// value. Root 2 goes to intentToOther, roots 1 and 0 both go to
				// intentToTeacherOther, and any other root does nothing.
				if (!entity.getId().equals(ConfigApp.getConfig().getString("Id", ""))) {
					if (entity.getRoot()==2) {
						IntentUtil.intentToOther(ctx, usr_id, usr_name);
					}else if (entity.getRoot()==1) {
						IntentUtil.intentToTeacherOther(ctx, usr_id, usr_name);
					}else if (entity.getRoot()==0) {
						IntentUtil.intentToTeacherOther(ctx, usr_id, usr_name);
					}
				}
			}
		});
		// Without an avatar URL the loading drawable still goes through the same 200x200 rounded
		// transform, so every row's avatar has the same shape.
		if (!StringUtil.isStringEmpty(entity.getGravatar()))
			Picasso.with(ctx).load(entity.getGravatar()).placeholder(R.drawable.icon_loading)
			.error(R.drawable.icon_loading).resize(200, 200).transform(new RoundedTransformation(20, 0)).into(holder.head);
		else
			Picasso.with(ctx).load(R.drawable.icon_loading).resize(200, 200).transform(new RoundedTransformation(20, 0)).into(holder.head);
		
		
		// Only an exactly empty voice string hides the strip; a null voice leaves it visible.
		if ("".equals(entity.getVoice())) {
			holder.voicelayout.setVisibility(View.GONE);
		
				}else{
					holder.voicelayout.setVisibility(View.VISIBLE);
				}
		// Type 1 marks the row whose clip is playing and gives it the selected background.
		if (entity.getType()==1) {
			holder.voicelayout.setBackgroundResource(R.drawable.sound_add_05sel);
		}else {
			holder.voicelayout.setBackgroundResource(R.drawable.sound_add_03);
		}
		/*******监听播放的状态***********/
		holder.voicelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getTag()!=null) {
					int pos = Integer.valueOf(""+v.getTag());
					
					// Example: row 2 is playing (curPosition 2) and row 5 is tapped. Row 5 is set
					// to 1, row 2 is found at 1, reset to 0 and stopped, then row 5's clip starts,
					// curPosition becomes 5 and the refresh repaints both strips.
					if (entity.getType()==1) {
						entity.setType(0);
						stop();
					}else{
						entity.setType(1);
						if (curPosition!=-1&&curPosition!=pos) {
							if (MainLogic.getIns().getDiscuss().get(curPosition).getType()==1) {
								MainLogic.getIns().getDiscuss().get(curPosition).setType(0);
								stop();
							}
						}
						start(entity.getVoice(),pos);
					}
					// curPosition is updated on both branches, so after a stop tap it still points
					// at this row for the callbacks.
					curPosition=pos;
					notifyDataSetChanged();
				}
			}
		});
		// The length is followed by two single quotes, e.g. 12 shows as 12''.
		holder.t_time.setText(entity.getVoiceLength()+"''");
		
		// A null or empty picture array hides the picture area. Otherwise only the first image
		// loads, center-cropped to 400x400, and the label appears only for more than one picture,
		// e.g. 3 gives 图集3张.
		if (!(entity.getPicture()==null || entity.getPicture().length==0)) {
			int nums =entity.getPicture().length;
			if (nums>1) {
				holder.tishi.setText("图集"+nums+"张");
				holder.tishi.setVisibility(View.VISIBLE);
			}else{
				holder.tishi.setVisibility(View.GONE);
			}
			holder.picturelayout.setVisibility(View.VISIBLE);
			Picasso.with(ctx).load(entity.getPicture()[0].getImgs()).placeholder(R.drawable.icon_loading)
			.error(R.drawable.icon_loading).resize(400, 400).centerCrop().into(holder.picture);
		}else{
			holder.picturelayout.setVisibility(View.GONE);
		}
		
		holder.picturelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row position goes to the static handlers of both activities, each with its
				// own TO_PICTURE_SHOW_DISCUSS code.
				DiscussMainActivity.sendHandlerMessage(DiscussMainActivity.TO_PICTURE_SHOW_DISCUSS, position);
				MyDiscussMainActivity.sendHandlerMessage(MyDiscussMainActivity.TO_PICTURE_SHOW_DISCUSS, position);
			}
		});
		
		holder.name.setText(entity.getName());
		holder.comment.setText(entity.getCommentNum()+" 回复");
		holder.time.setText(entity.getTime());
		if (!StringUtil.isStringEmpty(entity.getContent())) {
			holder.content.setVisibility(View.VISIBLE);
			// The pattern accepts the codes f001 to f085. The plain text is set first, so if
			// conversion throws one of the caught exceptions the unconverted text stays shown.
			String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
			holder.content.setText(entity.getContent());
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(ctx,ExpressionUtils.expressionToNum(entity.getContent()), zhengze);
				holder.content.setText(spannableString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
		}else{
			holder.content.setVisibility(View.GONE);
		}
		
		// The banner needs both the isShow flag and a non-empty top value, whose text is shown
		// with 历史数据 appended.
		if (entity.isShow()&&!StringUtil.isStringEmpty(entity.getTop())) {
			holder.top.setVisibility(View.VISIBLE);
			holder.topTv.setText(entity.getTop()+"历史数据");
		}else{
			holder.top.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/************************************录音播放**************************************/
	private void start(String voiceUrl, int pos) {
		// Stops any running clip first, so only one plays, then records the row position on the
		// reader. Failures are only logged.
		LogUtil.system("CommitAdapter", "start voiceUrl:" + voiceUrl);
		stop();
		try {
			mediaReader.start(voiceUrl);
			mediaReader.setPosition(pos);
		} catch (Exception e) {
			LogUtil.system("CommitAdapter", "start:" + e.toString());
		}
	}

	/**
	 * Public, so the owning screen can also halt playback. The reader's stop is called only while
	 * getisRuning reports true.
	 */
	public void stop() {
		try {
			if (mediaReader.getisRuning())
				mediaReader.stop();
		} catch (Exception e) {
			LogUtil.system("CommitAdapter", "stop:" + e.toString());
		}
	}
	/**
	 * Views of one inflated row, stored as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class ItemHolder {
		public ImageView head;
		public TextView name;
		public TextView comment;
		public TextView time;
		public TextView content;
		public ImageView picture;
		private RelativeLayout picturelayout;
		private TextView t_time;	//播放时间
		private LinearLayout voicelayout;	//播放按钮
		private TextView tishi;
		private RelativeLayout top;
		private TextView topTv;
	}
}

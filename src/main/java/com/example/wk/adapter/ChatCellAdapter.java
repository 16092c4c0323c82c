/*
 * Binds a list of ChatCell messages to chat rows, drawing a cell on the "my" side when getFrom()
 * is 0 and on the "other" side for any other value, with an image, a voice icon or emoticon-parsed
 * text. One MediaReader plays voice clips. Tapping a voice icon toggles that cell's type between 1
 * (playing) and 0, stops any other playing cell, starts playback and redraws the list. The
 * reader's finish and error callbacks set the cell at curPosition back to 0. Image taps post to
 * CommunicatActivity's handler, and taps on the other side's avatar open a profile screen.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.CommunicatActivity;
import com.example.wk.bean.ChatCell;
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

import java.util.List;

/**
 * 聊天适配器
 * */
public class ChatCellAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChatCell> list;
	private Context context;
	/**
	 * Starts at -1, meaning no voice icon has been tapped yet. A tap sets it to that row's
	 * position, and it keeps that value after playback stops, so the reader callbacks know which
	 * cell to reset.
	 */
	private int curPosition = -1;// 当前正在播放的序号

	private MediaReader mediaReader;

	/**
	 * Stops whatever is running before starting, so at most one clip plays through this reader;
	 * setPosition records the row with the reader. Any exception is swallowed, leaving the cell's
	 * type as the caller set it.
	 */
	private void start(String voiceUrl, int pos) {
		LogUtil.system("CommitAdapter", "start voiceUrl:" + voiceUrl);
		stop();
		try {
			mediaReader.start(voiceUrl);
			mediaReader.setPosition(pos);
		} catch (Exception ex) {
		}
	}

	/**
	 * Calls the reader's stop only while getisRuning() reports true; exceptions are ignored, so
	 * callers may invoke it whether or not anything is playing.
	 */
	public void stop() {
		try {
			if (mediaReader.getisRuning())
				mediaReader.stop();
		} catch (Exception ex) {
		}

	}

	public ChatCellAdapter(Context context, final List<ChatCell> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;

		// Both callbacks do the same work: reset the cell at curPosition to type 0 and redraw, so
		// its icon returns to the idle image. They index the list passed to the constructor, which
		// is the same list the adapter draws from.
		mediaReader = new MediaReader(new MediaReader.OnCompletionListeneri() {

			@Override
			public void onfinishi() {
				if (curPosition != -1)
					list.get(curPosition).setType(0);
				notifyDataSetChanged();
			}

			@Override
			public void onerror() {
				if (curPosition != -1)
					list.get(curPosition).setType(0);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Caches the child views of communicatechat_item so recycled rows skip findViewById; both
	 * sides' views live in every row and each bind hides one side.
	 */
	class ViewHolder {
		private TextView timeTv;// 发表文章的时间
		private ImageView myImg;// 我的头像
		private ImageView myPic;// 我的聊天图片
		private TextView myTv;// 我的聊天内容
		private RelativeLayout myLayout;// 我的文字聊天体
		private ImageView myVoice;// 我的声音
		private ImageView otherImg;// 其他人的头像
		private ImageView otherPic;// 其他人的聊天图片
		private TextView otherTv;// 其他人的聊天内容
		private RelativeLayout otherLayout;// 其他人的文字聊天体
		private ImageView otherVoice;// 其他人的声音
		private View bottomV;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = inflater.inflate(R.layout.communicatechat_item, null);
			vh.timeTv = (TextView) convertView.findViewById(R.id.time);
			vh.myImg = (ImageView) convertView.findViewById(R.id.myImg);
			vh.myPic = (ImageView) convertView.findViewById(R.id.myPic);
			vh.myTv = (TextView) convertView.findViewById(R.id.myTv);
			vh.myLayout = (RelativeLayout) convertView
					.findViewById(R.id.myLayout);
			vh.myVoice = (ImageView) convertView.findViewById(R.id.myvoice);
			vh.otherImg = (ImageView) convertView.findViewById(R.id.otherImg);
			vh.otherPic = (ImageView) convertView.findViewById(R.id.otherPic);
			vh.otherTv = (TextView) convertView.findViewById(R.id.otherTv);
			vh.otherLayout = (RelativeLayout) convertView
					.findViewById(R.id.otherLayout);
			vh.bottomV = convertView.findViewById(R.id.bottom);
			vh.otherVoice = (ImageView) convertView
					.findViewById(R.id.othervoice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ChatCell cc = list.get(position);
		// Shows the 11 characters from index 5 through 15 of the time string; a time shorter than
		// 16 characters throws StringIndexOutOfBoundsException here.
		vh.timeTv.setText(cc.getTime().substring(5, 16));
		// Recycled rows may have been drawn for the other side, so each branch explicitly hides
		// the opposite side's layout, avatar and picture before showing its own.
		if (cc.getFrom() == 0) {
			vh.otherLayout.setVisibility(View.GONE);
			vh.otherImg.setVisibility(View.GONE);
			vh.otherPic.setVisibility(View.GONE);
			// 我的资料
			vh.myPic.setVisibility(View.VISIBLE);
			// 聊天图片绑定点击事件
			vh.myPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap posts getImg().getImg() for full display, while the thumbnail below
					// loads from getImgs().
					CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_PICTURE_SHOW, cc.getImg()
							.getImg());
				}

			});
			// 聊天图片加载
			if (!StringUtil.isStringEmpty(cc.getImg().getImgs())) {
				// Loads the image into a 400x400 center-cropped view, with the loading icon as
				// both placeholder and error image; an empty getImgs() hides the picture instead.
				Picasso.with(context).load(cc.getImg().getImgs())
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading).resize(400, 400)
						.centerCrop().into(vh.myPic);
			} else {
				vh.myPic.setVisibility(View.GONE);
			}

			// 聊天声音绑定点击事件
			if (!StringUtil.isStringEmpty(cc.getVoice())) {
				// The row position is stored as the view's tag so the shared click logic knows
				// which row was tapped; the tag is rewritten on every bind, so a recycled view
				// always carries its current row.
				vh.myVoice.setTag(position);
				vh.myVoice.setVisibility(View.VISIBLE);
				// Type 1 marks this cell as playing and picks the playing icon; every other type
				// shows the idle icon.
				if (cc.getType() == 1) {
					vh.myVoice
							.setImageResource(R.drawable.bottle_receiver_voice_node2);
				} else {
					vh.myVoice
							.setImageResource(R.drawable.bottle_receiver_voice_node_playing0032);
				}
				// 点击动画效果在 下面notifyDataSetChanged();
				vh.myVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							// Rebuilds the int from the tag's string form, e.g. tag 3 becomes "3"
							// and then 3.
							int pos = Integer.valueOf("" + v.getTag());
							// Tapping a playing cell stops it. Otherwise the cell becomes playing,
							// and the cell at curPosition is reset if it differs and is playing.
							// Example: cell 2 plays, cell 5 tapped, so cell 2 goes to 0, playback
							// stops, cell 5 starts, curPosition becomes 5 and the list redraws.
							if (cc.getType() == 1) {
								cc.setType(0);
								stop();
							} else {
								cc.setType(1);

								try {
									// 同时只有一个在播放
									if (curPosition != -1
											&& curPosition != pos) {
										// The try guards list.get(curPosition), which throws
										// IndexOutOfBoundsException if the list has shrunk below
										// the stored position.
										if (list.get(curPosition).getType() == 1) {
											list.get(curPosition).setType(0);
											stop();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								start(cc.getVoice(), pos);
							}
							curPosition = pos;
							// Redrawing rebinds every visible row so each voice icon matches its
							// cell's new type.
							notifyDataSetChanged();
						}
					}
				});
			} else {
				vh.myVoice.setVisibility(View.GONE);
			}

			// Text is shown only when the cell has neither voice nor image. The message goes
			// through expressionToNum, then getExpressionString replaces matches of the pattern,
			// which covers the codes f001 through f085.
			if (StringUtil.isStringEmpty(cc.getVoice())
					&& StringUtil.isStringEmpty(cc.getImg().getImgs())) {
				vh.myTv.setVisibility(View.VISIBLE);
				// 正则匹配
				final String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
				try {
					SpannableString spannableString = ExpressionUtil
							.getExpressionString(context, ExpressionUtils
									.expressionToNum(cc.getMessage()), zhengze);
					vh.myTv.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vh.myTv.setVisibility(View.GONE);
			}

			vh.myLayout.setVisibility(View.VISIBLE);
			vh.myImg.setVisibility(View.VISIBLE);

			// Own avatar source order: the in-memory head bitmap scaled to 100x100 and rounded,
			// else the "avatar" URL from config loaded at 200x200 with rounding, else the loading
			// icon.
			if (MainLogic.getIns().getHead() != null) {
				RoundedTransformation rtft = new RoundedTransformation(20, 0);
				rtft.transform(Bitmap.createScaledBitmap(MainLogic.getIns()
						.getHead(), 100, 100, true));
				vh.myImg.setImageBitmap(rtft.transform(Bitmap.createScaledBitmap(
						MainLogic.getIns().getHead(), 100, 100, true)));
			} else if (!StringUtil.isStringEmpty(ConfigApp.getConfig()
					.getString("avatar", ""))) {
				Picasso.with(context)
						.load(ConfigApp.getConfig().getString("avatar", ""))
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading).resize(200, 200)
						.transform(new RoundedTransformation(20, 0))
						.into(vh.myImg);
			} else {
				Picasso.with(context).load(R.drawable.icon_loading)
						.resize(200, 200)
						.transform(new RoundedTransformation(20, 0))
						.into(vh.myImg);
			}
			// 其他人的聊天内容
		} else {
			// Other side's message: the own-side views are hidden because this row may have been
			// recycled from an own message.
			vh.myLayout.setVisibility(View.GONE);
			vh.myImg.setVisibility(View.GONE);
			vh.myPic.setVisibility(View.GONE);

			vh.otherPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommunicatActivity.sendHandlerMessage(CommunicatActivity.TO_PICTURE_SHOW, cc.getImg()
							.getImg());
				}

			});
			// Unlike the own-side picture, this one is resized to 400x400 without center cropping.
			if (!StringUtil.isStringEmpty(cc.getImg().getImgs())) {
				vh.otherPic.setVisibility(View.VISIBLE);
				Picasso.with(context).load(cc.getImg().getImgs())
						.resize(400, 400).placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading).into(vh.otherPic);
			} else {
				vh.otherPic.setVisibility(View.GONE);
			}

			// 其他人的聊天声音绑定点击事件
			if (!StringUtil.isStringEmpty(cc.getVoice())) {
				vh.otherVoice.setTag(position);
				vh.otherVoice.setVisibility(View.VISIBLE);
				if (cc.getType() == 1) {
					vh.otherVoice
							.setImageResource(R.drawable.bottle_receiver_voice_node);
				} else {
					vh.otherVoice
							.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
				}
				vh.otherVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							int pos = Integer.valueOf("" + v.getTag());
							if (cc.getType() == 1) {
								cc.setType(0);
								stop();
							} else {
								cc.setType(1);
								// Same single-playback switch as the own side: reset the
								// previously tapped cell only if it differs and is still playing,
								// then start this clip.
								if (curPosition != -1 && curPosition != pos) {
									if (list.get(curPosition).getType() == 1) {
										list.get(curPosition).setType(0);
										stop();
									}
								}
								start(cc.getVoice(), pos);
							}
							curPosition = pos;
							notifyDataSetChanged();
						}
					}
				});
			} else {
				vh.otherVoice.setVisibility(View.GONE);
			}

			// 其他人的聊天内容
			if (StringUtil.isStringEmpty(cc.getVoice())
					&& StringUtil.isStringEmpty(cc.getImg().getImgs())) {
				vh.otherTv.setVisibility(View.VISIBLE);
				// 正则匹配
				final String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
				try {
					SpannableString spannableString = ExpressionUtil
							.getExpressionString(context, ExpressionUtils
									.expressionToNum(cc.getMessage()), zhengze);
					vh.otherTv.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vh.otherTv.setVisibility(View.GONE);
			}
			vh.otherLayout.setVisibility(View.VISIBLE);
			vh.otherImg.setVisibility(View.VISIBLE);
			// 他人的资料
			if (!StringUtil.isStringEmpty(cc.getOtherHead())) {
				Picasso.with(context).load(cc.getOtherHead())
						.resize(200, 200)
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.transform(new RoundedTransformation(20, 0))
						.into(vh.otherImg);
			} else {
				Picasso.with(context).load(R.drawable.icon_loading)
						.resize(200, 200)
						.transform(new RoundedTransformation(20, 0))
						.into(vh.otherImg);
			}
			vh.otherImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the id, name and type from MainLogic's getLm(), not from the tapped
					// cell. Type 1 opens intentToOther, type 0 opens intentToTeacherOther with 老师
					// appended to the name, and any other type does nothing.
					String usr_id = MainLogic.getIns().getLm().getId();
					String usr_name = MainLogic.getIns().getLm().getName();
					if (MainLogic.getIns().getLm().getType() == 1) {
						IntentUtil.intentToOther(context, usr_id, usr_name);
					} else if (MainLogic.getIns().getLm().getType() == 0) {
						IntentUtil.intentToTeacherOther(context, usr_id,
								usr_name + "老师");
					}
				}
			});
		}
		// 底部背景
		if (position == list.size() - 1) {
			vh.bottomV.setVisibility(View.VISIBLE);
		} else {
			vh.bottomV.setVisibility(View.GONE);
		}
		return convertView;
	}
}

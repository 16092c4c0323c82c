/*
 * Holds one forum post: id, name, gravatar, user id, time, content, a voice string and length,
 * comment count, pictures, root, top, a show flag and type. The fields are package-private so that
 * Commit's copy constructor can read them directly. A field added here must also be added there if
 * a copy should carry it.
 */
package com.example.wk.bean;

/**
 * 论坛帖子
 */
public class Discuss {
	String id;
	String name;
	String gravatar;
	String userId;
	String time;
	String content;
	String voice;
	int voiceLength;
	int commentNum;
	/**
	 * Stays null until setPicture is called; no empty array is created here.
	 */
	ImageEntity[] picture;
	int root;
	String top;
	boolean show;
	/**
	 * The only field Commit(Discuss) does not copy, so a Commit built from a post keeps type 0.
	 */
	int type;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getGravatar() { return gravatar; }
	public void setGravatar(String gravatar) { this.gravatar = gravatar; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getVoice() { return voice; }
	public void setVoice(String voice) { this.voice = voice; }
	public int getVoiceLength() { return voiceLength; }
	public void setVoiceLength(int voiceLength) { this.voiceLength = voiceLength; }
	public int getCommentNum() { return commentNum; }
	public void setCommentNum(int commentNum) { this.commentNum = commentNum; }
	public ImageEntity[] getPicture() { return picture; }
	public void setPicture(ImageEntity[] picture) { this.picture = picture; }
	public int getRoot() { return root; }
	public void setRoot(int root) { this.root = root; }
	public String getTop() { return top; }
	public void setTop(String top) { this.top = top; }
	public boolean isShow() { return show; }
	public void setShow(boolean show) { this.show = show; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}

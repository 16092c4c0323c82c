/*
 * A story with the extra fields type, thumbId and edit; as a subclass it keeps Serializable and
 * toMusicBean, and thumbId is separate from the inherited id.
 */
package com.example.wk.bean;

/**
 * 收藏的故事
 */
public class ThumbBean extends RecreationStoryBean {
	private int type;
	private String thumbId;
	private boolean edit;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getThumbId() { return thumbId; }
	public void setThumbId(String thumbId) { this.thumbId = thumbId; }
	public boolean isEdit() { return edit; }
	public void setEdit(boolean edit) { this.edit = edit; }
}

/*
 * Holds one album's fields as filled by setters: id, name, uper and uperId, class fields, a sum, a
 * share flag, photo strings, edit and show flags and top. time, createTime, uperId and tClass have
 * setters but no getters, so they can be written but not read back through this class.
 */
package com.example.wk.bean;

/**
 * 相册
 */
public class AlbumBean {
	private String id;
	private String name;
	private String time;
	private String createTime;
	private String uper;
	private String uperId;
	private String tClass;
	private String classId;
	/**
	 * Starts empty rather than null, so getSum can be displayed without a null check before setSum
	 * runs.
	 */
	private String sum = "";
	private boolean share;
	/**
	 * Starts as a one-slot array whose slot is null, so getPhotos never returns null before
	 * setPhotos is called, but its only element may be null.
	 */
	private String[] photos = new String[1];
	private boolean edit;
	/**
	 * Like edit, a view-state flag that is false until set.
	 */
	private boolean show;
	private String top;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setTime(String time) { this.time = time; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getUper() { return uper; }
	public void setUper(String uper) { this.uper = uper; }
	public void setUperId(String uperId) { this.uperId = uperId; }
	public void settClass(String tClass) { this.tClass = tClass; }
	public String getClassId() { return classId; }
	public void setClassId(String classId) { this.classId = classId; }
	public String getSum() { return sum; }
	public void setSum(String sum) { this.sum = sum; }
	public boolean isShare() { return share; }
	public void setShare(boolean share) { this.share = share; }
	public String[] getPhotos() { return photos; }
	public void setPhotos(String[] photos) { this.photos = photos; }
	public boolean isEdit() { return edit; }
	public void setEdit(boolean edit) { this.edit = edit; }
	public boolean isShow() { return show; }
	public void setShow(boolean show) { this.show = show; }
	public String getTop() { return top; }
	public void setTop(String top) { this.top = top; }
}

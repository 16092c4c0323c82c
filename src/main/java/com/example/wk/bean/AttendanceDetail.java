/*
 * Holds one card swipe with client time, card number, int remark, user id, a photo string and
 * attId. cardNo, userId and attId have setters only.
 */
package com.example.wk.bean;

/**
 * 一次刷卡记录; the photo is set with setImg and read as getImg or getImgs
 */
public class AttendanceDetail {
	private String clientTime;
	private String cardNo;
	private int remark;
	private String userId;
	private String img;
	private String attId;

	public String getClientTime() { return clientTime; }
	public void setClientTime(String clientTime) { this.clientTime = clientTime; }
	public void setCardNo(String cardNo) { this.cardNo = cardNo; }
	public int getRemark() { return remark; }
	public void setRemark(int remark) { this.remark = remark; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	/**
	 * Returns the same field as getImg; no separate collection of images is kept.
	 */
	public String getImgs() { return img; }
	public void setAttId(String attId) { this.attId = attId; }
}

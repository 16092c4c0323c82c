/*
 * One reply: sender name, the id and name of the person replied to, and the text; all four are
 * fixed by the constructor, as there are no setters.
 */
package com.example.wk.bean;

public class PhotoReplyBean {
	private String sendName;
	private String receiverId;
	private String receiverName;
	private String content;

	public PhotoReplyBean(String sendName, String receiverId, String receiverName, String content) {
		this.sendName = sendName;
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		this.content = content;
	}

	public String getSendName() { return sendName; }
	public String getReceiverId() { return receiverId; }
	public String getReceiverName() { return receiverName; }
	public String getContent() { return content; }
}

/*
 * Holds one chat message as a set of fields: a sender marker, text, image, time string, both
 * sides' head values, a voice string, its length and a type code. The fields are independent, and
 * nothing here checks that the type code matches which content is set.
 */
package com.example.wk.bean;

public class ChatCell {
	/**
	 * Sender marker kept as a raw int; the values that mean each side are decided by callers, not
	 * defined here.
	 */
	private int from;
	private String message;
	private ImageEntity img;
	private String time;
	private String myHead;
	private String otherHead;
	private String voice;
	/**
	 * Kept as a plain int, and no unit or range is fixed here.
	 */
	private int voiceLength;
	private int type;// 类型

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ImageEntity getImg() {
		return img;
	}

	public void setImg(ImageEntity img) {
		this.img = img;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMyHead() {
		return myHead;
	}

	public void setMyHead(String myHead) {
		this.myHead = myHead;
	}

	public String getOtherHead() {
		return otherHead;
	}

	public void setOtherHead(String otherHead) {
		this.otherHead = otherHead;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}

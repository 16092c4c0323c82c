// Stand-in for VideoInfo of the IP-camera SDK (com.selvenex.ipcam): one camera of the device's list.
package com.selvenex.ipcam;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	private String id;
	private String title;
	private String ddnsname;
	private String homeinfo;
	/** 0 offline, 1 online */
	private int status;

	public VideoInfo(String id, String title, String ddnsname, String homeinfo, int status) {
		this.id = id;
		this.title = title;
		this.ddnsname = ddnsname;
		this.homeinfo = homeinfo;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDdnsname() {
		return ddnsname;
	}

	public String getHomeinfo() {
		return homeinfo;
	}

	public int getStatus() {
		return status;
	}
}

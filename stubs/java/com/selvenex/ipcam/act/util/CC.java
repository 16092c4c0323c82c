// Stand-in for CC of the IP-camera SDK (com.selvenex.ipcam.act.util): the camera server's address.
package com.selvenex.ipcam.act.util;

public class CC {
	public static CC config = new CC("127.0.0.1", 8080, "/ipcam");

	private String ip;
	private int port;
	private String app;

	private CC(String ip, int port, String app) {
		this.ip = ip;
		this.port = port;
		this.app = app;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getApp() {
		return app;
	}
}

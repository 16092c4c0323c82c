// Stand-in for AlarmSet of the IP-camera SDK (com.selvenex.ipcam): writes an alarm schedule to a camera;
// only a camera that is online takes it.
package com.selvenex.ipcam;

import com.selvenex.ipcam.act.util.CC;

public class AlarmSet {
	private VideoInfo vi;

	private AlarmSet(VideoInfo vi) {
		this.vi = vi;
	}

	/** null when the camera is not one of the device's, so it has no alarm */
	public static AlarmSet getAlarmSet(VideoInfo vi, CC config) {
		return Util.camera(vi.getDdnsname()) == null ? null : new AlarmSet(vi);
	}

	public boolean alarmSet(AlarmConfig config) {
		return Util.camera(vi.getDdnsname()).getStatus() != 0;
	}
}

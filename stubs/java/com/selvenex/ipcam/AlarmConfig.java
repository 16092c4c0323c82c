// Stand-in for AlarmConfig of the IP-camera SDK (com.selvenex.ipcam): a camera's alarm status and its
// weekly schedule of hours (day 0 Monday .. 6 Sunday, hour 0..23).
package com.selvenex.ipcam;

public class AlarmConfig {
	/** -1 off, 0 on, 1 on by schedule */
	private int status = -1;
	private boolean[][] schedule = new boolean[7][24];

	AlarmConfig copy() {
		AlarmConfig c = new AlarmConfig();
		c.status = status;
		for (int day = 0; day < 7; day++)
			c.schedule[day] = schedule[day].clone();
		return c;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isScheduled(int day, int hour) {
		return schedule[day][hour];
	}

	public void setScheduled(int day, int hour, boolean scheduled) {
		schedule[day][hour] = scheduled;
	}
}

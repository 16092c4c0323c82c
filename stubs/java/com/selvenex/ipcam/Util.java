// Stand-in for Util of the IP-camera SDK (com.selvenex.ipcam), which asked the camera server: holds the
// cameras, their alarm records and alarm schedules in memory.
package com.selvenex.ipcam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
	private static final List<VideoInfo> cameras = new ArrayList<VideoInfo>();
	private static final Map<String, List<String>> alarms = new HashMap<String, List<String>>();
	private static final Map<String, AlarmConfig> configs = new HashMap<String, AlarmConfig>();

	static {
		cameras.add(new VideoInfo("1", "教室", "cam1.ipcam.example", "一楼101", 1));
		cameras.add(new VideoInfo("2", "操场", "cam2.ipcam.example", "操场北侧", 0));
		for (VideoInfo vi : cameras) {
			List<String> list = new ArrayList<String>();
			for (int i = 1; i <= 9; i++)
				list.add("2015-06-0" + i + " 08:00 " + vi.getTitle() + " 移动侦测报警");
			alarms.put(vi.getDdnsname(), list);
		}
	}

	static VideoInfo camera(String ddns) {
		for (VideoInfo vi : cameras)
			if (vi.getDdnsname().equals(ddns))
				return vi;
		return null;
	}

	/** rows: "title" and "vi" (the VideoInfo) */
	public static List<Map<String, Object>> getVideoList(String ipPort, String serial, String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (VideoInfo vi : cameras) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", vi.getTitle());
			map.put("vi", vi);
			list.add(map);
		}
		return list;
	}

	/** Adds the records of page (from 1) to out, each as "show"; returns the number of records. */
	public static int getAlarmList(String ipPort, String ddns, List<Map<String, Object>> out, int page, int pageSize) {
		List<String> list = alarms.get(ddns);
		if (list == null)
			return 0;
		for (int i = (page - 1) * pageSize; i < list.size() && i < page * pageSize; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("show", list.get(i));
			out.add(map);
		}
		return list.size();
	}

	public static boolean clearAlarmList(String ipPort, String ddns) {
		List<String> list = alarms.get(ddns);
		if (list == null)
			return false;
		list.clear();
		return true;
	}

	/** A copy: changes count only once set with setAlarmConfig. */
	public static AlarmConfig getAlarmConfig(String ipPort, String serial, String ddns) {
		AlarmConfig config = configs.get(ddns);
		return config == null ? new AlarmConfig() : config.copy();
	}

	public static boolean setAlarmConfig(String ipPort, String serial, String ddns, AlarmConfig config) {
		if (camera(ddns) == null)
			return false;
		configs.put(ddns, config.copy());
		return true;
	}
}

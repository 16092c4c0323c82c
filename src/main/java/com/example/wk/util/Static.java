package com.example.wk.util;

public class Static {
	/** Folder for voice recordings (raw takes under RAW/, the mp3 made from the last one). */
	public static final String url = FileUtil.APP_ROOT_PATH + "/";
}

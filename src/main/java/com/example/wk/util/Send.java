package com.example.wk.util;

/** Told when a voice recording has finished. */
public interface Send {
	void onFinish(String localPath, boolean flag, int secondsLong);
}

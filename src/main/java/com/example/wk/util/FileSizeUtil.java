package com.example.wk.util;

import java.io.File;

public class FileSizeUtil {

	/** Size of a file or a whole folder; sizeType 1 = B, 2 = KB, 3 = MB, 4 = GB. */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		return getSize(new File(filePath)) / Math.pow(1024, sizeType - 1);
	}

	private static long getSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}
}

/*
 * File helpers built on one copy loop: copying a file, writing a stream into a folder it first
 * creates, and deleting a tree. Both copy paths go through write, which closes the input stream on
 * every path, together with the output file it opens.
 */
package com.example.wk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	/**
	 * Resolved once, when the class loads, to a "wk" folder at the external storage root.
	 */
	public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory() + "/wk";

	/** Deletes everything under filePath, and filePath itself when deleteThisPath. */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		File file = new File(filePath);
		// listFiles gives null for a plain file or an unreadable path, so the recursion bottoms
		// out there.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are always deleted; deleteThisPath applies only to the top-level path.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	public static void copyFile(String oldPath, String newPath) {
		try {
			// Failures are only printed, so the caller cannot tell whether the copy happened.
			write(new FileInputStream(oldPath), new File(newPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes input into path/fileName, making path first; closes input. */
	public File writeToSDfromInput(String path, String fileName, InputStream input) {
		new File(path).mkdirs();
		File file = new File(path, fileName);
		try {
			write(input, file);
		} catch (IOException e) {
			e.printStackTrace();
			// A null return is the only sign that the write failed.
			return null;
		}
		return file;
	}

	private static void write(InputStream in, File file) throws IOException {
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			// If the output cannot be opened, the input is still closed before the error is
			// rethrown.
			in.close();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}

/*
 * Downloads a map of numbered image URLs in parallel into one folder and reports the outcome to a
 * listener. The constructor creates a three-thread pool and starts every download at once, so the
 * folder, map and listener must all be given up front. Each task writes to cache_<position> in
 * that folder, then counts itself as a success or a failure under a shared lock. The task that
 * brings the combined count up to the map size shuts the pool down.
 */
package com.example.wk.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageArrayDownloadUtil {
	private HashMap<Integer, String> listURL;
	private static ExecutorService SINGLE_TASK_EXECUTOR = null;
	private static ExecutorService LIMITED_TASK_EXECUTOR = null;
	private static ExecutorService DEFAULT_TASK_EXECUTOR = LIMITED_TASK_EXECUTOR;
	private static String TAG = "DownloadService";
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private String downloadPath;
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * Static, so every instance counts its tasks under the same monitor.
	 */
	private static Object lock = new Object();
	private int size = 0;
	private int failedNum = 0;
	private ExecutorService executor;

	public void setDefaultExecutor() {
	}

	private File downloadBitmap(final String urlString, final int position) {
		// Positions below 10 are padded to two digits: 5 becomes "05" and file cache_05, while 12
		// stays "12". A negative position such as -1 already has two characters and is not padded.
		final String pstr = position + "";
		String fixpstr = "";
		if (pstr.length() < 2)
			fixpstr = "0" + pstr;
		else
			fixpstr = pstr;

		File f = new File(downloadPath);
		File cacheFile = new File(createFilePath(f, fixpstr));
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;

		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			final InputStream in = new BufferedInputStream(
					urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(cacheFile),
					IO_BUFFER_SIZE);

			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			// Only successful downloads reach statDownloadNum. So onFinish fires only if every URL succeeds,
			// and each failure calls onFailed on the worker thread.
			statDownloadNum();
			return cacheFile;
		} catch (final IOException e) {
			Log.e(TAG, "download " + urlString + " error");
			listener.onFailed();
			synchronized (lock) {
				// failedNum is incremented before the sum. With 3 URLs, 2 successes and this
				// failure, 2 + 1 = 3, so the pool is shut down and onFinish is not called.
				if (size + ++failedNum == listURL.size()) {
					executor.shutdown();
				}
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
			}
		}
		return null;
	}

	public static String createFilePath(File cacheDir, String key) {
		// Asterisks are dropped and the rest is URL-encoded to form a file name. If the encoding
		// exception is thrown, the method returns null.
		try {
			// Use URLEncoder to ensure we have a valid filename
			return cacheDir.getAbsolutePath() + File.separator
					+ CACHE_FILENAME_PREFIX
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}
		return null;
	}

	// 下载线程执行结束结束之后汇报下载个数
	private void statDownloadNum() {
		synchronized (lock) {
			size++;
			// The target is reread from listURL each time, so the map must keep its size while
			// downloads run. onFinish then runs on the worker thread that finished the last
			// download.
			if (size == listURL.size()) {
				Log.d(TAG, "download finished total " + size);
				executor.shutdownNow();
				listener.onFinish();
			} else if (size + failedNum == listURL.size()) {
				executor.shutdown();
			}
		}
	}

	// 开始下载
	public void startDownload() {
		// 获取文件夹
		File f = new File(downloadPath);

		// 如果文件夹不存在则创建
		if (!f.exists()) {
			f.mkdirs();
		}

		// With an empty map nothing is submitted, so no listener method is ever called.
		Iterator<Map.Entry<Integer, String>> iter = listURL.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			final int key = entry.getKey();
			final String val = entry.getValue();
			try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						downloadBitmap(val, key);
					}
				});

			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				Log.e(TAG, "thread pool rejected error");
				listener.onFailed();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}

	}

	
	DownloadStateListener listener;

	public  interface DownloadStateListener {
		public void onFailed();

		public void onFinish();
	}

	public ImageArrayDownloadUtil(String downloadPath,
			HashMap<Integer, String> listURL, DownloadStateListener listener) {
		executor = Executors.newFixedThreadPool(3);
		// Each new instance overwrites both static references, so they point to the pool of the
		// most recently constructed downloader.
		LIMITED_TASK_EXECUTOR  = executor;
		DEFAULT_TASK_EXECUTOR = executor;
		this.downloadPath = downloadPath;
		this.listURL = listURL;
		this.listener = listener;
		// Downloads start inside the constructor. A rejected submission calls onFailed before the
		// constructor returns.
		startDownload();
	}
}

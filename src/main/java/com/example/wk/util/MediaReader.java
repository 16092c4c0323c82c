/*
 * Plays voice clips from a URL through one MediaPlayer, caching each download as an mp3 named by
 * the MD5 of its URL. start plays a cached file directly. Otherwise a background thread downloads
 * the file and, on success, posts play to the handler, and play prepares and starts the player on
 * another thread. Player completion and error events, and errors from play, are all posted to the
 * handler, so the listener runs on the thread that created this object. After release the player
 * is null, so any later call that touches it throws NullPointerException.
 */
package com.example.wk.util;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 类描述：播放录音工具类
 */
public class MediaReader {
	OnCompletionListeneri completionListeneri;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the object must be built on a
	 * thread that has one, such as the main thread.
	 */
	Handler handler = new Handler();
	int position = -1;
	MediaPlayer iMediaPlayer = new MediaPlayer();

	public interface OnCompletionListeneri {
		public void onfinishi();

		public void onerror();
	}

	public MediaReader(OnCompletionListeneri completionListeneri) {
		super();
		this.completionListeneri = completionListeneri;
		iMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						completionListeneri.onerror();
					}
				});
				// Returning false marks the error as unhandled, which makes MediaPlayer also call
				// the completion listener, so an error delivers onerror followed by onfinishi.
				return false;
			}
		});
		iMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								completionListeneri.onfinishi();
							}
						});
					}
				});
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getMp3Path(String url) {
		File file = new File(FileUtil.APP_ROOT_PATH + "/mp3Voice/"
				+ Md5Encode.MD5Encode(url) + ".mp3");
		// When the file is missing, this returns null and the download thread plays the file
		// later, so start does nothing further.
		if (file.exists()) {
			return file.getAbsolutePath();
		} else {

			donewLoadMp3(url);
			return null;

		}

	}

	public InputStream getInputStreamFormUrl(String urlstr) {
		InputStream inputStream = null;
		URL url;
		try {
			url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public File downFile(String urlstr, String path, String fileName) {
		FileUtil fileUtils = new FileUtil();
		InputStream inputStream = getInputStreamFormUrl(urlstr);
		if (inputStream == null) {
			return null;
		}
		File resultFile = fileUtils.writeToSDfromInput(path, fileName,
				inputStream);
		return resultFile;
	}

	private void donewLoadMp3(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File resultFile = downFile(url, FileUtil.APP_ROOT_PATH
						+ "/mp3Voice/",
						Md5Encode.MD5Encode(url) + ".mp3");
				// If the download fails, downFile returns null, so nothing is played and no
				// listener method is called.
				if (resultFile != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							play(resultFile.getAbsolutePath());
						}
					});
				}

			}
		}).start();

	}

	public void play(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// reset puts a previously used player back in the idle state that
					// setDataSource requires. prepare blocks, which is why these calls run on a
					// worker thread.
					iMediaPlayer.reset();
					iMediaPlayer.setDataSource(path);
					iMediaPlayer.prepare();
					iMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				} catch (SecurityException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				} catch (IllegalStateException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				} catch (IOException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							completionListeneri.onerror();
						}
					});
					e.printStackTrace();
				}
			}

		}).start();
	}

	public void start(String url) {
		String path = getMp3Path(url);
		if (path != null) {
			play(path);
		}

	}

	public void release() {
		if (iMediaPlayer.isPlaying()) {
			iMediaPlayer.stop();
		}
		iMediaPlayer.release();
		iMediaPlayer = null;

	}

	public boolean getisRuning() {
		return iMediaPlayer.isPlaying();
	};

	public void stop() {
		if (iMediaPlayer.isPlaying()) {
			iMediaPlayer.stop();
		}
		// onfinishi is posted even when nothing was playing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				completionListeneri.onfinishi();
			}
		});

	}
}

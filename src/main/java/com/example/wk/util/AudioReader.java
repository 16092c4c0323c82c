/*
 * Plays a raw 16 kHz mono 16-bit PCM file through an AudioTrack in stream mode. init opens the
 * file and sizes a buffer to its full length. start then reads the file once on a new thread,
 * writes it to the track, stops the track and closes the stream. init must be called before start,
 * and release frees the track afterwards; isRunning is true from start until that thread finishes.
 */
package com.example.wk.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class AudioReader {
	/**
	 * The smallest stream buffer the platform accepts for this format, also used as the track's
	 * buffer size.
	 */
	protected int bufferSize = AudioTrack.getMinBufferSize(16000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT);
	protected AudioTrack audioTrack;
	protected boolean isRunning;
	protected byte[] buffer;
	private Socket socket;
	static AudioReader audioReader;
	private DataInputStream dataInputStream;

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public AudioReader() {
		super();
		LogUtil.i("chapter6_5_w", "AudioTrack bufferSize=" + bufferSize);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
	}

	public void init(String path) {
		try {
			File file = new File(path);
			InputStream inputStream = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			dataInputStream = new DataInputStream(bis);
			// A single buffer holds the whole file, so playback is one read followed by one write.
			buffer = new byte[(int) file.length()];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		audioTrack.release();
		audioTrack = null;
	}

	public void start() {
		isRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				audioTrack.play();
				// 进行播放
				try {
					int i = dataInputStream.read(buffer);
					int i1 = audioTrack.write(buffer, 0, buffer.length);
					audioTrack.flush();
					LogUtil.i("dataInputStream", i + "" + "   " + i1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after playback completes or throws an Exception, so isRunning is reset
				// and the stream closed; a new init is needed before the next start.
				audioTrack.stop();
				isRunning = false;
				try {
					if (dataInputStream != null)
						dataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}

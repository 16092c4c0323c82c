/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a file on a background thread, through a
 * lazily created shared instance. startBufferedWrite starts recording and the writer loop. stop
 * ends the loop and waits for the thread, so the file is flushed and closed when it returns.
 * release frees the recorder and belongs after stop.
 */
package com.example.wk.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioWriter {
	/** 录制声音的对象 */
	AudioRecord audioRecord;
	static AudioWriter audioWriter;
	/** 是否写入声音 */
	protected boolean isRunning;
	/** 声音数据保存数组 **/
	private short[] Buffer;
	private Thread writer;

	public static AudioWriter getins() {
		if (audioWriter == null) {
			audioWriter = new AudioWriter();
		}
		return audioWriter;
	}

	public void startBufferedWrite(final File file) {
		int audioBufSize = AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		Buffer = new short[audioBufSize];
		// The recorder is reused across recordings until release clears it.
		if (audioRecord == null) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, audioBufSize);
		}
		isRunning = true;
		audioRecord.startRecording();
		writer = new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream dos = null;
				try {
					dos = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					while (isRunning) {
						int bufferReadResult = audioRecord.read(Buffer, 0,
								Buffer.length);
						// DataOutputStream writes big-endian, so reversing each short stores the
						// samples little-endian, two bytes each; a negative read result writes
						// nothing.
						for (int i = 0; i < bufferReadResult; i++)
							dos.writeShort(Short.reverseBytes(Buffer[i]));
					}
				} catch (IOException e) {
				} finally {
					if (dos != null) {
						try {
							dos.flush();
						} catch (IOException e2) {
						} finally {
							try {
								dos.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		});
		writer.start();
	}

	public void release() {
		audioRecord.release();
		audioRecord = null;
	}

	public void stop() {
		isRunning = false;
		audioRecord.stop();
		try {
			// Joining makes the file complete when stop returns; an interrupt skips the wait.
			writer.join();
		} catch (InterruptedException e) {
		}
	}
}

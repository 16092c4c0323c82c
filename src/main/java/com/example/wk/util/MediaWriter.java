/*
 * Records microphone audio as AMR narrowband into a given file. init configures and prepares a
 * recorder, start begins recording, and stop ends the recording and frees the recorder.
 */
package com.example.wk.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 类描述：录音工具类
 */
public class MediaWriter {
	MediaRecorder iMediaRecorder;

	public MediaRecorder getiMediaRecorder() {
		return iMediaRecorder;

	}

	public void setiMediaRecorder(MediaRecorder iMediaRecorder) {
		this.iMediaRecorder = iMediaRecorder;
	}

	public void init(File file) {
		try {
			iMediaRecorder = new MediaRecorder();
			// MediaRecorder needs the audio source, then the output format, then the encoder and
			// output file, all before prepare. Any other order throws IllegalStateException.
			iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			iMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			iMediaRecorder.setOutputFile(file.getAbsolutePath());
			iMediaRecorder.prepare();

		} catch (IOException e) {
			// A failed prepare leaves the recorder null, so start would then throw
			// NullPointerException. Only runtime failures are rethrown to the caller.
			e.printStackTrace();
			iMediaRecorder.release();
			iMediaRecorder = null;
		} catch (RuntimeException e) {
			iMediaRecorder.release();
			iMediaRecorder = null;
			throw e;
		}
	}

	public void start() {
		iMediaRecorder.start();
	}

	public void release() {

	}

	public Boolean stop(Context con, File file) {
		if (iMediaRecorder != null) {
			try {
				// stop throws RuntimeException if no valid audio was recorded. Catching it lets
				// the recorder still be released, and the method returns true either way.
				iMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			iMediaRecorder.release();
			iMediaRecorder = null;
		}
		return true;
	}
}

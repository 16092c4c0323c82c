// Stand-in for FLameUtils of the pocketdigi LAME wrapper (com.pocketdigi.utils), which called native LAME:
// hands on to jump3r, LAME in Java. The raw input is 16-bit PCM in the byte order AudioWriter writes it
// (little-endian, as AudioReader plays it).
package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
	private final int channels;
	private final int sampleRate;
	private final int bitrate;

	/** bitrate in kbit/s */
	public FLameUtils(int channels, int sampleRate, int bitrate) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}

	public boolean raw2mp3(String inPath, String outPath) {
		LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), bitrate,
				LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
		try {
			InputStream in = new FileInputStream(inPath);
			OutputStream out = new FileOutputStream(outPath);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int n;
			while ((n = in.read(pcm)) > 0)
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			encoder.close();
		}
	}
}

package com.pocketdigi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.sciss.jump3r.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FLameUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One second of a 440 Hz tone written as AudioWriter writes its takes comes back as that tone. */
	@Test
	public void recordedVoiceBecomesPlayableMp3() throws Exception {
		File raw = tmp.newFile("take.raw"), mp3 = tmp.newFile("take.mp3"), wav = tmp.newFile("take.wav");
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(raw));
		for (int i = 0; i < 16000; i++)
			dos.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
		dos.close();
		assertTrue(new FLameUtils(1, 16000, 96).raw2mp3(raw.getPath(), mp3.getPath()));
		new Main().run(new String[] { "--decode", mp3.getPath(), wav.getPath() });
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		assertEquals(16000f, in.getFormat().getSampleRate(), 0);
		assertEquals(1, in.getFormat().getChannels());
		// little-endian 16-bit samples; count sign changes over half a second in the middle
		byte[] b = new byte[16000];
		new DataInputStream(in).readFully(new byte[8000]);
		new DataInputStream(in).readFully(b);
		int crossings = 0;
		for (int i = 2; i < b.length; i += 2)
			if ((b[i + 1] < 0) != (b[i - 1] < 0))
				crossings++;
		assertEquals(440, crossings, 10);
	}
}

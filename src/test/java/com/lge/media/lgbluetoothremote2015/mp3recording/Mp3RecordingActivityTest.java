/*
 * Drives Mp3RecordingActivity's record button against a ShadowAudioRecord source that plays a 440
 * Hz tone, then checks each stopped recording as an MP3 file with mp3agic. Recording twice on the
 * same day must produce a second numbered file and leave the first one unchanged.
 */
package com.lge.media.lgbluetoothremote2015.mp3recording;

import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Button;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecordingActivityTest {
	/**
	 * Clears the shared audio source so the tone does not carry over into other tests.
	 */
	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** Records with the screen's button until a second of a tone has been read, and stops with it. */
	private File record(final Mp3RecordingActivity activity, final String name) throws Exception {
		// Uses a one-element array so the anonymous source can keep a sample count; it restarts at
		// zero for each recording.
		final int[] read = new int[1];
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++, read[0]++)
					audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * read[0] / 44100.0));
				return sizeInShorts;
			}
		});
		final Mp3RecordingFragment fragment = (Mp3RecordingFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(Mp3RecordingFragment.TAG);
		Button button = (Button) activity.findViewById(R.id.mp3recording_rec_button);
		button.performClick();
		// Presses stop only after REC_SAMPLATE samples, one second at that rate, have been fed
		// during recording.
		AppHost.waitFor(() -> fragment.isRecording() && read[0] >= Mp3RecordingFragment.REC_SAMPLATE);
		button.performClick();
		// The expected name is the recording directory, the default file name, a space, today's
		// date as yyMMdd, an underscore, and the given number.
		final File file = new File(Environment.getExternalStorageDirectory(), Mp3RecordingFragment.REC_DIRPATH
				+ activity.getString(R.string.mp3recording_default_filename) + " "
				+ new SimpleDateFormat("yyMMdd").format(new Date()) + "_" + name + ".mp3");
		// Once the encoder has closed the file, the screen may sleep again.
		AppHost.waitFor(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
		Mp3File mp3 = new Mp3File(file);
		assertEquals(Mp3RecordingFragment.REC_SAMPLATE, mp3.getSampleRate());
		// The length check allows 100 ms less than the second that was fed.
		assertTrue(mp3.getLengthInMilliseconds() >= 900);
		return file;
	}

	@Test
	public void recordButtonStartsAndStopsAnMp3UnderTheNextFreeName() throws Exception {
		AppHost.start();
		Mp3RecordingActivity activity = AppHost.open(Mp3RecordingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Mp3RecordingActivity.class)).get();

		File first = record(activity, "1");
		// A second recording the same day takes the next name and leaves the first.
		long firstLength = first.length();
		record(activity, "2");
		assertEquals(firstLength, first.length());
	}
}

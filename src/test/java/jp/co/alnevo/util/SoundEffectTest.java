/*
 * Loads a sound into SoundEffect and checks that playOnce plays it in the default ringer mode once
 * loading has finished, and that vibrate and silent modes stop it. It also checks that nothing is
 * left to stop after releaseSoundEffect. A second test releases while two sounds are still loading
 * and checks that no thread dies of an uncaught exception.
 */
package jp.co.alnevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.alnevo.arivia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {

	@Test
	public void playsOnlyOutsideSilentAndVibrateModes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SoundEffect sound = new SoundEffect(context);
		sound.loadSoundEffect(R.raw.se_buy_item);
		// the sounds load on a thread of their own
		boolean played = false;
		// playOnce keeps giving false until the load has finished, so it is retried every 10 ms
		// for up to 500 tries, about five seconds.
		for (int i = 0; !played && i < 500; i++) {
			Thread.sleep(10);
			played = sound.playOnce(R.raw.se_buy_item);
		}
		assertTrue(played);

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(sound.playOnce(R.raw.se_buy_item));
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(sound.playOnce(R.raw.se_buy_item));

		// onDestroy releases the sounds; a later stop has nothing to stop
		sound.releaseSoundEffect();
		assertFalse(sound.stopSoundEffect(R.raw.se_buy_item));
	}

	@Test
	public void releaseWhileTheSoundsLoadLeavesTheLoaderUnharmed() throws Exception {
		final List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler collects whatever the loader thread throws; the finally block puts
		// the old one back so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable cause) {
				thrown.add(cause);
			}
		});
		try {
			// a screen closed right after it opened
			SoundEffect sound = new SoundEffect(RuntimeEnvironment.getApplication());
			sound.loadSoundEffect(R.raw.se_buy_item, R.raw.se_trophy);
			sound.releaseSoundEffect();
			// Half a second gives the loader thread time to reach the released SoundEffect.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list puts any thrown exception into the failure message.
		assertEquals(new ArrayList<Throwable>(), thrown);
	}
}

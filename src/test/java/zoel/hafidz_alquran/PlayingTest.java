/*
 * Robolectric test of the Playing screen: it plays surah 1's seven bundled ayat in turn, moving on
 * as each one completes, and releases its player after the last. Each source is given a 1000 ms
 * length, so idling the looper that long ends one ayat and starts the next.
 */
package zoel.hafidz_alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zoel.hafidz_alquran.IsiTest.playsAsset;
import static zoel.hafidz_alquran.MainActivityTest.text;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

	@Test
	public void playsEachAyatInTurnThenStops() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A released player refuses reset() on a device; the shadow is told to do the same.
		ShadowMediaPlayer.setCreateListener(
				(player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playing.class);
		intent.putExtra("key_ids", "1");
		intent.putExtra("langs", "eng");
		Playing playing = Robolectric.buildActivity(Playing.class, intent).setup().get();

		for (int ayat = 1; ayat <= 7; ayat++) {
			assertEquals(String.valueOf(ayat), text(playing, R.id.txts_no));
			// Ayat 7 gives the asset 1_audio/001007.mp3.
			assertTrue(playsAsset(playing.mp, String.format("1_audio/001%03d.mp3", ayat)));
			assertTrue(playing.mp.isPlaying());
			// One ayat's length of looper time completes it and moves on.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
		assertEquals("7", text(playing, R.id.txts_no));
		assertEquals("The path of those upon whom You have bestowed favor, not of those who have evoked [Your] anger "
				+ "or of those who are astray.", text(playing, R.id.txts_arti));
		// After the seventh ayat the screen keeps showing it and its English meaning, and the
		// player is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing.mp).getState());
	}
}

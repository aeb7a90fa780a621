/*
 * Robolectric tests of the Isi reading screen: vertical swipes step through the ayat with a click
 * sound, tapping the number opens a dialog that jumps to an ayat, and a long press plays the ayat
 * shown. Every media source is given a fixed length, and every player the app creates is recorded
 * in order, so tests can count clicks and inspect the newest player. Audio sources are compared by
 * path for downloaded surahs and by asset offset for bundled ones.
 */
package zoel.hafidz_alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zoel.hafidz_alquran.MainActivityTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IsiTest {
	/**
	 * Filled in creation order by the listener set in recordPlayers; JUnit makes a new instance,
	 * so a new list, for each test.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		// Every source counts as 1000 ms long with no preparation delay, so idling the looper one
		// second finishes an ayat.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** What the player was given to play: a file's path, or an open file and an offset in it. */
	static String source(MediaPlayer player) {
		// Reads the shadow's private dataSource field by reflection.
		return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
	}

	/** Whether the player was given the bundled asset; the app's assets sit at known offsets. */
	static boolean playsAsset(MediaPlayer player, String asset) throws Exception {
		try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
			// The asset's start offset comes from opening its descriptor, which try-with-resources
			// closes again.
			return source(player).endsWith(String.valueOf(afd.getStartOffset()));
		}
	}

	static Activity isi(String surah, String lang) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Isi.class);
		intent.putExtra("key_ids", surah);
		intent.putExtra("langs", lang);
		return Robolectric.buildActivity(Isi.class, intent).setup().get();
	}

	static void swipe(Activity isi, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// DOWN, a MOVE at the midpoint, then UP over 20 ms at x 150; from 200 to 400 moves down,
		// through 300.
		isi.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
		isi.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, (fromY + toY) / 2, 0));
		isi.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, toY, 0));
	}

	static void longPress(Activity isi) {
		long t = SystemClock.uptimeMillis();
		isi.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
		// Holding the press for two seconds of looper time lets the long-press timeout fire before
		// UP.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		isi.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 300, 0));
	}

	@Test
	public void swipesStepThroughTheAyatWithAClick() throws Exception {
		Activity isi = isi("1", "eng");
		assertEquals("1", text(isi, R.id.txts_no));
		assertEquals("In the name of Allah , the Entirely Merciful, the Especially Merciful.", text(isi, R.id.txts_arti));

		swipe(isi, 200, 400);
		assertEquals("a downward swipe stops at 1", "1", text(isi, R.id.txts_no));
		// A downward swipe at ayat 1 stays put and creates no player, so no click sounds.
		assertEquals(0, players.size());

		for (int i = 0; i < 7; i++) {
			swipe(isi, 400, 200);
		}
		assertEquals("an upward swipe stops at the last ayat", "7", text(isi, R.id.txts_no));
		// Seven upward swipes from 1 move six times to 7 and the seventh stays, so six click
		// players exist.
		assertEquals(6, players.size());
		assertTrue(playsAsset(players.get(5), "keyclick.mp3"));

		swipe(isi, 200, 400);
		assertEquals("6", text(isi, R.id.txts_no));
		assertEquals("Guide us to the straight path", text(isi, R.id.txts_arti));
		assertEquals(7, players.size());
	}

	/** Taps the number, enters the text and says Yes. */
	static void jump(Activity isi, String number) {
		isi.findViewById(R.id.txts_no).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle runs the work posted by the Yes button.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theNumberJumpsToAnAyatThatExists() {
		Activity isi = isi("1", "ind");
		jump(isi, "5");
		assertEquals("5", text(isi, R.id.txts_no));
		assertEquals("Hanya kepada Engkaulah yang kami sembah, dan hanya kepada Engkaulah kami meminta pertolongan.",
				text(isi, R.id.txts_arti));

		// An empty entry, one past the last of seven ayat and a far number each toast and leave
		// ayat 5 shown.
		for (String wrong : new String[] {"", "8", "99"}) {
			// Reset so each round sees only its own toast.
			ShadowToast.reset();
			jump(isi, wrong);
			assertEquals(wrong, "Error Number", ShadowToast.getTextOfLatestToast());
			assertEquals("5", text(isi, R.id.txts_no));
		}
	}

	@Test
	public void longPressPlaysTheAyatShown() throws Exception {
		Activity fatihah = isi("1", "ind");
		jump(fatihah, "3");
		longPress(fatihah);
		MediaPlayer player = players.get(players.size() - 1);
		// Surah 1 is bundled, so ayat 3 plays from the assets.
		assertTrue(playsAsset(player, "1_audio/001003.mp3"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the 1000 ms length the player reaches END, that is, it was released.
		assertEquals("a finished ayat lets its player go", ShadowMediaPlayer.State.END, shadowOf(player).getState());

		new OperasiDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"insert into surah_detail (ids, nomor, ayat, terjemah, meaning) values(?,?,?,?,?)",
				new Object[] {"112", 1, "\u0642\u0644", "Katakanlah", "Say"});
		// Surah 112 is not bundled, so its audio is looked up on external storage; only the path
		// is checked, no file exists.
		Activity downloaded = isi("112", "ind");
		longPress(downloaded);
		assertEquals(Environment.getExternalStorageDirectory() + "/hafalan/112_audio/112001.mp3",
				source(players.get(players.size() - 1)));
	}
}

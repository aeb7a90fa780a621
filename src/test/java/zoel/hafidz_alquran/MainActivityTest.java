/*
 * Robolectric tests of the main screen: the seeded surah list, the mode menu that picks which
 * screen a row opens, the language menu that takes effect when the screen returns, and an
 * interstitial ad shown on return unless removed for the day. text and row are shared with the
 * other test classes.
 */
package zoel.hafidz_alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text a row of the main list shows in the view with this id. */
	static String row(Activity main, int position, int id) {
		return Start.row(main.findViewById(R.id.listview), position, id);
	}

	@Test
	public void launcherListsSeededSurahsInTahfidzMode() throws Exception {
		// Launched through the package's launch intent, as the home screen would.
		Activity main = Start.launch();

		assertEquals("Tahfidz", text(main, R.id.tvmode));
		// Two surahs are seeded, 1 and 55, with Indonesian meanings by default.
		assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("1", row(main, 0, R.id.nosurah));
		assertEquals("Al Fatihah", row(main, 0, R.id.surah));
		assertEquals("Pembukaan", row(main, 0, R.id.ket));
		assertEquals("55", row(main, 1, R.id.nosurah));
		assertEquals("Yang Maha Pemurah", row(main, 1, R.id.ket));
	}

	@Test
	public void modeChoosesTheScreenATapOpens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listview);

		shadowOf(main).clickMenuItem(R.id.Murottal);
		assertEquals("Murottal", text(main, R.id.tvmode));
		list.performItemClick(null, 1, 1);
		Intent playing = shadowOf(main).getNextStartedActivity();
		assertEquals(Playing.class.getName(), playing.getComponent().getClassName());
		// Row 1 is surah 55, and the language passed is the default ind.
		assertEquals("55", playing.getStringExtra("key_ids"));
		assertEquals("ind", playing.getStringExtra("langs"));

		shadowOf(main).clickMenuItem(R.id.Tahfidz);
		assertEquals("Tahfidz", text(main, R.id.tvmode));
		list.performItemClick(null, 0, 0);
		Intent isi = shadowOf(main).getNextStartedActivity();
		assertEquals(Isi.class.getName(), isi.getComponent().getClassName());
		assertEquals("1", isi.getStringExtra("key_ids"));
	}

	/** The tutorial that the main screen's button opens. */
	static Activity tutorial(Activity main) {
		main.findViewById(R.id.petunjuk).performClick();
		// The button's intent is only recorded, so the tutorial is built from it.
		return Robolectric.buildActivity(Tutorial.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void languageShowsOnReturnToTheList() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(text(tutorial(main), R.id.tutnomer2).startsWith("2. Menu Pilihan Bahasa"));

		shadowOf(main).clickMenuItem(R.id.eng);
		assertEquals("Set Language to English", ShadowToast.getTextOfLatestToast());
		// Choosing English only toasts; the rows and tutorial show English after the screen comes
		// back.
		controller.pause().stop().restart().start().resume();
		assertEquals("The Opener", row(main, 0, R.id.ket));
		assertEquals("The Beneficent", row(main, 1, R.id.ket));
		assertTrue(text(tutorial(main), R.id.tutnomer2).startsWith("2. Menu Optional Language"));

		shadowOf(main).clickMenuItem(R.id.ind);
		// Pause and resume are enough for the list to follow the language.
		controller.pause().resume();
		assertEquals("Pembukaan", row(main, 0, R.id.ket));
	}

	@Test
	public void adShowsOnReturnUntilRemovedForTheDay() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The stub's loadAd makes an ad ready and show() clears it, so false after setup means the
		// ad was shown.
		assertFalse("the stored date is not today, so the ad was shown", main.mInterstitialAd.isLoaded());
		main.mInterstitialAd.loadAd(new AdRequest.Builder().build());
		controller.pause().resume();
		// Loading again and returning shows it again.
		assertFalse(main.mInterstitialAd.isLoaded());

		main.mInterstitialAd.loadAd(new AdRequest.Builder().build());
		shadowOf(main).clickMenuItem(R.id.removing);
		assertEquals("Hilangkan Ads", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		// After removal, a return leaves the loaded ad unshown.
		assertTrue("no ad today", main.mInterstitialAd.isLoaded());

		shadowOf(main).clickMenuItem(R.id.eng);
		controller.pause().resume();
		shadowOf(main).clickMenuItem(R.id.removing);
		// The removal toast follows the language: Indonesian before, English here.
		assertEquals("Disable Ads", ShadowToast.getTextOfLatestToast());
	}
}

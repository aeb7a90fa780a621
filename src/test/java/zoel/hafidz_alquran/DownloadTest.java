/*
 * Robolectric tests of the surah download flow: the server's surah list, storing a surah's ayat
 * and audio, asking before replacing a stored surah, and reporting a missing network or a bad
 * reply. Each test starts QuranServer on a free local port and makes it the JVM's HTTP proxy, so
 * the app's requests reach it while keeping their own URLs. useServer can swap in another server
 * during a test. The activities fetch in the background, so tests alternate main-looper idles with
 * short sleeps, then read the results straight from the app database through column.
 */
package zoel.hafidz_alquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import quranserver.QuranServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The server that proxied requests currently go to; useServer replaces it and stopServer stops
	 * it.
	 */
	HttpServer server;
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Used only by column, to check what downloads stored.
	 */
	SQLiteDatabase db;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which useServer reads back for the proxy
		// setting.
		useServer(QuranServer.start(0));
		db = new OperasiDatabase(context).getWritableDatabase();
	}

	void useServer(HttpServer next) {
		// The previous server is stopped first, so no earlier server of this test stays bound.
		if (server != null) {
			server.stop(0);
		}
		server = next;
		// With http.proxyHost and http.proxyPort set, plain HTTP connections go through this
		// server whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until done holds, while the app's background work goes on. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of an idle plus a 10 ms sleep, about ten seconds in all; the sleep
		// lets background threads progress and the idle runs what they post back.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// The last check makes a timeout fail with what as its message.
		assertTrue(what, done.getAsBoolean());
	}

	/** Opens the server's list as the menu does, after its five-second delay. */
	static Downloadnew serverList() throws InterruptedException {
		Downloadnew list = Robolectric.buildActivity(Downloadnew.class).setup().get();
		// Advancing the looper clock fires the delayed start at once instead of waiting in real
		// time.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor("the list arrives", () -> list.getListAdapter() != null);
		return list;
	}

	/** Taps a row of the server's list and opens the download screen it starts. */
	static Download_det tap(int position) throws InterruptedException {
		Downloadnew list = serverList();
		list.getListView().performItemClick(null, position, position);
		// Robolectric only records the started intent, so the activity is built from it here and
		// gets the same extras.
		return Robolectric.buildActivity(Download_det.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	String[] column(String sql, String... args) {
		// Keeps the first column of each row in query order; no rows gives an empty array, which
		// the tests use to show nothing was stored.
		Cursor c = db.rawQuery(sql, args);
		String[] values = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			values[i] = c.getString(0);
		}
		c.close();
		return values;
	}

	@Test
	public void serverListShowsTheMeaningInTheStoredLanguage() throws Exception {
		Downloadnew list = serverList();
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("112", Start.row(list.getListView(), 1, R.id.nosurah));
		assertEquals("Al Ikhlas", Start.row(list.getListView(), 1, R.id.surah));
		// The row shows the Indonesian meaning because the stored language is ind, while the
		// intent below carries the English meaning as well.
		assertEquals("Memurnikan Keesaan Allah", Start.row(list.getListView(), 1, R.id.ket));

		list.getListView().performItemClick(null, 1, 1);
		Intent det = shadowOf(list).getNextStartedActivity();
		assertEquals(Download_det.class.getName(), det.getComponent().getClassName());
		assertEquals("112", det.getStringExtra("key_no"));
		assertEquals("Al Ikhlas", det.getStringExtra("key_nama"));
		assertEquals("The Sincerity", det.getStringExtra("key_mean"));
		assertEquals("ind", det.getStringExtra("key_lang"));

		// After the stored language changes, a reopened list shows English, so the language is
		// read when the list is built.
		db.execSQL("update mode_aplikasi set lang='eng' ");
		assertEquals("The Opener", Start.row(serverList().getListView(), 0, R.id.ket));
	}

	@Test
	public void newSurahIsStoredWithItsAudio() throws Exception {
		Download_det det = tap(1);
		// This toast, trailing space included, is what marks the end of the background download.
		waitFor("the download ends", () -> "Download Done ... ".equals(ShadowToast.getTextOfLatestToast()));

		assertArrayEquals(new String[] {"1", "2", "3", "4"}, column("select nomor from surah_detail where ids='112' order by nomor"));
		// The server sends every Arabic character as a numeric entity, so this match shows the
		// download turned them back into Arabic text.
		assertArrayEquals(new String[] {"\u0642\u064f\u0644\u0652 \u0647\u064f\u0648\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u064f \u0623\u064e\u062d\u064e\u062f\u064c"},
				column("select ayat from surah_detail where ids='112' and nomor=1"));
		assertArrayEquals(new String[] {"Dia tiada beranak dan tidak pula diperanakkan,"},
				column("select terjemah from surah_detail where ids='112' and nomor=3"));
		assertArrayEquals(new String[] {"He begetteth not, nor is He begotten;"},
				column("select meaning from surah_detail where ids='112' and nomor=3"));
		assertTrue(det.isFinishing());

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// After the seeded surahs 1 and 55, the new surah is the third row.
		assertEquals("112", MainActivityTest.row(main, 2, R.id.nosurah));
		assertEquals("Al Ikhlas", MainActivityTest.row(main, 2, R.id.surah));

		byte[] mp3 = Files.readAllBytes(new File("stubs/server/quranserver/ayat.mp3").toPath());
		for (int ayat = 1; ayat <= 4; ayat++) {
			// Ayat 3 gives the file name 112003.mp3.
			File file = new File(Environment.getExternalStorageDirectory(), "hafalan/112_audio/11200" + ayat + ".mp3");
			// Audio may still be written after the toast, so each file is awaited until it has the
			// full length before its bytes are compared.
			waitFor(file.getName(), () -> file.length() == mp3.length);
			assertArrayEquals(mp3, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void storedSurahIsReplacedOnlyWhenConfirmed() throws Exception {
		String seeded = "In the name of Allah , the Entirely Merciful, the Especially Merciful.";
		tap(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sudah ada Al Fatihah, Re-Download?", shadowOf(ask).getMessage().toString());
		// Declining must leave the seeded text and all seven rows unchanged.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new String[] {seeded}, column("select meaning from surah_detail where ids='1' and nomor=1"));
		assertEquals(7, column("select nomor from surah_detail where ids='1'").length);

		tap(0);
		// Accepting replaces the rows: the meaning changes, yet there are still seven ayat and one
		// data_surah row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the download ends", () -> "Download Done ... ".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] {"In the name of Allah, Most Gracious, Most Merciful."},
				column("select meaning from surah_detail where ids='1' and nomor=1"));
		assertEquals(7, column("select nomor from surah_detail where ids='1'").length);
		assertEquals(1, column("select surah from data_surah where ids='1'").length);
	}

	@Test
	public void noNetworkOrNoListIsReported() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// With no active network, the list screen toasts and closes during setup, before any
		// request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Downloadnew offline = Robolectric.buildActivity(Downloadnew.class).setup().get();
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());

		// The saved network info is restored so the next list passes the connectivity check.
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// A JSON object with no surah list, which the app reports as a failed connection.
		useServer(answering("{\"error\":\"busy\"}"));
		serverList();
		assertEquals("no or too slow connection", ShadowToast.getTextOfLatestToast());
	}

	/** A server that gives every page the same body. */
	static HttpServer answering(String reply) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, which can differ from the string length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void failedOrEmptyAyatListStoresNothing() throws Exception {
		// First the stand-in, which holds no surah 99 and answers 404; then an empty list.
		for (String reply : new String[] {null, "{\"quran\":[]}"}) {
			// null keeps the server from startServer; any other reply replaces it.
			if (reply != null) {
				useServer(answering(reply));
			}
			// Clearing toasts keeps the first round's message from ending the second round's wait.
			ShadowToast.reset();
			Intent intent = new Intent(context, Download_det.class);
			intent.putExtra("key_no", "99");
			intent.putExtra("key_lang", "ind");
			Download_det det = Robolectric.buildActivity(Download_det.class, intent).setup().get();
			waitFor("the failure is told", () -> "no or too slow connection".equals(ShadowToast.getTextOfLatestToast()));
			// Neither failure leaves a data_surah row for surah 99.
			assertEquals(0, column("select surah from data_surah where ids='99'").length);
			assertTrue(det.isFinishing());
		}
	}
}

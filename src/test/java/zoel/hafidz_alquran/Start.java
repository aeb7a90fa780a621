package zoel.hafidz_alquran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quranserver.QuranServer;

/**
 * The start command (README), not a test: starts the stand-in surah server, launches the app's
 * launcher activity as Android does and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Launches the manifest's launcher activity with the launch intent, as Android does. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Follows the manifest's launcher rather than naming an activity, so whatever the manifest
		// launches is what starts.
		return Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	/** The text a row of the list shows in the view with this id. */
	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so this works without the list
		// being laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		HttpServer server = QuranServer.start(0);
		// Routes the app's plain HTTP requests to this server, as DownloadTest does.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Activity main = launch();
		System.out.println("Mode: " + ((TextView) main.findViewById(R.id.tvmode)).getText());
		ListView list = main.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder line = new StringBuilder();
			// The four fields of a row joined by two spaces; trim drops the trailing pair.
			for (int id : new int[] {R.id.nosurah, R.id.surah, R.id.ket, R.id.arab}) {
				line.append(row(list, i, id)).append("  ");
			}
			System.out.println(line.toString().trim());
		}
		server.stop(0);
	}
}

package zoel.hafidz_alquran;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text a row of the main list shows in the view with this id. */
	static String row(Activity main, int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void launcherListsSeededSurahsInTahfidzMode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		assertEquals("Tahfidz", text(main, R.id.tvmode));
		assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("1", row(main, 0, R.id.nosurah));
		assertEquals("Al Fatihah", row(main, 0, R.id.surah));
		assertEquals("Pembukaan", row(main, 0, R.id.ket));
		assertEquals("55", row(main, 1, R.id.nosurah));
		assertEquals("Yang Maha Pemurah", row(main, 1, R.id.ket));
	}
}

package zoel.hafidz_alquran;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a page from the surah server and reads its body as one JSON object.
 */
public class JSONParser {

	/**
	 * Returns null when the page cannot be fetched or its body is not a JSON object.
	 */
	public JSONObject AmbilJson(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// A 404 or other error status makes getInputStream throw, so such a page also
				// gives null.
				return new JSONObject(Download_det.convertStreamToString(conn.getInputStream()));
			} finally {
				// Runs whether the read and the parse succeed or throw.
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e("JSONParser", "cannot read " + url, e);
			return null;
		}
	}
}

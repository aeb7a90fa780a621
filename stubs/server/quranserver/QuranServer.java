// Stand-in for the app's surah server, which cannot be reached from here. It answers the three
// pages the app fetches, built from surahs.tsv and ayat.mp3 beside this file:
// surah_list.php, surah_detail.php?ids=N and audio/N/NNNMMM.mp3; anything else gets 404.
// The app keeps its own base URL and reaches this server through http.proxyHost and http.proxyPort.
package quranserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuranServer {
	static final File DATA = new File("stubs/server/quranserver");
	static final Pattern AUDIO = Pattern.compile("audio/(\\d+)/(\\d{3})(\\d{3})\\.mp3");

	final List<JSONObject> surahs = new ArrayList<JSONObject>();
	final Map<String, JSONArray> ayat = new LinkedHashMap<String, JSONArray>();
	final byte[] mp3;

	QuranServer() throws IOException, JSONException {
		mp3 = Files.readAllBytes(new File(DATA, "ayat.mp3").toPath());
		for (String line : Files.readAllLines(new File(DATA, "surahs.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("S")) {
				surahs.add(new JSONObject().put("no_surah", f[1]).put("nama_surah", f[2])
						.put("arti_surah", f[3]).put("mean_surah", f[4]).put("arab_surah", f[5]));
				ayat.put(f[1], new JSONArray());
			} else if (f[0].equals("A")) {
				ayat.get(f[1]).put(new JSONObject().put("nomor", f[2]).put("ayat_surah", entities(f[3]))
						.put("arti_ayat", f[4]).put("meaning_ayat", f[5]));
			}
		}
	}

	/** Writes every character but the spaces as "&#NNNN;", the form the app's download decodes. */
	static String entities(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(c == ' ' ? " " : "&#" + (int) c + ";");
		}
		return sb.toString();
	}

	void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String page = uri.getPath().substring("/hafalan/".length());
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		byte[] body = null;
		try {
			Matcher audio = AUDIO.matcher(page);
			if (page.equals("surah_list.php")) {
				body = new JSONObject().put("dwira", new JSONArray(surahs)).toString().getBytes(StandardCharsets.UTF_8);
			} else if (page.equals("surah_detail.php") && query.startsWith("ids=") && ayat.containsKey(query.substring(4))) {
				body = new JSONObject().put("quran", ayat.get(query.substring(4))).toString().getBytes(StandardCharsets.UTF_8);
			} else if (audio.matches() && ayat.containsKey(audio.group(1))
					&& audio.group(2).equals(String.format("%03d", Integer.parseInt(audio.group(1))))) {
				int nomor = Integer.parseInt(audio.group(3));
				body = nomor >= 1 && nomor <= ayat.get(audio.group(1)).length() ? mp3 : null;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** Starts serving on the port (0 picks a free one) and returns the running server. */
	public static HttpServer start(int port) throws IOException, JSONException {
		final QuranServer pages = new QuranServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/hafalan/", pages::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Stand-in surah server on 127.0.0.1:" + server.getAddress().getPort());
	}
}

/*
 * Fetches a list of entries from a web service and shows them in a ListView. onCreate opens the
 * local database and checks connectivity. With no active connected network it shows a toast and
 * finishes. Otherwise it reads a base URL from Koneksi into isi and starts AmbilData five seconds
 * later. AmbilData fetches the JSON object at isi plus "surah_list.php" in the background, fills
 * data_maps and the parallel out_ arrays from its "dwira" array, and then onPostExecute binds
 * data_maps to the list. The background and UI steps hand data over only through these fields.
 */
package zoel.hafidz_alquran;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Download extends Activity {
	private OperasiDatabase oprDatabase = null;
	private SQLiteDatabase db           = null;
	private Cursor dbCursor             = null;
	JSONArray str_json    = null;
	private ProgressDialog pDialog;
	 //JSON Node Names
	static String in_sts = "sts";
	static String in_user = "user";
	static String in_ticket = "ticket";
	static String in_status = "status";
	static String in_desc = "user";
	static String in_dist = "dist";
	static String in_cost = "cost";
	static String in_inlat = "inlat";
	static String in_inlng = "inlng";
	static String in_inloc = "inloc";
	static String in_inlocdet ="inlocdet";
	static String in_outlat ="outlat";
	static String in_outlng ="outlng";
	static String in_outloc = "outloc" ;
	static String in_outlocdet = "outlocdet";
	static String in_atasnama = "atasnama" ;
	static String in_phone= "phone"; 
	static String in_email = "email";
	static String in_nosurah = "no";
	static String in_namasurah = "nama";
	static String in_artisurah = "arti";
	
    String[] out_sts;
	String[] out_user;
	String[] out_ticket;
	String[] out_status;
	String[] out_desc;
	String[] out_dist;
	String[] out_cost;
	String[] out_inlat;
	String[] out_inlng;
	String[] out_inloc;
	String[] out_inlocdet;
	String[] out_outlat;
	String[] out_outlng;
	String[] out_outloc;
	String[] out_outlocdet;
	String[] out_atasnama;
	String[] out_phone; 
	String[] out_email;
	String[] out_nosurah;
	String[] out_namasurah;
	String[] out_artisurah;
	 String iddrivervalue;
	 public String isi,lo_Koneksi;
	 /**
	  * Holds one map per "dwira" element, in array order, keyed by the in_ constants, so list row
	  * i always lines up with index i of the out_ arrays.
	  */
	 List<HashMap<String,String>> data_maps = new ArrayList<HashMap<String,String>>();

	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		// The database is opened before the network check, so db is set on every path that later
		// reaches onDestroy.
		oprDatabase   = new OperasiDatabase(this);
	    db            = oprDatabase.getWritableDatabase();
	    
		 if(!isNetworkAvailable(this)){
					Toast toast = Toast.makeText(this,"No Internet connection", Toast.LENGTH_LONG);
					toast.show();
					finish();
				}else{
				// This local lo_Koneksi shadows the public field of the same name, which stays
				// unassigned; only isi keeps the result.
				Koneksi lo_Koneksi = new Koneksi();
				isi = lo_Koneksi.isi_koneksi();
				Handler handle = new Handler();
				Runnable r = new Runnable() {
					
					 public void run() {
						 new AmbilData().execute();
					 }
				};
				// The Handler is created on the main thread in onCreate, so the runnable runs on
				// the main looper after 5000 ms and execute() is called from the UI thread, as
				// AsyncTask requires.
				handle.postDelayed(r, 5000);

				}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {

		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		} 
	} 
	class AmbilData extends AsyncTask<String, String, String> {

		//UNTUK GET Data dari Web Server
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
		 }
		 
		 
		@Override
		protected String doInBackground(String... params) {
			
			String link_url = isi +"surah_list.php?drvid=xyz";
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.AmbilJson(link_url);
			
				
				try{
					// A null json skips all parsing, so data_maps stays empty and onPostExecute
					// shows an empty list.
					if(json != null){
						
					
						  if (isCancelled()){
				             finish();
				         }    
					
					
					// getJSONArray throws JSONException when "dwira" is absent or not an array;
					// the catch below turns that into a toast.
					str_json = json.getJSONArray("dwira");
			
					
					// Each array is sized to the element count and filled at index i in the same
					// loop that appends to data_maps.
					out_nosurah = new String[str_json.length()] ;
					out_namasurah = new String[str_json.length()] ;
					out_artisurah = new String[str_json.length()] ;
					
					for(int i = 0; i < str_json.length(); i++){
						JSONObject Jobject = str_json.getJSONObject(i);
						
						String nosurah_ = "2";
						String namasurah_ = "namanya";
                        String artisurah_ = "artunya";
						HashMap<String, String> map = new HashMap<String, String>();
						
						map.put(in_nosurah, nosurah_);
						map.put(in_namasurah, namasurah_);
						map.put(in_artisurah, artisurah_);
						data_maps.add(map);
						out_nosurah[i] = nosurah_;
						out_namasurah[i] = namasurah_;
						out_artisurah[i] = artisurah_;
					}
					
						
					}
					
				}catch(JSONException e) {
					Log.d("no or too slow connection", e.getMessage());
					// doInBackground runs off the UI thread, so the toast has to be posted through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), "no or too slow connection", Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			
			// The result value is unused; onPostExecute ignores its argument.
			return null;
		}
		
		/**
		 * After completing background task **/
		 
		@Override 
		protected void onPostExecute(final String file_url) {
				//buat List
			runOnUiThread(new Runnable() {
			// onPostExecute already runs on the UI thread, so runOnUiThread executes this runnable
			// immediately.
			public void run() { 

				// In each list_maind row, the value under "nama" goes into R.id.surah and the
				// value under "arti" goes into R.id.ket. The "no" entry is not displayed.
				final String[] from = new String[] {in_namasurah,in_artisurah};
				final int[] to = new int[] {R.id.surah, R.id.ket};
			// PAKE SimpleAdapter
				SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), data_maps,R.layout.list_maind, from, to);
				// Menampilkan ke Main XML
				ListView listview = findViewById(R.id.listviewd);
				 listview.setTextFilterEnabled(true);
				
				 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  
				  public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {
				  
				   // position indexes out_namasurah directly, which works because the adapter rows
				   // and the array were filled in the same order.
				   Toast.makeText(getApplicationContext(),
				     "pesan.=" + out_namasurah[position], Toast.LENGTH_SHORT).show();
				   
				  }
				 });
				
				listview.setAdapter(adapter);

			}
		
			 });
			 
		}
  }
	
	
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, including when the activity finished at once for
		// lack of a network.
		db.close();
	}
	
	
}

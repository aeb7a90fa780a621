/*
 * Fetches the list of surahs as JSON from the server whose base address Koneksi supplies, and
 * shows it in a ListView whose subtitle column follows the language saved in the mode_aplikasi
 * table. onCreate reads that language and checks the network, then waits five seconds before
 * starting AmbilData. AmbilData's doInBackground fills data_maps and the out_ arrays in one pass,
 * so each index names the same surah in both. onPostExecute then binds data_maps to the list.
 * Tapping a row opens Download_det with that surah's fields. The database opened in onCreate stays
 * open until onDestroy closes it.
 */
package zoel.hafidz_alquran;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloadnew extends ListActivity {

		private OperasiDatabase oprDatabase =null;
		private SQLiteDatabase db = null;
		private Cursor dbCursor = null;
	
	// base URL of the surah server
		public String isi;
		/**
		 * onCreate declares a local of this same name, so that local, not this field, holds the
		 * Koneksi instance.
		 */
		public String lo_Koneksi;
	String iddrivervalue;
	String langnya;
	
	//untuk kirim ke download det
	String[] out_nosurah;
	/**
	 * out_nosurah through out_arabsurah are sized in doInBackground to the number of received
	 * entries. Slot i holds the same surah as data_maps entry i, and the item click handler
	 * depends on that match.
	 */
	String[] out_namasurah;
	String[] out_artisurah;
	String[] out_meansurah;
	String[] out_arabsurah;
	String[] out_desc;
	String[] out_status;
	String[] out_user; 
	String[] out_ticket; 
	String[] out_cost ;
	String[] out_dist ;
	String[] out_inlat ;
	String[] out_inlng; 
	String[] out_inloc ;
	String[] out_inlocdet ;
	String[] out_outlat ;
	String[] out_outlng ;
	String[] out_outloc ;
	String[] out_outlocdet ;
	String[] out_atasnama;
	String[] out_phone ; 
	String[] out_email; ;
	String[] out_sts;
	
    // JSON Node names
	static String in_sts = "sts";
	static String in_user  = "user";
    static String in_ticket = "ticket";
	
    //surah JSON
    static String in_nosurah  = "no";
    static String in_namasurah = "nama";
    static String in_artisurah = "arti";
    static String in_meansurah = "mean";
    static String in_arabsurah = "arab";
    static String in_desc  = "user";
    static String in_status = "status";
	
    static String in_cost  = "cost";
    static String in_dist  = "dist";
    static String in_inlat  = "inlat";
    static String in_inlng  = "inlng";
    static String in_inloc  = "inloc";
    static String in_inlocdet  = "inlocdet";
    static String in_outlat  = "outlat";
    static String in_outlng  = "outlng";
    static String in_outloc  = "outloc";
    static String in_outlocdet  = "outlocdet";
    static String in_atasnama  = "atasnama";
    static String in_phone  = "phone";
    static String in_email  = "email";
	
	/**
	 * Assigned in onPostExecute, with the "eng" or non-"eng" column set chosen by langnya.
	 */
	ListAdapter adapter;
	
    private ProgressDialog pDialog;  

        // Hashmap for ListView
        List<HashMap<String, String>> data_maps = new ArrayList<HashMap<String, String>>();
 
        // surah JSONArray
        JSONArray str_json = null;
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.downloadnew);
	
			oprDatabase = new OperasiDatabase(this);
            db = oprDatabase.getWritableDatabase();
			// Assumes mode_aplikasi has at least one row. Only the first row's lang is used; an
			// empty table leaves the cursor with no row to read.
			dbCursor = oprDatabase.selectdata(db,"SELECT mode, lang FROM mode_aplikasi ");
			dbCursor.moveToFirst();	
			//eng => eng
			//else bahasa
			langnya = dbCursor.getString(dbCursor.getColumnIndex("lang")).toString();
			// Only the cursor is closed here; db stays open for the life of the activity.
			dbCursor.close();
	
            //check if get connection
            if (isNetworkAvailable(this)) {
               	// Only the returned base address is kept, in isi, which doInBackground reads when
               	// it builds the request URL.
               	Koneksi lo_Koneksi = new Koneksi();
            	isi = lo_Koneksi.isi_koneksi();
		
					// The Handler is created on the main thread, so the Runnable runs there after
					// 5000 ms and starts the AsyncTask from the UI thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					   @Override
					   public void run() {
						  new AmbilData().execute();
					   }
					}, 5000);
				
            } else {
						// Without a connection the screen closes at once and no request is made.
						Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
						finish();
			}

         
        }


         public static boolean isNetworkAvailable(final Context context) {
                 final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                 // True only when an active network exists and reports itself connected. No active
                 // network gives false.
                 return conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected();
         }
		 
		 
		 /**
		  * Closes the database opened in onCreate.
		  */
		 @Override
			public void onDestroy()
			{
				super.onDestroy();
				// Closes the database opened in onCreate, including on the no-connection path that
				// finishes early.
				db.close();
			}

 
        /**
         * Background Async Task to load the surah list by making HTTP Request
         * */
        class AmbilData extends AsyncTask<String, String, String> {
        	
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
           
            @Override
            protected String doInBackground(String... args) {
               
				// Built from the base address in isi plus the script name and a fixed query
				// string.
				String link_url = isi + "surah_list.php?drvid=xyz";
            	// Creating JSON Parser instance
                JSONParser jParser = new JSONParser();
                // getting JSON string from URL
                JSONObject json = jParser.AmbilJson(link_url);
                
                // When AmbilJson returns null, nothing is parsed and data_maps stays empty, so an
                // empty list is shown.
                try {
                // Checking for a response
				if(json!=null){
                                // A cancelled task closes the activity, but parsing below still
                                // runs. AsyncTask calls onCancelled instead of onPostExecute, so
                                // the list is not shown.
                                if(isCancelled()){
                                        finish();
                                         }                        str_json = json.getJSONArray("dwira");

                                        // An empty "dwira" array gives zero-length arrays and an
                                        // empty list.
                                        out_nosurah = new String[str_json.length()];
                                        out_namasurah = new String[str_json.length()];
                                        out_artisurah = new String[str_json.length()];
                                        out_meansurah = new String[str_json.length()];
                                        out_arabsurah = new String[str_json.length()];

                        // looping through all surahs
                        for(int i = 0; i < str_json.length(); i++){

                                // Each entry must be an object with all five fields. If one is
                                // missing, a JSONException ends the loop: earlier rows stay in
                                // data_maps, and later array slots stay null.
                                JSONObject ar = str_json.getJSONObject(i);

                                // Storing each json item values in variable
                                String nosurah_ = ar.getString("no_surah");
                                String namasurah_ = ar.getString("nama_surah");
                                String meansurah_ = ar.getString("mean_surah");
                                String artisurah_ = ar.getString("arti_surah");
                                String arabsurah_ = ar.getString("arab_surah");

                                // creating new HashMap
                                HashMap<String, String> map = new HashMap<String, String>();

	
								map.put(in_nosurah, nosurah_);
								map.put(in_namasurah, namasurah_);
								map.put(in_artisurah, artisurah_);
								map.put(in_meansurah, meansurah_);
								map.put(in_arabsurah, arabsurah_);

								// Rows are appended in the JSON order, so data_maps index i
								// matches array index i.
								data_maps.add(map);

								out_nosurah[i] = nosurah_;
								out_namasurah[i] = namasurah_;
								out_artisurah[i] = artisurah_;
								out_meansurah[i] = meansurah_;
								out_arabsurah[i] = arabsurah_;
					
						}


				}
				
				} catch (JSONException e) {
                            // doInBackground runs off the main thread, so the toast is posted to
                            // the UI thread.
                            Log.d("no or too slow connection", e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "no or too slow connection",Toast.LENGTH_SHORT).show();
                                }
                            });
				}
				  // The result is unused; onPostExecute reads data_maps directly.
				  return null;
            }

            /**
             * After completing background task show the data in UI
             * **/
            @Override
            protected void onPostExecute(String file_url) {
                // update the list on the UI thread
                runOnUiThread(new Runnable() {
                    // onPostExecute already runs on the main thread, so runOnUiThread runs this at
                    // once. With lang "eng" the third column shows mean_surah, and with any other
                    // value it shows arti_surah. Number, name and Arabic name fill the other three
                    // views.
                    @Override
                    public void run() {

						 /**
                         * Updating parsed JSON data into ListView
                         * */
									if(langnya.equals("eng")){
											//pakai bahasa inggris
												 adapter = new SimpleAdapter(
												Downloadnew.this, data_maps,
												R.layout.list_maind,
												new String[] { in_nosurah, in_namasurah, in_meansurah, in_arabsurah},
												new int[] { R.id.nosurah, R.id.surah,  R.id.ket, R.id.arab });
									}else{
											//selain inggris pakai arti
												 adapter = new SimpleAdapter(
												Downloadnew.this, data_maps,
												R.layout.list_maind,
												new String[] { in_nosurah, in_namasurah, in_artisurah, in_arabsurah},
												new int[] { R.id.nosurah, R.id.surah,  R.id.ket, R.id.arab });
											
									}
								
                        ListView lv = getListView();
 
                                // Typing on the list narrows the shown rows, so a row's position
                                // can differ from its index in data_maps.
                                lv.setTextFilterEnabled(true);
						
                                // on selecting single surah
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							 @Override
                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
								// position counts the rows shown, which a typed filter narrows, so
								// the tapped row is found again in data_maps, whose index matches
								// the out_ arrays.
								position = data_maps.indexOf(parent.getItemAtPosition(position));
								Toast.makeText(getApplicationContext(),"Downloading " + out_namasurah[position] + " ...", Toast.LENGTH_SHORT).show();
								
								// Download_det gets the surah's number, names and meanings under
								// the key_ extras, plus the current language.
								Intent i = new Intent(Downloadnew.this,zoel.hafidz_alquran.Download_det.class);
                                                                i.putExtra("key_no", out_nosurah[position]);
								i.putExtra("key_nama", out_namasurah[position]);
                                                                i.putExtra("key_arti", out_artisurah[position]);
								i.putExtra("key_mean", out_meansurah[position]);
                                                                i.putExtra("key_arab", out_arabsurah[position]);
								i.putExtra("key_lang", langnya);
                                                                startActivity(i);
									
                                 }
							 
						      });
							
                        // Adding data into listview
                        setListAdapter(adapter);
                        
                        
                    }
                });

            }

        }
        
}

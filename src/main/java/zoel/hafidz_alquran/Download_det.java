/*
 * Downloads one surah's verses and audio and stores them locally. onCreate reads the surah number,
 * names, meanings and language from the intent extras and looks up that number in data_surah. If
 * no row exists, it starts AmbilData at once. If a row exists, it asks whether to re-download, in
 * English when key_lang is "eng" and in Indonesian otherwise; YES deletes the stored rows and then
 * fetches. AmbilData shows a progress dialog and parses the "quran" array from isi plus
 * "surah_detail.php" into parallel arrays. On the UI thread it then inserts each verse into
 * surah_detail, starts one audio download thread per verse, inserts the data_surah row and
 * finishes the activity.
 */
package zoel.hafidz_alquran;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Download_det extends ListActivity {
	String[] out_ayat;
	String[] out_arti;
	String[] out_meaning;
	String[] out_ids;
	String[] out_nmr;
	String[] out_desc;
	String[] out_img;
	String[] out_nomor;
	String[] out_soal;
	String[] out_jawaba;
	String[] out_jawabb;
	String[] out_jawabc;
	String[] out_jawabd;
	String[] out_jawabbenar;
	String[] out_active;
	String[] out_kode;
	private ProgressDialog pDialog;
	String link_url;
	private ListView listview;
	/**
	 * Index of the last verse whose four fields were all read; the insert loop runs from 0 up to
	 * and including this value.
	 */
	private int last_index;
	private String dodownload;
	private String stopdis;
	private String item_kode;
	private String item_sts;
	/**
	 * The item_i_ fields hold the intent extras; the number is used as the ids key in both tables
	 * and in the audio paths.
	 */
	private String item_i_nosurah;
	private String item_i_namasurah;
	private String item_i_artisurah;
	private String item_i_meansurah;
	private String item_i_arabsurah;
	private String item_i_lang;
	/**
	 * Base URL from Koneksi; every request and audio link is built by appending a path to it.
	 */
	public String isi;
	public String lo_Koneksi;
	String mp3file;
	   
	 private static final String TAG = "" ;
	
	  static String in_ids = "";
	  static String in_nmr = "";
	  static String in_ayat = "";
	  static String in_arti = "";
	  static String in_meaning = "";
	  static String in_judul = "judul" ;
	  static String in_waktu =  "tanggal";
	  static String in_kode =  "" ;
	  static String in_desc =  "";
	  static String in_img =  "";
	  static String in_nomor = "";
	  static String in_soal = "";
	  static String in_jawaba ="";
	  static String in_jawabb ="";
	  static String in_jawabc = "" ;
	  static String in_jawabd = "";
	  static String in_jawabbenar = "";
	  static String in_active = "";

	private OperasiDatabase oprDatabase = null;
	private SQLiteDatabase db           = null;
	private Cursor dbCursor             = null;
	JSONArray str_json = null;
	ArrayList<HashMap<String, String>> data_map = new ArrayList<HashMap<String, String>>();

	public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        oprDatabase   = new OperasiDatabase(this);
			    db            = oprDatabase.getWritableDatabase();
			    setContentView(R.layout.main_download);
		        Koneksi lo_Koneksi = new Koneksi();
				isi = lo_Koneksi.isi_koneksi();
		        
				item_i_nosurah = this.getIntent().getStringExtra("key_no");
				item_i_namasurah = this.getIntent().getStringExtra("key_nama");
				item_i_artisurah = this.getIntent().getStringExtra("key_arti");
				item_i_meansurah = this.getIntent().getStringExtra("key_mean");
				item_i_arabsurah = this.getIntent().getStringExtra("key_arab");
				item_i_lang = this.getIntent().getStringExtra("key_lang");
		        
				// The data_surah row is the marker for a stored surah: its absence sends the flow
				// straight to the fetch.
				dbCursor =  db.rawQuery("SELECT surah from data_surah where ids=? ", new String[] { item_i_nosurah });
				dbCursor.moveToFirst();
				// Checking getCount handles an empty result, where moveToFirst has no row to move
				// to.
				if(dbCursor.getCount()<1){
					dbCursor.close();
					new  AmbilData().execute();
					}
	                else{

	               	  final String namasurah = dbCursor.getString(dbCursor.getColumnIndex("surah")).toString();
	               	  dbCursor.close();
                
	                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	                 // Only the exact value "eng" selects the English texts.
	                 if(item_i_lang.equals("eng")){ alertDialog.setTitle("Confirm Download");
	                alertDialog.setMessage("Already download "+namasurah+", Re-Download?");}else{
	               	 alertDialog.setTitle("Konfirmasi Download");
		                alertDialog.setMessage("Sudah ada "+namasurah+", Re-Download?"); 
	               	 
	                 }
	                // Setting OK Button
	                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// Both tables are cleared for this ids before the fetch, so the new
	                    	// inserts do not sit alongside the old rows.
	                    	db.execSQL("delete from surah_detail where ids=?  ", new Object[] { item_i_nosurah });
	                    	db.execSQL("delete from data_surah where ids=?  ", new Object[] { item_i_nosurah });
	                    Toast.makeText(getApplicationContext(), "Redownload", Toast.LENGTH_SHORT).show();     
                      new  AmbilData().execute();
	                    }
	                });    
	                 // Setting Cancel Button
	                 alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.cancel();
	                    }
	                });

	                // Show Alert Message
	                alertDialog.show();      
	                
	                }

	}
	class AmbilData extends AsyncTask<String, String, String> {

		//UNTUK GET Data dari Web Server
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			
			 // The dialog is shown before the background work and dismissed at the start of
			 // onPostExecute. Cancelling it hides it, but no cancel listener is set, so the task
			 // keeps running.
			 pDialog = new ProgressDialog(Download_det.this);
			 pDialog.setMessage("Loading");
			 pDialog.setIndeterminate(false);
			 pDialog.setCancelable(true);
			 pDialog.show();
		
		 
		 }
		 
		@Override
		protected String doInBackground(String... args) {
			link_url = isi+"surah_detail.php?ids="+item_i_nosurah;
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.AmbilJson(link_url);
			try{
		
					// A null json from AmbilJson leaves out_nmr null, which onPostExecute
					// reports as a failed fetch.
					if(json == null) return null;
					// Every element must carry "nomor", "ayat_surah", "arti_ayat" and
					// "meaning_ayat". A missing key throws JSONException, the catch only prints
					// it, and the remaining entries stay null.
					str_json = json.getJSONArray("quran");
					
					out_ids = new String[str_json.length()] ;
					out_nmr = new String[str_json.length()] ;
					out_ayat = new String[str_json.length()] ;
					out_arti = new String[str_json.length()] ;
					out_meaning = new String[str_json.length()] ;
					for(int i = 0; i < str_json.length(); i++){
						JSONObject ar = str_json.getJSONObject(i);
						
						
						HashMap<String, String> map = new HashMap<String, String>();
		                
						//Cara memindahkan Index JSONArray dan memasukkan kedalam String 
						
						 String nmr_ = ar.getString("nomor");
						 String dec_ayat_ = ar.getString("ayat_surah");
						final String arti_ = ar.getString("arti_ayat");
						final String meaning_ = ar.getString("meaning_ayat");
						
						// The verse text arrives as "&#NNNN;" entities and is decoded into
						// characters before storage.
						final String ayat_ = convertToArabic(dec_ayat_);
						data_map.add(map);
						out_nmr[i] = nmr_;
						out_ayat[i] = ayat_;
						out_arti[i] = arti_;
						out_meaning[i] = meaning_;
						// With three verses last_index ends at 2, and the insert loop uses
						// i <= last_index. With zero verses the loop is never reached, since
						// onPostExecute stops first.
						last_index=i;
					}
					
				}catch(JSONException e) {
					e.printStackTrace();
				}
			return null;
		}
		
		/**
		 * After completing background task **/
		@Override 
		protected void onPostExecute(final String file_url) {
			// The dialog closes before the database writes, which happen synchronously on the UI
			// thread.
			pDialog.dismiss();
		
			runOnUiThread(new Runnable() {
			public void run() { 
				// A failed fetch or a surah with no verses stores nothing.
				if(out_nmr == null || out_nmr.length == 0){
					Toast.makeText(getApplicationContext(), "no or too slow connection", Toast.LENGTH_SHORT).show();
					return;
				}

				try
	            {
					// The bound is inclusive: with last_index 2, verses 0, 1 and 2 are inserted.
					for(int i = 0; i<=last_index; i++){
						
						db.execSQL("insert into surah_detail (ids, nomor, ayat, terjemah, meaning) "+
								   "values(?,?,?,?,?); ",
								   new Object[] { item_i_nosurah, out_nmr[i], out_ayat[i], out_arti[i], out_meaning[i] });
						

					      
							// Both numbers must parse as decimal integers. For example, surah "2"
							// and verse "7" give "002" + "007" + ".mp3" = "002007.mp3", fetched
							// from isi + "audio/2/002007.mp3".
							String format_surah = String.format("%03d", Integer.parseInt(item_i_nosurah));
					        String format_ayat = String.format("%03d", Integer.parseInt(out_nmr[i]));  
						  	mp3file = format_surah+format_ayat+".mp3";
					        String hafalang = isi+"audio/"+item_i_nosurah+"/"+mp3file;
					        // Each call starts its own thread and returns at once, so inserts
					        // continue while files download.
					        doDownload(hafalang,mp3file);
						
						
					}
						// This row is inserted only after every verse, so onCreate treats the
						// surah as stored only when the verse inserts have run.
						db.execSQL("insert into data_surah (ids, surah, arti_surah, mean_surah, arab_surah) "+
								   "values(?,?,?,?,?); ",
								   new Object[] { item_i_nosurah, item_i_namasurah, item_i_artisurah, item_i_meansurah, item_i_arabsurah });
						// The toast appears after a fixed 4000 ms and does not wait for the audio
						// threads.
						Thread thread = new Thread(new Runnable(){
						    @Override
						    public void run() {
						        try {
						            Thread.sleep(4000);
						        } catch (InterruptedException e) {
						            Log.e(TAG, "thread interrupted", e);
						        }
						        runOnUiThread(new Runnable(){
						            @Override
						            public void run() {
						                Toast.makeText(getApplicationContext(),"Download Done ... "
						 			    		 , Toast.LENGTH_SHORT).show();
						            }});
						    }
						});
						  thread.start();	
						
	            }    
				catch(SQLException e)
	            {
					Log.i("no or too slow connection", e.getMessage());
					Toast toast = Toast.makeText(getApplicationContext(), "no or too slow connection", Toast.LENGTH_SHORT);
					toast.show();
				
				}
				}//run
			});
		
			    // The runnable above has already run synchronously, so the inserts are done before
			    // finish. The download threads and the toast thread continue after the activity
			    // closes.
			    finish();
		 
		}
  }
	
	 protected void doDownload(String urlL,String filename){
	        final String urlLink = urlL;
	        final String fileName = filename;
	        Thread dx = new Thread(){
	            public void run() {
	            
	            
	                // Files go to external storage under hafalan/<surah number>_audio. The folder
	                // is created with its parents when absent, and item_i_nosurah is read when the
	                // thread runs.
	                File dir = new File (Environment.getExternalStorageDirectory(), "hafalan/"+item_i_nosurah+"_audio");
	                if(dir.exists()==false) {
	                     dir.mkdirs();
	                }

	                try{
	                     URL url = new URL(urlLink);
	                     Log.i("FILE_NAME","File name is " +fileName);
	                     Log.i("FILE_URLLINK","File URL is " +url);
	                     // The content length is read from this connection, while the bytes come
	                     // from a separate url.openStream() call.
	                     URLConnection connection = url.openConnection();
	                     connection.connect();

	                     long filesize = connection.getContentLength();

	                     InputStream input = new BufferedInputStream(url.openStream());

	                     OutputStream output = new FileOutputStream (dir+"/"+fileName);    
	                     // The body is copied in 2048-byte chunks until read returns -1,
	                     // overwriting any file with the same name.
	                     byte data[] = new byte[2048];
	                     long total = 0;
	                     int count;
	                     while ((count = input.read(data)) != -1) {
	                          total += count;
	                          output.write(data, 0, count);
	                     }

	                     output.flush();
	                     output.close();
	                     input.close();
	                }catch(Exception e)    {
	                     e.printStackTrace();
	                     Log.i("ERROR ON DOWNLOADING FILES","ERROR IS"+e);
	                }
	                
	         }
	   };
	   dx.start();
	    
	  }
	    
	  
	 /**
	  * Turns "&#NNNN;" entities into chars. Only codes of exactly four digits are converted; other
	  * parts are copied trimmed. A code with a leading space adds one space. For example,
	  * "&#1576;" becomes (char)1576.
	  */
	 private String convertToArabic(String value)
	 {
	     String newString;
	     // Text without "&#" is returned unchanged.
	     if(value.indexOf("&#") == -1)
	     {
	         newString = value;
	     }
	     else
	     {
	         newString = "";
	         // After "&#" is removed and the text is split on ";", "&#1576;&#1587;" gives
	         // ["1576","1587"], each of which becomes one char. Trailing empty pieces are dropped
	         // by split.
	         String[] codes = value.replaceAll("&#", "").split(";");
	         for (int i=0; i < codes.length; i++)
	         {
	     if(codes[i].startsWith(" "))
	     {
	         newString += " ";
	     }
	     // A trimmed piece of any other length, such as plain words, is copied as is. A
	     // four-character piece that is not a number makes parseInt throw NumberFormatException.
	     if(codes[i].trim().length() != 4)
	     {
	         newString += codes[i].trim();
	     }
	     else
	     {
	         newString += (char)Integer.parseInt(codes[i].trim());
	     }
	         }

	     }
	     return newString;
	 }
	 /**
	  * Reads the stream as UTF-8 line by line, appends "\n" after each line so a non-empty result
	  * always ends with a newline, and closes the stream.
	  */
	 public static String convertStreamToString(InputStream is) throws Exception {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		      sb.append(line + "\n");
		    }
		    is.close();
		    return sb.toString();
		}
	
}

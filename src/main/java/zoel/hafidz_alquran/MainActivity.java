/*
 * Shows the list of surahs from the local SQLite database and opens each one either in a listening
 * screen or a reading screen, depending on the mode stored in mode_aplikasi. onCreate opens the
 * database, reads mode and language, and starts loading an interstitial ad; onResume rereads mode
 * and language, rebuilds the list and then decides whether to show the ad. The options menu writes
 * mode, language and an ad-suppression date straight into the database, so those settings persist
 * between launches. The fields modenya, langnya and nows are shared by the click handler, the menu
 * and the ad check.
 */
package zoel.hafidz_alquran;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
	InterstitialAd mInterstitialAd;
	static String in_surah = "user";
	static String in_id = "user";
	ListView listView;
	SimpleAdapter adapter;
	String[] dataid,datasurah,dataarti,datamean,dataarab;
	String[][] data;
	String[] datapil;
	/**
	 * modenya and langnya mirror the first row of mode_aplikasi; nows is today's date as
	 * yyyy-MM-dd.
	 */
	String jmlbrs,modenya,langnya,nows;	
	private OperasiDatabase oprDatabase=null;
    private SQLiteDatabase db=null;
    private Cursor dbCursor=null;	
    String pil="";  
    TextView modes;

	/**
	 * Backing list for the SimpleAdapter; showing() clears and refills it, so repeated onResume
	 * calls don't duplicate rows.
	 */
	List<HashMap<String, String>> data_map = new ArrayList<HashMap<String, String>>();	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
  	
    	oprDatabase = new OperasiDatabase(this);
	    // One writable handle is kept for the activity's lifetime and closed in onDestroy; every
	    // query and update below goes through it.
	    db=oprDatabase.getWritableDatabase();
	    mode_lang();
	    
	    // Computed once here, so show_ads and the removing menu item compare and store the day the
	    // activity was created.
	    nows=getDateTime();
	    
		final Button petunjuk = findViewById(R.id.petunjuk);
		petunjuk.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
            	Intent i = new Intent(MainActivity.this, Tutorial.class);
            	// Concatenating with an empty string always yields a String, so Tutorial gets the
            	// text "null" rather than a null extra if langnya were unset.
            	i.putExtra("key_lang", ""+langnya);
            	startActivity(i); 
            }
        });		
	    
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		// Loading starts here, but the ad is shown only from show_ads, and only if loading has
		// finished by then.
		mInterstitialAd.loadAd(adRequest);
		
	}	

    /**
     * Reads the first row of mode_aplikasi into modenya and langnya and shows the mode in tvmode;
     * getString runs right after moveToFirst, so the table must hold at least one row.
     */
    private void mode_lang(){
	    dbCursor=oprDatabase.selectdata(db,"SELECT mode, lang FROM mode_aplikasi ");	    
	    dbCursor.moveToFirst();	
	    	modenya = dbCursor.getString(dbCursor.getColumnIndex("mode")).toString();
	    	langnya = dbCursor.getString(dbCursor.getColumnIndex("lang")).toString();
	    	dbCursor.close();
		    
		    	modes = findViewById(R.id.tvmode);
	    		modes.setText(modenya);
    }
	

     /**
      * Rebuilds the surah list. Each row of data_surah is copied into the parallel arrays and into
      * one map whose ins_arti holds mean_surah when langnya is "eng" and arti_surah otherwise. The
      * click handler looks up dataid by list position, so dataid must stay in the same order as
      * data_map.
      */
     public void showing(){       	
		// Casting ids to a number sorts numerically, so surah 10 follows 9 rather than 1.
		dbCursor=oprDatabase.selectdata(db,"SELECT ids, surah, arti_surah, mean_surah, arab_surah FROM data_surah order by CAST(ids AS UNSIGNED)");
	    dbCursor.moveToFirst();		
					
		int jml_baris = dbCursor.getCount();
		datasurah=new String[jml_baris];
		dataarti=new String[jml_baris];
		dataid=new String[jml_baris];
		datamean=new String[jml_baris];
		dataarab=new String[jml_baris];
		data_map.clear();			
			
		for (int i = 0; i < jml_baris; i++) {	
			dataid[i] = dbCursor.getString(dbCursor.getColumnIndex("ids")).toString();			
			datasurah[i] = dbCursor.getString(dbCursor.getColumnIndex("surah")).toString();				
			dataarti[i] = dbCursor.getString(dbCursor.getColumnIndex("arti_surah")).toString();			
			datamean[i] = dbCursor.getString(dbCursor.getColumnIndex("mean_surah")).toString();
			dataarab[i] = dbCursor.getString(dbCursor.getColumnIndex("arab_surah")).toString();
	        
	        HashMap<String, String> map = new HashMap<String, String>();
	 	    map.put("ins_surah", datasurah[i]);	    
	 	    map.put("ins_id", dataid[i]);
	 	    map.put("ins_arab", dataarab[i]);
	 	    if (langnya.equals("eng")){
		 	    map.put("ins_arti", datamean[i]);
	 	    }else{
		 	    map.put("ins_arti", dataarti[i]);	 	    	
	 	    }
	 	    data_map.add(map);
	        // i is always below jml_baris inside the loop, so the cursor advances once per row.
	        if(i< jml_baris)
	        {
	            dbCursor.moveToNext();
	        } 
	
		}
		dbCursor.close();

		// Keys pair with the view ids by position: ins_id fills nosurah, ins_surah fills surah,
		// ins_arti fills ket and ins_arab fills arab.
		String[] from = new String[]{"ins_id","ins_surah","ins_arti","ins_arab"};
		adapter = new SimpleAdapter(getBaseContext(),data_map,
			R.layout.list_main, from, 
			new int[]{R.id.nosurah,R.id.surah,R.id.ket,R.id.arab});
		
		listView = findViewById(R.id.listview);			
		listView.setAdapter(null);
		
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {             	
			 	// Murottal opens Playing to play the surah's audio; any other mode opens Isi. Both
			 	// get the surah id at the clicked position and the current language.
			 	if(modenya.equals("Murottal")){						   
			 		Intent i = new Intent(MainActivity.this, Playing.class);			 		
				 	i.putExtra("key_ids", dataid[position]);
				 	i.putExtra("langs", langnya);
				 	startActivity(i);	
			 	}else
			 	{
					Intent i = new Intent(MainActivity.this, Isi.class);			 		
				 	i.putExtra("key_ids", dataid[position]);
				 	i.putExtra("langs", langnya);
				 	startActivity(i);	
			 	}				 					      					        
    		}
		
		});		
		listView.setAdapter(adapter);
         
    
	}
     
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean onChoice = false;
		modes = findViewById(R.id.tvmode);
		switch (item.getItemId()) {
		case R.id.Tahfidz:
			// The update has no WHERE clause, so it sets the mode on every row; mode_lang then
			// rereads it so tvmode and the click handler change at once.
			db.execSQL("update mode_aplikasi set mode='Tahfidz' ");
			Toast.makeText(getApplicationContext(), "Tahfidz Mode",Toast.LENGTH_LONG).show();
			mode_lang();			
			onChoice = true;
			break;

		case R.id.Murottal:
			db.execSQL("update mode_aplikasi set mode='Murottal' ");
			Toast.makeText(getApplicationContext(), "Murottal Mode",Toast.LENGTH_LONG).show();
			mode_lang();
			onChoice = true;
			break;

		case R.id.download:
			Intent i = new Intent(this, Downloadnew.class);
			startActivity(i);	
			onChoice = true;
			break;
			
		case R.id.ind:
			// The language is only written here. The list switches translation on the next
			// onResume, which reads it again.
			db.execSQL("update mode_aplikasi set lang='ind' ");
			Toast.makeText(getApplicationContext(), "Set Language to Indonesia",Toast.LENGTH_LONG).show();
			onChoice = true;
			break;	
			
		case R.id.eng:
			db.execSQL("update mode_aplikasi set lang='eng' ");
			Toast.makeText(getApplicationContext(), "Set Language to English",Toast.LENGTH_LONG).show();
			onChoice = true;
			break;	

		case R.id.removing:
			// Storing today's date makes show_ads find a match on later resumes and skip the
			// interstitial for the rest of that day.
			db.execSQL("update ads_permission set ads_date='"+nows+"' ");
			if (langnya.equals("eng")){
				Toast.makeText(getApplicationContext(), "Disable Ads",Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Hilangkan Ads",Toast.LENGTH_LONG).show();
			}
			onChoice = true;
			break;


		default:
			// Items not handled here go to the default handling, whose result is returned.
			onChoice = super.onOptionsItemSelected(item);
		}
		return onChoice;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	
	    // mode_lang must run before showing(), because showing() picks the translation column from
	    // langnya.
	    mode_lang();
	    showing();
	    
	    show_ads();
	}
	
	/**
	 * Shows the interstitial unless the stored ads_date equals nows; a date written by the
	 * removing item earlier the same day suppresses it, while any other stored value lets it show.
	 */
	public void show_ads(){
	    dbCursor=oprDatabase.selectdata(db,"SELECT ads_date FROM ads_permission ");	    
	    dbCursor.moveToFirst();	
	    	String ijin = dbCursor.getString(dbCursor.getColumnIndex("ads_date")).toString();
	    	dbCursor.close();
	    	
	    	if(!ijin.equals(nows)){
	    		displayInterstitial();
	    	}	    
	    	
	}    

    /**
     * Produces yyyy-MM-dd in the default locale, the same string stored by the removing item and
     * compared in show_ads.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}	    


	@Override
	public void onDestroy() {
		 super.onDestroy();
	     // Closes the handle opened in onCreate; no query may run after this.
	     db.close(); 
	     
	 }	

	
}

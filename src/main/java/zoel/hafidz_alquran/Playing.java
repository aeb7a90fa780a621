/*
 * Plays a surah verse by verse, showing each verse's Arabic text and translation while its audio
 * plays. onCreate reads the surah id and language from the intent, counts the surah's verses, then
 * shows and plays verse 1. Each finished track calls mainkan, which advances ayatno and repeats
 * ayat and play_fwd until the last verse. One MediaPlayer is reset before each track and released
 * when playback ends or in onDestroy.
 */
package zoel.hafidz_alquran;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.widget.TextView;

public class Playing extends Activity{
	
	/**
	 * One player is reused for every verse; reset() in play_fwd clears the previous source before
	 * the next setDataSource.
	 */
	MediaPlayer mp = new MediaPlayer();
	    
	String id_code,mp3file,id_lang;    
	private GestureDetector gestureDetector;
	private OperasiDatabase oprDatabase=null;
    private SQLiteDatabase db=null;
    private Cursor dbCursor=null;	
    /**
     * jml_ayat is the verse count plus one; ayatno is the 1-based verse currently shown and
     * played.
     */
    int jml_ayat, ayatno;	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.playing);
		 oprDatabase = new OperasiDatabase(this);
		 db=oprDatabase.getWritableDatabase();
		 	id_code = getIntent().getStringExtra("key_ids");
		 	id_lang = getIntent().getStringExtra("langs");		 	
		 jml_ayat();
		 
		 ayatno = 1;
		 ayat(ayatno);
		 play_fwd();
        
	 }
	
	 private void mainkan() {
		  
		 // With 7 verses jml_ayat is 8, so the check passes up to ayatno 6, which advances to 7
		 // and plays it; at 7 it fails and playback stops, covering verses 1 to 7.
		 if (ayatno<(jml_ayat-1)){
			 ayatno = ayatno+1;
		 }else
		 {
			 stopPlaying();
			 return;
		 }
	     ayat(ayatno);
         play_fwd();	 
	 }	
	
	 private void play_fwd() {

		 String nomor_tampung = "";
		    try {
		    	// For surah "2", verse 7 this gives id_nya "002", nomor_tampung "007" and mp3file
		    	// "2_audio/002007.mp3".
		    	nomor_tampung = String.format("%03d", ayatno);
		    	String id_nya=String.format("%03d", Integer.parseInt(id_code));
		    	mp3file = id_code+"_audio/"+id_nya+nomor_tampung+".mp3";
		    	
		    		// These surahs ship in the assets; the rest are read from external storage
		    		if(id_code.equals("55") || id_code.equals("56") 
		    			|| id_code.equals("67") || id_code.equals("1")){
                        AssetFileDescriptor afd = getAssets().openFd(mp3file);

                        mp.reset();
                        mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
                        afd.close();
                    }else {
                        // Other surahs use the same relative path under the hafalan folder of
                        // external storage.
                        String filePathku = Environment.getExternalStorageDirectory() + "/hafalan/" + mp3file;

                        mp.reset();
                        mp.setDataSource(filePathku);
                    }

		        // prepare() blocks until the file is loaded; a missing file throws before the
		        // listener is set, so the catch below ends the chain at that verse.
		        mp.prepare();
		        mp.start();

                // When the track ends the listener calls mainkan, which drives the whole verse
                // sequence.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mainkan();
                    }
                });
		    
		    } catch (Exception e) {
		        e.printStackTrace();
		    }             
	}


	
	private void ayat(int numb) {
		Typeface tf = Typeface.createFromAsset(getAssets(), "ArabicTypesetting-Regular.ttf");
		
		TextView tv_no = findViewById(R.id.txts_no); 
		TextView tv_arti = findViewById(R.id.txts_arti);	
		TextView tv_ayat = findViewById(R.id.txts_ayat); 		

		tv_ayat.setTypeface(tf);
		tv_ayat.setTextSize(50);
		tv_ayat.setGravity(Gravity.RIGHT);
		tv_arti.setTextColor(Color.DKGRAY);
	    
		// Fetches the row for this surah and verse; if none matches, the views keep their previous
		// text.
		dbCursor=oprDatabase.selectdata(db,
				"SELECT ids, nomor, ayat, terjemah, meaning FROM surah_detail WHERE ids='"+id_code+"' and nomor='"+numb+"' ");
		dbCursor.moveToFirst();		
		if(dbCursor.getCount()>0){		

			tv_no.setText(dbCursor.getString(dbCursor.getColumnIndex("nomor")).toString());
			tv_ayat.setText(dbCursor.getString(dbCursor.getColumnIndex("ayat")).toString());
			// "eng" shows the English meaning column; any other language shows terjemah.
			if(id_lang.equals("eng")) {
				tv_arti.setText(dbCursor.getString(dbCursor.getColumnIndex("meaning")).toString());
			}else{
				tv_arti.setText(dbCursor.getString(dbCursor.getColumnIndex("terjemah")).toString());							
			}
		}		
		dbCursor.close();
	}	
	
	private void jml_ayat() {
		dbCursor=oprDatabase.selectdata(db,
				"SELECT * FROM surah_detail WHERE ids='"+id_code+"' ");
		dbCursor.moveToFirst();		
		// Counts every row of the surah and adds one, the form mainkan's bound expects.
		jml_ayat=dbCursor.getCount()+1;
		dbCursor.close();
	}
	
	
    @Override
    public void onDestroy() {
	     super.onDestroy();
	     db.close();

	     // Releasing frees the native player; setting mp to null marks that it is gone.
	     if (mp != null ) {
	    	 mp.release();
	         mp=null;
	     }	     
    }

	
    private void stopPlaying() {
        mp.stop();
        mp.release();
    }
    


}

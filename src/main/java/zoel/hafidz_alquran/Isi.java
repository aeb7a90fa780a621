/*
 * Shows one verse at a time of the surah whose id comes in the key_ids extra, reading its Arabic
 * text and translation from the surah_detail table. onCreate runs jml_ayat before any navigation,
 * because swipes and the jump dialog keep ayatno below the count it sets. ayat() loads the current
 * verse and sizes the text by its length. A vertical fling moves one verse with a click sound,
 * tapping the number opens a dialog to jump to a verse, and a long press plays the verse's MP3.
 */
package zoel.hafidz_alquran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Isi extends Activity {
	private OperasiDatabase oprDatabase =null;
	private SQLiteDatabase db = null;
	private Cursor dbCursor = null;
	
	String id_code;
	String id_lang;
	/**
	 * Current verse number. It starts at 1, and the swipe handlers and the jump dialog keep it
	 * within 1 to jml_ayat-1.
	 */
	int ayatno;
	/**
	 * Set once by jml_ayat() in onCreate. For example, a surah with 7 rows gives 8, so verses 1 to
	 * 7 are reachable.
	 */
	int jml_ayat;
	String mp3file;
	private GestureDetector gestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isi);
		
		oprDatabase = new OperasiDatabase(this);
		db = oprDatabase.getWritableDatabase();

		// id_code must be a numeric string: playsnd parses it to build the file name, and ayat
		// uses it as the query key.
		id_code = getIntent().getStringExtra("key_ids");
		// Compared with "eng" in ayat to choose the meaning or terjemah column.
		id_lang = getIntent().getStringExtra("langs");
		//hitung jumlah ayat
		jml_ayat();
		
		//pertama mulai
		ayatno = 1;
		
		//panggil ayat
		ayat(ayatno);
		
		//jika klik nomor dapat diubah
		 AlertDialog.Builder dialog = new AlertDialog.Builder(Isi.this);
		 // The builder above is created once and reused on every tap. Each tap gives it a new
		 // EditText and buttons before show().
		 TextView nomers = findViewById(R.id.txts_no);
		 nomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			
					//dialogs box
					final EditText edittext = new EditText(getApplicationContext());
					edittext.setTextColor(Color.BLACK);
					edittext.setWidth(20);
					edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
					
					dialog.setMessage("Number ?");
					dialog.setView(edittext);
					dialog.setNegativeButton("Cancel", null);
					dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String NoValue = edittext.getText().toString();
							int number;
							try {
								// Empty or non-numeric input falls into the catch and shows an
								// error without moving.
								number = Integer.parseInt(NoValue);
							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(), "Error Number", Toast.LENGTH_SHORT).show();
								return;
							}
							// jml_ayat is the row count plus one, so it is the first number with
							// no row. Numbering starts at 1.
							if(number < 1 || number >= jml_ayat){
								Toast.makeText(getApplicationContext(), "Error Number", Toast.LENGTH_SHORT).show();
							}else{
								// A jump redraws the verse without the click sound that swipes
								// play.
								ayatno = number;
								ayat(ayatno);
							}
						}
					});
					// This replaces the "Cancel" negative button set above, so the dialog offers
					// "No" and "Yes".
					dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					});
					dialog.show();
			}	
				
		});
		
		 //For swipe events
		 gestureDetector = new GestureDetector(new SwipeGestureDetector());

		
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            // Touches go to the gesture detector first; any it does not consume get the default
            // handling.
            if (gestureDetector.onTouchEvent(event))
                    return true;
            else
            return super.onTouchEvent(event);
    }
    //==================================================================================
    // Private class for gestures
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
            // Swipe properties, you can change it to make the swipe
            // longer or shorter and speed
            private static final int SWIPE_MIN_DISTANCE = 50;
            /**
             * A fling that travels more than 200 pixels sideways is ignored.
             */
            private static final int SWIPE_MAX_OFF_PATH = 200;
            /**
             * Vertical speed must exceed 60 pixels per second.
             */
            private static final int SWIPE_THRESHOLD_VELOCITY = 60;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                    try {
                            float diffAbsme =  Math.abs(e1.getX() - e2.getX());
                            // Positive when the finger moved up. For example, a start y of 400 and
                            // an end y of 300 give 100, which is over 50, so onDownSwipe runs and
                            // the next verse shows.
                            float diffme =  e1.getY() - e2.getY();

                            if (diffAbsme > SWIPE_MAX_OFF_PATH)
                            {    // too far sideways, not a vertical swipe
                            }   else if (diffme > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// BOTTOM TO UP
                                    onDownSwipe();
                            }else if (-diffme > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) { // UP TO BOTTOM
                                    onUpSwipe();
                            }
                  } catch (Exception e) {
                          // nothing
                  }
                  // The fling is not reported as consumed. Any exception in the check above is
                  // swallowed, and the fling has no effect.
                  return false;
            }
			
			 @Override
			 public void onLongPress(MotionEvent e) {
			// Only ids "55", "56", "67" and "1" play from bundled assets; every other id plays
			// from external storage.
			if (id_code.equals("55") || id_code.equals("56") || id_code.equals("67") || id_code.equals("1")){ 
							//surat bawaan dari assets
							playsnd("snd");
						}else{
							//jika surat dari download
							playsnd("ext");
						}

			 
			 }
    }
	
	private void onDownSwipe() {
		// Advances only while a next row exists. At the last verse there is no click, and the same
		// verse is redrawn.
		if(ayatno < (jml_ayat-1)){
			playsnd("click");
			ayatno++;
				
		}
		ayat(ayatno);
	}

	private void onUpSwipe() {
		// Stops at verse 1. At verse 1 the swipe just redraws it.
		if(1<ayatno){
			playsnd("click");
			ayatno--;
				
		}
		ayat(ayatno);
	}
	
	/**
	 * "snd" reads from assets, "ext" reads from external storage, and anything else plays the
	 * click sound. Example: id_code "2", ayat 5 gives "2_audio/002005.mp3". A new MediaPlayer is
	 * created on every call and is released when it finishes or fails.
	 */
	private void playsnd(String pil){
		//playing MP3
		final MediaPlayer mp = new MediaPlayer();
		try {
			
				// Pads to three digits; for example, verse 5 becomes "005".
				String formatted = String.format("%03d", ayatno);
				// A non-numeric id_code throws here, and the catch below releases the player.
				String format_name = String.format("%03d", Integer.parseInt(id_code));

				if(pil.equals("snd")){
					mp3file=id_code+"_audio/"+format_name+""+formatted+".mp3";
					mp.reset();
					AssetFileDescriptor afd = getAssets().openFd(mp3file);
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					
				}else if(pil.equals("ext")){
				//download
					mp3file=id_code+"_audio/"+format_name+""+formatted+".mp3";
					// The file is read from external storage, at
					// hafalan/<id>_audio/<surah><verse>.mp3.
					String filePath = Environment.getExternalStorageDirectory() + "/hafalan/"+mp3file;
					mp.reset();
					mp.setDataSource(filePath);
						
				}else{
					mp3file="keyclick.mp3";
					mp.reset();
					AssetFileDescriptor afdd = getAssets().openFd(mp3file);
					mp.setDataSource(afdd.getFileDescriptor(), afdd.getStartOffset(), afdd.getLength());
					afdd.close();
				}
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare() loads the source synchronously on the calling thread before start().
			mp.prepare();
			mp.start();
			} catch (Exception e) {
				e.printStackTrace();
				mp.release();
			}
        
	}
	private void ayat(int numb){
	
			 // The font is loaded from assets again on every verse change.
			 Typeface tf = Typeface.createFromAsset(getAssets(), "ArabicTypesetting-Regular.ttf");
			 TextView tv_no = findViewById(R.id.txts_no);
			 TextView tv_arti = findViewById(R.id.txts_arti);
			 TextView tv_ayat = findViewById(R.id.txts_ayat);
			 tv_ayat.setTypeface(tf);
			 tv_ayat.setGravity(Gravity.RIGHT);
			 tv_arti.setTextColor(Color.DKGRAY);
			 
			// Looks up the single row matching the surah id and the verse number.
			dbCursor = db.rawQuery("SELECT ids, nomor, ayat, terjemah, meaning FROM surah_detail WHERE ids=? and nomor=? ", new String[] { id_code, String.valueOf(numb) });
			dbCursor.moveToFirst();

			// With no matching row, the text views keep the previous verse's text, and the sizing
			// below uses that text.
			if(dbCursor.getCount()>0) {	

			tv_no.setText(dbCursor.getString(dbCursor.getColumnIndex("nomor")).toString());
			tv_ayat.setText(dbCursor.getString(dbCursor.getColumnIndex("ayat")).toString());
	
			if(id_lang.equals("eng")){
				tv_arti.setText(dbCursor.getString(dbCursor.getColumnIndex("meaning")).toString());
			}else{
				tv_arti.setText(dbCursor.getString(dbCursor.getColumnIndex("terjemah")).toString());
			}

			}
			dbCursor.close();
			
			
				//set font size
				if(tv_ayat.length()>500){
						// The size steps down as the Arabic text gets longer. For example, 420
						// characters fails the 450 test but passes 400, giving 31 for the verse
						// and 13 for the translation. Text of 220 characters or fewer gets 50 and
						// 19.
						tv_ayat.setTextSize(27);
						tv_arti.setTextSize(10);
					}else if(tv_ayat.length()>450){
						tv_ayat.setTextSize(29);
						tv_arti.setTextSize(12);
					}else if(tv_ayat.length()>400){
						tv_ayat.setTextSize(31);
						tv_arti.setTextSize(13);
					}else if(tv_ayat.length()>350){
						tv_ayat.setTextSize(33);
						tv_arti.setTextSize(14);
					}else if(tv_ayat.length()>300){
						tv_ayat.setTextSize(35);
						tv_arti.setTextSize(16);
					}else if(tv_ayat.length()>220){
						tv_ayat.setTextSize(35);
						tv_arti.setTextSize(17);
					}else{
						tv_ayat.setTextSize(50);
						tv_arti.setTextSize(19);
					}

			
	}
	private void jml_ayat(){
			dbCursor = db.rawQuery("SELECT * FROM surah_detail WHERE ids=? ", new String[] { id_code });
			dbCursor.moveToFirst();	
			// Stores the row count plus one; for example, 7 rows give 8.
			jml_ayat = dbCursor.getCount() +1;
			dbCursor.close();

	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the database opened in onCreate; the cursors are closed after each query.
		db.close();
	}

}

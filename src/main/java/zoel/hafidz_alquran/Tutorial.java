/*
 * Shows a fixed six-point help screen, in English when the caller passes key_lang "eng" and in
 * Indonesian otherwise. The texts are set once in onCreate, and the database handle opened there
 * is closed in onDestroy.
 */
package zoel.hafidz_alquran;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class Tutorial extends Activity {
	
	static String in_desc = "user";
	static String in_sts = "sts";
	String iddrivervalue, id_lang="ind";
	
	private ProgressDialog pDialog;
	private OperasiDatabase oprDatabase=null;
    private SQLiteDatabase db=null;
    private Cursor dbCursor=null;

    JSONArray str_json = null;

	List<HashMap<String, String>> data_maps = new ArrayList<HashMap<String, String>>();		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);

		oprDatabase = new OperasiDatabase(this);
		// The handle is opened even though the help texts come only from the strings below;
		// onDestroy closes it.
		db=oprDatabase.getWritableDatabase();
		
	 	// The "ind" default of the field is replaced by whatever the intent carries; MainActivity
	 	// builds this extra by string concatenation.
	 	id_lang = getIntent().getStringExtra("key_lang");
	 	
		TextView no1 = findViewById(R.id.tutnomer1); 
		TextView no2 = findViewById(R.id.tutnomer2);
		TextView no3 = findViewById(R.id.tutnomer3);
		TextView no4 = findViewById(R.id.tutnomer4);
		TextView no5 = findViewById(R.id.tutnomer5);
		TextView no6 = findViewById(R.id.tutnomer6);
		
		// Any value other than "eng" falls through to the Indonesian texts, matching the "ind" and
		// "eng" values MainActivity stores.
		if (id_lang.equals("eng")){
			no1.setText("1. Menu Setting(top right) to control the app");
			no2.setText("2. Menu Optional Language (English/ Indonesian)");				
			// Each \n\t\t starts an indented sub-line inside the same TextView, listing the
			// gestures of the Tahfidz screen.
			no3.setText("3. Menu Tahfidz for  Learning dan memorizing Qur'an \n\t\t- Touch screen up/down to get the next verse/ before. \n\t\t- Long Click on screen to listen the verse shown. \n\t\t- Touch number on the top to get the verse desired.");
			no4.setText("4. Menu Murottal to listen Qur'an and read the meaning. ");
			no5.setText("5. Menu Download to download Surah and the sound.");
			no6.setText("6. No Ads 1 Day removing ads for 1 day");							
		}else{
			no1.setText("1. Menu Setting(Pojok Kanan Atas) berguna untuk kontrol aplikasi");
			no2.setText("2. Menu Pilihan Bahasa (Indonesia/ Inggris)");				
			no3.setText("3. Menu Tahfidz Untuk Hafalan Qur'an \n\t\t- Geser Keatas / Kebawah Untuk ayat selanjutnya/ sebelumnya. \n\t\t- Tekan/Sentuh layar agak lama untuk mendengarkan. \n\t\t- Tekan/Sentuh nomor(atas) untuk menuju ke ayat yang diinginkan/ pencarian ayat.");
			no4.setText("4. Menu Murottal untuk mendengarkan ayat Qur'an dan melihat arti/terjemah ");
			no5.setText("5. Menu Download untuk mendownload Surat berserta bacaan.");
			// The escaped quotes show the menu item's name in quotation marks.
			no6.setText("6. \"No Ads 1 Day\" untuk menghilangkan ads selama 1 hari.");
		}

	}	
	

	@Override
	public void onDestroy() {
		 super.onDestroy();
	     // Closes the handle opened in onCreate when the screen is destroyed.
	     db.close();      
	 }    
	
}

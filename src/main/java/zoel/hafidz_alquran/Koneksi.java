package zoel.hafidz_alquran;

//untuk mengetahui url
public class Koneksi {

	/**
	 * Returns the base URL that Downloadnew appends page names to. It ends with "/".
	 */
	public String isi_koneksi(){
		return "http://quran-host.example/hafalan/";

	}
}

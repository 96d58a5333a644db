/*
 * Fetches one JSON feed from the server and copies its sections into the app's SQLite database,
 * saving the images it references as files or Base64 text. Start builds the request from a
 * language code and version numbers, then walks the sections in a fixed order: news categories,
 * news, exhibitors, exhibitor categories, banners, fuorisalone events, patches, centenario, and
 * last the new version numbers. Some sections are skipped when the server sends the "up_to_date"
 * marker instead of an array. All writes share the db connection opened in the constructor, and
 * Start closes it, so each Parser serves one Start call. The image helpers open each URL twice:
 * once to read the bitmap's size, once to decode it, optionally scaled by calculateInSampleSize.
 */
package it.beltalor.eicma.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import it.beltalor.eicma.R;
import it.beltalor.eicma.fuorisalone.Element_FuoriSalone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	/**
	 * Marker the server sends in place of a section's array when the client already holds that
	 * data; each checked section compares it with equalsIgnoreCase.
	 */
	private String UTD = "up_to_date";
	private String NEWS_CAT = "news-categories";
		/**
		 * Keys indented under a section name are read from the objects inside that section, not
		 * from the top-level JSON.
		 */
		private String NEWS_ID = "id";
		private String NEWS_NAME = "name";
	
	private String NEWS = "news";
		private String NEWS_DATE = "date";
		private String NEWS_TITLE = "title";
		private String NEWS_URL = "url";
		private String NEWS_IMAGE = "image";
			/**
			 * Keys of the nested "image" object of a news item.
			 */
			private String NEWS_THUMB = "thumb";
			private String NEWS_INTERNAL = "internal";
		private String NEWS_VIDEO = "video";
		private String NEWS_C = "categories";
		
	private String ESPOSITORI_ID = "id";
	private String ESPOSITORI_NAME = "name";
	private String ESPOSITORI_LOGO = "logo";
	private String ESPOSITORI_PAVILION = "pavilion";
	private String ESPOSITORI_STAND = "stand";
	private String ESPOSITORI_COORDS = "coords";
	private String ESPOSITORI = "exibitors";
	private String ESPOSITORI_PDF = "pdf";
	private String ESPOSITORI_ADDRESS = "address";
	private String ESPOSITORI_CITY = "city";
	private String ESPOSITORI_ZIP = "zip";
	private String ESPOSITORI_PROVINCE = "province";
	private String ESPOSITORI_COUNTRY = "country";
	private String ESPOSITORI_PHONE = "phone";
	private String ESPOSITORI_FAX = "fax";
	private String ESPOSITORI_EMAIL = "email";
	private String ESPOSITORI_WEB = "website";
	private String ESPOSITORI_EID = "expopage_id";
	private String ESPOSITORI_GP = "green_planet";
	private String ESPOSITORI_CUSTOM = "custom";
	private String ESPOSITORI_CENT = "centenario";
	private String ESPOSITORI_TBS = "temporary_bikers_shop";
	private String ESPOSITORI_CAT = "categories";
	private String ESPOSITORI_AREAS = "areas";
	private String ESPOSITORI_IMG = "images";
	
	private String ESPOSITORI_CATEGORIE = "exibitors-categories";
	private String ESPOSITORI_CATEGORIE_ID = "id";
	private String ESPOSITORI_CATEGORIE_NAME = "name";
	private String ESPOSITORI_CATEGORIE_PARENT = "parent";
	
	private String CENTENARIO = "centenario";
	private String CENTENARIO_IMG = "images";
	private String CENTENARIO_URL = "url";
	private String CENTENARIO_TITLE = "title";
	private String CENTENARIO_TEXT = "text";
	
	private String BANNER = "banners";
	private String BANNER_IMG = "image";
	private String BANNER_ID = "id";
	
	private String FUORISALONE = "fuorisalone";
	private String FUORISALONE_ID = "id";
	private String FUORISALONE_NAME = "name";
	private String FUORISALONE_ED = "event_date";
	private String FUORISALONE_H = "h";
	private String FUORISALONE_M = "m";
	
	private String PATCHES = "patches";
		private String PATCHES_ID = "id";
		private String PATCHES_IMG = "image";
		private String PATCHES_INT = "internal";
		private String PATCHES_THU = "thumb";
		private String PATCHES_TYPE = "type";
	
	/**
	 * Top-level keys read at the end of Start; getString throws JSONException if any is absent,
	 * which cancels the whole transaction.
	 */
	private String NEWS_VERSION = "news-version";
	private String EXI_VERSION = "exibitors-version";
	private String MAP_VERSION = "map-version";
	private String BANNERS_VERSION = "banners-version";
	private String PATCHES_VERSION = "patches-version";
	
	
    private JsonHelper jParser;
    /**
     * Writable connection opened in the constructor; Start commits or rolls back on it and then
     * closes it without reopening.
     */
    private SQLiteDatabase db;
    private Database database;
    private Context ctx;
    

    /**
     * Opens the writable database at once, so building a Parser already touches disk.
     */
    public Parser(Context _ctx) {
    	ctx = _ctx;
    	database = new Database(ctx);
    	db = database.getWritableDatabase();
    }

    /**
     * news_asc and espo_asc are id thresholds: news or exhibitors whose numeric id is at or below
     * them are neither downloaded nor inserted. The version numbers go into the request so the
     * server can answer unchanged sections with the up_to_date marker.
     */
    public void Start(String v_lang, int v_news_version, int v_exibitors_version, int v_banner_version, int v_patchers_version, int news_asc, int espo_asc) throws JSONException {
    	
    	jParser = new JsonHelper();
	// With language "it" and versions 3, 5 and 2 the query part reads
	// "language=it&news_version=3&exibitors_version=5&patchers_version=2&force=0&banners_device=phone",
	// appended to the url_eicma resource.
	JSONObject json = jParser.getJSONFromUrl(ctx.getString(R.string.url_eicma)+"language="+v_lang+"&news_version="+v_news_version+"&exibitors_version="+v_exibitors_version+"&patchers_version="+v_patchers_version+"&force=0&banners_device=phone");
        
        // One transaction: a failure part-way leaves the stored data and versions as they were.
        db.beginTransaction();
        try {	
        	database = new Database(ctx);
        	Log.d("", "_json "+ctx.getString(R.string.url_eicma)+"language="+v_lang+"&news_version="+v_news_version+"&exibitors_version="+v_exibitors_version+"&patchers_version="+v_patchers_version+"&force=0&banners_device=phone");
    	    	
    	    	// A changed category list arrives as an array; the query_d_c statement runs once
    	    	// before every category is inserted through the query_i_nc format string.
    	    	if(!json.getString(NEWS_CAT).equalsIgnoreCase(UTD)) { //CATEGORIE NEWS 
        	    	JSONArray Array_NewsCategories = json.getJSONArray(NEWS_CAT);
        	    	
        	    	db.execSQL(ctx.getString(R.string.query_d_c));
        	    	
        	    	for(int i = 0; i < Array_NewsCategories.length(); i++){
        	    		JSONObject c = Array_NewsCategories.getJSONObject(i);
        	    		String id_news_cat = c.getString(NEWS_ID);
        	    		String name_news_cat = c.getString(NEWS_NAME);
        	    		
        	    		Log.d("", "_parser_menu "+name_news_cat);
        	    		db.execSQL(String.format(ctx.getString(R.string.query_i_nc), escapeQuotes(id_news_cat), escapeQuotes(name_news_cat)));
        	    		
        	    	}
    	    	}
        	
        	// Declared outside the loops, so these keep their values from the previous news item:
        	// an item with an empty categories array is stored with the category of the item
        	// before it.
        	String id_news, img_blob = null, image;
    	    	String id_cat = null, name_cat = null;
    	    	
        	if(!json.getString(NEWS).equalsIgnoreCase(UTD)) { //NEWS 
        	    	JSONArray Array_News = json.getJSONArray(NEWS);
        	    	
        	    	for(int i = 0; i < Array_News.length(); i++){
        	    		JSONObject c = Array_News.getJSONObject(i);
        	    		
        	    		id_news = c.getString(NEWS_ID);
        	    		String date_news = c.getString(NEWS_DATE);
        	    		String title_news = c.getString(NEWS_TITLE);
        	    		String url_news = c.getString(NEWS_URL);
        	    		
        	    		JSONObject img = c.getJSONObject(NEWS_IMAGE);
        	    				    		
        	    		image = img.getString(NEWS_THUMB);
        	    		String image_i = img.getString(NEWS_INTERNAL);
        	    		
        			// Only ids above the threshold get an image; with news_asc 40, id 41 is
        			// fetched and id 40 is not. A non-numeric id throws NumberFormatException,
        			// which the JSONException catch does not handle, so the transaction rolls back
        			// and the exception leaves Start.
        			if ( !(Integer.parseInt(id_news) <= news_asc)) {
        	    			img_blob = downloadImage(ctx.getString(R.string.url_img)+image, "news_"+id_news, 1);
        	    			Log.d("", "_parser_news "+ctx.getString(R.string.url_img)+image);
        			}
        	    		
        	    		String video_news = c.getString(NEWS_VIDEO);
        	    		
        	    		JSONArray Array_cat = c.getJSONArray(NEWS_C);
        	    		
        	    		// Each pass overwrites id_cat and name_cat, so for categories [{id 2}, {id
        	    		// 5}] only 5 and its name reach the row.
        	    		for(int j = 0; j < Array_cat.length(); j++){
            	    		JSONObject c_c = Array_cat.getJSONObject(j);
            	    		id_cat = c_c.getString(NEWS_ID);
        	    			name_cat = c_c.getString(NEWS_NAME);
        	    		}
        	    		
        	    		
        	    		if ( !(Integer.parseInt(id_news) <= news_asc) ) {
        	    			// The first format argument is "news_" plus the language code, for
        	    			// example news_it, so each language's news goes through a different
        	    			// name in the query_i_n statement.
        	    			db.execSQL(String.format(ctx.getString(R.string.query_i_n), "news_"+v_lang, escapeQuotes(id_news), escapeQuotes(date_news), escapeQuotes(title_news), escapeQuotes(url_news), escapeQuotes(img_blob), escapeQuotes(video_news), escapeQuotes(id_cat), escapeQuotes(name_cat), escapeQuotes(image_i)));
        	    		}
        	    	}        	    		
        	}
    	    	
        	if(!json.getString(ESPOSITORI).equalsIgnoreCase(UTD)) { //ESPOSITORI
        		JSONArray Array_Esp = json.getJSONArray(ESPOSITORI);
        	
        		for(int i = 0; i < Array_Esp.length(); i++){
    	    			JSONObject c = Array_Esp.getJSONObject(i);
    	    		
    	    			String id_esp = c.getString(ESPOSITORI_ID);
    	    			// Quotes are doubled here, so name_esp is passed to query_i_espo without
    	    			// escapeQuotes to avoid doubling them twice.
    	    			String name_esp = c.getString(ESPOSITORI_NAME).replaceAll("'", "''");
    	    			String logo_esp = c.getString(ESPOSITORI_LOGO);           	    		
    	    			String pavilion = c.getString(ESPOSITORI_PAVILION);
    	    			String stand = c.getString(ESPOSITORI_STAND);
    	    	
	    	    		// The coords JSON is flattened to bare numbers. Tracing
	    	    		// {"0":{"x":10,"y":20,"w":30,"h":40}}: braces and brackets go, "0" goes
	    	    		// leaving a leading colon, the key labels go, giving ":10,20,30,40".
	    	    		String coords = c.getString(ESPOSITORI_COORDS);
	    	    		coords = coords.replaceAll("\\{","");
	    	    		coords = coords.replaceAll("\\}","");
	    	    		coords = coords.replaceAll("\\[","");
	    	    		coords = coords.replaceAll("\\]","");
	    	    		coords = coords.replaceAll("\"0\"","");
	    	    		coords = coords.replaceAll("\"1\"","");
	    	    		coords = coords.replaceAll("\"2\"","");
	    	    		coords = coords.replaceAll("\"3\"","");
	    	    		
	    	    		coords = coords.replaceAll("\"x\":","");
	    	    		coords = coords.replaceAll("\"y\":","");
	    	    		coords = coords.replaceAll("\"w\":","");
	    	    		coords = coords.replaceAll("\"h\":","");
	    	    		
	    	    		// An empty coords value such as "[]" strips down to "" and stores no
	    	    		// coordinates.
	    	    		if (!coords.equalsIgnoreCase("")) {
	    	    			// Continuing the trace, splits is [":10","20","30","40"]; the colon is
	    	    			// removed below, and the values are passed in the order splits[3],
	    	    			// splits[2], splits[0], splits[1], that is 40, 30, 10, 20 when the
	    	    			// keys arrive as x, y, w, h. Fewer than four values throws
	    	    			// ArrayIndexOutOfBoundsException and rolls everything back.
	    	    			String[] splits = coords.split(",");
		    	    		
		    	    		if ( !(Integer.parseInt(id_esp) <= espo_asc) ) {
		    	    			db.execSQL(String.format(ctx.getString(R.string.query_i_coords), escapeQuotes(id_esp), escapeQuotes(splits[3].replaceAll(":","").replaceAll("\"x\"","")), escapeQuotes(splits[2].replaceAll(":","").replaceAll("\"y\"","")), escapeQuotes(splits[0].replaceAll(":","").replaceAll("\"w\"","")), escapeQuotes(splits[1].replaceAll(":","").replaceAll("\"h\"",""))));
		    	    		}
	    	    		}    	    		
    	    	    		
    	    	    		String pdf = c.getString(ESPOSITORI_PDF);
    	    	    		// These four fields are quote-doubled here and passed raw to
    	    	    		// query_i_espo, like name_esp.
    	    	    		String address = c.getString(ESPOSITORI_ADDRESS).replaceAll("'", "''");;
    	    	    		String city = c.getString(ESPOSITORI_CITY).replaceAll("'", "''");;
    	    	    		String zip = c.getString(ESPOSITORI_ZIP);
    	    	    		String province = c.getString(ESPOSITORI_PROVINCE).replaceAll("'", "''");;
    	    	    		String country = c.getString(ESPOSITORI_COUNTRY).replaceAll("'", "''");
    	    	    		String phone = c.getString(ESPOSITORI_PHONE);
    	    	    		String fax = c.getString(ESPOSITORI_FAX);
    	    	    		String email = c.getString(ESPOSITORI_EMAIL);
    	    	    		String website = c.getString(ESPOSITORI_WEB);
    	    	    		String expopage_id = c.getString(ESPOSITORI_EID);
    	    	    		String green_planet = c.getString(ESPOSITORI_GP);
    	    	    		String custom = c.getString(ESPOSITORI_CUSTOM);
    	    	    		String centenario = c.getString(ESPOSITORI_CENT);
    	    	    		String tbs = c.getString(ESPOSITORI_TBS);
        	    		
	    	    		// Writes one query_i_c row per category id of a new exhibitor.
	    	    		JSONArray Array_esp_cat = c.getJSONArray(ESPOSITORI_CAT);
	    	    		for(int k = 0; k < Array_esp_cat.length(); k++){
	        			String categories = Array_esp_cat.getString(k);
	        			if ( !(Integer.parseInt(id_esp) <= espo_asc) ) {
	        				db.execSQL(String.format(ctx.getString(R.string.query_i_c), escapeQuotes(id_esp), escapeQuotes(categories)));
	        			}
	    	    		}
	    	    		
	    	    		JSONArray Array_areas = c.getJSONArray(ESPOSITORI_AREAS);
	    	    		for(int k = 0; k < Array_areas.length(); k++){
				   String areas = Array_areas.getString(k);
	    	    		}
	    	    		
	    	    		JSONArray Array_images = c.getJSONArray(ESPOSITORI_IMG);
	    	    		// Flag stored in the exhibitor row: 1 when the exhibitor has at least one
	    	    		// gallery image, 0 otherwise.
	    	    		int img_ck;	    	    		
	    	    		if ( Array_images.length() == 0 ) img_ck = 0;
	    	    		else img_ck = 1;
	    	    		
	    	    				    	    		
	    	    		for(int k = 0; k < Array_images.length(); k++){
	    	    			String images = Array_images.getString(k);
	    	    			if ( !(Integer.parseInt(id_esp) <= espo_asc) ) {
	    	    				db.execSQL(String.format(ctx.getString(R.string.query_i_img), escapeQuotes(id_esp), escapeQuotes(images)));
	    	    			}
	    	    		}
	    	    		
	    	    			if ( !(Integer.parseInt(id_esp) <= espo_asc) ) {
	    	    				// The logo is scaled toward 110x110 and saved as
	    	    				// img_espo_<id>.png; downloadImage returns that file name, or null
	    	    				// on any failure.
	    	    				String img_logo = downloadImage(ctx.getString(R.string.url_img)+logo_esp, "espo_"+id_esp, 1);
	    	    				db.execSQL(String.format(ctx.getString(R.string.query_i_espo), escapeQuotes(id_esp), name_esp, escapeQuotes(img_logo), escapeQuotes(pavilion), escapeQuotes(stand), escapeQuotes(pdf), address, city, escapeQuotes(zip), province, country, escapeQuotes(phone), escapeQuotes(fax), escapeQuotes(email), escapeQuotes(website), escapeQuotes(expopage_id), escapeQuotes(green_planet), escapeQuotes(custom), escapeQuotes(centenario), "0", img_ck, escapeQuotes(tbs)));
	    	    			}
    	    		}
        	}
    	    	
        	
        	// Exhibitor categories are rebuilt in full: query_d_ec runs first, then every entry is
        	// inserted.
        	if(!json.getString(ESPOSITORI_CATEGORIE).equalsIgnoreCase(UTD)) { //ESPOSITORI CATEGORIE 
	    		db.execSQL(ctx.getString(R.string.query_d_ec));
   	    		
        		JSONArray Array_ec = json.getJSONArray(ESPOSITORI_CATEGORIE);
        	
	    		for(int i = 0; i < Array_ec.length(); i++){
	    			JSONObject c = Array_ec.getJSONObject(i);
	    	    		
	    			String id_ec = c.getString(ESPOSITORI_CATEGORIE_ID);
	    	    	String name_ec = c.getString(ESPOSITORI_CATEGORIE_NAME).replaceAll("'", "''");
	    	    	String parent_ec = c.getString(ESPOSITORI_CATEGORIE_PARENT);
	    	    		// Parent arrives as an array text: "[12]" becomes "12", "[3,4]" becomes
	    	    		// "3,4", and "[]" becomes "" and is then stored as 0.
	    	    		parent_ec = parent_ec.replaceAll("\\[","");
	    	    		parent_ec = parent_ec.replaceAll("\\]","");
	    	    		
	    	    		if (parent_ec.length() == 0) parent_ec = "0";
	    	    				
	    	    	db.execSQL(String.format(ctx.getString(R.string.query_i_ec), escapeQuotes(id_ec), name_ec, escapeQuotes(parent_ec)));
	    		}
        	}
    		
    		// Banners have no up_to_date check; if the value is not an array, getJSONArray throws
    		// and the whole update rolls back.
    		JSONArray Array_Banners = json.getJSONArray(BANNER);
    		
    		for(int i = 0; i < Array_Banners.length(); i++){
			JSONObject c = Array_Banners.getJSONObject(i);
				
			String b_img = c.getString(BANNER_IMG);
			String b_id = c.getString(BANNER_ID);
				
			// The returned Base64 is not kept; each call overwrites the same banner.png, so after
			// the loop the file holds the last banner's image.
			banner(b_img);
				
			db.execSQL(String.format(ctx.getString(R.string.query_u_sb), escapeQuotes(b_id), escapeQuotes(b_img)));
    		}
    		
    		
    		// Fuorisalone events are rebuilt on every run, with no up_to_date check.
    		db.execSQL(ctx.getString(R.string.query_d_f));
    		
    		JSONArray Array_fs = json.getJSONArray(FUORISALONE);
		
    		for(int i = 0; i < Array_fs.length(); i++){
    			JSONObject c = Array_fs.getJSONObject(i);
    	    		
    			String id_fs = c.getString(FUORISALONE_ID);
    			String name_fs = c.getString(FUORISALONE_NAME).replaceAll("'", "''");;
    			String event_date_fs = c.getString(FUORISALONE_ED);          	    		
    			String h_fs = c.getString(FUORISALONE_H);
    			String m_fs = c.getString(FUORISALONE_M);
    			
    			// Joins the event date and the hour and minute as "<event_date> h:m" before
    			// handing it to getGregorianCalendar; the day of month taken from the result is
    			// stored beside the text.
    			String date_fs = event_date_fs+" "+h_fs+":"+m_fs;
    			
    			GregorianCalendar greg = Element_FuoriSalone.getGregorianCalendar(date_fs);
    			int day_fs = greg.get(Calendar.DAY_OF_MONTH);
    			
    			db.execSQL(String.format(ctx.getString(R.string.query_i_f), escapeQuotes(id_fs), name_fs, escapeQuotes(date_fs), day_fs));
    		}
    		
    		// Patches use bound parameters, so values need no quote doubling; the thumbnail is
    		// stored as Base64 text scaled toward 100x100, or null if the download fails.
    		if(!json.getString(PATCHES).equalsIgnoreCase(UTD)) { //PATCHES
    			JSONArray Array_p = json.getJSONArray(PATCHES);
    			db.execSQL("DELETE FROM photopatch");
    			for(int i = 0; i < Array_p.length(); i++){
    				JSONObject c = Array_p.getJSONObject(i);
    				JSONObject img = c.getJSONObject(PATCHES_IMG);
    				db.execSQL("INSERT INTO photopatch VALUES (?, ?, ?, ?)", new Object[] { c.getString(PATCHES_ID), img.getString(PATCHES_INT), saveimage(ctx.getString(R.string.url_img)+img.getString(PATCHES_THU)), c.getString(PATCHES_TYPE) });
    			}
    		}
    		
    		// The centenario object is always required; its text goes into settings and its
    		// gallery is cleared and refilled every run.
    		JSONObject cento = json.getJSONObject(CENTENARIO); //CENTENARIO
    		db.execSQL("UPDATE settings SET cento = ?", new Object[] { cento.getString(CENTENARIO_TEXT) });
    		db.execSQL("DELETE FROM gallery_cento");
    		JSONArray Array_cento = cento.getJSONArray(CENTENARIO_IMG);
    		for(int i = 0; i < Array_cento.length(); i++){
    			// Unscaled (type 0) and cached by index as img_cento_<i>.png, so a file left from
    			// an earlier run under the same index is reused without downloading; rows are
    			// numbered from 1.
    			String img_cento = downloadImage(ctx.getString(R.string.url_img)+Array_cento.getJSONObject(i).getString(CENTENARIO_URL), "cento_"+i, 0);
    			db.execSQL("INSERT INTO gallery_cento VALUES (?, ?)", new Object[] { i+1, img_cento });
    		}
    		
    		
    		String nv = json.getString(NEWS_VERSION); 
    		String ev = json.getString(EXI_VERSION); 
    		String mv = json.getString(MAP_VERSION); 
    		String bv = json.getString(BANNERS_VERSION);
    		String pv = json.getString(PATCHES_VERSION); 
    		
    		// Versions are written last, so they change only when every section above has been
    		// stored; query_u_nw receives the news, exhibitor and patches versions.
    		db.execSQL(String.format(ctx.getString(R.string.query_u_nw), escapeQuotes(nv), escapeQuotes(ev), escapeQuotes(pv)));
    		
    		// Reached only without an exception; a caught JSONException skips it, so
    		// endTransaction discards every change, and the connection is closed in every case.
    		db.setTransactionSuccessful();
        } catch (JSONException e) { e.printStackTrace(); }
        finally { db.endTransaction(); db.close(); }
    }
    
    
    /**
     * Doubles single quotes for SQL string literals: O'Neil becomes O''Neil. Null stays null,
     * which String.format then writes as the text "null".
     */
    private static String escapeQuotes(String value) {
    	if (value == null) return null;
    	return value.replace("'", "''");
    }
    
    
    /**
     * Returns a file name under the app's files/img directory, caching by id: when the file
     * exists, no network call is made and the name is still returned. type 1 scales toward
     * 110x110, any other value keeps full size. Any exception, including a missing img directory,
     * returns null.
     */
    private String downloadImage(String img_url, String id, int type) {
    	String bm = null;
    	
    	
		try {
			String imgPath = ctx.getFilesDir().getAbsolutePath() + File.separator + "img";
			
			String imgFile = "/img_"+id+".png";
			
			File imgDir = new File(imgPath + imgFile);
					
			if(!imgDir.exists()) {
			
			    URL url = new URL(img_url);
		
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inPurgeable = true;
			    options.inInputShareable = true;
			    
			    // First pass fills outWidth and outHeight without allocating pixels; the stream it
			    // reads is used up, so a second connection is opened for the real decode.
			    options.inJustDecodeBounds = true;
			    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			    BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
			    
			    if (type == 1) options.inSampleSize = calculateInSampleSize(options, 110, 110);
	
			    options.inJustDecodeBounds = false;
				   
			    Bitmap bm_tmp = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
			    
			    OutputStream fos = new FileOutputStream(imgPath+imgFile);
			    
			    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			    
			    // Written as JPEG at quality 100 via an in-memory buffer, then copied into the
			    // file.
			    bm_tmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
			    byte[] byteArray = outstream.toByteArray();
			    fos.write(byteArray);
			    
			    
			    fos.close();
			    }
			    	
			    bm = "img_"+id+".png";
		} catch (Exception e) {}
		
		return bm;
	}
    
    
    /**
     * Same two-pass decode as downloadImage but scaled toward 100x100 and never cached or written
     * to disk; returns the JPEG bytes as Base64 with DEFAULT flags, which insert line breaks, or
     * null on any failure.
     */
    private String saveimage(String img_url) {
    	String bm = null;
		
		try {
		    URL url = new URL(img_url);
	
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPurgeable = true;
		    options.inInputShareable = true;
		    
		    options.inJustDecodeBounds = true;
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		    BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
		    options.inSampleSize = calculateInSampleSize(options, 100, 100);

		    options.inJustDecodeBounds = false;
			   
		    Bitmap bm_tmp = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
		    
		    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		    
		    bm_tmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
		    byte[] byteArray = outstream.toByteArray();
		    bm_tmp = null;
	    		
		    bm = Base64.encodeToString(byteArray, Base64.DEFAULT);
			    	
		} catch (Exception e) {}
	
		return bm;
	}
    
    
    /**
     * Decodes at full size, overwrites banner.png under the app's databases directory, and returns
     * the same bytes as Base64; returns null if any step throws.
     */
    private String banner(String img_url) {
    	String bm = null;
	
		try {
		    URL url = new URL(img_url);
	
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPurgeable = true;
		    options.inInputShareable = true;
		    
		    options.inJustDecodeBounds = true;
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		    BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);

		    options.inJustDecodeBounds = false;
			   
		    Bitmap bm_tmp = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
		    		
		    OutputStream fos = new FileOutputStream("/data/data/it.beltalor.eicma/databases/banner.png");
		    
		    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		    
		    bm_tmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
		    byte[] byteArray = outstream.toByteArray();
		    fos.write(byteArray);
		    
		    
		    fos.close();
		    	
		    bm = Base64.encodeToString(byteArray, Base64.DEFAULT);
		} catch (Exception e) {}
		
		return bm;
	}
    
    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For
     * 800x600 with 110x110: halves are 400 and 300; factor 2 gives 200 and 150, still above 110,
     * so 4; factor 4 gives 100, not above 110, so 4 is returned and the image decodes to 200x150.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only when one side exceeds the request; otherwise, or when the size is unknown, 1 means
        // no scaling. For 100x500 the loop never runs because half the width, 50, is below 110.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}

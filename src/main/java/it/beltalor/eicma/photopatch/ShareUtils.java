/*
 * Static helpers for sharing and saving images. Two shareBtn overloads open a system chooser for
 * ACTION_SEND, one with text only and one with a JPEG stream plus text. saveImage downloads an
 * image and writes it to a file as JPEG. getOutputFile builds paths in a folder on external
 * storage. The Facebook and Twitter sharers open each service's web share page through
 * ACTION_VIEW.
 */
package it.beltalor.eicma.photopatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShareUtils {
	Context context;
	String subject;
	String body;

	public interface ShareFileHandler {
		void prepareForFacebook(File f);
		void prepareForTwitter(File f);
		void prepareForOther(File f);
		void fileNeeded(File f);		
	}
	
	public ShareUtils(Context context, String subject, String body) {
		this.context = context;
		this.subject = subject;
		this.body = body;
	}

	
	@SuppressWarnings("unused")
	public static void shareBtn(String title, final CharSequence shr, final Context app) {
	
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shr.toString());
    	
	    
  			app.startActivity(Intent.createChooser(sharingIntent,"Condividi con"));
	    
	}
	
	@SuppressWarnings("unused")
	public static void shareBtn(String title, final CharSequence shr, final Uri img, final Context app) {
	
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("image/jpeg");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shr.toString());
    	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, img);
    	// Grants the receiving app read access to the image Uri.
    	sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    
  			app.startActivity(Intent.createChooser(sharingIntent,"Condividi foto"));
	    
	}
	
	
    /**
     * Blocks on the network, so call it off the UI thread; a failed download or undecodable data
     * writes a 1x1 RGB_565 placeholder instead, and write errors are ignored.
     */
    static public void saveImage(String img_url, File f) {
        Bitmap bitmap;
        
        try {
        	URL url = new URL(img_url);
	        URLConnection conn = url.openConnection();
	        InputStream in = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(in);
	        in.close();
        } catch (Exception e) {
        	bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565); 
        }
        // data that is not an image decodes to null and gets the placeholder too
        if (bitmap == null) bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	    
	    try {
        	FileOutputStream out = new FileOutputStream(f);
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);        	
        	out.close();
        } catch( Exception e ) { }
    }        
    
	/**
	 * Returns a path under DCIM/EXPO on external storage, or the storage root if that folder can't
	 * be made, and appends ".jpg" to the given name: "abc.png" becomes "abc.png.jpg".
	 */
	public static File getOutputFile(String filename) {
				
		File f = Environment.getExternalStorageDirectory();
		File path = new File(f.getAbsolutePath() + "/DCIM/EXPO/");
		// mkdir creates only the last folder, so the root falls back when DCIM is missing.
		path.mkdir();
		// fall back to the storage root if the folder can't be created
		if (!path.exists()) path = f;
		File fn = new File(path, filename + ".jpg");
		
		return fn;
	}
	
	
	
	public static void openFacebookSharer(Activity self, String url) {
		openFacebookSharer(self, url, "EXPO", "");
	}
	public static void openFacebookSharer(Activity self, String url, String summary) {
		openFacebookSharer(self, url, summary, "");
	}
	/**
	 * imgUrl is not used; url and summary are appended to the query as given, so callers pass them
	 * already URL-encoded.
	 */
	public static void openFacebookSharer(Activity self, String url, String summary, String imgUrl) {		
		self.startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/sharer.php?u=" + url + "&t=" + summary)));
	}	

	public static void openTwitterSharer(Activity self, String url) {
		openTwitterSharer(self, url, "");
	}
	public static void openTwitterSharer(Activity self, String url, String text) {	
		// url and text are appended as given, so they must already be URL-encoded.
		self.startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?url=" + url + "&text=" + text)));
	}	
	

}

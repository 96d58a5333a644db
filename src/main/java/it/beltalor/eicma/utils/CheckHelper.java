/*
 * Groups start-up checks run against one context: whether wifi or mobile data is connected,
 * preparing the bundled database, creating the private img directory, and recursively copying an
 * asset folder to disk. Copying runs through copyAssetFolder, which recurses into sub-folders and
 * hands each file to copyAsset, which streams it with copyFile. Streams and the file list are held
 * in instance fields shared by these calls.
 */
package it.beltalor.eicma.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CheckHelper {
	
	private Context ctx;
	private ConnectivityManager connManager;
    private NetworkInfo mobileInfo, wifiInfo;
    private String imgPath;
    private Database database;
    private File imgDir;
    private boolean ret;
    private String[] files;
    private InputStream in=null;
    private OutputStream out=null;
	
	public CheckHelper(Context c) { this.ctx=c; }
	
	/**
	 * Returns true when either network reports CONNECTED; a missing network type or a CONNECTING
	 * state counts as offline.
	 */
	public boolean connections() {
		
		connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
        wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        // a device may lack one of the two network types
        if (((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) || (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))) return true;
        else return false;
    }
	
	/**
	 * Returns true or throws: an IOException from createDataBase becomes an Error, and an
	 * SQLException from open or close propagates. The open-then-close pair only checks that the
	 * database can be opened.
	 */
	public boolean initDataBase() {
		
		database = new Database(ctx);
		try {
   		 
 		database.createDataBase();
 		
   	  } catch (IOException ioe) {
 		 throw new Error("Impossibile creare il database");
 	  }
          
   	  // apro per leggere il database
   	  try {
 		database.openDataBase();
   	  }catch (SQLException sqle){
 			throw sqle;
   	  }
 		
   	  try { database.close(); }
   	  catch(SQLException sqle) { throw sqle; }
		
		return true;
	}
	
	public boolean createDirIfNotExists() {
		
		ret = true;
		// Points at an img folder inside the app's private files directory; the method returns
		// true when it already exists or mkdirs creates it.
		imgPath = ctx.getFilesDir().getAbsolutePath() + File.separator + "img";
	    imgDir = new File(imgPath);
	   
	    if (!imgDir.exists()) if(!imgDir.mkdirs()) ret = false;
	   
	    return ret;
	}
	
	public boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
		
		boolean res = true;
	    try {
	        files = assetManager.list(fromAssetPath);
	        new File(toPath).mkdirs();
	        // Names containing a dot are copied as files and all others are recursed into as
	        // folders, so an extensionless file is treated as a folder. With res &= the loop keeps
	        // going after a failure but reports false if any copy failed.
	        for (String file : files) if (file.contains(".")) res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file); else res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
	        
	    } catch (Exception e) {
	        // Any exception, including one from list, marks the copy as failed instead of
	        // propagating.
	        e.printStackTrace();
	        res = false;
	    }
	    
	    return res;
	}

	private boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
		
		try {
			
			in = assetManager.open(fromAssetPath);
	        new File(toPath).createNewFile();
	        out = new FileOutputStream(toPath);
	        copyFile(in, out);
	        in.close();
	        in = null;
	        out.flush();
	        out.close();
	        out = null;
	        return true;
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    } finally {
	        try { if (in != null) in.close(); } catch (IOException e) {}
	        try { if (out != null) out.close(); } catch (IOException e) {}
	        in = null; out = null;
	    }
	}
	
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    // Copies in 1024-byte chunks and writes only the count read, so a 2500-byte asset goes as
	    // 1024, 1024 and 452 bytes before read returns -1.
	    byte[] buffer = new byte[1024];
	    int read;
	    while ((read = in.read(buffer)) != -1) { out.write(buffer, 0, read); }
	}
}

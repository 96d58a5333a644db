/*
 * Shows one exhibitor image full screen and puts back and share buttons in the action bar. A
 * background thread downloads the image when the "img" argument starts with "http", or otherwise
 * reads it from the app's files/img directory, then hands the bitmap to the UI thread and closes
 * the progress dialog. The back button opens a Gallery fragment for the same "id_exp", and the
 * share button sends the image string as plain text.
 */
package it.beltalor.eicma.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.beltalor.eicma.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ImageGallery extends Fragment {
	
	private ImageView img;
	/**
	 * Written by the worker thread and read by the Runnable it posts to the UI thread.
	 */
	Bitmap bitmap;
	ProgressDialog pd;
	/**
	 * Saved from the arguments so the back button can reopen the gallery of the same exhibitor.
	 */
	int id_exp;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.imagegallery,container,false);
		
		Bundle args = getArguments();
		
		final String image  = args.getString("img");
		id_exp  = args.getInt("id_exp");
		
		img = (ImageView) v.findViewById(R.id.imageView);

    	// Indeterminate and shown before the thread starts; the thread closes it when loading
    	// ends.
    	pd = ProgressDialog.show(getActivity(), "", "Gallery...", true);
		
    	new Thread() {
            public void run() {
	       		

       			try{
       				 
	       				// Built even when the image is a URL; it is used only in the file branch.
	       				File imgFile = new  File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "img/" + image);
	
	       				// An address (an exhibitor's picture) is downloaded; a file name is read from
	       				// files/img. decodeFile returns null for a missing or undecodable file, which
	       				// then clears the ImageView.
	       				if (image.startsWith("http")) bitmap = getBitmap(image);
	       				else bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	       				
	       				// The ImageView may only be changed on the UI thread, so the result is
	       				// posted there.
	       				getActivity().runOnUiThread(new Runnable() {
							public void run() {

								img.setImageBitmap(bitmap);
							}
						});
	       					
       			}catch(Exception e){
       				// String.valueOf keeps the log call working when the exception has no message.
       				Log.e("tag", String.valueOf(e.getMessage()));
       			}
       			
	       		// Placed after the try/catch so the dialog closes whether loading succeeded or
	       		// threw.
	       		pd.dismiss();
            }
    	}.start();

        ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
	
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL
		);
	
		View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
		
		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);

		sx.setBackgroundResource(R.drawable.back);
		dx.setBackgroundResource(R.drawable.share);
			
		sx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new Gallery instance receives only "id_exp"; the image name is not passed
				// back.
				Fragment Gallery 	= new Gallery();
				Bundle b 			= new Bundle();						
				
				b.putInt("id_exp", id_exp);
										
				Gallery.setArguments(b); 
				
				FragmentManager fm		= getFragmentManager();
				FragmentTransaction ft 	= fm.beginTransaction();
			
				// Replaces whatever fills the activity's root content view, and the back stack
				// entry lets Back return to this image.
				ft.replace(android.R.id.content, Gallery , "");
				ft.addToBackStack(null);
		            
				ft.commit();
	           
			}
		});
		
		dx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	             Intent textShareIntent = new Intent(android.content.Intent.ACTION_SEND); 
                 // The shared text is the image string plus a suffix, e.g. "photo.jpg - Eicma for
                 // Android".
                 textShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, image + " - Eicma for Android");
                 textShareIntent.setType("text/plain");
                 startActivity(textShareIntent);
			}
		});
		
		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);

    	return v;
    }
	
    /**
     * Downloads and decodes an image from a URL, and returns null if opening, reading or decoding
     * throws or if the stream cannot be decoded.
     */
    public Bitmap getBitmap(String bitmapUrl) {
    	
        Bitmap bitmap = null;

        try {
             
        	  Log.d("", "_url " + bitmapUrl);
        	 
        	  URL url=new URL(bitmapUrl);
        	  
              BitmapFactory.Options options = new BitmapFactory.Options();
              // RGB_565 uses 2 bytes per pixel instead of 4, e.g. about 2 MB rather than 4 MB for
              // a 1000x1000 image.
              options.inPreferredConfig = Bitmap.Config.RGB_565;
         
            InputStream in = url.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(in,null,options);
            in.close();

        } catch (Exception e) {
        	
        }

        return bitmap;
    }
}

/*
 * Builds the patch-editing screen over the photo held by the hosting activity. It reads the
 * language from the settings table, then fills a list with a leading "no patch" tile and one tile
 * per row of the photopatch table. Tapping a tile loads that patch's full image off the UI thread,
 * from a cached file on external storage or else from the patch server, and shows it as the
 * overlay. The patch type decides whether the photo or the overlay takes touch input. The action
 * bar's back button restarts the photo activity, and its done button saves a JPEG of the whole
 * view and opens a share chooser; the sliding menu's touch is turned off while the fragment is
 * shown and restored in onDetach.
 */
package it.beltalor.eicma.photopatch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Fragment_PhotopatchEdit extends Fragment {
	
	private Database database;

	View mainview;

	int logged;
	String v_lang;
	int rotation = -1;
	

    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	database = new Database(getActivity());
        SQLiteDatabase db = database.getWritableDatabase();		   
	   	
	    String q = "SELECT * FROM settings";				
		Cursor mCursor = db.rawQuery(q, null);	 
	    // When there are several settings rows, the values from the last row are kept; at least
	    // one row is needed, because v_lang is dereferenced below without a null check.
	    while (mCursor.moveToNext()){	    	
	    	v_lang = mCursor.getString(1);	
	    	logged = mCursor.getInt(8);
		}	
      
        ((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        
        mainview = inflater.inflate(R.layout.photo_patch, container, false);
		
		
		final LinearLayout pp_extra = (LinearLayout) mainview.findViewById(R.id.pp_extra);
		final TextView pp_desc = (TextView) mainview.findViewById(R.id.pp_desc);
		final LinearLayout ll = (LinearLayout) mainview.findViewById(R.id.pp_list);
		final PhotoSortrView pp_photo = (PhotoSortrView) mainview.findViewById(R.id.pp_photo);
		final PhotoSortrView pp_image = (PhotoSortrView) mainview.findViewById(R.id.pp_image);
		
		// The cast requires the host to be Activity_Photopatch, whose lastBitmap becomes the base
		// photo.
		pp_photo.setImage(((Activity_Photopatch) getActivity()).lastBitmap, getActivity());

		mCursor.close();
		// The cursor variable is reused for the patch list once the settings cursor is closed.
		mCursor = db.rawQuery("SELECT * FROM photopatch", null);
		   	
		// "no patch" entry: clears the overlay image
		FrameLayout ffl = new FrameLayout(getActivity());
		ImageView fiv = new ImageView(getActivity());
		fiv.setImageResource(R.drawable.none);
		FrameLayout fvi = new FrameLayout(getActivity());
		fvi.setBackgroundResource(R.drawable.photo_button);
		fiv.setBackgroundResource(R.drawable.photo_button);
		ffl.setClickable(true);
		ffl.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v){
				pp_image.setImage(null, getActivity());
				// Selection is exclusive: every tile in the list is deselected before the tapped
				// one is marked.
				for(int i = 0; i < ll.getChildCount(); i++) {
					ll.getChildAt(i).setSelected(false);
				}
				v.setSelected(true);
				// With no overlay, only the photo responds to touch.
				pp_photo.setEnabled(true);
				pp_image.setEnabled(false);
			}});
		ffl.addView(fiv);
		ffl.addView(fvi);		  		    			    		

		fiv.requestLayout();			    		
		// addView gave both children layout params, so the frame copies the icon's height and
		// width and its button background matches the icon.
		fvi.getLayoutParams().height = fiv.getLayoutParams().height;
		fvi.getLayoutParams().width = fiv.getLayoutParams().width;
		
		ll.addView(ffl);
       
		// This starting state is the same one the "no patch" tile sets when tapped, which is why
		// that tile starts selected.
		pp_image.setImage(null, getActivity());
		ffl.setSelected(true);
		pp_photo.setEnabled(true);
		pp_image.setEnabled(false);
		
		while (mCursor.moveToNext()){
		   // The element keeps the row's first four columns by index; the fourth holds the Base64
		   // text of the thumbnail decoded below.
		   Element_PhotoPatch epp = new Element_PhotoPatch(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3));
		   FrameLayout fl = new FrameLayout(getActivity());

		   final ImageView iv = new ImageView(getActivity());
		   
		   // The tag carries the tile's state (the loaded bitmap and the loading flag); the click
		   // handler reads it and writes it back.
		   fl.setTag(epp);

		   byte[] dec = Base64.decode(epp.image_thumb, Base64.DEFAULT);
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   options.inJustDecodeBounds = true;
		   options.inPurgeable=true;
		   options.inInputShareable=true;
		   options.inJustDecodeBounds=false;
		   options.inPreferredConfig = Bitmap.Config.ARGB_8888;		   
		   Bitmap bitmap = BitmapFactory.decodeByteArray(dec, 0, dec.length, options);
		   
		   // A thumbnail that fails to decode falls back to the standard placeholder drawable, so
		   // every tile shows an image.
		   if (bitmap==null) bitmap=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.espositori_standard);
						   
		   iv.setImageBitmap(bitmap);

		   	FrameLayout vi = new FrameLayout(getActivity());
		   	vi.setBackgroundResource(R.drawable.photo_button);
		   	iv.setBackgroundResource(R.drawable.photo_button);
		  		    	
		   	fl.setClickable(true);
		   	fl.setOnClickListener( new View.OnClickListener() {
				public void onClick(final View v){
					final Element_PhotoPatch epp = (Element_PhotoPatch)v.getTag();
					// While a load for this tile is running, another tap starts no second task; it
					// shows whatever bitmap the element holds at that moment.
					if (!epp.loading) {
						new AsyncTask<Element_PhotoPatch, Element_PhotoPatch, Element_PhotoPatch>() {
							@Override
							protected Element_PhotoPatch doInBackground(Element_PhotoPatch... par) {
								Bitmap b = null;
								// Only the first successful load does I/O; after that the bitmap
								// stays in the element and later taps reuse it.
								if (par[0].bitmap==null) {
									par[0].loading=true;
									// onProgressUpdate runs on the UI thread and stores the
									// element, now marked loading, as the tile's tag.
									publishProgress(par[0]);
									
									// full-size patch is cached on external storage after the first download
									File f = ShareUtils.getOutputFile(par[0].image_internal + ".png");
									
									if (!f.exists())	
									{
										// getBitmap blocks on the network, which is allowed here
										// because doInBackground runs off the UI thread.
										b = getBitmap("http://app-dev.example/files/patches/" + par[0].image_internal);
										
										// A failed download leaves b null and writes nothing, so
										// the next tap tries the server again.
										if (b != null) {
				        				try {
				        					FileOutputStream fo = new FileOutputStream(f);				        					
				        					// PNG is lossless, so the quality argument has no
				        					// effect on the output.
				        					b.compress(Bitmap.CompressFormat.PNG, 100, fo);			        					
				        					fo.close();
				        				} catch( Exception e ) { }
										}
									}
									else
									{
					    				try {
					    					FileInputStream fi = new FileInputStream(f);
					    					b=BitmapFactory.decodeStream(fi);				    					
					    					fi.close();
					    				} catch( Exception e ) { 
					    					// This runs on the background thread, so the toast is
					    					// shown from the UI thread.
					    					getActivity().runOnUiThread(new Runnable() {
					    						public void run() {
					    							Toast.makeText(getActivity(), v_lang.equalsIgnoreCase("it") ? "Impossibile caricare immagine, riprova" : "Error loading image, retry", Toast.LENGTH_SHORT).show();
					    						}
					    					});
					    				}									
									}		
									
								} else {
									b = par[0].bitmap;
								}
								// A null result is stored as well, which sends the next tap down
								// the loading path again.
								par[0].bitmap = b;			    			    					  	
								return par[0];
							}   
			
							protected void onProgressUpdate(Element_PhotoPatch... val) {			    	        	
								try {
									v.setTag(val[0]);
								} catch( Exception e ) { }
								super.onProgressUpdate(val);
							}
			
							@Override
							protected void onPostExecute(Element_PhotoPatch res) {
								try {
									res.loading = false;
									v.setTag(res);
									// The overlay changes only if this tile is still selected, so
									// a late result does not replace a patch chosen in the
									// meantime.
									if (v.isSelected()) {
										pp_image.setImage(res.bitmap, getActivity());
									}
								} catch( Exception e ) { }
								
							}
			
			
						}.execute(epp);					
					} else {						
						pp_image.setImage(epp.bitmap, getActivity());
					}						
					
					for(int i = 0; i < ll.getChildCount(); i++) {
						ll.getChildAt(i).setSelected(false);
					}
					v.setSelected(true);
					
					// A "covering" patch stays fixed while the photo is moved and zoomed; any
					// other type makes the overlay the movable layer. type must be non-null.
					if (epp.type.equals("covering")) {
						pp_photo.setEnabled(true);
						pp_image.setEnabled(false);
					} else {
						pp_photo.setEnabled(false);
						pp_image.setEnabled(true);
					}
					
				}});
		   	fl.addView(iv);
		   	fl.addView(vi);
		    		
		    		
		    	iv.requestLayout();			    		
			    vi.getLayoutParams().height = iv.getLayoutParams().height;
			    vi.getLayoutParams().width = iv.getLayoutParams().width;
			 
		   	
		   	
		   ll.addView(fl);
		}
		
		// Everything needed from the cursors has been copied into elements by now.
		mCursor.close();
		db.close();

		// Any language code other than "it", in any case, gets the English text.
		if(v_lang.equalsIgnoreCase("it")){
			pp_desc.setText("SCEGLI UNA PATCH E ADATTALA\nUSANDO DUE DITA PER ZOOMARE E SPOSTARE");
		} else {
			pp_desc.setText("CHOOSE A PATCH AND ADJUST IT\nUSING TWO FINGERS FOR ZOOMING AND MOVING");
		}
		
		final ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// The custom view fills the action bar and is aligned right and vertically centered.
		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		final View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
		
		final Button sx = (Button) customNav.findViewById(R.id.sx);
		final Button dx = (Button) customNav.findViewById(R.id.dx);
		sx.setBackgroundResource(R.drawable.back);			
		if(v_lang.equalsIgnoreCase("it")){
			dx.setBackgroundResource(R.drawable.btn_fatto);			
		}
		else{
			dx.setBackgroundResource(R.drawable.btn_fatto_en);
		}
		
		// Back starts a new Activity_Photopatch and finishes this one instead of popping a back
		// stack.
		sx.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity_Photopatch.class);
				startActivity(intent);
				getActivity().finish();
			}
		});		
		dx.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// hide the controls so they don't end up in the shared screenshot
				pp_extra.setVisibility(View.INVISIBLE);
				// share captures the view synchronously, between hiding and showing the extra
				// controls.
				share();
				pp_extra.setVisibility(View.VISIBLE);
			}			
		});
		
		
		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);
        
        
        return mainview;
    }   	
	   
    /**
     * Sets the sliding menu back to full-screen touch, undoing the change made in onCreateView.
     */
    @Override
    public void onDetach() {
    	((SlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);    	
        super.onDetach();		
    }
    
    
    /**
     * Blocks on the network and returns null on any failure, including data that does not decode
     * as an image, so it must be called off the UI thread.
     */
    public Bitmap getBitmap(String bitmapUrl) {
	    Bitmap bitmap = null;
	    try {
	    	URL url = new URL(bitmapUrl);
	    	InputStream in = url.openConnection().getInputStream();
	    	bitmap = BitmapFactory.decodeStream(in);
	    	in.close();
	    } catch (Exception e) {
	    }
	    return bitmap;
	}
    
    public void share() {
		
    	// Destroying the cache first forces a fresh capture of the current overlay position
    	// instead of an older cached frame.
    	mainview.destroyDrawingCache();
    	mainview.buildDrawingCache();
		
    	try {
    		
    		// The timestamp makes each name unique; getOutputFile then adds its own ".jpg" to this
    		// name.
    		File f = ShareUtils.getOutputFile("share_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fo = new FileOutputStream(f);
			
			mainview.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 90, fo);			
			fo.close();

			// Shares the JPEG with an empty subject and "#expo" as text.
			ShareUtils.shareBtn("", "#expo", Uri.fromFile(f), getActivity());
		} catch (FileNotFoundException e) {
			// Both failure paths show the same Italian message whatever the language setting.
			Toast.makeText(getActivity(), "Si è verificato un errore", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Si è verificato un errore", Toast.LENGTH_LONG).show();
		}    	
	    
    }
    
}

/*
 * Shows the details of one event, picked by the "id_fs" fragment argument, on a screen with a map.
 * onCreateView reads the language setting and the event's name and time from the local SQLite
 * database. If a network is connected, it downloads the rest of the details on a background
 * thread, which fills the text views and sets lat and lng. The map is polled on the UI thread
 * until both the map and those coordinates exist, then it is centred on the event with a marker. A
 * custom action bar button goes back to Activity_FuoriSalone.
 */
package it.beltalor.eicma.fuorisalone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;
import it.beltalor.eicma.utils.JsonHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_FuoriSaloneDettaglio extends Fragment
{

	ProgressDialog pd;
	String v_lang;
	String nome,date,title;
	Database database;
	Cursor mCursor;
	private GoogleMap mMap;
	SupportMapFragment mapFragment;
	/**
	 * Both stay null until the download thread parses the coordinates; pollMap and the directions
	 * button read them later from the UI thread.
	 */
	Double lat;
	Double lng;
	String event_date;
	String description;
	String address;
	
	private Handler timeHandler = new Handler();
	
	// Polls until both the map and the event coordinates are available
	private Runnable pollMap = new Runnable() {

		@Override
		public void run() 
		{			
			mMap = mapFragment.getMap();			
					
			// Retries every 20 ms until the map exists and the background thread has set both
			// coordinates; if the download fails it keeps running until onDestroyView stops it.
			if (mMap != null && lat != null && lng != null) setUpMap(); else timeHandler.postDelayed(this, 20);
		
		}
	};
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		
		
		// Looks for a map fragment already placed in the activity at R.id.map; if there is none,
		// setUpMapIfNeeded creates and attaches one.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		setUpMapIfNeeded();
        (((SlidingFragmentActivity) getActivity()).getSlidingMenu()).setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}  
	
	@Override
	public void onResume() {
		super.onResume();

		// Runs again on every resume, but it does nothing once a map has been obtained.
		setUpMapIfNeeded();
	}
	
	public void checkMap()
	{
		// onActivityCreated and onResume can both get here, so any pending poll is removed first
		// to keep only one poll queued.
		timeHandler.removeCallbacks(pollMap);
		timeHandler.postDelayed(pollMap, 20);
	}
	
	private void setUpMapIfNeeded()
	{
		// Skipped once pollMap has stored a map, so a later resume neither creates a second
		// fragment nor restarts polling.
		if(mMap == null)
		{			
            if(mapFragment == null)
            {
            	mapFragment = SupportMapFragment.newInstance();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();	
			}
            
            checkMap();       
		}
	}

	private void setUpMap() 
	{
		LatLng fmloc = new LatLng(lat,lng);
		
	    // Each successful poll adds one marker; the camera is centred on the event at zoom level
	    // 13.
	    mMap.setMyLocationEnabled(true);
	    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fmloc, 13));
	    mMap.addMarker(new MarkerOptions().position(fmloc));       
	}
	
	@Override
	public void onDestroyView()
	{
		(((SlidingFragmentActivity) getActivity()).getSlidingMenu()).setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Stops the polling; a new view starts it again from onActivityCreated and onResume.
		timeHandler.removeCallbacks(pollMap);
		// The map fragment is removed only if a map was obtained. Any failure during removal is
		// ignored, and mMap is reset so the next view polls again.
		if(mMap != null)
		{
            try
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).commit();
            }
            catch(Exception ex){}

            mMap = null;
		}
		super.onDestroyView();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// getInt returns 0 when the argument is missing, which would select the row with _id 0.
		final int id_fs = getArguments().getInt("id_fs");
		
		View v = inflater.inflate(R.layout.fuorisalone_dettaglio,container,false);
		
		database = new Database(getActivity());
		SQLiteDatabase db= database.getWritableDatabase();
		
		String q = "SELECT * FROM settings";
		mCursor = db.rawQuery(q, null);
		
		// If settings has several rows, the language comes from column 1 of the last row. At least
		// one row is needed, because v_lang is compared below.
		while (mCursor.moveToNext())
		{
			v_lang = mCursor.getString(1);
		}
		mCursor.close();
		
		String qimg = "SELECT * FROM fuorisalone WHERE _id=" + id_fs;
		Cursor mCursorimg = db.rawQuery(qimg, null);
		
		// Only column 1 (name) and column 2 (time) are read. With no matching row both stay null,
		// and the substring on date below would throw.
		while (mCursorimg.moveToNext())
		{
			nome = mCursorimg.getString(1);
			date = mCursorimg.getString(2);			
		}
		mCursorimg.close();
		
		TextView fsd_name = (TextView) v.findViewById(R.id.fsd_name);
		
		fsd_name.setText(nome);
		
		TextView fsd_date = (TextView) v.findViewById(R.id.fsd_time);
		
		View fsd_go = v.findViewById(R.id.fsd_go);  
		
		fsd_go.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Opens a directions request to the downloaded coordinates in whichever app
				// handles the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+lat+","+lng));
				startActivity(intent);				
			}
		});
		
		// Takes the last five characters as "HH:MM". For example, a value ending in "21:30" is
		// shown as "Ore 21,30" for Italian and "H: 21,30" for any other language.
		String hm = date.substring(date.length() - 5);
		
		if(v_lang.equalsIgnoreCase("it")) fsd_date.setText("Ore " + hm.substring(0, 2) + "," + hm.substring(3));
		else fsd_date.setText("H: " + hm.substring(0, 2) + "," + hm.substring(3));
		
		final TextView fsd_day = (TextView) v.findViewById(R.id.fsd_day);
		final TextView fsd_title = (TextView) v.findViewById(R.id.fsd_title);
		final TextView fsd_description = (TextView) v.findViewById(R.id.fsd_description);
		final TextView fsd_address = (TextView) v.findViewById(R.id.fsd_address);
			
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);         
                   
        NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
        // A device without a mobile radio reports no mobile NetworkInfo, so each one is checked for null.
        if((mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED))
        {                     	   
        	// Shows an indeterminate dialog with no title; the download thread dismisses it
        	// whether or not the request succeeds.
        	pd = ProgressDialog.show(getActivity(),"","...", true);
       
        	new Thread()
            {
            	@Override
				public void run()
                { 	            
            		try
            		{            			
            			// The language and the event id go into the query string, so the details
            			// come back in the same language as the local setting.
            			String jsonUrl ="http://app-dev.events.example/service/fuorisalone/details?language=" + v_lang + "&id=" + id_fs;
            					
            			JsonHelper jParser = new JsonHelper();            			
            			JSONObject jsonFromUrl = jParser.getJSONFromUrl(jsonUrl);
            			
            			try
						{		
							// A JSONException is only printed. Any fields parsed before the
							// failure keep their new values, the rest keep their old ones, and the
							// UI update below still runs.
							JSONObject event = jsonFromUrl.getJSONObject("fuorisalone");					
                            
							event_date = event.getString("event_date");
							// Upper-cases only the first character, so "friday" becomes "Friday".
							// An empty string would throw here.
							event_date = event_date.substring(0, 1).toUpperCase(Locale.getDefault()) + event_date.substring(1);
							description = event.getString("description");
							address = event.getString("address");
							title = event.getString("title");
							JSONObject jo = event.getJSONObject("coords");
                            
							lat = jo.getDouble("lat");
							lng = jo.getDouble("lng");
                            
						} catch (JSONException e) { e.printStackTrace(); }		
            			
            			// Views may only be changed on the UI thread, so the parsed strings are
            			// posted to it. If the request returned no object, the exception is logged
            			// and this update is skipped.
            			getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run()
                            { 
                            	fsd_day.setText(event_date);
                            	fsd_description.setText(description);
                            	fsd_address.setText(address);
                            	fsd_title.setText(title);
                            }
                        });            			
            		
            		}
                    catch (Exception e) { Log.e("tag", String.valueOf(e.getMessage())); }
                    // Runs after both the success path and the logged failure, so the dialog never
                    // stays open.
                    pd.dismiss();
                }
            }.start();
        }
        else Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
		
		// The standard title, logo and home items are hidden so that only the custom view inflated
		// below fills the action bar.
		ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();	        		
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        
	    
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        
	    View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
	    
	    // The layout has two buttons: the left one becomes a back button and the right one is
	    // hidden.
	    final Button sx = (Button) customNav.findViewById(R.id.sx);
        final Button dx = (Button) customNav.findViewById(R.id.dx);
        
        sx.setBackgroundResource(R.drawable.back);
        dx.setVisibility(View.GONE);
	    
        sx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
                // Starts the event list explicitly and then finishes this activity, so it is not
                // left on the back stack.
                intent.setClass(getActivity(), Activity_FuoriSalone.class);            
                startActivity(intent);
				getActivity().finish();					
			}
		});
        
        actionBar.setCustomView(customNav, lp);
	    actionBar.setDisplayShowCustomEnabled(true);
		
		return v;
	}

}

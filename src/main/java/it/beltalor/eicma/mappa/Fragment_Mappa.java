/*
 * Shows the exhibition map, either by handing over to a block detail or as a large remote image.
 * With a query argument it reads the matching rows, then looks for the first of six block maps
 * whose area names occur in a row's stand text, and on a hit replaces itself with
 * Fragment_MappaDettaglio, passing the same arguments plus map_id. With no query or no hit, it
 * checks connectivity and swaps the activity's content for a zoomable WebView that loads the map
 * image. A progress dialog stays up until that page finishes. It then rebuilds the action bar with
 * a single menu button that toggles the sliding menu.
 */
package it.beltalor.eicma.mappa;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;
import it.beltalor.eicma.utils.ZoomableImageView;

import java.util.ArrayList;

public class Fragment_Mappa extends Fragment {

	private Cursor mCursor;
	private Cursor curri;
	private ImageMap mImageMap;
	private Element_Mappa em;
	private ZoomableImageView touch;
	private ArrayList<Element_Mappa> alem;
	private Bitmap btm;
	private SQLiteDatabase db;
	private Database database;
	private View v;
	private Bundle args;
	int ci;
	String un; 
	String query;
	String v_lang;
	/**
	 * Shared with the WebViewClient below, which dismisses it; it is created before loadUrl so the
	 * finish callback never sees it unset.
	 */
	ProgressDialog mProgress;
	WebView mWeb;
	
	@Override
    public void onResume() {
        super.onResume();

        // set slidingMenu mode: menu on the left side, and the map's own categories on the right
        // side under Activity_Mappa
        ((SlidingFragmentActivity)getActivity()).getSlidingMenu().setMode(getActivity() instanceof Activity_Mappa ? SlidingMenu.LEFT_RIGHT : SlidingMenu.LEFT);
    }
    
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated first so both the early hand-over return and the final return have a view to
        // give back.
        View v = inflater.inflate(R.layout.webview, container, false);

        // Given a query, the block map of the first block whose areas hold the stand of one of its
        // rows takes this fragment's place; otherwise the whole map is shown.
        args = getArguments();
        // Arguments are optional: with no Bundle or no query key, the search branch is skipped and
        // the full map is shown.
        query = args == null ? null : args.getString("query");
        if (query != null) {
        	database = new Database(getActivity());
        	db = database.getWritableDatabase();
        	curri = db.rawQuery(query, null);
        	alem = new ArrayList<Element_Mappa>();
        	while (curri.moveToNext()) {
        		// Columns are read by position, so the query must list id, name, stand, x, y, w, h
        		// in that order, as the one built in MenuDx_Mappa does.
        		em = new Element_Mappa(curri.getInt(0), curri.getString(1), curri.getString(2), curri.getInt(3), curri.getInt(4), curri.getInt(5), curri.getInt(6));
        		alem.add(em);
        	}
        	curri.close();
        	// Blocks are tried in this order and the first hit wins, so rows spread over several
        	// blocks open the earliest listed one.
        	for (String map_id : new String[] { "Blocco Due", "Blocco Quattro", "Blocco Sei", "Blocco Dieci", "Blocco Quattordici", "Blocco Diciotto" }) {
        		mImageMap = new ImageMap(getActivity());
        		mImageMap.loadMap(map_id);
        		// Matching is by substring: a stand of "B12" matches an area named "B1" as well as
        		// one named "B12".
        		for (ImageMap.Area area : mImageMap.mAreaList) for (Element_Mappa e : alem) if (e.stand.contains(area.getName())) {
        			// Copying args carries query, un and ci over, so the detail fragment re-runs
        			// the same query and reads the same values.
        			Bundle b = new Bundle(args);
        			b.putString("map_id", map_id);
        			Fragment dettaglio = new Fragment_MappaDettaglio();
        			dettaglio.setArguments(b);
        			// Replaces whichever container holds this fragment; the commit runs later, so
        			// the inflated view is still returned to finish this call.
        			getFragmentManager().beginTransaction().replace(getId(), dettaglio, "").commit();
        			return v;
        		}
        	}
        }
        
        
      //Richiesta di connessione a internet
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// a device may lack one of the two network types
		if (!((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) || (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED))) {
			Toast.makeText(getActivity().getApplicationContext(),  "No Internet Connections!", Toast.LENGTH_LONG).show();
			 WebView webView = (WebView) v.findViewById(R.id.WebView1);
			 // Only the layout's own WebView is hidden here; the map WebView below is still built
			 // and set as the content.
			 webView.setVisibility(View.GONE);  
		}
	  
		String link ="http://app.exhibition.example//files//map//map-big.png" ;  
		 
		mWeb = new WebView(getActivity());          
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setDisplayZoomControls(false);
		mWeb.getSettings().setSupportZoom(true);
		mWeb.getSettings().setUseWideViewPort(true);
		mWeb.getSettings().setLoadWithOverviewMode(true);
		// The scale is in percent, so the page opens at 12 percent, far zoomed out; wide viewport
		// and overview mode let the large image fit the width.
		mWeb.setInitialScale(12);
		// This puts the WebView in place of the activity's whole layout, not inside the view this
		// method returns.
		getActivity().setContentView(mWeb);

		WebSettings settings = mWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		                  	           
		mProgress =ProgressDialog.show(getActivity(), null, "Loading...");

		mWeb.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String   url){
			       // Loading the URL in the same view and returning true keeps followed links
			       // inside this WebView instead of handing them to a browser.
			       view.loadUrl(url);
			       return true;
			  }
			@Override      
			public void onPageFinished(WebView view, String url) {
				                
				// The check guards against the finish callback arriving again after the dialog is
				// already gone.
				if (mProgress.isShowing()) {   
					mProgress.dismiss();
				 }
           }});
		      
		mWeb.loadUrl(link);
        
        ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
        
        // Final because the button listener below captures it.
        final SlidingMenu sm = ((SlidingFragmentActivity)getActivity()).getSlidingMenu();


	      
	      // Title, logo and home are hidden so the custom layout fills the bar.
	      actionBar.setDisplayUseLogoEnabled(false);
   	      actionBar.setDisplayShowCustomEnabled(true);
   	      actionBar.setDisplayShowTitleEnabled(false);
   	      actionBar.setDisplayUseLogoEnabled(false);
   	      actionBar.setDisplayHomeAsUpEnabled(false);
   	      actionBar.setDisplayShowHomeEnabled(false);
   	      ActionBar.LayoutParams lp = new ActionBar.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL);
   	      View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
   	      Button sx = (Button)customNav.findViewById(R.id.sx);
   	      Button dx = (Button)customNav.findViewById(R.id.dx);
   	      // The left button becomes the menu icon; the right one is hidden below, as this screen
   	      // has no second action.
   	      sx.setBackgroundResource(R.drawable.menu);
   	      
   	      sx.setOnClickListener(new View.OnClickListener(){ 
  			public void onClick(View v){
  				sm.toggle();
    	     }
	      });   
	      
   	      dx.setVisibility(View.GONE);
	      //Mostro l'actionbar e gli assegno le caratteristiche
	      actionBar.setCustomView(customNav, lp);
	      actionBar.setDisplayShowCustomEnabled(true);	

        return v;
         
    }
	
}

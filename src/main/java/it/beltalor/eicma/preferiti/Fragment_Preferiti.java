/*
 * Shows the user's favourite exhibitors in a swipe list, with a button that opens the map showing
 * all of them and a clickable advertising banner. The settings table is read first because its
 * language code picks the interface text and its banner id goes into the banner's web request.
 * Each row of exhibitors with pref = 1 becomes an AlphabetListAdapter.Item, with a logo decoded
 * from the app's files directory. The last part installs a custom action bar whose left button
 * toggles the sliding menu, so the host activity must be both a SherlockFragmentActivity and a
 * SlidingFragmentActivity.
 */
package it.beltalor.eicma.preferiti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.espositori.AlphabetListAdapter;
import it.beltalor.eicma.mappa.Fragment_Mappa;
import it.beltalor.eicma.utils.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Preferiti extends Fragment {

	
	/**
	 * Language code and banner id, loaded from the settings table in onCreateView.
	 */
	String v_lang;
	int banner;
	
	/**
	 * Scratch bitmap reused by the list-building loop; each Item keeps its own reference to
	 * whichever bitmap was decoded for it.
	 */
	byte[] decodedString;
	Bitmap bitmap;
	Bitmap img;
	byte[] logo_img;
	byte[] banner_byte;
	
	AlphabetListAdapter adapter;
	
	private Database database;
	
	SwipeListView listView;
	int logged;
	
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.preferiti, container, false);
		
		
		// One helper instance serves both the settings query and the favourites query below.
		database = new Database(getActivity());
		SQLiteDatabase db = database.getWritableDatabase();
		String q = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q, null);
		// Every settings row is read, so if there are several, the last row's values win: column 1
		// is the language, 6 the banner id and 9 a text value kept as bytes.
		while (mCursor.moveToNext()){
			v_lang = mCursor.getString(1);
			banner = mCursor.getInt(6);
			banner_byte = mCursor.getString(9).getBytes();
		}
		mCursor.close();
		
		TextView textView1 = (TextView) v.findViewById(R.id.textView1);
		TextView textam = (TextView) v.findViewById(R.id.textam);
		
		RelativeLayout all_map = (RelativeLayout) v.findViewById(R.id.l_all_map);
		// Swaps the whole content area for the map, passing a query that joins categories,
		// exhibitors and coordinates for favourites only; the back stack entry lets Back return
		// here.
		all_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				

					Fragment Fragment_Mappa = new Fragment_Mappa();
					Bundle args = new Bundle();
					args.putString("query", "SELECT c.id_e AS _id, e.name AS name, e.stand AS stand, o.x, o.y, o.w, o.h FROM categories AS c LEFT JOIN exhibitors AS e ON c.id_e = e._id LEFT JOIN coords AS o ON c.id_e = o.id_e WHERE pref =1 ");
					Fragment_Mappa.setArguments(args);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(android.R.id.content, Fragment_Mappa, "");
					ft.addToBackStack(null);
					ft.commit();

				
			};
		});
		

			
		// The comparison ignores case, so "IT" also selects Italian; any other code gives English.
		if(v_lang.equalsIgnoreCase("it")){
			textView1.setText("In questa sezione puoi visualizzare tutti gli espositori che hai salvato nella tua lista Preferiti");
			textam.setText("Visualizza tutti sulla mappa");
			
		}else{
			textView1.setText("In this section you can see all the exhibitors that you have saved in your Favorites list");
			textam.setText("View all on map");
		}
		
		listView = (SwipeListView) v.findViewById(R.id.pref_swipe_lv_list);
		List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
		
		SQLiteDatabase db_p = database.getWritableDatabase();
		String q_p = "SELECT * FROM exhibitors WHERE pref =1";
		Cursor mCursor_p = db_p.rawQuery(q_p, null);
		
		
		//list all favourite exhibitors
		while (mCursor_p.moveToNext()){

			String name_exp;
			// An empty name is replaced with "0" so the adapter never receives a blank label.
			if(mCursor_p.getString(1).length()!=0){
				name_exp=mCursor_p.getString(1);
		    }else{
		    	name_exp="0";
		    }
			
			String gallery_expo;
			// Column 20 equal to 1 becomes the marker "ok"; any other value gives an empty marker.
			if(mCursor_p.getInt(20)==1){
				gallery_expo = "ok";
			}else{
				gallery_expo = "";
			}
			// Column 2 holds the name of the logo's file in files/img, as Parser stores it.
			File logoFile = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "img/" + mCursor_p.getString(2));

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds is turned off again before decoding, so the call below decodes
			// the full image rather than only its size.
			options.inJustDecodeBounds = true;
			options.inPurgeable = true;
	        options.inInputShareable = true;
	        options.inJustDecodeBounds = false;
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath(),options);
			// decodeFile returns null when the file is missing or cannot be decoded, and the
			// bundled placeholder logo is used instead.
			if(bitmap == null){
				bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.espositori_standard);
			}
			
			// Passes the exhibitor id (column 0), the value of column 19, the marker, column 5 and
			// this fragment to the row.
			rows.add(new AlphabetListAdapter.Item(name_exp, bitmap, mCursor_p.getInt(0), mCursor_p.getInt(19), gallery_expo, mCursor_p.getString(5),this));
		}
		mCursor_p.close();
		


		// Rows are built fully before the adapter is attached, so the list is drawn once with
		// every favourite.
		adapter = new AlphabetListAdapter();
		adapter.setRows(rows);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Most callbacks only log; tapping a row's back view closes that row again with animation.
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
           }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("swipe", String.format("onStartClose %d", position));
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));

            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
                listView.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

        });

        // Both swipe actions are set to none, so swiping only reveals the back view and never
        // dismisses a row.
        listView.setSwipeMode(2);
        listView.setSwipeActionLeft(SwipeListView.SWIPE_MODE_NONE);
        listView.setSwipeActionRight(SwipeListView.SWIPE_MODE_NONE);
        
		listView.setOffsetLeft(convertDpToPixel(0f));
		// Leaves 240 dp of the front view visible when a row is open to the right; on a 320 dpi
		// screen that is 480 px.
		listView.setOffsetRight(convertDpToPixel(240f));
        listView.setAnimationTime(500); // Animation time
  
	
		//imposto i dati del banner pubblicitario
		RelativeLayout l_banner = (RelativeLayout) v.findViewById(R.id.banner);
		ImageView img_banner = (ImageView) v.findViewById(R.id.image_banner);
		
		File imgFile = new File("/data/data/it.beltalor.eicma/databases/banner.png");
		// The banner image is optional; without the file the ImageView keeps its layout default.
		if(imgFile.exists()){
	        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	        img_banner.setImageBitmap(myBitmap);
		}
		
		
		l_banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Either Wi-Fi or mobile data must report CONNECTED; a null NetworkInfo counts as
                // not connected, and in that case only a toast is shown.
                if ((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) || (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)) {
						// The banner id read from settings is appended to the request so the
						// service knows which banner was tapped.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-dev.fair.example/service/banner/go?banner_id="+banner));
						startActivity(browserIntent);
				}else{
					  Toast.makeText(getActivity().getApplicationContext(),"No Internet Connections!", Toast.LENGTH_LONG).show();    
				}
			};
		});
		
		//inserimento dell'imposta del button per aprire la lista nella actionbar
		ActionBar actionBar = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
		// Both casts throw ClassCastException if the host activity lacks either type.
		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		actionBar.setDisplayUseLogoEnabled(false);	         
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false); 	
    	actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);			             
    	ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);	        
        View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
        Button sx = (Button) customNav.findViewById(R.id.sx);	             
        Button dx = (Button) customNav.findViewById(R.id.dx);       
        sx.setBackgroundResource(R.drawable.menu);
        // Only the menu button is shown; the right-hand button is hidden on this screen.
        dx.setVisibility(View.GONE);
        sx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          	  sm.toggle();
            }
        }); 
        actionBar.setCustomView(customNav,lp); 
        actionBar.setDisplayShowCustomEnabled(true);

		return v;
	}

	/**
	 * Converts density-independent pixels to physical pixels by scaling with densityDpi / 160 and
	 * truncating; for example 240 dp on a 240 dpi screen gives 240 × 1.5 = 360 px.
	 */
	public int convertDpToPixel(float dp){
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
}

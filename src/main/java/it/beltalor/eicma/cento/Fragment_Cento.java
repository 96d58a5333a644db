/*
 * Builds the centenary screen from the settings table. It reads a language code, a text and a
 * banner id from settings, chooses Italian or English labels, and makes three areas tappable. The
 * gallery area swaps a Gallery fragment into content_frame on the back stack. The exhibitors area
 * starts Activity_Espositori with a query filtered on centenario and closes the current activity.
 * The banner opens a web page for its id, but only when Wi-Fi or mobile data is connected. It also
 * puts a custom view in the action bar whose left button toggles the sliding menu, so the host
 * activity must be both a SherlockFragmentActivity and a SlidingFragmentActivity.
 */
package it.beltalor.eicma.cento;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.espositori.Activity_Espositori;
import it.beltalor.eicma.fragment.Gallery;
import it.beltalor.eicma.utils.Database;

import java.io.File;

public  class Fragment_Cento extends Fragment{

	private Database database;
	/**
	 * Language code from settings column 1; "it" in any letter case selects the Italian labels,
	 * and any other value selects English.
	 */
	String v_lang;
	String cento;
	/**
	 * Banner id from settings column 6, sent as the banner_id parameter of the page opened when
	 * the banner is tapped.
	 */
	int banner;
	
	byte[] banner_byte;
	
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		
		database = new Database(getActivity());
 		SQLiteDatabase db = database.getWritableDatabase();
 	   
 	   String q ="SELECT * FROM settings";
 	   Cursor mCursor = db.rawQuery(q, null);
 	   
 	   // Each row read overwrites the fields, so if settings has several rows the values of the
 	   // last one are kept. Column positions follow the settings layout: 1 language, 6 banner id,
 	   // 9 banner data, 10 the centenary text shown below the title.
 	   while(mCursor.moveToNext()){
 		   v_lang = mCursor.getString(1);
 		   cento = mCursor.getString(10);
 		   
 		   banner = mCursor.getInt(6);
 		   banner_byte = mCursor.getString(9).getBytes();
 	   }
		
	    View v = inflater.inflate(it.beltalor.eicma.R.layout.cento, container, false);
	    
	    TextView textView1=(TextView) v.findViewById(R.id.textView1);
	    TextView textView2=(TextView) v.findViewById(R.id.textView2);
	    
	    TextView texgallery=(TextView) v.findViewById(R.id.texgallery);
	    TextView texespo=(TextView) v.findViewById(R.id.texespo);
	    
	    RelativeLayout l_gallery =(RelativeLayout) v.findViewById(R.id.l_gallery);
	    RelativeLayout l_espositori =(RelativeLayout) v.findViewById(R.id.l_espositori);
	    
	    textView2.setText(cento);
	    
	    if(v_lang.equalsIgnoreCase("it")){
	    	textView1.setText("100 ANNI DI STORIA VERSO IL FUTURO");
	    	
	    	texgallery.setText("Sfoglia la galleria");
	    	texespo.setText("Scopri gli espositori");
	    	
	    }else{
	    	textView1.setText("100 YEARS OF HISTORY INTO THE FUTURE");
	    	
	    	texgallery.setText("Browse the gallery");
	    	texespo.setText("Learn exhibitors");
	    }
	    
	    l_gallery.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Fragment gallery = new Gallery();
				Bundle args = new Bundle();
				args.putInt("id_exp", 0);
				gallery.setArguments(args);		
				final FragmentManager fm = getFragmentManager();
				final FragmentTransaction ft = fm.beginTransaction();
				// replace removes whatever fragment content_frame holds, and addToBackStack lets
				// Back bring this screen back.
				ft.replace(it.beltalor.eicma.R.id.content_frame, gallery, "");
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	    
	    l_espositori.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity_Espositori.class);
				// The list activity runs this SQL as given, so only exhibitors with centenario '1'
				// appear, ordered by name.
				intent.putExtra("query", "SELECT * FROM exhibitors WHERE centenario='1' order by name");
				startActivity(intent);
				// Finishing the host activity means Back from the exhibitor list does not return
				// to this screen.
				getActivity().finish();
			}
		});
	    
	    
	    RelativeLayout l_banner =(RelativeLayout) v.findViewById(R.id.banner);
		
		ImageView img_banner =(ImageView) v.findViewById(R.id.image_banner);
	
		// The banner comes from a fixed file path in the app's databases directory; if the file
		// does not exist, the image view keeps whatever the layout gives it.
		File imgFile = new  File("/data/data/it.beltalor.eicma/databases/banner.png");

		if(imgFile.exists()){

		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

		    img_banner.setImageBitmap(myBitmap);
		}
		
		l_banner.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// The page opens only when the mobile or Wi-Fi network reports CONNECTED; a null
				// NetworkInfo counts as not connected, and the toast is shown instead.
				if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
						|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://app-dev.example/service/banner/go?banner_id="+banner));
							startActivity(browserIntent);
				} else {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(),
							"No Internet Connections!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	    
	    
	    // Both casts throw ClassCastException unless the host activity is an instance of both
	    // classes.
	    final ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// The custom view fills the whole bar, with right and vertically centred gravity.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
			    ActionBar.LayoutParams.FILL_PARENT,
			    ActionBar.LayoutParams.FILL_PARENT,
			    Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		View customNav = LayoutInflater.from(getActivity()).inflate (R.layout.actionbar, null);
		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);
		sx.setBackgroundResource(R.drawable.menu);
		// Only the left button is used here, as the menu toggle; the right one is removed from
		// layout.
		dx.setVisibility(View.GONE);
		
		sx.setOnClickListener(new OnClickListener() {
			public void onClick(View v){			
				sm.toggle();
			}
		});		
		
		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		
	    return v;   
    }

}

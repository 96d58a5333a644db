/*
 * Shows the event list one day at a time, with a tab per day. It reads the language from the
 * settings table and applies it as the app locale, then loads all events ordered by date into one
 * adapter per day. Tapping a tab swaps the title and adapter, and tapping an event opens
 * Fragment_FuoriSaloneDettaglio with its id. The action bar gets a single menu button that toggles
 * the sliding menu.
 */
package it.beltalor.eicma.fuorisalone;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

import java.util.Locale;

public class Fragment_FuoriSalone extends Fragment {
	
	private Database database;
	String v_lang;
	
    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){ 
        
    	database = new Database(getActivity());
		SQLiteDatabase db = database.getWritableDatabase();
		
		String q = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q, null);

		// Every row is read, so the language comes from column 1 of the last row.
		while (mCursor.moveToNext()) {
			v_lang = mCursor.getString(1);
		}
		mCursor.close();

		Locale locale = new Locale(v_lang);
		
		Locale.setDefault(locale);
		
		Configuration config = new Configuration();
		config.locale = locale;
		
		// Updating the resources before inflating makes the layout and the getString calls below
		// use the chosen language.
		getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    		
    	View v = inflater.inflate(R.layout.fuorisalone, container, false);
    		
    	final ListView list 	= (ListView) 		v.findViewById(R.id.fs_list);
    	final LinearLayout tabs	= (LinearLayout) 	v.findViewById(R.id.fs_tabs);
    	final TextView title 	= (TextView) 		v.findViewById(R.id.fs_title);
    	
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The adapter is fetched at click time because tabs swap it, so the position
				// refers to the day being shown.
				Element_FuoriSalone efs = ((Adapter_FuoriSalone) list.getAdapter()).getItem(arg2); 
				
	    		Fragment Fragment_FuoriSaloneDettaglio 	= new Fragment_FuoriSaloneDettaglio();
	    		Bundle b 					= new Bundle();						
				
	    		b.putInt("id_fs", efs.id);
											
	    		Fragment_FuoriSaloneDettaglio.setArguments(b); 
				
	    		FragmentManager fm		= getActivity().getSupportFragmentManager();
	    		FragmentTransaction ft 	= fm.beginTransaction();
			
	    		// Back returns from the detail to this list because of the back stack entry.
	    		ft.replace(R.id.content_frame, Fragment_FuoriSaloneDettaglio , "");
	    		ft.addToBackStack(null);
            
	    		ft.commit(); 
				
			}
		});
    	
    	// One adapter per day slot, index = day - 16.
    	final Adapter_FuoriSalone[] afs = new Adapter_FuoriSalone[29];
    	

    	
		for(int i = 0; i < afs.length; i++)
			afs[i]  = new Adapter_FuoriSalone(getActivity());

		mCursor = db.rawQuery("SELECT * FROM fuorisalone order by date", null);
		
		while (mCursor.moveToNext()) {

			Element_FuoriSalone efs = new Element_FuoriSalone(mCursor.getInt(0),mCursor.getString(1),mCursor.getString(2),mCursor.getInt(3));
			// adapters are indexed from day 16
			if(efs.day-16<0)continue;
			// E.g. an event on day 18 goes into afs[2], shown by the third tab.
			afs[efs.day - 16].add(efs);
			
		}

		mCursor.close();
		// Both queries use this connection, so it is closed only after both cursors are read.
		db.close();
    	
		
		// Sized by the tab count but filled for indexes 0 to 6, so the layout must have at least
		// seven tabs.
		final String[] names = new String[tabs.getChildCount()]; { 
		
			String month = getString(R.string.november);
		
			names[0] = getString(R.string.monday_full)+" 16 " + month;
			names[1] = getString(R.string.tuesday_full)+" 17 " + month;
			names[2] = getString(R.string.wednesday_full)+" 18 " + month;
			names[3] = getString(R.string.thursday_full)+" 19 " + month;
			names[4] = getString(R.string.friday_full)+" 20 " + month;
			names[5] = getString(R.string.saturday_full)+" 21 " + month;
			names[6] = getString(R.string.sunday_full)+" 22 " + month;
		}
    	
		// Tabs are stored in this array so the listener can find a clicked tab's index by
		// comparing views.
		final View[] childs = new View[tabs.getChildCount()];
   	
		
		View.OnClickListener changeCurr = new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				
				// Marks only the clicked tab selected and shows the title and adapter at the same
				// index.
				for(int i = 0; i < childs.length; ++i){
						
					if(childs[i] == v){
						
						childs[i].setSelected(true);
						
						title.setText(names[i]);
						list.setAdapter(afs[i]);
					
						afs[i].notifyDataSetChanged();
					
					}else{
						
						childs[i].setSelected(false);
					}
				}
			}
		};
   	
		for(int i = 0; i < tabs.getChildCount(); ++i){
	
			childs[i] = tabs.getChildAt(i);
			childs[i].setOnClickListener(changeCurr);
		}

		// The first tab and its day are shown by default when the view opens.
		childs[0].setSelected(true);
		
		title.setText(names[0]);
		list.setAdapter(afs[0]);
	
		afs[0].notifyDataSetChanged();
		
		
        final ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();

		// The activity must be a SlidingFragmentActivity or this cast throws.
		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();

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

			sx.setBackgroundResource(R.drawable.menu);
			// Only the left button is used here; the share button is hidden.
			dx.setVisibility(View.GONE);
			
			sx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					sm.toggle();
		           
				}
			}); 

		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);
    	
		
		return v;    	
	}
}

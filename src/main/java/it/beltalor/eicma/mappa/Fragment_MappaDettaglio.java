/*
 * Shows one hall block of the map with tappable areas for the exhibitors a query returns. It reads
 * map_id, query, un and ci from its arguments, the language from settings, and the query rows. A
 * hidden helper ImageMap loads the block's area definitions, and only areas whose names occur in a
 * row's stand text are copied onto the visible map, each tagged with that row's id and name.
 * Tapping an area shows its bubble, and tapping the bubble opens the exhibitor detail on the back
 * stack; the action bar's back button restarts Activity_Mappa instead.
 */
package it.beltalor.eicma.mappa;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.espositori.Fragment_EspositoriDettaglio;
import it.beltalor.eicma.utils.Database;

import java.util.ArrayList;

public class Fragment_MappaDettaglio extends Fragment {
	private Database database;
	String v_lang;
	String query;
	String un;
	int ci;
	
	 @SuppressLint("InflateParams")
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 	
		 	Bundle args = this.getArguments();
		 	// map_id must be present, since it is compared with equals below without a null check.
		 	String map_id = args.getString("map_id");
		 	query = args.getString("query");
	        un = args.getString("un");
	        ci = args.getInt("ci");
	        
	        // set slidingMenu mode: menu on the left side
	        ((SlidingFragmentActivity)getActivity()).getSlidingMenu().setMode(SlidingMenu.LEFT);
	        
		 	//Tirare fuori il lingua
			database = new Database(getActivity());
			SQLiteDatabase db = database.getWritableDatabase();
		 	String q ="SELECT * FROM settings";
			Cursor mCursor = db.rawQuery(q,null);
			// Each row overwrites v_lang, so the last row's second column wins; the table needs at
			// least one row because v_lang is dereferenced further down.
			while (mCursor.moveToNext()){
				v_lang = mCursor.getString(1);
			}
			mCursor.close();
			
			
			Cursor curri;
			Element_Mappa em;
			ArrayList<Element_Mappa> alem = new ArrayList<Element_Mappa>();
			//coords per le zone
			if(query != null){
				curri = db.rawQuery(query,null);
			
				while (curri.moveToNext()){
					// Same positional column order as in Fragment_Mappa: id, name, stand, x, y, w,
					// h.
					em = new Element_Mappa(curri.getInt(0),curri.getString(1),curri.getString(2),curri.getInt(3),curri.getInt(4),curri.getInt(5),curri.getInt(6));
					alem.add(em);
				}
				curri.close();
			}
			//chiudo il database
			db.close();
			 
			View v = inflater.inflate(R.layout.mappa, container, false);
	        // realMap is the on-screen map from the layout; mImageMap is never shown and only
	        // serves as a source of area definitions.
	        final ImageMap realMap = (ImageMap) v.findViewById(R.id.map);
	        final ImageMap mImageMap = new ImageMap(getActivity());
	        // A fixed switch: false copies only the matched areas onto realMap, true loads every
	        // area of the block straight into it.
	        final boolean DEBUG_DRAW_ALL = false;
	        //imagemaps per le zone
		 	if (map_id.equals("Blocco Due")){
		 		if(!DEBUG_DRAW_ALL){
		 			// Set before loadMap runs further down, on whichever map will load the areas,
		 			// and only for Blocco Due.
		 			mImageMap.setResizePerc(75);
		 		}else{
		 			realMap.setResizePerc(75);
		 		}
		 		realMap.setImageResource(R.drawable.area2);
		 		
		 	}else if (map_id.equals("Blocco Quattro")){
		 		realMap.setImageResource(R.drawable.area4);
		 		
		 	}else if (map_id.equals("Blocco Sei")){
		 		realMap.setImageResource(R.drawable.area6);
		 
		 	}else if (map_id.equals("Blocco Dieci")){
		 		realMap.setImageResource(R.drawable.area10);
		 	}
		 	else if (map_id.equals("Blocco Quattordici")){
		 		realMap.setImageResource(R.drawable.area14);		 		
		 	
		 	}else if (map_id.equals("Blocco Diciotto")){
		 		realMap.setImageResource(R.drawable.area18);
		 	}
		 	
		 	//caricamento mappa
		 	if(!DEBUG_DRAW_ALL){
		 		mImageMap.loadMap(map_id);
	        	//aggiungo le aree
	        	for(Element_Mappa em2:alem){
	        		String target = em2.stand;
	        		for(int i=0;i<mImageMap.mAreaList.size();i++){
	        			String name = mImageMap.mAreaList.get(i).getName();
	        			// Each row is placed on the first area whose name occurs in its stand
	        			// text; the break stops it from claiming more areas.
	        			if(target. contains(name)){
	        				ImageMap.Area a = mImageMap.mAreaList.get(i);
	        				// Relabelling makes the visible area carry the query row's id and name
	        				// rather than the ones loaded with the map.
	        				a._id = em2.id;
	        				a._name = em2.name;
	        				realMap.addArea(a);
	        				break;
	        			}
	        		}
	        	}
		 	}else{
		 		realMap.loadMap(map_id);
		 	}

		 	realMap.addOnImageMapClickedHandler(new ImageMap.OnImageMapClickedHandler() {
	               @Override
	               public void onImageMapClicked(int id, ImageMap imageMap) {
	                   // when the area is tapped, show the bubble
	                   realMap.showBubble(id);
	               }

	               @Override
	               public void onBubbleClicked(int id) {
	                   // The id reported for the bubble is passed as id_exp, and the detail
	                   // replaces content_frame.
	                   Fragment Fragment_EspositoriDettaglio1 = new Fragment_EspositoriDettaglio();
				       Bundle args = new Bundle();
				       args.putInt("id_exp", id);

				       Fragment_EspositoriDettaglio1.setArguments(args);

				       FragmentManager fm = getActivity().getSupportFragmentManager();
					   FragmentTransaction ft = fm.beginTransaction();
					   ft.replace(R.id.content_frame, Fragment_EspositoriDettaglio1, "");
					   // Adding to the back stack lets Back return to this block view.
					   ft.addToBackStack(null);
					   ft.commit();

	               }
		 	});
		 	
		 	if(v_lang.equalsIgnoreCase("it")){
		 	}
		 		 
	        
	        ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
            SlidingMenu sm = ((SlidingFragmentActivity)getActivity()).getSlidingMenu();
            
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
    	    // The left button shows a back icon here; the right one is hidden.
    	    sx.setBackgroundResource(R.drawable.back);
    	    dx.setVisibility(View.GONE);
    	    
    	    sx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts a fresh Activity_Mappa and finishes this one, so the whole map
					// returns without using the fragment back stack.
					Intent intent = new Intent();
					intent.setClass(getActivity(), Activity_Mappa.class);
					startActivity(intent);
					getActivity().finish();
				}
			});
    	    
    	    actionBar.setCustomView(customNav, lp);
    	    actionBar.setDisplayShowCustomEnabled(true);
	        
	        return v;
		 
	    }
	
}

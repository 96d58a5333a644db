/*
 * Builds the right-side category menu for the map: top-level exhibitor categories as groups and
 * their subcategories as children, read from exibitors_categories. fillList refills the shared
 * arrays cat, subcat, id_subcat and lunghezza, which the inner adapter reads on every call, so
 * fillList must run before the adapter is attached and each later refill needs a
 * notifyDataSetChanged. The search box refills the children with names matching the typed text.
 * Tapping a child builds a query for that category's exhibitors with their coordinates and, inside
 * Activity_Mappa, switches the content to Fragment_Mappa with it.
 */
package it.beltalor.eicma.mappa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

@SuppressLint("InflateParams")
public class MenuDx_Mappa extends Fragment {
	private ExpandableListView expandableList;
	SavedTabsListAdapter adapter;
	public String[] cat;
    /**
     * Rows are groups and columns children; each row is sized to the total subcategory count, so
     * any grouping fits.
     */
    public String[][] subcat;
    public int[][] id_subcat;
    /**
     * Child count per group, indexed like cat; a group with no matching subcategory stays 0.
     */
    public int[] lunghezza;
    protected ListFragment mFrag;
    String v_lang;
    Database database;
    
    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          
      View v = inflater.inflate(R.layout.menu_dx_espositori,null);
      final TextView tv = (TextView) v.findViewById(R.id.textView);
	  
		final EditText text_search = (EditText)v.findViewById(R.id.editText1);
		text_search.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.search), null);
		text_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		text_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Other editor actions return false so the text field keeps its default handling.
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	// Refill first, then notify, so the list redraws from the new arrays.
		        	fillList(text_search.getText().toString());
		        	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(text_search.getWindowToken(),0);
		        	adapter.notifyDataSetChanged();
		        	
					handled = true;
		        }
		        return handled;
		    }
		});
		
		// Created before fillList and before any search can fire, since both use this helper.
		database = new Database(getActivity());
		
		SQLiteDatabase db = database.getWritableDatabase();
		String q ="SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q,null);
		while (mCursor.moveToNext()){
			v_lang = mCursor.getString(1);
		}
		mCursor.close();
		// v_lang is the second column of the last settings row; any value other than it, ignoring
		// case, gives the English labels.
		if(v_lang.equalsIgnoreCase("it")){
    	tv.setText(" FILTRA PER CATEGORIE");
    	text_search.setHint(" Cerca tra gli espositori...");
		}else{
		tv.setText(" FILTER BY CATEGORIES");
    	text_search.setHint(" Search for the exhibitors...");
		}
    	  
	  // Must precede setAdapter: getGroupCount reads cat, which is null until this runs.
	  fillList("");
	 
	  adapter = new SavedTabsListAdapter();
	  expandableList = (ExpandableListView) v.findViewById(R.id.lv);
	  expandableList.setAdapter(adapter);
	    
	  return v; 

	   
	  
	}
	
	public void fillList(String filter){
		
		SQLiteDatabase dbcat = database.getWritableDatabase();
		// Groups keep cursor order, and group position k later receives the subcategories whose
		// parent is k+1.
		String qcat ="SELECT * FROM exibitors_categories WHERE parent = 0";
		Cursor mCursorcat = dbcat.rawQuery(qcat,null);
		cat = new String[mCursorcat.getCount()];
		int k=0;
		while (mCursorcat.moveToNext()){
			cat[k] = mCursorcat.getString(1);
			k++;
		}
		
		SQLiteDatabase dbsubcat = database.getWritableDatabase();
		
		String and = "";
		String[] selectionArgs = null;
		if(!filter.equals("")){
			// filter is bound as a parameter, not concatenated into the SQL
			and = " AND name LIKE ?";
			// The pattern matches the text anywhere in the name, and SQLite's LIKE ignores case
			// for ASCII letters.
			selectionArgs = new String[]{"%"+filter+"%"};
		}
		String qsubcat ="SELECT * FROM exibitors_categories WHERE parent != 0"+and+" order by parent";
		Cursor mCursorsubcat = dbsubcat.rawQuery(qsubcat,selectionArgs);
		subcat = new String[mCursorcat.getCount()][mCursorsubcat.getCount()];
		id_subcat = new int[mCursorcat.getCount()][mCursorsubcat.getCount()];
		lunghezza = new int[mCursorcat.getCount()];
		int i=0;
		int j=0;
		while (mCursorsubcat.moveToNext()){
			// Ordering by parent keeps each group's rows together: a new parent starts at column 0.
			if(i != mCursorsubcat.getInt(2)-1){
				i = mCursorsubcat.getInt(2)-1;
				j=0;
			}
			subcat[mCursorsubcat.getInt(2)-1][j] = mCursorsubcat.getString(1);
			id_subcat[mCursorsubcat.getInt(2)-1][j] = mCursorsubcat.getInt(0);
			j++;
			// lunghezza holds the child count for each group, and getChildrenCount reads it.
			lunghezza[i] = j;
		}
		mCursorcat.close();
		mCursorsubcat.close();
	}
	
	
	
	public class SavedTabsListAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return cat.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return lunghezza[groupPosition];		
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cat[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return subcat[groupPosition][childPosition];
		}
		
		public Object getChild_id(int groupPosition, int childPosition){
			return id_subcat[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are simply their positions.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
			if (view == null) {
				LayoutInflater inf = getActivity().getLayoutInflater();
				view = inf.inflate(R.layout.drawer_dx_espositori, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.title);
			final ImageView img = (ImageView)view.findViewById(R.id.img);
				
			// Groups with children get the selectable text colour and an up or down arrow by
			// expansion state.
			if (getChildrenCount(groupPosition) > 0) {
				textView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.listview_text_color));
				if(isExpanded){
					img.setImageResource(R.drawable.e_up);
				}else{
					img.setImageResource(R.drawable.e_down);
				}
			} else {
				textView.setTextColor(Color.GRAY);
				// A blank 1x1 bitmap replaces any arrow left in a recycled row.
				Bitmap bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_4444);
				img.setImageBitmap(bitmap);
			}
			textView.setText(getGroup(groupPosition).toString());
			
			return view;
		}

		@Override
		public View getChildView(final int groupPosition,final int childPosition,
								 boolean isLastChild, View view, ViewGroup viewGroup) {
			if (view == null) {
				LayoutInflater inf = getActivity().getLayoutInflater();
				view = inf.inflate(R.layout.drawer_dx_espositori_sub, null);
			}

			TextView textView = (TextView) view.findViewById(R.id.title);
			if (getChild(groupPosition, childPosition) != null) {
				textView.setText(getChild(groupPosition, childPosition).toString());
			}
			
			// The listener is set on every bind so a recycled row opens the category it now shows.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					  Fragment Mappa = new Fragment_Mappa();
			 		  Bundle args = new Bundle();
				      // Columns come in Element_Mappa constructor order, which both map fragments
				      // read by position; the category id is an int, so it enters the SQL as a
				      // plain number.
				      args.putString("query", "SELECT c.id_e AS _id, e.name AS name, e.stand AS stand, o.x, o.y, o.w, o.h FROM categories AS c LEFT JOIN exhibitors AS e ON c.id_e = e._id LEFT JOIN coords AS o ON c.id_e = o.id_e WHERE cat = " +getChild_id(groupPosition, childPosition).toString());
				      // un carries the category name and ci its id on to the map fragments.
				      args.putString("un", getChild(groupPosition, childPosition).toString());
				      args.putInt("ci", (Integer)getChild_id(groupPosition, childPosition));
				      args.putInt("search", 1);
				      Mappa.setArguments(args);
				      if (Mappa != null) {
					        switchFragment(Mappa);
					  }
				}
			});
			
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**
	 * Rounds to the nearest pixel: 11 dips at density 1.5 give 16.5, plus 0.5 truncates to 17.
	 */
	public int getPixelsFromDips(float dips)
	{
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}
	
	private void switchFragment(Fragment fragment) {
	      // Does nothing once detached from the activity, or when the host is not Activity_Mappa.
	      if (getActivity() == null)
	          return;
	      
	      if (getActivity() instanceof Activity_Mappa) {
	    	  Activity_Mappa fca = (Activity_Mappa) getActivity();
	          fca.switchContent(fragment);
	      }
	}
}

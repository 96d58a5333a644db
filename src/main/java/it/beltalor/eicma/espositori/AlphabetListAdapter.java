/*
 * A list adapter for the exhibitor list, which mixes two kinds of rows: Section headers and
 * exhibitor Items. The caller passes the rows in through setRows. getView inflates a different
 * layout for each row type. For an Item it reads the current favourite flag from the exhibitors
 * table and sets up the row's buttons. The favourite button writes the flipped flag back to the
 * database. The name, map and detail buttons push new fragments into content_frame through the
 * FragmentManager of the fragment stored in the Item. getView opens a database connection on each
 * call and closes it before returning, while the favourite click opens a connection of its own.
 */
package it.beltalor.eicma.espositori;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.beltalor.eicma.R;
import it.beltalor.eicma.mappa.Fragment_Mappa;
import it.beltalor.eicma.utils.Database;

import java.util.List;

public class AlphabetListAdapter extends BaseAdapter {

    private List<Row> rows;
    private Database database;
    
    /**
     * This does not call notifyDataSetChanged, so an attached list view only shows new rows once
     * the caller triggers a refresh.
     */
    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

	@Override
	public int getCount() {
		// rows must be set through setRows before the list first asks for the count.
		return rows.size();
	}

	@Override
	public Row getItem(int position) {
		   return rows.get(position);
		}

	@Override
	public long getItemId(int position) {
		   // Ids are the positions themselves, so an exhibitor's id changes when rows before it
		   // are added or removed.
		   return position;
		}

	public static abstract class Row {
	}

	@Override
	public int getViewTypeCount() {
				 return 2; // section and item types
	}

	@Override
	public int getItemViewType(int position) {
				 // Section rows are type 1 and every other Row is type 0. Both values must stay
				 // below getViewTypeCount, and the list only passes back a convertView that was
				 // made for the same type.
				 return getItem(position) instanceof Section ? 1 : 0;
				}

	public static final class Item extends Row {
	    public String text, pdf, gallery;
	    public Bitmap img;
	    /**
	     * pref mirrors the exhibitors row: 0 means not a favourite. getView reloads it from the
	     * database, and the favourite button overwrites it.
	     */
	    public int id, pref;
	    /**
	     * The fragment that hosts the list; its FragmentManager carries out every navigation
	     * started from this row.
	     */
	    private Fragment fragment;
	    public Item(String text, Bitmap bitmap, int id, int pref, String gallery, String pdf,Fragment fragment) {
	    	this.text = text;
	    	this.img = bitmap;
	    	this.id = id;
	    	this.pref = pref;
	    	this.gallery = gallery;
	    	this.pdf = pdf;
	    	this.fragment = fragment;
	        
	    }
	    
	    
	}

	/**
	 * A header row; getView shows its text in both text views of the section layout.
	 */
	public static final class Section extends Row {
	  public final String text;

	  public Section(String text) {
	    this.text = text;
	  }
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		View view = convertView;
		
		// A new helper and connection are opened on every getView call and closed just before the
		// view is returned.
		database = new Database(parent.getContext());
		final SQLiteDatabase db = database.getWritableDatabase();
		
	    if (getItemViewType(position) == 0) { // Item
	        // A recycled item view is reused as it is. Text, image, icons and listeners are all
	        // set again below, so the previous item's state is replaced.
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater)
	            		parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(it.beltalor.eicma.R.layout.espositori_row_item, parent, false);
	        }
	        
	        final Item item = (Item) getItem(position);
	        TextView textView = (TextView) view.findViewById(R.id.textView1);
	        ImageView imageView =(ImageView) view.findViewById(R.id.imageView1);
	        
	        TextView id_exp =(TextView) view.findViewById(R.id.id_exp);
	        TextView pref =(TextView) view.findViewById(R.id.pref);
	        
	        ImageView pdf =(ImageView) view.findViewById(R.id.pdf);
	        ImageView gallery =(ImageView) view.findViewById(R.id.gallery);
	        
	        textView.setText(item.text); // use item.text
	        
	        // Tapping the name opens the exhibitor detail for item.id, the same screen the third
	        // swipe button opens.
	        textView.setOnClickListener(new OnClickListener(){
				public void onClick(View view){
					Fragment espositoriDettaglio = new Fragment_EspositoriDettaglio();
					Bundle args = new Bundle();
					args.putInt("id_exp", item.id);
					espositoriDettaglio.setArguments(args);	
					final FragmentManager fm = item.fragment.getFragmentManager();
					final FragmentTransaction ft = fm.beginTransaction();
					ft.replace(it.beltalor.eicma.R.id.content_frame, espositoriDettaglio, "");
					ft.addToBackStack(null);
					ft.commit();
				}
			});
	        
	        if(item.img == null)
	        	imageView.setImageResource(R.drawable.espositori_standard);
	        else
	        	imageView.setImageBitmap(item.img);
	        
	        // The id and pref are written as decimal text; for example, id 42 becomes "42".
	        id_exp.setText(""+item.id);
	        pref.setText(""+item.pref);
	        
	        // An empty pdf or gallery string clears that icon, which a recycled row may still show.
	        if(item.pdf.length() != 0){
	        	pdf.setBackgroundResource(R.drawable.pdf);
	        }else{
	        	pdf.setBackgroundResource(0);
	        }
	        
	        if(item.gallery.length() != 0){
	        	gallery.setBackgroundResource(R.drawable.gallery);
	        }else{
	        	gallery.setBackgroundResource(0);
	        }
	        
	        final Button preferito = (Button)view.findViewById(R.id.swipe_button1);
	        Button mappa = (Button)view.findViewById(R.id.swipe_button2);
	        Button espositore = (Button)view.findViewById(R.id.swipe_button3);
	        
	        // The row's own pref receives column 19 of the exhibitor row. If the query finds no row,
	        // it keeps the value the list was built with.
	        String q ="SELECT * FROM exhibitors WHERE _id="+item.id;
	     	Cursor mCursor = db.rawQuery(q, null);
	     	   
 		   while(mCursor.moveToNext())
 		   {
 			   item.pref = mCursor.getInt(19);  			   
 		   }
 		   mCursor.close();
	        
	        // pref is 0 for not a favourite. Any other value shows the favourite state.
	        if(item.pref == 0)
	        	preferito.setBackgroundResource(R.drawable.preferiti_off);
	        else
	        	preferito.setBackgroundResource(R.drawable.preferiti_s);
	        
	        // The map and detail buttons always show their off icons; only the favourite icon
	        // depends on the data.
	        mappa.setBackgroundResource(R.drawable.mappa_off);
	        espositore.setBackgroundResource(R.drawable.news_off);
	        
	        // This click runs after getView has already closed its connection, so it opens its own
	        // connection and closes it after the update.
	        preferito.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {	                
	            	database = new Database(parent.getContext());
	            	SQLiteDatabase db = database.getWritableDatabase();
	            	
	            	String qc_u; 
	            	
	            	// Flips this row's pref between 1 and 0 and updates the button icon to match,
	            	// without reloading the row.
	            	if(item.pref == 0)
	            	{
	            		qc_u ="UPDATE exhibitors SET pref=1 WHERE _id="+item.id;	                
	            		preferito.setBackgroundResource(R.drawable.preferiti_s);
	            		item.pref = 1;	
	            	}
	            	else
	            	{
	            		qc_u ="UPDATE exhibitors SET pref=0 WHERE _id="+item.id;
	                	preferito.setBackgroundResource(R.drawable.preferiti_off);
	                	item.pref = 0;
	            	}
	            	
	            	// Only one of the two UPDATE statements runs, matching the pref value set just
	            	// above.
	            	db.execSQL(qc_u);
	            	db.close();
	                
	            }
	        });
	        // The LEFT JOIN keeps the exhibitor even when it has no coords row; in that case x, y,
	        // w and h come back null.
	        mappa.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	Fragment mappaFragment = new Fragment_Mappa();
	            	Bundle args = new Bundle();
					args.putString("query",
							"SELECT e._id, e.name, e.stand, o.x, o.y, o.w, o.h FROM exhibitors AS e "
									+ "LEFT JOIN coords AS o ON e._id = o.id_e "
									+ "WHERE e._id =" + item.id);
					mappaFragment.setArguments(args);	
					// The FragmentManager comes from item.fragment; adding the transaction to the
					// back stack lets Back return to the list.
					final FragmentManager fm = item.fragment.getFragmentManager();
					final FragmentTransaction ft = fm.beginTransaction();
					ft.replace(it.beltalor.eicma.R.id.content_frame, mappaFragment, "");
					ft.addToBackStack(null);
					ft.commit();
	                
	            }
	        });
	        espositore.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                Fragment espositoriDettaglio = new Fragment_EspositoriDettaglio();
	                Bundle args = new Bundle();
					args.putInt("id_exp", item.id);
					espositoriDettaglio.setArguments(args);	
					final FragmentManager fm = item.fragment.getFragmentManager();
					final FragmentTransaction ft = fm.beginTransaction();
					ft.replace(it.beltalor.eicma.R.id.content_frame, espositoriDettaglio, "");
					ft.addToBackStack(null);
					ft.commit();
	            }
	        });
	       
	       
	        
	    } else { // Section
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater)
	              parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // A recycled section view is reused without inflating; only its two text views are
	            // set again.
	            view = inflater.inflate(R.layout.espositori_row_section, parent, false);
	          }
	
	          Section section = (Section) getItem(position);
	
	       
	       TextView textView = (TextView) view.findViewById(R.id.textView1);
	       TextView textView2 = (TextView) view.findViewById(R.id.textView2);
	       textView.setText(section.text); // use section.text
	       textView2.setText(section.text); // use section.text
	
	    }
	    
	    // Closes the connection opened at the top of getView; the listeners created above do not
	    // use it.
	    db.close();
    return view;
	    
	    
	    
	}

	
}

/*
 * Builds the news list screen. The fragment reads its SQL query, display text and search flag from
 * its arguments, and reads the language and banner id from the settings table. It then runs the
 * query on a background thread, turns each row into a map for a SimpleAdapter, and attaches that
 * adapter on the UI thread. Row ids, formatted dates, sources and raw titles are also kept in
 * parallel arrays indexed by list position, which the item click handler uses to open
 * Fragment_NewsArticolo through a back-stack transaction. The same view also wires the banner link
 * and the action bar buttons that open the sliding menus.
 */
package it.beltalor.eicma.news;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.CheckHelper;
import it.beltalor.eicma.utils.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_News extends Fragment {
	
	private ActionBar actionBar;
	private Button sx;
	private Button dx;
	private Button annulla;
	private SlidingMenu sm;
	private ActionBar.LayoutParams lp;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Fragment News;
	private ListView lv;
	/**
	 * Parallel arrays filled in cursor order, so index k matches list position k; the query's
	 * LIMIT caps the rows at stop (150), which fits within their 200 slots.
	 */
	private String[] datearray = new String[200];
	private String[] fontearray = new String[200];
	private String[] titlearray = new String[200];
	private View customNav;
	private Database database;
	private SQLiteDatabase db;
	private SQLiteDatabase dblang;
	private Cursor mCursor;
	private Cursor mCursorlang;
	private SimpleAdapter adapter2;
	private ArrayList<HashMap<String, Object>> data;
	private String v_lang;
	private String date;
	private String dataformat;
	private Spanned title;
	private String fonte;
	private HashMap<String, Object> itemMap;
	private Bitmap bitmap;
	private File imgFile;
	private CheckHelper ch;
	private Bundle args;
	/**
	 * Row ids by list position, read by the item click handler to pass the chosen article's id.
	 */
	private int[] id_pos = new int[999];
	private ImageView img_banner;
	private RelativeLayout l_banner;
	private Bitmap myBitmap;
	private int search;
	private String query;
	private String un;
	private RelativeLayout bar_search;
	private TextView risultati;
	private TextView risultatiper;
	private Intent intent;
	/**
	 * Offset and row count appended to the query as SQLite "LIMIT start,stop", so 0 and 150 select
	 * the first 150 rows.
	 */
	private int start = 0;
	private int stop = 150;
	private ProgressDialog pd;
	private View v;
	private Intent browserIntent;
	private int banner;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.news, container, false);			
		
		lv = (ListView) v.findViewById(R.id.ListViewNews);
		
		args = getArguments();
		// The query gets a LIMIT appended below, so it must not already end in one; its columns
		// are read by index: 0 id, 1 date, 2 HTML title, 4 image file name, 7 source.
		query = args.getString("query");
		un = args.getString("un");
		search = args.getInt("search");
		
		// The search bar, with its result text and cancel button, stays visible only for a search
		// (search not 0).
		if (search == 0) {
			bar_search = (RelativeLayout) v.findViewById(R.id.bar_search);
			bar_search.setVisibility(View.GONE);
		}
		
		risultati = (TextView) v.findViewById(R.id.risultati);
		risultatiper = (TextView) v.findViewById(R.id.risultatiper);
		annulla = (Button) v.findViewById(R.id.button1);
		
		database = new Database(getActivity());
		dblang = database.getWritableDatabase();
		mCursorlang = dblang.rawQuery(getActivity().getString(R.string.query_s_s), null);
		
		// Only the first settings row is read: column 1 holds the language code and column 6 the
		// banner id used by the banner link.
		mCursorlang.moveToFirst();
		v_lang = mCursorlang.getString(1);
		banner = mCursorlang.getInt(6);
		
		// Any language other than "it" (case ignored) gets the English labels.
		if (v_lang.equalsIgnoreCase("it")) {
			risultati.setText("Ricerca risultati per:");
			annulla.setText("Annulla");
		}
		else {
			risultati.setText("Results:");
			annulla.setText("Cancel");
		}
		
		risultatiper.setText(un);
		
		annulla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restarts Activity_News and finishes the current activity, which drops the
				// search results.
				intent = new Intent();
				intent.setClass(getActivity(), Activity_News.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		// Indeterminate dialog that stays up until the loader thread below dismisses it.
		pd = ProgressDialog.show(getActivity(), "", "News...", true);
		
		// Loads the news list from the local database off the UI thread
		new Thread()
        {
            @Override
            public void run() {
                try{
        			data = new ArrayList<HashMap<String,Object>>();
        			int k = 0;
        			db = database.getWritableDatabase();
        			// With the defaults this runs the query followed by " LIMIT 0,150 ".
        			mCursor = db.rawQuery(query + " LIMIT " + start + "," + stop + " ", null);
        			while(mCursor.moveToNext()) {
        				id_pos[k] = mCursor.getInt(0);
        				date = mCursor.getString(1);
        				// The first ten characters must be a yyyy-MM-dd date. For example,
        				// "2014-11-05 ..." splits into 2014, 11 and 05 and gives "05 Novembre 2014
        				// | " in Italian or "05 November 2014 | " otherwise; the replaceAll chain
        				// applies only to the month part.
        				String[] splits = date.substring(0,10).split("\\-");
        				if (v_lang.equalsIgnoreCase("it")) {
        					dataformat = splits[2] + " " + splits[1]
        	        				.replaceAll("01", "Gennaio")
        	        				.replaceAll("02", "Febbraio")
        	        				.replaceAll("03", "Marzo")
        	        				.replaceAll("04", "Aprile")
        	        				.replaceAll("05", "Maggio")
        	        				.replaceAll("06", "Giugno")
        	        				.replaceAll("07", "Luglio")
        	        				.replaceAll("08", "Agosto")
        	        				.replaceAll("09", "Settembre")
        	        				.replaceAll("10", "Ottobre")
        	        				.replaceAll("11", "Novembre")
        	        				.replaceAll("12", "Dicembre") + " " + splits[0] + " | ";
        				}
        				else {
        					dataformat = splits[2] + " " + splits[1]
        	        				.replaceAll("01", "January")
        	        				.replaceAll("02", "February")
        	        				.replaceAll("03", "March")
        	        				.replaceAll("04", "April")
        	        				.replaceAll("05", "May")
        	        				.replaceAll("06", "June")
        	        				.replaceAll("07", "July")
        	        				.replaceAll("08", "August")
        	        				.replaceAll("09", "September")
        	        				.replaceAll("10", "October")
        	        				.replaceAll("11", "November")
        	        				.replaceAll("12", "December") + " " + splits[0] + " | ";
        				}
        				fonte = mCursor.getString(7);
        				title = Html.fromHtml(mCursor.getString(2));
        				itemMap = new HashMap<String, Object>();
            			// The image is read from the app's files directory under img/; a missing
            			// or undecodable file yields a null bitmap.
            			imgFile = new  File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "img/" + mCursor.getString(4));
            			bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            			// The "date" entry joins the formatted date and the source, e.g. "05
            			// Novembre 2014 | " followed by the source text.
            			itemMap.put("date", dataformat + fonte);
                		itemMap.put("title", title);
                		itemMap.put("image", bitmap);
                		itemMap.put("id",mCursor.getInt(0));
            			datearray[k] = dataformat;
            			fontearray[k] = fonte;
            			titlearray[k] = mCursor.getString(2);
            			k++;
                		data.add(itemMap);
            		}
        			mCursor.close();
        			// The adapter is built and attached on the UI thread, because views cannot be
        			// touched from this worker thread.
        			getActivity().runOnUiThread(new Runnable() {
        		        public void run() {
        		    		String[] item = new String[] { "date", "title", "image", "id" };
        		    		adapter2 = new SimpleAdapter(getActivity().getApplicationContext(), data,
        		    				R.layout.listview_news, item, new int[] { R.id.info, R.id.title, R.id.img, R.id.id });
        		    		// Returning true only for an ImageView binds the Bitmap value
        		    		// directly; returning false leaves the text fields to SimpleAdapter's
        		    		// default binding.
        		    		adapter2.setViewBinder(new SimpleAdapter.ViewBinder() {
        		    		    public boolean setViewValue(View view, Object data, String textRepresentation) {
        		    		        boolean result = false;
        		    		        if (view instanceof ImageView) {
        		    		                ((ImageView) view).setImageBitmap((Bitmap)data);
        		    		                result = true;
        		    		        }
        		    		        return result;
        		    		    }
        		    		});
        		    		lv.setAdapter(adapter2);
        		        }
        		    });
                } catch (Exception e) {
                	// A failure before the adapter is posted is only logged, and no list is
                	// attached.
                	Log.e("tag", String.valueOf(e.getMessage()));
                }
                // Runs after the try block, so the dialog is dismissed whether loading succeeded
                // or failed.
                pd.dismiss();
            }
        }.start();
        
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Opening an article requires ch.connections() to return true; otherwise a toast
				// is shown.
				ch = new CheckHelper(getActivity().getApplicationContext());
				if (ch.connections()) {
					News = new Fragment_NewsArticolo();
					args = new Bundle();
					// Position indexes the parallel arrays filled in cursor order, so the article
					// receives the same id, date, source and raw HTML title shown in that row.
					args.putInt("id", id_pos[position]);
					args.putString("id_date", datearray[position]);
					args.putString("id_fonte", fontearray[position]);
					args.putString("id_title", titlearray[position]);
					News.setArguments(args);
					fm = getFragmentManager();
			        ft = fm.beginTransaction();
			        // Added to the back stack so that going back returns to this list.
			        ft.replace(R.id.content_frame, News, "");
			        ft.addToBackStack(null);
			        ft.commit();
				}
				else
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
			}
		});

		l_banner = (RelativeLayout) v.findViewById(R.id.banner);
        img_banner = (ImageView) v.findViewById(R.id.image_banner);
        // The banner image comes from a fixed path inside the app's databases directory; if the
        // file is absent, the ImageView keeps its layout content.
        imgFile = new  File("/data/data/it.beltalor.eicma/databases/banner.png");
        if (imgFile.exists()) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            img_banner.setImageBitmap(myBitmap);
        }
		
		l_banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ch = new CheckHelper(getActivity().getApplicationContext());
				if (ch.connections()) {
					// The banner id read from settings column 6 selects the link target.
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.fairapp.example/service/banner/go?banner_id=" + banner));
					startActivity(browserIntent);
				}
				else
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
			}
		});
		
		actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// The custom action bar view fills the bar and is aligned right and centred vertically.
		lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);

		sx = (Button) customNav.findViewById(R.id.sx);
		dx = (Button) customNav.findViewById(R.id.dx);

		sx.setBackgroundResource(R.drawable.menu);
		dx.setBackgroundResource(R.drawable.news_on);

		// The left button shows the menu icon and toggles the sliding menu; the right button shows
		// the news icon and opens the secondary menu.
		sx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.toggle();
			}
		});

		dx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.showSecondaryMenu();
			}
		});

		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		
		return v;
	}
	
}

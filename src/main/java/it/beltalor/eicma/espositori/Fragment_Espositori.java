/*
 * Builds the exhibitor list screen in onCreateView. It reads the language and banner id from the
 * settings row, runs the query passed in the arguments, and groups its rows under sorted
 * initial-letter headers for an AlphabetListAdapter in a SwipeListView. It then wires the banner
 * and the action bar's two menu buttons. The casts near the end require a host activity that has
 * both a Sherlock action bar and a sliding menu. Cancel on the results bar restarts
 * Activity_Espositori with every exhibitor by name.
 */
package it.beltalor.eicma.espositori;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.CheckHelper;
import it.beltalor.eicma.utils.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The exhibitors that the "query" argument selects, under a header per initial letter; with
 * "search" 1 the results bar shows what was asked ("un").
 */
public class Fragment_Espositori extends Fragment {

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.espositori, container, false);
		Bundle args = getArguments();

		// Only the first settings row is read, by column position: column 1 is the language and
		// column 6 the banner id sent on a banner tap. The code relies on the one row the schema
		// inserts, since moveToFirst is not checked.
		SQLiteDatabase db = new Database(getActivity()).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM settings", null);
		c.moveToFirst();
		String v_lang = c.getString(1);
		final int banner = c.getInt(6);
		c.close();

		// results bar
		if (args.getInt("search") == 0)
			v.findViewById(R.id.bar_search).setVisibility(View.GONE);
		Button annulla = (Button) v.findViewById(R.id.button1);
		// Any language other than "it", in any case, gets the English texts, for example "en".
		boolean it = v_lang.equalsIgnoreCase("it");
		((TextView) v.findViewById(R.id.risultati)).setText(it ? "Ricerca risultati per:" : "Results:");
		annulla.setText(it ? "Annulla" : "Cancel");
		((TextView) v.findViewById(R.id.risultatiper)).setText(args.getString("un"));
		// Cancel drops the search. It starts Activity_Espositori again with every exhibitor sorted
		// by name, and that activity passes search 0, so the bar is hidden. Finishing this
		// activity keeps the search results off the back stack.
		annulla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Activity_Espositori.class);
				intent.putExtra("query", "SELECT * FROM exhibitors order by name");
				startActivity(intent);
				getActivity().finish();
			}
		});

		// rows: one Section per initial letter, then its exhibitors
		Map<String, List<AlphabetListAdapter.Row>> letters = new TreeMap<String, List<AlphabetListAdapter.Row>>();
		// Picture file names from column 2 are looked up in the app's files/img directory. A
		// missing or unreadable file decodes to a null bitmap.
		String img = getActivity().getFilesDir().getAbsolutePath() + File.separator + "img/";
		// The TreeMap keeps the letter headers sorted whatever order the query returns, while
		// exhibitors under one letter keep the cursor's order. Only the first character is
		// upper-cased, so "aquila" and "Aquila" share header A. An empty name goes under "#",
		// which sorts before the letters.
		c = db.rawQuery(args.getString("query"), null);
		while (c.moveToNext()) {
			String name = c.getString(1);
			String letter = name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase();
			if (!letters.containsKey(letter))
				letters.put(letter, new ArrayList<AlphabetListAdapter.Row>());
			// Columns are used by position: 0 the id, 1 the name, 2 the picture file, then 19, 5
			// and 20. For column 20 only the value 1 becomes "ok" and anything else an empty
			// string.
			letters.get(letter).add(new AlphabetListAdapter.Item(name, BitmapFactory.decodeFile(img + c.getString(2)),
					c.getInt(0), c.getInt(19), c.getInt(20) == 1 ? "ok" : "", c.getString(5), this));
		}
		c.close();
		List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
		// Rows are flattened as a header followed by its exhibitors. Two exhibitors, Aquila Moto
		// and Falco Racing, give four rows: header A, Aquila Moto, header F, Falco Racing.
		for (Map.Entry<String, List<AlphabetListAdapter.Row>> e : letters.entrySet()) {
			rows.add(new AlphabetListAdapter.Section(e.getKey()));
			rows.addAll(e.getValue());
		}
		AlphabetListAdapter adapter = new AlphabetListAdapter();
		adapter.setRows(rows);

		final SwipeListView listView = (SwipeListView) v.findViewById(R.id.lv);
		listView.setAdapter(adapter);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickBackView(int position) {
				// Tapping a row's revealed back view slides the row closed again.
				listView.closeAnimate(position);
			}
		});
		listView.setSwipeMode(2);
		listView.setSwipeActionLeft(SwipeListView.SWIPE_MODE_NONE);
		listView.setSwipeActionRight(SwipeListView.SWIPE_MODE_NONE);
		listView.setOffsetLeft(0);
		// The right offset is 240 density-independent pixels converted to pixels; at densityDpi
		// 320 it is 240 × 320 / 160 = 480.
		listView.setOffsetRight((int) (240 * getResources().getDisplayMetrics().densityDpi / 160f));
		listView.setAnimationTime(500);

		// banner
		File bannerFile = new File("/data/data/it.beltalor.eicma/databases/banner.png");
		// When the banner file is absent, image_banner keeps what the layout gives it; the tap
		// handler below is set either way.
		if (bannerFile.exists())
			((ImageView) v.findViewById(R.id.image_banner)).setImageBitmap(BitmapFactory.decodeFile(bannerFile.getAbsolutePath()));
		v.findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Online, the tap opens the banner address with the id read from settings;
				// offline, it only shows a toast.
				if (new CheckHelper(getActivity().getApplicationContext()).connections())
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.fairapp.example/service/banner/go?banner_id=" + banner)));
				else
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
			}
		});

		// action bar: left menu button, right-menu button
		ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		// Both casts depend on the host activity's type; any other host throws ClassCastException
		// here.
		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		// With the title, logo and home hidden, the custom view inflated below is all the action
		// bar shows.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);
		sx.setBackgroundResource(R.drawable.menu);
		dx.setBackgroundResource(R.drawable.espositori_on);
		sx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The left button opens or closes MenuSx. The right button only opens the
				// secondary menu, which setUp installs when it is given a right fragment.
				sm.toggle();
			}
		});
		dx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.showSecondaryMenu();
			}
		});
		actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		// Without this flag the custom view set above is not displayed.
		actionBar.setDisplayShowCustomEnabled(true);
		return v;
	}
}

/*
 * Builds a side menu with a search box and an expandable list of exhibitor categories, and opens a
 * filtered exhibitor list from either one. onCreateView reads the language from the settings table
 * to choose Italian or English labels. It then loads the top-level categories into cat, and the
 * child categories into subcat, id_subcat and lunghezza; the inner adapter only reads these
 * arrays. Pressing Enter in the search box, or tapping a child row, builds a Bundle with an SQL
 * query, a display text and search=1, and hands a new Fragment_Espositori to switchFragment.
 */
package it.beltalor.eicma.espositori;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

@SuppressLint("InflateParams")
public class MenuDx_Espositori extends Fragment {
	Database db;
	/**
	 * Top-level category names, one per group, in cursor order; column 1 of each row is the name.
	 */
	public String[] cat;
	/**
	 * Child category ids, indexed as [parent - 1][position within that group].
	 */
	public int[][] id_subcat;
	public String[][] subcat;
	/**
	 * Number of children filled in for each group; a group with no children keeps 0.
	 */
	public int[] lunghezza;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_dx_espositori, null);
		expandableList = (ExpandableListView) v.findViewById(R.id.lv);

		TextView tv = (TextView) v.findViewById(R.id.textView);
		final EditText text_search = (EditText) v.findViewById(R.id.editText1);

		// Transform id ressouce to Drawable
		Drawable image = getResources().getDrawable(R.drawable.search);
		// Add Drawables
		text_search.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);

		// The listener sees both the down and the up event of a key, so checking ACTION_DOWN runs
		// one search per Enter press, and returning true stops Enter from reaching the text field.
		text_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					String parola = text_search.getText().toString();
					Fragment Espositori = new Fragment_Espositori();
					Bundle args = new Bundle();
					// Quotes are doubled so the search text stays inside the LIKE literal
					args.putString("query",
							"SELECT * FROM exhibitors WHERE name like '%"
									+ parola.replace("'", "''") + "%' order by name");
					// The raw search text goes under "un", while the query carries the escaped
					// copy.
					args.putString("un", parola);
					args.putInt("search", 1);
					Espositori.setArguments(args);

					if (Espositori != null)
						switchFragment(Espositori);

					handled = true;
				}

				return handled;
			}
		});

		// The loop keeps column 1 of the last settings row. If the table has no rows, v_lang stays
		// null and the language check below throws.
		db = new Database(getActivity());
		SQLiteDatabase sqldb = db.getWritableDatabase();
		String q = "SELECT * FROM " + "settings";
		Cursor mCursor = sqldb.rawQuery(q, null);
		while (mCursor.moveToNext()) {
			v_lang = mCursor.getString(1);
		}
		mCursor.close();

		// Any value other than "it", in any case, gives the English labels.
		if (v_lang.equalsIgnoreCase("it")) {
			tv.setText(" FILTRA PER CATEGORIE");
			text_search.setHint(" Cerca tra gli espositori...");
		} else {
			tv.setText(" FILTER BY CATEGORIES");
			text_search.setHint(" Search for the exhibitors...");
		}

		SQLiteDatabase sqldbcat = db.getWritableDatabase();
		String qcat = "SELECT * FROM " + "exibitors_categories WHERE parent = 0";
		Cursor mCursorcat = sqldbcat.rawQuery(qcat, null);
		int i = 0;
		cat = new String[mCursorcat.getCount()];
		while (mCursorcat.moveToNext()) {
			cat[i] = mCursorcat.getString(1);
			i++;
		}

		SQLiteDatabase sqldbsubcat = db.getWritableDatabase();
		String qsubcat = "SELECT * FROM "
				+ "exibitors_categories WHERE parent != 0 order by parent";
		Cursor mCursorsubcat = sqldbsubcat.rawQuery(qsubcat, null);
		int i2 = 0;
		int oldcat2 = 0;
		// Each group row is as wide as the total child count, so it has room even if every child
		// belongs to one group.
		subcat = new String[mCursorcat.getCount()][mCursorsubcat.getCount()];
		id_subcat = new int[mCursorcat.getCount()][mCursorsubcat.getCount()];
		lunghezza = new int[mCursorcat.getCount()];
		// Column 2 is the parent id, and parent - 1 is used as the group index, so top-level ids
		// must run from 1 to cat.length; other values throw ArrayIndexOutOfBoundsException.
		// Because the rows are ordered by parent, i2 restarts only when the parent changes. For
		// example, parents 1, 1, 3 fill subcat[0][0], subcat[0][1] and subcat[2][0], which gives
		// lunghezza = [2, 0, 1].
		while (mCursorsubcat.moveToNext()) {
			if (oldcat2 != mCursorsubcat.getInt(2) - 1) {
				oldcat2 = mCursorsubcat.getInt(2) - 1;
				i2 = 0;
			}
			subcat[mCursorsubcat.getInt(2) - 1][i2] = mCursorsubcat.getString(1);
			id_subcat[mCursorsubcat.getInt(2) - 1][i2] = mCursorsubcat
					.getInt(0);
			i2++;
			// This is written on every row, so it ends at the full count of the current group.
			lunghezza[oldcat2] = i2;

		}
		mCursorcat.close();
		mCursorsubcat.close();

		// INIZIALIZZO LA LISTA
		expandableList.setAdapter(new SavedTabsListAdapter());
		return v;
	}

	/**
	 * Rounds to the nearest pixel; for example, 3 dips at density 1.5 give 4.5 + 0.5 = 5.
	 */
	public int getPixelsFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

	public class SavedTabsListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return cat.length;
		}

		@Override
		public int getChildrenCount(int i) {
			return lunghezza[i];
		}

		@Override
		public Object getGroup(int i) {
			return cat[i];
		}

		@Override
		public Object getChild(int i, int i1) {
			return subcat[i][i1];
		}

		/**
		 * Gives the category id that the child's click query filters on.
		 */
		public Object getChild_id(int i, int i1) {
			return id_subcat[i][i1];
		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public long getChildId(int i, int i1) {
			return i1;
		}

		/**
		 * Group and child ids are positions, and they stay stable only because the arrays do not
		 * change after onCreateView.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
			if (view == null) {
				LayoutInflater inf = getActivity().getLayoutInflater();
				view = inf
						.inflate(R.layout.drawer_dx_espositori, null);
			}

			ImageView img = (ImageView) view.findViewById(R.id.img);
			// b is the expanded flag, which chooses the up or down arrow.
			if (b)
				img.setImageResource(R.drawable.e_up);
			else
				img.setImageResource(R.drawable.e_down);
			TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setText(getGroup(i).toString());
			return view;
		}

		@Override
		public View getChildView(final int i, final int i1, boolean b,
				View view, ViewGroup viewGroup) {

			if (view == null) {
				LayoutInflater inf = getActivity().getLayoutInflater();
				view = inf.inflate(
						R.layout.drawer_dx_espositori_sub, null);
			}

			TextView textView = (TextView) view.findViewById(R.id.title);
			if (getChild(i, i1) != null) {
				textView.setText(getChild(i, i1).toString());
			}
			
			// The listener is set again on every call, so a recycled row opens the category of its
			// current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Fragment Espositori = new Fragment_Espositori();
					Bundle args = new Bundle();
					// The numeric category id is appended to the query, and each exhibitor is
					// joined to its category rows.
					args.putString("query",
							"SELECT * FROM exhibitors INNER JOIN categories ON exhibitors._id = categories.id_e "
									+ "WHERE categories.cat ="
									+ getChild_id(i, i1).toString());
					args.putString("un", getChild(i, i1).toString());
					args.putInt("search", 1);
					Espositori.setArguments(args);

					if (Espositori != null)
						switchFragment(Espositori);
				}
			});
			return view;
		}

		@Override
		public boolean isChildSelectable(int i, int i1) {
			return true;
		}
	}

	/**
	 * Nothing happens when the fragment is detached or when the host is not Activity_Espositori.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof Activity_Espositori) {
			Activity_Espositori fca = (Activity_Espositori) getActivity();
			fca.switchContent(fragment);
		}
	}

	private ExpandableListView expandableList;
	String v_lang;
	protected ListFragment mFrag;
}

/*
 * Builds a side menu for the news section: it reads the language from the settings table, then
 * shows a search box and a list of category names taken from news_categories. Either a search
 * confirmed with Enter or a tapped category becomes an SQL query string for a new Fragment_News.
 * Both paths pass the query, a label under "un" and search=1 as arguments, then hand the fragment
 * to the hosting Activity_News through switchFragment. The language code also picks the
 * news_<lang> table that the queries read.
 */
package it.beltalor.eicma.news;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

public class MenuDx_News extends Fragment {

    /**
     * Language code read from settings; it sets the labels and the table name, so it must be set
     * before either listener fires.
     */
    String v_lang;
    private Database database;
    protected ListFragment mFrag;

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_dx_news, null);

        TextView tv = (TextView) v.findViewById(R.id.textView);
        final EditText text_search = (EditText) v.findViewById(R.id.editText1);
        text_search.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.search), null);

        database = new Database(getActivity());
        SQLiteDatabase db = database.getWritableDatabase();
        String q = "SELECT * FROM settings";
        Cursor mCursor = db.rawQuery(q, null);
        // Each row overwrites v_lang, so with several settings rows the last one wins.
        while (mCursor.moveToNext()) {
            v_lang = mCursor.getString(1);
        }
        mCursor.close();

        text_search.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search; returning true consumes it, while
                // other keys return false so the EditText still receives them.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String parola = text_search.getText().toString();
                    Fragment News = new Fragment_News();
                    Bundle args = new Bundle();
                    // quotes are doubled so the text stays inside the SQL literal
                    args.putString("query", "SELECT * FROM news_" + v_lang + " WHERE title like '%" + parola.replace("'", "''") + "%'");
                    // The raw typed text, without the doubled quotes, goes under "un" alongside
                    // the query.
                    args.putString("un", parola);
                    args.putInt("search", 1);
                    News.setArguments(args);

                    if (News != null) {
                        switchFragment(News);
                    }
                    return true;
                }

                return false;
            }
        });

        // Any language other than "it" gets the English labels.
        if (v_lang.equalsIgnoreCase("it")) {
            tv.setText(" CATEGORIE");
            text_search.setHint(" Cerca tra le news...");
        } else {
            tv.setText(" CATEGORIS");
            text_search.setHint(" Search for the news...");
        }


        // Leggo la tabella news_categories
        SQLiteDatabase dbcat = database.getWritableDatabase();


        String qcat = "SELECT * FROM news_categories";
        Cursor mCursorcat = dbcat.rawQuery(qcat, null);


        // The array is sized from the row count and filled in cursor order, so the list position
        // passed to the click listener indexes the matching category name.
        final String[] cat = new String[mCursorcat.getCount()];


        int k = 0;
        while (mCursorcat.moveToNext()) {
            cat[k] = mCursorcat.getString(1);
            k++;
        }
        mCursorcat.close();


        ListView lv = (ListView) v.findViewById(R.id.lv);

        ArrayAdapter<?> adp = new ArrayAdapter<Object>(getActivity(), R.layout.drawer_dx_news, R.id.title, cat);
        lv.setAdapter(adp);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Fragment News = new Fragment_News();
                Bundle args = new Bundle();
                // quotes are doubled so the name stays inside the SQL literal
                args.putString("query", "SELECT * FROM news_" + v_lang + " WHERE n_cat='" + cat[position].replace("'", "''") + "'");
                args.putString("un", cat[position]);
                args.putInt("search", 1);
                News.setArguments(args);

                if (News != null) {
                    switchFragment(News);
                }
            }
        });


        return v;
    }

    /**
     * Does nothing when the fragment has no activity or is hosted by anything other than
     * Activity_News.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof Activity_News) {
            Activity_News fca = (Activity_News) getActivity();
            fca.switchContent(fragment);
        }
    }
}

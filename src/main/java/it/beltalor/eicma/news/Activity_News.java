/*
 * Starts the news section at MenuSx row 0. It reads the language from the settings row, gives
 * Fragment_News a query on that language's news table with the newest first, and puts MenuDx_News
 * in the right menu.
 */
package it.beltalor.eicma.news;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.beltalor.eicma.SectionActivity;
import it.beltalor.eicma.utils.Database;

public class Activity_News extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = new Database(this).getWritableDatabase().rawQuery("SELECT lang FROM settings", null);
		c.moveToFirst();
		Bundle args = new Bundle();
		// Fragment_News appends " LIMIT start,stop"
		args.putString("query", "SELECT * FROM news_" + c.getString(0) + " ORDER BY date DESC");
		args.putInt("search", 0);
		c.close();
		Fragment news = new Fragment_News();
		news.setArguments(args);
		setUp(0, news, new MenuDx_News());
	}
}

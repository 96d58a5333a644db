/*
 * Drives app startup under Robolectric and checks the result through the screens and the SQLite
 * database. A start lands on the news list and can open the exhibitors section. A second start
 * keeps stored data whose version is current and refetches parts whose version is lower. A start
 * with no network opens news once, leaves the news table empty and still copies every bundled img
 * asset into the files directory.
 */
package it.beltalor.eicma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ListView;

import it.beltalor.eicma.host.Host;
import it.beltalor.eicma.news.Activity_News;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Builds one line from the row counts of four tables, then the three version columns glued
	 * with no separator, then the cento text; with counts 6, 9, 2 and 3 and versions 3, 2 and 1
	 * this gives SYNCED.
	 */
	private static final String STATE = "SELECT (SELECT count(*) FROM news_it) || ' ' || (SELECT count(*) FROM exhibitors)"
			+ " || ' ' || (SELECT count(*) FROM photopatch) || ' ' || (SELECT count(*) FROM gallery_cento)"
			+ " || ' ' || news_version || exibitors_version || patches_version || ' ' || cento FROM settings";
	private static final String SYNCED = "6 9 2 3 321 Dal 1914 la fiera racconta la moto: cento anni di storia verso il futuro.";
	/**
	 * Concatenates five single values; under SQLite's || a missing row makes the whole result
	 * NULL, so a match also proves each row is present.
	 */
	private static final String MARKS = "SELECT (SELECT name FROM news_categories WHERE _id = 1) || (SELECT name FROM exibitors_categories"
			+ " WHERE _id = 1) || (SELECT type FROM photopatch WHERE _id = 1) || (SELECT title FROM news_it WHERE _id = 6)"
			+ " || (SELECT name FROM exhibitors WHERE _id = 9)";

	@Test
	public void startSyncsAndOpensNews() throws Exception {
		Activity news = App.start();
		assertEquals(Activity_News.class, news.getClass());
		assertEquals(6, ((ListView) news.findViewById(R.id.ListViewNews)).getAdapter().getCount());
		Activity espositori = App.open((Activity_News) news, 1);
		assertEquals("it.beltalor.eicma.espositori.Activity_Espositori", espositori.getClass().getName());
	}

	@Test
	public void upToDatePartsKeepStoredDataNewerOnesReplaceIt() throws Exception {
		SQLiteDatabase db = App.db(App.start());
		assertEquals(SYNCED, DatabaseUtils.stringForQuery(db, STATE, null));
		// Marks three rows locally with k; since the versions stay current, the next start must
		// leave these marks in place.
		db.execSQL("UPDATE news_categories SET name = ? WHERE _id = 1", new Object[] { "k" });
		db.execSQL("UPDATE exibitors_categories SET name = ? WHERE _id = 1", new Object[] { "k" });
		db.execSQL("UPDATE photopatch SET type = ? WHERE _id = 1", new Object[] { "k" });
		App.start();
		assertEquals(SYNCED, DatabaseUtils.stringForQuery(db, STATE, null));
		assertEquals("kkkGiacche per l'invernoL'Officina", DatabaseUtils.stringForQuery(db, MARKS, null));
		db.execSQL("DELETE FROM news_it WHERE _id = 6");
		db.execSQL("DELETE FROM exhibitors WHERE _id = 9");
		// Deletes two rows and lowers all three versions, so the next start refetches every part
		// and replaces the k marks.
		db.execSQL("UPDATE settings SET news_version = 2, exibitors_version = 1, patches_version = 0");
		App.start();
		assertEquals(SYNCED, DatabaseUtils.stringForQuery(db, STATE, null));
		assertEquals("AnteprimeMotocoveringGiacche per l'invernoL'Officina", DatabaseUtils.stringForQuery(db, MARKS, null));
	}

	@Test
	public void offlineOpensNewsOnceAndCopiesAssets() throws Exception {
		Host.serve();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the Wi-Fi and the mobile network info makes the app see no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		assertEquals(Activity_News.class.getName(), Host.next(splash).getComponent().getClassName());
		Host.settle();
		// After settling, no second activity has been started, so the offline path opens news
		// exactly once.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(0, DatabaseUtils.longForQuery(App.db(splash), "SELECT count(*) FROM news_it", null));
		for (String f : splash.getAssets().list("img"))
			assertTrue(f, new File(splash.getFilesDir(), "img/" + f).isFile());
	}
}

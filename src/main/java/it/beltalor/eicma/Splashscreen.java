/*
 * Shows a language-specific splash while the app prepares its data, then opens News. onCreate
 * reads the language and four content versions from settings, plus the first column of the news
 * table for that language and of the exhibitors query, then starts StartUp. StartUp copies the
 * bundled images into internal storage on first launch. When a connection is available it runs
 * Parser with the values read in onCreate. On finishing it opens Activity_News and closes the
 * splash.
 */
package it.beltalor.eicma;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.beltalor.eicma.news.Activity_News;
import it.beltalor.eicma.utils.CheckHelper;
import it.beltalor.eicma.utils.Database;
import it.beltalor.eicma.utils.Parser;

import java.io.File;

import org.json.JSONException;

public class Splashscreen extends Activity {

	private ProgressBar bar;
	private CheckHelper ch;
	private Database database;
	private SQLiteDatabase db;
	private Cursor mCursor, mCursorn, mCursore;
	private ImageView iv;
	private Intent intent;
	private int v_news_version, v_exibitors_version, v_banner_version,
	v_patchers_version;
	private String v_lang;
	private int news_asc,espo_asc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		bar = (ProgressBar) findViewById(R.id.progressBar);
		iv = (ImageView) findViewById(R.id.imageView);

		ch = new CheckHelper(getApplicationContext());
		ch.initDataBase();

		database = new Database(Splashscreen.this);
		db = database.getWritableDatabase();

		// Only the first row is read: column 1 is the language, and columns 4 to 7 are the news,
		// exhibitor, banner and patcher versions handed to Parser.
		mCursor = db.rawQuery(getString(R.string.query_s_s), null);
		mCursor.moveToFirst();
		v_lang = mCursor.getString(1);
		v_news_version = mCursor.getInt(4);
		v_exibitors_version = mCursor.getInt(5);
		v_banner_version = mCursor.getInt(6);
		v_patchers_version = mCursor.getInt(7);

		if (v_lang.equalsIgnoreCase("it"))
			iv.setImageResource(R.drawable.splash_it);
		else
			iv.setImageResource(R.drawable.splash_en);

		// The table name is built from the language, so a v_lang of en reads from news_en.
		mCursorn = db.rawQuery(String.format(getString(R.string.query_s_n),
				"news_" + v_lang), null);
		mCursorn.moveToFirst();
		// With an empty table news_asc keeps its default of 0; espo_asc below works the same way.
		if (mCursorn.getCount() > 0) {
			news_asc = mCursorn.getInt(0);
		}

		
		mCursore = db.rawQuery(getString(R.string.query_s_e), null);
		// On a fresh cursor moveToNext lands on the first row, just as moveToFirst does.
		mCursore.moveToNext();
		if (mCursore.getCount() > 0) {
		espo_asc = mCursore.getInt(0);
        }
		mCursor.close();
		mCursorn.close();
		mCursore.close();
		db.close();
		new StartUp().execute();

	}

	private class StartUp extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Boolean installed = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.getBoolean("installed", false);
			// The installed flag is written only after the image copy, so a copy cut short before
			// the commit is repeated on the next start.
			if (!installed) {

				ch.createDirIfNotExists();

				ch.copyAssetFolder(getAssets(), "img",
						getFilesDir().getAbsolutePath() + File.separator + "img");

				PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).edit()
				.putBoolean("installed", true).commit();
			}

			if (ch.connections()) {
				Parser parserHelper = new Parser(getApplicationContext());

				try {
					parserHelper.Start(v_lang, v_news_version,
							v_exibitors_version, v_banner_version,
							v_patchers_version, news_asc,espo_asc);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				// With no connection the splash stays up three seconds; onPostExecute then opens
				// News.
				SystemClock.sleep(3000);

			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread before doInBackground, so the bar shows while the work is under
		 * way.
		 */
		protected void onPreExecute() {

			bar.setVisibility(View.VISIBLE);

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {

			bar.setVisibility(View.GONE);

			intent = new Intent();
			intent.setClass(Splashscreen.this, Activity_News.class);
			startActivity(intent);
			finish();
		}
	}

}

package it.beltalor.eicma.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.beltalor.eicma.R;

import java.io.IOException;
import java.util.Scanner;

/**
 * The app's database. On first use onCreate runs the schema shipped as res/raw/schema.sql (its
 * statements split on ';'), which also inserts the one settings row. Columns are read by position
 * everywhere, so their order in the schema is part of the code.
 */
public class Database extends SQLiteOpenHelper {

	private static final String DB_NAME = "eicma.db";
	/**
	 * onUpgrade does nothing, so raising this alone keeps the old tables as they are.
	 */
	private static final int DB_VERSION = 1;

	private Context ctx;

	public Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of the split on ';', no statement in schema.sql may hold a ';' of its own, for
		// example inside a string.
		Scanner sc = new Scanner(ctx.getResources().openRawResource(R.raw.schema), "UTF-8").useDelimiter(";");
		while (sc.hasNext()) {
			String statement = sc.next().trim();
			// The blank piece after the last ';' is skipped.
			if (statement.length() > 0) db.execSQL(statement);
		}
		sc.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/** Creates the database on first run (onCreate), or does nothing when it exists. */
	public void createDataBase() throws IOException {
		getWritableDatabase();
		close();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}
}

package it.beltalor.eicma;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import it.beltalor.eicma.host.Host;
import it.beltalor.eicma.utils.Database;

/** The tests' way into the app: started as its host starts it, its sections opened from MenuSx. */
public final class App {

	private App() {
	}

	/** Starts the app from Splashscreen, synced from the server stand-in; returns News. */
	public static Activity start() throws Exception {
		Host.serve();
		return Host.start();
	}

	/** Taps row of the section's left menu and returns the activity that the row opens. */
	public static Activity open(FragmentActivity section, int row) {
		ListView list = ((MenuSx) section.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		list.performItemClick(null, row, row);
		return Host.launch(Host.next(section));
	}

	public static SQLiteDatabase db(Context context) {
		return new Database(context).getWritableDatabase();
	}
}

package it.beltalor.eicma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import it.beltalor.eicma.host.Host;
import it.beltalor.eicma.utils.Database;

/** The tests' way into the app: started as its host starts it, its sections opened from MenuSx. */
public final class App {

	private App() {
	}

	/** Starts the app from Splashscreen, synced from the server stand-in; returns News. */
	public static Activity start() throws Exception {
		// serve comes first, since start runs the sync.
		Host.serve();
		return Host.start();
	}

	/** Taps row of the section's left menu and returns the activity that the row opens. */
	public static Activity open(FragmentActivity section, int row) {
		ListView list = ((MenuSx) section.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// The row's click only starts an intent; Host.launch turns the next one into the returned
		// activity.
		list.performItemClick(null, row, row);
		return Host.launch(Host.next(section));
	}

	/** The address that the WebView on the activity's screen loads. */
	public static String page(Activity activity) {
		Host.settle();
		// Pending work runs first, so the last loaded address is the final one.
		return shadowOf(web(activity.getWindow().getDecorView())).getLastLoadedUrl();
	}

	private static WebView web(View v) {
		// The search is depth-first: the first WebView found wins, and null means none.
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	public static SQLiteDatabase db(Context context) {
		// This opens the same database file the app uses.
		return new Database(context).getWritableDatabase();
	}
}

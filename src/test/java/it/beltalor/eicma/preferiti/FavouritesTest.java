/*
 * Robolectric tests of the Favourites screen. Before each test, the app is started, the user is
 * marked logged in, exhibitors 1 and 3 are flagged as favourites, the screen is opened, and its
 * swipe list is kept in list. One test checks the two listed names and the first logo, then the
 * all-on-map button. The other sends a leftward drag across the first row and checks that the
 * row's front has moved aside to uncover its buttons.
 */
package it.beltalor.eicma.preferiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.beltalor.eicma.App;
import it.beltalor.eicma.R;
import it.beltalor.eicma.espositori.AlphabetListAdapter;
import it.beltalor.eicma.host.Host;
import it.beltalor.eicma.mappa.Fragment_MappaDettaglio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private Activity_Preferiti act;
	private ListView list;

	// a logged-in user with Aquila Moto and Caschi Delta marked favourite opens Favourites
	@Before
	public void openFavourites() throws Exception {
		FragmentActivity news = (FragmentActivity) App.start();
		SQLiteDatabase db = App.db(news);
		db.execSQL("UPDATE settings SET logged=?", new Object[] { 1 });
		// Binds 1 as pref and ids 1 and 3 for the IN list, so exactly two rows are expected.
		db.execSQL("UPDATE exhibitors SET pref=? WHERE _id IN (?, ?)", new Object[] { 1, 1, 3 });
		act = (Activity_Preferiti) App.open((FragmentActivity) App.open(news, 1), 2);
		list = (ListView) act.findViewById(R.id.pref_swipe_lv_list);
	}

	@Test
	public void listsFavouritesWithLogosAndShowsThemOnTheMap() {
		assertEquals(2, list.getAdapter().getCount());
		AlphabetListAdapter.Item first = (AlphabetListAdapter.Item) list.getAdapter().getItem(0);
		assertEquals("Aquila Moto", first.text);
		assertEquals("Caschi Delta", ((AlphabetListAdapter.Item) list.getAdapter().getItem(1)).text);
		// the synced logo, not the 96 pixel placeholder
		assertEquals(200, first.img.getWidth());
		act.findViewById(R.id.l_all_map).performClick();
		Host.settle();
		// The map detail fragment replaces android.R.id.content, and its map_id argument is
		// checked.
		Fragment map = act.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(Fragment_MappaDettaglio.class, map.getClass());
		assertEquals("Blocco Due", map.getArguments().getString("map_id"));
	}

	@Test
	public void swipingARowShowsItsButtons() {
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// The row's last child is the front view that the swipe moves.
		View front = row.getChildAt(row.getChildCount() - 1);
		// The drag starts 10 px in from the right edge, at mid height of the row.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Eleven events 20 ms apart: DOWN at i=0, MOVE for 1 to 9 and UP at 10. x falls by x/10
		// each step, so on a 400 px row it goes 390, 351, and so on to 0.
		for (int i = 0; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, x - i * (x / 10), y, 0));
		assertTrue(front.getTranslationX() < 0);
		// The front's right edge after translation must sit at or left of swipe_button1's left
		// edge, so the button is fully uncovered.
		assertTrue(front.getRight() + front.getTranslationX() <= row.findViewById(R.id.swipe_button1).getLeft());
	}
}

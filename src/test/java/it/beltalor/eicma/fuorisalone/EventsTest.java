/*
 * Checks the events section, section 7. Day tabs each filter the list to that day's events.
 * Tapping a row opens a detail whose text fields and map come from the server, and only the stored
 * name and time are shown when the download fails. The detail helper picks a tab and a row,
 * settles, and reads the first child of the map fragment's view as its text.
 */
package it.beltalor.eicma.fuorisalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.beltalor.eicma.App;
import it.beltalor.eicma.R;
import it.beltalor.eicma.host.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private Activity events;

	private String text(int id) {
		return ((TextView) events.findViewById(id)).getText().toString();
	}

	/** Taps row of the day tab's list; returns the map's text once the detail has loaded. */
	private String detail(int tab, int row) {
		((ViewGroup) events.findViewById(R.id.fs_tabs)).getChildAt(tab).performClick();
		((ListView) events.findViewById(R.id.fs_list)).performItemClick(null, row, row);
		Host.settle();
		// The map fragment's first child is a TextView whose text describes what the map shows,
		// such as its marker.
		return ((TextView) ((ViewGroup) ((FragmentActivity) events).getSupportFragmentManager()
				.findFragmentById(R.id.map).getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void eventsListedPerDay() throws Exception {
		events = App.open((FragmentActivity) App.start(), 7);
		ViewGroup tabs = (ViewGroup) events.findViewById(R.id.fs_tabs);
		ListView list = (ListView) events.findViewById(R.id.fs_list);
		StringBuilder days = new StringBuilder();
		// Clicking each tab in turn refreshes both the title and the list adapter, which are read
		// right after.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			days.append(text(R.id.fs_title)).append(' ').append(list.getAdapter().getCount()).append(';');
		}
		assertEquals("Lunedì 16 Novembre 1;Martedì 17 Novembre 2;Mercoledì 18 Novembre 0;Giovedì 19 Novembre 1;"
				+ "Venerdì 20 Novembre 0;Sabato 21 Novembre 0;Domenica 22 Novembre 1;", days.toString());
		tabs.getChildAt(1).performClick();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.fs_time)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.fs_name)).getText()).append(';');
		}
		// Times are shown with a comma between hours and minutes.
		assertEquals("10,30 Giro in città;21,15 Concerto rock;", rows.toString());
	}

	@Test
	public void eventDetailFromServer() throws Exception {
		events = App.open((FragmentActivity) App.start(), 7);
		String map = detail(0, 0);
		assertEquals("Aperitivo d'apertura|Ore 19,00|Lunedì 16 novembre|Aperitivo in Darsena|"
				+ "Brindisi d'apertura con gli espositori.|Piazza XXIV Maggio, Milano", text(R.id.fsd_name) + "|"
				+ text(R.id.fsd_time) + "|" + text(R.id.fsd_day) + "|" + text(R.id.fsd_title) + "|"
				+ text(R.id.fsd_description) + "|" + text(R.id.fsd_address));
		// The marker prints the coordinates with five decimals, while the directions link below
		// uses them unpadded: 45.4526 and 9.177.
		assertTrue(map.contains("marker 45.45260, 9.17700"));
		events.findViewById(R.id.fsd_go).performClick();
		assertEquals("http://maps.google.com/maps?daddr=45.4526,9.177",
				shadowOf(events).getNextStartedActivity().getDataString());
	}

	@Test
	public void eventDetailFailedDownloadShowsStoredPartOnly() throws Exception {
		Activity news = App.start();
		// an event that the server doesn't know: its details answer 404
		App.db(news).execSQL("INSERT INTO fuorisalone VALUES (?, ?, ?, ?)",
				new Object[] { 99, "Evento perso", "Mon 16 Nov 23:45", 16 });
		events = App.open((FragmentActivity) news, 7);
		String map = detail(0, 1);
		// Only the stored name and time are shown, the time turned from 23:45 into Ore 23,45,
		// while title, description and day stay empty.
		assertEquals("Evento perso|Ore 23,45||", text(R.id.fsd_name) + "|" + text(R.id.fsd_time) + "|"
				+ text(R.id.fsd_title) + text(R.id.fsd_description) + "|" + text(R.id.fsd_day));
		assertEquals("MAP", map);
		// The loading dialog is closed even though the download failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// leaving the detail stops its polling for the coordinates
		((FragmentActivity) events).getSupportFragmentManager().popBackStackImmediate();
		Host.settle();
		// ZERO from the main looper means no task is left scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}

/*
 * Drives whole sections under Robolectric. Each test starts the app through App, opens a section
 * from a left menu row, then taps views of the fragment in content_frame and checks texts,
 * drawables, started intents, toasts and the settings row. Taps are judged by the action and
 * address of the next started intent. section is swapped whenever a tap or a menu row opens
 * another activity. Host.settle runs after steps whose results appear only once pending work has
 * run, and before those results are read.
 */
package it.beltalor.eicma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.espositori.AlphabetListAdapter;
import it.beltalor.eicma.fragment.About;
import it.beltalor.eicma.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	/**
	 * The activity under test; reassigned whenever a test moves to another activity.
	 */
	private FragmentActivity section;

	/**
	 * Each call starts the app afresh, from a new sync, before tapping the menu row.
	 */
	private void open(int row) throws Exception {
		section = (FragmentActivity) App.open((FragmentActivity) App.start(), row);
	}

	private View view(int id) {
		// The lookup goes through the fragment currently in content_frame, so after a content
		// switch it finds the new fragment's views.
		return section.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Taps the view; returns the action and address of the intent it starts. */
	private String tap(int id) {
		view(id).performClick();
		// Consumes the intent the tap started. If the tap starts nothing, the intent is null and
		// the next line throws.
		Intent i = shadowOf(section).getNextStartedActivity();
		return i.getAction() + " " + i.getDataString();
	}

	private String background(int id) {
		// The name of the resource the background drawable was created from, for example
		// "facebook_it".
		return section.getResources().getResourceEntryName(shadowOf(view(id).getBackground()).getCreatedFromResId());
	}

	private String settings() {
		// Fields come out in this order; for example, "it 3 2 1 1" is Italian, news version 3,
		// exhibitors version 2, and save and send both 1.
		Cursor c = App.db(section).rawQuery("SELECT lang, news_version, exibitors_version, save, send FROM settings", null);
		c.moveToFirst();
		return c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4);
	}

	@Test
	public void socialLinksInItalianOpenTheirPages() throws Exception {
		// Row 6 opens Social. The app starts in Italian, so each link's background is the _it
		// image.
		open(6);
		int[] ids = { R.id.l_facebook, R.id.l_twitter, R.id.l_youtube, R.id.l_instagram, R.id.l_pinterest, R.id.l_eicma };
		String[] images = { "facebook_it", "twitter_it", "youtube_it", "instagram_it", "pinterest_it", "sito_it" };
		String[] pages = { "https://www.facebook.com/pages/Motorfair/000000000000000", "https://twitter.com/motorfair",
				"https://www.youtube.com/user/motorfair", "https://instagram.com/motorfair",
				"https://www.pinterest.com/motorfair", "https://www.motorfair.example" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(images[i], background(ids[i]));
			// Each link tap must start a VIEW intent for its own page.
			assertEquals("android.intent.action.VIEW " + pages[i], tap(ids[i]));
		}
	}

	@Test
	public void centenaryShowsTextGalleryAndExhibitors() throws Exception {
		// Row 8 opens the centenary section, whose Italian texts are checked first.
		open(8);
		assertEquals("100 ANNI DI STORIA VERSO IL FUTURO|Dal 1914 la fiera racconta la moto: cento anni di storia verso il futuro.",
				text(R.id.textView1) + "|" + text(R.id.textView2));
		view(R.id.l_gallery).performClick();
		Host.settle();
		// The gallery opened from l_gallery lists three pictures.
		assertEquals(3, ((GridView) view(R.id.gridView1_bir)).getAdapter().getCount());
		// gallery's back, the gallery again, then back: the first gallery's view is made anew
		((SlidingFragmentActivity) section).getSupportActionBar().getCustomView().findViewById(R.id.sx).performClick();
		Host.settle();
		// After that step the view holding l_gallery is reached through the fragment in
		// android.R.id.content.
		section.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.l_gallery).performClick();
		Host.settle();
		section.getSupportFragmentManager().popBackStackImmediate();
		Host.settle();
		// The first gallery, rebuilt, still lists three pictures.
		assertEquals(3, ((GridView) view(R.id.gridView1_bir)).getAdapter().getCount());
		section.getSupportFragmentManager().popBackStackImmediate();
		// Two more pops return to the centenary page, whose l_espositori opens the exhibitor list.
		section.getSupportFragmentManager().popBackStackImmediate();
		view(R.id.l_espositori).performClick();
		// The tap starts Activity_Espositori, which is launched so that section becomes it.
		section = (FragmentActivity) Host.launch(Host.next(section));
		ListView list = (ListView) view(R.id.lv);
		// Four rows: a letter header before each of the two exhibitors, so the items sit at
		// positions 1 and 3.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Aquila Moto Falco Racing", ((AlphabetListAdapter.Item) list.getAdapter().getItem(1)).text + " "
				+ ((AlphabetListAdapter.Item) list.getAdapter().getItem(3)).text);
	}

	@Test
	public void wifiOnlyDeviceOfflineToastsOnCentenaryGalleryEventAndWebPage() throws Exception {
		// The toast count is cumulative, and one digit is appended after each offline action:
		// banner 1, gallery picture 2, banner again 3, FuoriSalone event 4, MotoLive page 5.
		open(8);
		ConnectivityManager cm = (ConnectivityManager) section.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Drops the mobile network entry; the test expects the app's connection check to treat the
		// device as offline from here on.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		StringBuilder toasts = new StringBuilder();
		view(R.id.banner).performClick();
		toasts.append(ShadowToast.shownToastCount());
		view(R.id.l_gallery).performClick();
		Host.settle();
		((GridView) view(R.id.gridView1_bir)).performItemClick(null, 0, 0);
		toasts.append(ShadowToast.shownToastCount());
		view(R.id.banner).performClick();
		toasts.append(ShadowToast.shownToastCount());
		// Row 7 opens FuoriSalone, whose first event is tapped.
		section = (FragmentActivity) App.open(section, 7);
		((ListView) section.findViewById(R.id.fs_list)).performItemClick(null, 0, 0);
		Host.settle();
		// The event detail still opens offline and shows its name after the toast.
		toasts.append(ShadowToast.shownToastCount()).append(((TextView) view(R.id.fsd_name)).getText());
		// Opening MotoLive from row 5 adds the fifth toast while its web page cannot load.
		App.open(section, 5);
		toasts.append(ShadowToast.shownToastCount());
		assertEquals("1234Aperitivo d'apertura5", toasts.toString());
		// Every offline action shows the same toast text.
		assertEquals("No Internet Connections!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoSectionsOpenAndCloseAndLinksOpen() throws Exception {
		// Row 9 opens Info, with its heading and address lines checked first.
		open(9);
		assertEquals("Info & Orari|Exhibition Centre|Fair Road 1|20100 Milan (MI)",
				text(R.id.textViewInfo) + "|" + text(R.id.textView1) + "|" + text(R.id.textView2) + "|" + text(R.id.textView3));
		// Each triple is the on button, the off button and the panel they show and hide.
		int[][] sections = { { R.id.buttoncr_on, R.id.buttoncr_off, R.id.l_cr }, { R.id.buttonorari_on, R.id.buttonorari_off, R.id.l_orari },
				{ R.id.buttonb_on, R.id.buttonb_off, R.id.l_b }, { R.id.buttonai_on, R.id.buttonai_off, R.id.l_ai } };
		// Each panel starts hidden, the on button shows it and the off button hides it again.
		for (int[] s : sections) {
			assertEquals(View.GONE, view(s[2]).getVisibility());
			view(s[0]).performClick();
			assertEquals(View.VISIBLE, view(s[2]).getVisibility());
			view(s[1]).performClick();
			assertEquals(View.GONE, view(s[2]).getVisibility());
		}
		// The map button opens a geo address whose query repeats the coordinates.
		assertEquals("android.intent.action.VIEW geo:45.5200,9.0800?q=45.5200,9.0800", tap(R.id.buttonMap));
		assertEquals("android.intent.action.VIEW http://app.fairapp.example/files/map/map.pdf", tap(R.id.imageView1));
		assertEquals("android.intent.action.VIEW http://www.fair.example/how-to-get-there", tap(R.id.textView4_1));
		assertEquals("android.intent.action.VIEW http://www.fair.example/groups", tap(R.id.textView40));
		assertEquals("android.intent.action.VIEW http://www.tickets.example/motorfair", tap(R.id.button1));
	}

	@Test
	public void settingsStoreSwitchesAndOpenAboutTermsPrivacy() throws Exception {
		// Row 10 opens Settings, with its Italian title.
		open(10);
		assertEquals("Impostazioni", text(R.id.textViewInfo));
		view(R.id.switch_save).performClick();
		view(R.id.switch_send).performClick();
		// The versions come from the sync at start; one tap on each switch stores save and send as
		// 1.
		assertEquals("it 3 2 1 1", settings());
		// tec and privacy are held before About is shown, then tapped from the settings view.
		View tec = view(R.id.tec), privacy = view(R.id.privacy);
		view(R.id.about).performClick();
		Host.settle();
		// About appears in android.R.id.content, not in content_frame.
		assertEquals(About.class, section.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
		tec.performClick();
		// App.page waits for pending work, then reads the address the WebView loaded.
		assertEquals("http://app.fair.example/service/webview/termini", App.page(section));
		privacy.performClick();
		assertEquals("http://app.fair.example/service/webview/privacy", App.page(section));
	}

	@Test
	public void languageSwitchAsksStoresAndRestartsInEnglish() throws Exception {
		// Row 10 opens Settings, where the lang button asks for the switch.
		open(10);
		view(R.id.lang).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cambiare la lingua in Inglese?", shadowOf(ask).getMessage());
		// Confirming stores the new language and restarts the app.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		// Switching language resets both versions and both switches to 0.
		assertEquals("en 0 0 0 0", settings());
		Intent restart = shadowOf(section).getNextStartedActivity();
		// The restart goes through Splashscreen, as a fresh start does.
		assertEquals("it.beltalor.eicma.Splashscreen", restart.getComponent().getClassName());
		// The restart is launched, then the activity it starts, and Social is opened from that
		// activity's menu.
		section = (FragmentActivity) App.open((FragmentActivity) Host.launch(Host.next(Host.launch(restart))), 6);
		// In English the link image has no _it suffix.
		assertEquals("facebook", background(R.id.l_facebook));
		section = (FragmentActivity) App.open(section, 8);
		// The centenary texts are now the English ones.
		assertEquals("100 YEARS OF HISTORY INTO THE FUTURE|Since 1914 the fair has told the story of the motorcycle: "
				+ "a hundred years of history into the future.", text(R.id.textView1) + "|" + text(R.id.textView2));
		section = (FragmentActivity) App.open(section, 10);
		assertEquals("Settings", text(R.id.textViewInfo));
		view(R.id.lang).performClick();
		// In English the question offers Italian, the language to switch back to.
		assertEquals("Change the language in Italian?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

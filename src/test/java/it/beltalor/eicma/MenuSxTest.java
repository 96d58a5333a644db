/*
 * Checks MenuSx, the left menu, under Robolectric. Each of its 12 rows opens its section activity,
 * the labels follow the stored language and login flag, a recycled row view drops the highlight,
 * and rows 2 and 4 lead to login when logged out. The tests write the settings row directly, then
 * reopen News from the menu so that the new menu reads the change. click only inspects the next
 * started intent and does not launch it.
 */
package it.beltalor.eicma;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.beltalor.eicma.cento.Activity_Cento;
import it.beltalor.eicma.espositori.Activity_Espositori;
import it.beltalor.eicma.fuorisalone.Activity_FuoriSalone;
import it.beltalor.eicma.host.Host;
import it.beltalor.eicma.info.Activity_Info;
import it.beltalor.eicma.loginout.Activity_Loginout;
import it.beltalor.eicma.mappa.Activity_Mappa;
import it.beltalor.eicma.motolive.Activity_MotoLive;
import it.beltalor.eicma.news.Activity_News;
import it.beltalor.eicma.photopatch.Activity_Photopatch;
import it.beltalor.eicma.preferiti.Activity_Preferiti;
import it.beltalor.eicma.setting.Activity_Setting;
import it.beltalor.eicma.social.Activity_Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuSxTest {

	/**
	 * The section classes in MenuSx row order: SECTIONS[row] is the activity each row opens and
	 * matches the position that activity passes to setUp.
	 */
	private static final Class<?>[] SECTIONS = { Activity_News.class, Activity_Espositori.class, Activity_Preferiti.class,
			Activity_Mappa.class, Activity_Photopatch.class, Activity_MotoLive.class, Activity_Social.class,
			Activity_FuoriSalone.class, Activity_Cento.class, Activity_Info.class, Activity_Setting.class,
			Activity_Loginout.class };

	private static ListView list(Activity a) {
		return ((MenuSx) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	private static View row(Activity a, int row, View convert) {
		return list(a).getAdapter().getView(row, convert, list(a));
	}

	private static String label(Activity a, int row) {
		return ((TextView) row(a, row, null).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Only the intent is read, without launching it, so the test stays on the same activity while
	 * it clicks every row.
	 */
	private static String click(Activity a, int row) {
		list(a).performItemClick(null, row, row);
		return Host.next(a).getComponent().getClassName();
	}

	/** Stores the flags and reopens News from the menu, so that its menu reads them. */
	private static Activity reopen(Activity a, String lang, int logged) {
		App.db(a).execSQL("UPDATE settings SET lang = ?, logged = ?", new Object[] { lang, logged });
		return App.open((FragmentActivity) a, 0);
	}

	@Test
	public void rowsOpenTheirSections() throws Exception {
		// With logged set to 1, rows 2 and 4 open their own sections rather than login.
		Activity news = reopen(App.start(), "it", 1);
		for (int row = 0; row < 12; row++)
			assertEquals(SECTIONS[row].getName(), click(news, row));
	}

	@Test
	public void labelsFollowLanguageAndLogin() throws Exception {
		Activity news = App.start();
		assertEquals(12, list(news).getAdapter().getCount());
		// After a fresh start the labels are Italian and row 11 reads Login.
		assertEquals("Espositori Login", label(news, 1) + " " + label(news, 11));
		news = reopen(news, "en", 1);
		// English with logged 1 changes both labels.
		assertEquals("Exhibitors Logout", label(news, 1) + " " + label(news, 11));
	}

	@Test
	public void onlyTheCurrentRowIsHighlightedWhenRowsAreRecycled() throws Exception {
		// Opening Exhibitors makes row 1 the current row.
		Activity espositori = App.open((FragmentActivity) App.start(), 1);
		View checked = row(espositori, 1, null);
		assertColours(checked, 0xffdf2018, Color.WHITE);
		// The highlighted view goes back in as convertView for row 0. It must come out with row
		// 0's colours, not keep row 1's highlight.
		assertColours(row(espositori, 0, checked), Color.WHITE, 0xff333333);
	}

	@Test
	public void favouritesAndPhotoPatchNeedLogin() throws Exception {
		Activity news = App.start();
		// Logged out after a fresh start, the rows for Preferiti and Photopatch both open
		// Activity_Loginout instead.
		assertEquals(Activity_Loginout.class.getName(), click(news, 2));
		assertEquals(Activity_Loginout.class.getName(), click(news, 4));
	}

	private static void assertColours(View row, int background, int text) {
		// The cast requires the rl background to be a plain ColorDrawable.
		assertEquals(background, ((ColorDrawable) row.findViewById(R.id.rl).getBackground()).getColor());
		assertEquals(text, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
	}
}

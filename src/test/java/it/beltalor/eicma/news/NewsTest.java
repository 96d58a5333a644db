/*
 * Robolectric tests that start the app on its news list and check what the user sees: row text and
 * images, the offline toast, search and category filters from the right-hand menu, the article
 * page and its share intent, the web page screen, the English list, and article opening when the
 * server refuses or stalls. The private helpers at the end locate the content fragment, the list,
 * a built row, a label's text or a nested WebView, and every test reads the screen through them.
 * Tests that repoint the http.proxyPort system property call Host.serve() in a finally block
 * before they go on.
 */
package it.beltalor.eicma.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.App;
import it.beltalor.eicma.R;
import it.beltalor.eicma.host.Host;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void listShowsDateCategoryImageAndOfflineTapToasts() throws Exception {
		Activity_News news = (Activity_News) App.start();
		View row = row(news, 0);
		assertEquals("17 Novembre 2015 | Prodotti", text(row, R.id.info));
		assertEquals("Giacche per l'inverno", text(row, R.id.title));
		// The row image must be a decoded bitmap 200 pixels wide, not just any drawable.
		assertEquals(200, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
		ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the Wi-Fi and mobile entries leaves the shadow ConnectivityManager with no
		// network at all. A tap should then only toast, and the content frame should still hold
		// the list fragment.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		tap(news, 0);
		assertEquals("No Internet Connections!", ShadowToast.getTextOfLatestToast());
		assertTrue(content(news) instanceof Fragment_News);
	}

	@Test
	public void menuDxSearchesTitlesAndCategoriesAndCancelReturns() throws Exception {
		Activity_News news = (Activity_News) App.start();
		View menu = news.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
		EditText box = (EditText) menu.findViewById(R.id.editText1);
		box.setText("nuova Aquila");
		// The search runs on an Enter key press in the box, and the results are read only after
		// Host.settle().
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.settle();
		// "nuova Aquila" matches one title. The searched words are also echoed in the risultatiper
		// label.
		assertEquals(1, list(news).getAdapter().getCount());
		assertEquals("Svelata la nuova Aquila 900", text(row(news, 0), R.id.title));
		assertEquals("nuova Aquila", text(news.getWindow().getDecorView(), R.id.risultatiper));
		((ListView) menu.findViewById(R.id.lv)).performItemClick(null, 1, 1);
		Host.settle();
		// The menu entry at position 1 filters by category, so both remaining rows end in "|
		// Eventi" and the label shows the category name.
		assertEquals(2, list(news).getAdapter().getCount());
		assertTrue(text(row(news, 0), R.id.info).endsWith("| Eventi"));
		assertTrue(text(row(news, 1), R.id.info).endsWith("| Eventi"));
		assertEquals("Eventi", text(news.getWindow().getDecorView(), R.id.risultatiper));
		news.findViewById(R.id.button1).performClick();
		// button1 starts another activity. Once Host.launch brings it up, its list holds six rows.
		assertEquals(6, list(Host.launch(Host.next(news))).getAdapter().getCount());
	}

	@Test
	public void articleShowsServerTextImageAndShares() throws Exception {
		Activity_News news = (Activity_News) App.start();
		tap(news, 0);
		View v = content(news).getView();
		assertEquals("Giacche per l'inverno", text(v, R.id.titolo));
		// The article splits date and category: the date view keeps the trailing " | " and the
		// category goes to fonte.
		assertEquals("17 Novembre 2015 | ", text(v, R.id.data));
		assertEquals("Prodotti", text(v, R.id.fonte));
		WebView web = (WebView) v.findViewById(R.id.webView1);
		// The body reaches the WebView through loadDataWithBaseURL, so the shadow's last data is
		// searched for the server's text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Gilda Wear mostra la linea impermeabile."));
		assertEquals(200, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
		news.getSupportActionBar().getCustomView().findViewById(R.id.dx).performClick();
		Intent share = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text starts with the title, then " - " and the rest.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Giacche per l'inverno - Gilda Wear"));
	}

	@Test
	public void webLoadsMotoLivePageAndMenuButtonToggles() throws Exception {
		// App.open with index 5 from the started news activity must yield a
		// SlidingFragmentActivity.
		SlidingFragmentActivity live = (SlidingFragmentActivity) App.open((Activity_News) App.start(), 5);
		// The WebView sits somewhere under the decor view, so find walks the whole tree.
		WebView web = find(live.getWindow().getDecorView());
		assertEquals("http://app.fairapp.example/service/webview/motolive", shadowOf(web).getLastLoadedUrl());
		View sx = live.getSupportActionBar().getCustomView().findViewById(R.id.sx);
		// Each click of sx flips the sliding menu: the first shows it, the second hides it.
		sx.performClick();
		assertTrue(live.getSlidingMenu().isMenuShowing());
		sx.performClick();
		assertFalse(live.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void englishListsNewsEnWithEnglishMonths() throws Exception {
		Activity news = App.start();
		// The settings row is switched to English, with news_version set to 0. A new activity
		// started by Host.start() must then list the news with English month and category names.
		App.db(news).execSQL("UPDATE settings SET lang = ?, news_version = ?", new Object[] { "en", 0 });
		Activity_News en = (Activity_News) Host.start();
		View row = row(en, 0);
		assertEquals("17 November 2015 | Products", text(row, R.id.info));
		assertEquals("Jackets for the winter", text(row, R.id.title));
	}

	@Test
	public void articleKeepsListDataWhenServerIsDown() throws Exception {
		Activity_News news = (Activity_News) App.start();
		// Binding port 0 takes a free port. Closing it right away leaves a port where every
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			tap(news, 0);
		} finally {
			// Runs even if the tap throws.
			Host.serve();
		}
		Fragment article = content(news);
		assertTrue(article instanceof Fragment_NewsArticolo);
		// With the server unreachable the title stays empty, while the date and category still
		// come from the tapped list row.
		assertEquals("", text(article.getView(), R.id.titolo));
		assertEquals("17 Novembre 2015 | ", text(article.getView(), R.id.data));
		assertEquals("Prodotti", text(article.getView(), R.id.fonte));
	}

	@Test
	public void articleOpensWhileServerIsSlowToAnswer() throws Exception {
		Activity_News news = (Activity_News) App.start();
		// takes the requests and answers none; closed after 10 s, which resets them
		ServerSocket slow = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		// The server socket never accepts, so requests stall until this thread closes it after
		// 10000 ms.
		new Thread(() -> {
			try {
				Thread.sleep(10000);
				slow.close();
			} catch (Exception e) {
			}
		}).start();
		long start = System.currentTimeMillis();
		try {
			// Clicks directly instead of through tap(), which would call Host.settle(), and idles
			// the main looper once.
			list(news).performItemClick(null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(content(news) instanceof Fragment_NewsArticolo);
			// Under 5000 ms, half the 10 s stall, so the article must open without waiting for a
			// reply.
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// Closing again after the thread has closed it is harmless, as ServerSocket.close does
			// nothing on a closed socket.
			slow.close();
			Host.serve();
		}
		// Settles once more, after the proxy port is back on Host.serve().
		Host.settle();
	}

	private static Fragment content(Activity_News news) {
		return news.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.ListViewNews);
	}

	private static View row(Activity activity, int position) {
		ListView lv = list(activity);
		// Passing a null convertView builds a fresh row view for any position, even one not laid
		// out on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void tap(Activity activity, int position) {
		// The position is passed as the id too, and Host.settle() runs before the caller reads the
		// result.
		list(activity).performItemClick(null, position, position);
		Host.settle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		// The loop test also checks for ViewGroup, so a leaf that is not a WebView ends the search
		// and returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}
}

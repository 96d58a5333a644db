/*
 * Tests the account section, section 11: logging in, registering with its terms and privacy pages,
 * the English texts and input errors, and the no-network case. A form field tracks whichever form
 * view is current, either the login fragment in the content frame or the registration page in
 * android.R.id.content. Helpers type into it, submit it and read the logged column of settings, so
 * each check covers the dialog text, the stored state and the next activity started.
 */
package it.beltalor.eicma.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.beltalor.eicma.App;
import it.beltalor.eicma.MenuSx;
import it.beltalor.eicma.R;
import it.beltalor.eicma.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private FragmentActivity login;
	/**
	 * The form view the helpers act on; register and back reassign it whenever the visible page
	 * changes.
	 */
	private View form;

	private void open() throws Exception {
		login = (FragmentActivity) App.open((FragmentActivity) App.start(), 11);
		form = login.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** Opens the registration form from the login screen's link. */
	private void register() {
		form.findViewById(R.id.registra).performClick();
		Host.settle();
		// Registration opens over the whole activity, so it is found in android.R.id.content, not
		// in the content frame.
		form = login.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	/** Back from a page that the form opened. */
	private void back() {
		// Pops synchronously, so the registration page is current again when form is read.
		login.getSupportFragmentManager().popBackStackImmediate();
		form = login.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** Taps the button; returns the message of the dialog it shows, after tapping its Ok. */
	private String submit(int id) {
		form.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Settling afterwards lets work queued by the tap finish before the caller checks state.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.settle();
		return shadowOf(dialog).getMessage().toString();
	}

	private int logged() {
		Cursor c = App.db(login).rawQuery("SELECT logged FROM settings", null);
		c.moveToFirst();
		return c.getInt(0);
	}

	private static String lastRow(FragmentActivity section) {
		ListView menu = ((MenuSx) section.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// Position 11 of the left menu is the account row, labelled Login or Logout by the stored
		// state.
		return ((TextView) menu.getAdapter().getView(11, null, menu).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void loginOpensNewsLoggedInAndLogoutRowLogsOut() throws Exception {
		open();
		assertEquals("Accedi con account Eicma", text(R.id.textView));
		type(R.id.mail, "ada@mail.example");
		type(R.id.password, "segreta12");
		assertEquals("Eicma Login: ada@mail.example", submit(R.id.accedi));
		assertEquals(1, logged());
		// Launches the activity that login started, so its menu is built with the logged-in state.
		FragmentActivity news = (FragmentActivity) Host.launch(Host.next(login));
		assertEquals("Logout", lastRow(news));
		// Opening section 11 while logged in logs out instead of showing the form.
		login = (FragmentActivity) App.open(news, 11);
		assertEquals(0, logged());
		assertEquals("Login", lastRow(login));
	}

	@Test
	public void registrationCreatesAccountAndLogsIn() throws Exception {
		open();
		register();
		// The name hint starts with a space, which the expected text keeps.
		assertEquals("Crea il tuo account Eicma| Nome|Crea account", text(R.id.textView1) + "|"
				+ ((TextView) form.findViewById(R.id.nome)).getHint() + "|" + text(R.id.registra));
		form.findViewById(R.id.textcondizioni).performClick();
		// Each link opens a web page whose URL App.page reads, and back returns to the form before
		// the next link.
		assertEquals("http://app.example/service/webview/termini", App.page(login));
		back();
		form.findViewById(R.id.textnorme).performClick();
		assertEquals("http://app.example/service/webview/privacy", App.page(login));
		back();
		type(R.id.mail, "ada@mail.example");
		type(R.id.password, "segreta12");
		type(R.id.ripetipassword, "segreta12");
		assertEquals("Eicma Account: ada@mail.example", submit(R.id.registra));
		assertEquals(1, logged());
		assertEquals("it.beltalor.eicma.news.Activity_News", Host.next(login).getComponent().getClassName());
	}

	@Test
	public void englishRegistrationRejectsDifferentPasswordsAndEmptyMail() throws Exception {
		FragmentActivity news = (FragmentActivity) App.start();
		// Switching lang to en before opening the section makes both forms use English texts.
		App.db(news).execSQL("UPDATE settings SET lang=?", new Object[] { "en" });
		login = (FragmentActivity) App.open(news, 11);
		form = login.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals("Account sign in with Eicma", text(R.id.textView));
		register();
		assertEquals("Create your account Eicma| Name|Create an", text(R.id.textView1) + "|"
				+ ((TextView) form.findViewById(R.id.nome)).getHint() + "|" + text(R.id.registra));
		type(R.id.mail, "ada@mail.example");
		type(R.id.password, "segreta12");
		// Mismatched passwords, and below them an empty mail, both give the same error, and
		// neither logs in nor starts an activity.
		type(R.id.ripetipassword, "segreta21");
		assertEquals("Eicma Account Error: E-Mail/Password", submit(R.id.registra));
		type(R.id.mail, "");
		type(R.id.ripetipassword, "segreta12");
		assertEquals("Eicma Account Error: E-Mail/Password", submit(R.id.registra));
		assertEquals(0, logged());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void offlineLoginAndRegistrationSayNoConnectionAndStayLoggedOut() throws Exception {
		open();
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both network types cleared, each submit answers with a toast.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		type(R.id.mail, "ada@mail.example");
		type(R.id.password, "segreta12");
		form.findViewById(R.id.accedi).performClick();
		assertEquals("No Internet Connections!", ShadowToast.getTextOfLatestToast());
		register();
		type(R.id.mail, "ada@mail.example");
		type(R.id.password, "segreta12");
		type(R.id.ripetipassword, "segreta12");
		// Clearing the toasts makes the next check see the registration's own toast, not the one
		// left by login.
		ShadowToast.reset();
		form.findViewById(R.id.registra).performClick();
		assertEquals("No Internet Connections!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, logged());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

/*
 * Stand-in for the phone that hosts the app: Robolectric runs it here. This class does the host's
 * part only: it starts the fair's server stand-in on this machine, points the app's own server
 * addresses at it through the JVM's proxy setting, starts the launcher activity and hands each
 * started activity its intent, as Android would.
 */
package it.beltalor.eicma.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import it.beltalor.eicma.Splashscreen;
import it.beltalor.eicma.server.FairServer;

import java.time.Duration;
import org.robolectric.Robolectric;

public final class Host {

	private static FairServer server;

	private Host() {
	}

	/** Starts the server stand-in once and sends the app's requests to it. */
	public static FairServer serve() throws Exception {
		if (server == null)
			server = FairServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Starts the app from its launcher and returns the activity that Splashscreen opens. */
	public static Activity start() {
		Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		return launch(next(splash));
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent next(Activity activity) {
		long end = System.currentTimeMillis() + 60000;
		Intent intent;
		// Robolectric only records a started activity and runs nothing; launch must build it,
		// where Android would start it by itself.
		while ((intent = shadowOf(activity).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no activity started by " + activity);
			settle();
		}
		return intent;
	}

	/** Creates, starts and shows the activity that the intent names. */
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets background threads and the main looper finish what they have posted. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}

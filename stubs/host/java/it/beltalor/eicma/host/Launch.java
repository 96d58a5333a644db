/*
 * The start command's launcher (README): Robolectric, the app's host here, starts the app from
 * Splashscreen with the server stand-in running, lets the sync finish and News open, then prints
 * what the News screen lists and writes a screenshot of it to target/news.png.
 */
package it.beltalor.eicma.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.beltalor.eicma.R;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.serve();
		Activity news = Host.start();
		System.out.println("Started: " + news.getClass().getSimpleName());
		ListAdapter list = ((ListView) news.findViewById(R.id.ListViewNews)).getAdapter();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItem(i);
			System.out.println("  " + row.get("date") + "  " + row.get("title"));
		}
		View screen = news.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/news.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/news.png");
	}
}

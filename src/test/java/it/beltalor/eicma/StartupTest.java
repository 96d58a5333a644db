package it.beltalor.eicma;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import it.beltalor.eicma.news.Activity_News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startSyncsAndOpensNews() throws Exception {
		Activity news = App.start();
		assertEquals(Activity_News.class, news.getClass());
		assertEquals(6, ((ListView) news.findViewById(R.id.ListViewNews)).getAdapter().getCount());
		Activity espositori = App.open((Activity_News) news, 1);
		assertEquals("it.beltalor.eicma.espositori.Activity_Espositori", espositori.getClass().getName());
	}
}

/*
 * Exercises the exhibitors section opened from news: the alphabetic list with its initial headers,
 * the per-row marks and favourite toggle, the right menu's search and category filter, the detail
 * page's actions and the picture galleries. Each test starts from a fresh start through
 * openExhibitors. Helpers read the fragment currently in a container after Host.settle, build rows
 * straight from the list adapter and read the pref column from the database, so assertions see
 * both the UI and the stored state.
 */
package it.beltalor.eicma.espositori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.beltalor.eicma.App;
import it.beltalor.eicma.R;
import it.beltalor.eicma.SectionActivity;
import it.beltalor.eicma.fragment.ImageGallery;
import it.beltalor.eicma.host.Host;
import it.beltalor.eicma.mappa.Fragment_MappaDettaglio;
import it.beltalor.eicma.news.Activity_News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

	/**
	 * The section opened in setup; galleriesShowPicturesLarge replaces it with another section,
	 * which the helpers then read.
	 */
	private SectionActivity act;

	@Before
	public void openExhibitors() throws Exception {
		act = (SectionActivity) App.open((Activity_News) App.start(), 1);
	}

	/**
	 * Settles first so that fragment changes caused by a tap are in place before the container is
	 * looked up.
	 */
	private Fragment content(int id) {
		Host.settle();
		return act.getSupportFragmentManager().findFragmentById(id);
	}

	private ListView list() {
		return (ListView) content(R.id.content_frame).getView().findViewById(R.id.lv);
	}

	/**
	 * Asks the adapter for a fresh view with no view to recycle, so each call binds a new row for
	 * position.
	 */
	private View row(int position) {
		ListView lv = list();
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Rows alternate between initial headers and exhibitors, so with one exhibitor per letter
	 * Aquila Moto is position 1, Borea Motors 3 and Helix Touring 13.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListView lv = list();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object r = lv.getAdapter().getItem(i);
			names.add(r instanceof AlphabetListAdapter.Section ? ((AlphabetListAdapter.Section) r).text : ((AlphabetListAdapter.Item) r).text);
		}
		return names;
	}

	/**
	 * Reads the favourite flag of exhibitor id, which is 1 after one toggle and 0 after two.
	 */
	private int pref(int id) {
		Cursor c = App.db(act).rawQuery("SELECT pref FROM exhibitors WHERE _id=?", new String[] { "" + id });
		c.moveToFirst();
		return c.getInt(0);
	}

	/**
	 * Clicks the child view and takes the intent it started from Robolectric's record, or null
	 * when none was started.
	 */
	private Intent tap(View v, int id) {
		v.findViewById(id).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	private Fragment_EspositoriDettaglio openAquila() {
		row(1).findViewById(R.id.textView1).performClick();
		return (Fragment_EspositoriDettaglio) content(R.id.content_frame);
	}

	@Test
	public void listGroupsByInitialWithMarksAndTogglesFavourite() {
		assertEquals(Arrays.asList("A", "Aquila Moto", "B", "Borea Motors", "C", "Caschi Delta", "E", "Elettra Ricambi",
				"F", "Falco Racing", "G", "Gilda Wear", "H", "Helix Touring", "I", "Iride Helmets", "L", "L'Officina"), names());
		View aquila = row(1), borea = row(3);
		assertEquals(200, ((AlphabetListAdapter.Item) list().getAdapter().getItem(1)).img.getWidth());
		// Aquila has a catalogue and a gallery, so both marks get a background, while Borea has
		// neither.
		assertNotNull(aquila.findViewById(R.id.pdf).getBackground());
		assertNotNull(aquila.findViewById(R.id.gallery).getBackground());
		assertNull(borea.findViewById(R.id.pdf).getBackground());
		assertNull(borea.findViewById(R.id.gallery).getBackground());
		// Aquila's row recycled for Borea shows none of Aquila's marks
		View recycled = list().getAdapter().getView(3, row(1), list());
		assertNull(recycled.findViewById(R.id.pdf).getBackground());
		assertNull(recycled.findViewById(R.id.gallery).getBackground());
		// Each click flips the stored flag: 0 to 1 here, and back to 0 below.
		aquila.findViewById(R.id.swipe_button1).performClick();
		assertEquals(1, pref(1));
		// binding another row leaves Aquila's toggle to Aquila's own state
		row(3);
		aquila.findViewById(R.id.swipe_button1).performClick();
		assertEquals(0, pref(1));
		// The third swipe button opens the detail in the content frame, with Borea's id 2 as
		// argument.
		row(3).findViewById(R.id.swipe_button3).performClick();
		Fragment detail = content(R.id.content_frame);
		assertEquals(Fragment_EspositoriDettaglio.class, detail.getClass());
		assertEquals(2, detail.getArguments().getInt("id_exp"));
	}

	@Test
	public void rowMapButtonOpensTheBlockOfTheStand() {
		// row 13: Helix Touring, stand P14-B1
		row(13).findViewById(R.id.swipe_button2).performClick();
		Fragment map = content(R.id.content_frame);
		assertEquals(Fragment_MappaDettaglio.class, map.getClass());
		assertEquals("Blocco Quattordici", map.getArguments().getString("map_id"));
	}

	@Test
	public void searchByNameAndSubcategoryListExhibitors() {
		View menu = content(R.id.menu_frame_two).getView();
		EditText search = (EditText) menu.findViewById(R.id.editText1);
		// Enter on the search field runs the search, and the result header then shows the query.
		search.setText("Delta");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("C", "Caschi Delta"), names());
		assertEquals("Delta", ((TextView) content(R.id.content_frame).getView().findViewById(R.id.risultatiper)).getText().toString());
		ExpandableListView cats = (ExpandableListView) menu.findViewById(R.id.lv);
		// Child 0 of group 1 is Ricambi under Componenti, which holds Elettra Ricambi and
		// L'Officina.
		cats.getExpandableListAdapter().getChildView(1, 0, false, null, cats).performClick();
		assertEquals(Arrays.asList("E", "Elettra Ricambi", "L", "L'Officina"), names());
	}

	@Test
	public void everyCategoryHoldsAllItsSubcategories() {
		ExpandableListAdapter a = ((ExpandableListView) content(R.id.menu_frame_two).getView().findViewById(R.id.lv)).getExpandableListAdapter();
		List<List<Object>> groups = new ArrayList<List<Object>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group becomes a list whose first item is the group title, followed by its
			// children in adapter order.
			List<Object> children = new ArrayList<Object>(Arrays.asList(a.getGroup(g)));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				children.add(a.getChild(g, c));
			groups.add(children);
		}
		assertEquals(Arrays.asList(Arrays.asList("Moto", "Sportive", "Turismo"), Arrays.asList("Componenti", "Ricambi", "Elettronica"),
				Arrays.asList("Abbigliamento", "Caschi", "Giacche")), groups);
	}

	@Test
	public void detailShowsTheExhibitorAndActsOnIt() {
		View v = openAquila().getView();
		assertEquals("Aquila Moto", ((TextView) v.findViewById(R.id.textView1)).getText().toString());
		assertEquals(200, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, v.findViewById(R.id.imageView3).getVisibility());
		assertEquals("Pad. 2 - Stand P2-A1", ((TextView) v.findViewById(R.id.textps)).getText().toString());
		assertEquals("Moto sportive dal 1921.", ((TextView) v.findViewById(R.id.textView2)).getText().toString().trim());
		assertEquals(View.VISIBLE, v.findViewById(R.id.cento).getVisibility());
		// Tapping pref both relabels the button and writes 1 to the pref column.
		v.findViewById(R.id.pref).performClick();
		assertEquals("Rimuovi dai preferiti", ((TextView) v.findViewById(R.id.textpref)).getText().toString());
		assertEquals(1, pref(1));
		assertEquals("tel:+39 02 0000001", tap(v, R.id.telefono).getDataString());
		assertEquals("http://www.aquila.example", tap(v, R.id.web).getDataString());
		// Mail goes through a chooser rather than a direct intent.
		assertEquals(Intent.ACTION_CHOOSER, tap(v, R.id.mail).getAction());
		assertEquals("http://app-dev.fairguide.example/files/exibitors/aquila_catalogo.pdf", tap(v, R.id.pdf).getDataString());
		// The action bar's custom view holds share on dx and a link back to the exhibitors list on
		// sx.
		View bar = act.getSupportActionBar().getCustomView();
		assertEquals(Intent.ACTION_SEND, tap(bar, R.id.dx).getAction());
		assertEquals(Activity_Espositori.class.getName(), tap(bar, R.id.sx).getComponent().getClassName());
		// Aquila's stand P2-A1 leads to the block shown in the map fragment.
		v.findViewById(R.id.ps).performClick();
		assertEquals("Blocco Due", content(R.id.content_frame).getArguments().getString("map_id"));
	}

	@Test
	public void galleriesShowPicturesLarge() {
		openAquila().getView().findViewById(R.id.gallery).performClick();
		// Aquila's gallery has two pictures, named by the server's URL.
		assertEquals("http://app.motoexpo.example/files/exibitors/gallery1.png", large(2));
		assertEquals(Intent.ACTION_SEND, tap(act.getSupportActionBar().getCustomView(), R.id.dx).getAction());
		// Section 8 opens a page whose l_gallery shows three locally named pictures.
		act = (SectionActivity) App.open(act, 8);
		content(R.id.content_frame).getView().findViewById(R.id.l_gallery).performClick();
		assertEquals("img_cento_0.png", large(3));
	}

	// taps the first picture of the gallery grid, which holds count pictures; returns the picture's name
	private String large(int count) {
		GridView grid = (GridView) content(R.id.content_frame).getView().findViewById(R.id.gridView1_bir);
		assertEquals(count, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The large picture opens as an ImageGallery over the whole activity, so it is looked up
		// in android.R.id.content rather than the content frame.
		ImageGallery large = (ImageGallery) content(android.R.id.content);
		// the server's and the sync's pictures are 200 pixels wide; a file that isn't there decodes 100 wide here
		assertEquals(200, ((BitmapDrawable) ((ImageView) large.getView().findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
		return large.getArguments().getString("img");
	}
}

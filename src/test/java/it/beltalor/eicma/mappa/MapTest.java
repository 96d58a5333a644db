/*
 * Tests the map section, section 3. It opens on the fair map in a WebView, and a subcategory
 * tapped in the right sliding menu opens the block map of its stand, or stays on the fair map when
 * no stand lies on a block. On the block map the test taps a stand area and then its bubble to
 * reach the exhibitor's detail.
 */
package it.beltalor.eicma.mappa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import it.beltalor.eicma.App;
import it.beltalor.eicma.R;
import it.beltalor.eicma.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private Activity_Mappa map;

	private void openMap() throws Exception {
		map = (Activity_Mappa) App.open((FragmentActivity) App.start(), 3);
	}

	private View menu() {
		return map.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
	}

	private ExpandableListAdapter categories() {
		return ((ExpandableListView) menu().findViewById(R.id.lv)).getExpandableListAdapter();
	}

	private Fragment content() {
		return map.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the right menu, expands group and taps its subcategory child. */
	private void tapSubcategory(int group, int child) {
		// Children only exist as views once the menu is shown and the group is expanded and laid
		// out, hence the settle before looking them up.
		map.getSlidingMenu().showSecondaryMenu();
		ExpandableListView lv = (ExpandableListView) menu().findViewById(R.id.lv);
		lv.expandGroup(group);
		Host.settle();
		// getChildAt counts only visible rows, so the flat position is shifted by the first
		// visible one; with group 0 at the top, child 0 is flat position 1 and view 1.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.getChildAt(flat - lv.getFirstVisiblePosition()).performClick();
		Host.settle();
	}

	private void assertWebMap() {
		Fragment_Mappa f = (Fragment_Mappa) content();
		assertTrue(f.mWeb.isShown());
		assertEquals("http://app.exhibition.example//files//map//map-big.png", shadowOf(f.mWeb).getLastLoadedUrl());
	}

	/**
	 * Sends a down and an up at the same point, a tap with no movement.
	 */
	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
	}

	@Test
	public void mapShowsFairMapAndRightMenuOpensCategoryOnItsBlock() throws Exception {
		openMap();
		assertWebMap();
		map.getSlidingMenu().showSecondaryMenu();
		assertTrue(map.getSlidingMenu().isSecondaryMenuShowing());
		EditText search = (EditText) menu().findViewById(R.id.editText1);
		search.setText("Turismo");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, categories().getChildrenCount(0));
		assertEquals(0, categories().getChildrenCount(1) + categories().getChildrenCount(2));
		tapSubcategory(0, 0);
		Fragment block = content();
		assertEquals(Fragment_MappaDettaglio.class, block.getClass());
		assertEquals("Blocco Due", block.getArguments().getString("map_id"));
	}

	@Test
	public void blockMapShowsAskedStandsAndBubbleOpensExhibitor() throws Exception {
		openMap();
		// Group 2 child 0 is Caschi, whose only exhibitor Caschi Delta has stand P4-C1, the
		// block's one area.
		tapSubcategory(2, 0);
		ImageMap block = (ImageMap) map.findViewById(R.id.map);
		assertEquals(1, block.mAreaList.size());
		assertEquals("P4-C1", block.mAreaList.get(0).getName());
		assertEquals("Caschi Delta", block.mAreaList.get(0)._name);
		// P4-C1 spans 40,40 - 260,180 of the picture; its bubble sits above it
		float[] p = { 150, 110, 150, 40 };
		// Maps the area's center and top from picture coordinates to view coordinates through the
		// view's image matrix.
		block.getImageMatrix().mapPoints(p);
		tap(block, p[0], p[1]);
		// Robolectric draws no frames: draw the one that shows the bubble
		block.draw(new Canvas(Bitmap.createBitmap(block.getWidth(), block.getHeight(), Bitmap.Config.ARGB_8888)));
		// The bubble is tapped 24 dp above the area's top, converted to pixels by the display
		// density.
		tap(block, p[0], p[3] - 24 * block.getResources().getDisplayMetrics().density);
		Fragment detail = content();
		assertEquals(3, detail.getArguments().getInt("id_exp"));
		assertEquals("Caschi Delta", ((TextView) detail.getView().findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void rightMenuListsEverySubcategoryOfEachGroup() throws Exception {
		openMap();
		ExpandableListAdapter a = categories();
		StringBuilder s = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			s.append(a.getGroup(g)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++)
				s.append(' ').append(a.getChild(g, c));
			s.append(';');
		}
		assertEquals("Moto: Sportive Turismo;Componenti: Ricambi Elettronica;Abbigliamento: Caschi Giacche;", s.toString());
	}

	@Test
	public void categoryWithNoStandOnABlockShowsFairMap() throws Exception {
		openMap();
		// Moving every exhibitor to P3-A1 leaves the category with no stand on a block map, so the
		// fair map stays.
		App.db(map).execSQL("UPDATE exhibitors SET stand = ?", new Object[] { "P3-A1" });
		tapSubcategory(0, 0);
		assertWebMap();
	}
}

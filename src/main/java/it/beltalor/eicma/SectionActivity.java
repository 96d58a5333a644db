package it.beltalor.eicma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Shared set-up of the section activities: the section's fragment in content_frame, MenuSx in the
 * left menu and, for sections that have one, a right menu.
 */
public class SectionActivity extends SlidingFragmentActivity {

	/** position is the section's row in MenuSx; right may be null (no right menu). */
	protected void setUp(int position, Fragment content, Fragment right) {
		// Both layouts must be in place before the transaction below replaces fragments into
		// content_frame and menu_frame.
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		Fragment menu = new MenuSx();
		Bundle args = new Bundle();
		args.putInt("position", position);
		menu.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.menu_frame, menu);
		SlidingMenu sm = getSlidingMenu();
		if (right != null) {
			// The secondary menu's view holds menu_frame_two, so it is set before the commit puts
			// right there. Without right the mode stays LEFT and no right menu can open.
			sm.setSecondaryMenu(getLayoutInflater().inflate(R.layout.menu_frame_two, null));
			ft.replace(R.id.menu_frame_two, right);
			sm.setMode(SlidingMenu.LEFT_RIGHT);
		} else
			sm.setMode(SlidingMenu.LEFT);
		ft.replace(R.id.content_frame, content);
		ft.commit();
		// Each section opens with its content showing and both menus closed.
		sm.showContent();
	}

	/** Puts fragment in content_frame and shows the content (the right menus call it). */
	public void switchContent(Fragment fragment) {
		// fragment.Web and Fragment_Mappa may have replaced the content with their own view
		if (findViewById(R.id.content_frame) == null)
			setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}
}

// Stand-in for the SlidingMenu library's activity, which no registry serves: own code written from
// how this app calls it. The SlidingMenu becomes the activity's content (under ActionBarSherlock's
// action bar) the first time a content or menu view is set; setContentView then only sets or
// replaces the content inside it, before or after start-up, so the menus stay usable.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/**
	 * No check that a menu was set; the library throws IllegalStateException after onCreate when
	 * setBehindContentView was not called.
	 */
	private void attach() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(getSlidingMenu());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		attach();
	}
}

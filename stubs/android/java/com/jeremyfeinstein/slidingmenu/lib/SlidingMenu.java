// Stand-in for the SlidingMenu library, which no registry serves: own code written from how this
// app calls it. A left menu, an optional right (secondary) menu and the content above them; showing
// a menu makes it visible and moves the content aside by the menu's width (4/5 of this view).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** setMode: only the left menu, only the right (secondary) menu, or both. */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/** setTouchModeAbove: a sideways drag on the content opens or closes a menu when it starts near
	 * the content's edge, anywhere on it, or never. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOWN_NONE = 0;
	private static final int SHOWN_LEFT = 1;
	private static final int SHOWN_RIGHT = 2;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondary;
	private final FrameLayout mContent;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private int mShown = SHOWN_NONE;

	private final int mSlop;
	private final int mMargin;
	private float mDownX, mDownY;
	private boolean mTracking, mDragged;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondary = new FrameLayout(context);
		mContent = new FrameLayout(context);
		mMenu.setVisibility(View.INVISIBLE);
		mSecondary.setVisibility(View.INVISIBLE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** Puts v as the left menu (the view behind the content). */
	public void setMenu(View v) {
		put(mMenu, v);
	}

	public void setSecondaryMenu(View v) {
		put(mSecondary, v);
	}

	/** Puts v as the content, replacing the content there was. */
	public void setContent(View v) {
		put(mContent, v);
	}

	private static void put(FrameLayout holder, View v) {
		holder.removeAllViews();
		if (v.getParent() != null) {
			((android.view.ViewGroup) v.getParent()).removeView(v);
		}
		holder.addView(v);
	}

	public void setMode(int mode) {
		// Any value is kept here; the library throws IllegalStateException for a mode other than
		// LEFT, RIGHT or LEFT_RIGHT.
		mMode = mode;
		if ((mShown == SHOWN_LEFT && mode == RIGHT) || (mShown == SHOWN_RIGHT && mode == LEFT)) {
			showContent();
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** Opens the left menu, or closes the menu that is open. */
	public void toggle() {
		if (mShown != SHOWN_NONE) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (mMode != RIGHT && mMenu.getChildCount() > 0) {
			show(SHOWN_LEFT);
		}
	}

	public void showSecondaryMenu() {
		if (mMode != LEFT && mSecondary.getChildCount() > 0) {
			show(SHOWN_RIGHT);
		}
	}

	public void showContent() {
		show(SHOWN_NONE);
	}

	public boolean isMenuShowing() {
		return mShown == SHOWN_LEFT;
	}

	public boolean isSecondaryMenuShowing() {
		return mShown == SHOWN_RIGHT;
	}

	private void show(int which) {
		// A menu opens or closes at once here, while the library slides the content across with an
		// animation.
		mShown = which;
		mMenu.setVisibility(which == SHOWN_LEFT ? View.VISIBLE : View.INVISIBLE);
		mSecondary.setVisibility(which == SHOWN_RIGHT ? View.VISIBLE : View.INVISIBLE);
		place();
	}

	// The content moves right to uncover the left menu, left to uncover the right one.
	private void place() {
		// The uncovered width is always 4/5 of this view, e.g. 384 of 480 px; the library takes it
		// from setBehindOffset or setBehindWidth instead.
		int w = getWidth() * 4 / 5;
		mContent.setTranslationX(mShown == SHOWN_LEFT ? w : mShown == SHOWN_RIGHT ? -w : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
		mMenu.getLayoutParams().width = w;
		mSecondary.getLayoutParams().width = w;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		place();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || mTracking;
	}

	// Follows one gesture; a sideways move past the touch slop acts once and then takes the gesture.
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragged = false;
			mTracking = canDragFrom(mDownX);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mTracking && !mDragged && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragged = true;
				drag(dx > 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean dragged = mDragged;
			mTracking = false;
			mDragged = false;
			return dragged;
		}
		return mDragged;
	}

	// A drag starts on the content: anywhere when a menu is open (to close it) or in full-screen
	// mode, near the content's edges in margin mode.
	private boolean canDragFrom(float x) {
		if (mTouchMode == TOUCHMODE_NONE) {
			return false;
		}
		float left = mContent.getLeft() + mContent.getTranslationX();
		float right = left + mContent.getWidth();
		if (x < left || x > right) {
			return false;
		}
		if (mShown != SHOWN_NONE || mTouchMode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return x - left < mMargin || right - x < mMargin;
	}

	private void drag(boolean toRight) {
		if (mShown == SHOWN_NONE) {
			if (toRight) {
				showMenu();
			} else {
				showSecondaryMenu();
			}
		} else if ((mShown == SHOWN_LEFT) != toRight) {
			showContent();
		}
	}
}

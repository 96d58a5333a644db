// Stand-in for the SwipeListView library, which no registry serves: own code written from how this
// app calls it. A ListView whose rows open with a sideways swipe: a row whose root is a FrameLayout
// or RelativeLayout with two or more children has its last child as the front view; the swipe slides
// the front aside and shows the children behind it (the row's buttons). Rows settle at once (no
// animation), so their state is plain at any moment.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class SwipeListView extends ListView {

	/** As a swipe mode: rows do not swipe. As a swipe action: a swipe only reveals the back view. */
	public static final int SWIPE_MODE_NONE = 0;

	private BaseSwipeListViewListener mListener = new BaseSwipeListViewListener();
	private int mMode = 1;
	private int mActionLeft = SWIPE_MODE_NONE;
	private int mActionRight = SWIPE_MODE_NONE;
	private float mOffsetLeft, mOffsetRight;

	// open rows by position: -1 front slid to the left, 1 to the right
	private final SparseIntArray mOpen = new SparseIntArray();

	private final int mSlop;
	private float mDownX, mDownY;
	private int mDownPos = INVALID_POSITION;
	private View mFront;
	private boolean mMoved, mSwiping, mRight;
	private float mStart, mTarget;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/** Which swipes open a row: SWIPE_MODE_NONE none, 1 both ways (the default), 2 leftward only,
	 * 3 rightward only. Closing an open row is always a swipe the other way. */
	public void setSwipeMode(int mode) {
		mMode = mode;
	}

	/** What a leftward swipe does: only revealing exists here; the value is passed to onStartOpen. */
	public void setSwipeActionLeft(int action) {
		mActionLeft = action;
	}

	public void setSwipeActionRight(int action) {
		mActionRight = action;
	}

	/** How much of the front stays in the row when it is opened rightward. */
	public void setOffsetLeft(float offset) {
		mOffsetLeft = offset;
	}

	/** How much of the front stays in the row when it is opened leftward. */
	public void setOffsetRight(float offset) {
		mOffsetRight = offset;
	}

	/** Rows settle at once here, so the time is not used. */
	public void setAnimationTime(long time) {
	}

	/** Closes the row at position if it is open. */
	public void closeAnimate(int position) {
		int dir = mOpen.get(position);
		if (dir == 0) {
			return;
		}
		mListener.onStartClose(position, dir > 0);
		mOpen.delete(position);
		View front = front(position);
		if (front != null) {
			front.setTranslationX(0);
		}
		mListener.onClosed(position, dir > 0);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mOpen.clear();
					mListener.onListChanged();
				}
			});
		}
	}

	private View front(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		return frontOf(getChildAt(position - getFirstVisiblePosition()));
	}

	private static View frontOf(View row) {
		if ((row instanceof FrameLayout || row instanceof RelativeLayout) && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup g = (ViewGroup) row;
			return g.getChildAt(g.getChildCount() - 1);
		}
		return null;
	}

	// Where the front of an open row sits: slid by the row's width less the offset for that side.
	private float openPlace(int dir, View row) {
		float width = row.getWidth() - (dir < 0 ? mOffsetRight : mOffsetLeft);
		return dir * Math.max(0, width);
	}

	private boolean canSwipe(int position, boolean right) {
		int dir = mOpen.get(position);
		if (dir != 0) {
			return (dir > 0) != right;
		}
		return mMode == 1 || (mMode == 2 && !right) || (mMode == 3 && right);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			mSwiping = false;
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			mFront = front(mDownPos);
			// keeps a parent (the sliding menu) from taking a swipe meant for the row
			if (mFront != null && mMode != SWIPE_MODE_NONE && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (!mMoved && (Math.abs(dx) > mSlop || Math.abs(dy) > mSlop)) {
				mMoved = true;
				if (mFront != null && mMode != SWIPE_MODE_NONE && Math.abs(dx) > Math.abs(dy) && canSwipe(mDownPos, dx > 0)) {
					startSwipe(dx > 0);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			if (mSwiping) {
				float x = Math.max(Math.min(mStart + dx, Math.max(mStart, mTarget)), Math.min(mStart, mTarget));
				mFront.setTranslationX(x);
				mListener.onMove(mDownPos, x);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				// The row opens only once past half its travel. Unlike the library, which also
				// opens on a fast fling, speed counts for nothing here.
				endSwipe(Math.abs(mFront.getTranslationX() - mStart) * 2 >= Math.abs(mTarget - mStart));
				return true;
			}
			boolean handled = super.dispatchTouchEvent(ev);
			if (!mMoved && mFront != null) {
				View row = (View) mFront.getParent();
				float left = row.getLeft() + mFront.getLeft() + mFront.getTranslationX();
				if (mDownX >= left && mDownX < left + mFront.getWidth()) {
					mListener.onClickFrontView(mDownPos);
				} else {
					mListener.onClickBackView(mDownPos);
				}
			}
			return handled;
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				endSwipe(false);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// mStart: where the front is now; mTarget: where the swipe takes it (open, or closed at 0).
	private void startSwipe(boolean right) {
		mSwiping = true;
		mRight = right;
		int dir = mOpen.get(mDownPos);
		View row = (View) mFront.getParent();
		if (dir == 0) {
			mStart = 0;
			mTarget = openPlace(right ? 1 : -1, row);
			mListener.onStartOpen(mDownPos, right ? mActionRight : mActionLeft, right);
		} else {
			mStart = openPlace(dir, row);
			mTarget = 0;
			mListener.onStartClose(mDownPos, dir > 0);
		}
	}

	// Settles the swiped row at the swipe's target when it went half way, else back where it was.
	private void endSwipe(boolean reached) {
		mSwiping = false;
		float place = reached ? mTarget : mStart;
		mFront.setTranslationX(place);
		if (place == 0) {
			mOpen.delete(mDownPos);
			mListener.onClosed(mDownPos, mStart == 0 ? mRight : mStart > 0);
		} else {
			int dir = place > 0 ? 1 : -1;
			mOpen.put(mDownPos, dir);
			mListener.onOpened(mDownPos, dir > 0);
		}
	}

	// Recycled row views take the open or closed place of the position they now show.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null && !(mSwiping && first + i == mDownPos)) {
				front.setTranslationX(openPlace(mOpen.get(first + i), getChildAt(i)));
			}
		}
		super.dispatchDraw(canvas);
	}
}

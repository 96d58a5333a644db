// Stand-in for the SwipeListView library's listener, which no registry serves: own code written from
// how this app calls it. What SwipeListView tells about its rows; every method does nothing here.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A swipe starts to open the row; action is the swipe action set for that side. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** The row settled open; toRight: its front went to the right. */
	public void onOpened(int position, boolean toRight) {
	}

	/** A swipe or closeAnimate starts to close the row; right: it was open to the right. */
	public void onStartClose(int position, boolean right) {
	}

	/** The row settled closed. */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The front of the row being swiped is now at x (its offset from the closed place). */
	public void onMove(int position, float x) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	/** The adapter's data changed (open rows were closed). */
	public void onListChanged() {
	}

	/** Rows removed by a swipe; this stand-in only reveals rows, so it never calls this. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}

package it.beltalor.eicma.photopatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one picture, at first fitted in the middle of the view. While enabled, one finger moves
 * it and two fingers move and zoom it; disabled, it leaves touches to the views below.
 */
public class PhotoSortrView extends View {

	private Bitmap mBitmap;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * This stays false until the first draw with a laid-out width places the picture.
	 */
	private boolean mPlaced;
	// picture centre in view coordinates, and its scale
	private float mX, mY, mScale;
	// the last touch: pointer count, centre of the pointers and their distance
	private int mLastN = -1;
	private float mLastX, mLastY, mLastD;

	public PhotoSortrView(Context context) {
		super(context);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows bitmap, or nothing when it is null. */
	public void setImage(Bitmap bitmap, Context context) {
		mBitmap = bitmap;
		mPlaced = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) return;
		// Before layout the fit would be zero, so placement waits. Example: 1000x500 in a 500x500
		// view gives scale 0.5.
		if (!mPlaced && getWidth() > 0) {
			mX = getWidth() / 2f;
			mY = getHeight() / 2f;
			mScale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
			mPlaced = true;
		}
		canvas.save();
		canvas.translate(mX, mY);
		canvas.scale(mScale, mScale);
		canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false lets the touch reach the views below.
		if (!isEnabled() || mBitmap == null) return false;
		int n = ev.getPointerCount();
		// With more than two pointers, only the first two count.
		float x = ev.getX(0), y = ev.getY(0), d = 0;
		if (n > 1) {
			x = (x + ev.getX(1)) / 2;
			y = (y + ev.getY(1)) / 2;
			d = (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Moves apply only when the pointer count matches the last event's, so a finger arriving
		// or leaving causes no jump.
		if (action == MotionEvent.ACTION_MOVE && n == mLastN) {
			mX += x - mLastX;
			mY += y - mLastY;
			// Example: fingers 100 apart, then 150, scale the picture by 1.5. A zero last distance
			// is skipped, so there is no division by zero.
			if (n > 1 && mLastD > 0) mScale *= d / mLastD;
			invalidate();
		}
		// after a finger is lifted the pointers are counted afresh, so the picture does not jump
		mLastN = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) ? -1 : n;
		mLastX = x;
		mLastY = y;
		mLastD = d;
		return true;
	}
}

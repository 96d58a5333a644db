/*
 * Draws stand areas over a block picture and turns taps into callbacks. Areas are kept in picture
 * pixels, scaled once by mResizePerc when loadMap reads them, so setResizePerc must be called
 * before loadMap. pictureToView maps them to the screen for drawing and, inverted, for hit-testing
 * taps. onDraw places the bubble and stores its rectangle in mBubbleRect, which the next ACTION_UP
 * checks first, so a bubble can be tapped only after it has been drawn.
 */
package it.beltalor.eicma.mappa;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import it.beltalor.eicma.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * A block picture with rectangular areas (stands) drawn over it. loadMap reads a block's areas
 * from res/xml/areas.xml. A tap inside an area calls each handler's onImageMapClicked with the
 * area's index in mAreaList; showBubble(index) shows a bubble with that area's _name, and a tap
 * on the bubble calls onBubbleClicked with the area's _id.
 */
public class ImageMap extends ImageView {

	/**
	 * onImageMapClicked receives the tapped area's position in mAreaList, despite its parameter
	 * name; onBubbleClicked receives the area's _id.
	 */
	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id, ImageMap imageMap);
		void onBubbleClicked(int id);
	}

	public static class Area {
		/**
		 * Neither the constructor nor loadMap sets _id, so it stays 0 unless the caller assigns it
		 * before the bubble is tapped.
		 */
		public int _id;
		public String _name;
		private String name;
		// in pixels of the picture
		private RectF rect;

		public Area(String name, RectF rect) {
			this.name = name;
			this.rect = rect;
			_name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Public, and changed by addArea. Code that adds to the list directly must call invalidate
	 * itself for the new areas to appear.
	 */
	public ArrayList<Area> mAreaList = new ArrayList<Area>();
	private ArrayList<OnImageMapClickedHandler> mHandlers = new ArrayList<OnImageMapClickedHandler>();
	private int mResizePerc = 100;
	/**
	 * -1 means no bubble, and any index outside mAreaList also draws none.
	 */
	private int mBubble = -1;
	/**
	 * Written by onDraw and read by onTouchEvent, so the bubble is hit-tested where it was last
	 * drawn.
	 */
	private RectF mBubbleRect = new RectF();
	private Paint mFill, mStroke, mBubbleFill, mText;
	private float mDensity;

	public ImageMap(Context context) {
		super(context);
		init();
	}

	public ImageMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		mFill = new Paint();
		mFill.setColor(0x553399FF);
		mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStroke.setStyle(Paint.Style.STROKE);
		// The stroke width and text size are given in dp and multiplied by density into pixels;
		// for example, 2 dp becomes 3 px at density 1.5.
		mStroke.setStrokeWidth(2 * mDensity);
		mStroke.setColor(0xFF1A4F99);
		mBubbleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBubbleFill.setColor(Color.WHITE);
		mText = new Paint(Paint.ANTI_ALIAS_FLAG);
		mText.setColor(Color.BLACK);
		mText.setTextSize(14 * mDensity);
	}

	/** Areas loaded afterwards are scaled to perc percent. */
	public void setResizePerc(int perc) {
		mResizePerc = perc;
	}

	public void loadMap(String mapName) {
		XmlResourceParser xml = getResources().getXml(R.xml.areas);
		// k scales every coordinate: with perc 50, coords "100,40,300,120" give a rect from
		// (50,20) to (150,60).
		float k = mResizePerc / 100f;
		try {
			String block = null;
			// block holds the name of the latest block start tag, so each area belongs to the
			// block above it. Areas before any block compare against null and are skipped.
			for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
				if (ev != XmlPullParser.START_TAG) continue;
				if (xml.getName().equals("block")) {
					block = xml.getAttributeValue(null, "name");
				} else if (xml.getName().equals("area") && mapName.equals(block)) {
					// coords are the left, top, right and bottom integers. Fewer than four values,
					// or a value that is not a number, throws, and the catch rethrows it as a
					// RuntimeException naming the map; areas already added stay in the list.
					String[] c = xml.getAttributeValue(null, "coords").split(",");
					addArea(new Area(xml.getAttributeValue(null, "name"), new RectF(Integer.parseInt(c[0]) * k,
							Integer.parseInt(c[1]) * k, Integer.parseInt(c[2]) * k, Integer.parseInt(c[3]) * k)));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Bad area data for " + mapName, e);
		} finally {
			xml.close();
		}
	}

	public void addArea(Area a) {
		mAreaList.add(a);
		invalidate();
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler h) {
		mHandlers.add(h);
	}

	/** Shows the bubble of the area at index id in mAreaList. */
	public void showBubble(int id) {
		mBubble = id;
		invalidate();
	}

	// picture pixels -> view coordinates, as ImageView draws the drawable
	private Matrix pictureToView() {
		Matrix m = new Matrix();
		Drawable d = getDrawable();
		// Without a drawable, or with no intrinsic size, only the padding shift applies. Otherwise
		// the picture is first scaled to the drawable's bounds (intrinsic width 1000 in bounds 500
		// wide gives 0.5), then moved by the bounds' origin, then transformed by the image matrix.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			Rect b = d.getBounds();
			m.setScale(b.width() / (float) d.getIntrinsicWidth(), b.height() / (float) d.getIntrinsicHeight());
			m.postTranslate(b.left, b.top);
			m.postConcat(getImageMatrix());
		}
		// The ImageView draws the drawable after shifting by the padding, so the areas get the
		// same shift.
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix m = pictureToView();
		RectF r = new RectF();
		for (Area a : mAreaList) {
			m.mapRect(r, a.rect);
			canvas.drawRect(r, mFill);
			canvas.drawRect(r, mStroke);
		}
		if (mBubble < 0 || mBubble >= mAreaList.size()) return;
		Area a = mAreaList.get(mBubble);
		m.mapRect(r, a.rect);
		float pad = 8 * mDensity;
		float w = mText.measureText(a._name) + 2 * pad;
		float h = mText.getTextSize() + 2 * pad;
		// The bubble is centred over its area and clamped inside the view. With a 400 px view, w
		// 120 and centre 380, left is min(320, 280) = 280; a bubble wider than the view starts at
		// 0.
		float left = Math.max(0, Math.min(r.centerX() - w / 2, getWidth() - w));
		// The bubble goes above the area when it fits below the view's top edge, and otherwise
		// below the area.
		float top = r.top - h - pad >= 0 ? r.top - h - pad : r.bottom + pad;
		mBubbleRect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(mBubbleRect, pad, pad, mBubbleFill);
		canvas.drawRoundRect(mBubbleRect, pad, pad, mStroke);
		// ascent is negative, so subtracting it puts the top of the text at top + pad.
		canvas.drawText(a._name, left + pad, top + pad - mText.ascent(), mText);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
		// view; only ACTION_UP acts on it.
		if (ev.getAction() != MotionEvent.ACTION_UP) return true;
		// A tap on the shown bubble goes to the handlers and leaves the bubble shown. It takes
		// precedence over any area under the bubble.
		if (mBubble >= 0 && mBubble < mAreaList.size() && mBubbleRect.contains(ev.getX(), ev.getY())) {
			for (OnImageMapClickedHandler h : mHandlers) h.onBubbleClicked(mAreaList.get(mBubble)._id);
			return true;
		}
		// Any other tap clears the bubble before the handlers run, so a handler that calls
		// showBubble from onImageMapClicked keeps its bubble.
		mBubble = -1;
		float[] p = { ev.getX(), ev.getY() };
		Matrix inv = new Matrix();
		// The inverse turns the tap into picture pixels, the space the area rects use. If the
		// matrix cannot be inverted, inv stays the identity.
		pictureToView().invert(inv);
		inv.mapPoints(p);
		for (int i = 0; i < mAreaList.size(); i++) {
			// When areas overlap, the first in list order wins, since the loop stops at the first
			// hit.
			if (mAreaList.get(i).rect.contains(p[0], p[1])) {
				for (OnImageMapClickedHandler h : mHandlers) h.onImageMapClicked(i, this);
				break;
			}
		}
		invalidate();
		return true;
	}
}

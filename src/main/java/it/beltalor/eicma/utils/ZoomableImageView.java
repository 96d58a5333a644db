package it.beltalor.eicma.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView kind; Fragment_Mappa only declares a field of it. */
public class ZoomableImageView extends ImageView {

	/**
	 * This adds nothing to ImageView; the two constructors let code and layouts create it.
	 */
	public ZoomableImageView(Context context) {
		super(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package it.beltalor.eicma.photopatch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Helpers for a picture picked from the gallery. */
public class ImageUtils {

	/** The file path behind a content Uri (MediaStore's DATA column), a file Uri's path, or null. */
	public static String getRealPathFromURI(Uri uri, Context context) {
		// File Uris need no provider query.
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if (c == null) return null;
		String path = null;
		// This is -1 when the provider has no DATA column. Then, or with an empty cursor, the
		// result is null.
		int col = c.getColumnIndex(MediaStore.Images.Media.DATA);
		if (col >= 0 && c.moveToFirst()) path = c.getString(col);
		c.close();
		return path;
	}

	/** The picture behind the Uri, sampled down by powers of two while it stays at least width wide. */
	public static Bitmap decodeUri(Uri uri, Context context, int width) throws FileNotFoundException {
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size, no pixels.
		o.inJustDecodeBounds = true;
		decode(cr.openInputStream(uri), o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= width) sample *= 2;
		// Fresh options turn bounds-only off. The stream is opened again because the first one was
		// used up.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return decode(cr.openInputStream(uri), o);
	}

	private static Bitmap decode(InputStream in, BitmapFactory.Options o) {
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			// The stream is closed even when decoding throws; close errors are dropped.
			try { in.close(); } catch (IOException e) {}
		}
	}
}

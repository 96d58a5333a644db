package it.beltalor.eicma.photopatch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import it.beltalor.eicma.R;
import it.beltalor.eicma.SectionActivity;

public class Activity_Photopatch extends SectionActivity {

	/** The picture shot or picked, set by Fragment_Photopatch and read by Fragment_PhotopatchEdit. */
	public Bitmap lastBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(4, new Fragment_Photopatch(), null);
	}

	/** Fragment_Photopatch starts the picture pick (1914) from this activity: hand it the result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to whatever fragment holds content_frame at that moment, so one must be
		// there.
		getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
	}
}

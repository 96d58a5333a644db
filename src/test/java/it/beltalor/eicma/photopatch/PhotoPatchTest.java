/*
 * Robolectric tests of the Photo Patch screen. open() registers a back and a front camera with
 * ShadowCamera, marks the user logged in and opens the screen, storing it in pp. tap() and pick()
 * act on pp, so each test calls open() first. pick() answers the gallery request with a 640 by 480
 * PNG and checks the photo and the three-entry patch list. The tests cover flash and camera
 * toggles, choosing a patch and sharing, a failed patch download followed by a retry, an
 * unreadable stored patch, and the preview orientation after a display turn.
 */
package it.beltalor.eicma.photopatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.beltalor.eicma.App;
import it.beltalor.eicma.R;
import it.beltalor.eicma.host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoPatchTest {

	private Activity pp;

	/** A logged-in user opens Photo Patch on a phone with a back (id 0) and a front (id 1) camera. */
	private void open() throws Exception {
		// The facing constant doubles as the camera id, so back is id 0 and front is id 1.
		camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Activity news = App.start();
		App.db(news).execSQL("UPDATE settings SET logged=1");
		// Opens entry 0 from the news screen, then entry 4 from the screen that opens.
		pp = App.open((FragmentActivity) App.open((FragmentActivity) news, 0), 4);
	}

	private static void camera(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(facing, info);
	}

	private Object tap(int id) {
		View v = pp.findViewById(id);
		v.performClick();
		// The tag is read after the click, so it is the state the click just set. Two flash taps
		// give "on" then "off".
		return v.getTag();
	}

	/** Picks a picture from the gallery; the edit step opens with the patches' list. */
	private ViewGroup pick() throws Exception {
		pp.findViewById(R.id.pp_gallery).performClick();
		// Peeking leaves the intent queued, so getNextStartedActivity can still take it.
		assertEquals(1914, shadowOf(pp).peekNextStartedActivityForResult().requestCode);
		Intent pick = shadowOf(pp).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(pp.getFilesDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality argument does not apply to PNG, so the file is lossless.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Sends the result back as a file Uri, as a gallery would.
		shadowOf(pp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Host.settle();
		Bitmap photo = ((Activity_Photopatch) pp).lastBitmap;
		// The activity's lastBitmap must be the very object in pp_photo's private mBitmap field,
		// read by reflection.
		assertSame(photo, ReflectionHelpers.getField(pp.findViewById(R.id.pp_photo), "mBitmap"));
		// the "no patch" entry, then the patches of the data file
		ViewGroup patches = (ViewGroup) pp.findViewById(R.id.pp_list);
		assertEquals(3, patches.getChildCount());
		return patches;
	}

	@Test
	public void photoPatchPicksPictureChoosesPatchAndShares() throws Exception {
		open();
		assertEquals("on off", tap(R.id.pp_flash) + " " + tap(R.id.pp_flash));
		assertEquals("front back", tap(R.id.pp_flip) + " " + tap(R.id.pp_flip));
		ViewGroup patches = pick();
		patches.getChildAt(2).performClick();
		Host.settle();
		Element_PhotoPatch sticker = (Element_PhotoPatch) patches.getChildAt(2).getTag();
		// The patch file name with ".png" appended is the stored copy's name, so
		// "patch_adesivo.png.png" must exist after the click.
		assertEquals("patch_adesivo.png", sticker.image_internal);
		assertNotNull(sticker.bitmap);
		assertSame(sticker.bitmap, ReflectionHelpers.getField(pp.findViewById(R.id.pp_image), "mBitmap"));
		assertTrue(ShareUtils.getOutputFile("patch_adesivo.png.png").exists());
		((SherlockFragmentActivity) pp).getSupportActionBar().getCustomView().findViewById(R.id.dx).performClick();
		// The started intent wraps the send intent in EXTRA_INTENT.
		Intent send = shadowOf(pp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " image/jpeg", send.getAction() + " " + send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void failedPatchLoadIsRetriedOrReported() throws Exception {
		open();
		ViewGroup patches = pick();
		View sticker = patches.getChildAt(2);
		// Deleting the stored copy forces the next click to download the patch.
		ShareUtils.getOutputFile("patch_adesivo.png.png").delete();
		// the first download fails: nothing listens where the proxy points
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			sticker.performClick();
			Host.settle();
		} finally {
			Host.serve();
		}
		// A failed download leaves the bitmap null, so a later click tries again.
		assertNull(((Element_PhotoPatch) sticker.getTag()).bitmap);
		sticker.performClick();
		Host.settle();
		Bitmap patch = ((Element_PhotoPatch) sticker.getTag()).bitmap;
		assertNotNull(patch);
		assertSame(patch, ReflectionHelpers.getField(pp.findViewById(R.id.pp_image), "mBitmap"));
		// a stored patch that can't be read is reported
		ShareUtils.getOutputFile("patch_cornice.png.png").mkdir();
		patches.getChildAt(1).performClick();
		Host.settle();
		assertEquals("Impossibile caricare immagine, riprova", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraPreviewTurnsWithTheDisplay() throws Exception {
		open();
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		// Flipping switches to the front camera with the display already at 180 degrees.
		tap(R.id.pp_flip);
		// front camera mounted at 270 on a display turned by 180 degrees: (270 + 180) mirrored
		assertEquals(270, shadowOf(CameraUtils.getCam()).getDisplayOrientation());
	}
}

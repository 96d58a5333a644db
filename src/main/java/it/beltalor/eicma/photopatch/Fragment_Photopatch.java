/*
 * Runs a camera screen that takes a photo, or picks one from the gallery, and then opens
 * Fragment_PhotopatchEdit with its file name or path. All camera access goes through the static
 * CameraUtils: surface callbacks open the back or front camera, start preview and set rotation,
 * while onPause and onResume release and reopen it. A taken or picked image is stored as
 * lastBitmap on the hosting Activity_Photopatch before nextStep replaces the content frame. The
 * host must therefore be that activity, and it must also be a SherlockFragmentActivity and a
 * SlidingFragmentActivity for the action bar and menu setup.
 */
package it.beltalor.eicma.photopatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class Fragment_Photopatch extends Fragment implements SurfaceHolder.Callback {

	View mainview;
	String v_lang;
	int logged;
	private Database database;
	Uri selectedImage;
	String imgPath;

	private SurfaceHolder surfaceHolder;
	/**
	 * Display orientation last returned by CameraUtils.setRotation, -1 until the surface reports a
	 * change; getPhoto uses it to turn each shot.
	 */
	int rotation = -1;

	ImageView pp_flash;
	ImageView pp_flip;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Check user language
		database = new Database(getActivity());
		SQLiteDatabase db = database.getWritableDatabase();
		String q = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q, null);
		// The last settings row wins; the database is closed right after reading.
		while (mCursor.moveToNext()) {
			v_lang = mCursor.getString(1);
			logged = mCursor.getInt(8);
		}
		mCursor.close();
		db.close();

		mainview = inflater.inflate(R.layout.photo, container, false);
		LinearLayout layout = (LinearLayout) mainview.findViewById(R.id.pp_list);

		ImageView pp_shoot = (ImageView) mainview.findViewById(R.id.pp_shoot);
		ImageView pp_gallery = (ImageView) mainview.findViewById(R.id.pp_gallery);
		pp_flash = (ImageView) mainview.findViewById(R.id.pp_flash);
		pp_flip = (ImageView) mainview.findViewById(R.id.pp_flip);

		pp_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The activity launches the picker with the same 1914 request code that
				// onActivityResult matches.
				getActivity().startActivityForResult(intent, 1914);

			}
		});
		
		pp_flash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view's tag holds the flash state as "off" or "on" and is flipped after each
				// toggle call.
				if(pp_flash.getTag().toString().equals("off")){
					turnLightOn();
					pp_flash.setTag("on");			
				}else{
					turnLightOff();
					pp_flash.setTag("off");	
				}
			}
		});
		
		pp_flip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag names the wanted camera; after flipping it, the destroy, create and
				// change callbacks are called by hand to release the current camera, open the
				// other one and reapply rotation.
				String cam = pp_flip.getTag().toString();
				cam = cam.equals("front")?"back":"front";
				pp_flip.setTag(cam);
				surfaceDestroyed(surfaceHolder);
				surfaceCreated(surfaceHolder);
				surfaceChanged(surfaceHolder, 0, 0, 0);
			}
		});
		
		pp_shoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CameraUtils.getCam() != null) {

					// Saves the picture as photo_<millis>.jpg, turned by the current rotation, and
					// moves on only when the file was written.
					final Camera.PictureCallback pc = new Camera.PictureCallback() {

						@Override
						public void onPictureTaken(final byte[] data, Camera camera) {
							String fname = "photo_" + System.currentTimeMillis();
							Bitmap photo = CameraUtils.getPhoto(data, rotation);
							((Activity_Photopatch)getActivity()).lastBitmap = photo;
							if (save(photo, fname)) {
								nextStep(fname);
							}
						}
					};

					// In auto or macro focus mode the shot waits for autofocus and is taken only
					// if focusing succeeds; any other mode shoots at once.
					String focus_mode = CameraUtils.getParameters().getFocusMode();
					if(focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) 
						|| focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)){
						CameraUtils.getCam().autoFocus(new Camera.AutoFocusCallback() {						
							
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								if(success){
									camera.takePicture(null, null, pc);
								}						
							}
						});
						
					}else{
						CameraUtils.getCam().takePicture(null, null, pc);
					}
				}
			}
		});

		if (v_lang.equalsIgnoreCase("it")) {
		} else {
		}

		// The hosting activity is cast to both ActionBarSherlock and SlidingMenu activity types,
		// so it must extend both.
		ActionBar actionBar = ((SherlockFragmentActivity) getActivity())
				.getSupportActionBar();
		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity())
				.getSlidingMenu();

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		View customNav = LayoutInflater.from(getActivity()).inflate(
				R.layout.actionbar, null);

		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);
		sx.setBackgroundResource(R.drawable.menu);
		dx.setVisibility(View.GONE);
		// The left button opens or closes the sliding menu; the right one is hidden.
		sx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sm.toggle();
			}
		});

		actionBar.setCustomView(customNav, lp);

		actionBar.setDisplayShowCustomEnabled(true);

		return mainview;
	}

	/**
	 * Whether CameraUtils is taken to hold an open camera; onResume reopens only when this is
	 * false.
	 */
	boolean isCam = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1914) {
				// The content URI is resolved to a file path, falling back to the URI's own path,
				// and the bitmap is decoded with the screen width passed to ImageUtils.decodeUri.
				selectedImage = imageReturnedIntent.getData();
				imgPath = ImageUtils.getRealPathFromURI(selectedImage,
						getActivity());

				if (imgPath == null) {
					imgPath = selectedImage.getPath();
				}

				if (imgPath != null) {
					try {
						
						((Activity_Photopatch)getActivity()).lastBitmap = ImageUtils.decodeUri(selectedImage,
								getActivity(), getResources().getDisplayMetrics().widthPixels);
						nextStep(imgPath);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Switches to torch mode only if it is supported and not already active, and changes the icon
	 * only then.
	 */
	private void turnLightOn() {
		
		List<String> flashModes = CameraUtils.getParameters().getSupportedFlashModes();
		String flashMode = CameraUtils.getParameters().getFlashMode();
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				Camera.Parameters p = CameraUtils.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				CameraUtils.getCam().setParameters(p);
				pp_flash.setImageResource(R.drawable.flash_on);
			}
		}
	}

	private void turnLightOff() {
		List<String> flashModes = CameraUtils.getParameters().getSupportedFlashModes();
		String flashMode = CameraUtils.getParameters().getFlashMode();
		// A null current flash mode makes the method skip any change.
		if (flashMode != null && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				Camera.Parameters p = CameraUtils.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				CameraUtils.getCam().setParameters(p);
				pp_flash.setImageResource(R.drawable.flash_off);
			}
		}
	}
	/***
	 * Manage Camera
	 */

	@Override
	public void onStart() {
		// The surface belongs to the activity's layout; registering this fragment as callback
		// makes surfaceCreated open the camera once the surface exists, and PUSH_BUFFERS is the
		// type older Android versions need for camera preview.
		super.onStart();
		SurfaceView cameraSurface = (SurfaceView) getActivity().findViewById(
				R.id.pp_camera);
		surfaceHolder = cameraSurface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Display rotation constants 0 to 3 are multiplied by 90 to give the degrees passed to
		// setRotation. For example, rotation 1 becomes 90.
		rotation = CameraUtils.setRotation(wm.getDefaultDisplay().getRotation()
				* 90);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The back camera is tried first when asked for; if it cannot be opened, or the front one
		// was asked for, the front camera is opened and the tag set to "front". The flash button
		// is hidden when no flash modes are reported or the front camera is used.
		String cam = pp_flip.getTag().toString();
		pp_flash.setVisibility(View.VISIBLE);

		if (cam.equals("back")) {
			isCam = CameraUtils.createCam(0);
			List<String> flashModes = null;
			try{flashModes = CameraUtils.getParameters().getSupportedFlashModes();}
			catch(Exception e){}
			if(flashModes==null)
				pp_flash.setVisibility(View.GONE);
		}
		if (cam.equals("front") || !isCam) {
			pp_flip.setTag("front");
			isCam = CameraUtils.createCam(1);
			pp_flash.setVisibility(View.GONE);
		}

		CameraUtils.startPreview(surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops any recording and releases the camera when the surface goes away; the flip button
		// also calls this directly.
		isCam = false;
		CameraUtils.stopCam();
	}

	@Override
	public void onPause() {
		isCam = false;
		CameraUtils.pauseCam();
		super.onPause();
	}

	@Override
	public void onResume() {
		// resumeCam reopens the camera through createCam with no position, not the one the flip
		// tag names.
		if (!isCam) {
			isCam = CameraUtils.resumeCam();
		}
		super.onResume();
	}

	/**
	 * Downloads and decodes an image from a URL on the calling thread; any failure returns null.
	 */
	public Bitmap getBitmap(String bitmapUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(bitmapUrl);
			bitmap = BitmapFactory.decodeStream(url.openConnection()
					.getInputStream());
		} catch (Exception ex) {
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as JPEG at quality 90 to the file ShareUtils returns for fname plus .jpg;
	 * on a file or write error it shows a toast and returns false.
	 */
	public boolean save(Bitmap photo, String fname) {
		try {
			File f = ShareUtils.getOutputFile(fname + ".jpg");
			FileOutputStream fo = new FileOutputStream(f);
			photo.compress(Bitmap.CompressFormat.JPEG, 90,
					fo);
			fo.close();
			return true;
		} catch (FileNotFoundException e) {
			Toast.makeText(getActivity(), "Si \u00e8 verificato un errore",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Si \u00e8 verificato un errore",
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * fname is a bare name without extension for camera shots but a full path for gallery picks;
	 * the edit fragment replaces the content frame and goes on the back stack, so Back returns
	 * here.
	 */
	void nextStep(String fname) {
		Fragment Fragment_PhotopatchEdit1 = new Fragment_PhotopatchEdit();

		Bundle args = new Bundle();
		args.putString("fname", fname);
		Fragment_PhotopatchEdit1.setArguments(args);

		FragmentManager fm = getActivity().getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, Fragment_PhotopatchEdit1,
				"");
		ft.addToBackStack(null);
		ft.commit();
	}
}

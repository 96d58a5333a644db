package it.beltalor.eicma.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.cento.Fragment_Cento;
import it.beltalor.eicma.espositori.AlphabetListAdapter;
import it.beltalor.eicma.espositori.Fragment_EspositoriDettaglio;
import it.beltalor.eicma.utils.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * id_exp selects the source. 0 shows the gallery_cento images, and any other value shows that
 * exhibitor's images.
 */
public class Gallery extends Fragment {
	int banner;
	byte banner_byte[];
	private GridView girGridView;
	final ArrayList<Bitmap> img_expo = new ArrayList<Bitmap>();
	final ArrayList<String> img_txt = new ArrayList<String>();
	static Database database;
	ProgressDialog pd;
	int id_exp;
	GalleryAdapter ga;
	final List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gallery, container, false);

		Bundle args = getArguments();
		// getArguments must contain id_exp. A missing key reads as 0 and shows the centenary
		// gallery.
		id_exp = args.getInt("id_exp");

		database = new Database(getActivity());
		final SQLiteDatabase db = database.getWritableDatabase();
		girGridView = (GridView) v.findViewById(R.id.gridView1_bir);

		SQLiteDatabase dblang = database.getWritableDatabase();
		String qlang = "SELECT * FROM " + "settings";
		Cursor mCursorlang = dblang.rawQuery(qlang, null);
		// Only the last settings row counts. Column 6 is the banner id used in the click URL.
		while (mCursorlang.moveToNext()) {
			banner = mCursorlang.getInt(6);
			banner_byte = mCursorlang.getString(9).getBytes();
		}

		// The dialog stays up until the background load finishes, and it is dismissed whether or
		// not loading threw.
		pd = ProgressDialog.show(getActivity(), "", "...", true);

		// Files are decoded off the UI thread. The adapter is attached afterwards via
		// runOnUiThread because views may only be touched there.
		new Thread() {
			public void run() {
				try {
					// A view created again on the same instance (back from the back stack) starts
					// from empty lists, so no image is listed twice.
					img_expo.clear();
					img_txt.clear();
					// Each image is decoded at about the size of one grid cell, a third of the
					// screen width.
					int cell = getResources().getDisplayMetrics().widthPixels / 3;
					if (id_exp == 0) {
						String q = "SELECT * FROM " + "gallery_cento";
						Cursor mCursorblob = db.rawQuery(q, null);
						while (mCursorblob.moveToNext()) {
							File imgFile = new File(getActivity().getFilesDir()
									.getAbsolutePath()
									+ File.separator
									+ "img/"
									+ mCursorblob.getString(1));
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The bounds are read first to choose the sample size, then the bitmap
							// is decoded. RGB_565 uses 2 bytes per pixel instead of 4.
							options.inJustDecodeBounds = true;
							options.inPurgeable = true;
							options.inInputShareable = true;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
							options.inSampleSize = calculateInSampleSize(options, cell, cell);
							options.inJustDecodeBounds = false;

							Bitmap bitmap = BitmapFactory.decodeFile(
									imgFile.getAbsolutePath(), options);
							img_expo.add(bitmap);
							// For the centenary gallery the clicked value is the bare filename.
							img_txt.add(mCursorblob.getString(1));
						}
					} else {
						String q = "SELECT * FROM " + "images WHERE id_e="
								+ id_exp;
						Cursor mCursor = db.rawQuery(q, null);
						while (mCursor.moveToNext()) {
							File imgFile = new File(getActivity().getFilesDir()
									.getAbsolutePath()
									+ File.separator
									+ "img/"
									+ mCursor.getString(2));
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							options.inPurgeable = true;
							options.inInputShareable = true;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
							options.inSampleSize = calculateInSampleSize(options, cell, cell);
							options.inJustDecodeBounds = false;

							Bitmap bitmap = BitmapFactory.decodeFile(
									imgFile.getAbsolutePath(), options);

							img_expo.add(bitmap);
							// For exhibitors the clicked value is a full remote URL built from the
							// same filename. img_txt and img_expo stay index-aligned because they
							// are filled together.
							img_txt.add("http://app.motoexpo.example/files/exibitors/"
									+ mCursor.getString(2));
						}
					}

					// run on ui thread
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							GalleryAdapter ga = new GalleryAdapter(getActivity(),
									img_expo, img_txt);
							girGridView.setAdapter(ga);
						}
					});
				} catch (Exception e) {
					Log.e("tag", String.valueOf(e.getMessage()));
				}
				pd.dismiss();
			}
		}.start();

		girGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				ConnectivityManager connManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo netmobInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Opens the image only if Wi-Fi or mobile data is connected. Otherwise a toast is
				// shown.
				if ((netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
						|| (netmobInfo != null && netmobInfo.getState() == NetworkInfo.State.CONNECTED)) {
					Fragment ImageGallery = new ImageGallery();
					Bundle args = new Bundle();
					args.putString("img", img_txt.get(position));
					args.putInt("id_exp", id_exp);
					ImageGallery.setArguments(args);
					// Get a reference to the FragmentActivity
					// FragmentManager object
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Add a New Fragment
					ft.replace(android.R.id.content, ImageGallery, "");
					// Add the current transaction to the
					// back stack
					// so we can recall it by pressing the
					// back-button
					ft.addToBackStack(null);
					ft.commit();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"No Internet Connections!", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		RelativeLayout l_banner = (RelativeLayout) v.findViewById(R.id.banner);
		ImageView img_banner = (ImageView) v.findViewById(R.id.image_banner);
		// The banner is read from a fixed path inside the app's databases directory. If the file
		// is absent, the layout's default image stays.
		File imgFile = new File("/data/data/it.beltalor.eicma/databases/"
				+ "banner.png");
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			img_banner.setImageBitmap(myBitmap);
		}

		l_banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager connManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo netmobInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ((netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
						|| (netmobInfo != null && netmobInfo.getState() == NetworkInfo.State.CONNECTED)) {
					// The banner id comes from the settings row read above.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://app.motoexpo.example/service/banner/go?banner_id="
									+ banner));
					startActivity(browserIntent);
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"No Internet Connections!", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		final ActionBar actionBar = ((SherlockFragmentActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		View customNav = LayoutInflater.from(getActivity()).inflate(
				R.layout.actionbar, null); // layout which contains your button.

		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);
		sx.setBackgroundResource(R.drawable.back);
		dx.setVisibility(View.GONE);

		// Back goes to the screen matching id_exp: the centenary page for 0, otherwise that
		// exhibitor's detail.
		sx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id_exp == 0)// Mostro le immagini dei 100 anni
				{
					Fragment Cento = new Fragment_Cento();
					// Get a reference to the FragmentActivity
					// FragmentManager object
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Add a New Fragment
					ft.replace(android.R.id.content, Cento, "");
					// Add the current transaction to the back stack
					// so we can recall it by pressing the back-button
					ft.addToBackStack(null);
					ft.commit();
				} else // Se è espositore
				{
					Fragment Espositori = new Fragment_EspositoriDettaglio();
					Bundle args = new Bundle();
					args.putInt("id_exp", id_exp);
					Espositori.setArguments(args);
					// Get a reference to the FragmentActivity
					// FragmentManager object
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Add a New Fragment
					ft.replace(android.R.id.content, Espositori, "");

					// Add the current transaction to the back stack
					// so we can recall it by pressing the back-button
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});

		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);

		return v;
	}

	public class GalleryAdapter extends BaseAdapter implements ListAdapter {

		private ArrayList<Bitmap> img_expo;
		private ArrayList<String> img_txt;
		private Context context;

		public GalleryAdapter(Context context, ArrayList<Bitmap> img_expo,
				ArrayList<String> img_txt) {
			this.context = context;
			this.img_expo = img_expo;
			this.img_txt = img_txt;
		}

		public int getCount() {
			return img_expo.size();
		}

		public Object getItem(int position) {
			return img_expo.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				// if image not present then create new imageview
				imageView = new ImageView(context);
				// Each cell is square, with both sides set to one third of the screen width.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						getScreenWidth(), getScreenWidth()));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(5, 5, 5, 5);

			} else {
				imageView = (ImageView) convertView;
			}

			// Called for every bind, so a recycled view always shows the bitmap for its current
			// position.
			imageView.setImageBitmap(img_expo.get(position));
			return imageView;
		}

		// Return a third of the screen width (one grid column)
		public int getScreenWidth() {
			int columnWidth;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			final Display display = wm.getDefaultDisplay();
			Point pt = new Point();

			try {
				display.getSize(pt);
			} catch (NoSuchMethodError ignore) { // Older device
				pt.x = display.getWidth();
				pt.y = display.getHeight();
			}
			
			int col=3;
			columnWidth = pt.x;
			
			return columnWidth / col;
		}
	}

	/**
	 * Returns 1 when the image already fits. Otherwise it doubles while both halves stay above the
	 * request. For example, 2000x2000 with a 100x100 request doubles while 1000, 500, 250 and 125
	 * stay above 100; then 62 stops the loop, giving 16.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both half height and half width larger than the requested
			// height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

}

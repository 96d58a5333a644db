/*
 * Builds the detail screen for one exhibitor, whose row id arrives in the fragment arguments under
 * "id_exp". onCreateView reads the UI language from the settings table and the exhibitor row from
 * the exhibitors table into fields, then fills labels, badges, contacts and the action bar from
 * those fields. A background thread fetches the full description from a web service and posts it
 * to the UI thread, and the share button later reads that same field. Click handlers open the map,
 * gallery, PDF, dialer, browser and mail chooser, and the favourite toggle writes the pref column
 * back through the database handle opened at the start.
 */
package it.beltalor.eicma.espositori;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.fragment.Gallery;
import it.beltalor.eicma.mappa.Fragment_Mappa;
import it.beltalor.eicma.utils.Database;
import it.beltalor.eicma.utils.JsonHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_EspositoriDettaglio extends Fragment {

	/**
	 * pdf through tbs hold text columns copied from the exhibitor row; the click listeners read
	 * these fields after onCreateView returns, so they see the values loaded here.
	 */
	String pdf;
	String fax;
	String web;
	String gp;
	String ps;
	String tel;
	Bitmap img;
	String mail;
	String nome;
	/**
	 * Language code from column 1 of the settings table; only "it" (any case) selects the Italian
	 * texts, and every other value selects English.
	 */
	String v_lang;
	String custom;
	String tbs;
	
	/**
	 * Column 20 of the exhibitor row; zero hides the photogallery entry, and any other value shows
	 * it.
	 */
	int gallery;
	/**
	 * Column 19 of the exhibitor row; 0 means not a favourite, and the toggle flips it between 0
	 * and 1 both here and in the table.
	 */
	int pref;
	
	View v;
	
	Cursor mCursor;
	
	String logo_img;  
    String indirizzo;
	Database database;
	ProgressDialog pd;
	Bitmap bitmap;
	byte[] decodedString;
	/**
	 * Description set by the worker thread; it keeps its earlier value when offline or when the
	 * reply cannot be parsed.
	 */
	Spanned content;
	/**
	 * Column 18 of the exhibitor row; "0" hides the cento block.
	 */
	String centenario;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set Layout
		v = inflater.inflate(R.layout.espositori_dettaglio, container, false);
		// Get ID Exhibitor
		final int id_exp = getArguments().getInt("id_exp");
		// The handle is kept in a final local because the favourite listener reuses it to write
		// after onCreateView has returned.
		database = new Database(getActivity());
		final SQLiteDatabase db = database.getWritableDatabase();
		String q = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q, null);
		// Each row overwrites v_lang, so with several settings rows the last one read wins.
		while (mCursor.moveToNext()) {
			v_lang = mCursor.getString(1);
		}
		mCursor.close();
		// Set Data from DB
		String qimg = "SELECT * FROM exhibitors WHERE _id=" + id_exp;
		// The id is an int, so it is concatenated straight into the query; if several rows match,
		// the loop keeps the last one.
		Cursor mCursorimg = db.rawQuery(qimg, null);
		while (mCursorimg.moveToNext()) {
			nome = mCursorimg.getString(1);
			logo_img = mCursorimg.getString(2);
			// Example: columns 3 and 4 holding "3" and "B12" give "Pad. 3 - Stand B12".
			ps = "Pad. " + mCursorimg.getString(3) + " - Stand "
					+ mCursorimg.getString(4);
			pref = mCursorimg.getInt(19);
			centenario = mCursorimg.getString(18);
			pdf = mCursorimg.getString(5);
			gallery = mCursorimg.getInt(20);
			// Columns 6 to 10 are joined with " - " into one address line.
			indirizzo = mCursorimg.getString(6) + " - "
					+ mCursorimg.getString(7) + " - "
					+ mCursorimg.getString(8) + " - "
					+ mCursorimg.getString(9) + " - "
					+ mCursorimg.getString(10);
			tel = mCursorimg.getString(11);
			fax = mCursorimg.getString(12);
			// The web address is column 14 while mail is column 13, so the read order here does
			// not follow the column order.
			web = mCursorimg.getString(14);
			mail = mCursorimg.getString(13);
			gp = mCursorimg.getString(16);
			custom = mCursorimg.getString(17);
			tbs = mCursorimg.getString(21);
		}
		mCursorimg.close();
		// Set Logo + Name Exibitor
		TextView textView1 = (TextView) v.findViewById(R.id.textView1);
		textView1.setText(nome);

		ImageView logo = (ImageView) v.findViewById(R.id.imageView1);
		// The logo is read from the "img" folder under the app's internal files directory;
		// decodeFile returns null when the file is missing or cannot be decoded, which the next
		// branch handles.
		bitmap = BitmapFactory.decodeFile(new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "img/" + logo_img).getAbsolutePath());
		
		// Set Image Logo
		if (bitmap == null) {
			logo.setImageResource(R.drawable.espositori_standard);
		} else {
			logo.setImageBitmap(bitmap);
		}

		// Check Green Planet, custom and temporary
		ImageView image3 = (ImageView) v.findViewById(R.id.imageView3);
		ImageView image5 = (ImageView) v.findViewById(R.id.imageView5);
		ImageView image6 = (ImageView) v.findViewById(R.id.imageView6);
		// A gp value of "0" removes the badge from the layout; for custom and tbs, "0" leaves
		// image5 and image6 with whatever the layout defines.
		if (gp.equalsIgnoreCase("0")) {
			image3.setVisibility(View.GONE);
		} else {
			image3.setImageResource(R.drawable.logo_greenplanet);
		}
		if (!custom.equalsIgnoreCase("0")) {
			image5.setImageResource(R.drawable.logo_custom);
		}
		if (!tbs.equalsIgnoreCase("0")) {
			image6.setImageResource(R.drawable.logo_temporary);
		}
		// Set Padiglione + Stand
		TextView textpads = (TextView) v.findViewById(R.id.textps);
		textpads.setText(ps);
		// GO TO MAP
		RelativeLayout l_ps = (RelativeLayout) v.findViewById(R.id.ps);
		l_ps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment Fragment_Mappa = new Fragment_Mappa();
				Bundle args = new Bundle();
				// The map fragment takes an SQL query as its "query" argument; the LEFT JOIN keeps
				// the exhibitor even without a coords row, which leaves x, y, w and h null.
				args.putString("query",
						"SELECT e._id, e.name, e.stand, o.x, o.y, o.w, o.h FROM exhibitors AS e "
								+ "LEFT JOIN coords AS o ON e._id = o.id_e "
								+ "WHERE e._id =" + id_exp);
				Fragment_Mappa.setArguments(args);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, Fragment_Mappa, "");
				// Putting the transaction on the back stack lets Back return to this detail
				// screen.
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		// Favorite toggle, labels by language
		final TextView textpref = (TextView) v.findViewById(R.id.textpref);
		final ImageView imgpref = (ImageView) v.findViewById(R.id.imagepref);
		// The initial label and icon follow pref as loaded from the row.
		if (pref == 0) {
			if (v_lang.equalsIgnoreCase("it")) {
				textpref.setText("Aggiungi ai preferiti");
			} else {
				textpref.setText("Add to favorites");
			}
			imgpref.setImageResource(R.drawable.preferiti_off);
		} else {
			if (v_lang.equalsIgnoreCase("it")) {
				textpref.setText("Rimuovi dai preferiti");
			} else {
				textpref.setText("Remove from favorites");
			}
			imgpref.setImageResource(R.drawable.preferiti_s);
		}
		RelativeLayout prefl = (RelativeLayout) v.findViewById(R.id.pref);
		prefl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String qc_u;
				// The branch follows the in-memory pref, not the table. Example: pref 0 builds
				// "SET pref=1", shows "Remove from favorites" in English, and sets pref to 1, so
				// the next tap reverses it.
				if (pref == 0) {
					qc_u = "UPDATE exhibitors SET pref=1 WHERE _id=" + id_exp;
					if (v_lang.equalsIgnoreCase("it")) {
						textpref.setText("Rimuovi dai preferiti");
					} else {
						textpref.setText("Remove from favorites");
					}
					imgpref.setImageResource(R.drawable.preferiti_s);
					pref = 1;
				} else {
					qc_u = "UPDATE exhibitors SET pref=0 WHERE _id=" + id_exp;
					if (v_lang.equalsIgnoreCase("it")) {
						textpref.setText("Aggiungi ai preferiti");
					} else {
						textpref.setText("Add to favorites");
					}
					imgpref.setImageResource(R.drawable.preferiti_off);
					pref = 0;
				}
				// The update is written only after the label, icon and field have changed.
				db.execSQL(qc_u);
			}
		});

		final TextView espositore = (TextView) v
				.findViewById(R.id.textView2);

		// Check Connectivity
				ConnectivityManager connManager = (ConnectivityManager) this.getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
				// Only Wi-Fi and mobile networks in the CONNECTED state count. When offline, a
				// toast is shown, no dialog or thread starts, and the description view keeps its
				// layout text.
				if (!((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) || (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))){
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
				}else{
		// The final true makes the dialog indeterminate; the worker thread dismisses it.
		pd = ProgressDialog.show(this.getActivity(), "", "...", true);

		// Download full description
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Init Url / Json / JSONObject
					String jsonUrl = "http://app.fairguide.example/service/exibitor/details?id="+ id_exp +"&language="+ v_lang; 
					JsonHelper jParser = new JsonHelper();
					JSONObject jsonFromUrl = jParser.getJSONFromUrl(jsonUrl);
					try {
						// The reply is expected to hold the key "exibitor", spelled as here, with
						// an HTML "description" that Html.fromHtml turns into styled text.
						JSONObject exhibitor = jsonFromUrl.getJSONObject("exibitor");
						// Set Data
						content = Html.fromHtml(exhibitor.getString("description"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The TextView is updated only on the UI thread; this still runs after a
					// JSONException, so it shows whatever content held before.
					Fragment_EspositoriDettaglio.this.getActivity().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									espositore.setText(content);

								}
							});

				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null", so the
					// log call gets a string.
					Log.e("tag", String.valueOf(e.getMessage()));
				}
				// This sits outside the outer try, so the dialog closes after success and after a
				// caught exception.
				pd.dismiss();
			}
		};
		thread.start();
				}
		
		final RelativeLayout cento = (RelativeLayout) v.findViewById(R.id.cento);
		TextView textcento = (TextView) v.findViewById(R.id.textcento);
		if (v_lang.equalsIgnoreCase("it")) {
			textcento.setText(" anni di storia verso il futuro");
		}else{
		textcento.setText(" years of history into the future");	
		}
		
		// The block shows unless the column is "0".
		if (centenario.equalsIgnoreCase("0")){
			cento.setVisibility(View.GONE);	
		}else{
			cento.setVisibility(View.VISIBLE);	
		}
		
		// This opens the same Gallery fragment as the photogallery entry, passing the exhibitor id
		// under "id_exp".
		cento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Check Connectivity
				ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
				if (!((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) || (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))){
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
				}else{
					Fragment Gallery = new Gallery();
					Bundle args = new Bundle();
					args.putInt("id_exp", id_exp);
					Gallery.setArguments(args);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.content_frame, Gallery, "");
					ft.addToBackStack(null);
					ft.commit();

			}
			}
		});		
		
		// Get PDF
		RelativeLayout l_pdf = (RelativeLayout) v.findViewById(R.id.pdf);
		TextView textpdf = (TextView) v.findViewById(R.id.textpdf);
		// An empty pdf value hides the catalog entry, but the label and listener are still set.
		if (pdf.length() == 0) {
			l_pdf.setVisibility(View.GONE);
		}
		if (v_lang.equalsIgnoreCase("it")) {
			textpdf.setText("Sfoglia catalogo PDF");
		}else{
		textpdf.setText("Browse the catalog PDF");	
		}
		l_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check Connectivity
				ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
				if (!((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) || (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))){
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
				}else{
					// Set Url PDF
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://app-dev.fairguide.example/files/exibitors/" + pdf));
				startActivity(browserIntent);
			}
			}
		});
		// Get Photogallery
		final RelativeLayout l_gallery = (RelativeLayout) v
				.findViewById(R.id.gallery);
		TextView textgallery = (TextView) v.findViewById(R.id.textgallery);
		TextView text_n_gallery = (TextView) v
				.findViewById(R.id.text_n_gallery);
		
		textgallery.setText("Photogallery");
		
		// Show the gallery entry only if the exhibitor has one
		if (gallery == 0) {
			l_gallery.setVisibility(View.GONE);
		} else {
			l_gallery.setVisibility(View.VISIBLE);
		}
		// Check Number of Photogallery
		SQLiteDatabase db_g = database.getWritableDatabase();
		String q_g = "SELECT * FROM images WHERE id_e=" + id_exp;
		Cursor mCursor_g = db_g.rawQuery(q_g, null);
		int cnt = mCursor_g.getCount();
		mCursor_g.close();
		text_n_gallery.setText(cnt + " Photo");

		l_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Check Connectivity
				ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
				if (!((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) || (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))){
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
				}else{
				// The gallery opens only when online, with the exhibitor id in its arguments; Back
				// returns here.
				Fragment Gallery = new Gallery();
				Bundle args = new Bundle();
				args.putInt("id_exp", id_exp);
				Gallery.setArguments(args);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content_frame, Gallery, "");
				ft.addToBackStack(null);
				ft.commit();

			}
			}
		});
		// Contacts
		TextView indirizzo_r = (TextView) v.findViewById(R.id.indirizzo_r);
		TextView indirizzo_t = (TextView) v.findViewById(R.id.indirizzo);
		TextView telefono_r = (TextView) v.findViewById(R.id.telefono_r);
		TextView telefono_t = (TextView) v.findViewById(R.id.telefono);
		TextView fax_r = (TextView) v.findViewById(R.id.fax_r);
		TextView fax_t = (TextView) v.findViewById(R.id.fax);
		TextView web_r = (TextView) v.findViewById(R.id.web_r);
		TextView web_t = (TextView) v.findViewById(R.id.web);
		TextView mail_r = (TextView) v.findViewById(R.id.mail_r);
		TextView mail_t = (TextView) v.findViewById(R.id.mail);

		if (v_lang.equalsIgnoreCase("it")) {
			indirizzo_r.setText("Indirizzo");
			telefono_r.setText("Telefono");
			fax_r.setText("Fax");
			web_r.setText("Sito web");
			mail_r.setText("E-Mail");
		} else {
			indirizzo_r.setText("Address");
			telefono_r.setText("Telephone");
			fax_r.setText("Fax");
			web_r.setText("Web site");
			mail_r.setText("E-Mail");
		}

		indirizzo_t.setText(indirizzo);
		telefono_t.setText(tel);
		fax_t.setText(fax);
		web_t.setText(web);
		mail_t.setText(mail);

		telefono_t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call without showing the dialer, which on Android
				// requires the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + tel));
				startActivity(callIntent);
			}
		});
		web_t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = web;
				if (!url.startsWith("https://") && !url.startsWith("http://")) {
					url = "http://" + url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browserIntent);
			}
		});
		mail_t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send e-mail exibitor
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// The "message/rfc822" type narrows the chooser to mail apps, with the exhibitor
				// address as recipient and an empty subject and body.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mail });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			}
		});

		// Set Custom ActionBar //
		// Get ActionBar
		ActionBar actionBar = ((SherlockFragmentActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// Initialize LayoutParams
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LayoutInflater inflator = LayoutInflater.from(getActivity());
		final View customNav = inflator.inflate(R.layout.actionbar, null);
		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);
		sx.setBackgroundResource(R.drawable.back);
		dx.setBackgroundResource(R.drawable.share);
		sx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back starts the exhibitor list with a name-ordered query and finishes the
				// current activity, instead of popping the fragment back stack.
				intent.setClass(getActivity(), Activity_Espositori.class);
				intent.putExtra("query", "SELECT * FROM exhibitors order by name");
				startActivity(intent);
				getActivity().finish();
			}
		});
		dx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent textShareIntent = new Intent(Intent.ACTION_SEND);
				// The share text joins the fields with " - "; content is whatever the worker
				// thread has set by the time of the tap.
				textShareIntent.putExtra(Intent.EXTRA_TEXT, nome + " - "
						+ content + " - " + ps + " - "
						+ indirizzo + " - "
						+ tel + " - "
						+ fax + " - "
						+ web + " - "
						+ mail + " -  - Fairguide for Android");
				textShareIntent.setType("text/plain");
				startActivity(textShareIntent);
			}
		});
		// Set Layout ActionBar
		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		return v;
	}
}

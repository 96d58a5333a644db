/*
 * Shows one news article. The fragment reads the language and banner id from settings, then reads
 * the article's video link and image path from the news table for that language. When Wi-Fi or
 * mobile data is connected, one background thread downloads a scaled image through getBitmap and
 * another fetches the article's title and content as JSON, and each posts its results to the UI
 * thread. The date, source and title come from the list fragment's arguments. Its action bar
 * offers a back button that pops the back stack and a share button that sends the title and text.
 */
package it.beltalor.eicma.news;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;
import it.beltalor.eicma.utils.JsonHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint( { "SetJavaScriptEnabled", "InflateParams" })
public class Fragment_NewsArticolo extends Fragment {

	Bitmap image;
	ImageView image_v;
	byte[] banner_byte;
	ProgressDialog pd;
	Bitmap imgarray;
	TextView titolo;
	TextView data;
	TextView fontetxt;
	Spanned content;
	byte[] decodedString;
	String youtube;
	String urldisplay;
	private Database database;
	String v_lang;
	int banner;
	int id_pos;

	String date = null;
	String title = null;
	String fonte = null;
	String titolo_fl = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout containing a title and body text.
		View v = inflater.inflate(R.layout.news_articolo, container, false);

		image_v = (ImageView) v.findViewById(R.id.img);
		titolo = (TextView) v.findViewById(R.id.titolo);
		data = (TextView) v.findViewById(R.id.data);
		fontetxt = (TextView) v.findViewById(R.id.fonte);

		final WebView webView = (WebView) v.findViewById(R.id.webView1);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(false);

		Bundle args = getArguments();
		// These arguments are set by the list's item click handler: the row id, the formatted
		// date, the source, and the raw title used for the progress dialog.
		id_pos = args.getInt("id");
		date = args.getString("id_date");
		fonte = args.getString("id_fonte");
		titolo_fl = args.getString("id_title");
		
		Log.v("", date + fonte);

		database = new Database(getActivity());
		SQLiteDatabase db = database.getWritableDatabase();
		String q = "SELECT * FROM settings";
		
		Cursor mCursor = db.rawQuery(q, null);
		// Every settings row is read and the last one wins; column 1 is the language code and
		// column 6 the banner id.
		while (mCursor.moveToNext()) {
			v_lang = mCursor.getString(1);
			banner = mCursor.getInt(6);
			banner_byte =  mCursor.getString(9).getBytes();
		}
		mCursor.close();
		// The language selects the table, so "it" reads news_it; column 5 holds the video link,
		// and column 8 holds an image path that is appended to the thumbnail service URL.
		String qimg = "SELECT * FROM news_" + v_lang + " WHERE _id=" + id_pos;
		Cursor mCursorimg = db.rawQuery(qimg, null);
		while (mCursorimg.moveToNext()) {
			youtube = mCursorimg.getString(5);   
			urldisplay = mCursorimg.getString(8);
			urldisplay = "http://app.fairapp.example/files/timthumb.php"+urldisplay;
		}
		mCursorimg.close();
		
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Image and text load only when Wi-Fi or mobile data reports CONNECTED; otherwise only a
		// toast is shown and the title, date, source and content views stay empty.
		if ((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED)
				|| (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)) {
		
		// With an empty video link the image click does nothing; otherwise the click opens the
		// link with ACTION_VIEW.
		if (youtube.equalsIgnoreCase("")) {
			image_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		else {
			image_v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(youtube));
					startActivity(browserIntent);
				}
			});
		}
		// The dialog uses the article title as its message and is dismissed by the image thread,
		// not by the text thread.
		pd = ProgressDialog.show(getActivity(),"", titolo_fl, true);

		// Downloads the article image off the UI thread
		new Thread() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = getBitmap(urldisplay);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							image_v.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("tag", e.getMessage());
				}
				// Dismissed after the try block, so a failed download also closes the dialog.
				pd.dismiss();
			}
		}.start();

		// Downloads the article text off the UI thread, then shows it there
		new Thread() {
			@Override
			public void run() {
				try {
					JsonHelper jParser = new JsonHelper();
					String jsonUrl = "http://app.fairapp.example/service/news/details?id=" + id_pos + "&language=" + v_lang;
					JSONObject json = jParser.getJSONFromUrl(jsonUrl);
					try {
						// Expects a "news" object with "title" and "content"; a parse error is
						// printed and leaves title and content as they were.
						JSONObject news = json.getJSONObject("news");
						title = news.getString("title");
						content = Html.fromHtml(news.getString("content"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							titolo.setText(title);
							data.setText(date);
							fontetxt.setText(fonte);

							// Concatenating with "" turns the Spanned content into plain text, and
							// htmlEncode then escapes it, so the WebView shows markup characters
							// literally: "a < b" becomes "a &lt; b" and renders as "a < b".
							webView.loadDataWithBaseURL("file:///android_asset/", TextUtils.htmlEncode(""+ content), "text/html", "UTF-8", null);
						}
					});
				} catch (Exception e) {
					Log.e("tag", String.valueOf(e.getMessage()));
				}
			}
		}.start();

		}
		else
			Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();

		RelativeLayout l_banner = (RelativeLayout) v.findViewById(R.id.banner);
		ImageView img_banner = (ImageView) v.findViewById(R.id.image_banner);
		// Uses the same fixed banner file and link as the list screen, and the connection is
		// checked again at click time.
		File imgFile = new File("/data/data/it.beltalor.eicma/databases/banner.png");
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			img_banner.setImageBitmap(myBitmap);
		}

		l_banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if ((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED)
						|| (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)) {				
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.fairapp.example/service/banner/go?banner_id=" + banner));
					startActivity(browserIntent);
				}
				else
					Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
			}
		});

		ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		final View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);

		final Button sx = (Button) customNav.findViewById(R.id.sx);
		final Button dx = (Button) customNav.findViewById(R.id.dx);

		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();

		sx.setBackgroundResource(R.drawable.back);
		dx.setBackgroundResource(R.drawable.share);

		sx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pops this article off the back stack, then restores the menu and news icons and
				// the sliding-menu actions that the list screen installs.
				getFragmentManager().popBackStack();
				sx.setBackgroundResource(R.drawable.menu);
				dx.setBackgroundResource(R.drawable.news_on);
				sx.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sm.toggle();
					}
				});
				dx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sm.showSecondaryMenu();
					}
				});
			}
		});

		dx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent textShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The shared text is the title and the plain text of the content joined by " - ",
				// followed by a fixed app name suffix.
				textShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + title + " - " + content + " - Fairapp for Android");
				textShareIntent.setType("text/plain");
				startActivity(textShareIntent);
				
			}
		});

		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);

		return v;
	}
	
	// Downloads in two passes: a bounds-only decode reads the image size, calculateInSampleSize
	// picks a factor for a 500x500 target, and a second connection downloads and decodes the
	// scaled bitmap. Two connections are needed because the first stream has already been
	// consumed. Any exception returns null.
	public Bitmap getBitmap(String bitmapUrl) {
	    Bitmap bitmap = null;
	    try {
	        URL url = new URL(bitmapUrl);
	        BitmapFactory.Options o = new BitmapFactory.Options();
        			o.inPurgeable = true;
        			o.inInputShareable = true;
        			o.inJustDecodeBounds = true;
        			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        			InputStream in = url.openConnection().getInputStream();
        			BitmapFactory.decodeStream(in,null, o);
        			in.close();
        			o.inSampleSize = calculateInSampleSize(o, 500, 500);
        			o.inJustDecodeBounds = false;
        in = url.openConnection().getInputStream();
        bitmap = BitmapFactory.decodeStream(in, null, o);
        in.close();
	    }
	    catch (Exception e) {}
	    return bitmap;
	}
	
	 // Raises the factor by one while both half-dimensions divided by it still reach the requested
	 // size. For example, a 2000x1500 image with a 500x500 target gives halves of 1000 and 750; at
	 // 1 both reach 500, so the factor becomes 2; at 2 the width gives 375, which is below 500, so
	 // 2 is returned. Images within 500 on both sides get 1.
	 public static int calculateInSampleSize(
             BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    //Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	       final int halfHeight = height / 2;
	       final int halfWidth = width / 2;
	       while ((halfHeight / inSampleSize) >= reqHeight
	    		   && (halfWidth / inSampleSize) >= reqWidth) {
	    	   inSampleSize++;
	       }
	    }
	    return inSampleSize;
	 }
	
}

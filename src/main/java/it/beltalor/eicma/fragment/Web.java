/*
 * Opens the "link" argument in a WebView with JavaScript on and sets the action bar to a single
 * menu button that toggles the sliding menu. Connectivity is checked first: with neither Wi-Fi nor
 * mobile data connected, a toast is shown and the layout's WebView1 is hidden, but loading still
 * goes ahead. A progress dialog covers the load and is closed when a page finishes.
 */
package it.beltalor.eicma.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;

public class Web extends Fragment {

	WebView mWeb;
	ProgressDialog mProgress;

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.webview, container, false);

		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// True only when neither network is connected; a null NetworkInfo counts as not connected.
		if(!((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) || (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED))){

			Toast.makeText(getActivity().getApplicationContext(),"No Internet Connections!",Toast.LENGTH_LONG).show();

			WebView wb = (WebView) v.findViewById(R.id.WebView1);
				wb.setVisibility(View.GONE);
		}

		Bundle args = getArguments();
		String link = args.getString("link");
	
		// A new WebView is created in code rather than using WebView1 from the inflated layout.
		mWeb = new WebView(getActivity());
	
		// Makes the new WebView the whole content of the activity, replacing what it showed
		// before.
		getActivity().setContentView(mWeb);
		
		WebSettings webSettings = mWeb.getSettings();
	
		webSettings.setJavaScriptEnabled(true);
		mProgress = ProgressDialog.show(getActivity(), null,"Loading...");
		
		mWeb.setWebViewClient(new WebViewClient() {
	        
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        
				// Loads clicked links in this same WebView; returning true tells it the app
				// handled the URL itself.
				view.loadUrl(url);
	            
				return true;
	        }
	        
			@Override
	        public void onPageFinished(WebView view, final String url) {
	        
				// onPageFinished can fire more than once, e.g. after redirects or later links, so
				// the dialog is closed only the first time.
				if((mProgress.isShowing())) {
					mProgress.dismiss();
				}
	        }
		});
			
		mWeb.loadUrl(link);

        final ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();

		// The activity must be a SlidingFragmentActivity or this cast throws.
		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT,
			ActionBar.LayoutParams.MATCH_PARENT,
			Gravity.RIGHT | Gravity.CENTER_VERTICAL
		);

		View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);

		Button sx = (Button) customNav.findViewById(R.id.sx);
		Button dx = (Button) customNav.findViewById(R.id.dx);

			sx.setBackgroundResource(R.drawable.menu);
			// Only the left button is used here; the share button is hidden.
			dx.setVisibility(View.GONE);
			
			sx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					sm.toggle();
		           
				}
			}); 

		actionBar.setCustomView(customNav, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		
		return v;
	}
}

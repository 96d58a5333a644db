/*
 * Builds the sign-in screen: it reads the language and four content version counters from the
 * local settings table, labels the form in Italian or English, and wires three controls. Accedi
 * posts the e-mail, password, language and versions as a form to the login service on a background
 * thread, then shows a dialog whose Ok marks settings as logged in and opens the news activity.
 * The register link swaps this fragment for Fragment_Registra on the back stack, and a custom
 * action bar back button pops it again. The fields filled in onCreateView are read later by the
 * click handlers, so that method must run first.
 */
package it.beltalor.eicma.loginout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.news.Activity_News;
import it.beltalor.eicma.utils.CheckHelper;
import it.beltalor.eicma.utils.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Fragment_LoginEicma extends Fragment{
	
	/**
	 * Opened in onCreateView and reused by the dialog's Ok handler to write the logged flag.
	 */
	private Database database;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Content version counters taken from settings columns 4 to 7; each is sent as a decimal
	 * string in the login form, so 3 becomes "3".
	 */
	int v_news_version ;
	int v_exibitors_version ;
	int v_banner_version ;
	int v_patchers_version ;
	/**
	 * Language code from settings column 1; it picks the label set and is sent as the language
	 * form field.
	 */
	String v_lang ;
	  @SuppressLint("InflateParams")
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.logineicma, container, false);
	    // Both label sets use the same indexes: 0 the title, 1 and 2 the mail and password hints,
	    // 3 the button, 4 the prompt before the register link, 5 the link text.
	    String text [] = new String [] {"Accedi con account Eicma", " La tua E-Mail", " La tua Password","Accedi","Non hai un account? ","Registrati ora!"} ;
		String text_en [] = new String [] {"Account sign in with Eicma", " Your E-Mail"," Your Password","Login","You do not have an account? ","Register Now!"} ;
		TextView textView = (TextView) v.findViewById(R.id.textView);
	    final EditText mail = (EditText) v.findViewById(R.id.mail);
	    final EditText password = (EditText) v.findViewById(R.id.password);
	    Button accedi = (Button) v.findViewById(R.id.accedi);
	    TextView textView2 = (TextView) v.findViewById(R.id.textv);
	    TextView registra = (TextView) v.findViewById(R.id.registra);
	    database = new Database(getActivity());
    	SQLiteDatabase db = database.getWritableDatabase();	
    	String q = "SELECT * FROM settings";
    	Cursor mCursor = db.rawQuery(q, null);
    	// Every settings row is visited and each one overwrites the fields, so with several rows
    	// the last row's values are kept.
    	while (mCursor.moveToNext()) { 
    	v_lang = mCursor.getString(1);
    	v_news_version =mCursor.getInt(4) ;
    	v_exibitors_version =mCursor.getInt(5) ;
    	v_banner_version =mCursor.getInt(6) ;
    	v_patchers_version = mCursor.getInt(7) ;
	    } 
    	// Only "it", in any case such as "IT", selects Italian; any other code, for example "en"
    	// or "de", gets the English labels.
    	if (v_lang.equalsIgnoreCase("it")){
    	textView.setText(text[0]);
    	mail.setHint(text[1]);
    	password.setHint(text[2]);
    	accedi.setText(text[3]);
    	textView2.setText(text[4]);
    	// The span runs from 0 to the string's length, so the register link is underlined end to
    	// end.
    	SpannableString content = new SpannableString(text[5]);
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	registra.setText(content);
    	} else {
    	textView.setText(text_en[0]);
    	mail.setHint(text_en[1]);
    	password.setHint(text_en[2]);
    	accedi.setText(text_en[3]);
    	textView2.setText(text_en[4]);
    	SpannableString content = new SpannableString(text_en[5]);
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	registra.setText(content);
    	}
	    
	      accedi.setOnClickListener(new OnClickListener(){
	      @Override
		public void onClick(View v) {
	    	  // Replaces the UI thread's policy with one that permits every operation, so
	    	  // StrictMode flags nothing on this thread from here on.
	    	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	          StrictMode.setThreadPolicy(policy);
	    	  // without a network the user is told so and stays logged out
	    	  if (!new CheckHelper(getActivity()).connections()) {
	    		  Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
	    		  return;
	    	  }
	    	// 1. create HttpClient
	          final HttpClient httpclient = new DefaultHttpClient();
	  		// 2. make POST request to the given URL
	          final HttpPost httppost = new HttpPost("https://app.example/service/login") ;
	          // the request runs off the UI thread
	          new Thread(new Runnable() { public void run() {
	  		try {
	  			  // The eight fields are url-encoded in the order they are added; force is always
	  			  // "1" and the versions come from the settings row read earlier.
	  			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	  			  nameValuePairs.add(new BasicNameValuePair("email", mail.getText().toString()));
	  			  nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
	  			  nameValuePairs.add(new BasicNameValuePair("language", v_lang));
	  			  nameValuePairs.add(new BasicNameValuePair("force", "1"));
	  			  nameValuePairs.add(new BasicNameValuePair("news_version", ""+v_news_version));
	  			  nameValuePairs.add(new BasicNameValuePair("exibitors_version", ""+v_exibitors_version));
	  			  nameValuePairs.add(new BasicNameValuePair("banners_version", ""+v_banner_version));
	  			  nameValuePairs.add(new BasicNameValuePair("patches_version", ""+v_patchers_version));
	  			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	              // 3. Execute HTTP Post Request
	              httpclient.execute(httppost);
	  		} catch (ClientProtocolException e) {
	  	    } catch (IOException e) {
	  	    }
	          } }).start();
	  		// The dialog is built on the UI thread right after the thread is started, and its
	  		// message shows the e-mail as typed at this moment.
	  		alertDialogBuilder = new AlertDialog.Builder(getActivity());
	        // Not cancelable, so Back and outside taps leave it open; Ok is the only way out.
	        alertDialogBuilder.setCancelable(false);
	        alertDialogBuilder.setMessage("Eicma Login: "+mail.getText().toString());
	        alertDialogBuilder.setNegativeButton("Ok",
	        new DialogInterface.OnClickListener() {
	 
	            public void onClick(DialogInterface dialog, int which) {
	                 // The UPDATE has no WHERE clause, so logged becomes 1 on every settings row.
	                 database.getWritableDatabase().execSQL("UPDATE settings SET logged=1");
	         		
		            Intent intent = new Intent() ;
		    		intent.setClass(getActivity(), Activity_News.class);
		    		startActivity(intent);
		    		// Finishing the host activity takes the login screen out of the task, so Back
		    		// from the news screen does not come back here.
		    		getActivity().finish() ;

	                  }
	              });
	        alertDialogBuilder.show();
			
		}
	    });
	      
	      registra.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Replacing android.R.id.content puts the registration form over the whole
				// activity content; the back stack entry lets Back or the sx button bring the
				// login form back.
				Fragment FragmentRegistra = new Fragment_Registra() ;
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(android.R.id.content, FragmentRegistra, "");
				ft.addToBackStack(null);
				ft.commit();
				
			}
		});
	    // Both casts need the host to be a SherlockFragmentActivity and a SlidingFragmentActivity;
	    // any other host throws ClassCastException here.
	    final ActionBar actionBar = ((SherlockFragmentActivity) this
				.getActivity()).getSupportActionBar();
	    final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
	    // configure action bar
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// disable any existing configuration
		// for action bar.
		// setting the action bar to custom action bar
		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The inflated bar view fills the bar's width and height and is aligned right and centred
		// vertically through lp.
		View customNav = LayoutInflater.from(getActivity()).inflate(
				R.layout.actionbar, null);
		final Button sx = (Button) customNav.findViewById(R.id.sx);
	    final Button dx = (Button) customNav.findViewById(R.id.dx);
			sx.setBackgroundResource(R.drawable.back);
	    	// Only sx stays visible, starting as a back button.
	    	dx.setVisibility(View.GONE);
			
			// The first tap pops the top back stack entry at once, then turns sx into a menu
			// button whose later taps toggle the sliding menu; the back behaviour returns only
			// when this view is built again.
			sx.setOnClickListener(new OnClickListener() {

	               @Override
	               public void onClick(View v) {
	            	   getFragmentManager().popBackStackImmediate();
	            	   sx.setBackgroundResource(R.drawable.menu);
	            	   sx.setOnClickListener(new OnClickListener() {

			               @Override
			               public void onClick(View v) {
			            	   sm.toggle();	
			               } });
	               } });
			
			actionBar.setCustomView(customNav, lp);
			actionBar.setDisplayShowCustomEnabled(true);

	    
	    return v;
	  }
}

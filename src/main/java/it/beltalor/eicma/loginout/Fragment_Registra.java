/*
 * Builds the account sign-up form: it reads the language from the local settings table, labels
 * fifteen views in Italian or English, and wires three controls. The two underlined links open Web
 * with the terms or privacy address, on the back stack. The create button checks that both
 * password fields match and the e-mail is not empty; if so it posts the form to the subscription
 * service on a background thread and shows a dialog whose Ok marks settings as logged in and opens
 * the news activity, otherwise it shows an error dialog and sends nothing.
 */
package it.beltalor.eicma.loginout;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.beltalor.eicma.R;
import it.beltalor.eicma.fragment.Web;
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

public class Fragment_Registra extends Fragment {
	
	/**
	 * Opened in onCreateView and used again by the success dialog to set the logged flag.
	 */
	private Database database;
	AlertDialog.Builder alertDialogBuilder;
	  /**
	   * Handed to Web under the key "link" when the matching underlined text is tapped.
	   */
	  String privacy_link = "http://app.example/service/webview/privacy" ;
	  String tec_link = "http://app.example/service/webview/termini" ;
	  /**
	   * Language code from settings column 1; it selects the labels and is sent as the language
	   * form field.
	   */
	  String v_lang ;
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.registra, container, false);
	    // Fifteen labels, with text_en in the same order: title, intro, five field hints, the
	    // password note, two password hints, the consent sentence split around the terms and
	    // privacy links, and the button text.
	    String text [] = new String [] {"Crea il tuo account Eicma", 
	    		"Compila il form sottostante con tutti i dati richiesti, potrai così creare un account Eicma e accedere a tutte le aree riservate dell'app!", 
	    		" Nome",
	    		" Cognome",
	    		" E-Mail",
	    		" Nazione",
	    		" Provincia",
	    		"Scegli una password lunga almeno 8 caratteri.",
	    		" Password",
	    		" Ripeti password",
	    		"Creando un account Eicma, accetti automaticamente i nostri", 
	    		"Termini e Condizioni",
	    		"e le nostre", 
	    		"Norme sulla Privacy.",
	    		"Crea account"} ;
		String text_en [] = new String [] {"Create your account Eicma", 
				"Fill out the form below with all the required data, so you can create an account and Eicma access to all restricted areas of the app!", 
				" Name",
				" Surname",
				" E-Mail",
				" Country",
				" Province",
				"Please choose a password at least 8 characters.",
				" Password",
				" Retype password",
				"By creating an account Eicma , automatically accept our", 
		    	"Terms and Conditions",
		    	"and our ", 
		    	"Privacy Policy.",
		    	"Create an"} ;
		TextView textView1 = (TextView) v.findViewById(R.id.textView1);
		TextView textView2 = (TextView) v.findViewById(R.id.textView2);
	    final EditText nome = (EditText) v.findViewById(R.id.nome);
	    final EditText cognome = (EditText) v.findViewById(R.id.cognome);
	    final EditText mail = (EditText) v.findViewById(R.id.mail);
	    final EditText nazione = (EditText) v.findViewById(R.id.nazione);
	    final EditText provincia = (EditText) v.findViewById(R.id.provincia);
	    TextView textView3 = (TextView) v.findViewById(R.id.textView3);
	    final EditText password = (EditText) v.findViewById(R.id.password);
	    final EditText ripetipassword = (EditText) v.findViewById(R.id.ripetipassword);
	    TextView textViewc = (TextView) v.findViewById(R.id.textViewc);
	    TextView textcondizioni = (TextView) v.findViewById(R.id.textcondizioni);
	    TextView textViewn = (TextView) v.findViewById(R.id.textViewn);
	    TextView textnorme = (TextView) v.findViewById(R.id.textnorme);
	    Button registra = (Button) v.findViewById(R.id.registra);
	    database = new Database(getActivity());
    	SQLiteDatabase db = database.getWritableDatabase();	
    	String q = "SELECT * FROM settings";
    	Cursor mCursor = db.rawQuery(q, null);
    	// Every row overwrites v_lang, so the last settings row decides the language.
    	while (mCursor.moveToNext()) { 
    	v_lang = mCursor.getString(1);
	    } 
    	// "it" in any case gives Italian; any other code falls back to English.
    	if (v_lang.equalsIgnoreCase("it")){
    	textView1.setText(text[0]);
    	textView2.setText(text[1]);
    	nome.setHint(text[2]);
    	cognome.setHint(text[3]);
    	mail.setHint(text[4]);
    	nazione.setHint(text[5]);
    	provincia.setHint(text[6]);
    	textView3.setText(text[7]);
    	password.setHint(text[8]);
    	ripetipassword.setHint(text[9]);
    	textViewc.setText(text[10]);
    	// Both link texts get an underline across their full length, from 0 to the string's
    	// length.
    	SpannableString content = new SpannableString(text[11]);
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	textcondizioni.setText(content);
    	textViewn.setText(text[12]);
    	SpannableString content2 = new SpannableString(text[13]);
    	content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
    	textnorme.setText(content2);
    	registra.setText(text[14]);
    	} else {
    	textView1.setText(text_en[0]);
    	textView2.setText(text_en[1]);
    	nome.setHint(text_en[2]);
    	cognome.setHint(text_en[3]);
    	mail.setHint(text_en[4]);
    	nazione.setHint(text_en[5]);
    	provincia.setHint(text_en[6]);
    	textView3.setText(text_en[7]);
    	password.setHint(text_en[8]);
    	ripetipassword.setHint(text_en[9]);
    	textViewc.setText(text_en[10]);
    	SpannableString content = new SpannableString(text_en[11]);
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	textcondizioni.setText(content);
    	textViewn.setText(text_en[12]);
    	SpannableString content2 = new SpannableString(text_en[13]);
    	content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
    	textnorme.setText(content2);
    	registra.setText(text_en[14]);
    	}
	    // Each link builds a new Web with its address in the arguments and replaces the whole
	    // activity content; the back stack entry lets Back return to this form.
	    textcondizioni.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Fragment Web1 = new Web() ;
				Bundle args = new Bundle();
				args.putString("link", tec_link);
				Web1.setArguments(args);
				FragmentManager fm1 = getFragmentManager();
				FragmentTransaction ft1 = fm1.beginTransaction();
				ft1.replace(android.R.id.content, Web1, "");
				ft1.addToBackStack(null);
				ft1.commit();
				
			}
		});
	      
	      textnorme.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Fragment Web1 = new Web() ;
					Bundle args = new Bundle();
					args.putString("link", privacy_link);
					Web1.setArguments(args);
					FragmentManager fm1 = getFragmentManager();
					FragmentTransaction ft1 = fm1.beginTransaction();
					ft1.replace(android.R.id.content, Web1, "");
					ft1.addToBackStack(null);
					ft1.commit();
					
				}
			});
	      
	      registra.setOnClickListener(new OnClickListener(){
	          @Override
			public void onClick(View v) {
		    	  // Permits every operation on the UI thread from here on, replacing whatever
		    	  // StrictMode policy it had.
		    	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		          StrictMode.setThreadPolicy(policy);
		    	  // without a network the user is told so and stays logged out
		    	  if (!new CheckHelper(getActivity()).connections()) {
		    		  Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
		    		  return;
		    	  }
		    	  // the account is asked for only with matching passwords and an e-mail
		    	  final boolean ok = password.getText().toString().equals(ripetipassword.getText().toString()) && mail.getText().toString().length() > 0;
		    	// 1. create HttpClient
		          final HttpClient httpclient = new DefaultHttpClient();
		  		// 2. make POST request to the given URL
		          final HttpPost httppost = new HttpPost("https://app.example/service/subscrive") ;
		          // the request runs off the UI thread
		          if (ok) new Thread(new Runnable() { public void run() {
		  		try {
		  			  // The fields go out url-encoded in the order they are added; state carries
		  			  // the province typed by the user, and privacy is always "1".
		  			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		  			  nameValuePairs.add(new BasicNameValuePair("email", mail.getText().toString()));
		  			  nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
		  			  nameValuePairs.add(new BasicNameValuePair("name", nome.getText().toString()));
		  			  nameValuePairs.add(new BasicNameValuePair("surname", cognome.getText().toString()));
		  			  nameValuePairs.add(new BasicNameValuePair("country", nazione.getText().toString()));
		  			  nameValuePairs.add(new BasicNameValuePair("state", provincia.getText().toString()));
		  			  nameValuePairs.add(new BasicNameValuePair("privacy", "1"));
		  			  nameValuePairs.add(new BasicNameValuePair("language", v_lang));
		  			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		              // 3. Execute HTTP Post Request
		              httpclient.execute(httppost);
		  		} catch (ClientProtocolException e) {
		  	    } catch (IOException e) {
		  	    }
		          } }).start();
		         // The same ok value decides the dialog, so the success message appears only when
		         // the request was started.
		         if (ok){
		  		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		        // Not cancelable, so only Ok closes it.
		        alertDialogBuilder.setCancelable(false);
		        alertDialogBuilder.setMessage("Eicma Account: "+mail.getText().toString());
		        alertDialogBuilder.setNegativeButton("Ok",
		        new DialogInterface.OnClickListener() {
		 
		            public void onClick(DialogInterface dialog, int which) {
		                 // With no WHERE clause, every settings row gets logged=1.
		                 database.getWritableDatabase().execSQL("UPDATE settings SET logged=1");
		         		
			            Intent intent = new Intent() ;
			    		intent.setClass(getActivity(), Activity_News.class);
			    		startActivity(intent);
			    		// Finishing the host activity closes it together with its fragment back
			    		// stack, so Back from the news screen does not reopen this form.
			    		getActivity().finish() ;

		                  }
		              });
		        alertDialogBuilder.show();
				} else { 
					alertDialogBuilder = new AlertDialog.Builder(getActivity());
			        alertDialogBuilder.setCancelable(false);
			        // One message covers both failures, mismatched passwords and an empty e-mail.
			        alertDialogBuilder.setMessage("Eicma Account Error: E-Mail/Password");
			        alertDialogBuilder.setNegativeButton("Ok",
			        new DialogInterface.OnClickListener() {
			 
			            // Ok only closes the dialog; the typed fields keep their contents so the
			            // user can correct them.
			            public void onClick(DialogInterface dialog, int which) {}
			              });
			        alertDialogBuilder.show();
				}
			}
		    });
	      
	    
	    
	    return v;
	  }
}

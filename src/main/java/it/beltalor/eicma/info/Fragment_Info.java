/*
 * Builds the fair's info-and-hours screen: it reads a language code from the local database, picks
 * Italian or English string arrays, and writes them by fixed index into the views of the inflated
 * layout. Four sections (directions, hours, tickets, other info) start collapsed, and each has a
 * pair of show/hide buttons that swap visibility with its panel. Several views open external URLs
 * taken from string resources, and two of these first check for an active Wi-Fi or mobile
 * connection. The host activity's action bar is replaced by a custom view whose left button
 * toggles the sliding menu. A private helper can copy one named asset file to external storage
 * through a buffered copy loop.
 */
package it.beltalor.eicma.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Silences the lint check that flags findViewById calls which look copy-pasted with a reused id, a
 * pattern this long run of lookups resembles.
 */
@SuppressLint("CutPasteId")
public class Fragment_Info extends Fragment 
{
	/**
	 * Root view inflated in onCreateView and returned to the fragment manager; each listener's
	 * onClick parameter is also named v and shadows this field, so inside those callbacks v is the
	 * clicked view.
	 */
	private View v;
	private Database database;
	/**
	 * Language code from the second column of the settings query; only "it", compared
	 * case-insensitively, selects Italian, and any other value selects English.
	 */
	private String v_lang;
	private TextView textViewInfo;
	/**
	 * Indices used: 0 screen title, 1 directions title, and 2, 3, 4 the three pieces of one
	 * sentence whose middle piece is shown as a link.
	 */
	private String[] text;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textcr;
	private TextView textView4;
	private TextView textView4_1;
	private TextView textView4_2;
	private Button buttonmap;
	private Button buttoncr_on;
	private Button buttoncr_off;
	private LinearLayout l_cm;
	private ImageView map;
	
	/**
	 * Indices 0–19 are bound to views below, and several are shared: index 6 fills three day rows.
	 */
	private String[] text_orari;
	private TextView textorari;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private TextView textView9;
	private TextView textView10;
	private TextView textView11;
	private TextView textView12;
	private TextView textView13;
	private TextView textView14;
	private TextView textView15;
	private TextView textView16;
	private TextView textView17;
	private TextView textView40;
	private TextView textView41;
	private TextView textView18;
	private TextView textView19;
	private TextView textView20;
	private TextView textView21;
	private TextView textView22;
	private TextView textView23;
	private TextView textView24;
	private TextView textView50;
	private TextView textView51;
	private Button buttonorari_on;
	private Button buttonorari_off;
	private LinearLayout l_orari;
	
	/**
	 * Eleven entries, indices 0–10; labels come first, then prices at 4–6 and 10, and the
	 * free-entry rows at 7–8.
	 */
	private String[] text_biglietti;
	private TextView biglietti;
	private TextView textView25;
	private TextView textView26;
	private TextView textView27;
	private TextView textView28;
	private TextView textView29;
	private TextView textView30;
	private TextView textView31;
	private TextView textView35;
	private Button button_ticket;
	private Button buttonb_on;
	private Button buttonb_off;
	private LinearLayout l_b;
	
	/**
	 * Index 0 is the section title and indices 2–4 are the lines shown.
	 */
	private String[] text_ai;
	private Button buttonai_on;
	private Button buttonai_off;
	private LinearLayout l_ai;

    @SuppressLint("InflateParams") 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
	      // attachToRoot is false because the fragment manager adds the returned view to the
	      // container itself.
	      v = inflater.inflate(R.layout.infoeorari, container, false);
	      
	      database = new Database(getActivity());
	      // The query string comes from a resource, so its table and columns are not visible here;
	      // only column 1 of its rows is read.
	      SQLiteDatabase db = database.getWritableDatabase();
		  Cursor mCursor = db.rawQuery(getActivity().getString(R.string.query_s_s), null);
		  
	      // Each row overwrites v_lang, so when several rows come back the last one decides the
	      // language.
	      while (mCursor.moveToNext()) {v_lang = mCursor.getString(1);Log.d("", "_vlang " + v_lang);}
	      // The cursor is closed before the database because it reads through that connection.
	      mCursor.close();db.close();
	      // The query must return at least one row; with none, v_lang is still null when it is
	      // compared here.
	      if(v_lang.equalsIgnoreCase("it"))
	      {
	    	  // The Italian and English versions of every array must keep the same length and
	    	  // index order, since the bindings below read fixed positions up to 19 in text_orari
	    	  // and 10 in text_biglietti.
	    	  text = new String[] {"Info & Orari","Come raggiungerci","Tocca la mappa per ingrandirla o","tocca qui","per leggere le informazioni sul sito Eicma.it"};
	    	  text_orari = new String[]{"Orari","Pubblico","Giovedì 19 Novembre","Venerdì 20 Novembre","Sabato 21 Novembre","Domenica 22 Novembre",
	    			  "Dalle 10:00 alle 18:30","Dalle 10:00 alle 22:00","Stampa","Martedì 17 Novembre","Mercoledì 18 Novembre",
	    			  "Dalle 9:00 alle 18:30","Operatori","Martedì 17 Novembre","Mercoled' 18 Novembre","Dalle 12:00 alle 18:30","Dalle 9:00 alle 18:30",
	    			  "Nota Bene: Gli espositori, il giorno 17 e 18 novembre, possono entrare 1 ora prima dell'orario dei apertura " +
	    			  "e uscire mezz'ora dopo" +
	    			  "l'orario di chiusura; dal 19 al 22 novembre, invece possono entrare 1 ora e mezza prima dell'orario di apertura e " +
	    			  "uscire mezz'ora dopo l'orario di chiusura.",
	    			  "Dalle 8:30 alle 18:30",
	    			  "Gruppi (Clicca qui)"};
	    	  text_biglietti = new String[] {"Biglietti", "Interi", "Bambini (da 9 a 13 anni compiuti) - Over 65 anni", "Serale (Venerdì 20 Novembre dopo le 18)",
	    			  "€ 21,00", "€ 12,00", "€ 14,00", "Bambini (da 0 a 8 anni compiuti)" ,
	    			  "Gratuito (dopo la compilazione della dichiarazione di responsabilità da parte dell’accompagnatore)",
	    			  "Ragazzi (da 14 a 17 anni compiuti)","€ 15,00"};
	    	  text_ai = new String[] {"Altre Informazioni", "I BAMBINI sono ammessi solo se il genitore firma presso la reception la dichiarazione di assunzione" +
	    			  	" di responsabilità. I bambini da 0 a 6 anni (compiuti) entrano GRATUITAMENTE, da 7 a 16 (compiuti) ridotto.", 
	    			  	"Venerdì 20 novembre: EICMA invita tutte le donne a visitare GRATUITAMENTE L'Esposizione.",
	    			    "Gli animali non possono accedere all'interno del quartiere fieristico.",
	    			    "I guardaroba sono disponibili ad ogni ingresso/reception." };
	      }
	      else
	      {
	    	  text = new String[] {"Info & Hours","How to get there", "Touch the map to zoom or see the ", "informations", "of Eicma."};
	          text_orari = new String[]{"Timetable","Public","Thursday, November 19","Friday, November 20 ","Saturday November 21",
	    		  	"Sunday, November 22","From 10:00 to 18:30","From 10:00 to 22:00","Printing","Tuesday, November 17","Wednesday, November 18",
	    		  	"From 9:00 to 18:30","Operators","Tuesday, November 17","Wednesday, November 18","From 12:00 to 18:30","From 9:00 to 18:30",
		
	    		  	"Note: Exhibitors, day 17 and 18 November, can Entering 1 hour before the opening of the exit and dopol'orario half an hour of closing; " +
	    		  			"November 19 to 22, on the other hand can entering 1 hour and a half before the opening hours and leave half an hour after the closing time",
	    		  			"From 8:30 to 18:30",
	    		  			"Groups (Click here)"};
	          text_biglietti = new String[] {"Tickets", "Whole", "Children (9 to 13 years old) - Over 65 years",
	        		  "After Hours (Friday, November 20 after 18)", "€ 21,00", "€ 12,00", "€ 14,00", "Children (from 0 to 8 years)" ,
	    			  "Free  (After compiling the statement of responsibility on the part of his companion)",
	    			  "Guys (14 to 17 years old)",
	    			  "€ 15,00"}; 
	          text_ai = new String[] {"Other Information", "CHILDREN are allowed only if the parent signature at the reception " +
	    			  "the declaration of acceptance of responsibility. Children from 0 to 6 years (inclusive) enter for FREE , " +
	    			  "7 to 16 (inclusive) reduced.", "Friday, November 20 : EICMA invites all women to visit the FREE position.", 
	    			  "Animals are not allowed inside the exhibition area .", "The wardrobes are available at each entrance/reception." };
	      }
	      textViewInfo = (TextView)v.findViewById(R.id.textViewInfo);
	      textView1 = (TextView)v.findViewById(R.id.textView1); textView2 = (TextView)v.findViewById(R.id.textView2); textView3 = (TextView)v.findViewById(R.id.textView3);
	      buttonmap = (Button)v.findViewById(R.id.buttonMap);
	      textViewInfo.setText(text[0]);
	      // Venue name, address and city come from resources and do not depend on the language
	      // chosen above.
	      textView1.setText(getActivity().getString(R.string.fiera_nome)); textView2.setText(getActivity().getString(R.string.fiera_indirizzo));
	      textView3.setText(getActivity().getString(R.string.fiera_citta));
	      
	      buttonmap.setOnClickListener(new View.OnClickListener() 
	      {
	          @Override
	          public void onClick(View v) {
					// The map button sends ACTION_VIEW with the URI built from the fiera_lat_lon
					// resource, so any installed app that handles that URI can show the venue; if
					// none does, startActivity throws ActivityNotFoundException.
					Intent i = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(getActivity().getString(R.string.fiera_lat_lon)));
					startActivity(i);
	          }
	      });
	      
	      textcr = (TextView)v.findViewById(R.id.textcr);
	      textView4 = (TextView)v.findViewById(R.id.textView4);
	      textView4_1 = (TextView)v.findViewById(R.id.textView4_1); textView4_2 = (TextView)v.findViewById(R.id.textView4_2);
	      
	      // Tapping the map image opens the url_pdf address directly, with no connectivity check,
	      // unlike the underlined link below.
	      map  = (ImageView)v.findViewById(R.id.imageView1);
	      map.setOnClickListener(new View.OnClickListener() {	
			
	    	  @Override
	    	  public void onClick(View v){
	    		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.url_pdf)));
	    		  startActivity(browserIntent);
	    	  }
	      });
	        
	      buttoncr_on = (Button)v.findViewById(R.id.buttoncr_on); buttoncr_off = (Button)v.findViewById(R.id.buttoncr_off);
	        l_cm = (LinearLayout)v.findViewById(R.id.l_cr);
	       
	      // The three pieces of text appear as one sentence: textView4 holds the lead-in,
	      // textView4_1 the clickable word, and textView4_2 the ending.
	      textcr.setText(text[1]);
	      // per sottolineare una stringa (in Android non esiste il tag <u></u>)
	      SpannableString content = new SpannableString(text[3]);
	      // Underline and red colour both cover the whole string, from 0 to its length, so the
	      // middle piece looks like a link.
	      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	      content.setSpan(new ForegroundColorSpan(Color.RED), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	        
	      textView4.setText(text[2]); textView4_1.setText(content); textView4_2.setText(text[4]);
	        
	      textView4_1.setOnClickListener(new View.OnClickListener() {
	      	@Override
	      	public void onClick(View v){
	      		// The link opens only when Wi-Fi or mobile data reports CONNECTED; getNetworkInfo
	      		// can return null for a network type the device lacks, hence the null checks
	      		// before getState.
	      		final ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		        final NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        final NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
						|| (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))
				{
		      	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.url_arrivare)));
		          startActivity(browserIntent);
		        }
				else
				{
						// The application context lets the toast outlive this fragment's view.
						Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
				}
	      	}
	      });
	        
		    // Collapsed start state: only the "on" button is visible and the panel is hidden. Each
		    // click then swaps the two buttons, so exactly one of them is visible at any time.
		    buttoncr_off.setVisibility(Button.GONE);
	        l_cm.setVisibility(View.GONE);
	        buttoncr_on.setOnClickListener(new View.OnClickListener() 
	        {
        		@Override
	            public void onClick(View v) 
	            {
	                buttoncr_on.setVisibility(Button.GONE);
	                buttoncr_off.setVisibility(Button.VISIBLE);
	                l_cm.setVisibility(View.VISIBLE);
	            }
	        });
	        buttoncr_off.setOnClickListener(new View.OnClickListener() 
	        {
	           public void onClick(View v) 
	           {
	               buttoncr_on.setVisibility(Button.VISIBLE);
	               buttoncr_off.setVisibility(Button.GONE);
	               l_cm.setVisibility(View.GONE);
	           }
	        });
	        
	        // textView41 is looked up in this block but filled from the ticket array further down,
	        // so this lookup must stay ahead of that binding.
	        buttonorari_on = (Button)v.findViewById(R.id.buttonorari_on); buttonorari_off = (Button)v.findViewById(R.id.buttonorari_off);
	        l_orari = (LinearLayout)v.findViewById(R.id.l_orari);
	        textorari = (TextView)v.findViewById(R.id.textorari); textView5 = (TextView)v.findViewById(R.id.textView5); textView6 = (TextView)v.findViewById(R.id.textView6);
	        textView7 = (TextView)v.findViewById(R.id.textView7); textView8 = (TextView)v.findViewById(R.id.textView8); textView9 = (TextView)v.findViewById(R.id.textView9);
	        textView10 = (TextView)v.findViewById(R.id.textView10); textView11 = (TextView)v.findViewById(R.id.textView11); textView12 = (TextView)v.findViewById(R.id.textView12);
	        textView13 = (TextView)v.findViewById(R.id.textView13); textView14 = (TextView)v.findViewById(R.id.textView14); textView15 = (TextView)v.findViewById(R.id.textView15);
	        textView16 = (TextView)v.findViewById(R.id.textView16); textView17 = (TextView)v.findViewById(R.id.textView17); textView18 = (TextView)v.findViewById(R.id.textView18);
	        textView19 = (TextView)v.findViewById(R.id.textView19); textView20 = (TextView)v.findViewById(R.id.textView20); textView21 = (TextView)v.findViewById(R.id.textView21);
	        textView22 = (TextView)v.findViewById(R.id.textView22); textView23 = (TextView)v.findViewById(R.id.textView23); textView24 = (TextView)v.findViewById(R.id.textView24);
	        textView40 = (TextView)v.findViewById(R.id.textView40); textView41 = (TextView)v.findViewById(R.id.textView41);
	        textView50 = (TextView)v.findViewById(R.id.textView50); textView51 = (TextView)v.findViewById(R.id.textView51);
	        
	        // Day mapping: textView6–9 get the four public days (indices 2–5), textView10 gets
	        // index 6, textView11 gets index 7 (the late-closing Friday hours), and textView12 and
	        // textView13 reuse index 6.
	        textorari.setText(text_orari[0]); textView5.setText(text_orari[1]); textView6.setText(text_orari[2]); textView7.setText(text_orari[3]); 
	        textView8.setText(text_orari[4]); textView9.setText(text_orari[5]); textView10.setText(text_orari[6]); textView11.setText(text_orari[7]);
	        textView12.setText(text_orari[6]); textView13.setText(text_orari[6]); textView14.setText(text_orari[8]); textView15.setText(text_orari[9]);
	        // textView17 gets index 18 and textView40 gets index 19, the groups label that the
	        // listener below makes clickable.
	        textView16.setText(text_orari[10]); textView17.setText(text_orari[18]); textView40.setText(text_orari[19]);
	        
	        // Indices 11–16 fill the remaining press and trade rows; index 17, the long exhibitor
	        // note, goes to textView24.
	        textView18.setText(text_orari[11]); textView19.setText(text_orari[12]); textView20.setText(text_orari[13]);
	        textView21.setText(text_orari[14]); textView22.setText(text_orari[15]); textView23.setText(text_orari[16]);
	        textView24.setText(text_orari[17]);
	        
	        // Same connectivity gate as the directions link, but it opens the url_gruppi address.
	        textView40.setOnClickListener(new View.OnClickListener() 
	      	{
		      	@Override
		      	public void onClick(View v)
		      	{
		      		final ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			        final NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			        final NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
							|| (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED))
					{
			      	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.url_gruppi)));
			        startActivity(browserIntent);
			        }
					else
					{
						Toast.makeText(getActivity().getApplicationContext(), "No Internet Connections!", Toast.LENGTH_LONG).show();
					}
		      	}
	      	});
	      
		      buttonorari_off.setVisibility(Button.GONE);
		      l_orari.setVisibility(View.GONE);
		      buttonorari_on.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                buttonorari_on.setVisibility(Button.GONE);
		                buttonorari_off.setVisibility(Button.VISIBLE);
		                l_orari.setVisibility(View.VISIBLE);
		            }
		      });
		      buttonorari_off.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                buttonorari_on.setVisibility(Button.VISIBLE);
		                buttonorari_off.setVisibility(Button.GONE);
		                l_orari.setVisibility(View.GONE);
		            }
		      });
		      
		      // The ticket-purchase button has layout id button1; the two other buttons toggle the
		      // tickets panel.
		      buttonb_on = (Button)v.findViewById(R.id.buttonb_on); buttonb_off = (Button)v.findViewById(R.id.buttonb_off); button_ticket = (Button)v.findViewById(R.id.button1);
		        l_b = (LinearLayout)v.findViewById(R.id.l_b);
		        biglietti = (TextView)v.findViewById(R.id.textb); textView25 = (TextView)v.findViewById(R.id.textView25); textView26 = (TextView)v.findViewById(R.id.textView26);
		        textView27 = (TextView)v.findViewById(R.id.textView27); textView28 = (TextView)v.findViewById(R.id.textView28); textView29 = (TextView)v.findViewById(R.id.textView29);
		        textView30 = (TextView)v.findViewById(R.id.textView30); textView31 = (TextView)v.findViewById(R.id.textView31); textView35 = (TextView)v.findViewById(R.id.textView35);
		        
		        // Prices: textView28 gets index 4, and textView29 and textView30 both get index 5.
		        biglietti.setText(text_biglietti[0]); textView25.setText(text_biglietti[1]); textView26.setText(text_biglietti[2]); 
		        textView27.setText(text_biglietti[3]); textView28.setText(text_biglietti[4]); textView29.setText(text_biglietti[5]);
		        textView30.setText(text_biglietti[5]); 
		        textView31.setText(text_biglietti[9]);
		        textView35.setText(text_biglietti[10]);
		        // textView41, found in the hours lookup, shows the evening price at index 6;
		        // textView50 and textView51 show the free-entry row (indices 7 and 8).
		        textView41.setText(text_biglietti[6]);
		        textView50.setText(text_biglietti[7]); textView51.setText(text_biglietti[8]);
		        
		        buttonb_off.setVisibility(Button.GONE);
		        l_b.setVisibility(View.GONE);
		        buttonb_on.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                buttonb_on.setVisibility(Button.GONE);
		                buttonb_off.setVisibility(Button.VISIBLE);
		                l_b.setVisibility(View.VISIBLE);
		            }
		        });
		        buttonb_off.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                buttonb_on.setVisibility(Button.VISIBLE);
		                buttonb_off.setVisibility(Button.GONE);
		                l_b.setVisibility(View.GONE);
		            }
		        });
		        
		        button_ticket.setOnClickListener(new View.OnClickListener() {
	          		
	          		public void onClick(View v){
	          			// Opens the url_ticketone address with no connectivity check.
	          			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.url_ticketone)));
	          			startActivity(browserIntent);
	          		}
	          	});
		        
		        buttonai_on = (Button)v.findViewById(R.id.buttonai_on); buttonai_off = (Button)v.findViewById(R.id.buttonai_off);
		        l_ai = (LinearLayout)v.findViewById(R.id.l_ai);
		        // These views are kept as locals because no listener uses them after binding.
		        TextView ai = (TextView)v.findViewById(R.id.textai); TextView textView32 = (TextView)v.findViewById(R.id.textView32);
		        TextView textView33 = (TextView)v.findViewById(R.id.textView33); TextView textView34 = (TextView)v.findViewById(R.id.textView34);
		        // Only indices 0, 2, 3 and 4 of text_ai are bound to views.
		        ai.setText(text_ai[0]); textView32.setText(text_ai[2]); textView33.setText(text_ai[3]); textView34.setText(text_ai[4]);
		        buttonai_off.setVisibility(Button.GONE);
		        l_ai.setVisibility(View.GONE);
		        buttonai_on.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                buttonai_on.setVisibility(Button.GONE);
		                buttonai_off.setVisibility(Button.VISIBLE);
		                l_ai.setVisibility(View.VISIBLE);
		            }
		        });
		        buttonai_off.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	buttonai_on.setVisibility(Button.VISIBLE);
		            	buttonai_off.setVisibility(Button.GONE);
		            	l_ai.setVisibility(View.GONE);
		            }
		        });
		        // The host activity must be both a SherlockFragmentActivity and a
		        // SlidingFragmentActivity; otherwise these casts throw ClassCastException.
		        ActionBar actionBar = ((SherlockFragmentActivity) this.getActivity()).getSupportActionBar();
		        // Declared final so that the sx click listener can capture it.
		        final SlidingMenu sm = ((SlidingFragmentActivity) this.getActivity()).getSlidingMenu();
		        // Contenitore della Action Bar
		        actionBar.setDisplayUseLogoEnabled(false);
		        // Standard title, logo and home elements are turned off so that only the custom
		        // view fills the bar.
		        actionBar.setDisplayShowCustomEnabled(true);
		        actionBar.setDisplayShowTitleEnabled(false);
		        actionBar.setDisplayUseLogoEnabled(false);
		        actionBar.setDisplayHomeAsUpEnabled(false);
		        actionBar.setDisplayShowHomeEnabled(false);
		        // The custom view fills the bar's width and height, and its content sits to the
		        // right and is centred vertically.
		        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		    			ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
		    			Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		    	    		// Inflated with a null parent because the action bar supplies the
		    	    		// layout params through setCustomView; this is what the InflateParams
		    	    		// suppression on onCreateView covers.
		    	    		final View customNav=LayoutInflater.from(getActivity()).inflate(R.layout.actionbar,null);
		    	    		final Button sx = (Button)customNav.findViewById(R.id.sx);
		    	    		final Button dx = (Button)customNav.findViewById(R.id.dx);
		    	    		// On this screen the left button shows the menu icon and the right
		    	    		// button is hidden.
		    	    		sx.setBackgroundResource(R.drawable.menu);
		      		dx.setVisibility(View.GONE);
		    	    		sx.setOnClickListener(new View.OnClickListener() {
		    	    			
		    	    			@Override
		    	    			public void onClick(View v) {
		    						// Opens the sliding menu when it is closed and closes it when
		    						// it is open.
		    						sm.toggle();
		    	    			}
		    	    		});
		      		// Installs the custom view with the params built above; custom display is
		      		// enabled again after the view is set.
		      		actionBar.setCustomView(customNav, lp);
		      		actionBar.setDisplayShowCustomEnabled(true);
	      
	      // The fully bound root view is returned so the fragment manager can attach it.
	      return v;
    }

	/**
	 * Lists the asset root and looks for the file whose name matches the pdf string resource,
	 * ignoring case; that file is copied to "/sdcard/" under its own name, and the method returns
	 * after the first successful copy.
	 */
	private void CopyAssetsbrochure() 
	{
		AssetManager assetManager = getActivity().getAssets();
		String[] files = null;
		
		try 
		{
			// If listing fails, the exception is logged and files stays null when the loop below
			// reads its length.
			files = assetManager.list("");
		} catch (IOException e) 
		{
			Log.e("tag", e.getMessage());
		}
		
		for(int i=0; i<files.length; i++)
		{
			String fStr = files[i];
			// The resource string is looked up again on every pass; names that differ only in case
			// also match.
			if(fStr.equalsIgnoreCase(getActivity().getString(R.string.pdf)))
			{
				InputStream in = null;OutputStream out = null;
				try 
				{
					in = assetManager.open(files[i]);
					// The target path is built by plain concatenation, so an existing file with
					// that name is replaced by FileOutputStream.
					out = new FileOutputStream("/sdcard/" + files[i]);
					// Streams are flushed and closed only when the copy succeeds; after an
					// exception the error is logged and the loop goes on to the remaining names.
					copyFile(in, out);in.close();out.flush();out.close();
					return;
				} catch(Exception e)
				{
					Log.e("tag", e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Copies until read returns -1 at end of stream and writes only the bytes actually read, so
	 * the last partial chunk is not padded; a 2500-byte file is written as 1024, 1024, then 452
	 * bytes. The caller opens and closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException 
	{
		// The buffer size caps each read at 1024 bytes, not the file size.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
}

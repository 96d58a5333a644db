/*
 * Builds the settings screen: it reads language, save and send flags from the settings table,
 * shows Italian or English labels, and binds two switches that write their state straight back to
 * that table. Tapping the language row asks for confirmation, then stores the other language, sets
 * news_version and exibitors_version to 0 and relaunches the app through its launch intent. The
 * About, terms and privacy rows each replace the content area with another fragment on the back
 * stack; the last two pass their page address to Web under the key "link". The same writable
 * database handle is captured by every listener and used for as long as the view lives.
 */
package it.beltalor.eicma.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.fragment.About;
import it.beltalor.eicma.fragment.Web;
import it.beltalor.eicma.utils.Database;

public class Fragment_Setting extends Fragment {
	
	/**
	 * Language code and the two switch flags read in onCreateView; v_lang is read again each time
	 * the language row is tapped.
	 */
	String v_lang;
	int v_save;
	int v_send;
	
	private Database database;
	
	/**
	 * Addresses handed to the Web fragment as its "link" argument by the terms and privacy rows.
	 */
	String privacy_link = "http://app.fair.example/service/webview/privacy";
	String tec_link= "http://app.fair.example/service/webview/termini";
	String about_link= "http://www.fair.example";

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.setting, container, false);
		
		// The two arrays are parallel: the same index holds the same label in Italian and English,
		// so a new label must be added at one index in both.
		final String [] text = new String[14];
		text[0] = "Impostazioni";
		text[1] = "Lingua";
		text[2] = "Italiano";
		text[3] = "Photo Patch";
		text[4] = "Salva nel rullino foto";
		text[5] = "Invia ad Motofiera";
		text[6] = "Con questa opzione attiva, le tue foto vengono salvate da Motofiera.";
		text[7] = "Per maggiori dettagli vedi i ";
		text[8] = "Termini e Condizioni d'Uso";
		text[9] = "Condivisione";
		text[10] = "Gestisci social network";
		text[11] = "About";
		text[12] = "Termini e condizioni";
		text[13] = "Privacy";
		
		final String [] text_en = new String[14];
		text_en[0]="Settings";
		text_en[1]="Language";
		text_en[2]="English";
		text_en[3]="Photo Patch";
		text_en[4]="Save to photo roll";
		text_en[5]="Send to Motofiera";
		text_en[6]="With this option enabled, your photos are saved from Motofiera.";
		text_en[7]="For more details see the ";
		text_en[8]="Terms and Conditions of Use";
		text_en[9]="Sharing";
		text_en[10]="Manage social networks";
		text_en[11]="About";
		text_en[12]="Terms and Conditions";
		text_en[13]="Privacy";
		
		TextView textViewInfo = (TextView) v.findViewById(R.id.textViewInfo);
		TextView text_lang = (TextView) v.findViewById(R.id.text_lang);
		TextView text_lang_s = (TextView) v.findViewById(R.id.text_lang_s);
		TextView photopatch = (TextView) v.findViewById(R.id.photopatch);
		TextView text_save = (TextView) v.findViewById(R.id.text_save);
		TextView text_send = (TextView) v.findViewById(R.id.text_send);
		TextView terms1 = (TextView) v.findViewById(R.id.terms1);
		TextView terms2 = (TextView) v.findViewById(R.id.terms2);
		TextView terms_click = (TextView) v.findViewById(R.id.terms_click);
		TextView about = (TextView) v.findViewById(R.id.textabout);
		TextView tec = (TextView) v.findViewById(R.id.texttec);
		TextView privacy = (TextView) v.findViewById(R.id.textprivacy);
		
		RelativeLayout l_lang = (RelativeLayout) v.findViewById(R.id.lang);
		RelativeLayout l_about = (RelativeLayout) v.findViewById(R.id.about);
		RelativeLayout l_tec = (RelativeLayout) v.findViewById(R.id.tec);
		RelativeLayout l_privacy = (RelativeLayout) v.findViewById(R.id.privacy);
		
		Switch save = (Switch) v.findViewById(R.id.switch_save);
		Switch send = (Switch) v.findViewById(R.id.switch_send);
		
		database = new Database(getActivity());
		// Kept final so the switch and dialog listeners below can write through this handle after
		// onCreateView returns.
		final SQLiteDatabase db = database.getWritableDatabase();
		String q = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q, null);
		// If the table holds several rows, the last row's values are kept.
		while (mCursor.moveToNext()){
			v_lang=mCursor.getString(1);
			v_save=mCursor.getInt(2);
			v_send=mCursor.getInt(3);
		}
		mCursor.close();
		
		if(v_lang.equalsIgnoreCase("it")){
			textViewInfo.setText(text[0]);
			text_lang.setText(text[1]);
			text_lang_s.setText(text[2]);
			photopatch.setText(text[3]);
			text_save.setText(text[4]);
			text_send.setText(text[5]);
			terms1.setText(text[6]);
			terms2.setText(text[7]);
			// Underlines the whole terms label so it looks like a link.
			SpannableString content = new SpannableString(text[8]);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			terms_click.setText(content);
			about.setText(text[11]);
			tec.setText(text[12]);
			privacy.setText(text[13]);

		}else{
			textViewInfo.setText(text_en[0]);
			text_lang.setText(text_en[1]);
			text_lang_s.setText(text_en[2]);
			photopatch.setText(text_en[3]);
			text_save.setText(text_en[4]);
			text_send.setText(text_en[5]);
			terms1.setText(text_en[6]);
			terms2.setText(text_en[7]);
			SpannableString content = new SpannableString(text_en[8]);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			terms_click.setText(content);
			about.setText(text_en[11]);
			tec.setText(text_en[12]);
			privacy.setText(text_en[13]);
		}
		
		// The initial state is set before the listener is attached, so this setChecked call does
		// not write back to the database.
		if(v_save==1){
			save.setChecked(true);
		}else{
			save.setChecked(false);
		}
		save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// With no WHERE clause, each update sets the flag on every row of settings.
					String upd = "UPDATE settings SET save=1";
					db.execSQL(upd);
				}else{
					String upd = "UPDATE settings SET save=0";
					db.execSQL(upd);
				}
			}
		});
		
		if(v_send==1){
			send.setChecked(true);
		}else{
			send.setChecked(false);
		}
		send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					String upd = "UPDATE settings SET send=1";
					db.execSQL(upd);
				}else{
					String upd = "UPDATE settings SET send=0";
					db.execSQL(upd);
				}
			}
		});		
		
		l_lang.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
                 
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()); 
                 
                // The dialog offers the opposite of the language currently stored, reading v_lang
                // at tap time.
                if(v_lang.equalsIgnoreCase("it")){
                	 alertDialog.setMessage("Cambiare la lingua in Inglese?");
                     alertDialog.setPositiveButton("SI",new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,int which) {
         					// Besides the language, the update sets both stored version numbers to
         					// 0 in the same statement.
         					String upd = "UPDATE settings SET lang='en',news_version=0,exibitors_version=0";
         					db.execSQL(upd);
         					
         				    // Restarts from the package's launch intent with
         				    // FLAG_ACTIVITY_CLEAR_TOP, so activities above it are cleared and
         				    // screens are rebuilt using the newly stored language.
         				    Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
         				    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         				    startActivity(i);
         					
                         }
                     });
                }else{
               	 alertDialog.setMessage("Change the language in Italian?");
                    alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
         					String upd = "UPDATE settings SET lang='it',news_version=0,exibitors_version=0";
         					db.execSQL(upd);
         					
         				    Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
         				    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         				    startActivity(i);
                        }
                    });
                }

                 // The negative button is shared by both language branches and only dismisses the
                 // dialog.
                 alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,int which) {
                     dialog.cancel();
                     }
                 });

           alertDialog.show(); 

            } 
       }); 		

		
		l_about.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	
					// Each row opens its page in place of the whole content area and adds a back
					// stack entry, so Back returns to settings.
					Fragment About = new About();
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(android.R.id.content, About, "");
					ft.addToBackStack(null);
					ft.commit();

       }
		
	}); 
		
		l_tec.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	
					// Web receives its page address only through the "link" argument set here.
					Fragment Web = new Web();
					Bundle args = new Bundle();
					args.putString("link", tec_link);

					Web.setArguments(args);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(android.R.id.content, Web, "");
					ft.addToBackStack(null);
					ft.commit();

            } 
        }); 
		
		l_privacy.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
            	
					Fragment Web = new Web();
					Bundle args = new Bundle();
					args.putString("link", privacy_link);

					Web.setArguments(args);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(android.R.id.content, Web, "");
					ft.addToBackStack(null);
					ft.commit();

            } 
        }); 
		
        //inserimento dell'imposta del button per aprire la lista nella actionbar
  		ActionBar actionBar = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
  		// These casts require the host activity to be both a SherlockFragmentActivity and a
  		// SlidingFragmentActivity.
  		final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
  		actionBar.setDisplayUseLogoEnabled(false);	         
  		actionBar.setDisplayShowCustomEnabled(true);
  		actionBar.setDisplayShowTitleEnabled(false);
  		actionBar.setDisplayUseLogoEnabled(false); 	
      	actionBar.setDisplayHomeAsUpEnabled(false);
          actionBar.setDisplayShowHomeEnabled(false);			             
      	ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);	        
          View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);
          Button sx = (Button) customNav.findViewById(R.id.sx);	             
          Button dx = (Button) customNav.findViewById(R.id.dx);       
          sx.setBackgroundResource(R.drawable.menu);
          // Only the left menu button is used here; it opens or closes the sliding menu.
          dx.setVisibility(View.GONE);
          sx.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  sm.toggle();
      	        
              }
          }); 
          actionBar.setCustomView(customNav,lp);
          actionBar.setDisplayShowCustomEnabled(true);
		
		return v;
	}

	public void onToggleClicked(View view) {

		((ToggleButton) view).isChecked();

	}
	

}

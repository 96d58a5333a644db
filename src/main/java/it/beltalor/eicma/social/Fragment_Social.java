/*
 * Builds the social-links screen by inflating a layout, choosing Italian or English text and badge
 * images from the language stored in the settings table, and binding each badge to a view intent
 * for a fixed URL. It also reconfigures the host activity's action bar with a custom view whose
 * left button toggles the sliding menu, so the host must be both a SherlockFragmentActivity and a
 * SlidingFragmentActivity. All work happens in onCreateView. The database is opened and closed
 * there, and only the language value outlives the call, in a field.
 */
package it.beltalor.eicma.social;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import it.beltalor.eicma.R;
import it.beltalor.eicma.utils.Database;

public class Fragment_Social extends Fragment {

	/**
	 * Helper created anew on each onCreateView with the activity as context, used only to open the
	 * database for the settings read.
	 */
	private Database database;
	
	/**
	 * Language code read from column index 1 of settings; "it" selects the Italian resources and
	 * any other value the English ones.
	 */
	String v_lang;
	
	/**
	 * Inflates with attachToRoot false because the fragment manager attaches the returned view
	 * itself; the InflateParams suppression covers the null-parent inflate of the action bar view
	 * further down.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.socialeweb, container, false);
		
		// Index 0 is the heading and index 1 the description; text_en keeps the same order so both
		// branches read the same indices.
		String [] text = {
				"Social & Web",
				"Segui tutte le novità, le foto e i video di Motorfair 2013 sul nostro sito e sui nostri social network!"
		};
		
		String [] text_en = {
				"Social & Web",
				"Follow all the latest news, photos and video of Motorfair 2013 on our website and social networks to us!"
		};
		
		TextView socialeweb = (TextView) v.findViewById(R.id.socialeweb);
		TextView desc = (TextView) v.findViewById(R.id.desc);
		
		ImageView l_facebook = (ImageView) v.findViewById(R.id.l_facebook);
		ImageView l_twitter = (ImageView) v.findViewById(R.id.l_twitter);
		ImageView l_youtube = (ImageView) v.findViewById(R.id.l_youtube);
		ImageView l_instagram = (ImageView) v.findViewById(R.id.l_instagram);
		ImageView l_pinterest = (ImageView) v.findViewById(R.id.l_pinterest);
		ImageView l_eicma = (ImageView) v.findViewById(R.id.l_eicma);
		
		// The settings read opens the database, then closes cursor and database before any UI
		// work, so nothing stays open once the view is returned.
		database = new Database(getActivity());
		SQLiteDatabase db = database.getWritableDatabase();
		String q  = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q,null);
		
		// Each row overwrites v_lang, so with several rows the last one wins; the comparison below
		// relies on at least one row existing so that v_lang is set.
		while( mCursor.moveToNext() ) {
			v_lang = mCursor.getString(1);
		}
		mCursor.close();
		db.close();
        
        // The comparison ignores case, so "IT" or "It" also pick Italian, while values such as
        // "en" or "de" take the English branch.
        if(v_lang.equalsIgnoreCase("it")){
        	
        	socialeweb.setText(text[0]);
        	desc.setText(text[1]);
        	
        	l_facebook.setBackgroundResource(R.drawable.facebook_it);
        	l_twitter.setBackgroundResource(R.drawable.twitter_it);
        	l_youtube.setBackgroundResource(R.drawable.youtube_it);
        	l_instagram.setBackgroundResource(R.drawable.instagram_it);
        	l_pinterest.setBackgroundResource(R.drawable.pinterest_it);
        	l_eicma.setBackgroundResource(R.drawable.sito_it);
        }
        else {
        	
        	socialeweb.setText(text_en[0]);
        	desc.setText(text_en[1]);
        	
        	l_facebook.setBackgroundResource(R.drawable.facebook);
        	l_twitter.setBackgroundResource(R.drawable.twitter);
        	l_youtube.setBackgroundResource(R.drawable.youtube);
        	l_instagram.setBackgroundResource(R.drawable.instagram);
        	l_pinterest.setBackgroundResource(R.drawable.pinterest);
        	l_eicma.setBackgroundResource(R.drawable.sito);
        }
        
        
        // Each badge opens its URL with ACTION_VIEW, so the system picks an installed app that
        // handles that link.
        l_facebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String url = "https://www.facebook.com/pages/Motorfair/000000000000000";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
        
        l_twitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String url = "https://twitter.com/motorfair";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
        
        l_youtube.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String url = "https://www.youtube.com/user/motorfair";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
        
        l_instagram.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String url = "https://instagram.com/motorfair";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
        
        l_pinterest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String url = "https://www.pinterest.com/motorfair";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
        
        l_eicma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String url = "https://www.motorfair.example";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});

        // Both casts take the host activity as the Sherlock and SlidingMenu activity types; a host
        // of another type throws ClassCastException here.
        ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
        
        // Declared final so the menu button's listener below can capture it.
        final SlidingMenu sm = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();

        actionBar.setDisplayUseLogoEnabled(false);
        
        // Title, logo, home and up are switched off so the custom view is the only content of the
        // bar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        
        // The custom view fills the bar, with its content centred vertically and aligned right.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // Inflated with a null parent because the action bar becomes its parent through
        // setCustomView.
        View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar, null);

        Button sx = (Button) customNav.findViewById(R.id.sx);
        Button dx = (Button) customNav.findViewById(R.id.dx);
        
        // Only the left button is used, as the menu toggle; GONE removes the right one from layout
        // so it takes no space.
        sx.setBackgroundResource(R.drawable.menu);
        dx.setVisibility(View.GONE);
       
        sx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				sm.toggle();
			}
		});
        
        // Replaces whatever custom view the bar held, so each time this fragment's view is created
        // it installs its own bar.
        actionBar.setCustomView(customNav, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        
		return v;
	}
}

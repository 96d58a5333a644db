/*
 * Builds the side menu list from the settings table and turns each row tap into a full switch of
 * activity. onActivityCreated reads the language and the login flag, then picks twelve Italian or
 * English labels whose last entry reads Login or Logout. Each label is paired by index with an off
 * and an on icon. The position passed in the arguments bundle is the row drawn as current in red.
 * onListItemClick maps each row index to an activity, and sends Preferiti and Photo Patch to the
 * login screen when the flag is 0.
 */
package it.beltalor.eicma;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.beltalor.eicma.cento.Activity_Cento;
import it.beltalor.eicma.espositori.Activity_Espositori;
import it.beltalor.eicma.fuorisalone.Activity_FuoriSalone;
import it.beltalor.eicma.info.Activity_Info;
import it.beltalor.eicma.loginout.Activity_Loginout;
import it.beltalor.eicma.mappa.Activity_Mappa;
import it.beltalor.eicma.motolive.Activity_MotoLive;
import it.beltalor.eicma.news.Activity_News;
import it.beltalor.eicma.photopatch.Activity_Photopatch;
import it.beltalor.eicma.preferiti.Activity_Preferiti;
import it.beltalor.eicma.setting.Activity_Setting;
import it.beltalor.eicma.social.Activity_Social;
import it.beltalor.eicma.utils.Database;

@SuppressWarnings("deprecation")
public class MenuSx extends ListFragment {
	protected ListFragment mFrag;
	private Database database;
	int pos,logged;
	String[] menu;
	String v_lang;

	/**
	 * Icons by menu index, shown on the highlighted row; their order must match the labels built
	 * in onActivityCreated and the cases in onListItemClick, since all three are indexed by the
	 * same position.
	 */
	public int[] logo_on = new int[] { R.drawable.news_on, R.drawable.espositori_on,
			R.drawable.preferiti_on, R.drawable.mappa_on, R.drawable.photopatch_on,
			R.drawable.motolive_on, R.drawable.socialweb_on, R.drawable.fuorisalone_on,
			R.drawable.centenario_on, R.drawable.info_on, R.drawable.settings_on,R.drawable.login_on };

	/**
	 * Icons for rows that are not highlighted, in the same index order as logo_on.
	 */
	public int[] logo_off = new int[] { R.drawable.news_off, R.drawable.espositori_off,
			R.drawable.preferiti_off, R.drawable.mappa_off, R.drawable.photopatch_off,
			R.drawable.motolive_off, R.drawable.socialweb_off, R.drawable.fuorisalone_off,
			R.drawable.centenario_off, R.drawable.info_off, R.drawable.settings_off,R.drawable.login_off };

	

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_sx, null);
		Bundle bundle = this.getArguments();
		// Index of the row to highlight; the fragment must be created with an arguments bundle
		// carrying position, since a missing bundle leaves getArguments returning null here.
		pos = bundle.getInt("position");
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		database = new Database(getActivity());

		SQLiteDatabase db = database.getWritableDatabase();
		String q = "SELECT * FROM settings";
		Cursor mCursor = db.rawQuery(q, null);
		// If settings has several rows, the values of the last one win; column 1 is the language
		// code and column 8 the login flag.
		while (mCursor.moveToNext()) {
			v_lang = mCursor.getString(1);
			logged=mCursor.getInt(8);
		}
		mCursor.close();
		db.close();

		// Any language other than it, in any letter case, gets the English labels; logged equal to
		// 1 turns the last entry into Logout, and any other value turns it into Login.
		if (v_lang.equalsIgnoreCase("it")) {
			if(logged==1)this.menu = new String[] { "News", "Espositori", "Preferiti", "Mappa del Salone",
				"Photo Patch", "Palinsesto MotoLive", "Social e Web", "Fuori Salone",
				"100 anni di storia verso il futuro", "Info e Biglietti","Impostazioni","Logout" };
			else this.menu = new String[] { "News", "Espositori", "Preferiti", "Mappa del Salone",
					"Photo Patch", "Palinsesto MotoLive", "Social e Web", "Fuori Salone",
					"100 anni di storia verso il futuro", "Info e Biglietti","Impostazioni","Login" };	
		} else {
			if(logged==1)this.menu = new String[] { "News", "Exhibitors", "Favorites", "Floorplan",
				"Photo Patch", "MotoLive Schedule", "Social & Web", "Events",
				"100 Years of history towards the future", "Info & Tickets","Settings","Logout" };
			else{this.menu = new String[] { "News", "Exhibitors", "Favorites", "Floorplan",
					"Photo Patch", "MotoLive Schedule", "Social & Web", "Events",
					"100 Years of history towards the future", "Info & Tickets","Settings","Login" };}
		}

		SampleAdapter adapter = new SampleAdapter(getActivity());
		// Each label i is paired with logo_off[i] and logo_on[i]; the arrays hold twelve entries,
		// like every menu built above, so i stays in range.
		for (int i = 0; i < menu.length; i++) {
			adapter.add(new SampleItem(menu[i], logo_off[i],logo_on[i]));
		}

		setListAdapter(adapter);
	}

	/**
	 * Adapter over SampleItem rows that paints the current row in the highlight colours; the 0
	 * resource id is not used for inflation, because getView inflates drawer_sx_list itself.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.drawer_sx_list, null);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);

			// The off icon is set first so that a recycled view that last showed an on icon is
			// reset; the checked branch below replaces it.
			icon.setImageResource(getItem(position).iconRes);

			ListView lv = ((ListView) parent);

			// Marks pos checked on every call before testing, so with pos 3, for example, the
			// Mappa del Salone row is drawn red with white text and the mappa_on icon.
			lv.setItemChecked(pos, true);
			if (lv.isItemChecked(position)) {
				// The checked row is red with white text; every other row gets the plain colours
				// back, so a recycled view doesn't keep them from its last use.
				title.setTextColor(Color.parseColor("#ffffff"));
				rl.setBackgroundColor(Color.parseColor("#df2018"));
				icon.setImageResource(getItem(position).iconRes_on);
			} else {
				title.setTextColor(Color.parseColor("#333333"));
				rl.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			title.setText(getItem(position).tag);

			return convertView;
		}

	}
	 
	/**
	 * One menu row: its label plus the resource ids of its off and on icons.
	 */
	private class SampleItem {
		public String tag;
		public int iconRes,iconRes_on;

		public SampleItem(String tag, int iconRes, int iconRes_on) {
			this.tag = tag;
			this.iconRes = iconRes;
			this.iconRes_on =iconRes_on;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Fragment newContent = null;

		boolean changeFragment = false;

		// Cases follow the menu order, from 0 News to 11 Login or Logout; each starts its target
		// activity and finishes the current one, so the current one leaves the back stack.
		switch (position) {
		case 0:
			Intent i = new Intent();
			i.setClass(getActivity(), Activity_News.class);
			startActivity(i);
			getActivity().finish();
			break;

		case 1:
			Intent i1 = new Intent();
			i1.setClass(getActivity(), Activity_Espositori.class);
			// The exhibitors screen receives the SQL it runs as the query extra, here all
			// exhibitors sorted by name.
			i1.putExtra("query", "SELECT * FROM exhibitors order by name");
			startActivity(i1);
			getActivity().finish();
			break;

		case 2:
			// Favourites needs a login: with the flag at 0 the tap opens Activity_Loginout
			// instead.
			if(logged==0){Intent i2 = new Intent();
			i2.setClass(getActivity(), Activity_Loginout.class);
			startActivity(i2);
			getActivity().finish();
			break;
			}else{Intent i2 = new Intent();
			i2.setClass(getActivity(), Activity_Preferiti.class);
			startActivity(i2);
			getActivity().finish();
			break;}
		case 3:
			Intent i3 = new Intent();
			i3.setClass(getActivity(), Activity_Mappa.class);
			startActivity(i3);
			getActivity().finish();
			break;

		case 4:
			// Same login rule as Favourites, applied to Photo Patch.
			if(logged==0){Intent i4 = new Intent();
			i4.setClass(getActivity(), Activity_Loginout.class);
			startActivity(i4);
			getActivity().finish();
			break;
			}else{Intent i4 = new Intent();
			i4.setClass(getActivity(), Activity_Photopatch.class);
			startActivity(i4);
			getActivity().finish();
			break;}
		case 5:
			Intent i5 = new Intent();
			i5.setClass(getActivity(), Activity_MotoLive.class);
			startActivity(i5);
			getActivity().finish();
			break;

		case 6:
			Intent i6 = new Intent();
			i6.setClass(getActivity(), Activity_Social.class);
			startActivity(i6);
			getActivity().finish();
			break;
		case 7:
			Intent i7 = new Intent();
			i7.setClass(getActivity(), Activity_FuoriSalone.class);
			startActivity(i7);
			getActivity().finish();
			break;
		case 8:
			Intent i8 = new Intent();
			i8.setClass(getActivity(), Activity_Cento.class);
			startActivity(i8);
			getActivity().finish();
			break;
		case 9:
			Intent i9 = new Intent();
			i9.setClass(getActivity(), Activity_Info.class);
			startActivity(i9);
			getActivity().finish();
			break;
		case 10:
			Intent i10 = new Intent();
			i10.setClass(getActivity(), Activity_Setting.class);
			startActivity(i10);
			getActivity().finish();
			break;
			
		// Opens the same screen whether the label reads Login or Logout.
		case 11:
			Intent i11 = new Intent();
			i11.setClass(getActivity(), Activity_Loginout.class);
			startActivity(i11);
			getActivity().finish();
			break;
		default:
			// this should not happen
			break;
		}

		if (changeFragment)
			switchFragment(newContent);
	}

	/**
	 * Hands the fragment to the host only when the host is an Activity_News; with no attached
	 * activity, or with another host, nothing happens.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof Activity_News) {
			Activity_News fca = (Activity_News) getActivity();
			fca.switchContent(fragment);
		}
	}
}

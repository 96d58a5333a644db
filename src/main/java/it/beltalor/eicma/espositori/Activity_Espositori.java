/*
 * Starts the exhibitors section at MenuSx row 1. Fragment_Espositori lists what the intent's
 * "query" extra selects, search 0 hides its results bar, and MenuDx_Espositori fills the right
 * menu.
 */
package it.beltalor.eicma.espositori;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.beltalor.eicma.SectionActivity;

public class Activity_Espositori extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		args.putString("query", getIntent().getStringExtra("query"));
		args.putInt("search", 0);
		Fragment list = new Fragment_Espositori();
		list.setArguments(args);
		setUp(1, list, new MenuDx_Espositori());
	}
}

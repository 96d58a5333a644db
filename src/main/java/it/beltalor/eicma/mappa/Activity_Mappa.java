/*
 * Starts the section at MenuSx row 3, with Fragment_Mappa as content and MenuDx_Mappa as the right
 * menu.
 */
package it.beltalor.eicma.mappa;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_Mappa extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(3, new Fragment_Mappa(), new MenuDx_Mappa());
	}
}

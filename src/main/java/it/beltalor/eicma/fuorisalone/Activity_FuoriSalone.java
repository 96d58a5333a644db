/*
 * Starts the section at MenuSx row 7 with Fragment_FuoriSalone as content and no right menu.
 */
package it.beltalor.eicma.fuorisalone;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_FuoriSalone extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(7, new Fragment_FuoriSalone(), null);
	}
}

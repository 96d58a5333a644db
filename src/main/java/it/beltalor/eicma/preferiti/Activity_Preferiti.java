/*
 * Starts the section at MenuSx row 2 with Fragment_Preferiti as content and no right menu.
 */
package it.beltalor.eicma.preferiti;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_Preferiti extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(2, new Fragment_Preferiti(), null);
	}
}

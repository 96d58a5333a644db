/*
 * Starts the section at MenuSx row 8 with Fragment_Cento as content and no right menu.
 */
package it.beltalor.eicma.cento;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_Cento extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(8, new Fragment_Cento(), null);
	}
}

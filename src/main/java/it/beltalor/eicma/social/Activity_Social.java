/*
 * Starts the section at MenuSx row 6 with Fragment_Social as content and no right menu.
 */
package it.beltalor.eicma.social;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_Social extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(6, new Fragment_Social(), null);
	}
}

/*
 * Starts the section at MenuSx row 9 with Fragment_Info as content and no right menu.
 */
package it.beltalor.eicma.info;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_Info extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(9, new Fragment_Info(), null);
	}
}

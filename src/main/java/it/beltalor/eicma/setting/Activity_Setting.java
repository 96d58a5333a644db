/*
 * Starts the section at MenuSx row 10 with Fragment_Setting as content and no right menu.
 */
package it.beltalor.eicma.setting;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;

public class Activity_Setting extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(10, new Fragment_Setting(), null);
	}
}

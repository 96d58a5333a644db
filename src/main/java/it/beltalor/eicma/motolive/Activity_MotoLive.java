/*
 * Starts the section at MenuSx row 5, with the Web fragment given the url_motolive string as its
 * "link" argument, and no right menu.
 */
package it.beltalor.eicma.motolive;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.beltalor.eicma.R;
import it.beltalor.eicma.SectionActivity;
import it.beltalor.eicma.fragment.Web;

/** The MotoLive schedule: its page in the Web fragment. */
public class Activity_MotoLive extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		args.putString("link", getString(R.string.url_motolive));
		Fragment web = new Web();
		web.setArguments(args);
		setUp(5, web, null);
	}
}

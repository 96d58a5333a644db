package it.beltalor.eicma.loginout;

import android.os.Bundle;

import it.beltalor.eicma.SectionActivity;
import it.beltalor.eicma.utils.Database;

public class Activity_Loginout extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened from the Logout row (logged=1) this logs out; otherwise logged is 0 already.
		new Database(this).getWritableDatabase().execSQL("UPDATE settings SET logged=0");
		// 11 is the Login/Logout row in MenuSx. The login fragment opens after the flag is
		// cleared.
		setUp(11, new Fragment_LoginEicma(), null);
	}
}

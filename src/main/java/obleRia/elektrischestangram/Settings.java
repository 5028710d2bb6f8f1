/*
 * Shows the app's settings screen, whose entries come from the XML resource R.xml.prefernces.
 */
package obleRia.elektrischestangram;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefernces);
	}
}

package com.valvivel.unacanzonealgiorno;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Impostazioni: la scelta dei generi (ScegliGeneriActivity) e l'account Facebook (LoginActivity),
 * aperti dagli intent di R.xml.preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

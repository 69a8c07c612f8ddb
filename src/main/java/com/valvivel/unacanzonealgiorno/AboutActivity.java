/*
 * Shows the about screen and, from its button, opens a market search for other apps, with a short
 * toast when no app can handle the market link.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Informazioni sull'app, il contatto e le altre app dello sviluppatore.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
	}

	/**
	 * startActivity throws ActivityNotFoundException when nothing handles the market: scheme, and
	 * the catch turns that into a toast instead of a crash.
	 */
	public void onOtherFromDeveloper(View view) {
		Uri uri = Uri.parse("market://search?q=pub:Valvivel");
		Log.i("UNACANZONE", "Trying to go to market on: " + uri);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.errore_market), Toast.LENGTH_SHORT).show();
		}
	}
}

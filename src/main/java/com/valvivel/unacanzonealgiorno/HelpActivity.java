/*
 * Walks the user through four tutorial backgrounds, one per press of the button wired to skip; the
 * last press closes the activity.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class HelpActivity extends Activity {
	/**
	 * Page index: 0 inizio, 1 generi, 2 funzioni, 3 share; onCreate resets it to 0.
	 */
	private int mode = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		mode = 0;
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_help);
		layout.setBackgroundResource(R.drawable.inizio);
    }
	
	/**
	 * Each call advances one page; reaching page 3 relabels the button, and the following call
	 * finishes the activity.
	 */
	public void skip(View view){
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_help);
		if (mode==0)
		{
			mode = 1;
			layout.setBackgroundResource(R.drawable.generi);
		}
		else if (mode==1)
		{
			mode = 2;
			layout.setBackgroundResource(R.drawable.funzioni);
		}
		else  if (mode==2)
		{
			mode = 3;
			layout.setBackgroundResource(R.drawable.share);
			Button avanti = (Button) findViewById(R.id.avanti);
			avanti.setText(getResources().getString(R.string.inizia_tutorial));
		}
		else if (mode==3)
		{
			this.finish();
		}
	}
	
}

package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class HelpActivity extends Activity {
	private int mode = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		mode = 0;
		RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.layout_help);
		linearLayout.setBackgroundResource(R.drawable.inizio);
    }
	
	public void skip(View view){
		RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.layout_help);
		if (mode==0)
		{
			mode = 1;
			linearLayout.setBackgroundResource(R.drawable.generi);
		}
		else if (mode==1)
		{
			mode = 2;
			linearLayout.setBackgroundResource(R.drawable.funzioni);
		}
		else  if (mode==2)
		{
			mode = 3;
			linearLayout.setBackgroundResource(R.drawable.share);
			Button tx = (Button) findViewById(R.id.avanti);
			tx.setText(getResources().getString(R.string.inizia_tutorial));
		}
		else if (mode==3)
		{
			this.finish();
		}
	}
	
}

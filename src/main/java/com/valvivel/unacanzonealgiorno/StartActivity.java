/*
 * Start screen that hands control to Manager after a leftward swipe or a call to onStart. Both
 * paths set Manager.non_mi_piace to false and Manager.handle to this activity before calling
 * Manager.leggiImpostaz. onTouch runs a small state machine over mode and prev_x: a touch in the
 * right half of the screen arms it, and the gesture completes when the finger moves left past the
 * middle. On first launch a stored preference flag opens HelpActivity once, and the options menu
 * opens the settings, about, tutorial and store pages.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class StartActivity extends Activity implements  View.OnTouchListener  {

	/**
	 * Gesture states held in mode: NONE, armed by a touch in the right half, or completed within
	 * the current gesture.
	 */
	private static final int NONE = 0;
	private static final int START_RIGHT = 1;
	private static final int END_LEFT = 2;
	/**
	 * Static like WIDTH, so shared by every instance of the activity; onCreate sets WIDTH from the
	 * display width, and onTouch needs it set.
	 */
	private static int mode=NONE;
	private static float WIDTH;
	private float prev_x;		//indica la posizione dell'ultimo movimento effettuato
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.start_layout);
		prev_x=getWindowManager().getDefaultDisplay().getWidth();
		WIDTH=getWindowManager().getDefaultDisplay().getWidth()	;
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.layout_start_activity);
		View freccia=findViewById(R.id.freccia_1);
		Animation animation=AnimationUtils.loadAnimation(this,R.anim.translate_left);
		freccia.startAnimation(animation);
		layout.setOnTouchListener(this);
		
		//---------------First boot?---------------------//
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key defaults to true, so a fresh install sees the help screen; commit writes
		// false synchronously before HelpActivity starts, so later launches skip it.
		boolean first_boot=prefs.getBoolean("first_boot", true);
		Log.d("UNACANZONE", "First Boot? "+first_boot );
		if(first_boot){
			SharedPreferences.Editor edit=prefs.edit();
			edit.putBoolean("first_boot", false);
			edit.commit();
			Intent intent_help=new Intent(this,HelpActivity.class);
			startActivity(intent_help);
		}
			
		//-----------------------------------------------//
	
	}
		
	public void onStart(View view){
		
		Manager.non_mi_piace=false;
		Manager.handle=this;
		
		Manager.leggiImpostaz();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			// Masking drops the pointer index, so events from a second finger land in the POINTER
			// cases, which do nothing.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				float x=event.getX();
				//-------Gestione del posizionamento del dito per l'attivazione slide-----//
				if(x>WIDTH/2){
					mode = START_RIGHT;
					prev_x=event.getX();
				}
				else
					mode=NONE;
				//------------------------------------------------------------//
				break;
				}	
			case MotionEvent.ACTION_POINTER_DOWN: {
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x=event.getX();
				// Continuing that example, a move from 560 to 520 fires: mode is START_RIGHT, 520
				// is left of the previous sample, and 520 is below 540. Only the last step is
				// compared, so the move that crosses the middle must itself go left.
				if((mode == START_RIGHT) && (x<prev_x) && (x<WIDTH/2)){	//dito trascinato verso sinistra oltre la metà dello schermo
					
					// Leaving START_RIGHT stops later moves in the same gesture from calling
					// Manager again.
					mode=END_LEFT;
					prev_x=WIDTH;									//riazzero prev_x per indicare che il gesto è finito
					Manager.non_mi_piace=false;
					Manager.handle=this;
					
					Manager.leggiImpostaz();
				}
				else 
					prev_x=x;
				//-------------------------------------------------------------------------//
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Any lift without a completed swipe shows the hint toast and restarts the arrow
				// animation.
				if(mode!=END_LEFT){
					Toast.makeText(this,getResources().getString(R.string.swipe_left),Toast.LENGTH_SHORT).show();
					View freccia=findViewById(R.id.freccia_1);
					Animation animation=AnimationUtils.loadAnimation(this,R.anim.translate_left);
					freccia.startAnimation(animation);
				}
				prev_x=WIDTH;
				mode=NONE;
				break;
				}
			// Only mode is reset; prev_x keeps its last value until the next touch or lift.
			case MotionEvent.ACTION_CANCEL: {
				mode=NONE;
				break;
			}
				
			}
		}
		catch(IllegalArgumentException e){
			// Returning false here leaves the event unconsumed.
			Log.e("UNACANZONE","irregular argument exception in touch event!");
			return false;
		}
		
		// Returning true for ACTION_DOWN keeps the MOVE and UP events of the gesture coming to
		// this listener.
		return true; }
	
	/**Funzione richiamata per creare il menu delle opzioni
	 * definito in formato xml*/
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
    }
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
		
    switch (item.getItemId()) {
        case R.id.menu_settings:
            Intent intent = new Intent(this,SettingsActivity.class);
            startActivity(intent);
            return true;
        case R.id.menu_about:    
            Intent intent4 = new Intent(this,AboutActivity.class);
            startActivity(intent4);
            return true;
        case R.id.menu_rate:
            // ActivityNotFoundException is thrown when no installed app handles the market scheme,
            // and it is shown as a toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
        	Log.i("UNACANZONE", "Trying to go to market on: "+uri);
        	final Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
            try {
            	startActivity(goToMarket);
            }
            catch(ActivityNotFoundException e){
            	Toast.makeText(this,getResources().getString(R.string.errore_market), Toast.LENGTH_SHORT).show();
            }
            return true;
        case R.id.menu_tutorial:
            Intent intent5 = new Intent(this,HelpActivity.class);
            startActivity(intent5);
            return true;
        case R.id.premium_version:
        	uri = Uri.parse("market://details?id=com.valvivel.unacanzonealgiornopremium");
        	Log.i("UNACANZONE", "Trying to go to market on: "+uri);
        	Intent goToMarket2 = new Intent(Intent.ACTION_VIEW,uri);
            try {
            	startActivity(goToMarket2);
            }
            catch(ActivityNotFoundException e){
            	Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_SHORT).show();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
}
}

/*
 * Lets the user choose which genre lists are active through a multi-choice dialog that cannot be
 * cancelled, then stores one position for each list in the default shared preferences. onCreate
 * loads each list's stored int into positions and checkedItems, then opens the dialog. Item clicks
 * edit generi_selezionati, and OK calls salva_valori before finishing. All state is static and
 * reached through handle, so onCreate must run first.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

/**
 * Attività per la scelta dei generi
 */
public class ScegliGeneriActivity extends Activity {

	public static ScegliGeneriActivity handle;
	public static boolean[] checkedItems;
	/**
	 * Stored position for each list, with -1 marking a genre that is switched off.
	 */
	private static int[] positions;
	public static ArrayList<Integer> generi_selezionati;
	
	/** Chiamato quando l'attività viene creata */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		handle = this;	
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		positions = new int[Manager.NUM_LISTS];
		checkedItems = new boolean[Manager.NUM_LISTS];
		for (int i=0;i<Manager.NUM_LISTS;i++){
			
			// A list with no saved value reads as -1, so it starts unchecked.
			positions[i] = preferences.getInt(Manager.LIST_NAME[i], -1);
			if (positions[i] != -1) checkedItems[i] = true;
			else checkedItems[i] = false;
			Log.d("UNACANZONE", "Lista:"+Manager.LIST_NAME[i]+" pref:"+positions[i]);
			
		}
		
		onCreateDialog();
		
	}
	
	/** Preparazione della finestra di dialogo contenente l'elenco dei generi */
	public static void onCreateDialog() {
		
		// The selection is rebuilt from checkedItems each time the dialog is built.
		generi_selezionati = new ArrayList<Integer>();
		// La selezione parte dagli elementi spuntati nel dialogo
		for (int i=0;i<Manager.NUM_LISTS;i++){
			if (checkedItems[i]) {
				generi_selezionati.add(i);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(handle);
		builder.setCancelable(false);
		builder.setTitle(handle.getResources().getString(R.string.choose_genre))
		.setMultiChoiceItems(R.array.generi, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which, boolean isChecked) {
				// A checked item is added only once; Integer.valueOf makes remove work by value
				// rather than by index.
				if (isChecked && !generi_selezionati.contains(which)) {
	                // If the user checked a new item, add it to the selected items
					generi_selezionati.add(which);
	            } else if (generi_selezionati.contains(which)) {
	                // Else, if the item is already in the array, remove it 
	                generi_selezionati.remove(Integer.valueOf(which));
	            }
			}
		})
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Log.d("UNACANZONE", "Selezione generi effettuata...");
				// An empty selection shows a toast and rebuilds the dialog, so at least one genre
				// is chosen before anything is saved.
				if (generi_selezionati.isEmpty()) {
					Toast.makeText(handle, handle.getResources().getString(R.string.generi_error), Toast.LENGTH_SHORT).show();
					ScegliGeneriActivity.onCreateDialog();
				}
				else {
					salva_valori();
					handle.finish();
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				handle.finish();
			}
		});
		builder.create();
		builder.show();
		
	}
	
	/** Salvataggio nelle preferenze delle posizioni dei generi scelti */
	public static void salva_valori() {
		
		Random r = new Random();
		for (int i=0;i<Manager.NUM_LISTS;i++){
			// Lists that were already selected keep their position. A newly selected list draws
			// one in the range from 0 to LISTS_LENGTH[i] minus 1; a length of 50 gives 0 to 49.
			if (generi_selezionati.contains(i) && positions[i] == -1) {
				positions[i] = r.nextInt(Manager.LISTS_LENGTH[i]);
				Log.d("UNACANZONE", "Eletta posizione"+positions[i]+"per lista"+i);
			}
			else if (!generi_selezionati.contains(i) && positions[i] != -1) {
				// A deselected list goes back to -1, so it is stored as unchecked.
				positions[i] = -1;
			}
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(handle).edit();
		for (int i=0;i<Manager.NUM_LISTS;i++) {
			Log.d("UNACANZONE", "Lista:"+Manager.LIST_NAME[i]+" pref:"+positions[i]);
			editor.putInt(Manager.LIST_NAME[i], positions[i]);
		}
		// commit writes the values synchronously, before OK calls finish.
		editor.commit();
	}
	
}

/*
 * Chooses the song of the day from eight song lists and keeps the choice in default preferences.
 * leggiImpostaz loads a position for each list plus a direction and a step. If no list has a
 * position yet, primo_avvio asks for genres, and eleggi_valori then draws random starts and calls
 * canzone_di_oggi. canzone_di_oggi advances one chosen list on a new day, in test mode or after a
 * dislike, and otherwise reloads the saved song. It then either starts MainActivity or redraws it
 * through MainActivity.update; all state is static, and handle must be set first.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Manager {

	// dichiarazione numeri liste
	public static final int NUM_LISTS = 8;
	/**
	 * Activity used for preferences, dialogs and starting MainActivity; on the dislike path it is
	 * cast to MainActivity.
	 */
	public static Activity handle;
	/**
	 * Lengths of the eight lists in List, in the same order as LIST_NAME, whose entries are also
	 * the preference keys for each list's position.
	 */
	public static final int[] LISTS_LENGTH = { List.list1.length,
			List.list2.length, List.list3.length, List.list4.length,
			List.list5.length, List.list6.length, List.list7.length,
			List.list8.length };
	public static final String[] LIST_NAME = { "list1", "list2", "list3",
			"list4", "list5", "list6", "list7", "list8" };
	/**
	 * Current index for each list; -1 marks a list the user did not select, and such a list is
	 * never picked.
	 */
	public static int[] positions = { -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Direction of travel, 1 or -1, and step, 1 or 2 once eleggi_valori has run; both default to
	 * 1.
	 */
	public static int verso = 1;
	public static int salto = 1;
	/**
	 * Day of year and year of the last pick, -1 before any pick, so the first check always counts
	 * as a new day.
	 */
	public static int day = -1;
	public static int year = -1;
	public static boolean test = false;
	public static boolean non_mi_piace = false;
	private static ArrayList<Integer> generi_selezionati;

	// Metodo che legge le impostazioni salvate
	public static void leggiImpostaz() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(handle);
		// Control showing
		int control = 0;
		// The sum of list lengths is only logged.
		for (int i = 0; i < LISTS_LENGTH.length; i++) {
			control = control + LISTS_LENGTH[i];
			Log.i("UNACANZONE", "Canzoni in lista" + i + "=" + LISTS_LENGTH[i]);
		}
		Log.i("UNACANZONE", "Totale canzoni:" + control);
		// End control
		for (int i = 0; i < NUM_LISTS; i++) {
			positions[i] = prefs.getInt(LIST_NAME[i], -1);
		}
		day = prefs.getInt("date", -1);
		year = prefs.getInt("year", -1);
		verso = prefs.getInt("verso", 1);
		salto = prefs.getInt("salto", 1);
		Log.i("UNACANZONE", "Data salvata:" + day);

		// Any saved position means genres were already chosen, so the daily pick runs; if all
		// positions are -1, the genre dialog opens instead.
		for (int i = 0; i < positions.length; i++) {
			if (positions[i] != -1) {
				canzone_di_oggi();
				return;
			}
		}

		primo_avvio();
	}

	// Metodo che sceglie la canzone di oggi spostandosi con verso e salto
	public static void canzone_di_oggi() {
		// check for a new day
		Calendar c = Calendar.getInstance();
		int current_day = c.get(Calendar.DAY_OF_YEAR);
		int current_year = c.get(Calendar.YEAR);
		Log.i("UNACANZONE", "Data attuale:" + current_day);
		// Either a later day of the year or a later year counts as a new day; the year test covers
		// day of year restarting, so a saved day of 365 followed by day 1 still passes.
		if ((current_day > day) || (current_year > year) || test
				|| non_mi_piace) {
			// count the non empty lists
			int d = 0;
			// d counts selected lists; Random.nextInt rejects zero, and leggiImpostaz calls this
			// only after finding at least one saved position.
			for (int i = 0; i < NUM_LISTS; i++) {
				if (positions[i] != -1) {

					d = d + 1;
				}
			}
			// pick a random one of the non empty lists
			Random rand = new Random();
			int salta = rand.nextInt(d);
			int lista_scelta = -1;
			// Picks the salta-th selected list: salta is decremented only on selected lists, and
			// the list where it was 0 before decrementing wins. With positions {5, -1, 3, ...} and
			// salta 1, list 0 brings it to 0 and list 2 is chosen; later lists see negative
			// values.
			for (int x = 0; x < NUM_LISTS; x++) {
				if (positions[x] != -1 && salta-- == 0) {
					lista_scelta = x;
				}
			}
			Log.d("UNACANZONE", "Lista scelta=" + lista_scelta);

			int canzone;
			// Steps salto places in direction verso, wrapping once around the list. With verso -1,
			// position 1, salto 2 and length 10, the result -1 becomes 9. With verso 1, position
			// 9, salto 2 and length 10, the result 11 becomes 1.
			if (verso == -1) {
				Log.d("UNACANZONE", "parto da:" + positions[lista_scelta]);
				canzone = positions[lista_scelta] - salto;
				if (canzone < 0) {
					canzone = positions[lista_scelta] - salto
							+ LISTS_LENGTH[lista_scelta];
				}
			} else {
				Log.d("UNACANZONE", "parto da:" + positions[lista_scelta]);
				canzone = positions[lista_scelta] + salto;
				if (canzone >= LISTS_LENGTH[lista_scelta]) {
					canzone = positions[lista_scelta] + salto
							- LISTS_LENGTH[lista_scelta];
				}
			}
			Log.d("UNACANZONE", "Scelta canzone=" + canzone);
			// salva la canzone
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(handle).edit();
			// The choice is saved both as today's song and as that list's new position, so the
			// next step starts from it; commit writes it before the branches below read
			// preferences again.
			editor.putInt("today_song_list", lista_scelta);
			editor.putInt("today_song_num", canzone);
			editor.putInt(LIST_NAME[lista_scelta], canzone);
			// update date to read the next song for another full day
			editor.putInt("date", current_day);
			editor.putInt("year", current_year);
			editor.commit();
			// start main activity
			if (non_mi_piace) {
				editor = PreferenceManager.getDefaultSharedPreferences(handle)
						.edit();
				int non_mi_piace_val = (PreferenceManager
						.getDefaultSharedPreferences(handle)
						.getInt("nonMiPiace_value", 0));
				editor.putInt("nonMiPiace_value", (non_mi_piace_val + 1));
				Log.i("UNACANZONE",
						"Rilevata pressione non mi piace salvo nuovo valore di click:"
								+ (non_mi_piace_val + 1));
				editor.commit();
				Log.d("UNACANZONE", "Aggiorno main_activity");
				// update the static variable in main activity
				MainActivity.today_song = Util.get_song_from_list(canzone,
						lista_scelta);
				MainActivity.update((MainActivity) handle);
			} else {
				// reset number of not like for a new day
				Log.i("UNACANZONE",
						"New day quindi azzero i click sui non mi piace");
				editor = PreferenceManager.getDefaultSharedPreferences(handle)
						.edit();
				editor.putInt("nonMiPiace_value", 0);
				editor.commit();
				MainActivity.today_song = Util.get_song_from_list(canzone,
						lista_scelta);
				handle.startActivity(new Intent(handle, MainActivity.class));

			}

		} else {
			// Same day with no forced pick: the saved list and index are reloaded and no position
			// moves.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(handle);
			int lista_scelta = prefs.getInt("today_song_list", -1);
			int canzone = prefs.getInt("today_song_num", -1);
			// update the static variable in main activity
			MainActivity.today_song = Util.get_song_from_list(canzone,
					lista_scelta);
			handle.startActivity(new Intent(handle, MainActivity.class));

		}
	}

	// chiamato se nulla è stato impostato
	public static void primo_avvio() {
		Log.d("UNACANZONE", "Scelta generi...attendo input utente");
		onCreateDialog();

	}

	// Metodo che eleggie i valori di partenza
	public static void eleggi_valori() {
		// elegge il generi selezionati
		Random rand = new Random();
		// Lists whose index is in the genre selection get a random start from 0 to length-1; the
		// others keep their current value, which is -1 on a first run.
		for (int i = 0; i < NUM_LISTS; i++) {
			if (generi_selezionati.contains(i)) {
				positions[i] = rand.nextInt(LISTS_LENGTH[i]);
				Log.d("UNACANZONE", "Eletta posizione" + positions[i]
						+ "per lista" + i);
			}
		}
		// elegge verso e salto
		int temp = rand.nextInt(2);

		// verso becomes -1 or 1 with equal chance; salto becomes 1 or 2.
		if (temp == 0) {
			verso = -1;
		} else {
			verso = 1;
		}
		salto = rand.nextInt(2) + 1;

		Log.d("UNACANZONE", "Eletti: verso=" + verso + " salto=" + salto);
		// salva su preferences
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(handle).edit();
		// All eight positions are saved, -1 included, before canzone_di_oggi runs; on a first run
		// day is -1, so that call always makes a fresh pick.
		for (int i = 0; i < NUM_LISTS; i++) {
			editor.putInt(LIST_NAME[i], positions[i]);
		}
		editor.putInt("verso", verso);
		editor.putInt("salto", salto);

		editor.commit();
		// reawake method
		canzone_di_oggi();
	}

	public static void onCreateDialog() {
		// The selection starts empty each time the dialog opens, and each checked item's index in
		// R.array.generi is later used as a list index.
		generi_selezionati = new ArrayList<Integer>();
		AlertDialog.Builder builder = new AlertDialog.Builder(handle);
		builder.setTitle(
				handle.getResources().getString(R.string.choose_genre))
				.setMultiChoiceItems(R.array.generi, null,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Checking adds the item index; unchecking removes it through
								// Integer.valueOf, so remove drops that value rather than the
								// element at that position.
								if (isChecked) {
									// If the user checked the item, add it to
									// the selected items
									generi_selezionati.add(which);
								} else if (generi_selezionati.contains(which)) {
									// Else, if the item is already in the
									// array, remove it
									generi_selezionati
											.remove(Integer.valueOf(which));
								}
							}
						})
				// Set the action buttons
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK, so write for today selection
						Log.d("UNACANZONE",
								"Selezione generi effettuata...");

						// OK with nothing checked shows a toast and reopens the dialog. Cancel
						// does nothing, so no positions are stored and the dialog returns the next
						// time leggiImpostaz runs.
						if (generi_selezionati.isEmpty()) {
							Toast.makeText(
									Manager.handle,
									Manager.handle.getResources().getString(
											R.string.generi_error),
									Toast.LENGTH_SHORT).show();
							onCreateDialog();
						} else {
							eleggi_valori();
						}

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		builder.create();
		builder.show();

	}

}

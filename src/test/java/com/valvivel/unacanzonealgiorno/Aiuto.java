package com.valvivel.unacanzonealgiorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tests' shared steps. */
public class Aiuto {

	/** Clears what the app keeps in static fields, as a new process would. */
	public static void azzera() {
		MainActivity.today_song = null;
		Manager.test = false;
		Manager.non_mi_piace = false;
		LoginActivity.publish = false;
		SearchYoutube.startShare = false;
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.posts.clear();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Launches StartActivity once the tutorial has been seen. */
	public static StartActivity start() {
		prefs().edit().putBoolean("first_boot", false).commit();
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Saves song canzone of list lista as today's, taps the start text and opens the screen it starts. */
	public static MainActivity apri(int lista, int canzone) {
		Calendar c = Calendar.getInstance();
		prefs().edit().putInt(Manager.LIST_NAME[lista], canzone).putInt("date", c.get(Calendar.DAY_OF_YEAR))
				.putInt("year", c.get(Calendar.YEAR)).putInt("today_song_list", lista).putInt("today_song_num", canzone).commit();
		StartActivity start = start();
		start.findViewById(R.id.txt_start).performClick();
		return Robolectric.buildActivity(MainActivity.class, avviata(start, MainActivity.class)).setup().get();
	}

	/** The intent that the activity started last, checked to be for the given class. */
	public static Intent avviata(Activity activity, Class<?> classe) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the main looper until the condition holds, while the app's tasks work. */
	public static void aspetta(BooleanSupplier condizione) throws InterruptedException {
		boolean vera = condizione.getAsBoolean();
		for (int i = 0; i < 400 && !vera; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			vera = condizione.getAsBoolean();
		}
		assertTrue(vera);
	}

	/** Waits for the next activity that the given one starts. */
	public static Intent aspettaAvviata(Activity activity) throws InterruptedException {
		final Intent[] avviata = new Intent[1];
		aspetta(() -> (avviata[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return avviata[0];
	}

	/** MainActivity's cover task. */
	public static AsyncTask<?, ?, ?> copertina(MainActivity main) throws Exception {
		Field f = MainActivity.class.getDeclaredField("download_image_task");
		f.setAccessible(true);
		return (AsyncTask<?, ?, ?>) f.get(main);
	}

	public static String testo(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Presses a dialog's button and lets the dialog hand the press on. */
	public static void premi(AlertDialog dialogo, int bottone) {
		dialogo.getButton(bottone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests the start screen through the shared preferences that record the chosen genres, the song
 * position in each list, the direction ("verso"), the step ("salto") and the saved day. The first
 * launch opens the tutorial, and the tutorial has four pages. The first tap on start asks for
 * genres and opens the song of the day. A later day moves the position of the chosen list by salto
 * in the direction of verso, wrapping at either end. The tests also cover the swipe gesture and
 * the options menu.
 */
package com.valvivel.unacanzonealgiorno;

import static com.valvivel.unacanzonealgiorno.Aiuto.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.ServerWeb;

/** The start screen, the tutorial, the genre choice and the song of the day. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void prepara() {
		azzera();
	}

	@Test
	public void primoAvvioApreIlTutorialUnaVolta() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valvivel.unacanzonealgiorno");
		// create() without setup is enough for onCreate to start the arrow animation and launch
		// HelpActivity on the first boot.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).create().get();
		assertEquals(700, start.findViewById(R.id.freccia_1).getAnimation().getDuration());
		avviata(start, HelpActivity.class);
		assertFalse(prefs().getBoolean("first_boot", true));
		// A second launch, after first_boot has been saved as false, starts no activity.
		assertNull(shadowOf(Robolectric.buildActivity(StartActivity.class, launcher).setup().get()).getNextStartedActivity());
	}

	@Test
	public void tutorialInQuattroPagine() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		View pagina = help.findViewById(R.id.layout_help);
		Button avanti = (Button) help.findViewById(R.id.avanti);
		// Each page shows its background, and one click on the button moves to the next page. Four
		// clicks go through all four pages.
		for (int sfondo : new int[] { R.drawable.inizio, R.drawable.generi, R.drawable.funzioni, R.drawable.share }) {
			assertEquals(sfondo, shadowOf(pagina.getBackground()).getCreatedFromResId());
			assertFalse(help.isFinishing());
			avanti.performClick();
		}
		assertEquals(testo(R.string.inizia_tutorial), avanti.getText());
		// After the fourth click the button text has changed and the activity is finishing.
		assertTrue(help.isFinishing());
	}

	@Test
	public void canzoneDelGiorno() throws Exception {
		StartActivity start = start();
		start.findViewById(R.id.txt_start).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(testo(R.string.choose_genre), shadowOf(dialogo).getTitle());
		// There are eight genres, so the dialog items 0 to 7 map to the keys list1 to list8.
		assertEquals(8, dialogo.getListView().getCount());
		assertEquals("Italian", dialogo.getListView().getItemAtPosition(7));
		// OK with no genre: the error and the dialog again
		premi(dialogo, AlertDialog.BUTTON_POSITIVE);
		assertEquals(testo(R.string.generi_error), ShadowToast.getTextOfLatestToast());
		// A refused OK shows a new dialog instance. The assignment inside the assertion moves the
		// test on to that new dialog.
		assertNotSame(dialogo, dialogo = ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(dialogo).clickOnItem(2);
		shadowOf(dialogo).clickOnItem(5);
		premi(dialogo, AlertDialog.BUTTON_POSITIVE);
		Intent main = avviata(start, MainActivity.class);
		int lista = prefs().getInt("today_song_list", -1);
		// Items 2 and 5 are list3 and list6, so the song comes from either zero-based list 2 or
		// list 5.
		assertTrue(lista == 2 || lista == 5);
		assertEquals(-1, prefs().getInt("list1", 0));
		assertNotEquals(-1, prefs().getInt("list3", -1));
		assertNotEquals(-1, prefs().getInt("list6", -1));
		// The first choice also picks a random direction of +1 or -1 and a step of 1 or 2.
		assertEquals(1, Math.abs(prefs().getInt("verso", 0)));
		assertTrue(prefs().getInt("salto", 0) == 1 || prefs().getInt("salto", 0) == 2);
		String canzone = MainActivity.today_song.toString();
		ServerWeb server = Avvio.prepara();
		try {
			MainActivity schermo = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			assertEquals(MainActivity.today_song.getTitle(), ((TextView) schermo.findViewById(R.id.title_textview)).getText());
			assertEquals(MainActivity.today_song.getArtist(), ((TextView) schermo.findViewById(R.id.artist_textview)).getText());
		} finally {
			server.ferma();
		}
		// the same day, the same song
		MainActivity.today_song = null;
		start().findViewById(R.id.txt_start).performClick();
		assertEquals(canzone, MainActivity.today_song.toString());
	}

	@Test
	public void annullaNonSalvaNulla() {
		StartActivity start = start();
		start.findViewById(R.id.txt_start).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialogo).clickOnItem(0);
		premi(dialogo, AlertDialog.BUTTON_NEGATIVE);
		// After Cancel, list1 is not even written, so contains() is false.
		assertFalse(prefs().contains("list1"));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** Saves a position of list3, moves the saved date back a day and starts: the song picked. */
	private static int nuovoGiorno(int posizione, int verso, int salto, int giorniFa) {
		Calendar c = Calendar.getInstance();
		prefs().edit().putInt("list3", posizione).putInt("verso", verso).putInt("salto", salto)
				.putInt("date", c.get(Calendar.DAY_OF_YEAR) - giorniFa).putInt("year", c.get(Calendar.YEAR)).commit();
		start().findViewById(R.id.txt_start).performClick();
		return prefs().getInt("today_song_num", -2);
	}

	@Test
	public void nuovoGiornoSaltaNelVerso() {
		int lunghezza = Manager.LISTS_LENGTH[2];
		// Worked example: position 10 with verso 1 and salto 2 gives 12, and the new position is
		// written back to list3.
		assertEquals(12, nuovoGiorno(10, 1, 2, 1));
		assertEquals(12, prefs().getInt("list3", -1));
		assertEquals(2, prefs().getInt("today_song_list", -1));
		// Wrap forward: (L-1)+2 gives 1, where L is the length of list3.
		assertEquals(1, nuovoGiorno(lunghezza - 1, 1, 2, 1));
		assertEquals(9, nuovoGiorno(10, -1, 1, 1));
		// Wrap backward: 1-2 gives -1, which becomes L-1.
		assertEquals(lunghezza - 1, nuovoGiorno(1, -1, 2, 1));
		// Each list3 entry holds fields separated by '%', and the second field is the title.
		assertEquals(List.list3[lunghezza - 1].split("%")[1].trim(), MainActivity.today_song.getTitle());
		// today again: the song stays, unless test mode is on
		prefs().edit().putInt("today_song_num", 5).commit();
		// On the same day the stored today_song_num (5) is returned without moving from position
		// 10.
		assertEquals(5, nuovoGiorno(10, 1, 1, 0));
		Manager.test = true;
		// With Manager.test on, even the same day advances: 10+1 gives 11.
		assertEquals(11, nuovoGiorno(10, 1, 1, 0));
	}

	@Test
	public void ogniGenereSceltoSuona() {
		// list6 set to 0, together with list3 set by nuovoGiorno, makes two chosen genres. Over 30
		// new days both must be picked, and no other list.
		prefs().edit().putInt("list6", 0).commit();
		Set<Integer> liste = new HashSet<Integer>();
		for (int giorno = 0; giorno < 30; giorno++) {
			nuovoGiorno(0, 1, 1, 1);
			liste.add(prefs().getInt("today_song_list", -1));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 5)), liste);
	}

	private static void tocca(View view, int azione, float x) {
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, so every event
		// is at y=100 and only x varies.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, azione, x, 100, 0));
	}

	@Test
	public void gestoVersoSinistra() {
		StartActivity start = start();
		View layout = start.findViewById(R.id.layout_start_activity);
		float larghezza = start.getWindowManager().getDefaultDisplay().getWidth();
		// from the right half, lifted before the middle
		tocca(layout, MotionEvent.ACTION_DOWN, larghezza * 0.8f);
		tocca(layout, MotionEvent.ACTION_MOVE, larghezza * 0.6f);
		tocca(layout, MotionEvent.ACTION_UP, larghezza * 0.6f);
		assertEquals(testo(R.string.swipe_left), ShadowToast.getTextOfLatestToast());
		// from the left half
		ShadowToast.reset();
		// A swipe that starts in the left half never opens the dialog, even though it moves left.
		tocca(layout, MotionEvent.ACTION_DOWN, larghezza * 0.3f);
		tocca(layout, MotionEvent.ACTION_MOVE, larghezza * 0.1f);
		tocca(layout, MotionEvent.ACTION_UP, larghezza * 0.1f);
		assertEquals(testo(R.string.swipe_left), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// from the right half past the middle: the genre dialog, and no hint
		ShadowToast.reset();
		// Going from 0.8 to 0.4 crosses the middle of the screen, which opens the genre dialog
		// with no hint.
		tocca(layout, MotionEvent.ACTION_DOWN, larghezza * 0.8f);
		tocca(layout, MotionEvent.ACTION_MOVE, larghezza * 0.4f);
		tocca(layout, MotionEvent.ACTION_UP, larghezza * 0.4f);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void menuDelleOpzioni() {
		StartActivity start = start();
		Menu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		// The menu has five items: tutorial, settings, about, rate and the premium version.
		assertEquals(5, menu.size());
		assertEquals(testo(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle());
		shadowOf(start).clickMenuItem(R.id.menu_tutorial);
		avviata(start, HelpActivity.class);
		shadowOf(start).clickMenuItem(R.id.menu_settings);
		avviata(start, SettingsActivity.class);
		shadowOf(start).clickMenuItem(R.id.menu_about);
		avviata(start, AboutActivity.class);
		shadowOf(start).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=com.valvivel.unacanzonealgiorno", shadowOf(start).getNextStartedActivity().getDataString());
		shadowOf(start).clickMenuItem(R.id.premium_version);
		assertEquals("market://details?id=com.valvivel.unacanzonealgiornopremium", shadowOf(start).getNextStartedActivity().getDataString());
		// Once unresolved Intents throw, the rate item falls back to the market error toast.
		shadowOf(start.getApplication()).checkActivities(true);
		shadowOf(start).clickMenuItem(R.id.menu_rate);
		assertEquals(testo(R.string.errore_market), ShadowToast.getTextOfLatestToast());
	}
}

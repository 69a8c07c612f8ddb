/*
 * Tests the settings list, the genre-choice dialog and the About screen under Robolectric, reading
 * the outcome from the shared preferences returned by prefs(). Each test starts from the same
 * saved state, with list1 at 5 and list3 at 7. A genre counts as chosen when its listN key holds a
 * position, and as unchosen when the key holds -1.
 */
package com.valvivel.unacanzonealgiorno;

import static com.valvivel.unacanzonealgiorno.Aiuto.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (genres and the Facebook account) and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void prepara() {
		// The two saved positions below make dialog items 0 and 2 (list1, list3) start checked and
		// item 4 (list5) unchecked.
		azzera();
		prefs().edit().putInt("list1", 5).putInt("list3", 7).commit();
	}

	@Test
	public void impostazioni() {
		StartActivity start = start();
		shadowOf(start).clickMenuItem(R.id.menu_settings);
		// avviata returns the Intent that the menu click started, so SettingsActivity is built
		// from the same Intent the app sent.
		SettingsActivity impostazioni = Robolectric.buildActivity(SettingsActivity.class, avviata(start, SettingsActivity.class)).setup().get();
		// Runs the work posted to the main looper so the list adapter is filled before it is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView voci = impostazioni.getListView();
		assertEquals(2, voci.getCount());
		// Entry 0 opens the genre chooser and entry 1 opens the login screen.
		voci.performItemClick(null, 0, 0);
		avviata(impostazioni, ScegliGeneriActivity.class);
		voci.performItemClick(null, 1, 0);
		avviata(impostazioni, LoginActivity.class);
	}

	private static AlertDialog generi() {
		Robolectric.buildActivity(ScegliGeneriActivity.class).setup();
		// ScegliGeneriActivity shows its dialog during setup, so the latest dialog is its one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sceltaDeiGeneri() {
		AlertDialog dialogo = generi();
		assertTrue(dialogo.getListView().isItemChecked(0));
		assertTrue(dialogo.getListView().isItemChecked(2));
		assertFalse(dialogo.getListView().isItemChecked(4));
		// These clicks toggle the items: 0 becomes unchecked and 4 becomes checked, leaving genres
		// 3 and 5.
		shadowOf(dialogo).clickOnItem(0);
		shadowOf(dialogo).clickOnItem(4);
		premi(dialogo, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(ScegliGeneriActivity.handle.isFinishing());
		// An unchosen genre is stored as -1, while one that stays chosen keeps its saved position
		// (7) instead of being reset.
		assertEquals(-1, prefs().getInt("list1", 0));
		assertEquals(7, prefs().getInt("list3", 0));
		int nuova = prefs().getInt("list5", -1);
		// A newly chosen genre gets a starting position within the length of its song list,
		// indexed from zero (list5 is LISTS_LENGTH[4]).
		assertTrue(nuova >= 0 && nuova < Manager.LISTS_LENGTH[4]);
		// the next new day's song comes from the genres now chosen
		prefs().edit().putInt("date", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1).putInt("year", Calendar.getInstance().get(Calendar.YEAR)).commit();
		start().findViewById(R.id.txt_start).performClick();
		int lista = prefs().getInt("today_song_list", -1);
		// today_song_list is zero-based, so 2 and 4 stand for list3 and list5.
		assertTrue(lista == 2 || lista == 4);
	}

	@Test
	public void nessunGenereOAnnulla() {
		AlertDialog dialogo = generi();
		shadowOf(dialogo).clickOnItem(0);
		shadowOf(dialogo).clickOnItem(2);
		// Both genres are now unchecked, so confirming is refused: a toast appears and the
		// activity stays open.
		premi(dialogo, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(testo(R.string.generi_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ScegliGeneriActivity.handle.isFinishing());
		// The dialog is read again after the refused confirm, because the one shown next is not
		// assumed to be the same object.
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialogo).clickOnItem(4);
		premi(dialogo, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ScegliGeneriActivity.handle.isFinishing());
		// Cancel discards every toggle, so all three keys keep their starting values and list5
		// stays absent (default -1).
		assertEquals(5, prefs().getInt("list1", 0));
		assertEquals(7, prefs().getInt("list3", 0));
		assertEquals(-1, prefs().getInt("list5", -1));
	}

	@Test
	public void informazioni() {
		StartActivity start = start();
		shadowOf(start).clickMenuItem(R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, avviata(start, AboutActivity.class)).setup().get();
		assertEquals(testo(R.string.about_text_message), ((TextView) about.findViewById(R.id.message_about)).getText().toString());
		assertEquals(testo(R.string.about_email_message), ((TextView) about.findViewById(R.id.email_text)).getText().toString());
		about.findViewById(R.id.button_other_from_developer).performClick();
		assertEquals("market://search?q=pub:Valvivel", shadowOf(about).getNextStartedActivity().getDataString());
		// With checkActivities(true), Robolectric throws ActivityNotFoundException when no
		// activity resolves the Intent, so the second click takes the app's error path and shows
		// the market error toast.
		shadowOf(about.getApplication()).checkActivities(true);
		about.findViewById(R.id.button_other_from_developer).performClick();
		assertEquals(testo(R.string.errore_market), ShadowToast.getTextOfLatestToast());
	}
}

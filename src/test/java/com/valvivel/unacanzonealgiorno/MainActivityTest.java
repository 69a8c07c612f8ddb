/*
 * Exercises the song screen end to end. Each test saves a list and song through Aiuto.apri,
 * presses a control, and checks the started intent, the toast or the shown texts, with the test
 * web server up through ConServerWeb. Background tasks are awaited by polling the main looper with
 * aspetta and aspettaAvviata. Stopping the server partway through a test separates results reused
 * from today_song from network failures.
 */
package com.valvivel.unacanzonealgiorno;

import static com.valvivel.unacanzonealgiorno.Aiuto.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The song's screen, through the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ConServerWeb {

	/**
	 * Waits for the cover task to reach FINISHED, then advances the looper clock by one second so
	 * main-thread work queued in that time runs before the view is checked.
	 */
	private static void aspettaCopertina(MainActivity main) throws Exception {
		AsyncTask<?, ?, ?> task = copertina(main);
		aspetta(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void copertinaDaWikipedia() throws Exception {
		MainActivity main = apri(2, 0);
		assertEquals("What is love", ((TextView) main.findViewById(R.id.title_textview)).getText());
		assertEquals("Haddaway", ((TextView) main.findViewById(R.id.artist_textview)).getText());
		aspettaCopertina(main);
		// The task keeps the downloaded bitmap in res, and the cover view must show that very
		// object.
		Bitmap immagine = ((DownloadImageTask) copertina(main)).res;
		assertNotNull(immagine);
		assertSame(immagine, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.cover)).getDrawable()).getBitmap());
	}

	@Test
	public void playApreIlVideoELoTiene() throws Exception {
		MainActivity main = apri(2, 0);
		main.findViewById(R.id.play).performClick();
		Intent video = aspettaAvviata(main);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=hdwhatislov&feature=youtube_gdata", video.getDataString());
		assertEquals(video.getDataString(), MainActivity.today_song.getUrlVideo());
		// After the server stops, a second play must start the same URL, so the link found first
		// is reused from today_song instead of being searched again.
		server.ferma();
		main.findViewById(R.id.play).performClick();
		assertEquals(video.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void playCercaSuHttpsQuandoIlTitoloNonCombacia() throws Exception {
		MainActivity main = apri(5, 4);
		main.findViewById(R.id.play).performClick();
		assertEquals("http://www.youtube.com/watch?v=bjlivinonap&feature=youtube_gdata", aspettaAvviata(main).getDataString());
	}

	@Test
	public void canzoneSconosciuta() throws Exception {
		// List 0, song 7 finds nothing. The cover falls back to music_cover_no_rete, and play and
		// spotify only toast errore_canzone without starting anything.
		MainActivity main = apri(0, 7);
		aspettaCopertina(main);
		assertNull(((DownloadImageTask) copertina(main)).res);
		assertEquals(R.drawable.music_cover_no_rete, shadowOf(((ImageView) main.findViewById(R.id.cover)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.play).performClick();
		aspetta(() -> testo(R.string.errore_canzone).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the last toast keeps the second wait from passing on the message left by the
		// first press.
		ShadowToast.reset();
		main.findViewById(R.id.spotify).performClick();
		aspetta(() -> testo(R.string.errore_canzone).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void senzaReteErroreDiRete() throws Exception {
		MainActivity main = apri(2, 0);
		// Stopping the server before any search makes play and spotify fail on the network,
		// showing errore_rete rather than errore_canzone.
		server.ferma();
		main.findViewById(R.id.play).performClick();
		aspetta(() -> testo(R.string.errore_rete).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		main.findViewById(R.id.spotify).performClick();
		aspetta(() -> testo(R.string.errore_rete).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void condividiIlLink() throws Exception {
		MainActivity main = apri(2, 0);
		main.findViewById(R.id.condividi).performClick();
		Intent scelta = aspettaAvviata(main);
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent testo = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", testo.getType());
		assertTrue(testo.getStringExtra(Intent.EXTRA_TEXT).endsWith("watch?v=hdwhatislov&feature=youtube_gdata"));
		// The second share reuses the link already found, so the chooser is read without waiting.
		// Its text is the facebook_name string followed directly by the video URL.
		main.findViewById(R.id.condividi).performClick();
		scelta = shadowOf(main).getNextStartedActivity();
		assertEquals(testo(R.string.share_using), scelta.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(testo(R.string.facebook_name) + MainActivity.today_song.getUrlVideo(),
				((Intent) scelta.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void spotifyApreLaTraccia() throws Exception {
		MainActivity main = apri(2, 0);
		main.findViewById(R.id.spotify).performClick();
		Intent traccia = aspettaAvviata(main);
		assertEquals(Intent.ACTION_VIEW, traccia.getAction());
		assertEquals("http://open.spotify.com/track/1aHaddawayWhatIsLove00", traccia.getDataString());
	}

	@Test
	public void compraSuAmazonEGooglePlay() throws Exception {
		MainActivity main = apri(2, 0);
		main.findViewById(R.id.BuyAmazon).performClick();
		// Amazon joins artist and title with + in field-keywords. The Google Play URL joins artist
		// and title with + but encodes the spaces inside the title as %20.
		assertEquals("http://www.amazon.com/s/ref=nb_sb_noss_1?url=search-alias%3Daps&field-keywords=Haddaway+What+is+love",
				shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.buyGoogle).performClick();
		assertEquals("https://market.android.com/search?q=Haddaway+What%20is%20love&c=music&featured=MUSIC_STORE_SEARCH",
				shadowOf(main).getNextStartedActivity().getDataString());
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
		// activity resolves, which the screen turns into the market error toast.
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.buyGoogle).performClick();
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nonMiPiaceDueVolteAlGiorno() throws Exception {
		// Two dislikes are allowed per day. The first moves to Baby baby by Corona and starts a
		// new cover task. The second moves to Sweet dreams and stores index 2 for list 2. A third
		// keeps the song and shows the non_mi_piace_msg dialog.
		MainActivity main = apri(2, 0);
		AsyncTask<?, ?, ?> prima = copertina(main);
		main.findViewById(R.id.NonMiPiace).performClick();
		assertEquals("Baby baby", ((TextView) main.findViewById(R.id.title_textview)).getText());
		assertEquals("Corona", ((TextView) main.findViewById(R.id.artist_textview)).getText());
		assertNotSame(prima, copertina(main));
		main.findViewById(R.id.NonMiPiace).performClick();
		assertEquals("Sweet dreams", MainActivity.today_song.getTitle());
		assertEquals(2, prefs().getInt(Manager.LIST_NAME[2], -1));
		main.findViewById(R.id.NonMiPiace).performClick();
		assertEquals("Sweet dreams", MainActivity.today_song.getTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(testo(R.string.non_mi_piace_msg)));
		// a new day gives two more
		prefs().edit().putInt("date", prefs().getInt("date", 0) - 1).commit();
		// Moving the stored date back one day makes the start screen treat today as new, which
		// resets nonMiPiace_value to 0.
		start().findViewById(R.id.txt_start).performClick();
		assertEquals(0, prefs().getInt("nonMiPiace_value", -1));
	}

	@Test
	public void modalitaTest() {
		MainActivity main = apri(2, 0);
		// The switch is the first child of the first child of the layout's root. Each tap flips
		// Manager.test and toasts the new state.
		ViewGroup contenuto = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) contenuto.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(Manager.test);
		assertEquals("TEST ACTIVATED", ShadowToast.getTextOfLatestToast());
		((ViewGroup) contenuto.getChildAt(0)).getChildAt(0).performClick();
		assertFalse(Manager.test);
		assertEquals("TEST DEACTIVATED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void indietroFermaLaCopertina() throws Exception {
		MainActivity main = apri(2, 0);
		// Back must cancel the pending cover task before the activity finishes.
		main.onBackPressed();
		assertTrue(copertina(main).isCancelled());
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuDelBrano() {
		MainActivity main = apri(2, 0);
		// Each menu item starts its own screen, and premium opens a market details link. With
		// checkActivities on, rate can only show the market error toast.
		shadowOf(main).clickMenuItem(R.id.menu_tutorial);
		avviata(main, HelpActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		avviata(main, SettingsActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_about);
		avviata(main, AboutActivity.class);
		shadowOf(main).clickMenuItem(R.id.premium_version);
		assertEquals("market://details?id=com.valvivel.unacanzonealgiornopremium", shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.menu_rate);
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}
}

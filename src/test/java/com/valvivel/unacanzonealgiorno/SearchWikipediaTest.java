/*
 * Checks the artist lookup on Wikipedia from the song screen through the test web server, plus the
 * snippet rule that lookup rests on. The progress dialog is static in SearchWikipedia, so each
 * test can check afterwards that it was dismissed.
 */
package com.valvivel.unacanzonealgiorno;

import static com.valvivel.unacanzonealgiorno.Aiuto.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The artist's page on Wikipedia, through the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class SearchWikipediaTest extends ConServerWeb {

	@Test
	public void apreLaPaginaDellArtista() throws Exception {
		MainActivity main = apri(5, 4);
		main.findViewById(R.id.OpenWiki).performClick();
		Intent pagina = aspettaAvviata(main);
		assertEquals(Intent.ACTION_VIEW, pagina.getAction());
		assertEquals("http://en.wikipedia.org/wiki/Bon_Jovi", pagina.getDataString());
		assertFalse(SearchWikipedia.progress.isShowing());
	}

	@Test
	public void artistaNonTrovatoEReteAssente() throws Exception {
		MainActivity main = apri(0, 7);
		main.findViewById(R.id.OpenWiki).performClick();
		aspetta(() -> testo(R.string.errore_artista).equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, the second lookup hits an IOException, which doInBackground
		// reports as code 0 and so as errore_rete.
		server.ferma();
		main.findViewById(R.id.OpenWiki).performClick();
		aspetta(() -> testo(R.string.errore_rete).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SearchWikipedia.progress.isShowing());
	}

	@Test
	public void loSnippetNominaLArtista() {
		// The artist's words must sit inside searchmatch spans. Case and a trailing space are
		// ignored, plain text does not count, and one matched word out of two is not enough.
		String snippet = "<span class=\"searchmatch\">Bon</span> <span class=\"searchmatch\">Jovi</span> is a band";
		assertTrue(Util.contains_for_wikipedia_snippet(snippet, "bon jovi "));
		assertFalse(Util.contains_for_wikipedia_snippet("Bon Jovi is a band", "Bon Jovi"));
		assertFalse(Util.contains_for_wikipedia_snippet("<span class=\"searchmatch\">Bon</span> Scott", "Bon Jovi"));
	}
}

/*
 * Checks the parsing rules behind the song screen's searches by feeding literal XML to
 * SearchYoutube, SearchSpotify and DownloadImageTask. today_song is set to a featured-artist song
 * before each test and cleared after. Only the official-video test uses the network, and it starts
 * and stops the web server itself because this class does not extend ConServerWeb.
 */
package com.valvivel.unacanzonealgiorno;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServerWeb;

/** The rules that the searches on the song's screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RicercheTest {

	private static final String LINK = "<link href=\"http://www.youtube.com/watch?v=abc\"/>";

	@Before
	public void canzone() {
		// The feat part of the artist shows that the strict YouTube check drops it before
		// matching.
		MainActivity.today_song = new Song("What is love", "Haddaway feat Dj");
	}

	@After
	public void nessunaCanzone() {
		MainActivity.today_song = null;
	}

	/**
	 * Each built feed puts the given entry ahead of a second entry that always matches. The
	 * results therefore show that only the first entry is examined.
	 */
	private static String feed(String entry) {
		return "<feed><entry>" + entry + "</entry><entry><title>Haddaway - What is love</title><link href=\"x\"/></entry></feed>";
	}

	@Test
	public void youtubeStrettoELargo() {
		SearchYoutube youtube = new SearchYoutube();
		// strict: the first entry's title must hold the artist (without feat) and the title
		assertEquals("http://www.youtube.com/watch?v=abc", youtube.searchUrl(feed("<title>HADDAWAY - What Is Love (Video)</title>" + LINK), true));
		assertNull(youtube.searchUrl(feed("<title>What Is Love - cover</title>" + LINK), true));
		// loose: the first entry as it is; a link before the title skips the check
		assertEquals("http://www.youtube.com/watch?v=abc", youtube.searchUrl(feed("<title>What Is Love - cover</title>" + LINK), false));
		assertEquals("http://www.youtube.com/watch?v=abc", youtube.searchUrl(feed(LINK + "<title>Other</title>"), true));
		// An empty feed and text that is not XML both give null rather than throwing.
		assertNull(youtube.searchUrl("<feed></feed>", false));
		assertNull(youtube.searchUrl("not xml", false));
	}

	@Test
	public void youtubeSenzaPrimaPaginaCercaOfficialVideo() throws Exception {
		// doInBackground runs directly on the test thread, so no looper polling is needed. The
		// finally block stops the server even when the assertion fails.
		ServerWeb server = Avvio.prepara();
		MainActivity.today_song = new Song("What is love", "Haddaway");
		try {
			assertEquals("http://www.youtube.com/watch?v=hdwhatislov&feature=youtube_gdata",
					new SearchYoutube().doInBackground("http://gdata.youtube.com/feeds/api/nothing"));
		} finally {
			server.ferma();
		}
	}

	@Test
	public void spotifyTagliaHref() {
		SearchSpotify spotify = new SearchSpotify();
		// searchIDTrack takes the first track's href and strips the spotify:track: prefix. An href
		// that is only the prefix comes back unchanged, no track gives an empty string, and
		// unclosed XML gives null.
		assertEquals("4uLU6hMCjMI75M1A2tKUQC", spotify.searchIDTrack("<tracks><track href=\"spotify:track:4uLU6hMCjMI75M1A2tKUQC\"/><track href=\"spotify:track:zz\"/></tracks>"));
		assertEquals("spotify:track:", spotify.searchIDTrack("<tracks><track href=\"spotify:track:\"/></tracks>"));
		assertEquals("", spotify.searchIDTrack("<tracks></tracks>"));
		assertNull(spotify.searchIDTrack("<tracks>"));
	}

	private static String immagini(String... nomi) {
		// Builds an image list response with one im element per given title, in order, so the
		// tests can control which names come first.
		StringBuilder xml = new StringBuilder("<api><images>");
		for (String nome : nomi)
			xml.append("<im title=\"" + nome + "\"/>");
		return xml.append("</images></api>").toString();
	}

	@Test
	public void precedenzeDelleImmaginiDiCopertina() {
		// The task is never executed here, only its parsing methods are called, so its constructor
		// argument is passed as null.
		DownloadImageTask task = new DownloadImageTask(null);
		// first: a jpg named cover; second: title and artist; third: exactly the title; fourth: holding the title
		assertEquals("File:Single cover.jpg", task.searchNameImage(immagini("File:What is love.png", "File:Single cover.jpg")));
		assertEquals("File:Haddaway What is love.jpg", task.searchNameImage(immagini("File:What is love.png", "File:Haddaway What is love.jpg")));
		assertEquals("File:What is love.png", task.searchNameImage(immagini("File:What is love.png", "File:What is love live.jpg")));
		// A svg named exactly after the title is passed over, so the earlier name that holds the
		// title is returned.
		assertEquals("File:What is love live.jpg", task.searchNameImage(immagini("File:What is love live.jpg", "File:Cover art.png", "File:What is love.svg")));
		assertNull(task.searchNameImage(immagini("File:Logo.svg")));
	}

	@Test
	public void paginaDellaCanzone() {
		DownloadImageTask task = new DownloadImageTask(null);
		// A film page is skipped in favour of the song page. A page with another title gives null
		// even when its snippet names the song.
		assertEquals("What Is Love (song)", task.searchTitlePageCover("<api><p title=\"What is love (film)\" snippet=\"a film\"/>"
				+ "<p title=\"What Is Love (song)\" snippet=\"x\"/></api>"));
		assertNull(task.searchTitlePageCover("<api><p title=\"Haddaway\" snippet=\"&lt;span&gt;What&lt;/span&gt; is love\"/></api>"));
	}
}

/*
 * Drives LoginActivity in three ways: from the song screen's publish button, directly with publish
 * set, and as a plain login screen. Posts are read back from Session.posts and outcomes from the
 * latest toast. ConServerWeb keeps the test web server running around each test.
 */
package com.valvivel.unacanzonealgiorno;

import static com.valvivel.unacanzonealgiorno.Aiuto.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Publishing today's song on Facebook, and the Facebook account. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ConServerWeb {

	@Test
	public void pubblicaIlLinkDelVideo() throws Exception {
		MainActivity main = apri(2, 0);
		main.findViewById(R.id.facebookpub).performClick();
		// The first press has to find the video link over the network before LoginActivity starts,
		// so the started intent is awaited rather than read at once.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, aspettaAvviata(main)).setup().get();
		assertEquals(testo(R.string.facebook_post_success), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertFalse(LoginActivity.publish);
		Bundle post = Session.posts.get(0);
		assertEquals("http://www.youtube.com/watch?v=hdwhatislov&feature=youtube_gdata", post.getString("link"));
		assertEquals("http://img.youtube.com/vi/hdwhatislov/0.jpg", post.getString("picture"));
		assertEquals(testo(R.string.facebook_name), post.getString("name"));
		assertEquals(testo(R.string.facebook_description), post.getString("description"));
		// the link is known now: no search
		server.ferma();
		// With the server stopped, this press can only post by reusing the link kept in
		// today_song, which is why avviata can read the intent without waiting.
		main.findViewById(R.id.facebookpub).performClick();
		Robolectric.buildActivity(LoginActivity.class, avviata(main, LoginActivity.class)).setup();
		assertEquals(post.getString("link"), Session.posts.get(1).getString("link"));
	}

	@Test
	public void dopoUnaCondivisionePubblica() throws Exception {
		// Sharing first and then disliking the song must not block publishing: the new song still
		// leads to LoginActivity.
		MainActivity main = apri(2, 0);
		main.findViewById(R.id.condividi).performClick();
		assertEquals(Intent.ACTION_CHOOSER, aspettaAvviata(main).getAction());
		main.findViewById(R.id.NonMiPiace).performClick();
		main.findViewById(R.id.facebookpub).performClick();
		assertEquals(LoginActivity.class.getName(), aspettaAvviata(main).getComponent().getClassName());
	}

	/**
	 * Sets up a publish launch without the song screen: a song with a known link and publish set,
	 * so onCreate opens the session and posts straight away.
	 */
	private static LoginActivity pubblica() {
		MainActivity.today_song = new Song("What is love", "Haddaway");
		MainActivity.today_song.setUrlVideo("http://www.youtube.com/watch?v=abc");
		LoginActivity.publish = true;
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void postAnnullatoOFallito() {
		// failNextPost(true) yields the cancelled toast and false the error toast. Either way
		// publish ends cleared and Session.posts stays empty.
		Session.failNextPost(true);
		assertTrue(pubblica().isFinishing());
		assertEquals(testo(R.string.facebook_post_cancelled), ShadowToast.getTextOfLatestToast());
		Session.failNextPost(false);
		pubblica();
		assertEquals(testo(R.string.facebook_error_posting), ShadowToast.getTextOfLatestToast());
		assertFalse(LoginActivity.publish);
		assertTrue(Session.posts.isEmpty());
	}

	@Test
	public void accessoEUscitaSenzaPubblicare() {
		// Without publish, onCreate only fills the views. Each press toggles the session and both
		// texts, and never posts, finishes or starts another activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView testo = (TextView) login.findViewById(R.id.instructionsOrLink);
		Button bottone = (Button) login.findViewById(R.id.buttonLoginLogout);
		assertEquals(testo(R.string.instruction_facebook), testo.getText());
		bottone.performClick();
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(testo(R.string.com_facebook_loginview_log_out_button), bottone.getText());
		assertEquals(testo(R.string.com_facebook_loginview_logged_in_using_facebook), testo.getText());
		bottone.performClick();
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(testo(R.string.com_facebook_loginview_log_in_button), bottone.getText());
		assertFalse(login.isFinishing());
		assertTrue(Session.posts.isEmpty());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

/*
 * Logs in and out of Facebook and, when the static publish flag is set before launch, opens a
 * session at once and posts today's song link with its thumbnail. One status callback refreshes
 * the label and button on each session change and starts the post once the session is open. The
 * post callback toasts the outcome, clears publish and finishes, which is the only place the flag
 * is cleared.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

/**
 * Accesso a Facebook. With publish set, it logs in, posts today's video link and closes;
 * otherwise its button logs in or out.
 */
public class LoginActivity extends Activity {

	/** Set before the activity starts by the caller that wants today's song published. */
	public static boolean publish = false;
	private TextView instructionsOrLink;
	private Button buttonLoginLogout;
	/**
	 * The callback is shared by both openActiveSession calls, so a login begun from the button
	 * also publishes while publish is still true.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		public void call(Session session) {
			updateView();
			if (publish && session.isOpened())
				pubblica(session);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		instructionsOrLink = (TextView) findViewById(R.id.instructionsOrLink);
		buttonLoginLogout = (Button) findViewById(R.id.buttonLoginLogout);
		if (publish)
			Session.openActiveSession(this, statusCallback);
		else
			updateView();
	}

	public void onClickLogin(View view) {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			session.closeAndClearTokenInformation();
			updateView();
		} else
			Session.openActiveSession(this, statusCallback);
	}

	private void updateView() {
		if (Session.getActiveSession().isOpened()) {
			instructionsOrLink.setText(R.string.com_facebook_loginview_logged_in_using_facebook);
			buttonLoginLogout.setText(R.string.com_facebook_loginview_log_out_button);
		} else {
			instructionsOrLink.setText(R.string.instruction_facebook);
			buttonLoginLogout.setText(R.string.com_facebook_loginview_log_in_button);
		}
	}

	/**
	 * MainActivity.today_song must already hold its video URL, because the picture is built from
	 * the video id taken out of that link.
	 */
	private void pubblica(Session session) {
		String link = MainActivity.today_song.getUrlVideo();
		Bundle params = new Bundle();
		params.putString("name", getResources().getString(R.string.facebook_name));
		params.putString("description", getResources().getString(R.string.facebook_description));
		params.putString("link", link);
		params.putString("picture", Util.urlImageFromID(Util.getIDvideo(link)));
		session.publishFeed(params, new Session.PostCallback() {
			public void onComplete(String postId, Exception error) {
				int messaggio = R.string.facebook_post_success;
				// An error wins over a missing post id, and a null id with no error counts as
				// cancelled.
				if (error != null)
					messaggio = R.string.facebook_error_posting;
				else if (postId == null)
					messaggio = R.string.facebook_post_cancelled;
				Toast.makeText(LoginActivity.this, getResources().getString(messaggio), Toast.LENGTH_SHORT).show();
				publish = false;
				finish();
			}
		});
	}
}

/*
 * Shows the song chosen for today and turns each button into an outside lookup of that song. The
 * static today_song feeds every handler, with its title and artist becoming query text for
 * Wikipedia, YouTube, Spotify, Amazon and the store. Manager writes it before starting this
 * activity, or onCreate restores it from the saved list and index in preferences. One background
 * cover download starts in onCreate, is restarted by update, and is cancelled before a dislike or
 * a back press. A dislike hands control to Manager, which picks a new song and calls update on
 * this same activity.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends Activity {

	// dichiarazione variabili statiche
	public static Song today_song;
	// Queries
	public static String queryTrack = "http://www.musicbrainz.org/ws/2/work?query=%22what%20is%20love%20%22%20AND%20artist:haddaway%20inc=artist";
	public static String convertInURLwiki = "http://en.wikipedia.org/w/api.php?action=query&prop=info&pageids=ID&inprop=url&format=xml";
	public static String searchWikipedia = "http://en.wikipedia.org/w/api.php?action=query&titles=TITLE&prop=info&format=xml";
	public static String searchTrackSpotify = "http://ws.spotify.com/search/1/track?q=track:TITLE%20AND%20artist:ARTIST";
	public static String urlSpotify = "http://open.spotify.com/track/ID";
	public static String newSearchWikipedia = "http://en.wikipedia.org/w/api.php?action=query&prop=info&list=search&srsearch=music%20biagio%20antonacci&format=xml";
	public static String searchCover = "http://en.wikipedia.org/w/api.php?action=query&titles=What%20Is%20Love%20(Haddaway%20song)&prop=images&format=xml";
	public static String urlCover = "http://en.wikipedia.org/w/api.php?action=query&titles=NAMEFILE&prop=imageinfo&iiprop=url&format=xml";

	/**
	 * Reference to this activity, passed to PreferenceManager so the app's default preferences
	 * file is read.
	 */
	public Activity handle = this;
	public static int num;
	private AdView adView;
	/**
	 * Holds the running cover download so on_non_mi_piace and onBackPressed can cancel it; it is
	 * null until downloadCover first runs in onCreate.
	 */
	private AsyncTask<String, Void, Bitmap> download_image_task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d("UNACANZONE", "MAking request");
		 overridePendingTransition(R.anim.anim_in,R.anim.anim_out); //for animations in and out when changeing activity
		// if the song is null, read it from the settings
		if (today_song == null) {
			// read from Settings
			Log.i("UNACANZONE",
					"Leggo la canzone di oggi dalle impostazioni dato che è stata rilevata nulla!");
			// Reached when the static song is not set, for example after the process was
			// recreated; the list index and song index saved by Manager rebuild it, and each reads
			// as -1 if nothing was saved.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(handle);
			int lista_scelta = prefs.getInt("today_song_list", -1);
			int canzone = prefs.getInt("today_song_num", -1);
			today_song = Util.get_song_from_list(canzone, lista_scelta);
		}
		// Every handler below reads today_song directly, so it is expected to be set by this
		// point.
		Log.i("UNACANZONE", "The today song is" + today_song.toString());
		// fill Xml information
		TextView txt = (TextView) findViewById(R.id.title_textview);
		txt.setText(today_song.getTitle());
		// Title slides with translate_left and artist with translate_right; update repeats the
		// same steps.
		Animation animation= AnimationUtils.loadAnimation(this, R.anim.translate_left);
		txt.startAnimation(animation);
		TextView txt2 = (TextView) findViewById(R.id.artist_textview);
		txt2.setText(today_song.getArtist());
		Animation animation2= AnimationUtils.loadAnimation(this, R.anim.translate_right);
		txt2.startAnimation(animation2);
		// search for wikipedia cover in background
		downloadCover();

		// log the hash of the signing key
		try {
			// Looks up this app's own package with its signing certificates and logs a Base64 SHA
			// digest for each one; both checked exceptions are swallowed, so a failure only skips
			// the log.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.valvivel.unacanzonealgiorno",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("UNACANZONE",
						"keyhash:"
								+ Base64.encodeToString(md.digest(),
										Base64.DEFAULT));
			}
			;
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Builds a Wikipedia search from title and artist, each passed through
	 * Util.format_for_wikipedia, and runs it in a DownloadImageTask bound to the cover view. The
	 * static DownloadImageTask.handle is set first. Each call stores the new task in place of the
	 * previous reference.
	 */
	public void downloadCover() {
		// download cover from wikipedia
		DownloadImageTask.handle = this;
		download_image_task = new DownloadImageTask(
				(ImageView) findViewById(R.id.cover))
				.execute("http://en.wikipedia.org/w/api.php?action=query&prop=info&list=search&srsearch=%20"
						+ Util.format_for_wikipedia(today_song.getTitle())
						+ "%20"
						+ Util.format_for_wikipedia(today_song.getArtist())
						+ "&format=xml");
	}

	public void onPlay(View v) {
		if (today_song.getUrlVideo() != null
				&& today_song.getUrlVideo().length() > 7) {
			Log.d("UNACANZONE", "Avvio riproduzione su youtube");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(today_song.getUrlVideo())));

		} else {
			// search for youtube
			SearchYoutube.ref = this;
			// Static fields on SearchYoutube are set before execute; onPlay sets searchYoutube
			// true, onShare sets it false with startShare true, and onPublishFacebook sets both
			// false. The query joins artist and title with "+" and appends "%20vevo".
			SearchYoutube.searchYoutube = true;
			String url_video = "http://gdata.youtube.com/feeds/api/videos?q="
					+ Util.format_for_youtube(today_song.getArtist()) + "+"
					+ Util.format_for_youtube(today_song.getTitle())
					+ "%20vevo&v=2&prettyprint=true";
			Log.d("UNACANZONE", "Making request for:" + url_video);
			new SearchYoutube().execute(url_video);
		}
	}

	/**
	 * Searches Wikipedia for the artist prefixed with "music" and asks for snippets; the response
	 * goes to SearchWikipedia, whose static handle is set to this activity before execute.
	 */
	public void onInfo(View v) {
		// search for the artist on wikipedia

		String url_info = "http://en.wikipedia.org/w/api.php?action=query&prop=info&list=search&srsearch=music%20"
				+ Util.format_artist_for_wikipedia(today_song.getArtist())
				+ "&srprop=snippet&format=xml";
		Log.d("UNACANZONE", "Making request for:" + url_info);
		SearchWikipedia.handle = this;
		new SearchWikipedia().execute(url_info);
	}

	/**
	 * Uses the same length rule as onPlay. With a usable video URL, it sends a plain-text chooser
	 * whose text is the facebook_name string followed by the URL. Otherwise a YouTube search runs
	 * first with startShare set.
	 */
	public void onShare(View v) {
		if (today_song.getUrlVideo() != null
				&& today_song.getUrlVideo().length() > 7) {
			Log.d("UNACANZONE", "Avvio condivisione video");

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					getResources().getString(R.string.facebook_name)
							+ today_song.getUrlVideo());
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.facebook_description));

			startActivity(Intent.createChooser(sharingIntent,
					getResources().getString(R.string.share_using)));
		} else {
			// search for youtube
			SearchYoutube.ref = this;
			SearchYoutube.searchYoutube = false;
			SearchYoutube.startShare = true;
			String url_video = "http://gdata.youtube.com/feeds/api/videos?q="
					+ Util.format_for_youtube(today_song.getArtist()) + "+"
					+ Util.format_for_youtube(today_song.getTitle())
					+ "%20vevo&v=2&prettyprint=true";
			Log.d("UNACANZONE", "Making request for:" + url_video);
			new SearchYoutube().execute(url_video);

		}

	}

	/**
	 * With a usable video URL, sets LoginActivity.publish and opens LoginActivity. Otherwise it
	 * starts a YouTube search over HTTPS for up to 10 results ordered by relevance, with both
	 * SearchYoutube flags false.
	 */
	public void onPublishFacebook(View v) {

		if (today_song.getUrlVideo() != null
				&& today_song.getUrlVideo().length() > 7) {
			Log.d("UNACANZONE", "Avvio pubblicazione su facebook");
			LoginActivity.publish = true;
			Intent int1 = new Intent(this, LoginActivity.class);
			startActivity(int1);
		} else {
			// search for youtube
			SearchYoutube.ref = this;
			SearchYoutube.searchYoutube = false;
			SearchYoutube.startShare = false;
			String url_video = "https://gdata.youtube.com/feeds/api/videos?q="
					+ Util.format_for_youtube(today_song.getArtist()) + "+"
					+ Util.format_for_youtube(today_song.getTitle())
					+ "&orderby=relevance&start-index=1&max-results=10&format=1&v=2";
			Log.d("UNACANZONE", "Making request for:" + url_video);
			new SearchYoutube().execute(url_video);
		}

	}

	/**
	 * Spotify track search on title and artist, each formatted by Util.format_for_Spotify, handled
	 * by SearchSpotify once its static handle is set.
	 */
	public void onSpotify(View v) {
		// search for song on spotify
		SearchSpotify.handle = this;

		String url = "http://ws.spotify.com/search/1/track?q=track:"
				+ Util.format_for_Spotify(today_song.getTitle())
				+ "%20AND%20artist:"
				+ Util.format_for_Spotify(today_song.getArtist());
		Log.d("UNACANZONE", "Avvio ricerca su url:" + url);
		new SearchSpotify().execute(url);
	}

	/**
	 * Opens an Amazon search in the browser, with artist and title joined by "+" after
	 * Util.format_for_Amazon.
	 */
	public void onBuyAmazon(View v) {
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://www.amazon.com/s/ref=nb_sb_noss_1?url=search-alias%3Daps&field-keywords="
						+ Util.format_for_Amazon(today_song.getArtist())
						+ "+"
						+ Util.format_for_Amazon(today_song.getTitle())));
		startActivity(browserIntent);
	}

	public void onBuy_GooglePlay(View v) {
		// The %s receives the encoded artist and title.
		final String MARKET_SEARCH = "https://market.android.com/search?q=%s&c=music&featured=MUSIC_STORE_SEARCH";

		// Uri.encode leaves the "%20" between words and the joining "+" as they are, so the store
		// reads both as spaces.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(String.format(
						MARKET_SEARCH,
						Uri.encode(Util.format_for_GooglePlay(today_song
								.getArtist())
								+ "+"
								+ Util.format_for_GooglePlay(today_song
										.getTitle()), "%+"))));

		// NEW_TASK together with CLEAR_TASK opens the store in its own task and clears any
		// existing task it would join.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Couldn't launch the market",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The dislike counter nonMiPiace_value is read from preferences. Values 0 and 1 allow a new
	 * pick, so two dislikes go through, and from the third on a dialog points to the premium app.
	 * Manager raises the counter on each dislike and sets it back to 0 on a new-day pick.
	 */
	public void on_non_mi_piace(View v) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(handle);
		int click_value = prefs.getInt("nonMiPiace_value", 0);
		Log.d("UNACANZONE", "Valore di click:" + click_value);
		if (click_value < 2) {
			// The old cover download is cancelled before Manager picks a new song, because update
			// starts a fresh one and overwrites the stored task reference.
			download_image_task.cancel(true);

			// Manager needs its handle set before leggiImpostaz, since it reads preferences
			// through it and casts it back to MainActivity to call update.
			Manager.non_mi_piace = true;
			Manager.handle = this;
			Manager.leggiImpostaz();

		} else {
			// The positive button opens the premium package's store page and only logs if no store
			// app handles it; the negative button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getResources().getString(
					R.string.non_mi_piace_button_market),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							Uri uri = Uri
									.parse("market://details?id=com.valvivel.unacanzonealgiornopremium");
							Log.i("UNACANZONE", "Trying to go to market on: "
									+ uri);
							Intent goToMarket = new Intent(Intent.ACTION_VIEW,
									uri);
							try {
								startActivity(goToMarket);
							} catch (ActivityNotFoundException e) {
								Log.e("UNACANZONE", "MARKET NOT FOUND!");

							}
						}
					});

			builder.setNegativeButton(getResources().getString(
					R.string.non_mi_piace_button_wait),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel
						}
					});

			builder.setMessage(getResources().getString(R.string.non_mi_piace_msg));
			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

	/**
	 * Toggles Manager.test; while it is true, every call to canzone_di_oggi is treated as a new
	 * day and moves to another song.
	 */
	public void onTest(View v) {
		if (!Manager.test) {
			Manager.test = true;
			Toast.makeText(this, "TEST ACTIVATED", Toast.LENGTH_SHORT).show();
		} else {
			Manager.test = false;
			Toast.makeText(this, "TEST DEACTIVATED", Toast.LENGTH_SHORT).show();
		}
	}

	// static method to update UI from another activity
	public static void update(MainActivity caller) {
		// Called by Manager after it has replaced today_song. It redraws title and artist with the
		// same animations as onCreate, then resets the cover to the music_cover_no_rete drawable
		// and slides it up. Last, it starts a new cover download through caller.
		TextView txt = (TextView) caller.findViewById(R.id.title_textview);
		txt.setText(today_song.getTitle());
		Animation animation= AnimationUtils.loadAnimation(caller, R.anim.translate_left);
		txt.startAnimation(animation);
		TextView txt2 = (TextView) caller.findViewById(R.id.artist_textview);
		txt2.setText(today_song.getArtist());
		Animation animation2= AnimationUtils.loadAnimation(caller, R.anim.translate_right);
		txt2.startAnimation(animation2);
		ImageView img = (ImageView) caller.findViewById(R.id.cover);
		img.setImageResource(R.drawable.music_cover_no_rete);
		
		Animation translate_up= AnimationUtils.loadAnimation(caller, R.anim.translate_up);
		img.startAnimation(translate_up);

		// search for wikipedia cover in background
		caller.downloadCover();
	}

	public void onBackPressed() {
		// Cancels the cover download before the activity is left.
		download_image_task.cancel(true);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items leave result true; any other item goes to the superclass, and its answer
		// is returned.
		boolean result = true;
		
		switch (item.getItemId()) {
		
		case R.id.menu_settings:
			Intent intent = new Intent(this,SettingsActivity.class);
            this.startActivity(intent);
			break;
		case R.id.menu_about:
		
			Intent intent1 = new Intent(this, AboutActivity.class);
			startActivity(intent1);
			
			break;
		case R.id.menu_rate:
			
			// Store page for this app's own package; if no store app is installed, a toast is
			// shown instead of an exception escaping.
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Log.i("UNACANZONE", "Trying to go to market on: " + uri);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Couldn't launch the market",
						Toast.LENGTH_SHORT).show();
			}

			break;
			
		case R.id.menu_tutorial:
			
			Intent intent2 = new Intent(this, HelpActivity.class);
			startActivity(intent2);
			break;
		case R.id.premium_version:
				
			Uri uri1 = Uri
					.parse("market://details?id=com.valvivel.unacanzonealgiornopremium");
			Log.i("UNACANZONE", "Trying to go to market on: " + uri1);
			Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
			try {
				startActivity(goToMarket1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Couldn't launch the market",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}

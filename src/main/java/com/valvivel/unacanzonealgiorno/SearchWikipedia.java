package com.valvivel.unacanzonealgiorno;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Cerca su Wikipedia la pagina dell'artista della canzone del giorno e la apre nel browser. handle
 * must be set before execute() because onPreExecute already uses it.
 */
public class SearchWikipedia extends AsyncTask<String, Integer, String> {

	public static MainActivity handle;
	public static ProgressDialog progress;

	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(handle, "", handle.getResources().getString(R.string.searching_wikipedia), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SearchWikipedia.this.cancel(true);
			}
		});
	}

	@Override
	protected void onCancelled() {
		Log.d("UNACANZONE", "Cancelled Task");
		super.onCancelled();
	}

	/** Returns the URL of the first result whose snippet names the artist, or null. */
	@Override
	protected String doInBackground(String... uri) {
		String artista = Util.remove_featuring(MainActivity.today_song.getArtist());
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			NodeList risultati = db.parse(uri[0]).getElementsByTagName("p");
			for (int i = 0; i < risultati.getLength() && !isCancelled(); i++) {
				NamedNodeMap p = risultati.item(i).getAttributes();
				if (Util.contains_for_wikipedia_snippet(p.getNamedItem("snippet").getTextContent(), artista)) {
					// converte il pageid nell'url della pagina
					String url = MainActivity.convertInURLwiki.replace("ID", p.getNamedItem("pageid").getTextContent());
					Log.d("UNACANZONE", "Making request for:" + url);
					return db.parse(url).getElementsByTagName("page").item(0).getAttributes().getNamedItem("fullurl").getTextContent();
				}
			}
			publishProgress(-1);
		} catch (IOException e) {
			Log.e("UNACANZONE", "IO exception");
			publishProgress(0);
		} catch (Exception e) {
			Log.e("UNACANZONE", "Wrong XML file structure: " + e.getMessage());
			publishProgress(-1);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		progress.dismiss();
		Log.d("UNACANZONE", "Result is:" + result);
		if (result != null)
			handle.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Code 0 means a network error and -1 means no page names the artist.
		if (progress[0] == 0)
			Toast.makeText(handle, handle.getResources().getString(R.string.errore_rete), Toast.LENGTH_SHORT).show();

		if (progress[0] == -1)
			Toast.makeText(handle, handle.getResources().getString(R.string.errore_artista), Toast.LENGTH_SHORT).show();
	}
}

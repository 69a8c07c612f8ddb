package com.valvivel.unacanzonealgiorno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*Thread che si occupa di scaricare la pagina dei risultati youtube,e di cercare il link al video youtube della canzone;
 * 
 * Il risultato è un link a un video youtube
 * Necessita dei permessi INTERNET
 */

public class SearchYoutube extends AsyncTask<String, Integer, String>{
	
	/**
	 * Must be set before execute(). onPreExecute, the toasts and the started activities all use
	 * it.
	 */
	public static Activity ref;
	/**
	 * Together with startShare, this picks what onPostExecute does with the found link: open it,
	 * share it, or hand it to LoginActivity for publishing.
	 */
	public static boolean searchYoutube=true; //Se falso, il link serve per la condivisione o la pubblicazione
	public static boolean startShare=false;
	/**
	 * Shared by all instances. DownloadXML first stores the whole page here, and doInBackground
	 * then overwrites it with the link or null.
	 */
	private static String result=null; //La uso per tenere l'ultima stringa scaricata
	public static ProgressDialog progress;
	
	@Override
	protected void onPreExecute() {
		String messaggio=ref.getResources().getString(R.string.searching_youtube);
		if(!searchYoutube)
			messaggio=ref.getResources().getString(R.string.loading);
		progress=ProgressDialog.show(ref,"",messaggio, true,true,new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SearchYoutube.this.cancel(true);
			}
		});
	}
	
	
    @Override
    protected void onCancelled() {
    	Log.d("UNACANZONE","Cancelled Task");
		super.onCancelled();
    }
    
	@Override
	protected String doInBackground(String... params) {
	
		// params[0] is the first search URL tried.
		String url_video= params[0];
		
		String page=DownloadXML(url_video);
		if(isCancelled())
			return null;
		if(page==null){
			// Fallback when the first page can't be downloaded: a query on artist and title plus
			// "officialvideo".
			String url_video2 = "https://gdata.youtube.com/feeds/api/videos?q=" + Util.format_for_youtube(MainActivity.today_song.getArtist())+ "+" + Util.format_for_youtube(MainActivity.today_song.getTitle())+"+officialvideo&orderby=relevance&start-index=1&max-results=10&format=1,6&v=2";
			page=DownloadXML(url_video2);
			if(isCancelled())
				return null;
			if(page==null){
				// Code 0 shows the network-error toast. Code -1 shows the song-not-found toast.
				publishProgress(0);
				return null;
			}
		}
		// The first pass is strict: the first entry's title must contain both the artist and the
		// song title.
		result=searchUrl(page,true);
		if(isCancelled())
			return null;
		if (result == null) {
			// The strict match failed, so this retries without the extra keyword and with the
			// title check off, taking the first entry as it is.
			String url_video2 = "https://gdata.youtube.com/feeds/api/videos?q=" + Util.format_for_youtube(MainActivity.today_song.getArtist())+ "+" + Util.format_for_youtube(MainActivity.today_song.getTitle()) + "&orderby=relevance&start-index=1&max-results=10&format=1,6&v=2";
			page = DownloadXML(url_video2);
			if (isCancelled())
				return null;
			if (page == null) {
				publishProgress(0);
				return null;
			}
			result = searchUrl(page,false);
			if (isCancelled())
				return null;

			if (result == null) {
				publishProgress(-1);
				return null;
			}
		}
		Log.d("UNACANZONE","Ricevuto:"+result);
	
		return result;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		
		// Null covers both network failure and no match. The toast was already published from
		// doInBackground, so only the dialog is closed here.
		if(result==null){
			progress.dismiss();
			Log.d("UNACANZONE","Rilevato problema...esco!");
		}
		else{
			Log.i("UNACANZONE",result);
			// In every mode, the link is stored on today's song before acting on it.
			MainActivity.today_song.setUrlVideo(result);
			if(searchYoutube){
				progress.dismiss();
				ref.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
			}
			else if(startShare){
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
				sharingIntent.setType("text/plain");
				String shareBody = "La mia canzone del giorno è:"+result;
				
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Scopri la mia canzone del giorno su Google Play");
				progress.dismiss();
				ref.startActivity(Intent.createChooser(sharingIntent, "Share using"));
	
			}
			else{	
				progress.dismiss();
				// This flag is set before starting LoginActivity, which is opened to publish the
				// link.
				LoginActivity.publish=true;
				Intent intent=new Intent(ref,LoginActivity.class);
				ref.startActivity(intent);
				
			}
		}
	}
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
    	if(progress[0]==0)
    		Toast.makeText(ref,ref.getResources().getString(R.string.errore_rete), Toast.LENGTH_SHORT).show();
    	
    	if(progress[0]==-1)
    		Toast.makeText(ref,ref.getResources().getString(R.string.errore_canzone), Toast.LENGTH_SHORT).show();
    }
    
		
    /**Funzione che data una pagina scaricata con le informazioni relative alla canzone cerca il link al video;
     *prende l'attributo href del primo tag <link> del primo <entry>.
     *Se vevo_on è vero, il titolo dell'entry deve contenere artista e titolo della canzone
     * 
     * @param webpage la stringa che contiene la pagina scaricata
     */
    public String searchUrl(String webpage,boolean vevo_on){
    		//Parso l'xml
    		Document doc=XMLfromString(webpage);
    		if(doc==null)
    			return null;
    		
    		String link=null;
    		NodeList listElements=doc.getElementsByTagName("entry");
    		//Controllo se nella ricerca torno alcun risultato 
    		if(listElements.getLength()!=0){
    			// Only the first entry is examined; later entries are never tried.
    			NodeList figliEntry=listElements.item(0).getChildNodes();
    			//Controllo se il nodo entry contiene dei figli
    			if(figliEntry.getLength()!=0){
    				//Partendo da entry controllo il titolo e cerco il primo nodo link
    				for(int i=0;i<figliEntry.getLength();i++){
    					Node nodo=figliEntry.item(i);
    					if(nodo.getNodeName().equals("title")){
    						Log.d("UNACANZONE", "Nodo:"+nodo.getTextContent());
    						Log.i("UNACANZONE", "Check1:"+(nodo.getTextContent().toLowerCase().trim().contains(Util.remove_featuring(MainActivity.today_song.getArtist().toLowerCase()))));
							Log.i("UNACANZONE", "Check2:"+(nodo.getTextContent().toLowerCase().trim().contains(MainActivity.today_song.getTitle().toLowerCase())));
    						// The check only runs if title comes before link among the entry's
    						// children, because the loop stops at link. A title "Artist - Song
    						// (Official)" passes for artist "artist" (after Util.remove_featuring)
    						// and title "song".
    						if(vevo_on){
    							if(!(nodo.getTextContent().toLowerCase().trim().contains(Util.remove_featuring(MainActivity.today_song.getArtist().toLowerCase())) && nodo.getTextContent().toLowerCase().trim().contains(MainActivity.today_song.getTitle().toLowerCase())))
    								return null;
    						}
    					}
    					if(nodo.getNodeName().equals("link")){
    						// Takes the href of the first link child. link stays null when the
    						// entry has none.
    						link=nodo.getAttributes().getNamedItem("href").getTextContent();
    						break;
    					}
    				}
    			}
    			else{
        			Log.e("UNACANZONE","Error no tag page in downloaded page!");
    			}
    		}
    		else{
    			Log.e("UNACANZONE","Error no tag page in downloaded page!");
    		}
    		
    		if(link!=null)
    			Log.d("UNACANZONE","Link founded:"+link);
    
   
    		
    	return link;
    }
    
    

    //Metodo usato per parsare XML dun a stringa
    public  Document XMLfromString(String xml){
         
        Document doc = null;
         
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            //Niente DOCTYPE: evita le entità esterne
            try {
                // Factories that don't support this feature throw here. The exception is swallowed
                // and parsing goes on without the feature.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
 
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is); 
 
            } catch (ParserConfigurationException e) {
                System.out.println("XML parse error: " + e.getMessage());
                return null;
            } catch (SAXException e) {
                System.out.println("Wrong XML file structure: " + e.getMessage());
                return null;
            } catch (IOException e) {
                System.out.println("I/O exeption: " + e.getMessage());
                return null;
            }
 
        return doc;
    }
    
    
    //Scarica la pagina XML all'indirizzo uri
    public String DownloadXML(String uri){

            try {
                    URL url = new URL(uri);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000); /* milliseconds */
                    conn.setConnectTimeout(10000); /* milliseconds */
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    
                    InputStream is = conn.getInputStream();
                    // Decodes the body as UTF-8 and also leaves it in the shared result field.
                    result=convertStreamToString(is,"UTF-8" );
                    is.close();
                    Log.d("UNACANZONE","Ricevuto:"+result);
                    return result;
            }
            catch(MalformedURLException e){
            	// Failures are only logged. The null return makes doInBackground fall back or
            	// publish the network error.
            	Log.e("UNACANZONE","MAlformed url");
            }
            catch(IOException e){
            	Log.e("UNACANZONE","IO exception");
            }
        	return null;
}
    
    /**Funzione usata per conertire una stream in una stringa..appropriata è la codifica "UTF-8"
     * N.B. questa funzione legge tutto l'InputStream is e lo chiude
     * **/
    public static String convertStreamToString(InputStream is,String ecoding) throws IOException {
    /*
     * To convert the InputStream to String we use the
     * Reader.read(char[] buffer) method. We iterate until the
     * Reader returns no more data. We use the StringBuilder
     * class to produce the string.
     */
    StringBuilder sb = new StringBuilder(Math.max(16, is.available()));
    // Reader.read blocks until at least one char arrives, so the loop ends only at end of stream
    // (-1).
    char[] tmp = new char[4096];

    try {
            InputStreamReader reader = new InputStreamReader(is,ecoding);
            int cnt;

            while ((cnt = reader.read(tmp)) > 0) {
                    sb.append(tmp, 0, cnt);
            }
    } finally {
            is.close();
    }
    return sb.toString();
}
	
}

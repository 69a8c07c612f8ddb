/*
 * Downloads a search result page over HTTP in the background, takes a track ID from the href of
 * the first track element, and opens the track page in a browser. AsyncTask sets the order of
 * calls. onPreExecute shows a cancellable dialog on the static handle activity, and doInBackground
 * fetches the text for the first URI argument. onPostExecute then parses that text through
 * searchIDTrack and XMLfromString, and onProgressUpdate turns codes 0 and -1 into network and song
 * error toasts. The static handle must be set before execute.
 */
package com.valvivel.unacanzonealgiorno;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The String result carries the downloaded page; the Integer progress values serve only as error
 * codes, 0 for a network failure and -1 for no track found.
 */
public class SearchSpotify extends AsyncTask<String, Integer, String>{
		
		/**
		 * Read by onPreExecute, onPostExecute and onProgressUpdate for the dialog, the resources
		 * and startActivity, so it must point at a live MainActivity before execute.
		 */
		public static MainActivity handle ;
		/**
		 * Static and reassigned by each onPreExecute; the error paths in doInBackground dismiss
		 * it, and so does onPostExecute.
		 */
		public static ProgressDialog progress;
	
		
		@Override
		protected void onPreExecute() {
			
			// Indeterminate and cancelable; backing out of the dialog cancels the task with
			// interruption, and the isCancelled checks in doInBackground then stop the download.
			progress=ProgressDialog.show(handle,"",handle.getResources().getString(R.string.searching_spotify), true,true,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SearchSpotify.this.cancel(true);
				}
			});
			
			
			
		}
		
		
	    @Override
		protected void onCancelled() {
			Log.d("UNACANZONE","Cancelled Task");
			super.onCancelled();
		}
	   
        @Override
        protected String doInBackground(String... uri) {
        	 HttpURLConnection conn = null;
        	 try {
                    URL url = new URL(uri[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000); /* milliseconds */
                    conn.setConnectTimeout(10000); /* milliseconds */
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                 // Checked after connect so that a cancel during the connection skips reading the
                 // body.
                 if (isCancelled()) 
                    return null;
                    
                    InputStream is = conn.getInputStream();
                    BufferedReader buff =new BufferedReader(new InputStreamReader(is));
                    String line;
                    String result="";
                 // readLine drops line terminators, so a body of the two lines 'a' and 'b' becomes
                 // 'ab'; cancellation is checked after each line.
                 while((line=buff.readLine())!=null){
                    	result+=line;
                 if (isCancelled())
                       return null;
                  }    
                  
                    is.close();
                    Log.d("UNACANZONE","Ricevuto:"+result);
                    return result;
            }
            catch(MalformedURLException e){
            	Log.e("UNACANZONE","MAlformed url");
            	SearchSpotify.progress.dismiss();
            	publishProgress(0);
            }
            catch(IOException e){
            	Log.e("UNACANZONE","IO exception");
            	SearchSpotify.progress.dismiss(); 
            	publishProgress(0);
            }
            finally{
            	// releases the connection on every path, a cancelled read included
            	if (conn != null) conn.disconnect();
            }
        	return null;
        }
   
        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
            
        	Log.d("UNACANZONE","Result is:"+result);
        	// Null means doInBackground already handled an error, dismissing the dialog and
        	// publishing the toast, so nothing more is done here.
        	if(result==null)
        		return;
        	String ID= searchIDTrack(result);
        	progress.dismiss();
        	// An empty ID comes from searchIDTrack when no track element exists, and null when the
        	// text is not parseable XML; both show the song error toast through code -1.
        	if(ID==null || ID.equals("")){
        		Log.d("UNACANZONE","ID is null!return back...");         	
        		publishProgress(-1);
        	}
        	else{
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
            	Uri.parse("http://open.spotify.com/track/"+ID));
            	handle.startActivity(browserIntent);
        	}
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
        	if(progress[0]==0)
        		Toast.makeText(handle,handle.getResources().getString(R.string.errore_rete), Toast.LENGTH_SHORT).show();
        	
        	if(progress[0]==-1)
        		Toast.makeText(handle,handle.getResources().getString(R.string.errore_canzone), Toast.LENGTH_SHORT).show();
        }
	    
 
	    
	    /**Funzione che data una pagina scaricata con le informazioni relative alla canzone cerca l'ID della traccia;
	     *nel caso della ricerca spotify il link è contenuto nell'attributo href del primo tag <track>
	     * @param webpage la stringa che contiene la pagina scaricata
	     */
	    public String searchIDTrack(String webpage){
	    		//Parso l'xml
	    		Document doc=XMLfromString(webpage);
	    		if(doc==null)
	    			return null;
	    		
	    		String ID=null;
	    		NodeList listElements=doc.getElementsByTagName("track");
	    		//Controllo se nella ricerca torno alcun risultato 
	    		if(listElements.getLength()!=0){
	    			// getElementsByTagName walks the whole document in order, so this is the first
	    			// track element at any depth.
	    			ID=listElements.item(0).getAttributes().getNamedItem("href").getTextContent();
	    			
	    		}
	    		else{
	    			Log.e("UNACANZONE","Error no tag page in downloaded page!");
	    			ID="";
	    		}
	    		
	    		// For an href of 17 characters such as 'abcdefghijklmnXYZ', the first 14
	    		// characters are dropped and 'XYZ' is returned; an href of 14 characters or fewer
	    		// is returned unchanged.
	    		if(ID.length()>14){
	    			ID=ID.trim();
	    			ID=ID.substring(14, ID.length());
	    			Log.d("UNACANZONE","Link founded:"+ID);
	    		}
	    
	   
		    		
	    	return ID;
	    }
	    
	    

	    //Metodo usato per parsare XML dun a stringa
	    public  Document XMLfromString(String xml){
	         
	        Document doc = null;
	         
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	            //Niente DOCTYPE: evita le entità esterne
	            try {
	                // If the parser does not support this feature, the exception is swallowed and
	                // parsing goes on without it.
	                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            } catch (ParserConfigurationException ignored) {
	            }
	 
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(xml));
	            // Any parse failure below yields null, which searchIDTrack passes on as a null ID.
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
        // The stream is read in chunks of 4096 characters until read reports no more data; the
        // finally block closes the stream even when decoding fails.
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

/*
 * Fetches and shows an album cover for today's song by running a chain of Wikipedia API requests
 * on a background thread, then swapping the image into an ImageView on the UI thread.
 * doInBackground starts from the search-result XML at urls[0] and picks a page title. It then
 * lists that page's image files, picks a file name, asks for that file's direct URL, and decodes
 * the downloaded bytes into a Bitmap. Any failed step or a cancellation ends the chain with null,
 * and onPostExecute then shows a fallback drawable. The search methods read the static
 * MainActivity.today_song, and the cover animation needs the static handle set beforehand.
 */
package com.valvivel.unacanzonealgiorno;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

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
 * Classe che provvede a scaricare la copertina dell'album apparteneente alla canzone del giorno su thread separato.
 * Dopo che l'immagine è stata scaricata, la classe provvede a visualizzarla a video.
 *
 */
public class DownloadImageTask extends  AsyncTask<String, Void, Bitmap >{
	
	
    /**
     * Only onPostExecute and its animation listener touch the view, so it is changed only on the
     * UI thread.
     */
    public ImageView bmImage;
    /**
     * Holds the decoded cover so the listener can apply it after the first animation ends.
     */
    public Bitmap res;
    
    /**
     * Static and shared by every task; it supplies the Context for loading both animations and
     * must be set before a successful task reaches onPostExecute.
     */
    public static MainActivity handle;
    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }
    
    
    
    protected void onCancelled(){
    	Log.d("UNACANZONE", "Cancelled Task"); 
    	super.onCancelled();
    }
    /**
     * Only urls[0] is read. After each blocking step the code checks isCancelled(), so a cancel
     * stops the chain at the next step boundary instead of issuing further requests.
     */
    protected Bitmap doInBackground(String... urls) {
    	
    	
    	Bitmap iconaAlbum = null;
    	InputStream in = null;
    	Log.d("UNACANZONE", "Searching webpage for cover:"+urls[0]);
    	String search_webpage = DownloadXML(urls[0]);
    	if (isCancelled())return null;
    	if (search_webpage == null)
    	{
    		Log.e("UNACANZONE", "Step 1 During searching error");
    		return null;
    	}
    	else
    	{
    		Log.d("UNACANZONE", "Searching title webpage for cover");

    		String title_page = searchTitlePageCover(search_webpage);
    		if (isCancelled())return null;
	    	if (title_page == null)
	    	{
	    		Log.e("UNACANZONE", "Step 2 During searching title error");
	    		return null;
	    	}
	    	else
	    	{
	    		Log.d("UNACANZONE", "Searching image webpage for cover");
		    	// The chosen title goes through Util.format_for_wikipedia before it is placed in
		    	// the titles parameter; prop=images asks for the file names used on that page.
		    	String images_webpage = DownloadXML("http://en.wikipedia.org/w/api.php?action=query&titles="+ Util.format_for_wikipedia(title_page) +"&prop=images&format=xml");
		    	if (isCancelled())return null;
		    	if (images_webpage == null)
		    	{
		    		Log.e("UNACANZONE", "Step 3 During searching image web page error");
		    		return null;
		    	}
		    	else
		    	{
		    		Log.d("UNACANZONE", "Searching image filename for cover");

		    		String nameFileImage = searchNameImage(images_webpage); //deve ritornare il nome es "File:premere_play_cover.jpg"
			    	
		    		if (isCancelled())return null;
			    	if (nameFileImage == null)
			    	{
			    		Log.e("UNACANZONE", "Step 4 During searching name image error");
			    		return null;
			    	}
			    	else
			    	{
				    	// iiprop=url makes the response carry the file's direct address as the url
				    	// attribute of an ii element, which searchUrlImage reads.
				    	String url_imagewebpage = DownloadXML("http://en.wikipedia.org/w/api.php?action=query&titles="+ Util.format_Image_for_Wikipedia(nameFileImage) +"&prop=imageinfo&iiprop=url&format=xml");
				    	if (isCancelled())return null;
				    	if (url_imagewebpage == null)
				    	{
				    		Log.e("UNACANZONE", "Step 5 During searching url image web page error");
				    		return null;
				    	}
				    	else 
				    	{
				    		String urlImage = searchUrlImage(url_imagewebpage);
				    		if (isCancelled())return null;
				    		if (urlImage == null)
				    		{
				    			Log.e("UNACANZONE", "STep 6 During searching url image web page error");
				    			return null;
				    		}
				    		else
				    		{
				    			
				 		        Log.d("UNACANZONE", "Starting download image at:"+urlImage); 
				 		        try{
					 		        in = new URL(urlImage).openStream(); 
					 		        
					 		        if (isCancelled())return null;
					 		        // decodeStream yields null for bytes it cannot decode, which
					 		        // onPostExecute treats the same as a network failure.
					 		        iconaAlbum = BitmapFactory.decodeStream(in); 
				 		        }
				 		        catch (Exception ex){
				 		        	Log.e("UNACANZONE", "Errore durante il download");
				 		        	return null;
				 		        }
				 		        finally{
				 		        	// Runs on success, exception and the early cancel return
				 		        	// alike, so the image stream is always closed.
				 		        	try{ if (in != null) in.close(); } catch (IOException e){}
				 		        }
				    			
				    		}
				    	}
			    	}
		    	}
	    	}
    	}
    	
    	return iconaAlbum;
    }

    /**
     * AsyncTask calls onCancelled instead of this for cancelled tasks, so null here means one of
     * the steps failed.
     */
    protected void onPostExecute(Bitmap result) {
    	if (result == null){
    		Log.d("UNACANZONE", "Problema col download della cover");
    		bmImage.setImageResource(R.drawable.music_cover_no_rete);

    	}
    	else {
    		res = result;

    		// The old image stays visible through rotation_in; the new bitmap is set only in
    		// onAnimationEnd, and rotation_out is played after it.
    		Animation animation =  AnimationUtils.loadAnimation(handle,R.anim.rotation_in);
 	    	//capisce che è finita l'animazione
 	    	animation.setAnimationListener(new Animation.AnimationListener() {
 	    	    public void onAnimationStart(Animation anim) {	    	       
 	    	    }
 	    	    
 	    	    public void onAnimationRepeat(Animation anim) {
 	    	    }

 	    	    public void onAnimationEnd(Animation anim) {
 	    	    	bmImage.setImageBitmap(res);
 	    	    	Animation out =  AnimationUtils.loadAnimation(handle,R.anim.rotation_out);
 	    	    	bmImage.startAnimation(out);
 	    	    }
 	    	});
 	    	bmImage.startAnimation(animation);
    	}
    } 
    
    /**
     * Returns the first p element, in document order, whose title contains the song title
     * (lowercased and trimmed) and also passes the snippet check, contains "song", or contains the
     * artist. For "Yesterday" by "The Beatles", "Yesterday (Beatles song)" matches through "song".
     * Returns null on parse failure, no p elements or no match.
     */
    public String searchTitlePageCover(String webpage)
    {
    	//deve restituire la page_title del risultato.
    	
    	Document doc = XMLfromString(webpage);
    	String page_title = null;
    	
    	if (doc==null)
    	{
    		return null;
    	}

    	NodeList listElements = doc.getElementsByTagName("p"); //tag relativo alle informazioni sulle pagine
    	
    	if (listElements.getLength()==0)
    		return null;
    	for (int i=0; i< listElements.getLength(); i++)
    	{
    		String title_page = listElements.item(i).getAttributes().getNamedItem("title").getTextContent();
    		String snippet = listElements.item(i).getAttributes().getNamedItem("snippet").getTextContent();
    		
    	
    		if ((title_page.toLowerCase().trim().contains(MainActivity.today_song.getTitle().toLowerCase().trim())) && (Util.contains_for_wikipedia_snippet(snippet,MainActivity.today_song.getTitle()) || title_page.toLowerCase().trim().contains("song") 
    				|| title_page.toLowerCase().trim().contains(MainActivity.today_song.getArtist().toLowerCase().trim())) )
    		{
    			
    			page_title = title_page;
    			break;
    		}
    	}
    	if (page_title != null)
    	{
    		Log.d("UNACANZONE", "web page founded:"+page_title);
    	}
    	return page_title;
    }
    
    /**
     * The loop returns on its first pass, so only the first ii element's url attribute is ever
     * used.
     */
    public String searchUrlImage (String webpage)
    {
    	Document doc = XMLfromString(webpage);
    	String urlImage = null;
    	
    	if (doc==null)
    	{
    		return null;
    	}
    	NodeList listElements = doc.getElementsByTagName("ii"); //tag relativo al nome del file immagine. Nel doc by default ha: attributes namedItem 0 name:url value
    	if (listElements.getLength()==0)
    	{
    		Log.e("UNACANZONE", "Error no tag page in downloaded page!");
    		return null;
    	}
    		
    	for (int i=0; i< listElements.getLength(); i++)
    	{
    		urlImage = listElements.item(i).getAttributes().getNamedItem("url").getTextContent();
    		return urlImage;
    	}
    		
    	return null;
    }
    
    
    /**
     * Ranks the im titles. A jpg whose name contains "cover" is returned at once, as is a jpg or
     * png containing both the title and the formatted artist. Failing those, an exact title match
     * is kept and locks out later partial matches, while partial title matches overwrite each
     * other, so the last one wins.
     */
    public String searchNameImage(String webpage)
    {
    	Document doc = XMLfromString(webpage);
    	String nameImage = null;
    	boolean uncheck = false;
    	
    	if (doc==null)
    	{
    		return null;
    	}
    	
    	NodeList listElements = doc.getElementsByTagName("im"); //tag relativo al nome del file immagine. Nel doc by default ha: attributes namedItem 0 name:title value
    	if (listElements.getLength()==0)
    		return null;
    	
		for (int i=0; i<listElements.getLength(); i++)
		{

			String temp = listElements.item(i).getAttributes().getNamedItem("title").getTextContent();
					
			// Drops the 5-character "File:" prefix and a 4-character extension such as ".jpg":
			// "File:Abbey Road cover.jpg" becomes "abbey road cover". The endsWith checks are
			// case-sensitive.
			String subtemp = temp.substring(5, temp.length()-4).toLowerCase().trim();
			if (subtemp.contains("cover") && temp.endsWith("jpg"))
			{
				return temp; //massima precedenza, cover files esatti
			}
			
			if (subtemp.contains(MainActivity.today_song.getTitle().toLowerCase().trim()) && subtemp.contains(Util.format_artist_for_search_image_wikipedia(MainActivity.today_song.getArtist()).toLowerCase().trim()))
			{
				if (temp.endsWith("jpg") || temp.endsWith("png")){
					return temp; //seconda precedenza, titolo traccia e artista
				}
			}
			
			if (subtemp.equals(MainActivity.today_song.getTitle().toLowerCase().trim()))
			{
				if (temp.endsWith("jpg") || temp.endsWith("png")){
					nameImage = temp; // terza precedenza, titolo traccia e basta ma file esatto
					// Marks that an exact title match was found, so the partial-match branch below
					// no longer replaces nameImage.
					uncheck = true;
				}
			}
			else
			{
				if (subtemp.contains(MainActivity.today_song.getTitle().toLowerCase().trim())){
					if ((temp.endsWith("jpg") || temp.endsWith("png")) && !uncheck){
						nameImage = temp; // quarta precedenza, titolo traccia e file contenente back al titolo
					}
				}
			}
		}
		
    	return nameImage;
    }
    
    //XML elaboration
    public Document XMLfromString(String xml){
         
        Document doc = null;
         

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
 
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
    
    /**
     * Plain GET with a 15 s connect timeout and a 10 s read timeout. The body is always decoded as
     * UTF-8, and a malformed URL or any IOException, including an HTTP error status from
     * getInputStream, yields null.
     */
    public String DownloadXML(String uri){
	   String result = null;
	   try {
		   
	 		URL url = new URL(uri);
	 		HttpURLConnection conn = (HttpURLConnection) 
	 		url.openConnection();
	 		
	 		conn.setReadTimeout(10000); // set timeout to 10 seconds
	 		conn.setConnectTimeout(15000); 
	 		conn.setRequestMethod("GET");
	 		conn.setDoInput(true);
	 		
	 		conn.connect();
	 		InputStream input = conn.getInputStream();
	 		
	 		result = convertStreamToString(input, "UTF-8");
	 		input.close();
	 			    	 
	   }
	   catch (MalformedURLException ex)
	   {
		   Log.e("UNACANZONE","MAlformed url");
		   return null;
	   }
	   catch (IOException ioex)
	   {
		   Log.e("UNACANZONE","IO exception");
		   return null;
	   }
	 		
	 return result;
   }
   /**
    * Reads 4096-char chunks until read() returns -1. available() only sizes the initial buffer (at
    * least 16). The stream is closed in finally even if reading throws.
    */
   public static String convertStreamToString(InputStream is, String ecoding) throws IOException { 
	    
		final StringBuilder sb = new StringBuilder( Math.max(16, is.available()));
	    final char[] tmp = new char[4096];
	     
	 try { 
	   final InputStreamReader reader = new InputStreamReader(is,ecoding);
	     int cnt; 
	        while ((cnt = reader.read(tmp)) > 0) 
	        { 
	           sb.append(tmp, 0, cnt);              
	        } 
	    } finally { 
	        is.close(); 
	    }
	  
	    return sb.toString(); 
	}
    
}

package com.valvivel.unacanzonealgiorno;

import android.net.Uri;
import android.util.Log;

public class Util {
	
	
	// formatta la stringa in ingresso in basse al termine di ricerca da passare al link di youtube!!
	// ad esempio: "Katty Perry" -> "Katty+Perry"
	public static String format_for_youtube(String s)
	{
		String res="";
		// Repeated spaces produce empty tokens, so separators double. An empty input gives "".
		// Each word is encoded, so a character such as "&" stays inside the search term.
		String[] tokens=s.split(" ");
		
		for(int i=0;i<tokens.length;i++)
		{
			if(i<tokens.length-1)
				res=res+Uri.encode(tokens[i])+"+";
			else
				res+=Uri.encode(tokens[i]);
		}
		
		return res;
	}
	
	
	
	public static String remove_featuring(String s)
	{
		String res="";
		String[] tokens=s.split(" ");
		
		for(int i=0;i<tokens.length;i++)
		{
			// Only the exact token "feat" cuts the string. The separator before it stays, so "A
			// feat B" gives "A ".
			if(tokens[i].equals("feat"))
				break;
			if(i<tokens.length-1)
				res=res+tokens[i]+" ";
			else
				res+=tokens[i];
		}
		
		return res;
	}
	
	// formatta la stringa in ingresso di conseguenza al termine di ricerca da passare al link di wikipedia!
	// ad esempio: "Katty Perry" -> "Katty%20Perry"
	public static String format_for_wikipedia(String s)
	{
		
		
		String res="";
		String[] tokens=s.split(" ");
		
		for(int i=0;i<tokens.length;i++)
		{
			if(i<tokens.length-1)
				res=res+Uri.encode(tokens[i])+"%20";
			else
				res+=Uri.encode(tokens[i]);
		}
		
		return res;
	}
	
	
	public static String format_artist_for_wikipedia(String s)
	{
		
		String res="";
		String[] tokens=s.split(" ");
		
		for(int i=0;i<tokens.length;i++)
		{
			// drops the "%20" left before "feat", so "Eminem feat 50cent" gives "Eminem"
			if(tokens[i].equals("feat"))
			{
			res=res.replaceAll("(%20)+$","");
			break;
			}
			if(i<tokens.length-1)
				res=res+Uri.encode(tokens[i])+"%20";
			else
				res+=Uri.encode(tokens[i]);
		}
		
		return res;
	}
	
	
	public static String format_artist_for_search_image_wikipedia(String s)
	{
		
		String res="";
		String[] tokens=s.split(" ");
		
		for(int i=0;i<tokens.length;i++)
		{
			// trim() drops the space left before "feat", so "Eminem feat 50cent" gives "Eminem".
			if(tokens[i].equals("feat"))
			{
			res=res.trim();
			break;
			}
			if(i<tokens.length-1)
				res=res+tokens[i]+" ";
			else
				res+=tokens[i];
		}
		
		return res;
	}
	
	
	
	// metodo che estrae la canzone in posizione nr dalla lista numero s
	public static Song get_song_from_list(int nr,int s)
	{
		String lista[]=null;
		if(s==0)
			lista=List.list1;
		else if(s==1)
			lista=List.list2;
		else if(s==2)
			lista=List.list3;
		else if(s==3)
			lista=List.list4;
		else if(s==4)
			lista=List.list5;
		else if(s==5)
			lista=List.list6;
		else if(s==6)
			lista=List.list7;
		else if(s==7)
			lista=List.list8;
		
		
		
		// Each entry is "artist%title". s must be 0 to 7, or lista stays null; nr must be a valid
		// index into that list.
		String info[]=lista[nr].split("%");
		Log.i("UNACANZONE","Estraggo info per:"+nr+" da lista:"+s);
		String titolo=info[1].trim();
		String artista=info[0].trim();
		Song s1=new Song(titolo,artista);
		return s1;
	}
	
	// metodo che ottiene l'id del video di youtube dal suo link
	public static String getIDvideo(String s)
	{
		String res="";
		int init=1000;
		
		char s1[]=s.toCharArray();
		for(int i=0;i<s1.length;i++)
		{
			// Copying starts after the last "v=" seen and stops at the first '&' after it. For
			// example, "watch?v=abc&t=5" and "watch?t=5&v=abc" give "abc".
			if(s1[i]=='v')
				if(i+1<s1.length)
					if(s1[i+1]=='=')
						init=i+2;
			if(s1[i]=='&' && i>=init)
				break;
			
			if(i>=init)
				res+=s1[i];
		}
		Log.i("UNACANZONE","link video to post:"+s);
		Log.i("UNACANZONE","Video ID is:"+res);
		return res;
	}
	
	// metodo che costruisce il link atto al reperimento dell'immagine del video di youtube avendo passato l'id del
	// video stesso!
	public static String urlImageFromID(String ID)
	{
		String res="http://img.youtube.com/vi/"+ID+"/0.jpg";
		Log.i("UNACANZONE","Video image link is:"+res);
		return res;
	}
	
	// metodo per la formattazione della stringa di ricerca per Spotify
	public static String format_for_Spotify(String s)
	{
		String res="";
		String[] tokens=s.split(" ");
		// A single token is returned unchanged, even if it is "feat".
		if(tokens.length==1)
			return s;
		
		// "&" becomes "and". Stopping at "feat" keeps the "%20" already added, so "A B feat C"
		// gives "A%20B%20".
		for(int i=0;i<tokens.length;i++)
		{
			if(tokens[i].equals("feat"))
				return res;
		    if(tokens[i].equals("&"))
		    	res=res+"and";
		    else
			   res+=tokens[i];
		    
		    if(i<tokens.length-1)
		    	res+="%20";
			
		}
		
		return res;
	}
	
	
	// metodo per la formattazione della stringa di ricerca per Amazon
		public static String format_for_Amazon(String s)
		{
			String res="";
			String[] tokens=s.split(" ");
			if(tokens.length==1)
				return s;
			
			for(int i=0;i<tokens.length;i++)
			{
					
					// For example, "Simon & Garfunkel" gives "Simon+and+Garfunkel".
					if(tokens[i].equals("&"))
				    	res=res+"and";
				    else
					   res+=tokens[i];
				    

				    if(i<tokens.length-1)
				    	res+="+";
				}
				
				
			
			return res;
	    }
		
		// funzione che formatta una stringa (in ingresso) in una stringa utilizabile per l'ottenimento di un link con
		// immagine su wikipedia ad esempio: Eminem feat 50cent -> Eminem_feat_50cent)
		public static String format_Image_for_Wikipedia(String s)
		{
			String res="";
			String[] tokens=s.split(" ");
			if(tokens.length==1)
				return s;
			for(int i=0;i<tokens.length;i++)
			{
					
					
					res+=tokens[i];
				    
				    if(i<tokens.length-1)
				    	res+="_";
				}
				
				
			
			return res;
		}
		
		// metodo che controlla se uno snippet da wikipedia relativo ad un artista (webpage) è formato dal nome 
		// dell'artista (s)
		
		public static boolean contains_for_wikipedia_snippet(String webpage,String s)
		{
			// operazione di splitting intorno ai tag html
			String split[]=webpage.split("<|/>|>|</");
			String split_s[]=s.trim().split(" ");
			int conta=0;
			boolean visto[]=new boolean[split_s.length];
			boolean trovato=false;
			for(int i=0;i<split.length;i++)
			{
				for(int j=0;j<split_s.length;j++)
				{
					// Each tag-delimited piece is trimmed and lowercased, and must equal a whole
					// name word. conta counts each name word once, however often it is repeated.
					if(!visto[j] && split[i].toLowerCase().trim().equals(split_s[j].toLowerCase()))
					{
						visto[j]=true;
						conta++;
						break;
					}
					
				}
				if(conta==split_s.length)
				{
					trovato=true;
					break;
				}
					
				
			}
			return trovato;
		}
		
		public static String format_for_GooglePlay(String s)
		{
			String res="";
			String[] tokens=s.split(" ");
			
			for(int i=0;i<tokens.length;i++)
			{
				if(i<tokens.length-1)
					res=res+tokens[i]+"%20";
				else
					res+=tokens[i];
			}
			
			return res;
		}
}

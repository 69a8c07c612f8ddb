package com.valvivel.unacanzonealgiorno;

/**
 * La canzone del giorno: titolo, artista e, una volta trovato, il link al video.
 */
public class Song {

	private String title;
	private String artist;
	private String urlVideo;

	public Song(String title, String artist) {
		this.title = title;
		this.artist = artist;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getUrlVideo() {
		return urlVideo;
	}

	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}

	@Override
	public String toString() {
		return artist + " - " + title;
	}
}

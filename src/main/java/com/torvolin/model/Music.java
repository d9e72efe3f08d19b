/*
 * Holds one audio track: title, album, artist, path, duration and a byte array given at
 * construction, plus public numeric fields that callers set directly.
 */
package com.torvolin.model;

public class Music {
	/**
	 * id, size, startTime and cutStartTime are public and assigned directly by callers; the
	 * constructor leaves them at 0.
	 */
	public long id;
	public long size;
	public long startTime;
	public long cutStartTime;
	private String path;
	private boolean showAd;
	private String title;
	private String album;
	private String artist;
	private byte[] data;
	private long duration;
	public Music(String title, String album, String artist, String path, byte[] data, long duration) {
		super();
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.path = path;
		this.data = data;
		this.duration = duration;
	}

	public byte[] getData() {
		return data;
	}

	public long getDuration() {
		return duration;
	}

	public String getPath() {
		return path;
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}

	public void setSelected(boolean selected){

	}
	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}
}

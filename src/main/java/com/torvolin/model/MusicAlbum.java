/*
 * Named group of Music tracks in a Vector; getMusics creates an empty Vector on first call when
 * none was supplied, so it never returns null.
 */
package com.torvolin.model;

import java.util.Vector;

public class MusicAlbum {
	private String name;
	private Vector<Music> musics;

	public MusicAlbum(String name)
	{
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Vector<Music> getMusics() {
		if(musics == null)
			musics = new Vector<Music>();
		return musics;
	}

	public MusicAlbum(String name, Vector<Music> musics) {
		super();
		this.name = name;
		this.musics = musics;
	}
	

}

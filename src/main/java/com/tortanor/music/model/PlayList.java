/*
 * Immutable pair of a grouping type and a title, both fixed in the constructor and never checked
 * for null.
 */
package com.tortanor.music.model;

/**
 * A playlist of the online lists: its type groups it with others, its title names it.
 */
public class PlayList {

	private final String type;
	private final String title;

	public PlayList(String type, String title) {
		this.type = type;
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}

/*
 * A plain subject holder with an id and a name, both filled through the setters after the empty
 * constructor.
 */
package com.quatenex.nuttywke.android.entity;

/**
 * 学科
 */
public class Subject {
	private String id;
	private String name;

	public Subject() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

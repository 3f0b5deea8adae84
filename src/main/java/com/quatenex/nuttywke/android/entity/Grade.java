/*
 * A plain grade holder with an id and a name, both filled through the setters after the empty
 * constructor.
 */
package com.quatenex.nuttywke.android.entity;

/**
 * 年级
 */
public class Grade {
	private String id;	//"1" 为全部
	private String name;

	public Grade() {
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

package com.solnero.citylist;

/**
 * One row of T_City: the name and its sort letter.
 */
public class City {
	private String name;
	private String sortName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}

package com.solnero.model;

/** A chapter of a subject (a row of t_chapters). */
public class ExamInfo {
	private int id;
	private String name;

	public ExamInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() { return id; }
	public String getName() { return name; }
}

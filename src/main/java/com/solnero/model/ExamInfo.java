package com.solnero.model;

/** A chapter of a subject (a row of t_chapters). */
public class ExamInfo {
	private int id;
	private int kemuNum;
	private int autocarType;
	private String name;

	public ExamInfo(int id, int kemuNum, int autocarType, String name) {
		this.id = id;
		this.kemuNum = kemuNum;
		this.autocarType = autocarType;
		this.name = name;
	}

	public int getId() { return id; }
	public int getKemuNum() { return kemuNum; }
	public int getAutocarType() { return autocarType; }
	public String getName() { return name; }
}

package com.solnero.model;

/** An entry of the strengthen practice lists: type "ex" (by question form) or "ans" (by answer kind). */
public class PracticeItem {
	private String name;
	private String type;
	private int knowledgeType;

	public PracticeItem(String name, String type, int knowledgeType) {
		this.name = name;
		this.type = type;
		this.knowledgeType = knowledgeType;
	}

	public String getName() { return name; }
	public String getType() { return type; }
	public int getKnowledgeType() { return knowledgeType; }
}

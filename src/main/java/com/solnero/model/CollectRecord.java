package com.solnero.model;

/** A row of t_ques_collects: one collected question. */
public class CollectRecord {
	private int quesId;

	public CollectRecord(int quesId) {
		this.quesId = quesId;
	}

	public int getQuesId() { return quesId; }
}

package com.solnero.model;

/** A row of t_answer_record: the question where a practice of one kind (prac_type) was left. */
public class AnswerRecord {
	private int quesId;

	public AnswerRecord(int quesId) {
		this.quesId = quesId;
	}

	public int getQuesId() { return quesId; }
}

package com.solnero.model;

/** A row of t_answer_record: where a practice of one kind (prac_type) was left. */
public class AnswerRecord {
	private int quesId;
	private int chapterId;
	private String pracType;

	public AnswerRecord(int quesId, int chapterId, String pracType) {
		this.quesId = quesId;
		this.chapterId = chapterId;
		this.pracType = pracType;
	}

	public int getQuesId() { return quesId; }
	public int getChapterId() { return chapterId; }
	public String getPracType() { return pracType; }
}

package com.solnero.model;

/**
 * A row of t_ques_finished: the answer counts of one question. total and state are the right and
 * wrong counts made offline (outline_right_count, outline_wrong_count), still to be synced.
 */
public class FinishedQuestion {
	private int quesId;
	private int rightCount;
	private int wrongCount;
	private int total;
	private int state;

	public FinishedQuestion(int quesId, int rightCount, int wrongCount, int total, int state) {
		this.quesId = quesId;
		this.rightCount = rightCount;
		this.wrongCount = wrongCount;
		this.total = total;
		this.state = state;
	}

	public int getQuesId() { return quesId; }
	public int getRightCount() { return rightCount; }
	public int getWrongCount() { return wrongCount; }
	public int getTotal() { return total; }
	public int getState() { return state; }
}

package com.solnero.model;

/**
 * A row of t_ques_finished: the answer counts of one question, with the right and wrong counts
 * made offline (outline_right_count, outline_wrong_count) that are still to be synced.
 */
public class FinishedQuestion {
	private int quesId;
	private int rightCount;
	private int wrongCount;
	private int offlineRightCount;
	private int offlineWrongCount;

	public FinishedQuestion(int quesId, int rightCount, int wrongCount, int offlineRightCount, int offlineWrongCount) {
		this.quesId = quesId;
		this.rightCount = rightCount;
		this.wrongCount = wrongCount;
		this.offlineRightCount = offlineRightCount;
		this.offlineWrongCount = offlineWrongCount;
	}

	public int getQuesId() { return quesId; }
	public int getRightCount() { return rightCount; }
	public int getWrongCount() { return wrongCount; }
	public int getOfflineRightCount() { return offlineRightCount; }
	public int getOfflineWrongCount() { return offlineWrongCount; }
}

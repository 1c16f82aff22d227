/*
 * Holds one question's values unchanged. The constructor takes every t_questions column in table
 * order and the getters return them with no checks or defaults, so nulls from the database stay
 * null in the String fields. DbRecords.toQuestions fills it from a cursor and
 * Database.saveQuestions writes it back, pairing keyA with option_num1, optionA with ques_option1,
 * and so on.
 */
package com.solnero.model;

/**
 * One question of the bank (a row of t_questions). Options 1-4 carry a key (A-D, or 1/2 for
 * true/false items) and a text; the answer is the sorted keys of the right options.
 */
public class Question {
	private int id;
	private int autocarType;
	private String title;
	/**
	 * keyA to keyD hold the option_num1 to option_num4 columns.
	 */
	private String keyA, keyB, keyC, keyD;
	/**
	 * optionA to optionD hold the ques_option1 to ques_option4 columns, the texts of the options.
	 */
	private String optionA, optionB, optionC, optionD;
	private String answer;
	private String explanation;
	private int quesType;
	/**
	 * The media_id column.
	 */
	private int videoId;
	/**
	 * The ques_pic column, returned by getImageName.
	 */
	private String image;
	private int chapterId;
	private String updateTime;
	private String createTime;
	/**
	 * exType is the strength_type column, and level below it is the difficulty column.
	 */
	private int exType;
	private int level;
	private int knowledgeType;

	/**
	 * The argument order follows the t_questions columns from id to knowledge_type.
	 */
	public Question(int id, int autocarType, String title, String keyA, String keyB, String keyC, String keyD,
			String optionA, String optionB, String optionC, String optionD, String answer, String explanation,
			int quesType, int videoId, String image, int chapterId, String updateTime, String createTime,
			int exType, int level, int knowledgeType) {
		this.id = id;
		this.autocarType = autocarType;
		this.title = title;
		this.keyA = keyA;
		this.keyB = keyB;
		this.keyC = keyC;
		this.keyD = keyD;
		this.optionA = optionA;
		this.optionB = optionB;
		this.optionC = optionC;
		this.optionD = optionD;
		this.answer = answer;
		this.explanation = explanation;
		this.quesType = quesType;
		this.videoId = videoId;
		this.image = image;
		this.chapterId = chapterId;
		this.updateTime = updateTime;
		this.createTime = createTime;
		this.exType = exType;
		this.level = level;
		this.knowledgeType = knowledgeType;
	}

	public int getId() { return id; }
	public int getAutocarType() { return autocarType; }
	public String getTitle() { return title; }
	public String getKeyA() { return keyA; }
	public String getKeyB() { return keyB; }
	public String getKeyC() { return keyC; }
	public String getKeyD() { return keyD; }
	public String getOptionA() { return optionA; }
	public String getOptionB() { return optionB; }
	public String getOptionC() { return optionC; }
	public String getOptionD() { return optionD; }
	public String getAnswer() { return answer; }
	public String getExplanation() { return explanation; }
	public int getQuesType() { return quesType; }
	public int getVideoId() { return videoId; }
	public String getImageName() { return image; }
	public int getChapterId() { return chapterId; }
	public String getUpdateTime() { return updateTime; }
	public String getCreateTime() { return createTime; }
	public int getExType() { return exType; }
	public int getLevel() { return level; }
	public int getKnowledgeType() { return knowledgeType; }
}

package com.solnero.bean;

/**
 * One line of a ranking: right answers, time spent and the user's name (the user's id is not kept).
 */
public class RankEntry {
	private String rightNum;
	private String spendTime;
	private String userInfo;

	public RankEntry(String rightNum, String spendTime, String userId, String userInfo) {
		this.rightNum = rightNum;
		this.spendTime = spendTime;
		this.userInfo = userInfo;
	}

	public String getRightNum() {
		return rightNum;
	}

	public String getSpendTime() {
		return spendTime;
	}

	public String getUserInfo() {
		return userInfo;
	}
}

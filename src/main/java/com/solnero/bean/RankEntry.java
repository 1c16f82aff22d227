package com.solnero.bean;

/**
 * One line of a ranking: right answers, time spent, the user and the user's name.
 */
public class RankEntry {
	private String rightNum;
	private String spendTime;
	private String userId;
	private String userInfo;

	public RankEntry(String rightNum, String spendTime, String userId, String userInfo) {
		this.rightNum = rightNum;
		this.spendTime = spendTime;
		this.userId = userId;
		this.userInfo = userInfo;
	}

	public String getRightNum() {
		return rightNum;
	}

	public String getSpendTime() {
		return spendTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserInfo() {
		return userInfo;
	}
}

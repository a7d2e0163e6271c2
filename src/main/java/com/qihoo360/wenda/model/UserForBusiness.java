/*
 * Bean of user profile fields: level, name, coin, score, type, description, qid, and avatar flag
 * and url.
 */
package com.qihoo360.wenda.model;

public class UserForBusiness {
	private int level;
	private String userName;
	private int coin;
	private int score;
	private int type;
	private String desc;
	/**
	 * qid is an int here, while UserInfoResponse.UserData keeps it as a String.
	 */
	private int qid;
	private int imageFlag;
	private String imageUrl;

	/**
	 * Private constructor, so code outside this class cannot create an instance with new.
	 */
	private UserForBusiness() {

	}

	public int getCoin() {
		return coin;
	}

	public String getDesc() {
		return desc;
	}

	public int getImageFlag() {
		return imageFlag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getLevel() {
		return level;
	}

	public int getQid() {
		return qid;
	}

	public int getScore() {
		return score;
	}

	public int getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImageFlag(int imageFlag) {
		this.imageFlag = imageFlag;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}

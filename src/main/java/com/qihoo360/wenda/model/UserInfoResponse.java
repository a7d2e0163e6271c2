/*
 * User info response. Its data is a list of UserInfo, alongside an int encrypt value that this
 * class does not interpret. The inner UserData class is a separate bean with a string qid and a
 * string image flag; it is not the element type of data.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * Response类：用户基本信息 <BR>
 * --------------------------------------------------- <BR>
 */
public class UserInfoResponse extends BaseResponse {
	private List<UserInfo> data;
	/**
	 * Stored as an int; no decoding happens in this class.
	 */
	private int encrypt;

	public List<UserInfo> getData() {
		return data;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setData(List<UserInfo> data) {
		this.data = data;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	/**
	 * Entity类：用户基本信息数据 <BR>
	 * --------------------------------------------------- <BR>
	 */
	public class UserData {
		private int coin; // 币数目
		/**
		 * Held as a String here, while UserForBusiness holds the image flag as an int.
		 */
		private String imageFlag; // 头像标志
		private String imageUrl; // 用户头像图片地址
		private int level; // 用户的等级
		/**
		 * String, unlike the int qid in UserForBusiness, so moving a value between them needs
		 * parsing.
		 */
		private String qid; // 用户qid
		private int score; // 用户的积分
		private int type; // 用户的类型
		private String userName; // 用户在网站系统里的名字

		public int getCoin() {
			return coin;
		}

		public String getImageFlag() {
			return imageFlag;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public int getLevel() {
			return level;
		}

		public String getQid() {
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

		public void setImageFlag(String imageFlag) {
			this.imageFlag = imageFlag;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setQid(String qid) {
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

}

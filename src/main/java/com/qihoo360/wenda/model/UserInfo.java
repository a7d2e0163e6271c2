/*
 * Holds one user both as parsed by Gson and as an ORMLite table row. Each annotated field is a
 * column, and field names follow the server's JSON keys. daren_level, adoption and num_info have
 * only getters and are filled by reflection from JSON or the database. isExpert reads one flag bit
 * from type.
 */
package com.qihoo360.wenda.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user as the server sends it; source 1 marks the logged-in user's own profile.
 */
@DatabaseTable
public class UserInfo implements Serializable {
	/**
	 * Kept fixed so serialized users stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The row key comes from the database and has no accessor; the user is identified elsewhere by
	 * qid.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField
	private String qid;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String imageFlag;
	@DatabaseField
	private int type;
	@DatabaseField
	private int coin;
	@DatabaseField
	private int score;
	@DatabaseField
	private int level;
	@DatabaseField
	private String desc;
	@DatabaseField
	private int sex;
	@DatabaseField
	private String loginemail;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private int daren_level;
	@DatabaseField
	private String adoption;
	/**
	 * Stored as a serialized blob in one column, which is why NumInfo implements Serializable with
	 * a fixed serialVersionUID.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private NumInfo num_info;
	@DatabaseField
	private int source;

	public static class NumInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int answer_num;

		public int getAnswer_num() {
			return answer_num;
		}
	}

	/** Type bit 8 marks an expert. */
	public boolean isExpert() {
		// Tests one bit, so the other bits do not matter: type 8 and type 9 are experts, type 4 is
		// not.
		return (type & 8) != 0;
	}

	public String getQid() { return qid; }
	public void setQid(String qid) { this.qid = qid; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getImageFlag() { return imageFlag; }
	public void setImageFlag(String imageFlag) { this.imageFlag = imageFlag; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getCoin() { return coin; }
	public void setCoin(int coin) { this.coin = coin; }
	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getLoginemail() { return loginemail; }
	public void setLoginemail(String loginemail) { this.loginemail = loginemail; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public int getDaren_level() { return daren_level; }
	public String getAdoption() { return adoption; }
	public NumInfo getNum_info() { return num_info; }
	public void setSource(int source) { this.source = source; }
}

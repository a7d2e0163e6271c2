/*
 * Gson fills these fields by key name. UserCenterHandler hands the whole object to
 * UserConvert.convert to get the UserInfo it stores.
 */
package com.qihoo360.wenda.model.usercenter;

/**
 * The user as the user centre (intf.php) sends it.
 */
public class UserForUserCenter {
	private String qid;
	private String username;
	private String head_pic;
	private String head_flag;
	private String loginemail;
	private String nickname;

	public String getQid() { return qid; }
	public String getUsername() { return username; }
	public String getHead_pic() { return head_pic; }
	public String getHead_flag() { return head_flag; }
	public String getLoginemail() { return loginemail; }
	public String getNickname() { return nickname; }
}

/*
 * Account data for the signed-in user, copied out of a QihooAccount by the static get() factory
 * and exposed to the client through the UserInfo2 interface. Several interface getters read the
 * same fields as the plain getters: getCookie_Q and getQ share cookieQ, getCookie_T and getT share
 * cookieT, getEmail and getLoginEmail share loginEmail, and getUserImgUrl and getAvatorUrl share
 * avatorUrl. getUserid turns the string qid into an int on each call.
 */
package com.qihoo360.wenda.model;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.wenda.client.UserInfo2;

/**
 * 问答用户信息
 * 
 * 
 */

public class WendaAccountModel implements UserInfo2 {
    /**
     * Kept as a string, but getUserid parses it, so it must hold a decimal number that fits in an
     * int.
     */
    private String qid;// qid

    private String cookieQ;// cooke Q

    private String cookieT;// cook　T

    private String account;// 注册时的帐号,不是登录帐号

    private String loginEmail;// 登录邮箱,用户输入登录的用户名

    private String userName;

    private String nickName;// 昵称

    private String imgFlag;// 0 头像是360帐号绑定的帐号图，1，头像是用户个人信息里的上传头像。

    private String avatorUrl;// 头像路径

    public String getQid() {
        return qid;
    }

    /**
     * Copies every field from the account; a null account throws NullPointerException at the first
     * field access.
     */
    public static WendaAccountModel get(QihooAccount account) {
        WendaAccountModel model = new WendaAccountModel();
        model.setQid(account.mQID);
        model.setQ(account.mQ);
        model.setT(account.mT);
        model.setAccount(account.getAccount());
        model.setLoginEmail(account.getLoginEmail());
        model.setUserName(account.getUserName());
        model.setNickName(account.getNickName());
        model.setAvatorUrl(account.getAvatorUrl());
        // The boolean avatar flag becomes a string: true gives "0" and false gives "1".
        model.setImgFlag(account.getAvatorFlag() ? "0" : "1");// 0表示使用360默认头，1表示使用本地头
        return model;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQ() {
        return cookieQ;
    }

    public void setQ(String q) {
        this.cookieQ = q;
    }

    public String getT() {
        return cookieT;
    }

    public void setT(String t) {
        this.cookieT = t;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nick) {
        this.nickName = nick;
    }

    public String getAvatorUrl() {
        return avatorUrl;
    }

    public void setAvatorUrl(String url) {
        this.avatorUrl = url;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getAccount()
     */
    @Override
    public String getAccount() {
        return account;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getNickName()
     */
    @Override
    public String getNickName() {
        return nickName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getImgFlag()
     */
    @Override
    public String getImgFlag() {
        return imgFlag;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getUserid()
     */
    @Override
    public int getUserid() {
        // Parses qid on each call, so "12345" gives 12345, while a null, non-numeric or
        // out-of-range qid throws NumberFormatException.
        return Integer.valueOf(qid);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getCookie_T()
     */
    @Override
    public String getCookie_T() {
        // Same value as getT.
        return cookieT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getCookie_Q()
     */
    @Override
    public String getCookie_Q() {
        // Same value as getQ.
        return cookieQ;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getUserImgUrl()
     */
    @Override
    public String getUserImgUrl() {
        // Same value as getAvatorUrl.
        return avatorUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo360.wenda.client.UserInfo2#getEmail()
     */
    @Override
    public String getEmail() {
        // Same value as getLoginEmail.
        return loginEmail;
    }

    public void setImgFlag(String flag) {
        this.imgFlag = flag;
    }
}

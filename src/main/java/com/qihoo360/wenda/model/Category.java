/*
 * Category record of cid, name and parent cid, with constants for the all-categories cid, the
 * emotion cid and the parent cid that marks top-level categories.
 */
package com.qihoo360.wenda.model;

public class Category {
	/**
	 * 问答首页全部分类cid
	 */
	public static final int CATEGORY_ALL = 0;
	/**
	 * 情感分类cid
	 */
	public static final int CATEGORY_EMOTION = 13;
	
	/**
	 * TOP_CATEGORY_PARENT_CID 第一级分类category对应的parent_cid
	 */
	public static final int TOP_CATEGORY_PARENT_CID = -1;
	
	/**
	 * 记录该分类对应的cid
	 */
	private int cid;
	/**
	 * 记录该分类对应的名称
	 */
	private String name;
	/*
	 * 记录该分类的父分类的cid
	 */
	private int parentCid;
	
	/**
	 * Leaves cid and parentCid at 0, which equals CATEGORY_ALL, and name null.
	 */
	public Category(){
		
	}
	
	public Category(int cid, String name, int parentCid) {
		this.cid = cid;
		this.name = name;
		this.parentCid = parentCid;
	}

	public int getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public int getParentCid() {
		return parentCid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentCid(int parentCid) {
		this.parentCid = parentCid;
	}
	
}

/*
 * Gson-filled by field name; id is text, not a number.
 */
package com.qihoo360.wenda.model;

/** The Weibo user that Weibo login reads back (Gson). */
public class SinaInfo {
	private String id;
	private String name;

	public String getId() { return id; }
	public String getName() { return name; }
}

/*
 * Bean describing an app update: changelog text, a force value, an md5 string, a download url and
 * an integer version.
 */
package com.qihoo360.wenda.model;

/**
 * Entity类：版本更新 <BR>
 * --------------------------------------------------- <BR>
 */
public class UpdateData {
	private String changelog;
	/**
	 * Force is an int, not a boolean, and this class does not interpret its values.
	 */
	private int force;
	private String md5;
	private String url;
	private int version;

	public String getChangelog() {
		return changelog;
	}

	public int getForce() {
		return force;
	}

	public String getMd5() {
		return md5;
	}

	public String getUrl() {
		return url;
	}

	public int getVersion() {
		return version;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}

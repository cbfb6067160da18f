/*
 * Holds one update entry (position, download url, tips text, package name) with plain accessors.
 */
package com.rendara.data;

public class UpdateApp {
	public int position;
	public String url;
	public String tips;
	public String packageName;
	
	public String getPackageName() {
		return packageName;
	}
	public int getPosition() {
		return position;
	}
	public String getTips() {
		return tips;
	}
	public String getUrl() {
		return url;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		// Yields a single-line text of all four fields, for logging.
		return String.format("[UpdateApp: position=%d url=%s tips=%s packageName=%s]", position, url, tips, packageName);
	}
}

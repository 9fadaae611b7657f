/*
 * A plain mutable holder for one push or grid entry, with ten string fields and no checks. The
 * service fills each field from the server's item, and a field stays null when the item lacks that
 * key.
 */
package com.rensara.smartsystem;

// a push or an app of the grid, as the server sends it
public class PushInfo {
	/**
	 * Every field is a string, ids and codes included, so callers compare jumpType with "1" or "2"
	 * as text, not as a number.
	 */
	private String id, type, jumpType, url, packageName, marketName, marketPackage, tjUrl, pType, title;

	public String getId() { return id; }
	public String getJumpType() { return jumpType; }
	public String getUrl() { return url; }
	public String getPackageName() { return packageName; }
	public String getMarketName() { return marketName; }
	public String getMarketPackage() { return marketPackage; }
	public String getTjUrl() { return tjUrl; }
	public String getTitle() { return title; }

	public void setId(String id) { this.id = id; }
	public void setType(String type) { this.type = type; }
	public void setJumpType(String jumpType) { this.jumpType = jumpType; }
	public void setUrl(String url) { this.url = url; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public void setMarketName(String marketName) { this.marketName = marketName; }
	public void setMarketPackage(String marketPackage) { this.marketPackage = marketPackage; }
	public void setTjUrl(String tjUrl) { this.tjUrl = tjUrl; }
	public void setPType(String pType) { this.pType = pType; }
	public void setTitle(String title) { this.title = title; }
}

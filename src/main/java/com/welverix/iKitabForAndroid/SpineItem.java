/*
 * Holds one spine entry's id, href, spine index and page count. The constructor also receives
 * flags, level and offset, but their setters store nothing. Only the values behind the four
 * getters are kept.
 */
package com.welverix.iKitabForAndroid;

public class SpineItem {
	private int id;
	private String href;
	private int spineIndex;
	private int pageCount;
	
	/**
	 * All arguments go through the setters, so changing a setter changes what construction keeps.
	 */
	public SpineItem(int id, int flags, String href, int level, int offset, int spineIndex, int pageCount) {
		setId(id);
		setFlags(flags);
		setHref(href);
		setOffset(offset);
		setLevel(level);
		setSpineIndex(spineIndex);
		setPageCount(pageCount);
	}
	public String getHref() {return href;}
	public int getId() {return id;}
	public int getPageCount() {return pageCount;}
	public int getSpineIndex() { return spineIndex; }
	public void setFlags(int flags) { }
	public void setLevel(int offset) { }
	public void setHref(String href) { this.href = href; }
	public void setId(int id) { this.id = id; }
	public void setOffset(int offset2) { }
	public void setPageCount(int pageCount) { this.pageCount = pageCount; }
	public void setSpineIndex(int spineIndex) { this.spineIndex = spineIndex; }
}

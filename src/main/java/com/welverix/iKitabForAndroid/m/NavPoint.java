/*
 * One table-of-contents entry: a label, the target it points to, and a play order used for
 * sorting; the id argument is not stored.
 */
package com.welverix.iKitabForAndroid.m;

public class NavPoint {
	
	private Integer playOrder;
	private String text;
	private String source;
	
	public NavPoint(String id, int playOrder, String text, String source) {
		this.playOrder = playOrder;
		this.text = text;
		this.source = source;
		
	}

	public Integer getPlayOrder() {
		return playOrder;
	}

	public String getSource() {
		return source;
	}

	public String getText() {
		return text;
	}
}

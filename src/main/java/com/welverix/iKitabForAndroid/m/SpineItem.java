/*
 * One spine entry, holding the idref of the manifest item it refers to.
 */
package com.welverix.iKitabForAndroid.m;

public class SpineItem {
	
	private String idref;

	public SpineItem(String idRef) {
		idref = idRef;
	}

	public String getIdRef() {
		return idref;
	}
}

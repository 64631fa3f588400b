/*
 * Wraps an ordered list of SpineItem. Items are appended in reading order and then looked up by
 * position or by idref.
 */
package com.welverix.iKitabForAndroid.m;

import java.util.ArrayList;

/**
 * The book's spine: the reading order of its manifest items, as listed in the OPF.
 */
public class ServiceRequest {

	private ArrayList<SpineItem> spineItems;

	public ServiceRequest() {
		spineItems = new ArrayList<SpineItem>();
	}

	public void addSpineItem(SpineItem item) {
		spineItems.add(item);
	}

	/**
	 * An index outside 0 to getSpineCount()-1 throws IndexOutOfBoundsException.
	 */
	public SpineItem getSpineItem(int index) {
		return spineItems.get(index);
	}

	public int getSpineCount() {
		return spineItems.size();
	}

	/**
	 * Position in the reading order of the manifest item with this id, or -1 when the spine does
	 * not list it.
	 */
	public int getSpineIndexFor(String idRef) {
		// Linear search in which the first matching item wins; a null idRef matches nothing and
		// gives -1.
		for (int i = 0; i < spineItems.size(); i++) {
			if (spineItems.get(i).getIdRef().equals(idRef)) {
				return i;
			}
		}
		return -1;
	}
}

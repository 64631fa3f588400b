/*
 * Immutable holder filled only by its constructor. The user id is stored but has no getter, so
 * readers see only the id and the picture bytes.
 */
package com.welverix.iKitabForAndroid;

/**
 * A book's cover picture stored for a user: one row of the Pics table.
 */
public class Category {

	private Integer id;
	private String userId;
	private byte[] pic;

	public Category(Integer id, String userId, byte[] pic) {
		this.id = id;
		this.userId = userId;
		this.pic = pic;
	}

	public Integer getId() {
		return id;
	}

	public byte[] getPic() {
		return pic;
	}
}

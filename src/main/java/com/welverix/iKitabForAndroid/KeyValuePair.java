/*
 * Holds a mutable pair of strings; the constructor passes both values through the setters.
 */
package com.welverix.iKitabForAndroid;

public class KeyValuePair {
	
	private String key, value;
	
	public KeyValuePair(String key, String value)
	{
		setKey(key);
		setValue(value);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

/*
 * Holds one key and value string pair, filled by setEntry and read back through the two getters.
 */
package app.dictionary;

import app.base.BaseEntry;

public class KeyValue extends BaseEntry {

	String key;
	String value;

	public String getValue() {
		return value;
	}

	public String getKey() {
		return key;
	}

	public void setEntry(String key, String lang, String value) {
		this.key = key;
		this.value = value;
	}

}

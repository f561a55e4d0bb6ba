package com.fenvavio.utils.general;

/**
 * A named string value, e.g. a variable for Utils.replaceVariables. The value may be null.
 */
public class KeyValuePair {
	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}

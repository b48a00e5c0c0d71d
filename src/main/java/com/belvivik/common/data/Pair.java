/*
 * Mutable string key/value pair with value equality. Two pairs are equal when both keys and both
 * values match, with nulls compared safely, so Pair(null, "a") equals Pair(null, "a"). hashCode
 * hashes the same two fields, keeping it consistent with equals for hashed collections.
 */
package com.belvivik.common.data;

import java.util.Objects;

/**
 * String key/value pair.
 */
public class Pair {

	protected String key = null;
	protected String value = null;

	public Pair() {
	}

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for null and accepts subclasses of Pair.
		if (!(obj instanceof Pair))
			return false;
		Pair p = (Pair) obj;
		return Objects.equals(key, p.key) && Objects.equals(value, p.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}
}

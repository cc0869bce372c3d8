package com.jaltatia.ade.common.core.utils;

/**
 * Mutable boolean holder, used to hand a result back out of a method or an inner class.
 */
public class ReferenceBoolean {

	/**
	 * This is a plain field with no synchronization, so a set on one thread may not be seen on
	 * another.
	 */
	private boolean value;

	public ReferenceBoolean(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}

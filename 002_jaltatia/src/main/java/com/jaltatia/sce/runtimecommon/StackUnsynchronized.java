package com.jaltatia.sce.runtimecommon;

import java.util.ArrayList;

/**
 * A stack without synchronization, for data that only the thread serving the
 * session's current request touches (the per-session call history).
 * Index 0 is the bottom (oldest) element.
 */
public class StackUnsynchronized<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public E push(E item) {
		add(item);
		return item;
	}

	public E pop() {
		// On an empty stack this is remove(-1), which throws IndexOutOfBoundsException; only peek
		// answers null when empty.
		return remove(size() - 1);
	}

	public E peek() {
		return isEmpty() ? null : get(size() - 1);
	}
}

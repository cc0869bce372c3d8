package com.jaltatia.sce.runtimecommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Selects a random start position and then provides values in a circular
 * fashion. Circular in this case means that when the last value is reached, the
 * selector wraps around to the first value.
 * 
 */
public class CircularValueSelector {
	private Iterator<String> it;
	private List<String> list;

	/**
	 * The start offset is random, from 0 to 99 modulo the size, so for lists longer than 100 only
	 * the first 100 entries can be chosen as the start. An empty list is rejected here.
	 */
	private void init() {
		if (list.size() == 0) {
			throw new IllegalStateException("list cannot be empty");
		}
		int index = ((int) (Math.random() * 100)) % list.size();
		for (int i = 0; i < index; i++) {
			it.next();
		}
	}

	/**
	 * Values are separated by '|' and trimmed; empty tokens between separators are skipped by
	 * StringTokenizer.
	 */
	public CircularValueSelector(final String values) {
		StringTokenizer str = new StringTokenizer(values, "|");
		list = new ArrayList<String>();
		while (str.hasMoreElements()) {
			list.add(str.nextToken().trim());
		}
		it = list.iterator();
		init();
	}

	/**
	 * The list is copied, so later changes to values do not affect the selector.
	 */
	public CircularValueSelector(final List<String> values) {
		list = new ArrayList<String>();
		list.addAll(values);
		it = list.iterator();
		init();
	}

	/**
	 * When the iterator is used up it is replaced, which wraps round to the first value.
	 */
	public String select() {
		if (!it.hasNext()) {
			it = list.iterator();
		}
		return it.next();
	}

	public int size() {
		return list.size();
	}
}

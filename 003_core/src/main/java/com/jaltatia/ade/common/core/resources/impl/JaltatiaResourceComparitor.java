/*
 * Orders resources by name ignoring case; names differing only in case compare as equal, and a
 * null name throws NullPointerException.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;

import java.util.Comparator;

public class JaltatiaResourceComparitor implements Comparator<IJaltatiaResource> {
	public static final JaltatiaResourceComparitor _INSTANCE = new JaltatiaResourceComparitor();

	private JaltatiaResourceComparitor() {
	}

	public int compare(IJaltatiaResource o1, IJaltatiaResource o2) {
		return o1.getName().compareToIgnoreCase(o2.getName());
	}
}

package com.jaltatia.sce.core.ui.gef;

import java.util.Comparator;

import org.eclipse.gef.palette.PaletteEntry;

/**
 * Utility class for comparing two palette entries, used for sorting in the palette.
 */
public class PaletteEntryComparator implements Comparator<PaletteEntry> {
	/**
	 * Shared instance; the comparator holds no state, so one instance serves every caller.
	 */
	public static final PaletteEntryComparator _INSTANCE = new PaletteEntryComparator();

	private PaletteEntryComparator() {}
	
	public int compare(PaletteEntry p1, PaletteEntry p2) {
		// Sorts by label with String.compareTo, which is case-sensitive. A null label throws.
		return p1.getLabel().compareTo(p2.getLabel());
	}
}

/*
 * One list row: display label, preference key, and the RGB being edited.
 */
package com.jaltatia.ade.common.core.ui;

import org.eclipse.swt.graphics.RGB;

class ColorPrefData {
	public String label;
	public String prefKey;
	public RGB color;
}

/*
 * Registers defaults for the callflow editor preferences in the UI plugin's preference store:
 * colors stored as "R,G,B" strings, a router id, and flags for validate-on-save, auto-closing
 * tabs, organizing imports after copy and node markers on Java problems. A default applies only
 * while the user has set no value of their own.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.ui.PreferenceColorGroup;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Initializer of the default preferences for callflow UI.
 */
public class CallflowUIPreferenceInitializer extends
    AbstractPreferenceInitializer {

  /**
   * Initialize default preferences for callflow UI.
   * 
   * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
   */
  @Override
  public void initializeDefaultPreferences() {

    IPreferenceStore store = CallflowUiPlugin.getDefault()
        .getPreferenceStore();

    // The label background defaults to the system info-background color read from the SWT Display,
    // so it follows the platform's colors.
    RGB color = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND)
        .getRGB();

    store.setDefault("callflowEditor.color.bookmark.text", "255,255,255");

    store.setDefault("callflowEditor.color.label.text", "0,0,0");

    store.setDefault("callflowEditor.color.connection.selected", "255,0,0");


    // The bookmark background is turned into the same string form through
    // PreferenceColorGroup.rgbToString.
    store.setDefault("callflowEditor.color.bookmark.background",
        PreferenceColorGroup.rgbToString(PreferenceColorGroup.JALTATIA_RED));

    store.setDefault("callflowEditor.color.label.background",
        PreferenceColorGroup.rgbToString(color));

    store.setDefault("callflowEditor.validateOnSave", true);

    store.setDefault("callflowEditor.router.id", 3);

    store.setDefault("callflowEditor.autocloseTabs", true);

    store.setDefault("callflowEditor.organizeImportsAfterCopy", true);

    store.setDefault("callflowEditor.nodeMarkersIfJavaProblems", true);
  }
}

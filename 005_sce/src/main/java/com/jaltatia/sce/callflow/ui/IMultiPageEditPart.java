/*
 * Exposes the multi-page editor that owns an implementer.
 */
package com.jaltatia.sce.callflow.ui;

import org.eclipse.ui.part.MultiPageEditorPart;

public interface IMultiPageEditPart {
	 public MultiPageEditorPart getMultiPageEditor();
}

/*
 * Supplies the grammar-specific parts of the language-aware open action. It accepts only grammar
 * edit parts and finds their files under a per-language grammars folder, trying the grammar
 * extension list. When the selection carries a non-empty item name, it sets the menu text, tooltip
 * and icon.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.GrammarEditPart;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.io.File;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Specializes {@link OpenLanguageItemEditor} to open the appropriate grammar
 * editor.
 */
public class OpenGrammarEditor extends OpenLanguageItemEditor {
	public OpenGrammarEditor(IWorkbenchPart part) {
		super(part);
		setId("openFlowItemGrammarExternalEditor");
	}

	/**
	 * Returns only the folder relative to the project; the caller appends the separator, the item
	 * name and a trailing dot, so language "en" and item "main" become en/grammars/main. before
	 * the extensions are tried.
	 */
	protected StringBuffer getPathToFile(FlowItemTreeEditPart editPart,
			String language) {
		StringBuffer sb = new StringBuffer(language);
		sb.append(File.separatorChar);
		sb.append("grammars");
		return sb;
	}

	protected boolean isSupportedType(FlowItemTreeEditPart editPart) {
		return editPart instanceof GrammarEditPart;
	}

	protected String[] getExtensions(FlowItemTreeEditPart editPart) {
		return SCERT.GRAMMAR_EXTENSIONS;
	}

	protected boolean selectionChanged(FlowItemTreeEditPart editPart) {
		String itemName = getItemName(editPart);

		if (itemName.length() != 0) {
			setText(new StringBuilder("Edit Grammar: ").append(itemName)
					.toString());
			setToolTipText(new StringBuilder(
					"Open the Grammar Designer to edit grammar \"").append(
					itemName).append("\"").toString());
			setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin
					.getDefault(), "grammar.gif"));
			setHoverImageDescriptor(getImageDescriptor());
			return true;
		}
		return false;
	}
}

/*
 * Supplies the prompt-specific parts of the language-aware open action. Only prompt edit parts are
 * handled, and their files are looked up under a per-language prompts folder using the prompt
 * extension list. A non-empty item name sets the label, tooltip and icon.
 */
package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.PromptEditPart;
import com.jaltatia.sce.core.SCE;

import java.io.File;

import org.eclipse.ui.IWorkbenchPart;

public class OpenPromptEditor extends OpenLanguageItemEditor {

	public OpenPromptEditor(IWorkbenchPart part) {
		super(part);
		setId("openFlowItemPromptExternalEditor");
	}

	protected boolean isSupportedType(FlowItemTreeEditPart editPart) {
		return editPart instanceof PromptEditPart;
	}

	protected String[] getExtensions(FlowItemTreeEditPart editPart) {
		return SCE.PROMPT_EXTENSIONS;
	}

	protected boolean selectionChanged(FlowItemTreeEditPart editPart) {
		String itemName = getItemName(editPart);

		if (itemName.length() != 0) {
			setText(new StringBuilder("Edit Prompt: ").append(itemName)
					.toString());
			setToolTipText(new StringBuilder(
					"Open the Prompt Designer to edit prompt \"").append(
					itemName).append("\"").toString());
			setImageDescriptor(Images.getImageDescriptor(CallflowUiPlugin
					.getDefault(), "prompt.gif"));
			setHoverImageDescriptor(getImageDescriptor());
			return true;
		}
		// An empty name leaves the labels untouched and reports false.
		return false;
	}

	/**
	 * Gives only the folder; for language "fr" and item "welcome" the base class builds
	 * fr/prompts/welcome. before trying the extensions.
	 */
	protected StringBuffer getPathToFile(FlowItemTreeEditPart editPart,
			String language) {
		StringBuffer sb = new StringBuffer(language);
		sb.append(File.separatorChar);
		sb.append("prompts");
		return sb;
	}
}

package com.jaltatia.sce.callflowitem.ui.editpart.opener;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.PromptEditPart;
import com.jaltatia.sce.core.SCE;

import java.io.File;

/**
 * The prompt opener class for a file path.
 */
public class PromptItemEditorOpener extends LanguageItemEditorOpener {

	/**
	 * Public constructor.
	 * 
	 * @param editPart the edit part corresponding to the item
	 */
	public PromptItemEditorOpener(FlowItemTreeEditPart editPart) {
		super(editPart);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.LanguageItemEditorOpener#getPathToFile(java.lang.String)
	 */
	protected StringBuffer getPathToFile(String language) {
		// Prompt files live under <language>/prompts, for example "en/prompts".
		StringBuffer sb = new StringBuffer(language);
		sb.append(File.separatorChar);
		sb.append("prompts"); //$NON-NLS-1$
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#isSupportedType()
	 */
	protected boolean isSupportedType() {
		// Only prompt edit parts are handled. Any other part makes getItemFile return null.
		return editPart instanceof PromptEditPart;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#getExtensions()
	 */
	protected String[] getExtensions() {
		return SCE.PROMPT_EXTENSIONS;
	}
}

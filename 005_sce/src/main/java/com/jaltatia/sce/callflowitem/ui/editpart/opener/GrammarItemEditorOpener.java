package com.jaltatia.sce.callflowitem.ui.editpart.opener;

import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;
import com.jaltatia.sce.callflowitem.ui.editpart.GrammarEditPart;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.io.File;

/**
 * The grammar item class for opener.
 */
public class GrammarItemEditorOpener extends LanguageItemEditorOpener {

	/**
	 * Public constructor.
	 * 
	 * @param editPart the edit part corresponding to the item
	 */
	public GrammarItemEditorOpener(FlowItemTreeEditPart editPart) {
		super(editPart);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.LanguageItemEditorOpener#getPathToFile(java.lang.String)
	 */
	protected StringBuffer getPathToFile(String language) {
		// Grammar files live under <language>/grammars, for example "en/grammars".
		StringBuffer sb = new StringBuffer(language);
		sb.append(File.separatorChar);
		sb.append("grammars"); //$NON-NLS-1$
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#isSupportedType()
	 */
	protected boolean isSupportedType() {
		// Only grammar edit parts are handled. Any other part makes getItemFile return null.
		return editPart instanceof GrammarEditPart;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflowitem.ui.editpart.opener.FlowItemEditorOpener#getExtensions()
	 */
	protected String[] getExtensions() {
		return SCERT.GRAMMAR_EXTENSIONS;
	}
}

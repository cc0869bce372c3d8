package com.jaltatia.sce.core.internal;

import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.runtimecommon.SCERT;

/**
 * The grammars of a project: the grammar files of each language's grammars folder, where the
 * grammar editor openers look for them.
 */
public class GrammarResourceProvider extends LanguageFolderResourceProvider {

    public GrammarResourceProvider() {
        // getFile tries these extensions in array order and returns the first file that exists.
        super(IWorkspaceController.GRAMMAR_PROVIDER_ID, "grammars", SCERT.GRAMMAR_EXTENSIONS);
    }
}

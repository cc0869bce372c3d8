package com.jaltatia.sce.core.internal;

import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.SCE;

/**
 * The prompts of a project: the prompt and audio prompt files of each language's prompts folder,
 * where the prompt editor openers look for them.
 */
public class PromptResourceProvider extends LanguageFolderResourceProvider {

    public PromptResourceProvider() {
        super(IWorkspaceController.PROMPT_PROVIDER_ID, "prompts", SCE.PROMPT_EXTENSIONS);
    }
}

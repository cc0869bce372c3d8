package com.jaltatia.sce.core.internal;

import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.SCE;

/**
 * The audio prompts of a project (offered for fetch audio and transfer audio): the audio prompt
 * files of each language's prompts folder.
 */
public class AudioPromptResourceProvider extends LanguageFolderResourceProvider {

    public AudioPromptResourceProvider() {
        // Only the audio prompt extension, although the prompt provider reads the same prompts
        // folder.
        super(IWorkspaceController.AUDIOPROMPT_PROVIDER_ID, "prompts", new String[] { SCE.PROMPTAUDIOEXT });
    }
}

package com.jaltatia.sce.runtime.prompt.prompts;

import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * A prompt as the designer generates it for the test language "com.jaltatia.sce.runtime.prompt":
 * level 1 plays a phrase and the digits of a variable, level 2 a text without barge-in.
 */
public class Welcome extends Prompt {
    @Override
    public void buildPrompt() {
        addElement(1, new PromptElement(PromptElement.PHRASE, "Hello"));
        // account's value "42" is played as the digits "4 2 ".
        addElement(1, new PromptElement(PromptElement.VARIABLE_TEXT, "account", new Format("format", "digits")));
        addElement(2, new PromptElement(PromptElement.TEXT, "Please say it again"));
        // Level 2 plays without barge-in and with a 3000 ms timeout, as the field test expects.
        setLevelProperties(2, false, 3000);
    }
}

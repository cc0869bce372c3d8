package com.jaltatia.sce.runtime;

/**
 * A prompt together with the level of it to play.
 */
public class PromptInfo
{
    private int promptLevel;
    private IRuntimePrompt prompt;

    /**
     * Holds the prompt with the level to play; neither value changes after construction.
     */
    public PromptInfo(int promptLevel, IRuntimePrompt prompt)
    {
        this.promptLevel = promptLevel;
        this.prompt = prompt;
    }

    public int getPromptLevel()
    {
        return promptLevel;
    }

    public IRuntimePrompt getPrompt()
    {
        return prompt;
    }
}

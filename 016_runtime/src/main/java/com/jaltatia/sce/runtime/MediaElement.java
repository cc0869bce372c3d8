package com.jaltatia.sce.runtime;

/**
 * A prompt element rendered as media (type {@link PromptElement#MEDIA}); it generates itself.
 */
public abstract class MediaElement extends PromptElement
{
    public MediaElement(int type, String value)
    {
        super(type, value);
    }

    /**
     * Abstract, so every concrete media element must write its own output.
     */
    public abstract void generate(IOutputGenerator generator);
}

package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

/**
 * A prompt as the runtime loads it through the PromptFinder: the session is set, the prompt builds
 * its levels, and the document may update it before it is generated.
 */
public interface IRuntimePrompt
{
    /**
     * Sets the session the prompt and its elements resolve against.
     */
    public void setSession(SCESession session);

    /**
     * Builds the levels and elements of the prompt; called once after the session is set.
     */
    public void buildPrompt();

    /**
     * Interception point called before the prompt is generated.
     */
    public void updatePrompt(SCESession session);

    /**
     * The level numbers (prompt counts) of this prompt in ascending order.
     */
    public Collection<Integer> getLevelNumbers();
}

package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.List;

/**
 * A grammar of an input item (a static {@link Grammar} or a {@link DynamicGrammar}).
 */
public interface IRuntimeGrammar
{
    public void generate(IOutputGenerator generator);

    public void setSession(SCESession session);

    /**
     * Interception point called after the grammar is loaded, before it is generated.
     */
    public void updateGrammar(SCESession session);

    /**
     * Link skips disabled grammars, and InputCommon leaves their captures out of the unique
     * capture names.
     */
    public boolean isEnabled();

    /**
     * The capture (slot) names this grammar returns.
     */
    public List<String> getColumnIds();
}

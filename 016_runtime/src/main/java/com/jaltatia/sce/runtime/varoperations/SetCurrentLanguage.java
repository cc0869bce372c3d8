package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Changes the language the session's prompts, phrases and grammars are taken from; the language
 * is a constant or read from a variable.
 */
public class SetCurrentLanguage extends SourceOperation
{
    public SetCurrentLanguage(String language, boolean isConstant)
    {
        // There is no destination; the source alone gives the language.
        super(null, language, isConstant);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        ((SCESession) mySession).setCurrentLanguage(source(mySession));
    }
}

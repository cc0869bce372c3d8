package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the source without any occurrence of the character.
 */
public class RemoveChar extends SourceOperation
{
    char character;

    public RemoveChar(String destName, String sourceName, char character)
    {
        super(destName, sourceName, false);
        this.character = character;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        dest(mySession).setValue(source(mySession).replace(String.valueOf(character), ""));
    }
}

package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Appends the value of the source variable to the destination collection (made a collection
 * when it is none); the new item becomes the current one.
 */
public class AppendToCollection extends SourceOperation
{
    public AppendToCollection(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Passing true turns a plain destination into a collection first, instead of failing.
        collection(mySession, true).append(sourceName, mySession);
    }
}

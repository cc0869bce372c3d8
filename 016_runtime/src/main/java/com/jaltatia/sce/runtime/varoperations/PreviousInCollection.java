/*
 * Steps the destination's collection back one item. collection(false) raises a runtime error when
 * the destination is not a collection, and never creates one.
 */
package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * Moves the destination collection to its previous item.
 */
public class PreviousInCollection extends SourceOperation
{
    public PreviousInCollection(String destName)
    {
        super(destName, null, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        collection(mySession, false).previous();
    }
}

package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;

/**
 * The destination gets the number of items of the source collection (0 when it is none).
 */
public class Size extends SourceOperation
{
    public Size(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // The name is used as given, with no "variable:field" split. A plain variable gives 0
        // rather than failing.
        IVariable source = mySession.getVariable(sourceName);
        dest(mySession).setValue(source.isCollection() ? source.getCollection().size() : 0);
    }
}

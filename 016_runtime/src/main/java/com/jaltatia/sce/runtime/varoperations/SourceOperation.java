package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Base of the operations that set a destination variable (or field) from a source given as the
 * name of a variable (or "variable:field") or as a constant.
 */
abstract class SourceOperation extends AssignmentOperation
{
    String destName;
    String sourceName;
    boolean sourceIsConstant;

    SourceOperation(String destName, String sourceName, boolean sourceIsConstant)
    {
        this.destName = destName;
        this.sourceName = sourceName;
        this.sourceIsConstant = sourceIsConstant;
    }

    /** The source's value. */
    String source(IRuntimeSession mySession)
    {
        return value(mySession, sourceName, sourceIsConstant);
    }

    /** A constant as it is, or the value of the named variable ("" when null). */
    String value(IRuntimeSession mySession, String nameOrConstant, boolean isConstant)
    {
        // Constants are returned untrimmed, unlike the index constants below.
        return isConstant ? nameOrConstant : getStringValue(mySession, new VariableName(nameOrConstant));
    }

    /** An index given as a constant or in a variable. */
    int index(IRuntimeSession mySession, String nameOrConstant, boolean isConstant)
    {
        // A constant index is trimmed and must be a whole number, or NumberFormatException is
        // thrown.
        return isConstant ? Integer.parseInt(nameOrConstant.trim()) : getIntValue(mySession, new VariableName(nameOrConstant));
    }

    IVariableField dest(IRuntimeSession mySession)
    {
        // Looked up on each call, so a field name in destName addresses that field.
        return mySession.getVariableField(new VariableName(destName));
    }

    /** The collection of the destination variable, made when create is set and there is none. */
    ICollection collection(IRuntimeSession mySession, boolean create)
    {
        // Collections belong to the variable, so a "variable:field" name is cut to its variable.
        IVariable variable = mySession.getVariable(new VariableName(destName).getVarName());
        if (!variable.isCollection())
        {
            // create decides between reporting an error and turning the plain variable into a
            // collection.
            if (!create)
                mySession.throwRTException("Variable " + destName + " is not a collection");
            return variable.addCollection();
        }
        return variable.getCollection();
    }
}

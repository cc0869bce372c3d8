package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * This class is used to assign the value of one variable or constant to another variable. A
 * variable/var field or a constant can be assigned to a variable/var field. All assignments are
 * done with a string value.
 */
public class Assign extends AssignmentOperation
{
    /** The name of the var being assigned to. */
    String  destName;

    /** The name of the var being assigned from. */
    String  sourceName;

    /** Flag indicating that src name is constant. */
    boolean sourceIsConstant;

    /**
     * Constructor creates an Assign operation object.
     * 
     * @param destName
     *            - var being assigned to
     * @param sourceName
     *            - var/constant being assigned from
     * @param sourceIsConstant
     *            - true if sourceName is constant
     */
    public Assign(String destName, String sourceName, boolean sourceIsConstant)
    {
        this.destName = destName;
        this.sourceName = sourceName;
        this.sourceIsConstant = sourceIsConstant;
    }

    /**
     * This method is used by the runtime to execute the assignment operation.
     * 
     * @param mySession
     *            The runtime session interface.
     */
    @Override
    public void evaluate(IRuntimeSession mySession)
    {

        // The destination may name a whole variable or one field of it; getVarName gives just the
        // variable part.
        VariableName destVarName = new VariableName(destName);
        IVariable destVar = mySession.getVariable(destVarName.getVarName());

        if (mySession.isTraceEnabled())
        {
            mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,
                    "Assigning [" + sourceName + "] to [" + destName + "]");
        }
        if (sourceIsConstant)
        {
            // A constant is stored verbatim as a string, with no type conversion and no check that
            // the destination is a field.
            IVariableField destField = mySession.getVariableField(destVarName);
            destField.setValue(sourceName);
        }
        else
        {
            VariableName sourceVarName = new VariableName(sourceName);
            IVariable sourceVar = mySession.getVariable(sourceVarName.getVarName());

            // Both the source and the dest are whole complex variables, so copy them field by
            // field
            if (sourceVar.isComplexVariable() && sourceVarName.getFieldName() == null
                    && destVar.isComplexVariable() && destVarName.getFieldName() == null)
            {
                IComplexVariable complex = sourceVar.getComplexVariable();
                String[] fieldNames = complex.getFieldNames();
                for (int i = 0; i < fieldNames.length; i++)
                {

                    // Fields are looked up by source field names, so the destination must have
                    // fields with the same names.
                    IVariableField destField = mySession.getVariableField(destVarName
                            .getVarName(), fieldNames[i]);
                    destField.setValue(getStringValue(mySession, new VariableName(sourceVarName
                            .getVarName(), fieldNames[i])));
                }
            }
            else
            {
                // A whole complex variable cannot be assigned to or from a single value, so these
                // mismatches are reported rather than flattening the structure.
                if (destVar.isComplexVariable() && destVarName.getFieldName() == null)
                {
                    mySession.throwRTException("Incompatible assignment between " + sourceVarName
                            + " and " + destVarName);
                }
                if (sourceVar.isComplexVariable() && sourceVarName.getFieldName() == null)
                {
                    mySession.throwRTException("Incompatible assignment between " + sourceVarName
                            + " and " + destVarName);
                }
                IVariableField destField = mySession.getVariableField(destVarName);
                // Missing or "__DD_NULL" source values are copied as an empty string.
                destField.setValue(getStringValue(mySession, sourceVarName));
            }

        }
    }
}

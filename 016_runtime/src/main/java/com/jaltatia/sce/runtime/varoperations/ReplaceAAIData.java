package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Replaces, in an AAI in the shared UUI form PrepareAAI writes ("PD,04;C8,...;FA,...;F8,..."),
 * the application data (C8) and the collected digits (F8) by the values of the given variables,
 * and stores the result. A variable left empty keeps the original part; a part the original lacks
 * is added at the end.
 */
public class ReplaceAAIData extends AssignmentOperation
{
    String origAAIVar;
    String asaiVar;
    String collDigitsVar;
    String resultVar;

    public ReplaceAAIData(String origAAIVar, String asaiVar, String collDigitsVar, String resultVar)
    {
        this.origAAIVar = origAAIVar;
        this.asaiVar = asaiVar;
        this.collDigitsVar = collDigitsVar;
        this.resultVar = resultVar;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String aai = getStringValue(mySession, new VariableName(origAAIVar));
        // An empty variable name skips this step, so the original C8 part is kept.
        if (asaiVar.length() > 0)
            aai = replace(aai, SCERT.APPLICATION_ID, PrepareAAI.stringToHex(getStringValue(mySession, new VariableName(asaiVar))));
        if (collDigitsVar.length() > 0)
            aai = replace(aai, SCERT.COLLECTEDDIGITS_ID,
                    PrepareAAI.convertDigitsToPackedBinaryCodedDecimal(getStringValue(mySession, new VariableName(collDigitsVar))));
        mySession.getVariableField(new VariableName(resultVar)).setValue(aai);
    }

    private static String replace(String aai, String tag, String value)
    {
        // Splitting drops trailing empty parts, so "PD,04;" gives one part.
        String[] parts = aai.split(";");
        StringBuilder result = new StringBuilder();
        boolean found = false;
        for (String part : parts)
        {
            // A part matches only by its tag followed by a comma, so "C8" does not match
            // "C80,...". Every matching part is replaced.
            if (part.startsWith(tag + ","))
            {
                part = tag + "," + value;
                found = true;
            }
            result.append(result.length() > 0 ? ";" : "").append(part);
        }
        if (!found)
            result.append(result.length() > 0 ? ";" : "").append(tag).append(",").append(value);
        return result.toString();
    }
}

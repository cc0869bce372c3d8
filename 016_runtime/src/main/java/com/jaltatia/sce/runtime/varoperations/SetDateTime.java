package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtime.datetime.ConvertDatetimeVar;

/**
 * Sets the destination to the date object made from a date variable and a time variable; either
 * may be left out, for today and 12:00:00 AM (see ConvertDatetimeVar).
 */
public class SetDateTime extends ConvertDatetimeVar
{
    public SetDateTime(String destName, String dateVar, String timeVar)
    {
        // The base class takes the destination last, hence the changed argument order.
        super(dateVar, timeVar, destName);
    }
}

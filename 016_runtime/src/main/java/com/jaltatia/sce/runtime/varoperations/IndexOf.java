package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the index of the first occurrence of the search text (a variable or a
 * constant) in the source, from the start index (a variable or a constant) on; -1 when there is
 * none.
 */
public class IndexOf extends SourceOperation
{
    String search;
    boolean searchIsConstant;
    String start;
    boolean startIsConstant;

    public IndexOf(String destName, String sourceName, String search, boolean searchIsConstant, String start,
            boolean startIsConstant)
    {
        super(destName, sourceName, false);
        this.search = search;
        this.searchIsConstant = searchIsConstant;
        this.start = start;
        this.startIsConstant = startIsConstant;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // String.indexOf treats a start below 0 as 0 and a start past the end as no match. For
        // example, "abcabc" searched for "b" from 2 gives 4.
        int index = source(mySession).indexOf(value(mySession, search, searchIsConstant),
                index(mySession, start, startIsConstant));
        dest(mySession).setValue(index);
    }
}

package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the part of the source from the start index on, of the given number of
 * characters (-1 to the end). Start and count are constants or names of variables; a part past
 * the end of the source is cut short.
 */
public class SubString extends SourceOperation
{
    /**
     * Start and count hold either the constant as text or a variable name; the flags say which.
     */
    String start;
    boolean startIsConstant;
    String count;
    boolean countIsConstant;

    public SubString(String destName, String sourceName, int start, int count)
    {
        this(destName, sourceName, String.valueOf(start), true, String.valueOf(count), true);
    }

    public SubString(String destName, String sourceName, String startVariable, int count)
    {
        this(destName, sourceName, startVariable, false, String.valueOf(count), true);
    }

    public SubString(String destName, String sourceName, int start, String countVariable)
    {
        this(destName, sourceName, String.valueOf(start), true, countVariable, false);
    }

    public SubString(String destName, String sourceName, String startVariable, String countVariable)
    {
        this(destName, sourceName, startVariable, false, countVariable, false);
    }

    private SubString(String destName, String sourceName, String start, boolean startIsConstant, String count,
            boolean countIsConstant)
    {
        super(destName, sourceName, false);
        this.start = start;
        this.startIsConstant = startIsConstant;
        this.count = count;
        this.countIsConstant = countIsConstant;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        String value = source(mySession);
        // Start is clamped to 0..length, so "hello" from 9 gives from = 5 and an empty result.
        int from = Math.max(0, Math.min(value.length(), index(mySession, start, startIsConstant)));
        int n = index(mySession, count, countIsConstant);
        // Any negative count takes the rest; otherwise the end is cut at the length: "hello", 1, 3
        // gives "ell", and 4, 5 gives "o".
        int to = n < 0 ? value.length() : Math.min(value.length(), from + n);
        dest(mySession).setValue(value.substring(from, to));
    }
}

package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * The destination gets the text whose character codes the source holds as pairs of hex digits,
 * for example "414243" gives "ABC".
 */
public class HexToStringDecoder extends SourceOperation
{
    public HexToStringDecoder(String destName, String sourceName)
    {
        super(destName, sourceName, false);
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // Trimmed so that surrounding spaces do not shift the digit pairs.
        String s = source(mySession).trim();
        StringBuilder text = new StringBuilder(s.length() / 2);
        try
        {
            // An odd last digit is dropped, so "4142F" gives "AB".
            for (int i = 0; i + 1 < s.length(); i += 2)
                text.append((char) Integer.parseInt(s.substring(i, i + 2), 16));
        }
        catch (NumberFormatException e)
        {
            // Reached for a pair that is not hex, such as "4G"; the message shows the trimmed
            // source.
            mySession.throwRTException("Invalid hex character codes [" + s + "]", e);
        }
        dest(mySession).setValue(text.toString());
    }
}

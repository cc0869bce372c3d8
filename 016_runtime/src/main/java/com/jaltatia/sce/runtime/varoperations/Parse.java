package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;

import java.util.regex.Pattern;

/**
 * Splits the source at each separator into the items of the destination collection, leaving out
 * empty parts unless asked to keep them; the collection is then positioned on its first item.
 */
public class Parse extends SourceOperation
{
    String separator;
    boolean includeEmpty;

    public Parse(String destName, String sourceName, String separator, boolean includeEmpty)
    {
        super(destName, sourceName, false);
        this.separator = separator;
        this.includeEmpty = includeEmpty;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // The separator is quoted, so "." or "|" splits literally. The -1 limit keeps trailing
        // empty parts, and an empty source gives one empty part.
        String[] parts = source(mySession).split(Pattern.quote(separator), -1);
        ICollection collection = collection(mySession, true);
        IVariableField field = dest(mySession);
        // Old items are removed first, so the collection holds only this split.
        collection.removeAll();
        for (String part : parts)
        {
            if (part.length() > 0 || includeEmpty)
            {
                field.setValue(part);
                collection.append();
            }
        }
        collection.reset();
        // With no items, the collection stays before its first item.
        if (collection.size() > 0)
            collection.next();
    }
}

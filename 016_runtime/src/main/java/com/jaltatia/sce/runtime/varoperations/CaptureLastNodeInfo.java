package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.List;

/**
 * Captures the names of the nodes the call went through before the current one, the most recent
 * first, from the session's call history (fetches of the root document are skipped): count of
 * them (1 when no count is given), as one string separated by the collection separator or as the
 * items of the destination collection.
 */
public class CaptureLastNodeInfo extends AssignmentOperation
{
    String destName;
    int count;
    boolean makeCollection;

    public CaptureLastNodeInfo(String destName)
    {
        this(destName, 1, false);
    }

    public CaptureLastNodeInfo(String destName, int count, boolean makeCollection)
    {
        this.destName = destName;
        this.count = count;
        this.makeCollection = makeCollection;
    }

    @Override
    public void evaluate(IRuntimeSession mySession)
    {
        // The call history is only on SCESession, so any other session type fails this cast.
        SCESession session = (SCESession) mySession;
        List<String> calls = session.getCallStack();
        IVariableField dest = mySession.getVariableField(new VariableName(destName));
        ICollection collection = null;
        if (makeCollection)
        {
            // The collection belongs to the variable, so a "variable:field" name is cut to its
            // variable. Old items are removed before new ones are added.
            IVariable variable = mySession.getVariable(new VariableName(destName).getVarName());
            collection = variable.isCollection() ? variable.getCollection() : variable.addCollection();
            collection.removeAll();
        }
        StringBuilder names = new StringBuilder();
        int found = 0;
        // the last entry is the current node
        for (int i = calls.size() - 2; i >= 0 && found < count; i--)
        {
            // Only the part after the last '/' is kept, so "app/Start" gives "Start". An entry
            // without '/' is kept whole.
            String node = calls.get(i).substring(calls.get(i).lastIndexOf('/') + 1);
            // Skipped entries do not count toward count, so older nodes take their place.
            if (node.equals("AppRoot"))
                continue;
            found++;
            if (collection != null)
            {
                // The field is set before each append(), the same way Parse fills a collection.
                dest.setValue(node);
                collection.append();
            }
            else
            {
                if (names.length() > 0)
                    names.append(session.getPlatformSettings().getCollectionSeparator());
                names.append(node);
            }
        }
        if (collection != null)
        {
            // Leaves the collection on its first item, the most recent node. An empty collection
            // stays before its first item.
            collection.reset();
            if (collection.size() > 0)
                collection.next();
        }
        else
        {
            // Gives "" when there is no earlier node, or when count is 0 or less.
            dest.setValue(names.toString());
        }
    }
}

package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.MediaFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * The source of a SMIL media page: an external URL, a local media file of the application, or a
 * variable (field) that holds the URL.
 */
public class SMILLink
{
    private SCESession mySession;
    private String external;
    private String local;
    private String varField;

    public SMILLink(SCESession session, String external, String local, String varField)
    {
        this.mySession = session;
        this.external = external;
        this.local = local;
        this.varField = varField;
    }

    public String getExternal()
    {
        return external;
    }

    public String getLocal()
    {
        return local;
    }

    /**
     * The URL of the local media file in the session's language.
     */
    public String getLocalURL()
    {
        // The local name goes through the media finder of the session's current language, so the
        // URL follows the language in use.
        String name = MediaFinder.getMediaFinder(mySession.getCurrentLanguage()).resolveResourceName(local);
        return mySession.getFileURL(name).toString();
    }

    /**
     * The value of the variable (var or var:field) that holds the URL.
     */
    public String resolveVarField()
    {
        IVariableField field = mySession.getVariableField(new VariableName(varField));
        // A variable that cannot be found is an error here rather than an empty URL.
        if (field == null)
            throw new SCERuntimeException("Unable to get session variable: " + varField);
        return field.getStringValue();
    }
}

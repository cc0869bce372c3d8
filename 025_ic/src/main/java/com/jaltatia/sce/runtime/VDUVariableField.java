package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.connectivity.ic.pdc.ICOpFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collections;

/**
 * A field of the IC VDU variable ("vdu"). The "id" field holds the VDU id of the call; any other
 * field stands for the VDU field of that name on the IC server: it is read from IC on first use
 * (and again after InitializeValue), and a value set is written to IC at once.
 */
public class VDUVariableField extends VariableField {

    public static final String ID_FIELD = "id";

    private IRuntimeSession session;
    private boolean fetched;

    public VDUVariableField(String name, String value, IRuntimeSession session) {
        super(name, value);
        this.session = session;
        // A non-empty starting value counts as already read; null or empty means IC is asked on
        // first read.
        this.fetched = value != null && value.length() > 0;
    }

    private boolean isId() {
        return ID_FIELD.equals(getName());
    }

    public String getStringValue() {
        // The id field is never read from IC: it names the VDU the read itself needs.
        if (!fetched && !isId()) {
            // Set before the request, so a failing or empty read is not retried until
            // InitializeValue.
            fetched = true;
            Object value = execute(ICOpFactory.getVDUFields(session, Collections.singletonList(getName())));
            // Stored through the base class so this class's setValue does not write the value
            // straight back to IC; a null reply is kept as "".
            super.setValue(value == null ? "" : value.toString(), VarDataType.STRING);
        }
        return super.getStringValue();
    }

    public Object getObjectValue() {
        getStringValue();
        return super.getObjectValue();
    }

    public void setValue(Object i, VarDataType type) {
        // Marked as read, so a later read does not replace the value set here with the one on IC.
        super.setValue(i, type);
        fetched = true;
        if (!isId()) {
            String value = super.getStringValue();
            // The VOX server and the web server each take their own SetVDU command.
            if (ICOpFactory.isVoxServer(session)) {
                new com.jaltatia.sce.runtime.connectivity.ic.SetVDU(getName(), value).executeCommand((SCESession) session);
            } else {
                new com.jaltatia.sce.runtime.connectivity.ic.web.SetVDU(getName(), value).executeCommand((SCESession) session);
            }
        }
    }

    /**
     * Forgets the value, so that the next read asks IC again (a new VDU was assigned to the call).
     */
    public void InitializeValue() {
        // Through the base class, so the empty value is not written to IC.
        super.setValue("", VarDataType.STRING);
        fetched = false;
    }

    private Object execute(IPluggableExecutable command) {
        // getVDUFields returns a command of either kind, depending on the server.
        if (command instanceof com.jaltatia.sce.runtime.connectivity.ic.ICCommand) {
            return ((com.jaltatia.sce.runtime.connectivity.ic.ICCommand) command).executeCommand((SCESession) session);
        }
        return ((com.jaltatia.sce.runtime.connectivity.ic.web.ICCommand) command).executeCommand((SCESession) session);
    }
}

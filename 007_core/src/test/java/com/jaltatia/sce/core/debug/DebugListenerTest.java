package com.jaltatia.sce.core.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtimecommon.debug.DebugConnection;

import org.junit.jupiter.api.Test;

/**
 * The runtime's debug connection reaches the designer's debug target and gets its answer.
 */
class DebugListenerTest {

    @Test
    void aNodeWithoutBreakpointIsAnsweredWithResume() throws Exception {
        DebugListener listener = DebugListener.getInstance();
        // The listener is already bound to a port before any runtime connects.
        assertTrue(listener.getLocalPort() > 0);

        // the runtime end, as DebugInfo uses it once sagecfhhost and sagecfhport are set
        DebugConnection runtime = new DebugConnection(null);
        runtime.setRemoteHostName(listener.getLocalHost());
        runtime.setRemoteHostPort(listener.getLocalPort());
        // A status for node Start, with no breakpoint set, must be answered RESUME so the call is
        // not held.
        runtime.sendMessage("<DEBUG EVENT=\"STATUS\" SESSION=\"s1\" PROJECT=\"p\" NODE=\"Start\" ID=\"-1\" KIND=\"\""
                + " BREAKTYPE=\"FORM_NODE\"><VARIABLES></VARIABLES></DEBUG>");
        assertEquals("RESUME", runtime.receiveMessage());
        runtime.close();

        // The reported node becomes the first entry of the call path.
        assertEquals("Start", ((String[]) listener.getCallPath())[0]);
    }
}

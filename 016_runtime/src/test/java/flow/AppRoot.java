package flow;

import com.jaltatia.sce.runtime.Root;

/**
 * The root document of the test call flow (CallFlowTest). It is in package flow, where the runtime
 * looks for the root document of an application by name.
 */
public class AppRoot extends Root
{
}

package com.jaltatia.vp.admin.variables;

import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the configurable variables plug-in. Starts the controller that exports the
 * admin variables when a variables file changes.
 */
public class Activator extends AbstractUIPlugin {

    /** The plug-in id */
    public static final String PLUGIN_ID = "com.jaltatia.vp.admin.variables";

    private static Activator plugin;

    private Controller controller;

    public Activator() {
        // The shared instance is set on construction. getDefault returns null after stop.
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // stop removes this controller from the workspace controller's project change listeners.
        controller = new Controller();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The null check lets stop run even when start did not get to create the controller.
        if (controller != null) {
            CorePlugin.getDefault().getWorkspaceController().removeProjectChangeListener(controller);
            controller = null;
        }
        plugin = null;
        // The parent stop runs last, after the listener is removed and the shared instance is
        // cleared.
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }
}

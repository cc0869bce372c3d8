package com.jaltatia.sce.core.ui.properties;

import com.jaltatia.ade.common.core.resources.IRuntimeDataStorage;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.utils.IPropertyStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Superclass to the pluggable Configuration UI for the Channel. Provides an interface for plugins
 * which provide extensions to the com.jaltatia.sce.core.pddescriptorconfig extension point.
 * 
 */
@SuppressWarnings("UnnecessaryAbstractClass")
public abstract class PluggableChannelConfigUI {

    /**
     * Holds the parent from the last createContents call; it is null until then.
     */
    private Composite control;

    private IAdaptable element;

    /**
     * Creates the contents of the Configuration UI.
     * 
     * @param element
     *            the IAdaptable element selected in the Configuration Treeviewer
     * @param parent
     *            the <code>Composite</code> representing the UI for this configuration.
     */
    public final void createContents(IAdaptable element, Composite parent) {
        // Stored before createConfigUIContents so subclasses can use the adapter getters while
        // building.
        this.element = element;
        this.control = parent;
        createConfigUIContents(parent);
    }

    /**
     * Creates the contents of the Configuration UI.
     * 
     * @param parent
     *            the <code>Composite</code> representing the UI for this configuration.
     */
    public final void createContents(Composite parent) {
        // This variant leaves the element null, so every adapter getter below returns null.
        this.element = null;
        this.control = parent;
        createConfigUIContents(parent);
    }

    /**
     * Creates the custom parts of this contents.
     * 
     * @param parent
     *            the parent to add UI elements to
     */
    protected abstract void createConfigUIContents(Composite parent);

    /**
     * Responds to user selection of OK in preference property page dialog.
     * 
     * @param forced
     *            true if any error message should be displayed.
     */
    public abstract void performOk(boolean forced);

    /**
     * Informs this ConfigUI that the checked state has changed.
     * 
     * @return the report result
     */
    public boolean checkStateChanged(boolean newCheckedState) {
        // Default accepts every checked-state change; subclasses override this to react.
        return true;
    }

    /**
     * Tests to see if the previous IConfigurationUI element can be finished.
     * 
     * @param checked
     *            the checked state of the previous page
     * @return <code>true</code> the wizard is ready to be finished; <code>false</code> otherwise.
     */
    public boolean canFinish(boolean checked) {
        // Default always allows finishing.
        return true;
    }

    /**
     * Returns this page's associated control.
     * 
     * @return the control, or <code>null</code> if a control has not been created yet
     * @see #createContents(IAdaptable, Composite)
     */
    public final Control getControl() {
        return control;
    }

    /**
     * <strong>PROVISIONAL</strong>. Returns this IAdaptable element for this configuration UI.
     * 
     * @return an IAdaptable element of this Configuration UI or null if no IAdaptable was given
     *         during the creation of this plugged configuration UI
     */
    public final IAdaptable getElement() {
        return element;
    }

    /**
     * Gets an adapter to IProject.
     * 
     * @return the project that this configuration UI is adaptable to, <code>null</code> if no such
     *         adapter exists.
     */
    protected final IProject getProject() {
        // Guarded, unlike PDCConfigUI, because createContents(Composite) leaves the element null.
        return element != null ? element.getAdapter(IProject.class) : null;
    }

    /**
     * Gets an adapter to IPropertyStore.
     * 
     * @return an IPropertyStore, <code>null</code> if no such adapter exists.
     */
    protected final IPropertyStore getPropertyStore() {
        // Returns null when no element was given or no adapter exists.
        return element != null ? element.getAdapter(IPropertyStore.class) : null;
    }

    /**
     * Gets an adapter to WebApp.
     * 
     * @return a web application, <code>null</code> if no such adapter exists.
     */
    protected final WebApp getWebApp() {
        // Returns null when no element was given or no adapter exists.
        return element != null ? element.getAdapter(WebApp.class) : null;
    }

    /**
     * Gets an adapter to IRuntimeDataStorage.
     * 
     * @return a runtime data storage, <code>null</code> if no such adapter exists.
     */
    protected final IRuntimeDataStorage getRuntimeDataStorage() {
        // Returns null when no element was given or no adapter exists.
        return element != null ? element.getAdapter(IRuntimeDataStorage.class)
                : null;
    }
}

package com.jaltatia.sce.core.ui.properties;

import com.jaltatia.ade.common.core.resources.IRuntimeDataStorage;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.utils.IPropertyStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Superclass to the pluggable Configuration UI for Deployment Descriptor
 * Configurations. Provides an interface for plugins which provide extensions to
 * the org.eclipse.sce.core.pddescriptorconfig extension point
 */
@SuppressWarnings("UnnecessaryAbstractClass")
public abstract class PDCConfigUI {

    /**
     * The parent passed to createContents; it stays null until createContents is called.
     */
    private Composite control;

    private IAdaptable element;

    /**
     * Creates the contents of the Configuration UI.
     * 
     * @param element
     *            The IAdaptable element selected in the Configuration Treeviewer
     * @param parent
     *            The <code>Composite</code> representing the UI for this
     *            configuration.
     */
    public final void createContents(IAdaptable element, Composite parent) {
        // Stored before createConfigUIContents runs, so subclasses can use getElement and the
        // adapter getters while building.
        this.element = element;
        this.control = parent;
        createConfigUIContents(parent);
    }

    /**
     * Responds to user selection of OK in preference property page dialog.
     * 
     * @param forced true if any error message should be displayed.
     */
    public abstract void performOk(boolean forced);

    /**
     * Creates the custom parts of this contents
     * 
     * @param parent
     *            The parent to add UI elements to
     */
    protected abstract void createConfigUIContents(Composite parent);

    /**
     * Informs this ConfigUI that the checked state has changed. Used for
     * extended UI tooling to enable/disable controls accordingly if they are
     * checked or unchecked.
     * 
     * @param newCheckedState The current checked state of this IConfigurationUI
     */
    public boolean checkStateChanged(boolean newCheckedState) {
        // Default accepts every change; subclasses override this to react to checking.
        return true;
    }

    /**
     * Tests to see if the previous IConfigurationUI element can be finished.
     * <code>true</code> is returned by default so be sure to override
     * this method to satisfy extended UI requirements.
     * 
     * @param checked The checked state of the previous page
     * @return <code>true</code> the wizard is ready to be finished;
     *         <code>false</code> otherwise.
     */
    public boolean canFinish(boolean checked) {
        return true;
    }

    /**
     * Returns this page's associated control.
     * 
     * @return the control, or <code>null</code> if a control has not been
     *         created yet
     * @see #createContents(IAdaptable, Composite)
     */
    public final Control getControl() {
        return control;
    }

    /**
     * <strong>PROVISIONAL</strong>. Returns this IAdaptable element for this
     * configuration UI
     * 
     * @return an IAdaptable element of this Configuration UI
     */
    public final IAdaptable getElement() {
        return element;
    }

    /**
     * Gets an adapter to IProject.
     * 
     * @return the project that this configuration UI is adaptable to, <code>null</code> if no
     * such adapter exists. 
     */
    protected final IProject getProject() {
        // No null check on element: calling this before createContents throws
        // NullPointerException.
        return this.element.getAdapter(IProject.class);
    }

    /**
     * Gets an adapter to IPropertyStore.
     * 
     * @return an IPropertyStore, <code>null</code> if no such adapter exists.
     */
    protected final IPropertyStore getPropertyStore() {
        // Throws NullPointerException before createContents has been called.
        return this.element.getAdapter(IPropertyStore.class);
    }
    
    /**
     * Gets an adapter to WebApp.
     * 
     * @return a web application, <code>null</code> if no such adapter exists.
     */
    protected final WebApp getWebApp() {
        // Also needs createContents to have run first.
        return this.element.getAdapter(WebApp.class);
    }
    
    /**
     * Gets an adapter to IRuntimeDataStorage.
     * 
     * @return a runtime data storage, <code>null</code> if no such adapter exists.
     */
    protected final IRuntimeDataStorage getRuntimeDataStorage() {
        // Same precondition as the other adapter getters.
        return this.element.getAdapter(IRuntimeDataStorage.class);
    }
}

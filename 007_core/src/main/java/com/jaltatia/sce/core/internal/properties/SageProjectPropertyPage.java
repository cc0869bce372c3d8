/*
 * Provides a project property page that loads the project's property store before any tabs are
 * built. It replaces the page element with a wrapper, so editors can ask it for that store, the
 * web app model, a runtime data storage or the page itself as a change-event queue. The store and
 * web app model are fetched once from the workspace controller and cached in fields, so editors
 * and the save step share the same objects. When OK is pressed and the superclass accepts, both
 * are written back and any queued project change events are posted.
 */
package com.jaltatia.sce.core.internal.properties;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IRuntimeDataStorage;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.internal.extensions.WebXMLRuntimeDataStorage;
import com.jaltatia.sce.core.ui.properties.TabbedPropertyPage;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class SageProjectPropertyPage extends TabbedPropertyPage implements IProjectChangeEventQueue {
    
    /**
     * Null until the first getPropertyStore call, then reused for the life of the page, so editors
     * and performOk all see the same store.
     */
    private IPropertyStore propertyStore = null;
    /**
     * Cached the same way as the property store, on the first getWebApp call.
     */
    private WebApp webApp;
    /**
     * Created on the first addChangeEvent call; if no event was ever queued it stays null and
     * performOk posts nothing.
     */
    private Collection<ProjectChangeEvent> changeEventQueue;
    
    public SageProjectPropertyPage(String id) {
        super(id);
    }
    
    /**
     * Override the create contents method to first init the properties.
     * 
     * @param parent parent composite object
     * @return Control contents control object
     */
    @Override
    protected Control createContents(Composite parent) {
        
        // getElement returns the wrapper installed by setElement, whose getAdapter passes IProject
        // requests through to the original element.
        IProject project = getElement().getAdapter(IProject.class);
        // A closed project gets no page contents at all.
        if (!project.isOpen()) {
            return null;
        }
        
        //check license first
        if (!CorePlugin.getDefault().isLicenseValid()) {
            // With an invalid license only this red message is shown: no tabs are created and the
            // property store is not loaded.
            Composite contents = new Composite(parent, SWT.NONE);
            contents.setLayout(new FillLayout());
            Label errMsg = new Label(contents, SWT.NONE);
            errMsg.setText("Invalid or expired license.");
            errMsg.setForeground(errMsg.getDisplay().getSystemColor(SWT.COLOR_RED));
            return contents;
        }
        
        //Load property store before the editors initialize themselves to access property style information
        try {
            // Called only for its side effect of filling the cached field, so tab editors created
            // by super.createContents can read the store.
            getPropertyStore();
            return (super.createContents(parent));
        }
        catch (Exception e) {
            // A failure while loading the store or while building the tabs is logged, and a red
            // fallback message is shown in place of the page.
            Log.logErrorMessage("Error loading Orchestration Designer project property store.", CorePlugin.getPluginId());
            Log.logException(e, CorePlugin.getPluginId());
            
            Composite contents = new Composite(parent, SWT.NONE);
            contents.setLayout(new FillLayout());
            Label errMsg = new Label(contents, SWT.NONE);
            errMsg.setText("Error loading Orchestration Designer project property store.\nCheck error log for details.");
            errMsg.setForeground(errMsg.getDisplay().getSystemColor(SWT.COLOR_RED));
            return contents;
        }
    }
    
    @Override
    public void setElement(final IAdaptable element) {
        // The wrapper answers four adapter types itself and forwards every other type to the
        // original element.
        IAdaptable newElement = new IAdaptable() {
            public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
                try {
                    if (adapter.equals(IPropertyStore.class)) {
                        return getPropertyStore();
                    }
                    else if (adapter.equals(WebApp.class)) {
                        return getWebApp();
                    }
                    else if (adapter.equals(IRuntimeDataStorage.class)) {
                        return getWebAppAdapter();
                    }
                    else if (adapter.equals(IProjectChangeEventQueue.class)) {
                        return SageProjectPropertyPage.this;
                    }
                }
                catch (Exception e) {
                    // A loading failure is logged and reported as a null adapter instead of being
                    // thrown to the caller.
                    Log.log(IStatus.ERROR, "Error getting adapter object: " + adapter.getName(), e, CorePlugin.getPluginId());
                    return null;
                }
                return element.getAdapter(adapter);
            }
        };
        super.setElement(newElement);
    }
    
    /**
     * If the controller throws, the field stays null and the next call tries the lookup again.
     */
    protected IPropertyStore getPropertyStore() throws CoreException, Exception {
        if (propertyStore == null) {
            IProject project = getElement().getAdapter(IProject.class);
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
            propertyStore = ctrlr.getProjectPropertyStore(project);
        }
        return propertyStore;
    }
    
    protected WebApp getWebApp() throws Exception {
        if (webApp == null) {
            IProject project = getElement().getAdapter(IProject.class);
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
            webApp = ctrlr.getProjectWebApp(project);
        }
        return webApp;
    }
    
    /**
     * Not cached: each call builds a new storage object around the cached web app model.
     */
    protected IRuntimeDataStorage getWebAppAdapter() throws Exception {
        IProject project = getElement().getAdapter(IProject.class);
        WebApp webApp = getWebApp();
        return new WebXMLRuntimeDataStorage(project, webApp);
    }
    
    /**
     * Events are kept in the order they were added, duplicates included, until performOk posts
     * them.
     */
    public void addChangeEvent(ProjectChangeEvent event) {
        if (changeEventQueue == null) {
            changeEventQueue = new LinkedList<ProjectChangeEvent>(); 
        }
        changeEventQueue.add(event);
    }
    
    @Override
    public boolean performOk() {
        // Nothing is saved or posted unless the superclass accepts the changes.
        boolean isOk = super.performOk();
        if (isOk) {
            IProject project = getElement().getAdapter(IProject.class);
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
            
            //Dump properties to file
            try {
                // Each save runs in its own try block, so a failure here still lets web.xml be
                // saved, but either failure makes the page return false.
                ctrlr.updateProjectPropertyStore(project, getPropertyStore(), null);
            }
            catch (Exception e) {
                isOk = false;
                Log.logException(e, "Error saving properties", "There was an error saving the updated project properties.\nCheck the error log for more information.",
                        CorePlugin.getPluginId());
            }
            
            //Dump web.xml to file
            try {
                ctrlr.updateProjectWebApp(project, getWebApp(), null);
            }
            catch (Exception e) {
                isOk = false;
                Log.logException(e, "Error saving web.xml",
                        "There was an error saving the updated project web.xml file.\nCheck the error log for more information.", CorePlugin.getPluginId());
            }
            
            //Post any change events
            if (changeEventQueue != null) {
                // Queued events are posted even when one of the saves above failed.
                ctrlr.postProjectChangedEvents(changeEventQueue);
            }
        }
        return isOk;
    }
}

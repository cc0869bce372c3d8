package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Validator for a reference to a {@link Module}
 */
public class ModuleValidator extends AbstractFlowObjectValidator {
    /**
     * Log4j logger
     */
    private static Logger _logger = Logger.getLogger(ModuleValidator.class);

    /**
     * Prefix of the marker attribute flagging a module missing from the
     * workspace.
     */
    private static final String MISSING_MODULE_MARKER_ATTRIB = "com.jaltatia.sce.callflow.missingModule";

    /**
     * Resource in which module is referenced.
     */
    private IResource resource = null;

    /**
     * Module reference being validated
     */
    private Module moduleRef = null;

    /**
     * Empty constructor for use in the factory.
     */
    /* package */ModuleValidator() {
    }

    /**
     * Creates a new ModuleValidator.
     * 
     * @param moduleRef
     *            module reference being validated
     * @param resource
     *            the module is referenced in.
     */
    public ModuleValidator(Module moduleRef, IResource resource) {
        // Both arguments are required here; the empty constructor leaves them null so the getters
        // fall back to the superclass.
        this();

        if ((moduleRef == null) || (resource == null)) {
            throw new IllegalArgumentException("Constructor parameters cannot be null");
        }

        this.moduleRef = moduleRef;
        this.resource = resource;
    }

    /**
     * Validate the flow object
     */
    @Override
    public void validate() {
        validateModuleInWorkspace();
    }

    /**
     * Validates that an entry is available in the workspace for the module
     * referenced by this node.
     */
    private void validateModuleInWorkspace() {
        String moduleId = getFlowObject().getProperty("ModuleTypeID");
        IModuleManager modMgr = CorePlugin.getDefault().getModuleManager();

        // Verify if module is in the workspace...
        IModuleDescriptor desc = modMgr.getModuleDescriptor(moduleId);
        // The attribute key carries the module ID, so each missing module gets its own marker flag
        // and they do not suppress one another.
        String modMarkerName = MISSING_MODULE_MARKER_ATTRIB + "-" + moduleId;

        // Existing markers are read before the check so a repeat run can find its earlier flag
        // instead of adding a duplicate marker.
        IMarker[] markers = ResourceMarker.getMarkers("com.jaltatia.sce.core.validmarker",
                getFlowResource());

        try {
            if (desc == null) {
                boolean markerFound = false;
                // Stops at the first marker carrying this module's attribute; a null marker array
                // counts as none found.
                for (int i = 0; ((markers != null) && (i < markers.length)) && !markerFound; i++) {
                    IMarker marker = markers[i];

                    markerFound = marker.getAttribute(modMarkerName) != null;
                }
                if (markerFound) {
                    return;
                }

                // The marker may be null, so the flag is set only when one was actually created.
                IMarker marker = createMarkerForFlowObject("com.jaltatia.sce.core.validmarker",
                        getFlowObject().getProperty("Name"),
                        "The reusable dialog \"" + moduleId
                                + "\" is not available in the workspace." + "  Import the dialog "
                                + "into the workspace to correct this problem.", getFlowObject());

                if (marker != null) {
                    marker.setAttribute(modMarkerName, true);
                }
            } else {
                // Once the module is present, every marker flagged for it is removed, clearing
                // warnings left by earlier runs.
                for (int i = 0; ((markers != null) && (i < markers.length)); i++) {
                    IMarker marker = markers[i];
                    if (marker.getAttribute(modMarkerName) != null) {
                        ResourceMarker.removeMarker(marker);
                    }
                }
            }
        } catch (CoreException e) {
            // Marker failures are logged, not rethrown, so one bad marker does not stop validation
            // of other objects.
            _logger.warn("Error testing markers for module validation", e);
        }
    }

    @Override
    public IResource getFlowResource() {
        // The explicit resource set by the public constructor wins over the one held by the base
        // validator.
        return (this.resource != null) ? this.resource : super.getFlowResource();
    }

    @Override
    public IFlowObject getFlowObject() {
        return (this.moduleRef != null) ? this.moduleRef : super.getFlowObject();
    }
}

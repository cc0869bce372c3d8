package com.jaltatia.sce.callflow.extension;

import com.jaltatia.ade.common.core.resources.IJaltatiaLanguageResource;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.ReplaceValueCommand;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.projectevent.AbstractFlowObjectEventProcessor;
import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.gef.commands.Command;

/**
 * Keeps a simple data connector item's Name property in step with deletes and renames of resources
 * of its own type.
 */
public class SimpleDataExtensionEventProcessor extends AbstractFlowObjectEventProcessor {

    @Override
    protected Command resourceDeleted(ProjectChangeEventEx event) {
        // Only events for resources of this item's extension type are handled. Everything else
        // returns null, so no command is issued.
        if (event.isResourceType(false, ((IDataConnectorExtension)getFlowObject()).getExtensionId())){
            // our simple connector treats this as a deactivation.
            String oldResourceId = event.getResourceName(false);
            // React only when the deleted resource is the one this item names.
            if (getFlowObject().getProperty(IFlowItem.PROP_NAME).equals(oldResourceId)){
                // remove the reference. set name property to null.
                IJaltatiaLanguageResource langResource = event.getRemoved().getAdapter(IJaltatiaLanguageResource.class);
                if (langResource != null){
                    String language = langResource.getLanguage();
                    // The language is looked up against the project. A null result means the
                    // language itself was removed from the project, so clearing the reference is
                    // skipped.
                    if (CorePlugin.getDefault().getWorkspaceController().getProjectLanguage(ProjectChangeEventEx.getProject(event), language) == null){
                        // language is not a project language.  this is most likely caused by a delete language and thus a delete resource callback
                        // we are told of.  we just ignore this event.
                        LOGGER.debug("Simple Data connector ignoring resource delete event.  Resource delete event seems to be caused by a project language delete.");
                        return null;
                    }
                }
                
                String flowName = ( (IFlowItem)getFlowObject()).getRoot().getFlowNode().getProperty( IFlowItem.PROP_NAME );
				this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", flowName, "The resource \"" + oldResourceId + "\" has been deleted", getFlowObject());
				// The validation marker is created before the command that clears Name runs, so
				// the user can see which resource was lost.
				return new SetPropertyCommand(getFlowObject(), IFlowItem.PROP_NAME, null);
            }
        }
        return null;
    }

    @Override
    protected Command resourceRenamed(ProjectChangeEventEx event) {
        if (event.isResourceType(false, ((IDataConnectorExtension)getFlowObject()).getExtensionId())){
            // this resource is the same type.  replace reference.
            String oldResourceId = event.getResourceName(false);
            String newResourceId = event.getResourceName(true);
            // ReplaceValueCommand is given both the old and the new id, so it can rewrite Name
            // where it holds the old id.
            return new ReplaceValueCommand(getFlowObject(), IFlowItem.PROP_NAME , oldResourceId, newResourceId);
        }
        return null;
    }

}

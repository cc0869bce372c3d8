package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class used to configure the project resource tree of a
 * Pluggable Channel Solution Element Project.
 *
 */
public abstract class PluggableChannelConfig {

    /**
     * Items in insertion order; getConfigItems returns this live list, not a copy.
     */
    ArrayList<PluggableChannelConfigItem> items = new ArrayList<PluggableChannelConfigItem>();

    /**
     * Gets the pluggable channel configuration items.
     * 
     * @return the pluggable channel configuration items.
     */
    public Collection<PluggableChannelConfigItem> getConfigItems() {
        return items;
    }

    /**
     * Adds a pluggable channel configuration item.
     * 
     * @param item the pluggable channel configuration item to add.
     */
    public void addItem(PluggableChannelConfigItem item) {
        items.add(item);
    }

    /**
     * Adds the standard pluggable channel project variables.
     * 
     * @param project the pluggable channel project instance to add the variables to.
     * @param monitor a progress monitor
     * @throws VariablesException
     */
    public void addProjectVariables(IProject project, IProgressMonitor monitor) throws VariablesException {

        String owner = "com.jaltatia.sce.core";
        IJaltatiaResourceProvider provider = ResourceProviders
                .getProviderById("com.jaltatia.sce.variables");
        // The provider registered as "com.jaltatia.sce.variables" must adapt to
        // IVariableResourceProvider; otherwise varProvider is null and the next call throws.
        IVariableResourceProvider varProvider = provider
                .getAdapter(IVariableResourceProvider.class);

        varProvider.beginTransaction(project, owner);
        try {

            // add complex variables
            varProvider
                    .createComplexVariable(project, "session", SCERT.SESSION_FIELDS_MESSAGE, owner,
                            "com.jaltatia.sce.core.session", null,
                            VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor);

            String[] lockedSettables = { "sessionlabel", "exitReason", "exitInfo1", "exitInfo2",
                    "exitCustomerId", "exitPreferredPath", "exitTopic", "exitParentId" };

            // Each field is deleted before it is added again, so repeated runs leave one settable
            // copy per field.
            for (String fieldName : lockedSettables) {
                // remove any existing field before re-adding it
                varProvider.deleteVariable(project, "session:" + fieldName, owner, monitor);

                varProvider.addVariableField(project, "session", fieldName, owner,
                        "com.jaltatia.sce.core.session", "",
                        VariableEditPolicy.LOCKED_TRANSPARENT_SETTABLE_VARIABLE, null, monitor);
            }

            addCustomProjectVariables(varProvider, owner, project, monitor);

            // add date & time variables
            varProvider.createComplexVariable(project, "date", SCERT.DATE_FIELDS, owner,
                    "com.jaltatia.sce.core.date", null, VariableEditPolicy.LOCKED_VARIABLE, null,
                    monitor);
            varProvider.createComplexVariable(project, "time", SCERT.TIME_FIELDS, owner,
                    "com.jaltatia.sce.core.time", null, VariableEditPolicy.LOCKED_VARIABLE, null,
                    monitor);

            // add last exception complex variable
            varProvider.createComplexVariable(project, "ddLastException",
                    SCE.FIELDS_LAST_EXCEPTION, owner, "com.jaltatia.sce.core.lastException", null,
                    VariableEditPolicy.LOCKED_VARIABLE, null, monitor);

            // Nothing is committed until every variable, custom ones included, has been added.
            varProvider.commit(project, monitor);
        } catch (VariablesException e) {
            varProvider.rollback(project);
            throw e;
        }
    }

    /**
     * Adds the custom pluggable channel configuration variables for the specified project.
     * 
     * @param varProvider the variable resource provider.
     * @param owner pluggable channel solution element id.
     * @see IVariableResourceProvider
     * @param project the project instance to which to add variables to.
     * @param monitor the progress monitor.
     * @throws VariablesException
     */
    public abstract void addCustomProjectVariables(IVariableResourceProvider varProvider,
            String owner, IProject project, IProgressMonitor monitor) throws VariablesException;

}

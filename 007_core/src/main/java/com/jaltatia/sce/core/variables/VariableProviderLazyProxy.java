package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.ProjectChangeEvent.ChangeType;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.utils.StringComparator;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Lazy proxy for variable changes made in an editor session. Changes are held
 * in the proxy and queued as commands until
 * {@link #updateProjectVariables(IProgressMonitor)} applies them to the
 * project variables. Variables created in the session are kept as session
 * variables, and variable change events from the project are merged into the
 * proxy's variable list.
 */
public class VariableProviderLazyProxy implements IVariableResourceProvider,
        IProjectChangeListener
{
    /**
     * Comparator for sorting fields by name, ignoring case.
     */
    private static final Comparator<SimpleVar> SIMPLE_VAR_COMPARATOR =
        new Comparator<SimpleVar>()
        {

            // The comparator is equal only to itself.
            @Override
            public boolean equals(Object obj)
            {
                if (obj == SIMPLE_VAR_COMPARATOR)
                {
                    return true;
                }
                return false;
            }

            @Override
            public int compare(SimpleVar o1, SimpleVar o2)
            {
                return o1.name.compareToIgnoreCase(o2.name);
            }

        };

    /** The project with which this object operates. */
    private IProject project;

    /** Owner passed to the variable provider when changes are applied. */
    private String owner;

    /**
     * Variables that have queued change commands, in the order in which they
     * were first changed.
     */
    private Collection<InternalVariable> updateQueue;

    private IProjectChangeListener changeListener;

    /**
     * Names of the variables created in this session.
     */
    private Collection<String> sessionVariables;

    /**
     * Mapping of a variable name to the variables known to the proxy, both
     * those adopted from the project and those created in the session.
     */
    private Map<String, InternalVariable> synthesizedVaraibles;
    private Logger log;

    private int loopCount;

    /**
     * Creates a proxy-variables component for the specified project.
     *
     * @param project the project for which the proxy is created
     * @param owner the owner used when changes are applied to the project
     */
    public VariableProviderLazyProxy(IProject project, String owner)
    {
        this.project = project;
        this.owner = owner;
        log = Logger.getLogger(getClass());
        updateQueue = new LinkedHashSet<InternalVariable>();
        sessionVariables = new HashSet<String>();
        synthesizedVaraibles = new TreeMap<String, InternalVariable>(
                new StringComparator(true));
        initializeProxy(project);
    }

    /**
     * Sets the listener that receives the change events fired by this proxy.
     * @param changeListener the change listener to set
     */
    public void setChangeListener(IProjectChangeListener changeListener)
    {
        this.changeListener = changeListener;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized ISimpleVariableInfo createSimpleVariable(
            IProject project, String name, String owner, String type,
            String value, VariableEditPolicy[] policies, String factoryID,
            IProgressMonitor monitor) throws VariablesException
    {
        SimpleVar var = new SimpleVar();
        var.name = name;
        var.type = type;
        var.policies = policies;
        var.project = getProject();
        var.factoryID = factoryID;
        var.value = value;

        addVariable(var, true);

        ProjectChangeEvent event = new ProjectChangeEvent(
                ChangeType.RESOURCE_NEW_OR_COPIED, var, null);
        fireCoreResourceChangeEvent(event);

        return var;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IComplexVariableInfo createComplexVariable(
            IProject project, String name, String[] fields, String owner,
            String type, String[] values, VariableEditPolicy[] policies,
            String factoryID, IProgressMonitor monitor) throws VariablesException
    {
        ComplexVar var = new ComplexVar();
        var.name = name;
        var.type = type;
        var.policies = policies;
        var.project = getProject();
        var.factoryID = factoryID;

        var.createFields(fields, values);
        addVariable(var, true);

        ProjectChangeEvent event = new ProjectChangeEvent(
                ChangeType.RESOURCE_NEW_OR_COPIED, var, null);
        fireCoreResourceChangeEvent(event);

        return var;
    }

    /**
     * {@inheritDoc}
     */
    public IVariableInfo copyVariable(IProject project, String variableName,
            String copyName, String owner, IProgressMonitor monitor)
        throws VariablesException
    {
        InternalVariable var = getVariable(variableName);
        if (var == null)
        {
            throw new VariablesException("Unable to locate variable \""
                    + variableName + "\" to copy.");
        }

        if (var.isSimple())
        {
            return createSimpleVariable(project, copyName, owner, var.type,
                    ((SimpleVar) var).value, var.policies, var.factoryID, monitor);
        }
        else
        {
            return createComplexVariable(project, copyName,
                    ((ComplexVar) var).getFieldNames(), owner, var.type,
                    getFieldValues((ComplexVar) var), var.policies,
                    var.factoryID, monitor);
        }
    }

    /**
     * {@inheritDoc}
     */
    public IComplexVariableInfo addVariableField(IProject project,
            String varName, String fieldName, String owner, String type,
            String value, VariableEditPolicy[] policies, String factoryID,
            IProgressMonitor monitor) throws VariablesException
    {
        VariableName variableName = new VariableName(varName, fieldName);
        validateVariableName(fieldName, false);

        InternalVariable var = getVariable(varName);
        if (var == null)
        {
            return createComplexVariable(project, variableName.getVarName(),
                    new String[] { variableName.getFieldName() }, owner, type,
                new String[] { value }, policies, factoryID, monitor);
        }
        else
        {
            if (var.isComplex() == false)
            {
                throw new VariablesException("Variable \"" + varName
                        + "\" is not a complex variable--cannot add fields to simple variables");
            }

            ComplexVar variable = (ComplexVar) var;
            if (variable.fieldExists(fieldName))
            {
                throw new VariablesException("Variable \"" + varName
                        + "\" already contains a field named \"" + fieldName
                        + "\"");
            }
            else
            {
                SimpleVar newField = new SimpleVar();

                newField.factoryID = factoryID;
                newField.name = fieldName;
                newField.policies = policies;
                newField.project = project;
                newField.type = type;
                newField.value = value;

                variable.addField(fieldName, newField);

                if (!isSessionVariable(varName))
                {
                    queueVariableCommand(new AddFieldCommand(variable,
                            variableName.toString(), type, value, policies,
                            factoryID));
                }

                ComplexVar newVariableField = null;
                try
                {
                    newVariableField = (ComplexVar) variable.clone();
                }
                catch (CloneNotSupportedException e) {}
                newVariableField.name = variableName.toString();
                newVariableField.resourceTypeId = "com.jaltatia.sce.variable.field";

                ProjectChangeEvent event = new ProjectChangeEvent(
                        ChangeType.RESOURCE_NEW_OR_COPIED, newVariableField, null);
                fireCoreResourceChangeEvent(event);

                return variable;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized IVariableInfo renameVariable(IProject project,
            String oldName, String newName, String owner, IProgressMonitor monitor)
        throws VariablesException
    {
        if (!VariableName.isComplexVarName(oldName))
        {
            InternalVariable oldVar = null;
            try
            {
                oldVar = (InternalVariable) getVariable(oldName).clone();
            }
            catch (CloneNotSupportedException e)
            {
            }

            InternalVariable newVar = renameVariable(oldName, newName);
            if (!isSessionVariable(newName))
            {
                queueVariableCommand(new RenameCommand(newVar, oldName, newName));
            }
            ProjectChangeEvent event = new ProjectChangeEvent(
                    ChangeType.RESOURCE_RENAMED, newVar, oldVar);
            fireCoreResourceChangeEvent(event);

            return newVar;
        }
        else
        {
            return renameVariableField(oldName, newName);
        }
    }

    /**
     * Renames a variable field.
     *
     * @param oldName - Old field name
     * @param newName - New field name
     * @return the variable containing the renamed field
     * @throws VariablesException if a field with the new name already
     *         exists in the variable.
     */
    private IVariableInfo renameVariableField(String oldName, String newName) throws VariablesException
    {
        ComplexVar variable = (ComplexVar) getVariable(oldName);
        if (variable.fieldExists(VariableName.getFieldName(newName)))
        {
            throw new VariablesException("Field already exists \"" + newName
                    + "\"");
        }

        InternalVariable oldVariableField = null;
        try
        {
            oldVariableField = (ComplexVar) variable.clone();
        }
        catch (CloneNotSupportedException e) {}
        oldVariableField.name = oldName;

        variable.renameField(VariableName.getFieldName(oldName),
                VariableName.getFieldName(newName));
        if (!isSessionVariable(newName))
        {
            queueVariableCommand(new RenameFieldCommand(variable, oldName, newName));
        }

        ComplexVar newVariableField = null;
        try
        {
            newVariableField = (ComplexVar) variable.clone();
        }
        catch (CloneNotSupportedException e) {}
        newVariableField.name = newName;

        newVariableField.resourceTypeId = "com.jaltatia.sce.variable.field";
        oldVariableField.resourceTypeId = "com.jaltatia.sce.variable.field";

        ProjectChangeEvent event = new ProjectChangeEvent(
                ChangeType.RESOURCE_RENAMED, newVariableField, oldVariableField);
        fireCoreResourceChangeEvent(event);

        return variable;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void deleteVariable(IProject project, String variableName,
            String owner, IProgressMonitor monitor) throws VariablesException
    {
        if (!VariableName.isComplexVarName(variableName))
        {
            boolean sessionVar = isSessionVariable(variableName);
            InternalVariable variable = deleteVariable(variableName);

            if (!sessionVar)
            {
                queueVariableCommand(new DeleteCommand(variable, variableName));
            }

            ProjectChangeEvent event = new ProjectChangeEvent(
                    ChangeType.RESOURCE_DELETED, null, variable);
            fireCoreResourceChangeEvent(event);
        }
        else
        {
            deleteVariableField(variableName);
        }
    }

    /**
     * Deletes a variable field.
     *
     * @param variableName - The name of the variable.
     */
    private void deleteVariableField(String variableName)
        throws VariablesException
    {
        boolean isSessionVar = isSessionVariable(variableName);
        InternalVariable var = getVariable(variableName);
        if (var.isComplex() == false)
        {
            throw new VariablesException("Variable \"" + variableName
                    + "\" is not a complex variable--cannot add fields to simple variables");
        }
        else
        {
            ComplexVar variable = (ComplexVar) var;
            if (variable.fieldSet.isEmpty())
            {
                // Variable has no fields, so delete the variable
                deleteVariable(null,
                        VariableName.getVarName(variableName),
                        null, null);
                return;
            }
            else if (!isSessionVar)
            {
                queueVariableCommand(new DeleteFieldCommand(variable, variableName));
            }
            variable.deleteField(VariableName.getFieldName(variableName));

            ComplexVar copy = null;
            try
            {
                copy = (ComplexVar) variable.clone();
            }
            catch (CloneNotSupportedException e) {}
            copy.name = variableName;
            copy.resourceTypeId = "com.jaltatia.sce.variable.field";

            ProjectChangeEvent event = new ProjectChangeEvent(
                    ChangeType.RESOURCE_DELETED, null, copy);
            fireCoreResourceChangeEvent(event);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Collection<IJaltatiaResource> getSortedResources(
            IProject project)
    {
        if (getProject().equals(project) == false)
        {
            throw new IllegalArgumentException(
                    "Expects the same project!");
        }
        Collection<IJaltatiaResource> result = new ArrayList<IJaltatiaResource>(
                synthesizedVaraibles.values());

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getSortedResourceNames(IProject project)
    {
        return synthesizedVaraibles.keySet();
    }

    /**
     * {@inheritDoc}
     */
    public void setVariableValue(IProject project, String variableName,
            String value, String owner, IProgressMonitor monitor) throws VariablesException
    {
        InternalVariable var = getVariable(variableName);
        if (var.isSimple())
        {
            ((SimpleVar) var).value = value;
        }
        else
        {
            // Get the field name...
            String fName = VariableName.getFieldName(variableName);

            SimpleVar field = (SimpleVar) ((ComplexVar)var).getFieldAsVariable(fName);
            assert(field != null);

            field.value = value;
        }

        if (!isSessionVariable(variableName))
        {
            queueVariableCommand(new SetValueCommand(var, variableName, value));
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean setVariableProperty(IProject project, String variableName,
            final String propertyId, String value, String owner,
            IProgressMonitor monitor) throws VariablesException
    {
        InternalVariable var = getVariable(variableName);
        if (var.isSimple())
        {
            ((SimpleVar) var).setProperty(propertyId, value);
        }
        else
        {
            // Get the field name...
            String fName = VariableName.getFieldName(variableName);

            SimpleVar field = (SimpleVar) ((ComplexVar)var).getFieldAsVariable(fName);
            assert(field != null);

            field.setProperty(propertyId, value);
        }

        if (!isSessionVariable(variableName))
        {
            queueVariableCommand(new SetPropertyCommand(var, variableName,
                    propertyId, value));
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean changeVariableType(IProject project,
            String variableName, String variableType, String owner, String factoryID,
            VariableEditPolicy[] policies, IProgressMonitor monitor) throws VariablesException
    {
        InternalVariable var = getVariable(variableName);
        var.changeType(variableType, factoryID, policies);

        if (!isSessionVariable(variableName))
        {
            queueVariableCommand(new ChangeVariableTypeCommand(var, variableName, variableType, factoryID, policies));
        }

        ProjectChangeEvent event = new ProjectChangeEvent(
                ChangeType.RESOURCE_ATTR_CHANGED, var, null);
        fireCoreResourceChangeEvent(event);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void projectChanged(ProjectChangeEvent[] events)
    {
        // The events are copied before anything else. Consumed events are set to null in the copy,
        // and the caller's array is left unchanged.
        ProjectChangeEvent[] changeEvents = new ProjectChangeEvent[events.length];
        System.arraycopy(events, 0, changeEvents, 0, events.length);

        // Number of events that remain to be forwarded; consumed events are set to 'null'.
        int newSize = 0;

        for (int i = 0; i < changeEvents.length; i++)
        {
            ProjectChangeEvent event = changeEvents[i];

            // Ignore all events that are not from the project we expect
            if (getProject().equals(ProjectChangeEvent.getProject(event)) == false)
            {
                changeEvents[i] = null;
                continue;
            }

            if (ProjectUtils.isVariableChange(event))
            {
                String resType = ProjectChangeEvent.getResourceTypeId(event);
                IJaltatiaResource resource = getVariableResourceFromEvent(event);
                String name = resource.getName();
                // Find the variable/field resource.
                InternalVariable var = findVariable(resource);
                String newName = null;
                // For a rename, the name resolved below is the old name, taken from the removed
                // resource. The new name comes from the added resource.
                if (event.getChange() == ChangeType.RESOURCE_RENAMED)
                {
                    newName = event.getAdded().getName();
                }
                if (resType.equals("com.jaltatia.sce.variables"))
                {
                    changeEvents[i] = processVariableChangeEvent(event, var, name, newName);
                }
                else if (resType.equals("com.jaltatia.sce.variable.field"))
                {
                    changeEvents[i] = processVariableFieldChangeEvent(event, var, name, newName);
                }
            }

            // Count events that are still to be forwarded
            if (changeEvents[i] != null)
            {
                ++newSize;
            }
        }

        // Change events array may contain 'null' values for events that were
        // consumed.  We need to consolidate the array prior to firing change events.
        if (newSize > 0)
        {
            ProjectChangeEvent[] newEventArray = new ProjectChangeEvent[newSize];
            for (int i = 0, j = 0; i < changeEvents.length; i++)
            {
                if (changeEvents[i] != null)
                {
                    newEventArray[j++] = changeEvents[i];
                }
            }
            fireCoreResourceChangeEvent(newEventArray);
        }
    }

    /**
     * Attempts to find the variable instance for the proxied variable by locating
     * a variable,field object.
     * @param resource - Variable,resource object to translate
     * @return parent variable object for the specified resource object, or null if
     * the variable cannot be found
     */
    private InternalVariable findVariable(IJaltatiaResource resource)
    {
        // The lookup by name comes first; getVariable(String) reduces a field name to its variable
        // part. The fallback through the adapter matches on the core resource name, which finds a
        // variable that was renamed in the session while the project still has the old name.
        InternalVariable var = getVariable(resource.getName());
        if (var != null)
        {
            return var;
        }

        IVariableInfo varInfo = resource.getAdapter(IVariableInfo.class);
        if (varInfo != null && ((var = getVariable(varInfo)) != null))
        {
            return var;
        }

        log.warn("Unable to find variable object from resource:  " + resource);
        return null;
    }

    private IJaltatiaResource getVariableResourceFromEvent(ProjectChangeEvent event) {
        IJaltatiaResource resource;

        switch (event.getChange())
        {
        // Renames and deletes describe the resource as it was before the change, so the name used
        // for lookups is the pre-change name.
        case RESOURCE_RENAMED:
        case RESOURCE_DELETED:

            // For renames and deletions, we want to get the old resource
            resource = event.getRemoved();
            break;
        case RESOURCE_NEW_OR_COPIED:
        case RESOURCE_ATTR_CHANGED:

            // For new/copy events and attribute changes, we want the current resource
            resource = event.getAdded();
            break;
        default:

            // Any other change type is rejected. Variable events are expected to carry only these
            // four kinds.
            throw new IllegalStateException("Unsupported variable change type!"
                    + event.getChange());
        }

        return resource;
    }

    private ProjectChangeEvent processVariableFieldChangeEvent(ProjectChangeEvent event,
            InternalVariable var, String name, String newName)
    {
        // Get the field variable containing the variable field change,
        // then get the variable information.
        ComplexVar variable = (ComplexVar) var;
        // The field's variable counts as deleted when its current name no longer resolves in the
        // proxy, for example after it was renamed or deleted in the session.
        boolean isVarDeleted =
            getVariable(variable.getName()) == null;

        String varName = VariableName.getVarName(name);
        String fieldName = VariableName.getFieldName(name);

        switch (event.getChange())
        {
        case RESOURCE_RENAMED:

            if (newName == null)
            {
                // Sanity check
                throw new IllegalArgumentException("New field name must be provided for field rename events!");
            }

            String newFieldName = VariableName.getFieldName(newName);
            if (isVarDeleted)
            {
                // This event can be ignored (variable has been deleted in the session,
                // so we don't need to know about the change).
                event = null;
            }
            else
            {
                boolean renamed = variable.renameField(fieldName, newFieldName);
                if (renamed == false)
                {
                    // This should not occur!
                    throw new IllegalStateException("Error renaming project variable field that has been renamed/deleted in editor session!");
                }

                // When the session has renamed the variable, the project event still carries the
                // old variable name. A fresh rename event is built with the session's variable
                // name so that listeners see names that match the proxy. When the names match, the
                // original event is forwarded unchanged.
                if (!variable.getName().equals(varName))
                {
                    ComplexVar newVariableField = null;
                    try
                    {
                        newVariableField = (ComplexVar) variable.clone();
                    }
                    catch (CloneNotSupportedException e) {}
                    newVariableField.name = new VariableName(
                            variable.getName(), newFieldName).toString();
                    newVariableField.resourceTypeId =
                        "com.jaltatia.sce.variable.field";

                    ComplexVar oldVariableField = null;
                    try
                    {
                        oldVariableField = (ComplexVar) variable.clone();
                    }
                    catch (CloneNotSupportedException e) {}
                    oldVariableField.name = new VariableName(
                            variable.getName(), fieldName).toString();
                    oldVariableField.resourceTypeId =
                        "com.jaltatia.sce.variable.field";

                    event = new ProjectChangeEvent(
                            ChangeType.RESOURCE_RENAMED,
                            newVariableField,
                            oldVariableField);
                }
            }
            break;
        case RESOURCE_NEW_OR_COPIED:

            // When a field with the same name was already added in the session, the session field
            // is renamed to a numbered name first. The project's field then takes the original
            // name.
            if (variable.fieldExists(fieldName))
            {
                try
                {
                    // Conflict (the name already exists).  We need to resolve the name conflict
                    // before adding the new variable field name.
                    String nonConflictingName = new VariableName(varName,
                            resolveVariableFieldNameConflict(name)).toString();
                    // renameVariableField can queue a RenameFieldCommand for the session field.
                    // The queued rename therefore uses the numbered name when the queue is
                    // flushed.
                    renameVariableField(name, nonConflictingName);
                }
                catch (VariablesException e)
                {
                    String msg = "Error renaming variable field caused by conflicting field name.  See error log for more details.";
                    Log.logException(e, "Error", msg, CorePlugin.getPluginId());
                }

                // Refresh variable field
                variable =
                    (ComplexVar) getVariable(name);

                variable.addField(
                        fieldName,
                        event.getAdded().getAdapter(
                                IVariableInfo.class));
            }
            else
            {
                variable.addField(
                        fieldName,
                        event.getAdded().getAdapter(
                                IVariableInfo.class));
            }
            break;
        case RESOURCE_DELETED:

            // Remove the queued updates for this field as well
            if (var.updatesToVar != null)
            {
                Iterator<VariableChangeCommand> iter = var.updatesToVar.iterator();
                while (iter.hasNext())
                {
                    VariableChangeCommand cmd = iter.next();
                    if (cmd.name.equals(name))
                    {
                        iter.remove();
                    }
                }
            }

            variable.deleteField(fieldName);

            if (!variable.getName().equals(varName))
            {
                ComplexVar removedVariableField = null;
                try
                {
                    removedVariableField = (ComplexVar) variable.clone();
                }
                catch (CloneNotSupportedException e) {}
                removedVariableField.name = new VariableName(
                        variable.getName(), fieldName).toString();
                removedVariableField.resourceTypeId =
                    "com.jaltatia.sce.variable.field";

                event = new ProjectChangeEvent(
                        ChangeType.RESOURCE_DELETED,
                        null, // Nothing added
                        removedVariableField);
            }
            break;
        default:

            throw new IllegalStateException("Unknown change type.");
        }

        return event;
    }

    private ProjectChangeEvent processVariableChangeEvent(
        ProjectChangeEvent event, InternalVariable var, String name, String newName)
    {
        switch (event.getChange())
        {
        case RESOURCE_RENAMED:
            // The simple path runs when the new project name is free in the proxy. When it is
            // taken, the conflict branch below renames the session variable out of the way first.
            if (isSessionVariable(newName) == false &&
                getVariable(newName) == null)
            {
                // Simple case... Just perform the required variable rename
                if (var == null)
                {
                    var = getVariable(event.getRemoved()
                            .getAdapter(IVariableInfo.class));

                    if (var == null)
                    {
                        // SANITY CHECK
                        throw new IllegalStateException(
                        "SANITY CHECK--couldn't find variable from core resource");
                    }

                    var.coreResource =
                        event.getAdded().getAdapter(
                                IVariableInfo.class);
                    event = null; // Nothing to propagate
                }
                else
                {
                    try
                    {
                        // Exceptions are swallowed here. If the rename fails, var keeps its prior
                        // value and its coreResource is still updated.
                        var = renameVariable(name, newName);
                    }
                    catch (VariablesException e) {}

                    var.coreResource =
                        event.getAdded().getAdapter(
                                IVariableInfo.class);
                }
            }
            else
            {
                // If the new name conflicts with a session variable:
                // 1.) Rename the session variable to a new, 'unused' name.
                // 2.) Update the existing project variable
                //     (this variable MUST already exist in the session).
                String newSessionVarName =
                    resolveSessionVariableNameConflict(newName);
                try
                {
                    // The public renameVariable is used so that the session variable's rename is
                    // queued and fired like an edit made in the editor. The project variable can
                    // then take newName.
                    renameVariable(null, newName, newSessionVarName, owner, null);
                    var = renameVariable(name, newName);

                    var.coreResource =
                        event.getAdded().getAdapter(
                                IVariableInfo.class);
                }
                catch (VariablesException e)
                {
                    String msg = "Error updating variable name due to name conflict with existing project resource.  See error log for more details.";
                    Log.logException(e, "Error", msg, CorePlugin.getPluginId());
                }
            }

            break;
        case RESOURCE_NEW_OR_COPIED:

            // A project variable that arrives with a name the proxy already holds forces the
            // proxy's variable to be renamed to a numbered name. The project variable is then
            // adopted without session status.
            if (var != null)
            {
                // The new name conflicts with an existing session variable.
                // We rename the existing session variable in place to a suffixed name
                // based on the current name.
                String updatedName =
                    resolveSessionVariableNameConflict(name);

                try
                {
                    renameVariable(getProject(), name,
                            updatedName, owner, null);
                }
                catch (VariablesException e)
                {
                    String msg = "Error updating variable name due to name conflict with existing project resource.  See error log for more details.";
                    Log.logException(e, "Error", msg, CorePlugin.getPluginId());
                }
            }

            IVariableInfo coreVar = event.getAdded()
                    .getAdapter(
                            IVariableInfo.class);
            try
            {
                // addVariable validates the name and rejects duplicates. A failure here is
                // ignored, and the event is still forwarded.
                addVariable(coreVar.isSimple() ?
                        new SimpleVar((ISimpleVariableInfo) coreVar)
                        : new ComplexVar((IComplexVariableInfo) coreVar), false);
            }
            catch (VariablesException e)
            {
            }

            break;
        case RESOURCE_DELETED:

            // A session variable cannot be deleted in the project, because it does not exist there
            // until it is committed.
            if (isSessionVariable(name))
            {
                // SANITY CHECK...
                // The current rename logic should not allow for this!
                throw new IllegalStateException(
                "SANITY CHECK... this should not be possible.");
            }

            if (var != null)
            {

                try
                {
                    deleteVariable(var.getName());
                    // The variable is taken out of the queue because the project has already
                    // deleted it, so its queued commands must not run.
                    updateQueue.remove(var);
                }
                catch (VariablesException e)
                {
                    String msg = "Error deleting variable, not found in variable list. See error log for more details.";
                    Log.logException(e, "Error", msg, CorePlugin.getPluginId());
                }
            }
            else
            {
                // Locate the variable and delete it
                var = getVariable(event.getRemoved()
                        .getAdapter(
                                IVariableInfo.class));
                if (var == null)
                {
                    // SANITY CHECK
                    throw new IllegalStateException(
                    "SANITY CHECK... can't find variable named " + name);
                }

                try
                {
                    deleteVariable(var.getName());
                    updateQueue.remove(var);

                    // The event is rewritten so that listeners see the proxy's variable, which may
                    // carry a session-renamed name.
                    event = new ProjectChangeEvent(
                            ChangeType.RESOURCE_DELETED, null, var);
                }
                catch (VariablesException e)
                {
                    String msg = "Error deleting variable, not found in variable list. See error log for more details.";
                    Log.logException(e, "Error", msg, CorePlugin.getPluginId());
                }
            }
            break;
        case RESOURCE_ATTR_CHANGED:

            IVariableInfo modifiedVar =
                event.getAdded().getAdapter(IVariableInfo.class);
            InternalVariable newVar = null;
            if (modifiedVar.isSimple())
            {
                newVar = new SimpleVar((ISimpleVariableInfo) modifiedVar);
            }
            else
            {
                newVar = new ComplexVar((IComplexVariableInfo) modifiedVar);
            }
            // An attribute change replaces the proxy entry with a fresh copy of the project
            // variable. Any changes made to it in the session are lost from the proxy view, but
            // its queued commands still point at the old object.
            synthesizedVaraibles.put(var.getName(), newVar);

            break;
        default:

            throw new IllegalStateException("Unknown change type.");
        }

        return event;
    }

    /**
     * Connects this variable provider to the workspace controller so that the provider receives project change events.
     */
    public void connect()
    {
        IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
        ctrlr.addProjectChangeListener(this);
    }

    /**
     * Disconnects this variable provider from the workspace controller so that the provider no longer receives project change events.
     */
    public void disconnect()
    {
        IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
        ctrlr.removeProjectChangeListener(this);
    }

    /**
     * Applies all the updates made to proxy variables to their corresponding
     * project variables, thus giving effect to the changes made during an
     * editor session.
     */
    public synchronized void updateProjectVariables(IProgressMonitor monitor) throws VariablesException
    {
        // Disconnect from the workspace controller while processing changes to prevent
        // the variables provider from notifying this implementation of the change... we don't
        // need this implementation to receive notifications of the (internal) additions made below
        IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
        IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
        try
        {
            // The listener is removed for the whole apply. Otherwise the project would echo back
            // every change made below, and projectChanged would merge those changes into the proxy
            // a second time. The finally block re-adds the listener on both success and failure.
            ctrlr.removeProjectChangeListener(this);

            // Begin provider transaction
            varProvider.beginTransaction(getProject(), owner);

            // Flush the update queue, then create the session variables
            // together with their properties.
            flushUpdateQueue(monitor, varProvider);

            Iterator<String> iter = sessionVariables.iterator();
            while (iter.hasNext())
            {
                InternalVariable var = getVariable(iter.next());
                if (var.isSimple())
                {
                    // Session simple variables pass their value through the "defaultvalue"
                    // property, which SimpleVar.getProperty maps onto the value field.
                    String value = var.getProperty("defaultvalue");
                    varProvider.createSimpleVariable(
                            getProject(), var.getName(), owner,
                            var.type, value,
                            var.policies, var.factoryID, monitor);

                    if (((SimpleVar) var).properties != null)
                    {
                        for (Map.Entry<String, String> prop :
                            ((SimpleVar) var).properties.entrySet())
                        {
                            varProvider.setVariableProperty(getProject(),
                                    var.getName(), prop.getKey(), prop.getValue(), owner,
                                    monitor);
                        }
                    }
                }
                else
                {
                    ComplexVar cvar = (ComplexVar) var;
                    varProvider.createComplexVariable(
                            getProject(), cvar.getName(), cvar.getFieldNames(), owner,
                            cvar.type, getFieldValues(cvar),
                            cvar.policies, cvar.factoryID, monitor);

                    for (SimpleVar field : cvar.fieldSet)
                    {
                        if (field.properties != null)
                        {
                            for (Map.Entry<String, String> prop : field.properties.entrySet())
                            {
                                varProvider.setVariableProperty(getProject(),
                                        new VariableName(cvar.getName(), field.getName()).toString(),
                                        prop.getKey(), prop.getValue(), owner,
                                        monitor);
                            }
                        }
                    }
                }
            }

            // Commit the transaction...
            varProvider.commit(getProject(), monitor);

            // Reload the proxy from the project variables now that all
            // the changes have been applied.
            initializeProxy(getProject());
        }
        catch (VariablesException e)
        {
            // On failure the provider transaction is rolled back and the exception is rethrown.
            // The proxy keeps its queue and session variables, so a later call replays them.
            // Commands already reduced by collapse stay reduced.
            varProvider.rollback(getProject());
            throw e;
        }
        finally
        {
            ctrlr.addProjectChangeListener(this);
        }
    }

    /**
     * Returns a list of the values for the fields in the specified variable.
     *
     * @param var - The variable for which field values are retrieved
     * @return the default values of the fields, in field name order
     */
    private String[] getFieldValues(ComplexVar var)
    {
        String[] fieldNames = var.getFieldNames();
        String[] values = new String[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++)
        {
            values[i] = var.getFieldAsVariable(fieldNames[i])
                .getProperty("defaultvalue");
        }
        return values;
    }

    /**
     * (Re)Initializes the synthesized variable list with the variables of the
     * given project as returned by the project variable provider. Clears any
     * queued updates and session variables.
     *
     * @param project the project whose variables are loaded
     */
    private void initializeProxy(IProject project)
    {
        // Clear queued updates, session variables and known variables.
        updateQueue.clear();
        sessionVariables.clear();
        synthesizedVaraibles.clear();

        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
        Collection<IJaltatiaResource> resources = provider.getSortedResources(project);
        for (IJaltatiaResource jaltatiaResource : resources)
        {
            IVariableInfo var =
                    jaltatiaResource.getAdapter(IVariableInfo.class);
            // Every project variable is wrapped in a new SimpleVar or ComplexVar that keeps a
            // reference to the project resource in coreResource.
            synthesizedVaraibles.put(var.getName(),
                    var.isSimple() ? new SimpleVar((ISimpleVariableInfo) var)
                    : new ComplexVar((IComplexVariableInfo) var));
        }
    }

    /**
     * Returns the active project
     */
    private IProject getProject()
    {
        return project;
    }

    /**
     * Returns the resource owner for this component
     * @return the owner
     */
    private String getOwner() {
        return owner;
    }

    /**
     * Validate a variable name for usage.
     *
     * @param name The name to validate
     * @param checkConflicts whether to fail if a variable with the name already exists
     * @throws VariablesException if the variable name is invalid
     */
    private void validateVariableName(String name, boolean checkConflicts)
        throws VariablesException
    {
        StringBuffer sb = new StringBuffer();
        if (!LanguageAndNaming.isValidCoreResourceName(name, sb))
        {
            throw new VariablesException(sb.toString());
        }

        if (checkConflicts && synthesizedVaraibles.containsKey(name))
        {
            throw new VariablesException("Variable \"" + name
                    + "\" already exists.");
        }
    }

    /**
     * Locates the proxy variable whose core resource has the name of the
     * given variable.
     *
     * @param varInfo the variable to lookup
     * @return the variable or <code>null</code>
     */
    private InternalVariable getVariable(IVariableInfo varInfo)
    {
        Iterator<InternalVariable> iter = updateQueue.iterator();
        while (iter.hasNext())
        {
            InternalVariable queued = iter.next();

            // The queue is searched first because queued variables may have been renamed in the
            // session. Matching on the core resource name finds them by their project name.
            if (queued.coreResource != null &&
                    queued.coreResource.getName().equals(VariableName.getVarName(varInfo.getName())))
            {
                return queued;
            }
        }

        // Not found in the queue... Check list of variables
        Collection<IJaltatiaResource> resources = getSortedResources(varInfo.getProject());
        for (IJaltatiaResource jaltatiaResource : resources)
        {
            InternalVariable sorted = jaltatiaResource.getAdapter(InternalVariable.class);

            if (sorted.coreResource != null &&
                    sorted.coreResource.getName().equals(VariableName.getVarName(varInfo.getName())))
            {
                return sorted;
            }
        }

        return null;
    }

    /**
     * Locates the variable with the given name.
     *
     * @param name the name of the variable to lookup
     * @return the variable or <code>null</code>
     */
    private InternalVariable getVariable(String name)
    {
        return synthesizedVaraibles.get(VariableName.getVarName(name));
    }

    /**
     * Adds the specified variable to this component.
     *
     * @param variable the variable to add
     * @param sessionVariable whether the variable is recorded as a session variable
     * @throws VariablesException if the name of the variable is invalid or a
     *         variable by that name already exists.
     */
    private void addVariable(InternalVariable variable, boolean sessionVariable)
        throws VariablesException
    {
        // Duplicate checks use the map's comparator, which may ignore letter case.
        validateVariableName(variable.getName(), true);

        synthesizedVaraibles.put(variable.getName(), variable);

        if (sessionVariable)
        {
            sessionVariables.add(variable.getName());
        }
    }

    /**
     * Indicates whether the specified variable is a session variable.
     * @param name - The variable name
     * @return true if the variable was created in this session
     */
    public boolean isSessionVariable(String name)
    {
        // Field names are reduced to the variable part, so a field of a session variable also
        // counts as a session change and is not queued on its own.
        return sessionVariables.contains(VariableName.getVarName(name));
    }

    /**
     * Renames the variable to the given new name.
     *
     * @param oldName the old variable name
     * @param newName the new variable name
     * @return the renamed variable
     * @throws VariablesException if the new name is invalid or in use, or the
     *         variable does not exist
     */
    private InternalVariable renameVariable(String oldName, String newName)
        throws VariablesException
    {
        // The new name is checked against existing names before anything is removed. A clash
        // therefore leaves the old variable untouched. The check also rejects a rename that only
        // changes letter case whenever the map comparator ignores case.
        validateVariableName(newName, true);

        // Session membership has to be read before deleteVariable clears it. The renamed variable
        // then keeps the same session status under its new name.
        boolean isSession = isSessionVariable(oldName);
        InternalVariable var = deleteVariable(oldName);
        var.name = (VariableName.getVarName(newName));
        addVariable(var, isSession);
        return var;
    }

    /**
     * Deletes the variable with the specified name.
     *
     * @param name - The name of the variable to delete
     * @return the deleted variable
     * @throws VariablesException if no variable with the name exists
     */
    private InternalVariable deleteVariable(String name) throws VariablesException
    {
        // The map uses StringComparator(true), so the lookup follows that comparator and not plain
        // equals. Deleting a name that is not present throws, but any session entry has been
        // cleared before the throw.
        InternalVariable var = synthesizedVaraibles.remove(VariableName.getVarName(name));
        // Only the raw name is taken out of sessionVariables, but the map is keyed by the variable
        // part of the name. Given a field name such as "a.b", the map entry for "a" is removed
        // while a session entry "a" stays in place.
        sessionVariables.remove(name);
        if (var == null)
        {
            throw new VariablesException("No session variable named \"" + name
                    + "\"");
        }
        return var;
    }

    /**
     * Adds the variable of the given command to the update queue. The commands
     * are executed when the queue is flushed.
     *
     * @param command the variable change command to add
     */
    private void queueVariableCommand(final VariableChangeCommand command)
    {
        // The queue holds variables, not commands. Each command has already added itself to its
        // variable's updatesToVar in the VariableChangeCommand constructor. Because updateQueue is
        // a LinkedHashSet, a variable changed many times is queued once, at the spot where it was
        // first changed, and add returns false for every later change.
        boolean added = updateQueue.add(command.variable);
        log.debug(new StringBuilder()
            .append("Queued variable change command: ").append(command)
            .append(".  Update(s) exist for variable? ")
            .append(!added)
            .toString());
    }

    /**
     * Submits the update queue thereby applying changes to the project.
     *
     * @param monitor the monitor used to report progress
     * @param varProvider the variables provider to use when committing changes
     * @throws VariablesException on errors
     */
    private void flushUpdateQueue(IProgressMonitor monitor, IVariableResourceProvider varProvider) throws VariablesException
    {
        // Optimize the update queue, then flush the queue.
        collapseUpdateQueue();

        Iterator<InternalVariable> iter = updateQueue.iterator();
        while (iter.hasNext())
        {
            InternalVariable var = iter.next();

            List<VariableChangeCommand> updates = var.updatesToVar;
            if (updates == null)
            {
                throw new IllegalStateException("Update queue is empty for variable \"" + var.name + "\"");
            }

            Iterator<VariableChangeCommand> it = updates.iterator();
            while (it.hasNext())
            {
                VariableChangeCommand cmd = it.next();
                cmd.execute(varProvider, monitor);
            }
        }
    }

    /**
     * Collapses the updates to each queued variable to a smaller command set:
     * updates to a deleted variable are reduced to the delete command.
     */
    private void collapseUpdateQueue()
    {
        if (updateQueue.isEmpty())
        {
            return;
        }

        loopCount = 0;
        StringBuffer sb = new StringBuffer(1024);
        sb.append("******************* BEFORE COLLAPSE **********************");
        writeUpdateQueueContents(sb);

        Iterator<InternalVariable> iter = updateQueue.iterator();
        while (iter.hasNext())
        {
            InternalVariable variable = iter.next();

            if (collapseDeletedVariable(variable))
            {
                continue;
            }
        }

        sb.append("\n******************** AFTER COLLAPSE ********************");

        writeUpdateQueueContents(sb);
        sb.append("\nITERATIONS TO COLLAPSE: ");
        sb.append(loopCount);
        log.debug(sb);
    }

    /**
     * Removes all updates to a variable that has had a delete command issued
     * since any changes beyond a delete operation have no effect on the state
     * of the project variables.
     *
     * @param variable the variable to optimize
     * @return true if a delete command was found and collapsed (updates
     *         removed), false otherwise.
     */
    private boolean collapseDeletedVariable(InternalVariable variable)
    {
        List<VariableChangeCommand> cmdList = variable.updatesToVar;

        for (int i = 0; i < cmdList.size(); i++)
        {
            loopCount++;
            VariableChangeCommand cmd = cmdList.get(i);
            // Collapsing stops at the first delete: the list is cut down to that delete alone, and
            // its name is reset to the project resource's name. Commands queued before the delete,
            // renames included, are then never sent, so the delete has to target the name the
            // project still knows. This dereferences coreResource, so it assumes a deleted
            // variable was adopted from the project and not created in the session.
            if (cmd instanceof DeleteCommand)
            {
                cmdList.clear();
                cmdList.add(cmd);

                ((DeleteCommand) cmd).name = variable.coreResource.getName();
                return true;
            }
        }

        return false;
    }

    private void writeUpdateQueueContents(StringBuffer sb)
    {
        int size = 0;
        sb.append("\nUpdate queue: (size=)");
        // The index marks the spot just before ")" in "(size=)". The count is inserted there once
        // the loop finishes, giving for example "(size=3)".
        int index = sb.length() - 1;

        Iterator<InternalVariable> iter = updateQueue.iterator();
        while (iter.hasNext())
        {
            InternalVariable variable = iter.next();

            sb.append(new StringBuilder()
                    .append("\n*** Variable \"").append(variable).append("\" ***")
                    .toString());

            Iterator<VariableChangeCommand> it = variable.updatesToVar.iterator();
            while (it.hasNext())
            {
                sb.append(new StringBuilder()
                .append("\n").append(it.next())
                .toString());

                ++size;
            }
        }

        sb.insert(index, size);
    }

    /**
     * Fires an array of core resource change events.
     *
     * @param newEventArray Events to fire
     */
    private void fireCoreResourceChangeEvent(ProjectChangeEvent[] newEventArray)
    {
        if (changeListener != null)
        {
            changeListener.projectChanged(newEventArray);
        }
    }

    /**
     * Fires a single core resource change event
     * @param event Event to fire
     */
    private void fireCoreResourceChangeEvent(final ProjectChangeEvent event)
    {
        if (changeListener != null)
        {
            fireCoreResourceChangeEvent(new ProjectChangeEvent[] { event });
        }
    }

    /**
     * Ensures that a variable name does not conflict with existing variable names
     * by appending a number.
     * @param name the conflicting name
     * @return The unique variable name
     */
    private String resolveSessionVariableNameConflict(String name)
    {
        Collection<String> names = getSortedResourceNames(getProject());

        boolean unique = true;
        int count = 1;
        String newName;
        do
        {
            unique = true;
            // Numbers are tried starting at 1. For example, "x" becomes "x1", or "x2" when "x1" is
            // already taken. Matching here uses plain equals over the proxy's names.
            newName = name.concat(String.valueOf(count++));

            Iterator<String> iter = names.iterator();
            while (iter.hasNext())
            {
                if (newName.equals(iter.next()))
                {
                    unique = false;
                    break;
                }
            }

        }
        while (unique == false);

        return newName;
    }

    /**
     * Ensures that a variable field name does not conflict with the existing
     * fields of its variable by appending a number.
     * @param name the conflicting variable field name
     * @return the unique field name
     */
    private String resolveVariableFieldNameConflict(String name)
    {
        ComplexVar var = (ComplexVar) getVariable(name);
        // The existing field names are taken as a snapshot before the numbered candidates are
        // tried.
        String[] fields = var.getFieldNames();

        String fieldName = VariableName.getFieldName(name);

        boolean unique = true;
        int count = 1;
        String newName;
        do
        {
            unique = true;
            newName = fieldName.concat(String.valueOf(count++));
            for (int i = 0; i < fields.length; i++)
            {
                if (newName.equals(fields[i]))
                {
                    unique = false;
                    break;
                }
            }
        }
        while (unique == false);

        return newName;
    }

    /**
     * {@inheritDoc}
     */
    public Object getResourceProperty(IResource resource, String propertyId)
    {
        throw new UnsupportedOperationException(
                "Callflow doesn't need this!");
    }

    /**
     * {@inheritDoc}
     */
    public void beginTransaction(IProject project, String owner) throws VariablesException
    {
        throw new UnsupportedOperationException(
        "Proxy doesn't support transactions");
    }

    /**
     * {@inheritDoc}
     */
    public void commit(IProject project, IProgressMonitor monitor)
    throws VariablesException
    {
        throw new UnsupportedOperationException(
        "Proxy doesn't support transactions");
    }

    /**
     * {@inheritDoc}
     */
    public void rollback(IProject project)
    {
        throw new UnsupportedOperationException(
        "Proxy doesn't support transactions");
    }

    /**
     * {@inheritDoc}
     */
    public String getResourceId()
    {
        return "com.jaltatia.sce.variables";
    }

    /**
     * {@inheritDoc}
     */
    public boolean isResource(IJaltatiaResource resource)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public Object getAdapter(Class adapter)
    {
        if (adapter.equals(IVariableResourceProvider.class))
        {
            return this;
        }
        if (adapter.equals(IJaltatiaResourceProvider.class))
        {
            return this;
        }
        return null;
    }

    /**
     * The superclass of all variable commands.
     */
    private abstract class VariableChangeCommand
    {
        InternalVariable variable;
        String name;

        public VariableChangeCommand(InternalVariable var, String name)
        {
            this.variable = var;
            this.name = name;
            // Each command registers itself with its variable as soon as it is built. Building a
            // command is therefore enough to record it, and flushUpdateQueue replays updatesToVar
            // in the order the commands were made.
            var.addUpdate(this);
        }

        /**
         * Executes the command given the specified variable provider.
         * @param varProvider  The variable provider used to execute the command.
         */
        abstract void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException;
    }

    private class RenameCommand extends VariableChangeCommand
    {
        String newName;

        public RenameCommand(InternalVariable variable, String oldName,
                String newName)
        {
            super(variable, oldName);
            this.newName = newName;
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.renameVariable(getProject(), name, newName, getOwner(), monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("RENAME VARIABLE: ")
            .append(name).append("->").append(
                    newName)
                    .toString();
        }
    }

    private class RenameFieldCommand extends VariableChangeCommand
    {
        String newName;

        public RenameFieldCommand(InternalVariable variable, String oldName, String newName)
        {
            super(variable, oldName);
            this.newName = newName;
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.renameVariable(getProject(), name, newName, getOwner(), monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("RENAME FIELD: ")
            .append(name).append("->").append(
                    newName)
                    .toString();
        }
    }

    private class SetValueCommand extends VariableChangeCommand
    {
        String value;

        public SetValueCommand(InternalVariable var, String name, String value)
        {
            super(var, name);
            this.value = value;
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.setVariableValue(getProject(), name, value, getOwner(), monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("SET VALUE: ")
            .append(value)
            .toString();
        }
    }

    private class SetPropertyCommand extends VariableChangeCommand
    {
        private final String propId;
        private final String propValue;

        public SetPropertyCommand(InternalVariable var, String name,
                String propId, String propValue)
        {
            super(var, name);
            this.propId = propId;
            this.propValue = propValue;
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.setVariableProperty(getProject(), name, propId, propValue, getOwner(), monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("SET PROPERTY: ")
            .append(name).append(".").append(propId)
            .append("=").append(propValue)
            .toString();
        }
    }

    private class AddFieldCommand extends VariableChangeCommand
    {
        String type;
        String value;
        VariableEditPolicy[] policies;
        String factoryID;

        public AddFieldCommand(InternalVariable var, String varName, String type,
                String value, VariableEditPolicy[] policies, String factoryID)
        {
            super(var, varName);

            this.type = type;
            this.policies = policies;
            this.value = value;
            this.factoryID = factoryID;
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            VariableName n = new VariableName(name);
            varProvider.addVariableField(
                    getProject(), n.getVarName(), n.getFieldName(), getOwner(), type,
                    value, policies, factoryID, monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("ADD FIELD: ")
            .append(name)
            .toString();
        }
    }

    private class ChangeVariableTypeCommand extends VariableChangeCommand
    {
        private String newType;
        private String factoryID;
        private VariableEditPolicy[] policies;

        public ChangeVariableTypeCommand(InternalVariable var, String name, String newType, String factoryID, VariableEditPolicy[] policies)
        {
            super(var, name);

            this.newType = newType;
            this.factoryID = factoryID;
            this.policies = policies;
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.changeVariableType(project, name, newType, getOwner(), factoryID, policies, monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("Change variable to type: ")
            .append(newType)
            .toString();
        }
    }

    private class DeleteCommand extends VariableChangeCommand
    {
        public DeleteCommand(InternalVariable var, String name)
        {
            super(var, name);
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.deleteVariable(getProject(), name, getOwner(), monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("DELETE VARIABLE: ")
            .append(name)
            .toString();
        }
    }

    private class DeleteFieldCommand extends VariableChangeCommand
    {
        public DeleteFieldCommand(InternalVariable var, String name)
        {
            super(var, name);
        }

        void execute(IVariableResourceProvider varProvider, IProgressMonitor monitor)
        throws VariablesException
        {
            varProvider.deleteVariable(getProject(), name, getOwner(), monitor);
        }

        @Override
        public String toString()
        {
            return new StringBuilder()
            .append("DELETE FIELD: ")
            .append(name)
            .toString();
        }
    }

    /**
     * Internal variable interface used to provide common behavior across all
     * variables and prevent duplicate interface implementation behavior.
     */
    private abstract static class InternalVariable implements IVariableInfo,
            Cloneable
    {
        List<VariableChangeCommand> updatesToVar;
        IProject project;
        IVariableInfo coreResource;
        String name = "";
        VariableEditPolicy[] policies;
        String type;
        String factoryID;
        String resourceTypeId;
        boolean policyChanged;

        InternalVariable()
        {
        }

        /**
         * Adds the update to this variables update queue
         *
         * @param cmd the update to add
         */
        void addUpdate(VariableChangeCommand cmd)
        {
            if (updatesToVar == null)
            {
                updatesToVar = new ArrayList<VariableChangeCommand>();
            }
            updatesToVar.add(cmd);
        }

        /**
         * {@inheritDoc}
         */
        public IProject getProject()
        {
            return project;
        }

        /**
         * {@inheritDoc}
         */
        public String getName()
        {
            return name;
        }

        public String getId()
        {
            return resourceTypeId != null ? resourceTypeId : "com.jaltatia.sce.variables";
        }

        /**
         * {@inheritDoc}
         */
        public boolean getEditPolicyValue(String epName)
        {
            if (coreResource != null && policyChanged == false)
            {
                return coreResource.getEditPolicyValue(epName);
            }

            int size = policies != null ? policies.length : 0;
            for (int i = 0; i < size; i++)
            {
                if (policies[i].getPolicyName().equals(epName))
                {
                    return policies[i].getValue();
                }
            }

            // Policy not found (using default, which is true)
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public int compareTo(Object o)
        {
            if (o instanceof IVariableInfo)
            {
                IVariableInfo var = (IVariableInfo) o;
                return getName().compareTo(var.getName());
            }
            throw new ClassCastException("Unable to compare this to object of unsupported class: " + o.getClass().getName());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof IVariableInfo)
            {
                if (compareTo(obj) == 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return getName();
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        public Object getAdapter(Class clazz)
        {
            if (clazz.equals(InternalVariable.class))
            {
                return this;
            }
            else if (clazz.equals(IVariableInfo.class))
            {
                return this;
            }
            else if (clazz.equals(IJaltatiaResource.class))
            {
                return this;
            }
            else if (clazz.equals(IJaltatiaResourceType.class))
            {
                return this;
            }
            return null;
        }

        /**
         * The base version does nothing. Only the subclasses change their type.
         */
        public void changeType(String newType, String newFactoryID, VariableEditPolicy[] policies) {}
    }

    /**
     * Internal class for complex variables.
     */
    private static class ComplexVar extends InternalVariable implements
            IComplexVariableInfo
    {
        /**
         * Fields are ordered and kept unique by name, ignoring case, so two fields whose names
         * differ only in case cannot both be stored.
         */
        Set<SimpleVar> fieldSet = new TreeSet<SimpleVar>(
                SIMPLE_VAR_COMPARATOR);

        public ComplexVar()
        {
        }

        public ComplexVar(IComplexVariableInfo var)
        {
            this();
            coreResource = var;
            name = var.getName();
            policies = null;
            project = var.getProject();

            String[] fieldNames = var.getFieldNames();
            for (int i = 0; i < fieldNames.length; i++)
            {
                SimpleVar v = new SimpleVar((ISimpleVariableInfo) var
                        .getFieldAsVariable(fieldNames[i]));
                v.name = fieldNames[i];
                fieldSet.add(v);
            }
        }

        /**
         * {@inheritDoc}
         */
        public boolean isSimple()
        {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public boolean isComplex()
        {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public String getVariableTypeFromExtensionPoint()
        {
            return null;
        }

        /**
         * {@inheritDoc}
         * Complex variable properties are defined by the properties of
         * their first field.
         */
        public String getProperty(String propertyId)
        {
            if (fieldSet.isEmpty() == false)
            {
                return fieldSet.iterator().next().getProperty(propertyId);
            }
            return null;
        }

        /**
         * Creates the fields for this complex variable.
         *
         * @param fields an array of field names
         * @param values values assigned to fields
         */
        public void createFields(String[] fields, String[] values)
        {
            for (int i = 0; i < fields.length; i++)
            {
                SimpleVar field = new SimpleVar();
                field.name = fields[i];
                field.type = type;
                field.policies = policies;
                field.project = project;
                field.factoryID = factoryID;
                field.coreResource = coreResource;
                field.value = (values != null) ? values[i] : null;
                field.resourceTypeId = "com.jaltatia.sce.variable.field";

                fieldSet.add(field);
            }
        }

        /**
         * Adds the specified field.
         * @param fieldName - The field name to add
         * @param info - The field variable information
         */
        public void addField(String fieldName, IVariableInfo info)
        {
            SimpleVar field = null;
            if (info instanceof SimpleVar)
            {
                field = (SimpleVar) info;
            }
            else
            {
                field = new SimpleVar((ISimpleVariableInfo) info);
            }

            field.name = fieldName;
            field.resourceTypeId = "com.jaltatia.sce.variable.field";
            fieldSet.add(field);
        }

        public boolean fieldExists(String fieldName)
        {
            Iterator<SimpleVar> iter = fieldSet.iterator();
            while (iter.hasNext())
            {
                SimpleVar field = iter.next();
                if (field.name.equals(fieldName))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Remove the named field from the field set
         * if it exists. No effect if the named
         * field does not exist.
         *
         * @param fieldName the name of the field to remove
         */
        public void deleteField(String fieldName)
        {
            Iterator<SimpleVar> iter = fieldSet.iterator();
            while (iter.hasNext())
            {
                SimpleVar field = iter.next();
                if (field.name.equals(fieldName))
                {
                    iter.remove();
                    break;
                }
            }
        }

        public boolean renameField(String oldName, String newName)
        {
            Iterator<SimpleVar> iter = fieldSet.iterator();
            while (iter.hasNext())
            {
                SimpleVar field = iter.next();
                if (field.name.equals(oldName))
                {
                    field.name = newName;
                    // Remove and re-add the field so that
                    // it is sorted using the new name
                    iter.remove();
                    fieldSet.add(field);
                    return true;
                }
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public String[] getFieldNames()
        {
            String[] names = new String[fieldSet.size()];
            Iterator<SimpleVar> it;
            int count = 0;
            for (it = fieldSet.iterator(); it.hasNext();)
            {
                names[count++] = it.next().name;
            }
            return names;
        }

        /**
         * {@inheritDoc}
         */
        public IVariableInfo getFieldAsVariable(String fieldName)
        {
            Iterator<SimpleVar> it;
            for (it = fieldSet.iterator(); it.hasNext();)
            {
                SimpleVar v = it.next();
                if (v.name.equals(fieldName))
                {
                    return v;
                }
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo(Object o)
        {
            int compareResult = super.compareTo(o);
            if (compareResult == 0 && o instanceof IComplexVariableInfo)
            {
                String[] f1 = getFieldNames();
                String[] f2 = ((IComplexVariableInfo) o).getFieldNames();
                if (f1 == null && f2 == null)
                {
                    return 0;
                }
                else if (f1 == null)
                {
                    return -1;
                }
                else if (f2 == null)
                {
                    return 1;
                }

                if (f1.length != f2.length)
                {
                    return f1.length - f2.length;
                }

                // Field names from a ComplexVar already come out in sorted order. Arrays from
                // other implementations are sorted before the fields are compared pairwise.
                if (o instanceof ComplexVar == false)
                {
                    Arrays.sort(f2);
                }

                for (int i = 0; i < f1.length && compareResult == 0; i++)
                {
                    compareResult = f1[i].compareTo(f2[i]);
                }
            }

            return compareResult;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            // The clone gets its own field set holding copied fields, so renaming fields on the
            // clone for an event does not touch the live variable.
            final ComplexVar clone = (ComplexVar) super.clone();
            clone.fieldSet =
                new TreeSet<SimpleVar>(SIMPLE_VAR_COMPARATOR);

            clone.coreResource = coreResource;
            clone.name = getName();
            clone.policies = policies;
            clone.project = getProject();

            for (String name : getFieldNames())
            {
                final SimpleVar v =
                    new SimpleVar((ISimpleVariableInfo) getFieldAsVariable(name));
                v.name = name;
                clone.fieldSet.add(v);
            }

            return clone;
        }

        public void changeType(String newType, String newFactoryID, VariableEditPolicy[] policies)
        {
            type = newType;
            factoryID = newFactoryID;
            this.policies = policies;
            policyChanged = true;

            // Change the type and factory of all fields
            for (SimpleVar field : fieldSet)
            {
                field.type = newType;
                field.factoryID = newFactoryID;
                field.policies = policies;
                field.policyChanged = true;
                // Changing the type resets a field's properties to a single entry under
                // "DefaltValue" that holds the current value. This happens on every field.
                field.properties = new HashMap<String, String>();
                field.properties.put("DefaltValue", field.value);
            }
        }
    }

    /**
     * Internal class for simple variables.
     */
    private static class SimpleVar extends InternalVariable implements
            ISimpleVariableInfo
    {
        String value;

        /**
         * {@inheritDoc}
         */
        public boolean isSimple()
        {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public boolean isComplex()
        {
            return false;
        }

        private Map<String, String> properties = null;

        public SimpleVar()
        {
        }

        public SimpleVar(ISimpleVariableInfo var)
        {
            coreResource = var;
            name = var.getName();
            policies = null;
            project = var.getProject();

            value = var
                    .getProperty("defaultvalue");
            type = var
                    .getProperty("variabletype");
            factoryID = var
                    .getProperty("factoryid");

            for (String propId : var.getPropertyNames())
            {
                if (properties == null)
                {
                    properties = new HashMap<String, String>();
                }
                properties.put(propId, var.getProperty(propId));
            }
        }

        /**
         * {@inheritDoc}
         */
        public String getVariableTypeFromExtensionPoint()
        {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public String getProperty(String propertyId)
        {
            if (propertyId.equals("defaultvalue"))
            {
                return value;
            }
            else if (propertyId
                    .equals("variabletype"))
            {
                return type;
            }
            // When no properties are set, an unknown id gives SCE.EMPTY_STRING. When properties
            // exist, an unknown id gives null.
            return properties != null ? properties.get(propertyId) : SCE.EMPTY_STRING;
        }

        /**
         * {@inheritDoc}
         */
        public Collection<String> getPropertyNames()
        {
            if (properties != null)
            {
                return properties.keySet();
            }

            return Collections.emptySet();

        }

        /**
         * {@inheritDoc}
         */
        public Collection<String> getEditPolicyNames()
        {
            return ((ISimpleVariableInfo) coreResource).getEditPolicyNames();
        }

        /**
         * Sets the property with the specified ID. A null or empty value
         * removes the property.
         *
         * @param id the ID of the property to set
         * @param value the value to set the property to
         */
        void setProperty(String id, String value)
        {
            // A null or empty value removes the property. The map is set back to null once it is
            // empty, so getPropertyNames returns the empty set again.
            if (value == null || value.length() == 0)
            {
                if (properties == null)
                {
                    return;
                }

                properties.remove(id);
                if (properties.isEmpty())
                {
                    properties = null;
                }
            }
            else
            {
                if (properties == null)
                {
                    properties = new HashMap<String, String>();
                }
                properties.put(id, value);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            final SimpleVar clone = (SimpleVar) super.clone();

            clone.coreResource = coreResource;
            clone.name = getName();
            clone.policies = policies;
            clone.project = getProject();

            clone.value = getProperty("defaultvalue");
            clone.type = getProperty("variabletype");
            clone.factoryID = getProperty("factoryid");
            if (properties != null)
            {
                clone.properties = new HashMap<String, String>(properties);
            }
            else
            {
                clone.properties = null;
            }

            return clone;
        }

        public void changeType(String newType, String newFactoryID, VariableEditPolicy[] policies)
        {
            type = newType;
            factoryID = newFactoryID;
            this.policies = policies;
            policyChanged = true;
            properties = new HashMap<String, String>();
            properties.put("DefaltValue", value);
        }
    }
}

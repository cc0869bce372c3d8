/*
 * Publishes the ECMAScript capture expressions of a project's main flow as named resources.
 * getSortedResources loads the main flow through the callflow controller, collects one resource
 * per CaptureExpression among the children of node 1, and returns them sorted by the shared
 * comparator. getSortedResourceNames reuses that collection to return just the names. isResource
 * recognizes these entries by their type id, but only within a flow project.
 */
package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceComparitor;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceType;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.CaptureExpression;
import com.jaltatia.sce.core.ProjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public class CaptureExprResourceProvider implements IJaltatiaResourceProvider
{
    public static final String RESOURCE_TYPE_ID = "com.jaltatia.sce.callflow.initEcmaExpression";

    public String getResourceId()
    {
        return RESOURCE_TYPE_ID;
    }

    public Collection<String> getSortedResourceNames(IProject project)
    {
        Collection<IJaltatiaResource> resources = getSortedResources(project);
        // Returns the shared empty list when nothing was found, either because the project has no
        // expressions or because the lookup failed.
        if (resources.isEmpty())
        {
            return Collections.emptyList();
        }
        Collection<String> names = new ArrayList<String>(resources.size());
        for (IJaltatiaResource r : resources)
        {
            names.add(r.getName());
        }
        return names;
    }

    public Collection<IJaltatiaResource> getSortedResources(IProject project)
    {
        Collection<IJaltatiaResource> resources = null;
        try
        {
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            // Any exception raised while loading the main flow or walking its node is caught below
            // and logged. The method then returns an empty collection instead of throwing.
            IFile flowFile = ctrl.getProjectFlowFile(project, "main");
            IApplicationFlow flow = ctrl.createApplicationFlow(flowFile);
            // node 1 of the main flow holds the capture expressions
            IAppFlowNode node = flow.getNode(1);

            for (Iterator<IFlowItem> it = node.getNodeDetails().childIterator(); it.hasNext();)
            {
                IFlowItem flowItem = it.next();
                if (flowItem instanceof CaptureExpression)
                {
                    String expr = flowItem.getProperty("expr");
                    // The TreeSet is created only on the first match. It sorts and deduplicates
                    // through the comparator, so expressions that the comparator treats as equal
                    // collapse into one resource.
                    if (resources == null)
                    {
                        resources = new TreeSet<IJaltatiaResource>(JaltatiaResourceComparitor._INSTANCE);
                    }
                    resources.add(new JaltatiaResourceType(project, expr, RESOURCE_TYPE_ID));
                }

            }
        }
        catch (Exception e)
        {
            Log.log(IStatus.ERROR, "Error looking up project ECMA script expressions", e, CallflowPlugin.getPluginId());
        }
        // This covers both the no-match case and the caught-exception case, so callers always
        // receive a non-null collection.
        if (resources == null)
        {
            resources = Collections.emptyList();
        }
        return resources;
    }


    public Object getAdapter(Class adapter)
    {
        return null;
    }

    public boolean isResource(IJaltatiaResource resource)
    {
        if (!ProjectUtils.isFlowProject(resource.getProject()))
            return false;
        // A resource matches only if it adapts to a resource type whose id equals this provider's
        // id; every other resource returns false.
        IJaltatiaResourceType type = resource.getAdapter(IJaltatiaResourceType.class);
        if (null != type)
        {
            return type.getId().equals(RESOURCE_TYPE_ID);
        }
        return false;
    }
}

/*
 * Marks callflow .flow files as resources of the type named by getResourceId. Only the membership
 * test is implemented: both sorted-listing methods throw UnsupportedOperationException, and the
 * adapter lookup always returns null.
 */
package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.ProjectUtils;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class CallflowResourceProvider implements IJaltatiaResourceProvider {

    @Override
    public String getResourceId() {
        return "com.jaltatia.sce.callflow.flow";
    }

    @Override
    public Collection<String> getSortedResourceNames(IProject project) {
        throw new UnsupportedOperationException("Callflow resource provider does not support this method currently-- use callflow controller.");
    }

    @Override
    public Collection<IJaltatiaResource> getSortedResources(IProject project) {
        throw new UnsupportedOperationException("Callflow resource provider does not support this method currently-- use callflow controller.");
    }

    public boolean isResource(IJaltatiaResource resource) {
        // A callflow resource is a .flow file inside the "flow" folder of a flow project
        IFile f = resource.getAdapter(IFile.class);
        // All four tests must pass: the resource adapts to a file, has the flow extension, belongs
        // to a flow project, and sits directly in a folder named flow. A file in a subfolder of
        // flow fails the last test. The null check comes first so the later calls never run on a
        // missing file.
        if (null != f &&
            Resources.checkExt(f, "flow") &&
            ProjectUtils.isFlowProject(f.getProject()) &&
            f.getParent().getName().equals("flow")) {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

}

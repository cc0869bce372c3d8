package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.eclipse.utils.Resources;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * A subflow return point serves as its own resource and resource type; identity is the subflow
 * file plus return point name.
 */
public class SubflowReturnPointCoreResource implements IJaltatiaResource, IJaltatiaResourceType {
    private IFile subflowFile;
    private String returnPointName;

    public SubflowReturnPointCoreResource(IFile subflowFile, String returnPointName) {
        this.subflowFile = subflowFile;
        this.returnPointName = returnPointName;
    }

    public String getName() {
        return returnPointName;
    }

    public String getSubflowName() {
        return Resources.getSimpleName(subflowFile);
    }

    public IProject getProject() {
        return subflowFile.getProject();
    }

    /**
     * Adapts to the project, to IJaltatiaResourceType or to this class; any other type gives null.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IProject.class)) {
            return getProject();
        } else if (adapter.equals(IJaltatiaResourceType.class)) {
            return this;
        } else if (adapter.equals(SubflowReturnPointCoreResource.class)) {
            return this;
        }
        return null;
    }

    /**
     * Return points of the same file compare by name with the operands reversed, giving descending
     * order; return points of different files compare by file path; any other object gives -1
     * both ways, so the ordering is not symmetric.
     */
    public int compareTo(Object o) {
        if (o instanceof SubflowReturnPointCoreResource) {
            SubflowReturnPointCoreResource p = (SubflowReturnPointCoreResource) o;
            if (p.subflowFile.equals(this.subflowFile))
                return p.returnPointName.compareTo(this.returnPointName);
            return this.subflowFile.getFullPath().toString().compareTo(p.subflowFile.getFullPath().toString());
        }
        return -1;
    }

    public String toString() {
        // E.g. subflow "Pay" with return point "done" prints "Pay-done".
        return getSubflowName() + "-" + getName();
    }

    public String getId() {
        return "com.jaltatia.sce.callflow.subflow.returnpoint";
    }

    public IFile getSubflowFile() {
        return subflowFile;
    }

}

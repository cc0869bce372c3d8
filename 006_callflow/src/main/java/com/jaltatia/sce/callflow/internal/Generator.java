package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceGenerator;
import com.jaltatia.ade.common.core.ui.resource.ResourceDecorator;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.internal.codegen.CodeGenerator;
import com.jaltatia.sce.core.ProjectUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Generator implements IJaltatiaResourceGenerator {

    public static final Logger LOGGER = Logger.getLogger(Generator.class);

    /**
     * Method generates all resources for the specified callflow.
     * @param flowFile the handle of the callflow whose resources will be generated
     * @param flow the application object model for the callflow who's
     * resources will be generated
     * @param monitor the progress monitor to report to (if any)
     * @throws CoreException if there is a problem with the resources contained in the project
     * @throws IOException if there is an error generating the resources
     * @throws IllegalArgumentException if the flowFile is null
     */
    private void generateProjectResources(IFile flowFile, IApplicationFlow flow, IProgressMonitor monitor) throws CoreException, IOException {
        // This is the only argument rejected with an exception. A closed project, a missing file
        // or a null model is only logged, and generate still returns OK.
        if (flowFile == null) {
            throw new IllegalArgumentException("Flow file handle cannot be null");
        }
        IProject project = flowFile.getProject();
        if (!project.isOpen() || !flowFile.exists()) {
            Log.log(IStatus.ERROR, 
                    "Project is not open or callflow file does not exist " + flowFile.getFullPath(), 
                    null,
                    CallflowPlugin.getPluginId());
            return;
        }

        if (flow == null) {
            LOGGER.error("Callflow is null for project: " + project);
            Log.log(
                    IStatus.ERROR, 
                    "Callflow file does not exist for project " + project.getName(), 
                    null, 
                    CallflowPlugin.getPluginId());
            return;
        }

        CodeGenerator generator = new CodeGenerator(project, flow);
        generator.setAppFlowFile(flowFile);
        generator.generateProject(monitor);
        // Project variables are generated only for the project's main flow, not for other flows.
        if (CallflowPlugin.getDefault().getCallflowController().isProjectMainFlow(flowFile)) {
            generator.generateProjectVariables(monitor);
        }

        // Remove the warning markers that asked for a code generation
        boolean refreshMarkers = false;
        // Markers are cleared only after generation returned normally. If generateProject throws,
        // the "Requires code gen" warnings stay on the file.
        IMarker[] markers = ResourceMarker.getMarkers("com.jaltatia.sce.core.warnmarker", flowFile);

        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];
            if(marker.getAttribute("Requires code gen", false)) {
                marker.delete();
                refreshMarkers = true;
            }
        }
        // The decorator is refreshed once, after all matching markers are deleted, and only if at
        // least one was removed.
        if (refreshMarkers) {
            ResourceDecorator decorator = ResourceDecorator.getDecorator();
            if (decorator != null) {
                decorator.refresh(flowFile);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.jaltatia.ade.common.core.resources.IJaltatiaResourceGenerator#generate(com.jaltatia.ade.common.core.resources.IJaltatiaResource, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus generate(IJaltatiaResource resource, IProgressMonitor monitor) throws CoreException {
        // The resource must adapt to IFile. Otherwise the generator extension or the adapter
        // registration is misconfigured.
        IFile file = resource.getAdapter(IFile.class);
        if (file == null) {
            // Improper use of an SCE generator implies at a minimum that a 
            // adaptable class was either not registered or there was a 
            // misconfiguration of the generator extension point.
            throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Invalid jaltatia resource for callflow code generation"));
        }

        if (!ProjectUtils.isFlowProject(file.getProject())) {
            throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Callflow code generator invoked on non-flow project"));
        }

        if (!file.getFileExtension().equals("flow")) {
            throw new CoreException(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Callflow code generator invoked on invalid (non-flow) file."));
        }

        // Build the model for the callflow based on the supplied resource.  The 
        // model will be used for the code generator.
        IApplicationFlow flow;
        try {
            // A fresh model is built from the file for each generation. Failures here are returned
            // as an ERROR status rather than thrown.
            flow = CallflowPlugin.getDefault().getCallflowController().createApplicationFlow(file);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Error creating call flow for code generation.", e);
        }

        // Pass the loaded model into the code generator.  The callflow is used when
        // refering to the current state of the callflow through generator.
        try {
            // An IOException becomes an ERROR status, but a CoreException from generation
            // propagates to the caller.
            generateProjectResources(file, flow, monitor);
        } catch (IOException e) {
            return new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), "Error generating callflow resources.", e);
        }

        return Status.OK_STATUS;
    }
}

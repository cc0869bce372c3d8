/*
 * Produces the project-level variable code for a callflow project when the resource generator
 * framework calls generate. The given resource is adapted to its workspace file, and the project's
 * main callflow is loaded through the plugin's callflow controller. A CodeGenerator built from
 * that project and flow then writes the variables. Setup failures are thrown as CoreException,
 * while an I/O failure during generation is returned as an ERROR status.
 */
package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceGenerator;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.internal.codegen.CodeGenerator;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Generates project level variables.
 */
public class VariablesGenerator implements IJaltatiaResourceGenerator {

    /**
     * Generates project level variables.
     */
    public IStatus generate(IJaltatiaResource resource,
            IProgressMonitor monitor) throws CoreException {
        IFile varFile = resource.getAdapter(IFile.class);
        // Without a backing file there is no project to resolve, so the call fails before any
        // loading is attempted.
        if (varFile == null) {
            throw new CoreException(new Status(
                        IStatus.ERROR,
                        CallflowPlugin.getPluginId(),
                        "Project variable file cannot be null."
            ));
        }

        IProject project = varFile.getProject();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        IApplicationFlow mainFlow;
        try {
            // The flow loaded is the project's flow named "main", whichever variable file was
            // passed in.
            mainFlow = ctrl.createApplicationFlow(ctrl.getProjectFlowFile(project, "main"));
            if (mainFlow == null) {
                // This is thrown inside the try, so the catch below wraps it in the same
                // CoreException as any other loading failure.
                throw new IllegalStateException("Project callflow could not be " +
                        "loaded or callflow file does not exist.");
            }
        } catch (Exception e) {
            throw new CoreException(new Status(
                        IStatus.ERROR,
                        CallflowPlugin.getPluginId(),
                        "Error loading callflow for variable code generation.",
                        e
            ));
        }

        CodeGenerator codeGenerator = new CodeGenerator(project, mainFlow);
        IStatus status = null;
        // Only IOException is turned into a status here; other exceptions from generation
        // propagate to the caller.
        try {
            codeGenerator.generateProjectVariables(monitor);
        } catch (IOException e) {
            status = new Status(
                    IStatus.ERROR,
                    CallflowPlugin.getPluginId(),
                    "I/O error generating project variables.",
                    e
            );
        }

        return (status != null)?status:Status.OK_STATUS;
    }
}

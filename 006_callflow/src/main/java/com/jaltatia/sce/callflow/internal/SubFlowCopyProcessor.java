/*
 * Copies callflow subflows from one project to another during a paste, in three phases the paste
 * framework calls in turn. preparePasteOperation adds the resources each subflow references to the
 * operation. createPasteJob then gathers all subflow references into one SubFlowCopyJob, and
 * postPasteOperation afterwards leases each pasted flow in the target to fix its references, save
 * it and update the project descriptors. The job itself skips subflows that clash with a target
 * flow, then copies each navigable node's Java class, creates the flow's implicit variables under
 * unique names and finally copies the flow XML. Each problem is added to a status instead of
 * stopping the paste.
 */
package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.StringComparator;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.IResourceCopyProcessor;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.utils.java.JavaResources;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * SubFlowCopyProcessor is responsible for preparing, executing, and finalizing a
 * copy operation for a callflow project resource.
 */
public class SubFlowCopyProcessor implements IResourceCopyProcessor {

    /**
     * Job responsible for shallow-copying the callflow XML and Java resources.
     */
    private class SubFlowCopyJob extends PasteOperation.PasteJob {
        /**
         * Starts empty; createPasteJob fills it with the subflow references before adding it to
         * the paste operation.
         */
        public SubFlowCopyJob() {
            super("SubFlow Copy");
        }

        @Override
        protected void checkPreconditions(Set<ResourceReference> conflicts,
                Set<ResourceReference> notExisting) {
            // conflicts are checked while executing the job
        }

        /**
         * Compares the reference name, ignoring case, with the name Resources.getSimpleName gives
         * for each flow file in the target project. It returns true at the first match, and false
         * when the target has no flow files.
         */
        private boolean isConflicting(ResourceReference subflowRef) throws CoreException {
            IProject targetProject = this.getPasteOperation().getTargetProject();

            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            Collection<IFile> flowFiles = ctrl.getProjectFlowFiles(targetProject);
            for (IFile f : flowFiles) {
                if (subflowRef.getName().equalsIgnoreCase(Resources.getSimpleName(f))) {
                    LOGGER.info("Found a copy/paste conflict in target project with callflow: " + f.getName());
                    return true;
                }
            }
            return false;
        }

        /**
         * Handles each reference in turn, and every failing step adds a status and moves on to the
         * next reference, so one bad subflow does not stop the others. Java code and variables are
         * copied before the XML, and failures in those two steps do not prevent the XML copy.
         */
        public org.eclipse.core.runtime.IStatus execute(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            IProject sourceProject = getPasteOperation().getSourceProject();
            IProject targetProject = getPasteOperation().getTargetProject();

            // Collects INFO, WARNING and ERROR children for every reference; the MultiStatus
            // itself starts with OK severity.
            MultiStatus status = new MultiStatus(CallflowPlugin.getPluginId(), 0, "Copying callflow resources", null);

            // The job holds only references of the subflow type, because createPasteJob adds no
            // others.
            for (ResourceReference ref : getResourceReferences()) {
                try {
                    // A name clash skips the whole subflow, including its Java code and variables,
                    // and is reported only as INFO.
                    if (isConflicting(ref)) {
                        String msg = "Found subflow conflicting resource in target project.  "
                                + "Skipping copying the subflow";
                        LOGGER.debug(msg);
                        status.add(new Status(IStatus.INFO, CallflowPlugin.getPluginId(), 0, msg, null));
                        continue;
                    }
                } catch (CoreException e) {
                    // If the target's flow files cannot be listed, the reference is skipped with
                    // an ERROR instead of being copied blindly.
                    String msg = "Error checking for conflicting resources!";
                    LOGGER.error(msg, e);
                    status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, msg, null));
                    continue;
                }

                // The paste operation decides the target name, while the source flow is still read
                // under ref.getName().
                String targetName = getPasteOperation().getResourceName(ref);

                IFile targetFile = ctrl.getProjectFlowFile(targetProject, targetName);
                // This checks the exact target file, whereas isConflicting matches names only.
                // Because renaming and overwriting are unsupported, an existing file skips the
                // reference with an ERROR.
                if (targetFile.exists()) {
                    String msg = "Callflow copying does not support renaming or overwriting.  The file \""
                            + targetFile.getFullPath() + "\" already exists.";
                    LOGGER.error(msg);
                    status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, msg, null));
                    continue;
                }

                IApplicationFlow flow = null;
                try {
                    // The flow model is built from the source file without a lease. It is only
                    // read for its nodes and implicit variables and is never saved.
                    flow = ctrl.createApplicationFlow(ctrl.getProjectFlowFile(sourceProject, ref.getName()));
                } catch (Exception e) {
                    String msg = "Copy failure.  Error creating application flow for subflow: " + ref.getName();
                    LOGGER.error(msg, e);
                    status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, msg, e));
                    continue;
                }

                // cache the package of the source flow for copying the node Java code
                String srcPackage = flow.getProperty("Package");

                // Only navigable nodes have Java code; the others are just logged.
                for (Iterator iterator = flow.getNodes().iterator(); iterator.hasNext();) {
                    IAppFlowNode node = (IAppFlowNode) iterator.next();
                    if (node.isNavigable()) {
                        String nodeName = node.getProperty("Name");
                        if (IS_DEBUG) {
                            LOGGER.debug("Copying Java code for callflow node: " + nodeName);
                        }
                        // copy the Java code
                        IFile javaFile = ctrl.getFlowNodeJavaFile(node);
                        if (javaFile.exists()) {
                            // The target path uses the target project with the source flow's
                            // package and the node name, so the copied class keeps its package.
                            IFile targetJava = ctrl.getFlowNodeJavaFile(targetProject, srcPackage, nodeName);
                            try {
                                if (IS_DEBUG) {
                                    LOGGER.debug("Copying " + javaFile.getFullPath() + " -> "
                                            + targetJava.getFullPath());
                                }
                                // A failed Java copy is only a WARNING; the remaining nodes, the
                                // variables and the XML are still copied.
                                JavaResources.copyJavaClass(javaFile, targetJava, monitor, CallflowPlugin
                                        .getPluginId());
                            } catch (CoreException e) {
                                String msg = "Error copying Java code " + javaFile.getFullPath();
                                LOGGER.warn(msg, e);
                                status.add(new Status(IStatus.WARNING, CallflowPlugin.getPluginId(), 0, msg, e));
                            }
                        } else {
                            LOGGER.debug("Java code does not exist for node: " + nodeName);
                        }
                    } else {
                        LOGGER.debug("Node is not navigable: " + node);
                    }
                } // flow nodes

                // Update target project variables
                IJaltatiaResourceProvider provider = ResourceProviders
                        .getProviderById("com.jaltatia.sce.variables");

                // Declared final because the anonymous visitor below uses it to create the
                // variables.
                final IVariableResourceProvider varProvider = provider
                        .getAdapter(IVariableResourceProvider.class);

                // Holds the target project's variable names ordered by StringComparator(true).
                // TreeSet.contains uses that comparator rather than equals, so clashes are judged
                // by its ordering.
                final Collection<String> names = new TreeSet<String>(new StringComparator(true));
                names.addAll(varProvider.getSortedResourceNames(targetProject));

                // copy implicit variables
                flow.visitAllFlowObjects(new IFlowObjectVisitor() {
                    public boolean visit(IFlowObject flowObject) {
                        if (flowObject instanceof IImplicitVariable) {
                            IImplicitVariable implicitVariable = (IImplicitVariable) flowObject;
                            String[] fields = implicitVariable.getFields();
                            String varName = implicitVariable.getVariableName();

                            boolean renamed = false;

                            ResourceReference varReference = implicitVariable.getImplicitVariableReference();

                            // When a name is taken, the suffix "Copy" is tried first, then "Copy"
                            // followed by 1, 2 and so on. For example, if "caller" and
                            // "callerCopy" both exist, the loop below settles on "callerCopy1".
                            if (names.contains(varName)) {
                                LOGGER.info("Found conflicting variable named \"" + varName
                                        + "\" in target project.  Renaming to unique name.");
                                String nameBase = varName + "Copy";
                                varName = nameBase;
                                int i = 1;

                                while (names.contains(varName))
                                    varName = nameBase + i++;

                                // The message uses getVariableName() to show the original name
                                // next to the new one.
                                status
                                        .add(new Status(
                                                IStatus.INFO,
                                                CallflowPlugin.getPluginId(),
                                                0,
                                                "Copying subflow found conflicting variable \""
                                                        + implicitVariable.getVariableName()
                                                        + "\" in target project.  "
                                                        + "Renamed variable item to: " + varName, null));

                                LOGGER.info("Found unique name - Renaming implicit variable to: " + varName);
                                renamed = true;
                            }

                            // Both create calls receive a null factory ID.
                            String factoryID = null;

                            try {
                                // No fields, whether null or an empty array, gives a simple
                                // variable; otherwise a complex variable is created with those
                                // fields.
                                if (fields == null || fields.length == 0)
                                    varProvider.createSimpleVariable(targetProject, varName,
                                            "com.jaltatia.sce.callflow", implicitVariable.getVariableType(),
                                            null, CallflowPlugin.LOCKED_SETTABLE_VARIABLE, factoryID, monitor);
                                else
                                    varProvider.createComplexVariable(targetProject, varName, fields,
                                            "com.jaltatia.sce.callflow", implicitVariable.getVariableType(),
                                            null, CallflowPlugin.LOCKED_SETTABLE_VARIABLE, factoryID, monitor);
                            } catch (VariablesException e) {
                                // A creation failure goes to the log4j logger, the plugin log and
                                // the status, but the visit continues and any rename below is
                                // still recorded.
                                String msg = "Error creating implicit variable \"" + varName
                                        + "\".  Variable type: " + implicitVariable.getVariableType();
                                LOGGER.error(msg, e);
                                Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
                                status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, msg, e));
                            }

                            // The inherited renamedResource is given the original variable
                            // reference and its new name. A failure here is only logged and does
                            // not reach the returned status.
                            if (renamed) {
                                try {
                                    renamedResource(varReference, varName);
                                } catch (CoreException e) {
                                    String msg = "Error updating renamed variable resource reference.";
                                    LOGGER.error(msg, e);
                                }
                            }

                        }

                        // Returned for every flow object, implicit variable or not.
                        return true;
                    }
                });

                // copy the XML file
                try {
                    LOGGER.debug("Copying flow file to target project");
                    // The XML is copied unchanged; its references are updated later by
                    // postPasteOperation.
                    IFile sourceFile = ctrl.getProjectFlowFile(sourceProject, ref.getName());
                    // If the file exists, setContents is called with force and keep-history both
                    // true; otherwise the file is created with the source contents.
                    if (targetFile.exists()) {
                        targetFile.setContents(sourceFile.getContents(), true, true, null);
                    } else {
                        Resources.createFile(targetFile, sourceFile.getContents());
                    }
                } catch (CoreException e) {
                    String msg = "Error copying callflow \"" + ref.getName() + "\" to target project.";
                    LOGGER.error(msg, e);
                    status.add(new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, msg, e));
                    continue;
                }

            }

            // A lone child is returned directly. With zero or several children the MultiStatus is
            // returned, so an empty job reports OK.
            return status.getChildren().length == 1 ? status.getChildren()[0] : status;
        }

        /**
         * Undo is always refused with an ERROR status.
         */
        public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            return new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0,
                    "Undo copy/paste is not supported.", null);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(EventCopyProcessor.class);

    /**
     * Evaluated once at class load, so turning debug on later does not enable the guarded
     * messages. The guard avoids building their strings.
     */
    private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();

    private static final boolean DISABLE_CONFLICT_RESOLUTION = true;

    /**
     * Resource type ID for a callflow project resource
     */
    public static final String RESOURCE_TYPE_SUBFLOW = "com.jaltatia.sce.callflow.subflow";

    /**
     * Adds resource references to the paste operation for resources that are
     * referenced in the source callflow.
     */
    public void preparePasteOperation(PasteOperation pasteOperation) {
        // The controller is fetched lazily, only once the first subflow reference is found.
        ICallflowController ctrl = null;

        for (ResourceReference ref : pasteOperation.getResourceReferences()) {
            if (ref.getType().equals(RESOURCE_TYPE_SUBFLOW)) {
                IProject sourceProject = pasteOperation.getSourceProject();
                String subFlowName = ref.getName();

                LOGGER.debug("Copy operation contains reference to subflow \"" + subFlowName
                        + "\"; adding its resource references.");

                if (ctrl == null) {
                    ctrl = CallflowPlugin.getDefault().getCallflowController();
                }

                LOGGER.debug("Creating application flow for subflow");
                IApplicationFlow flow = null;
                IFile flowFile = ctrl.getProjectFlowFile(sourceProject, subFlowName);
                try {
                    // If the model cannot be built, the subflow stays in the paste, but its
                    // referenced resources are not added.
                    flow = ctrl.createApplicationFlow(flowFile);
                } catch (Exception e) {
                    String msg = "Error creating application flow for subflow \"" + subFlowName
                            + "\".  The resources referenced by this flow"
                            + " will not be part of the paste operation.";
                    LOGGER.error(msg, e);
                    Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
                    continue;
                }

                LOGGER.debug("Adding resource references from the subflow.");

                // The flow reports its resource references for this paste operation, and they join
                // the operation's set.
                pasteOperation.addResourceReferences(flow.getResourceReferences(pasteOperation));
            } // end if the reference is a subflow
        } // end walk through copied references

    } // end method

    /**
     * Creates a SubFlowCopyJob that knows how to shallow-copy the callflow
     * contents (XML and Java).
     */
    public void createPasteJob(PasteOperation pasteOperation) {
        // A single job covers all subflow references of the paste.
        PasteOperation.PasteJob copyJob = new SubFlowCopyJob();

        Set<ResourceReference> references = pasteOperation.getResourceReferences();
        for (ResourceReference ref : references) {
            if (ref.getType().equals(RESOURCE_TYPE_SUBFLOW)) {
                copyJob.addResourceReferenceToJob(ref);
            }
        }

        // The job is added even when no reference is a subflow; execute then has nothing to copy.
        pasteOperation.addJob(copyJob);
    }

    /**
     * Updates copied callflow resources with paste operation results.
     */
    public void postPasteOperation(PasteOperation pasteOperation) {
        // No monitor is supplied to this phase, so saving and descriptor updates run without
        // progress reporting.
        IProgressMonitor monitor = new NullProgressMonitor();
        Set<ResourceReference> references = pasteOperation.getResourceReferences();
        IProject target = pasteOperation.getTargetProject();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();

        for (ResourceReference ref : references) {
            if (ref.getType().equals(RESOURCE_TYPE_SUBFLOW)) {
                // The target flow file is looked up under the reference's name.
                IFile flowFile = ctrl.getProjectFlowFile(target, ref.getName());
                IApplicationFlow flow = null;

                try {
                    LOGGER.debug("Updating copied callflow with paste operation results.");

                    // The lease taken here is released in the finally block, whatever happens.
                    flow = ctrl.leaseApplicationFlow(flowFile);
                    // The listener is attached before updatePostPasteReferences so that property
                    // changes made by the update set its modified flag.
                    CallflowController.FlowModificationListener l = new CallflowController.FlowModificationListener();
                    flow.addPropertyChangeListener(l);
                    flow.updatePostPasteReferences(pasteOperation);

                    if (l.modified) {
                        // Saving requires an exclusive lease. Without one the changed model is
                        // left unsaved and only a warning is logged, but the descriptor updates
                        // below still run.
                        if (ctrl.hasExclusiveApplicationFlowLease(flowFile)) {
                            LOGGER.debug("Saving modified flow contents");
                            ctrl.serializeApplicationFlow(flow, flowFile, monitor);
                        } else {
                            LOGGER
                                    .warn("Could not obtain exclusive lease on "
                                            + "application flow after paste operation!");
                        }
                    } else {
                        LOGGER.debug("Callflow not modified after updating post-paste resource references.");
                    }

                    IProject project = flowFile.getProject();

                    LOGGER.debug("updating module descriptor with copied " + "subflow information.");
                    // The module and web descriptors are updated with this flow whether or not it
                    // was modified.
                    ctrl.updateProjectModuleDescriptor(project, flow, monitor);

                    LOGGER.debug("updating web descriptor with copied " + "subflow information.");
                    ctrl.updateProjectWebApp(project, flow, monitor);
                } catch (Exception e) {
                    // Any failure for this flow is only logged, and the loop goes on to the next
                    // subflow.
                    String msg = "Error updating copied callflow after the paste operation completed.";
                    LOGGER.error(msg, e);
                } finally {
                    // flow stays null when leasing failed, so nothing is released in that case.
                    if (flow != null)
                        ctrl.releaseApplicationFlow(flow, flowFile);
                }

            }
        }

    }
}

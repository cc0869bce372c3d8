package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.resources.IJaltatiaPropertyResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceGenerator;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceType;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaFileResource;
import com.jaltatia.ade.common.core.resources.impl.ResourceGenerators;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.core.utils.xml.XObject;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.j2ee.webapp.Servlet;
import com.jaltatia.ade.common.j2ee.webapp.ServletClass;
import com.jaltatia.ade.common.j2ee.webapp.ServletMapping;
import com.jaltatia.ade.common.j2ee.webapp.ServletName;
import com.jaltatia.ade.common.j2ee.webapp.UrlPattern;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.ade.common.utils.StringComparator;
import com.jaltatia.ade.common.utils.StringUtils;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.ICallflowValidator;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IProjectChangeEventProcessor;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.AppRoot;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.internal.appflow.SubEntry;
import com.jaltatia.sce.callflow.internal.appflow.SubReturn;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.flowitem.InputParameter;
import com.jaltatia.sce.callflow.internal.flowitem.OutputParameter;
import com.jaltatia.sce.callflow.internal.projectevent.ProjectChangeEventProcessor;
import com.jaltatia.sce.callflow.internal.validate.CallflowValidator;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.modules.IModuleParam;
import com.jaltatia.sce.core.modules.IModuleRef;
import com.jaltatia.sce.core.utils.java.JavaResources;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>ICallflowController</code> implementation.
 */
public class CallflowController implements ICallflowController {
    /** ID of the AppRoot flow node */
    public static final int APPROOT_FLOWNODE_ID = 1;
    /** attribute name used in the xml file format to indicate object ids */
    static final String XOBJECT_ID_ATTRIBUTE = "id";
    /** prefix for ids on xobjects created by the flow to plug-in to the project */
    static final String XOBJECT_CALLFLOW_ID_PREFIX = "SAGE-callflow";

    private static final String CALLFLOW_SERVLET_ID_PREFIX = XOBJECT_CALLFLOW_ID_PREFIX+"-servlet_";
    private static final String CALLFLOW_SERVLET_MAPPING_ID_PREFIX = XOBJECT_CALLFLOW_ID_PREFIX+"-servletmapping_";

    /** sub folder to store callflow backups into */
    private static final String BACKUP_FOLDER = "backup";

    private static final Logger LOGGER = Logger.getLogger(CallflowController.class);

    /** provides call-flow objects that represent the flow files in a project */
    private Map<IFile, ObjectRefCounter> projectFlowLeaseMap = new HashMap<IFile, ObjectRefCounter>();
    /** map of locked files and the owner of the lock*/
    private Map<IFile, Object> lockedFileMap = new HashMap<IFile, Object>();
    /** project change listener used to keep project callflows in sync with corresponding flow files */
    private IProjectChangeListener projectChangeListener;
    /** used to cache grammar slots to avoid repeatedly reloading slot information from the grammar properties*/
    private GrammarSlotCache grammarSlotCache;
    /** cached subflow return (exit) point names */
    private SubflowExitPointCache subflowExitPointCache;

    public CallflowController(){
        IWorkspaceController workspaceController = CorePlugin.getDefault().getWorkspaceController();

        grammarSlotCache = new GrammarSlotCache();
        workspaceController.addProjectChangeListener(grammarSlotCache);

        subflowExitPointCache = new SubflowExitPointCache(this);
        workspaceController.addProjectChangeListener(subflowExitPointCache);

        workspaceController.addProjectChangeListener(getProjectChangeListener());

        IModuleManager moduleManager = CorePlugin.getDefault().getModuleManager();
        moduleManager.addModuleChangeListener(getModuleChangeListener());
    }

    private IModuleManager.IModuleChangeListener getModuleChangeListener() {
        IModuleManager.IModuleChangeListener listener = new IModuleManager.IModuleChangeListener(){

            @Override
            public void modulesChanged(List<IModuleDescriptor> addedModules,
                                       List<IModuleDescriptor> removedModules) {
                checkForInvalidModuleReferences();
                regenerateImpactedProjects(addedModules, removedModules);
            }
        };
        return listener;
    }

    private void regenerateImpactedProjects(List<IModuleDescriptor> addedModules,
                                            List<IModuleDescriptor> removedModules) {
        // Only added modules can make regeneration necessary; removals are left to
        // checkForInvalidModuleReferences.
        if(addedModules.isEmpty()){
            LOGGER.debug("No modules added to environment in this case, no call flow regen. needed");
            return;
        }
        IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();

        IProject[] projects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.FLOW_NATURES);
        Collection<IProject> regenList = new LinkedList<IProject>();
        for(IProject project : projects){
            try {
                IModuleDescriptor descriptor = ctrlr.getProjectModuleDescriptor(project);
                Collection<IModuleRef> dependancies = descriptor.getModuleDependancies();
                if(dependancies.isEmpty()){
                    LOGGER.debug("Project \""+project.getName()+"\" has no module dependencies");
                    continue;
                }

                // One matching dependency is enough; the break flag leaves both loops so each
                // project is listed once.
                for(IModuleRef ref : dependancies){
                    String name = ref.getModuleName();
                    boolean breakout = false;
                    for(IModuleDescriptor addedDesc : addedModules){
                        if(name.equals(addedDesc.getModuleId())){
                            LOGGER.debug(
                                "Project \""+project.getName()+"\" relies on module \""+name+"\".  Regenerating project.");
                            regenList.add(project);
                            breakout = true;
                            break;
                        }
                    }
                    if(breakout){
                        break;
                    }
                }

            } catch (Exception e) {
                LOGGER.error("Error getting module descriptor for project: "+project.getName(), e);
            }
        }
        if(regenList.isEmpty()){
            LOGGER.debug("No projects found that depend on modules added to the workspace.");
            return;
        }

        WorkspaceJob job = new WorkspaceJob("Call Flow Code Generator") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                // Progress is counted once per project and flow nature, not per file.
                monitor.beginTask("Generating project callflow files.", regenList.size());
                MultiStatus status = new MultiStatus(CallflowPlugin.getPluginId(), 0, "Code generation status", null);
                for(IProject project : regenList){
                    for(String nature : IWorkspaceController.FLOW_NATURES){
                        if(project.hasNature(nature)){
                            IJaltatiaResourceGenerator generator = null;
                            try{
                                generator = ResourceGenerators.getResourceGenerator(nature,
                                                                                   "com.jaltatia.sce.callflow.flow");
                                if(generator == null){
                                    LOGGER.error("Unable to load code generator for call flow files!");
                                    continue;
                                }
                            }catch (CoreException ce2){
                                LOGGER.error("Unable to load code generator for callflow files!", ce2);
                                continue;
                            }
                            LOGGER.debug("Regenerating call flow files for project: "+project.getName());
                            Collection<IFile> flowFiles = getProjectFlowFiles(project);
                            for(IFile file : flowFiles){
                                LOGGER.debug("Generating call flow file: "+file.getName());
                                status.add(generator.generate(new JaltatiaFileResource(file), monitor));
                            }
                            monitor.worked(1);
                        }
                    }
                }
                return status;
            }
        };
        // Delayed a second so the module change can settle before generation runs.
        job.schedule(1000);
    }

    /**
     * Verifies that all modules referenced in the callflows are valid modules.  The imported modules
     * may have been renamed/had inputs/outputs changed/deleted.
     */
    @Override
    public void checkForInvalidModuleReferences() {
        WorkspaceJob job = new WorkspaceJob("Validate Module References"){

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                // Runs on the display thread, so lease maps and flow listeners are used from one
                // thread.
                com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay().syncExec(new Runnable(){

                    @Override
                    public void run() {
                    FlowModificationListener flowListener = new FlowModificationListener();
                    IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();
                    IProject[] projects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.FLOW_NATURES);
                    for(IProject project : projects){
                        String projectName = project.getName();
                        try {
                            IModuleDescriptor descriptor = ctrlr.getProjectModuleDescriptor(project);
                            if(descriptor.getModuleDependancies().isEmpty()){
                                LOGGER.debug("Project \""+project.getName()+"\" has no module dependencies");
                                continue;
                            }
                        }catch (Exception e) {
                            LOGGER.error("Error getting module descriptor for project: "+projectName, e);
                            continue;
                        }
                        Collection<IFile> flowFiles;
                        try {
                            flowFiles = getProjectFlowFiles(project);
                        } catch (CoreException e) {
                            LOGGER.error("Error getting flow files for project: "+projectName, e);
                            continue;
                        }
                        Map<String, IJaltatiaResource> varMap = buildProjectVaraibleMap(project);
                        for(IFile flowfile : flowFiles){
                            IApplicationFlow flow = null;
                            try {
                                flow = leaseApplicationFlow(flowfile);
                                // The listener is reused for each file, so its counters are reset
                                // before every flow.
                                flowListener.modified = false;
                                flowListener.modCount = 0;
                                flow.addPropertyChangeListener(flowListener);

                                ModuleReferenceManager refMgr = new ModuleReferenceManager(flow, flowfile);
                                refMgr.updateModuleParameters(varMap);
                                if(flowListener.modified){
                                    LOGGER.debug("Project \""+projectName+"\" module reference update caused "+
                                    flowListener.modCount+" changes to the callflow.");
                                    // Only the sole lease holder saves; otherwise the editor
                                    // holding the flow must save the update.
                                    if(hasExclusiveApplicationFlowLease(flowfile)){
                                        LOGGER.debug("Saving flow after module updates");
                                        serializeApplicationFlow(flow, flowfile, monitor);
                                    }else{
                                        LOGGER.info(
                                            "Could not get exclusive lease on callflow after updating module references--save must be handled by the lease holder!");
                                    }
                                }else{
                                    LOGGER.debug(
                                        "Project \""+projectName+"\" is not affected by any module changes");
                                }

                                ICallflowValidator validator = getCallflowValidator(flow, flowfile);
                                validator.validate();
                            }catch (Exception e) {
                                LOGGER.error(
                                    "Error validating project module references", e);
                            }finally{
                                if      ( flow      != null &&
                                          flowfile  != null ){
                                    flow.removePropertyChangeListener(flowListener);
                                    releaseApplicationFlow(flow, flowfile);
                                }
                            }
                        }
                    }
                    }});
                return Status.OK_STATUS;
            }

        };
        job.schedule();
    }

    /**
     * Listens for project change events and updates call flow objects and their corresponding ".flow" files
     * according to what changes occurred within the project.
     * @return a project change listener that can update call flows when resources related to them have changed.
     */
    @Override
    public IProjectChangeListener getProjectChangeListener(){
        if(projectChangeListener == null){
            projectChangeListener = new ControllerProjectEventListener();
        }
        return projectChangeListener;
    }

    /**
     * Updates the {@link IModuleDescriptor} contained in the project according
     * what changes have been made in the callflow.
     *
     * @param project
     * @param flow
     * @param monitor
     * @throws Exception
     */
    @Override
    public void updateProjectModuleDescriptor(
                                                  IProject project,
                                                  IApplicationFlow flow,
                                                  IProgressMonitor monitor) throws Exception {
        IModuleManager moduleMgr = null;
        if(flow == null){
            throw new IllegalArgumentException("ApplicationFlow cannot be null");
        }
        IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
        IModuleDescriptor descriptor = ctrl.getProjectModuleDescriptor(project);
        if(descriptor == null){
            throw new IllegalStateException("Unable to get project module descriptor");
        }
        Collection<IAppFlowNode> nodes = flow.getNodes();
        if(monitor == null){
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("Updating project module descriptor", nodes.size()+1);

        // if this is the main flow, the module inputs and outputs are rebuilt
        boolean isMainFlow = isProjectMainFlow(flow);

        // Only the main flow defines the module's inputs and outputs, so they are cleared here and
        // rebuilt from its AppRoot and Return nodes.
        if(isMainFlow){
            descriptor.removeAllInputParameters();
            descriptor.removeAllOutputParameters();
        }

        // strip out any old references from this flow
        /*
         * The name of the flow file is the unique identifier within the project.
         * ModuleRef items can be used multiple flows within the project.  An entry should be removed if
         * the flow is removed/renamed in the project.  This prevents stale entries and allows the refs
         * to be deleted when the ref is no longer relied on by any flows within the project.
         */
        String cfId = Resources.getSimpleName(((ApplicationFlow)flow).getFile());
        // Removes this flow's name from every module reference first; the node loop below adds it
        // back only for modules still used. This drops references no longer used.
        replaceFlowModuleReference(descriptor, cfId, null);
        monitor.worked(1);

        for(IAppFlowNode node : nodes){
            if(node instanceof AppRoot){
                syncModuleInputs(project, flow, node, descriptor);
            }else if(node instanceof com.jaltatia.sce.callflow.internal.appflow.Return){
                syncModuleOutputs(project, flow, node, descriptor);
            }else if(node instanceof Module){
                if(moduleMgr == null){
                    moduleMgr = CorePlugin.getDefault().getModuleManager();
                }
                syncModuleDependancies(flow, node, descriptor, moduleMgr);
            }
            monitor.worked(1);
        }

        // write the descriptor once, after all nodes are synced
        ctrl.updateModuleDescriptor(project, descriptor, monitor);
    }

    private void replaceFlowModuleReference(IModuleDescriptor descriptor, String cfId, String newId){

        for(IModuleRef ref : descriptor.getModuleDependancies()){

            // The "callflow-references" metadata is a comma-separated list of flow simple names
            // that use the module. Example: "main,billing" with cfId "billing" and newId null
            // becomes "main"; with only "billing" the whole dependency is removed.
            String csvIds = ref.getMetadata("callflow-references");
            Collection<String> flowList = StringUtils.fromDelimitedStringCol(csvIds, ",");
            if(flowList.remove(cfId)){
                // A reference is removed only on deletion (newId null) when no flow still uses it;
                // on rename the new name takes the old one's place.
                if(flowList.isEmpty() && newId == null){
                    descriptor.removeDependancy(ref);
                }else{
                    if(newId != null){
                        flowList.add(newId);
                    }
                    String tmp = StringUtils.toDelimitedString(flowList, ",");
                    ref.setMetadata("callflow-references", tmp);
                }
            }
        }
    }

    private void syncModuleDependancies(IApplicationFlow flow,
                                           IAppFlowNode node,
                                           IModuleDescriptor descriptor,
                                           IModuleManager moduleMgr) {
        Module module = (Module)node;
        String moduleId = module.getModuleID();
        IModuleDescriptor refDescriptor = moduleMgr.getModuleDescriptor(moduleId);

        // A module unknown to the module manager is skipped with a warning; its flow reference is
        // not recorded.
        if(refDescriptor == null){
            LOGGER.warn("Unable to sync module dependancies.  Unable to get descriptor for module: "+moduleId);
            return;
        }
        IModuleRef ref = null;
        // Module references are matched by name; the first match is used, so each module appears
        // at most once in the descriptor.
        for(IModuleRef tmp : descriptor.getModuleDependancies()){
            if( tmp.getModuleName().equals(moduleId)){
                ref = tmp;
                break;
            }
        }
        if(ref == null){
            ref = descriptor.newModuleReference();
            ref.setModuleName(moduleId);
            ref.setPrivate(module.isPrivate());
            ref.setModuleVersion(refDescriptor.getModuleVersion());
            ref.setModuleFrameworkVersion(refDescriptor.getModuleFrameworkVersion());
            descriptor.addDependancy(ref);
        }

        String flowId = Resources.getSimpleName(((ApplicationFlow)flow).getFile());
        String refFlowIds = ref.getMetadata("callflow-references");
        Collection<String> splitIds = StringUtils.fromDelimitedStringCol(refFlowIds, ",");
        // Adds this flow to the reference list only once, however many Module nodes in it use the
        // same module.
        if(!splitIds .contains(flowId)){
            splitIds .add(flowId);
            String tmp = StringUtils.toDelimitedString(splitIds, ",");
            ref.setMetadata("callflow-references", tmp);
        }
    }

    private void syncModuleInputs(IProject project, IApplicationFlow flow,
                                     IAppFlowNode node,
                                     IModuleDescriptor descriptor) {
        Map<String, IJaltatiaResource> varMap = null;

        IRootFlowItem root = node.getNodeDetails();
        Collection<IFlowItem> children = root.getChildren();
        for(IFlowItem input : children){
            if(input instanceof InputParameter){
                String name = input.getProperty("Name");
                IModuleParam param = descriptor.newModuleInput();
                param.setName(name);
                param.setDescription(input.getProperty("Description"));
                // Only simple parameters keep the configured default value; complex ones get an
                // empty default.
                if(param.isSimple()){
                    param.setDefaultValue(input.getProperty("Default value"));
                }else{
                    param.setDefaultValue("");
                }
                // The project variable map is built lazily, only when the node actually has input
                // parameters.
                if(varMap == null){
                    varMap = buildProjectVaraibleMap(project);
                }
                String inputVarName = input.getProperty("InputVariableID");
                // An empty variable ID keeps the parameter's "Name" property. A bound variable
                // replaces the name: with "var:field" for a field of a complex variable, or with
                // the variable name otherwise.
                if(inputVarName.length() != 0){
                    IVariableInfo inputVar = (IVariableInfo)varMap.get(inputVarName);
                    String inputVarFieldName = input.getProperty("InputVariableFieldID");
                    // A field of a complex variable is published as a simple parameter; a whole
                    // complex variable publishes its field names.
                    if(inputVar != null && inputVar.isComplex()
                            && inputVarFieldName.length() != 0){
                        inputVar = ((IComplexVariableInfo)inputVar).getFieldAsVariable(inputVarFieldName);
                        param.setTypeSimple();
                        param.setName(inputVarName+":"+inputVarFieldName);
                    }else if(inputVar != null && inputVar.isComplex()){
                        param.setTypeComplex(((IComplexVariableInfo)inputVar).getFieldNames());
                        param.setName(inputVarName);
                    }else{
                        param.setTypeSimple();
                        param.setName(inputVarName);
                    }
                }
                descriptor.addInputParameter(param);
            }
        }
    }

    private void syncModuleOutputs(IProject project, IApplicationFlow flow,
                                      IAppFlowNode node,
                                      IModuleDescriptor descriptor) {
        Map<String, IJaltatiaResource> varMap = null;
        IRootFlowItem root = node.getNodeDetails();
        // Return nodes without details have no outputs to add.
        if(root == null){
            return;
        }
        Collection<IFlowItem> children = root.getChildren();
        for(IFlowItem output : children){
            if(output instanceof OutputParameter){
                IModuleParam param = descriptor.newModuleOutput();
                param.setName(output.getProperty("Name"));
                param.setDescription(output.getProperty("Description"));
                if(varMap == null){
                    varMap = buildProjectVaraibleMap(project);
                }
                String outputVarName = output.getProperty("OutputVariableID");
                if(outputVarName.length() != 0){
                    IVariableInfo outputVar = (IVariableInfo)varMap.get(outputVarName);
                    String outputVarField = output.getProperty("OutputVariableFieldID");
                    if( outputVar != null &&
                        outputVar.isComplex() &&
                        outputVarField.length() != 0){
                        outputVar = ((IComplexVariableInfo)outputVar).getFieldAsVariable(outputVarField);
                        param.setTypeSimple();
                    }else if(outputVar != null && outputVar.isComplex()){
                        param.setTypeComplex(((IComplexVariableInfo)outputVar).getFieldNames());
                    }else{
                        param.setTypeSimple();
                    }
                    // The default comes from the bound variable or field; a variable not found in
                    // the project leaves the default unset.
                    if(outputVar != null){
                        String value = outputVar.getProperty("defaultvalue");
                        // A missing "defaultvalue" property becomes an empty string.
                        if(value == null){
                            value = "";
                        }
                        param.setDefaultValue(value);
                    }
                }
                descriptor.addOutputParameter(param);
            }
        }
    }

    /**
     * Gets an callflow validator for in the context of the provided resource.
     *
     * @param flow
     *         that the validator operates on
     * @param resource
     *         in which the flow exists.
     * @return the callflow validator.
     */
    @Override
    public ICallflowValidator getCallflowValidator(IApplicationFlow flow, IResource resource) {
        return new CallflowValidator(flow,
                                     resource,
                                     buildProjectVaraibleMap(resource.getProject()));
    }

    private Map<String, IJaltatiaResource> buildProjectVaraibleMap(IProject project) {
        IJaltatiaResourceProvider provider = ResourceProviders
            .getProviderById("com.jaltatia.sce.variables");
        LOGGER.debug("Creating variable map for project "+ project.getName());
        // Keyed by resource name; if two resources share a name, the later one in sorted order
        // wins.
        Collection<IJaltatiaResource> res = provider.getSortedResources(project.getProject());
        Map<String, IJaltatiaResource> resMap = new HashMap<String, IJaltatiaResource>(res.size());
        for(IJaltatiaResource jaltatiaResource : res){
             resMap.put(jaltatiaResource.getName(), jaltatiaResource);
        }
        return resMap;
    }

    /**
     * Create a new <code>IApplicationFlow</code> instance from a file.
     * When the file is empty, creates a new empty ApplicationFlow and provides the content necessary to get started.
     *
     * @param flowFile
     *         A reference to a callflow file.
     * @return A new flow instance associated with provided flowFile.
     * @throws Exception
     *         If an error occurs creating the flow instance.
     */
    @Override
    public IApplicationFlow createApplicationFlow(IFile flowFile) throws Exception {
        // A missing file yields null rather than an exception; leaseApplicationFlow turns that
        // null into an IllegalStateException.
        if(!flowFile.exists()){
            final String msg
                = "Cannot create callflow.  File does not exist!  File: "+flowFile.getLocation().toString();
            Log.log(IStatus.ERROR, msg, null, CallflowPlugin.getPluginId());
            LOGGER.warn(msg);
            return null;
        }
        InputStream temp = null;
        try{
            temp = flowFile.getContents();

            // no content, create a new instance.
            if(temp.available() == 0){
                return createNewApplicationFlow(flowFile);
            }
        }finally{
            try {
                if(temp != null){
                    temp.close();
                    temp = null;
                }
            } catch (IOException e) {
                // The stream is closed before the content is read a second time below; a close
                // failure is rethrown wrapped in a plain Exception.
                throw new Exception(e);
            }
        }

        // have content, so create the flow from that.
        IApplicationFlow flow = null;
        try {
            // The contents are opened again because the earlier stream was used only to test for
            // emptiness.
            Document document = XML.getDocument(flowFile.getContents());
            // always make the new ApplicationFlow first
            flow = new ApplicationFlow(flowFile);
            Element docRoot = document.getDocumentElement();
            NodeList nodes = docRoot.getElementsByTagName("ApplicationFlow");
            // Exactly one ApplicationFlow element is required; zero or several gives null, not an
            // exception.
            if (nodes.getLength() != 1){
                return null;
            }
            flow.readFromXML(nodes.item(0));
        } catch (Exception e) {
            Log.logException(e, CallflowPlugin.getPluginId());
            throw e;
        }
        return flow;
    }

    private IApplicationFlow createNewApplicationFlow(IFile flowFile) {
        IApplicationFlow flow = new ApplicationFlow(flowFile);
        // The main flow starts with an AppRoot node; subflows start with a SubEntry whose details
        // hold a GoTo named "Start".
        if(isProjectMainFlow(flowFile)){
            IAppFlowNode appRoot = new AppRoot();
            appRoot.setProperty("Name", "AppRoot");
            flow.addNode(appRoot);
            appRoot.setNodeDetails(new com.jaltatia.sce.callflow.internal.flowitem.AppRoot());
            // The entry node must be the first node added, so it gets ID 1;
            // isProjectMainFlow(IApplicationFlow) looks up that ID to decide whether a flow is
            // main.
            if(appRoot.getFlowObjectId() != APPROOT_FLOWNODE_ID){
                Log.logErrorMessage("Unexpected node ID for AppRoot. Expects "+APPROOT_FLOWNODE_ID+", got: "+appRoot.getFlowObjectId(),
                                    CallflowPlugin.getPluginId());
            }
        }else{
            IAppFlowNode subEntry = new SubEntry();
            subEntry.setProperty("Name", "Begin");
            flow.addNode(subEntry);
            if(subEntry.getFlowObjectId() != APPROOT_FLOWNODE_ID){
                Log.logErrorMessage("Unexpected node ID for SubEntry. Expects "+APPROOT_FLOWNODE_ID+", got: "+subEntry.getFlowObjectId(),
                                    CallflowPlugin.getPluginId());
            }
            IRootFlowItem rootItem = new com.jaltatia.sce.callflow.internal.flowitem.SubEntry();
            subEntry.setNodeDetails(rootItem);

            IFlowItem gotoStart = new GoTo();
            gotoStart.setProperty("Name", "Start");
            rootItem.addChild(gotoStart);
        }

        try{
            IMarker[] markers = ResourceMarker.getMarkers("com.jaltatia.sce.core.validmarker", flowFile);
            final String attribute_name = "com.jaltatia.sce.callflow.newCallflow";

            // The hint marker is created once per file: only when no valid-marker already carries
            // the new-callflow attribute. Marker errors are ignored.
            boolean createMarker = markers == null;
            if(markers != null){
                createMarker = true;
                for(IMarker marker : markers){
                    Object tmp = marker.getAttribute(attribute_name);
                    if(tmp != null){
                        createMarker = false;
                        break;
                    }
                }
            }
            if(createMarker){
                String msg = "To create a callflow begin adding nodes from the palette.";
                IMarker marker = ResourceMarker.createMarkerForResource("com.jaltatia.sce.core.validmarker", flowFile, msg, null);
                marker.setAttribute(attribute_name, true);
            }
        }catch(CoreException eat){
        }

        return flow;
    }

    /**
     * Creates a build warning marker on the file indicating that
     * code generation needs to be run for the flow in order to
     * reflect contents of the flow. Creates an empty marker with the provided resource
     * if no marker has been created yet.
     *
     * @param flowFile
     *         that is stale and code generation should be run for.
     */
    @Override
    public void markResourceStale(IFile flowFile) {
        // check to see if already created
        IMarker[] markers = ResourceMarker.getMarkers("com.jaltatia.sce.core.warnmarker", flowFile);

        // mark the resource stale (if not already marked as such)
        for(IMarker marker : markers){
            // Only one stale marker per file; an existing one carrying the "Requires code gen"
            // flag makes this a no-op.
            if(marker.getAttribute("Requires code gen", false)){
                // stale marker already there.
                return;
            }
        }

        // must create stale mark, do so once.
        String msg = "Application Flow contents changed.  Code generation is required to reflect changes in the application.";
        IMarker marker = ResourceMarker.createMarkerForResource("com.jaltatia.sce.core.warnmarker", flowFile, msg, null);
        try {
            marker.setAttribute("Requires code gen", true);
        } catch (CoreException e) {
            Log.logException(e, CallflowPlugin.getPluginId());
        }

    }

    /**
     * Serialize the flow data into its respective file.
     *
     * @param flow
     *         The flow to serialize
     * @param file
     *         The file that holds the data
     * @param monitor
     *         A progress monitor
     */
    @Override
    public void serializeApplicationFlow(IApplicationFlow flow, IFile file, IProgressMonitor monitor) throws Exception {
        // Saving requires an outstanding lease on the file; an unleased flow cannot be written
        // even if the caller holds an instance.
        if ( !isApplicationFlowLeased(file) ){
            throw new IllegalStateException(
                "could not find leased application flow with file " + file.getLocation().toString());
        }

        Document xmlDoc;
        try {
            xmlDoc = XML.getNewDocument();
        } catch (Exception e) {
            throw (IllegalStateException)new IllegalStateException().initCause(e);
        }
        Element container = (Element) xmlDoc.appendChild(xmlDoc.createElement("AppFlowDoc"));
        flow.writeToXML(xmlDoc, container);

        // The previous file content is copied to the rotating backup before being overwritten;
        // backup errors are logged and do not stop the save.
        if(file.exists()){
            try{
                final IFile backup = getBackupFile(file, monitor);
                if(backup != null){
                    LOGGER.debug("Backing up call flow document to: "+backup.getName());
                    if (backup.exists()){
                        LOGGER.debug("Previous backup file exists.. deleting old backup file: "+backup.getName());
                        // The old backup is deleted first because copy fails when the target
                        // already exists.
                        backup.delete(true, monitor);
                    }
                    file.copy(backup.getFullPath(), true, monitor);
                }else{
                    LOGGER.info("Callflow backups are disabled");
                }
            }catch(Exception eat){
                LOGGER.warn("Error saving backup", eat);
                Log.log(IStatus.WARNING, "Error saving call flow backup", eat, CallflowPlugin.getPluginId());
            }
        }

        XmlWriter writer = new XmlWriter();
        InputStream stream = writer.write(xmlDoc);

        try {
            // A failure writing the contents is logged and rethrown to the caller.
            file.setContents(stream, true, true, monitor);
        } catch (Exception e) {
            String message = "Error saving ApplicationFlow contents";
            Log.log(IStatus.ERROR, message, e, CallflowPlugin.getPluginId());
            throw e;
        } finally {
            stream.close();
        }
        stream = null;

        // make flow file copy
        try{
            // The ".copy" file always mirrors the last saved content; processDeletedSubflow reads
            // it to find variables owned by a flow that no longer exists.
            makeFlowFileCopy(file, monitor);
        }catch(Exception eat){
            LOGGER.warn("Error making backup copy of current flow.", eat);
            Log.log(IStatus.WARNING, "Error saving call flow backup", eat, CallflowPlugin.getPluginId());
        }
    }

    /**
     * Copies the resource to a non-rolling backup file that is used
     * for comparing changes.
     *
     * @param file
     *         that should be backed up.
     * @param monitor
     * @throws CoreException
     *         if there is a problem making the backup.
     */
    void makeFlowFileCopy(IFile file, IProgressMonitor monitor) throws CoreException{
        IFile copy = getFlowCopyFile(file, monitor);
        LOGGER.debug("Making backup copy of current flow file to: "+copy.getName());
        if (copy.exists()){
            LOGGER.debug("Old copy exists, deleting for the new copy.");
            copy.delete(true, monitor);
        }
        file.copy(copy.getFullPath(), true, monitor);
    }

    /**
     * Updates the {@link WebApp} contained in the project with call
     * flow definitions according to changes that have been made in
     * the callflow.
     *
     * @param project
     * @param flow
     * @param monitor
     * @throws Exception
     */
    @Override
    public void updateProjectWebApp(IProject project,
                                   IApplicationFlow flow,
                                   IProgressMonitor monitor) throws Exception {
        if(flow == null){
            throw new IllegalArgumentException("ApplicationFlow cannot be null");
        }
        IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
        WebApp webApp = ctrl.getProjectWebApp(project);

        if(webApp == null){
            throw new IllegalStateException("Unable to obtain project web descriptor.");
        }
        if(monitor == null){
            monitor = new NullProgressMonitor();
        }
        updateProjectWebApp(project, flow, webApp, monitor);

        ctrl.updateProjectWebApp(project, webApp, monitor);
    }

    private void updateProjectWebApp(IProject project,
                                     IApplicationFlow flow,
                                     WebApp webApp,
                                     IProgressMonitor monitor) throws Exception {

        // Servlet and mapping IDs are "SAGE-callflow-servlet_<flow>_<nodeId>" and
        // "SAGE-callflow-servletmapping_<flow>_<nodeId>". Example: node 7 in "billing" gets
        // "SAGE-callflow-servlet_billing_7". Including the flow name keeps IDs from different
        // flows apart.
        String webxmlIdPrefix = Resources.getSimpleName(((ApplicationFlow)flow).getFile());
        final String SERVLET_PREFIX = getWebXmlItemIDPrefix(true, webxmlIdPrefix);
        final String MAPPING_PREFIX = getWebXmlItemIDPrefix(false, webxmlIdPrefix);

        // These lists start as every entry this flow owns; entries still in use are removed from
        // them in the loop, so what remains is deleted afterwards.
        List<Servlet> servlets = getCallflowDefinedObjects(webApp.getServlets(), SERVLET_PREFIX);
        List<ServletMapping> servletMappings = getCallflowDefinedObjects(webApp.getServletMappings(), MAPPING_PREFIX);

        Collection<IAppFlowNode> nodes = flow.getNodes();
        boolean isMainFlow = isProjectMainFlow(flow);
        // The main flow also gets a servlet for the synthetic Start node with ID 0. The node is
        // added to the collection returned by getNodes.
        if(isMainFlow) {
            nodes.add(getProjectStartNode(flow));
        }

        monitor.beginTask("Updating project web application descriptor", nodes.size()+1);

        for(IAppFlowNode node : nodes){
            // skip non-navigable nodes
            if(!node.isNavigable()){
                continue;
            }
            final String servletName = getServletName(node);
            final String servletClass = getServletClass(node);
            final String urlPattern = getURLPattern(node);

            String servletId = SERVLET_PREFIX+node.getFlowObjectId();
            String servletMappingId = MAPPING_PREFIX+node.getFlowObjectId();

            Servlet cfServlet = getXObject(servlets, servletId);
            ServletMapping cfMapping = getXObject(servletMappings, servletMappingId);

            // Existing entries are updated in place, so their position in web.xml and their ID
            // stay the same.
            if(cfServlet != null){
                if(!cfServlet.getServletName().getValue().equals(servletName)){
                    cfServlet.getServletName().setValue(servletName);
                }
                if(!cfServlet.getServletClass().getValue().equals(servletClass)){
                    cfServlet.getServletClass().setValue(servletClass);
                }

                // still in use, so it is not removed below
                servlets.remove(cfServlet);
            }else{
                cfServlet = webApp.addServlet(webApp.newObject(Servlet.class));
                cfServlet.setAttribute(XOBJECT_ID_ATTRIBUTE, servletId);
                cfServlet.setServletName(webApp.newObject(ServletName.class)).setValue(servletName);
                cfServlet.setServletClass(webApp.newObject(ServletClass.class)).setValue(servletClass);
            }

            if(cfMapping != null){
                if(!cfMapping.getServletName().getValue().equals(servletName)){
                    cfMapping.getServletName().setValue(servletName);
                }
                if(!cfMapping.getUrlPattern().getValue().equals(urlPattern)){
                    cfMapping.getUrlPattern().setValue(urlPattern);
                }
                servletMappings.remove(cfMapping);
            }else{
                cfMapping = webApp.addServletMapping(webApp.newObject(ServletMapping.class));
                cfMapping.setAttribute(XOBJECT_ID_ATTRIBUTE, servletMappingId);
                cfMapping.setServletName(webApp.newObject(ServletName.class)).setValue(servletName);
                cfMapping.setUrlPattern(webApp.newObject(UrlPattern.class)).setValue(urlPattern);
            }
            monitor.worked(1);
        }

        // Whatever was not matched above belongs to nodes that no longer exist in this flow, or
        // are no longer navigable.
        if(!servlets.isEmpty()){
            for(Servlet removeServlet : servlets){
                LOGGER.debug("Removing Servlet element from web.xml: "+removeServlet.getServletClass().getValue());
                if(webApp.removeServlet(removeServlet) == null){
                    Log.logWarningMessage("Error removing servlet from web.xml file: "+
                                          removeServlet.getServletName().getValue(), CallflowPlugin.getPluginId());
                }
            }
        }
        if(!servletMappings.isEmpty()){
            for(ServletMapping removeMapping : servletMappings){
                LOGGER.debug("Removing ServletMapping element from web.xml: "+removeMapping.getServletName().getValue());
                if(webApp.removeServletMapping(removeMapping) == null){
                    Log.logWarningMessage("Error removing servlet mapping from web.xml file: "+
                                          removeMapping.getServletName().getValue(), CallflowPlugin.getPluginId());
                }
            }
        }
        monitor.worked(1);
    }

    private String getWebXmlItemIDPrefix(boolean isServlet, String cfName) {
        return (isServlet?CALLFLOW_SERVLET_ID_PREFIX:CALLFLOW_SERVLET_MAPPING_ID_PREFIX) +
                    cfName+"_";
    }

    /**
     * Get the servlet class for a given flow node.
     *
     * @param node
     *         for which the servlet class should be given for.
     * @return servlet class for the node.
     */
    @Override
    public String getServletClass(IAppFlowNode node){
        // The class is the flow's "Package" property plus the node name, for example
        // "flow.subflow.billing.Start".
        return node.getFlow().getProperty("Package") + '.' +
                node.getProperty("Name");
    }

    /**
     * Get the servlet URL that refers to the provided node.
     *
     * @param node
     *         to build the url for.
     * @return the flow node's url.
     */
    @Override
    public String getURLPattern(IAppFlowNode node){
        return "/"+ getServletName(node);
    }

    /**
     * Main flow servlet names are the plain node name; subflow names are "<flow>-<node>", for
     * example "billing-Start". A node without a name throws.
     */
    private String getServletName(IAppFlowNode node){
        String name = node.getProperty("Name");
        if(name.length() == 0){
            throw new IllegalArgumentException("Node name is not set.");
        }
        ApplicationFlow flow = (ApplicationFlow)node.getFlow();

        if(isProjectMainFlow(flow)){
            return name;
        }
        String flowFileName = Resources.getSimpleName(flow.getFile());

        return flowFileName+"-"+name;
    }

    private <T extends XObject> T getXObject(List<T> xObjectList, String id){
        for(T obj : xObjectList){
            String objId = obj.getAttribute(XOBJECT_ID_ATTRIBUTE);
            if(objId != null && objId.equals(id)){
                return obj;
            }
        }
        return null;
    }

    private <T extends XObject> List<T> getCallflowDefinedObjects(T[] objects, String prefix) {
        List<T> objectList = new ArrayList<T>(objects.length);

        for(T item : objects){
            String id = item.getAttribute(XOBJECT_ID_ATTRIBUTE);
            // Only IDs of the form prefix + integer count as this flow's. The numeric check keeps
            // prefix "a_" from matching flow "a_b"'s IDs such as "…a_b_3", because "b_3" is not a
            // number.
            if(id == null || !id.startsWith(prefix)){
                continue;
            }
            try{
                Integer.parseInt(id.substring(prefix.length()));
                objectList.add(item);
            }catch(NumberFormatException nfe){
                // kosher -- just ignore
            }catch(Exception e){
                Log.log(IStatus.WARNING, "Unexpected exception thrown when managing servlet/servlet-mapping web.xml elements.", e, CallflowPlugin.getPluginId());
                LOGGER.warn("Unexpected exception thrown when managing servlet/servlet-mapping web.xml elements.", e);
            }
        }
        return objectList;
    }

    /**
     * Builds a stand-in node for the flow's Start entry.  It is not a real flow node; it has the
     * ID 0 and only provides its name, so that a servlet can be registered for it.
     *
     * @param flow in which the Start node is being obtained for.
     * @return stubbed node instance.
     */
    public IAppFlowNode getProjectStartNode(IApplicationFlow flow) {
        // The stub only answers "Name" with "Start"; every other property is null, so it suits
        // servlet registration only.
        final IAppFlowNode startNode = new IAppFlowNode(){

            @Override
            public String getProperty(String propName) {
                if(propName.equals("Name")){
                    return "Start";
                }
                return null;
            }

            @Override
            public int getFlowObjectId() {
                return 0;
            }

            @Override
            public void addPropertyChangeListener(PropertyChangeListener l) {
            }

            @Override
            public void removePropertyChangeListener(PropertyChangeListener l) {
            }

            @Override
            public void setProperty(String propName, String propValue) {
            }

            @Override
            public void writeToXML(Document dom, Element parent)
                                                                throws XMLSerializationException {
            }

            @Override
            public void readFromXML(Node node)
                                              throws XMLSerializationException {
            }

            @Override
            public IRootFlowItem getNodeDetails() {
                return null;
            }

            @Override
            public void setNodeDetails(IRootFlowItem nodeDetails) {
            }

            @Override
            public boolean isNavigable() {
                return true;
            }

            @Override
            public IApplicationFlow getFlow() {
                return flow;
            }

            @Override
            public IFlowItem findFlowItem(int itemId) {
                return null;
            }

            @Override
            public PropertyChangeSupport getPropertyChangeSupport() {
                return null;
            }

            @Override
            public Set<ResourceReference> getResourceReferences() {
                return null;
            }

            @Override
            public void updatePostPasteReferences(PasteOperation pasteOperation){
            }

        };
        return startNode;
    }

    private boolean isApplicationFlowLeased(IFile file) {
        // a leased flow must have a positive lease count
        ObjectRefCounter ref = projectFlowLeaseMap.get(file);
        // A map entry with a count of zero or less breaks the lease invariant: entries are removed
        // as soon as their count reaches zero.
        if ( ref != null && ref.leaseCount() <= 0 ){
            throw new IllegalStateException(
                "lease count is zero... item should not be in the lease map");
        }

        if ( ref != null ){
            return true;
        }
        return false;
    }

    /**
     * Obtains a lease against a called flow.  If the flow is not opened in the system,
     * it will be added to the {@link #projectFlowLeaseMap} and the lease count (0) will
     * be incremented to "1".
     *
     * @param flowFile
     *         to be leased.
     * @return the shared flow instance for the file.
     * @throws Exception
     *         if there is an error creating a new shared call flow instance.
     */
    @Override
    public IApplicationFlow leaseApplicationFlow(IFile flowFile) throws Exception {
        // One shared flow instance per file; every lease of the same file returns the same object,
        // and the count tracks how many holders share it.
        ObjectRefCounter ref = projectFlowLeaseMap.get(flowFile);
        if(ref == null){
            // Only the first lease reads the file; later leases reuse the in-memory instance even
            // if the file has since changed on disk.
            IApplicationFlow flow = createApplicationFlow(flowFile);
            if(flow == null){
                LOGGER.warn("Error leasing flow--unable to create flow intsance");
                throw new IllegalStateException("Unable to lease reference to flow--error creating flow");
            }
            ref = new ObjectRefCounter(flow);
            projectFlowLeaseMap.put(flowFile, ref);
        }
        // The count is incremented only after the entry is stored, so a failure in
        // createApplicationFlow leaves no entry behind.
        IApplicationFlow flow = (IApplicationFlow)ref.leaseObject();
        LOGGER.debug("Obtained lease #"+ref.leaseCount()+" on "+flowFile.getLocation().toString());
        return  flow;
    }

    /**
     * Returns an indication about whether there is an exclusive lease against the given
     * flow file.  When more than one lease exists against a called flow, the flow
     * instance is now shared.  An exclusive lease allows callflow changes to be saved.
     *
     * @param flowFile
     *         to check for exclusive lease of.
     * @return true if calling object has an exclusive lease, otherwise false.
     */
    @Override
    public boolean hasExclusiveApplicationFlowLease(IFile flowFile){
        ObjectRefCounter ref = projectFlowLeaseMap.get(flowFile);
        if(ref  != null){
            // Exactly one lease means the caller is the sole holder and may save; with two or
            // more, saving is left to whoever holds the flow otherwise.
            if(ref.leaseCount() == 1){
                return true;
            }
            return false;
        }
        // Asking about a file that was never leased is treated as a caller error, not as "not
        // exclusive".
        throw new IllegalStateException(
            "Application flow has not been leased "+flowFile.getLocation().toString());
    }

    /**
     * Releases a lease on the flow of the given file.  The shared instance is dropped
     * when no leases remain.
     *
     * @param flow
     * @param file
     */
    @Override
    public void releaseApplicationFlow(IApplicationFlow flow, IFile file) {
        ObjectRefCounter ref = projectFlowLeaseMap.get(file);
        if(ref == null){
            throw new IllegalArgumentException("No application flow for file: "+file.getLocation().toString());
        }

        // releaseObject checks identity, so passing a flow instance other than the shared one
        // throws instead of lowering the count.
        int newLeaseCount = ref.releaseObject(flow);
        LOGGER.debug("Released lease on "+file.getLocation()+". New lease count: "+newLeaseCount);

        // no references left, remove the shared instance.
        if (newLeaseCount == 0){
            projectFlowLeaseMap.remove(file);
            LOGGER.debug("No remaining leases on "+file.getLocation().toString()+".  Removing shared instance.");
        }
    }

    private static class ObjectRefCounter {
        private Object object;
        private int count = 0;

        ObjectRefCounter(Object object) {
            this.object = object;
        }

        Object leaseObject() {
            count ++;
            return object;
        }

        /**
         * Throws if the given object is not the one this counter manages; returns the count after
         * decrementing.
         */
        int releaseObject(Object object) {
            if ( object != this.object ){
                throw new IllegalArgumentException( "Wrong object ref counter");
            }
            return -- count;
        }

        int leaseCount(){
            return count;
        }
    }

    /**
     * Gets the file that represents the Java code generated by the flow node within the context of the containing
     * flow's package.  See {@link #getFlowNodeJavaFile(IApplicationFlow, String)} for more information.
     *
     * @param node
     *         to get the file handle for.
     *
     * @return the file that represents the Java class of the node in the specified package.
     */
    @Override
    public IFile getFlowNodeJavaFile(IAppFlowNode node) {
        // Follows reference nodes to the node they point at, so the Java file is that of the real
        // node.
        IAppFlowNode tmp = node;
        while(tmp != null && (tmp instanceof IFlowObjectReference)){
            tmp = (IAppFlowNode)((IFlowObjectReference)tmp).getReferenceObject();
        }
        if(tmp == null){
            throw new IllegalArgumentException("Node reference not set!");
        }
        return getFlowNodeJavaFile(tmp.getFlow(), tmp.getProperty("Name"));
    }

   /**
    * Gets the file that represents the Java code generated by the flow node within the context of the containing
    * flow's package.  See {@link #getFlowNodeJavaFile(IApplicationFlow, String)} for more information.
    *
    * @param project in which the AppFlow and source file is located.
    * @param packageName relative package name that contains the class
    * @param nodeName to get the class handle for
    * @return the file that represents the Java class of the node in the specified package.
    */
    @Override
    public IFile getFlowNodeJavaFile(IProject project, String packageName, String nodeName) {
       if(packageName == null){
           throw new IllegalArgumentException("Package name cannot be null!");
       }
       LOGGER.debug("Getting Java file for "+packageName+"."+nodeName+" in project "+project.getName());
       IFolder packageFolder = getJavaPackageFolder(project, packageName);
       StringBuilder name = new StringBuilder();
       name.append(nodeName);
       name.append('.');
       name.append("java");
       return packageFolder.getFile(name.toString());
    }

    /**
     * Gets the file that represents the Java code generated by the flow node within the context of the containing
     * flow's package.
     *
     * @param flow that contains the node.
     * @param nodeName to get the file for.
     * @return the file of the node's Java class, or null if no flow is given.
     */
    @Override
    public IFile getFlowNodeJavaFile(IApplicationFlow flow, String nodeName) {
        if(flow == null){
            return null;
        }
        String packageName = flow.getProperty("Package");
        return getFlowNodeJavaFile(((ApplicationFlow)flow).getProject(), packageName, nodeName);
    }

    /**
     * Gets the project relative folder that contains the package.  The package string uses
     * the standard '.' separator.  This method will convert '.' to the proper file system character.
     * The folder is within the WEB-INF/src folder structure.
     *
     * @param project in which to obtain the folder from.
     * @param packageName of the folder to obtain {@link IFolder} for.
     * @return the corresponding package folder.
     */
    private IFolder getJavaPackageFolder(IProject project, String packageName){
        if(packageName == null){
            throw new IllegalArgumentException("Package name cannot be null!");
        }
        StringBuilder name = new StringBuilder();
        name.append("WEB-INF/src");

        // Builds "WEB-INF/src/<package as folders>". Example: "flow.subflow.billing" becomes
        // "WEB-INF/src/flow/subflow/billing".
        name.append(File.separatorChar);
        name.append(packageName.replace('.', File.separatorChar));
        return project.getFolder(name.toString());
    }

    /**
     * Get a unique name for the implicit variable. It appies the following algorithm to generate
     * names:
     *
     * (1) If the variable name is not unique add the item suffix, if not unique
     * (2) Make variable name with the name of the item, the suffix and an increasing index.
     *
     * @param flow
     *         flow that the variable was
     * @param implicitVariable
     *         The implicit variable whose name needs to be modified
     * @param projectVarNames
     *         implicit variable names that should be considered when determining if name is unique.  This list
     *         would contain project created variables and other sours implicit variable names which should be considered
     *         part of the same namespace as the callflow define implicit variables.
     * @param itemSuffix
     *         The suffix name of the item.
     * @return a unique name.
     */
    @Override
    public String getUniqueVariableName(final IApplicationFlow flow, final
                                        IFlowObject implicitVariable,
                                        Collection<String> projectVarNames,
                                        String itemSuffix){
        final String oldName = implicitVariable.getProperty("Name");
        final String[] name = {oldName};

        // set to false by the visitor when another implicit variable uses the name
        final boolean[] isUnique = {true};

        // add item suffix if there are any collisions in the ID name space
        // if not unique, append an increasing index.
        int count = 0;
        // Loop ends only by returning a unique name. Attempt 1 is the plain name; attempt 2 is
        // name+suffix; later attempts are name+suffix+count. Example: "Date" with suffix "Sub"
        // tries "Date", "DateSub", "DateSub2", "DateSub3"... With an empty suffix the first retry
        // is "Date1", because the suffix-only step is skipped.
        do{
            // Must be reset on every pass; otherwise one collision would make every later
            // candidate look taken and the loop would never end.
            isUnique[0] = true;
            // Project-level names are checked first, so the flow walk only runs when the project
            // namespace is already free.
            if(projectVarNames.contains(name[0])){
                isUnique[0] = false;
            }else{
                flow.visitAllFlowObjects(new IFlowObjectVisitor(){

                    @Override
                    public boolean visit(IFlowObject tmp) {
                        // Once a collision is found, returning false stops the visit early; the
                        // result for this candidate is already decided.
                        if ( isUnique[0] == false ) {
                            return false;
                        }

                        // skip the object that is changing
                        if ( tmp == implicitVariable ){
                            return true;
                        }

                        // check if the ID is an implicit variable and compare.
                        if ( tmp instanceof IImplicitVariable ){
                            final String objectName =
                                tmp.getProperty("Name");
                            if ( name[0].equals(objectName) ){
                                isUnique[0] = false;
                            }
                        }
                        return true;
                    }
                });
            }
            if(isUnique[0]){
                return name[0];
            } else if(++count == 1 && itemSuffix.length() > 0) {
                name[0] = oldName + itemSuffix;
            } else {
                name[0] = oldName + itemSuffix + String.valueOf(count);
            }
        }while(true);
    }

    /**
     * Attempts to resolve the call flow file from the specified project and {@link IFile} which is assumed to
     * reference a java class file within the package structure for the callflow.
     *
     * @param javaFile that is referenced as a call flow.
     * @return the ".flow" file or NULL if one cannot be found or is not contained in the project.
     */
    @Override
    public IFile getFlowFileFromJavaFile(IFile javaFile){
        LOGGER.debug("Attempting to reverse find a call flow file from Java class: "+javaFile);
        String ext = javaFile.getFileExtension();

        // only bother if Java files.
        if(ext != null && ext.equals("java")){

            IProject project = javaFile.getProject();
            IPath filePath = javaFile.getProjectRelativePath();
            IFolder src = javaFile.getProject().getFolder("WEB-INF/src");

            // need to be within the source folder for the flow
            if(!src.getProjectRelativePath().isPrefixOf(filePath)){
                return null;
            }
            String[] segments = filePath.segments();

            // should have at least WEB-INF/src/<package>/<Node>.java
            int size = segments.length;
            // Needs at least WEB-INF, src, a package folder and the file. The parent folder name
            // is the flow name, and a parent named "flow" means main.flow.
            if(size < 4){
                return null;
            }else{
                String flowName = segments[size-2]; // parent dir

                if(flowName.equals("flow")){
                    // got main file
                    return getProjectFlowFile(project, "main");
                }

                IFile flowFile = getProjectFlowFile(project, flowName);

                // A missing flow file gives null: source folders may remain after a subflow was
                // renamed.
                if(!flowFile.exists()){
                    // valid to have source folders for sub flows that have been renamed.
                    return null;
                }
                return flowFile;
            }
        }else{
            return null;
        }
    }

    /**
     * Utility class used to monitor inline modifications to the {@link IApplicationFlow}.
     */
    static class FlowModificationListener implements PropertyChangeListener {
        boolean modified = false;
        int modCount = 0;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            modified = true;
            modCount++;
        }
    }

    /**
     * Gets the set of the names of the slots contained within the specified grammars each grammar is stored in a *.gram
     * file.
     *
     * @param project
     *         that contains the grammars
     * @param grammarNames
     *         of the grammars that are to be queried for the slots.
     *
     * @return the ordered set of slot names provided by the specified grammars
     */
    @Override
    public Set<String> getGrammarSlots(IProject project, Collection<String> grammarNames){
        return grammarSlotCache.getGrammarsSlots(project, grammarNames);
    }

    private static class GrammarSlotCache implements IProjectChangeListener {
        private static final String GRAM_PROP_SLOTS = "slots";        
        /** Stores hashed lists of grammar names and their slots.  Grammar names are stored in the set WITHOUT the .gram extension */
        private Map<IProject, Map<String, Set<String>>> projectGrammarCache;

        public GrammarSlotCache(){
            projectGrammarCache = new HashMap<IProject, Map<String, Set<String>>>();
        }

        /**
         * Invalidates the cache when any grammar or slot files change.
         */
        @Override
        public void projectChanged( ProjectChangeEvent[] events) {

            for(ProjectChangeEvent event : events){
                IJaltatiaResource jaltatiaResource = event.getAdded();
                // For removal events getAdded has no type adapter, so the removed resource is
                // checked instead.
                IJaltatiaResourceType type = jaltatiaResource.getAdapter(IJaltatiaResourceType.class);
                if(type == null){
                    jaltatiaResource = event.getRemoved();
                    type = jaltatiaResource.getAdapter(IJaltatiaResourceType.class);
                }
                if(type != null &&
                   ( type.getId().equals("com.jaltatia.sce.grammars.slot") ||
                     type.getId().equals("com.jaltatia.sce.grammars") )) {
                    invalidateCachedData(jaltatiaResource);
                }
            }
        }

        private void invalidateCachedData(IJaltatiaResource resource) {
            IProject project = resource.getProject();
            IFile file = resource.getAdapter(IFile.class);
            String grammarName;
            if(file != null){
                grammarName = Resources.getSimpleName(file);
            }else{
                grammarName = CallflowPlugin.extractGrammarName(resource);
            }

            // flush the project grammar file cache.
            LOGGER.debug("Grammar changed; removing cached slot information for "+
                         project.getName()+"/"+grammarName);
            Map<String, Set<String>> grammarSlotCache = projectGrammarCache.get(project);
            if(grammarSlotCache != null){
                // Only the changed grammar's entry is dropped; the other cached grammars in the
                // project stay.
                grammarSlotCache.remove(grammarName);
            }
        }

        /**
         * Gets the cached slot information from the cache.  Slots are derived by examining
         * the grammar files.
         *
         * @param project
         *         that the grammar is contained in.
         * @param grammarNames
         *         of the grammars that provide the slots.
         * @return the cached Set or generates it.
         */
        public Set<String> getGrammarsSlots( IProject project,
                                            Collection<String> grammarNames){
            if(grammarNames == null || grammarNames.isEmpty()){
                LOGGER.debug("No grammar name provided -- unable to look up slot information.");
                    return Collections.<String>emptySet();
            }
            Map<String, Set<String>> grammarSlotMap = projectGrammarCache.get(project);
            if(grammarSlotMap == null){
                LOGGER.debug("Creating grammar/slot cache for project: "+project.getName());
                grammarSlotMap = new HashMap<String, Set<String>>();
                projectGrammarCache.put(project, grammarSlotMap);
            }

            // Insertion order follows the order of grammarNames; a slot found in several grammars
            // appears once.
            Set<String> slotsUnion = new LinkedHashSet<String>();
            for(String grammar : grammarNames){
                Set<String> slots = grammarSlotMap.get(grammar);
                if(slots == null){
                    LOGGER.debug("Caching slots for grammar: "+project.getName()+"/"+grammar);
                    // A grammar that is not found is cached as an empty set as well, until a
                    // grammar event invalidates it.
                    slots = loadGrammarSlots(project, grammar);
                    grammarSlotMap.put(grammar, slots);
                }
                slotsUnion.addAll(slots);
            }
            return slotsUnion;
        }

        private Set<String> loadGrammarSlots(IProject project, String grammarName){

            if(grammarName==null || grammarName.length()==0){
                return Collections.<String>emptySet();
            }

            IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.grammars");
            Collection<IJaltatiaResource> resources = provider.getSortedResources(project);
            StringBuilder sb = new StringBuilder(256);
            sb.append('[');
            for(IJaltatiaResource jaltatiaResource : resources){
                // Grammar names are collected only for the debug warning below; with debug off a
                // placeholder is appended for each resource instead.
                if(LOGGER.isDebugEnabled()){
                    sb.append(jaltatiaResource.getName());
                    sb.append(", ");
                }else{
                    sb.append("** debug disabled **");
                }
                if(jaltatiaResource.getName().equals(grammarName)){

                    IJaltatiaPropertyResource grRes = jaltatiaResource.getAdapter(IJaltatiaPropertyResource.class);
                    if(grRes != null){
                            try {

                                @SuppressWarnings("unchecked")
                                Collection<String> gramSlots = (Collection<String>)grRes.getProperty(GRAM_PROP_SLOTS);
                                if(gramSlots == null){
                                    LOGGER.error("Unable to get slots from grammar!");
                                    return Collections.<String>emptySet();
                                }
                                Set<String> slots = new HashSet<String>(gramSlots);
    
                                return slots;
                            } catch (CoreException e) {
                                LOGGER.error("Error getting grammar slots", e);
                            }
                        }
                }
            }

            sb.append(']');

            LOGGER.warn("Unable to locate grammar \""+grammarName+"\".  "+
                        "No slot information available!  Project grammars: "+sb.toString());
            return Collections.<String>emptySet();
        }
    }


    /**
     * Locks a flow file if it has not yet been locked.  Lock cannot be obtained if already
     * held by any owner.
     *
     * @param flowFile
     *         that should be locked.
     * @param lockOwner
     *         that requests the lock.
     * @return true if the lock was obtained.
     */
    @Override
    public boolean lockFile(IFile flowFile, Object lockOwner){
        if(lockOwner == null){
            throw new IllegalArgumentException("Lock owner cannot be null");
        }
        // Locks are not reentrant: the same owner asking again is refused too.
        Object owner = lockedFileMap.get(flowFile);
        if(owner != null){
            LOGGER.debug("Flow file ("+flowFile.getFullPath()+") is already locked by: "+owner);
            return false;
        }
        LOGGER.debug("Lock obtained on flow file ("+flowFile.getFullPath()+") by: "+lockOwner);
        lockedFileMap.put(flowFile, lockOwner);
        return true;
    }

    /**
     * Gets an indication about whether the {@link IFile} has been locked or not.
     *
     * @param flowFile
     *         to get the lock state for
     * @return true/false if the flow file is currently locked.
     */
    @Override
    public boolean isLocked(IFile flowFile){
        Object owner = lockedFileMap.get(flowFile);
        if(owner != null){
            LOGGER.debug("Flow file ("+flowFile.getFullPath()+") is locked by: "+owner);
        }
        if(owner != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Releases a flow file lock if there is one for the provided lock owner.  Only the owner
     * of the lock can release it.
     *
     * @param flowFile
     *         that should be unlocked.
     * @param lockOwner
     * @return true if the lock was removed and owner is the same.
     */
    @Override
    public boolean releaseLock(IFile flowFile, Object lockOwner){
        Object tmp = lockedFileMap.get(flowFile);
        // Releasing a file that is not locked is allowed and returns false; another owner's lock
        // throws.
        if( tmp == null || tmp.equals(lockOwner)){
            LOGGER.debug("Lock released on flow file ("+flowFile.getFullPath()+") by: "+lockOwner);
            if(lockedFileMap.remove(flowFile) != null){
                return true;
            }else{
                return false;
            }
        }else{
            throw new IllegalArgumentException("Only the owner of the callflow lock can release it");
        }
    }

    /**
     * Gets a handle on the next available backup file for the project to
     * save the callflow contents into.  The backup files rotate, making
     * the possibility for many versions of the file.
     *
     * @return the next available backup file, or null if backups are disabled.
     */
    private IFile getBackupFile(IFile file, IProgressMonitor monitor)
                                                                     throws CoreException {
        IPreferenceStore prefStore = CallflowPlugin.getDefault().getPreferenceStore();
        if(!prefStore.getBoolean("com.jaltatia.sce.callflow.enableFlowBackup")){
            return null;
        }
        IProject project = file.getProject();
        IFile backup = null;

        // check for non-existing or get oldest backup.
        long timestamp = -1;
        int numBackups = prefStore.getInt("com.jaltatia.sce.callflow.numBackups");
        // Picks slot i in 1..numBackups: the first missing file, else the first file older than
        // slot 1, else slot 1 itself. Example: with 3 backups and timestamps 10, 20, 5, slot 3 is
        // chosen. If numBackups is 0 or less no slot is tried and the state exception below is
        // thrown.
        for(int i=1; i<=numBackups; i++){
            IFile tmp = project.getFile(
                new Path("flow").append(BACKUP_FOLDER).
                    append(file.getName()+'.'+i));
            // Compared against slot 1's timestamp only, not the running minimum, so the chosen
            // file is the first one older than slot 1 and not necessarily the oldest.
            if(!tmp.exists() || tmp.getLocalTimeStamp() < timestamp ){
                backup = tmp;
                break;
            }else if(timestamp == -1){
                timestamp = tmp.getLocalTimeStamp();
                backup = tmp;
            }
        }
        if(backup == null){
            throw new IllegalStateException("Expects a valid file handle for a backup");
        }
        // Makes sure the "flow/backup" folder exists before the caller copies into it.
        Resources.checkDirStructure(backup, monitor);
        return backup;
    }

    private IFile getFlowCopyFile(IFile file, IProgressMonitor monitor)
                                                                       throws CoreException {
        IProject project = file.getProject();
        IFile tmp = project.getFile(
            new Path("flow").append(BACKUP_FOLDER).
                append(file.getName()+".copy"));
        // The copy target's folder is created here as well, so makeFlowFileCopy can copy directly.
        Resources.checkDirStructure(tmp, monitor);
        return tmp;
    }


    public IProjectChangeEventProcessor getProjectChangeEventProcessor(IApplicationFlow flow,
                                                                IFile flowFile){
        return new ProjectChangeEventProcessor(flowFile, flow, null);
    }


    /**
     * Searches the flow folder for ".flow" files and returns IFile references for them.
     *
     * @param project
     *           containing flow files.
     * @return files that end with ".flow".
     */
    @Override
    public Collection<IFile> getProjectFlowFiles(IProject project) throws CoreException {
        Collection<IFile> files = new LinkedList<IFile>();

        IFolder folder = project.getFolder("flow");
        for(IResource member : folder.members()){
            if(member.getType() == IResource.FILE &&
               "flow".equals(member.getFileExtension())){
               files.add((IFile)member);
            }
        }
        return files;
    }

    /**
     * @param project
     *         to get the file handle from
     * @param flowName
     *         simple name of the flow (no ".flow" extension).
     * @return the project relative file corresponding to the given flow name.
     */
    @Override
    public IFile getProjectFlowFile(IProject project, String flowName) {

        // file extension must be ".flow"
        if(flowName.indexOf('.') > 0){
            throw new IllegalArgumentException(
                "Flow name must be the simple name of the flow file without an extension!");
        }
        return project.getFile(new StringBuilder("flow")
                                                       .append(File.separator)
                                                       .append(flowName)
                                                       .append('.')
                                                       .append("flow")
                                                       .toString());
    }

    /**
     * Checks if this is a project main flow, based on the flow file {@link IFile}.
     * @param file
     *         to check.
     * @return true if this is the main flow for the project, otherwise false.
     */
    @Override
    public boolean isProjectMainFlow(IFile file) {
        // Decided purely by the file name; a main flow is exactly "main.flow".
        return file.getName().equals("main.flow");
    }

    /**
     * Checks if this is a project main flow, based on the {@link IApplicationFlow} instance.
     * @param flow
     *         to check.
     * @return true if this is the main flow for the project, otherwise false.
     */
    @Override
    public boolean isProjectMainFlow(IApplicationFlow flow){
        // Decided by the type of node 1, not by the file name. A flow without node 1 throws, so
        // this cannot be used on an empty flow.
        IAppFlowNode node = flow.getNode(APPROOT_FLOWNODE_ID);
        if (node == null){
            throw new IllegalArgumentException("Flow did not have a root/entry node!");
        }
        if(node instanceof AppRoot){
            return true;
        }
        return false;
    }

    /**
     * Get a list of visible subflow return points (exit points) named by the subflow.
     *
     * @param subFlowName in a valid name of a flow file in the provided project that doesn't have
     * any extensions.
     * @return the set of node names that have been named by a Return (exit point) node.
     */
    @Override
    public Collection<String> getSubFlowExitPoints(IProject project, String subFlowName)
                                                                                        throws CoreException {
        return subflowExitPointCache.getSubFlowExitPoints(project, subFlowName);
    }

    private static class SubflowExitPointCache implements IProjectChangeListener {

        private Map<IProject, Map<String, Collection<String>>> subflowExitPointCache =
            new HashMap<IProject, Map<String,Collection<String>>>();
        private ICallflowController controller;
        private SubflowExitPointCache(ICallflowController controller) {
            this.controller = controller;
        }
        @Override
        public void projectChanged(ProjectChangeEvent[] events) {
            for(ProjectChangeEvent event : events){
                IJaltatiaResource jaltatiaResource = event.getAdded();
                // Any added or removed ".flow" file invalidates that flow's cached exit point
                // names.
                IFile fileResouce = jaltatiaResource.getAdapter(IFile.class);
                if(fileResouce == null){
                    jaltatiaResource = event.getRemoved();
                    fileResouce = jaltatiaResource.getAdapter(IFile.class);
                }
                if(fileResouce != null){
                    String ext;
                    if((ext=fileResouce.getFileExtension())!=null &&
                       ext.equals("flow")){
                        invalidateCachedData(fileResouce.getProject(), Resources.getSimpleName(fileResouce));
                    }
                }
            }

        }

        public Collection<String> getSubFlowExitPoints(IProject project, String subflowName)
                                                                                            throws CoreException {
            Collection<String> names = null;
            Map<String, Collection<String>> projectFlowMap = subflowExitPointCache.get(project);
            // The exit points are read with createApplicationFlow, not through a lease, so loading
            // does not affect lease counts.
            if(projectFlowMap == null ||
               (names = projectFlowMap.get(subflowName))==null){
                LOGGER.debug("Creating subflow exit point cache for project "+project.getName());
                IFile flowFile = controller.getProjectFlowFile(project, subflowName);
                IApplicationFlow flow;
                try {
                    flow  = controller.createApplicationFlow(flowFile);
                } catch (Exception e) {
                    LOGGER.error("Error loading application flow ("+flowFile.getLocation()+
                                 ") to lookup subflow exit points", e);
                    throw new CoreException(new Status(IStatus.ERROR,
                                                       CallflowPlugin.getPluginId(),
                                                       0,
                                                       "Error loading application flow for subflow \""+subflowName+"\".",
                                                       e));
                }
                if(flow == null){
                    throw new CoreException(new Status(IStatus.ERROR,
                                                       CallflowPlugin.getPluginId(),
                                                       0,
                                                       "Error loading application flow for subflow \""+subflowName+"\".",
                                                       null));
                }
                Collection<IAppFlowNode> nodes = flow.getNodes();

                // Names are kept sorted by StringComparator(true), and duplicate Return node names
                // appear once.
                names = new TreeSet<String>(new StringComparator(true));

                // search for any named return points, save the names
                for(IAppFlowNode node : nodes){
                    if(node instanceof SubReturn){
                        names.add(node.getProperty("Name"));
                    }
                }
                if(projectFlowMap == null){
                    projectFlowMap = new HashMap<String, Collection<String>>();
                    subflowExitPointCache.put(project, projectFlowMap);
                }
                projectFlowMap.put(subflowName, names);
                LOGGER.debug("Cached exit points for subflow: "+subflowName);
                return names;
            }else{
                return names;
            }
        }

        private void invalidateCachedData(IProject project, String subflowName) {
            Map<String, Collection<String>> projectFlowMap = subflowExitPointCache.get(project);

            if(projectFlowMap != null){
                if(projectFlowMap.remove(subflowName) != null){
                    LOGGER.debug("Removed cached subflow exit point data for subflow \""+subflowName+"\".");
            }                                    
        }
         }
    }

    /**
     * Perform updates when project change events occur.
     */
    private class ControllerProjectEventListener implements IProjectChangeListener {

        private CallflowEventPreProcessor preProcessor;
        ControllerProjectEventListener(){
            preProcessor = new CallflowEventPreProcessor();
        }

        /**
         * Processes the project change events that affect callflows.
         *
         * For each affected project the flow files are either only validated, or each flow file
         * is loaded (leased unless read only), the events are applied, and changed flows are saved
         * and their module descriptor updated.  Renamed, moved and deleted subflows are handled
         * afterwards.  Finally validation and code generation jobs are scheduled.
         */
        @Override
        public void projectChanged( ProjectChangeEvent[] events) {
            // preprocess these to merge nodes or remove things we don't care about.
            Map<IProject, List<ProjectChangeEventEx>> projectChanges = preProcessor.preProcessEvents(events);
            if(projectChanges.isEmpty()){
                LOGGER.debug("Project change events do not impact callflow");
            }else{
                // run these for the changed projects
                List<ICallflowValidator> validators = new LinkedList<ICallflowValidator>();
                Collection<IProject> mainFlowsToGenerate = new HashSet<IProject>();
                for(IProject project : projectChanges.keySet()){
                    List<ProjectChangeEventEx> changes = projectChanges.get(project);
                    LOGGER.debug("Callflow needs to process "+changes.size()+" change events.");
                    // changes is dereferenced in the log line above, so this null check never
                    // prevents an exception.
                    if(changes == null || changes.isEmpty()){
                        LOGGER.warn(
                            "No callflow affecting changes found for project change events: "+project.getName());
                        continue;
                    }

                    // get the flow files for this project
                    Collection<IFile> flowFiles;
                    try {
                        flowFiles = getProjectFlowFiles(project);
                    } catch (CoreException e) {
                        LOGGER.error("Error flow files for project: "+project.getName(), e);
                        continue;
                    }

                    // see if read only processing is needed
                    List<ProjectChangeEventEx> subflowChanges = new LinkedList<ProjectChangeEventEx>();
                    // Flags are combined across all events of the project: any writing event makes
                    // processing writable, and any event that needs more than validation disables
                    // the validate-only path.
                    boolean readonly = true;
                    boolean validate = true;
                    for(ProjectChangeEventEx event : changes){
                        if(event.subflowChange){
                            subflowChanges.add(event);
                        }
                        if(event.readonly == false){
                            readonly = false;
                        }
                        if(event.validate == false){
                            validate = false;
                        }
                        if(event.generateMain){
                            mainFlowsToGenerate.add(project);
                        }
                    }

                    // only perform validation?
                    if(validate){
                        LOGGER.debug("Change events only require validation on the project flows.");
                        // An event set needing only validation must also be read-only; otherwise
                        // the preprocessor output is inconsistent.
                        if(!readonly) throw new IllegalStateException(
                            "Error processing events...  expected readonly if validate flag is set!");
                        validators.addAll(validateFlowFiles(flowFiles));
                        continue;
                    }

                    // process each file
                    for(IFile flowFile : flowFiles) {

                        // skip locked flow files
                        if(isLocked(flowFile)){
                            LOGGER.debug(
                              "Callfow file ("+flowFile.getFullPath()+") is locked.  Event processing will be ignored");
                            continue;
                        }
                        IApplicationFlow flow = null;
                        FlowModificationListener modListener = new FlowModificationListener();
                        try{
                            // Read-only processing uses a private copy, so no lease is taken and
                            // none is released in finally.
                            flow = readonly?createApplicationFlow(flowFile):leaseApplicationFlow(flowFile);

                            // always listen... if this is a readonly process, we should never have a modification.
                            flow.addPropertyChangeListener(modListener);

                            IProjectChangeEventProcessor eventProcessor =
                                getProjectChangeEventProcessor(flow, flowFile);

                            if(!readonly){
                                // Events are applied and saved only by the sole lease holder;
                                // otherwise the shared flow is marked dirty so its holder saves
                                // it.
                                if(hasExclusiveApplicationFlowLease(flowFile)){
                                    eventProcessor.processResourceChangeEvent(changes);
                                    if(modListener.modified){
                                        LOGGER.debug(
                                          "ProjectChangeEvent triggered "+modListener.modCount+" changes to flow.  Now saving");
                                        serializeApplicationFlow(flow, flowFile, null);
                                        validators.add(getCallflowValidator(flow, flowFile));
                                        // A main flow that changed here needs no separate
                                        // regeneration job for its project.
                                        if(isProjectMainFlow(flowFile)){
                                            // skip code generation for project, main flow has changed and will regen.
                                            mainFlowsToGenerate.remove(project);
                                        }
                                    }
                                    updateProjectModuleDescriptor(project, flow, null);
                                }else{
                                    // set dirty
                                    flow.setProperty("core_resource_changed", null);
                                    LOGGER.debug(
                                     "Could not get exclusive lease on callflow.  Processing project change events but changes will not be saved by this process.");
                                }
                            }else{
                                eventProcessor.processResourceChangeEvent(changes);
                                // A read-only pass that changes the flow is an error in the event
                                // classification.
                                if(modListener.modified){
                                    // no modifications should have occurred
                                    throw new IllegalStateException(
                                        "The callflow was modified "+modListener.modCount+
                                        " times processing project change events that were supposed to be readonly!");
                                }
                            }
                        }catch (Exception e) {
                            LOGGER.error("Callflow encountered error processing project change events", e);
                        }finally{
                            if ( flow != null ) {
                                flow.removePropertyChangeListener(modListener);
                                if(!readonly){
                                    releaseApplicationFlow(flow, flowFile);
                                }
                            }
                        }
                    }

                    // Renames and deletions are handled after every flow in the project has been
                    // processed, so references are updated first.
                    if(!subflowChanges.isEmpty()){
                        // now that all other changes have been applied, adjust files in
                        // the project source folders.
                        processSubflowEvents(subflowChanges, new NullProgressMonitor());
                    }
                }
                runValidateJob(validators);
                runCodeGenJob(mainFlowsToGenerate);
            }
        }

        private void runCodeGenJob(final Collection<IProject> mainFlowsToGenerate) {

            if(!mainFlowsToGenerate.isEmpty() ){
                IJaltatiaResourceGenerator generator;
                try{
                    generator = ResourceGenerators.getResourceGenerator(
                                                               "com.jaltatia.sce.core.speechnature",
                                                               "com.jaltatia.sce.callflow.flow");
                    if(generator == null){
                        LOGGER.error("Unable to load code generator for call flow files!");
                        return ;
                    }
                }catch (CoreException ce2){
                    LOGGER.error("Unable to load code generator for callflow files!", ce2);
                    return ;
                }

                // only allow one pending job for the same set of projects
                String jobName = "";
                for(IProject project : mainFlowsToGenerate){
                    jobName += project.getName()+";";
                }

                Job[] jobs = Job.getJobManager().find(jobName);
                if(jobs.length!=0){
                    return;
                }

                // regenerate the flow files of the projects that are still in the projects to generate list
                CodeGenWorkspaceJob job =
                    new CodeGenWorkspaceJob(jobName) {

                        @Override
                        public IStatus runInWorkspace(IProgressMonitor monitor)
                                                                               throws CoreException {
                            monitor.beginTask("Generating project callflow files.", mainFlowsToGenerate.size());
                            MultiStatus status = new MultiStatus(CallflowPlugin.getPluginId(), 0, "Code generation status", null);
                            for(IProject project : mainFlowsToGenerate){
                                LOGGER.debug("Regenerating flow files for project: "+project.getName());
                                Collection<IFile> files = getProjectFlowFiles(project);
                                for(IFile file : files){
                                    status.add(generator.generate(new JaltatiaFileResource(file), monitor));
                                    monitor.worked(1);
                                }
                            }
                            return status;
                        }
                };
                // The one-second delay lets further events pile up behind the job's family check.
                job.schedule(1000);
            }
        }

        private void runValidateJob(final List<ICallflowValidator> validators) {
            if(!validators.isEmpty()){
                Job j = new Job("Callflow Validation") {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        for(ICallflowValidator v : validators){
                            v.validate();
                        }
                        return Status.OK_STATUS;
                    }
                };
                // one validation at a time: each clears the markers before it makes its own
                j.setRule(ResourcesPlugin.getWorkspace().getRoot());
                j.schedule(100);
            }
        }

        private List<ICallflowValidator> validateFlowFiles(Collection<IFile> flowFiles) {
            List<ICallflowValidator> validators = new ArrayList<ICallflowValidator>(flowFiles.size());
            for(IFile f : flowFiles){
                try {
                    final IApplicationFlow flow = createApplicationFlow(f);
                    validators.add(getCallflowValidator(flow, f));
                } catch (Exception ex) {
                    LOGGER.error("Error creating callflow for validation", ex);
                }
            }
            return validators;
        }

        private void processSubflowEvents(Collection<ProjectChangeEventEx> subflowChanges,
                                           IProgressMonitor monitor) {
            for(ProjectChangeEvent event : subflowChanges){
                // The removed resource is the old file; for renames the added resource is the new
                // file.
                IFile flowFile = event.getRemoved().getAdapter(IFile.class);
                if(flowFile == null){
                    throw new IllegalStateException("Subflow change event must reference a flow file!");
                }

                // see if main was deleted, renamed, moved.
                if(isProjectMainFlow(flowFile)){
                    LOGGER.error(
                      "Project main flow was deleted/moved/renamed.  This is not allowed!");
                    Log.logException(null, "Error",
                                     "The project main flow MUST NOT be deleted, renamed or moved.  Now you must create a new main.flow file.",
                                     CallflowPlugin.getPluginId());
                }
                switch(event.getChange()){
                case RESOURCE_MOVED:
                    // moving flows is not allowed.
                    LOGGER.error(flowFile.getName()+" was moved.  This is not allowed!");
                    Log.logException(null, "Error", "Project flows cannot be moved.", CallflowPlugin.getPluginId());
                    break;
                case RESOURCE_RENAMED:
                    IFile newFile = event.getAdded().getAdapter(IFile.class);
                    processRenamedSubflow(newFile, flowFile, monitor);
                    break;
                case RESOURCE_DELETED:
                    processDeletedSubflow(flowFile, monitor);
                    break;
                default:
                    throw new IllegalStateException("Unsupported/unknown event type: "+event.getChange());
                }
            }
        }

        private void processRenamedSubflow(IFile newFile, IFile oldFile,
                                           IProgressMonitor monitor) {
            IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

            IProject project = newFile.getProject();
            String newName = Resources.getSimpleName(newFile);
            String oldName = Resources.getSimpleName(oldFile);

            LOGGER.debug("The project flow file, \""+oldName+"\" has been renamed to \""+
                         newName+"\".  Updating project references.");

            // move the source folder to the new path
            IFolder oldFolder = getJavaPackageFolder(project,
                                                     "flow.subflow."+oldName);

            if(oldFolder.exists()){
                IFolder newFolder = getJavaPackageFolder(project,
                                                         "flow.subflow."+newName);
            // folder for the subflow exists, move it.
                try {
                // Each Java file is moved from flow/subflow/<old> to flow/subflow/<new>; one
                // failing file does not stop the others.
                for(IResource resource : oldFolder.members()){
                    if(resource.getType() == IResource.FILE){
                        IFile sourceJava = (IFile)resource;
                        IFile targetJava = newFolder.getFile(sourceJava.getName());
                            try {
                                JavaResources.moveJavaClass(sourceJava, targetJava, monitor, CallflowPlugin.getPluginId());
                            } catch (CoreException e) {
                                String msg = "Error moving \""+sourceJava.getProjectRelativePath()+"\" "+
                                             "to \""+targetJava.getProjectRelativePath()+"\".";
                                LOGGER.error(msg, e);
                                Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
                            }
                        }
                    }
            }catch (CoreException e) {
                LOGGER.error("Error moving Java class files for renamed callflow!", e);
                Log.log(
                   IStatus.ERROR, "Error moving Java class files for renamed callflow.", e, CallflowPlugin.getPluginId());
            }
                }
            // get the flow
                IApplicationFlow flow = null;
                try {
                    LOGGER.debug("Updating package name for renamed callflow.");
                // update the package
                flow  = leaseApplicationFlow(newFile);
                flow.setProperty("Package",
                                 "flow.subflow."+newName);

                // now serialize the flow if possible
                if(hasExclusiveApplicationFlowLease(newFile)){
                    LOGGER.debug("Saving updated flow contents");
                    serializeApplicationFlow(flow, newFile, monitor);
                } else{
                    LOGGER.info("Could not obtain an exclusive lease on the callflow, "+
                                "so unable to save updated cotents.");
                }
            }catch (Exception e) {
                LOGGER.error("Error leasing application flow.  Unable to update package name!", e);
                Log.logException(e, "Error",
                   "Error updating callflow after file was renamed.  Code generation and "+
                   "other project elements may not be in sync with the new callflow name.  It "+
                   "is recommended that you rename the file back to its original name "+
                   "\""+oldName+"\" to restore the state.", CallflowPlugin.getPluginId());
                // If the package cannot be updated, module and web.xml updates are skipped so they
                // stay consistent with the old name.
                return;
            }finally{
                if(flow != null){
                    releaseApplicationFlow(flow, newFile);
                }
                flow = null;
            }

            try{
                LOGGER.debug("Updating the module references in the project module descriptor with the new flow name.");
                IModuleDescriptor descriptor = ctrl.getProjectModuleDescriptor(project);
                if(descriptor == null){
                    throw new IllegalStateException("Unable to get project module descriptor");
                }
                replaceFlowModuleReference(descriptor, oldName, newName);
                ctrl.updateModuleDescriptor(project, descriptor, monitor);
            }catch (Exception e) {
                LOGGER.error("Error updating callflow name in project module references", e);
                Log.log(IStatus.ERROR, "Error updating renamed callflow in project module references.", e, CallflowPlugin.getPluginId());
            }

            // fix servlet references
            try{
                LOGGER.debug("Updating web.xml file--updating servlets defined by the renamed callflow.");
                WebApp webApp = ctrl.getProjectWebApp(project);

                if(webApp == null){
                    throw new IllegalStateException("Unable to obtain project web descriptor.");
                }

                // revmove existing servlets
                List<Servlet> servlets = getCallflowDefinedObjects(webApp.getServlets(),
                                   getWebXmlItemIDPrefix(true, oldName));
                List<ServletMapping> mappings = getCallflowDefinedObjects(webApp.getServletMappings(),
                                   getWebXmlItemIDPrefix(false, oldName));

                for(Servlet servlet : servlets){
                    webApp.removeServlet(servlet);
                }
                for(ServletMapping mapping : mappings){
                    webApp.removeServletMapping(mapping);
                }
                flow = createApplicationFlow(newFile);

                // add existing servlets
                updateProjectWebApp(project, flow,webApp, monitor);
                ctrl.updateProjectWebApp(project, webApp, monitor);
            }catch (Exception e) {
                LOGGER.error("Error updating callflow items in the project web.xml", e);
                Log.log(IStatus.ERROR, "Error updating callflow items in the project web.xml.", e, CallflowPlugin.getPluginId());
            }
        }

        private void processDeletedSubflow(IFile flowFile,
                                          IProgressMonitor monitor) {
            LOGGER.debug("The project flow file, \""+flowFile.getName()+
                         "\" has been deleted.  Cleaning up project references.");
            IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
            IProject project = flowFile.getProject();
            String callflowName = Resources.getSimpleName(flowFile);

            try{
                LOGGER.debug("Removing the flow from module references in the project module descriptor.");
                IModuleDescriptor descriptor = ctrl.getProjectModuleDescriptor(project);
                if(descriptor == null){
                    throw new IllegalStateException("Unable to get project module descriptor");
                }
                replaceFlowModuleReference(descriptor, callflowName, null);
                ctrl.updateModuleDescriptor(project, descriptor, monitor);
            }catch (Exception e) {
                LOGGER.error("Error removing callflow from project module references", e);
                Log.log(IStatus.ERROR, "Error removing deleted callflow from project module references.", e, CallflowPlugin.getPluginId());
            }

            try{
                // now remove servlets for callflow named {callflowName}
                LOGGER.debug("Cleaning web.xml file--removing servlets defined by the deleted callflow.");
                WebApp webApp = ctrl.getProjectWebApp(project);
                if(webApp == null){
                    throw new IllegalStateException("Unable to obtain project web descriptor.");
                }

                List<Servlet> servlets = getCallflowDefinedObjects(webApp.getServlets(),
                                   getWebXmlItemIDPrefix(true, callflowName));
                List<ServletMapping> mappings = getCallflowDefinedObjects(webApp.getServletMappings(),
                                   getWebXmlItemIDPrefix(false, callflowName));

                for(Servlet servlet : servlets){
                    webApp.removeServlet(servlet);
                }
                for(ServletMapping mapping : mappings){
                    webApp.removeServletMapping(mapping);
                }
                ctrl.updateProjectWebApp(project, webApp, monitor);
            }catch (Exception e) {
                LOGGER.error("Error removing callflow items from project web.xml", e);
                Log.log(IStatus.ERROR, "Error removing deleted callflow items from project web.xml.", e, CallflowPlugin.getPluginId());
            }

            LOGGER.debug("Creating marker on package that contains the deleted flow's code.");
            // add a warning task marker informing user that there are source files in
            // a package that is no longer referencd in the callflow directory
            String msg =
                "The project callflow, \""+callflowName+"\" was deleted.  "+
                "All source code in this package has been orphaned and should be "+
                "removed if no longer needed.";
            String packageName = "flow.subflow."+callflowName;
            IFolder pkgFolder = getJavaPackageFolder(project, packageName);
            if(pkgFolder.exists()){
                ResourceMarker.createMarkerForResource("com.jaltatia.sce.core.warntask",
                                                       pkgFolder,
                                                       msg,
                                                       pkgFolder.getProjectRelativePath().toString());
            }

            try{
                // delete the implicit variables defined by the deleted flow, read from its last copy.
                LOGGER.debug("Removing callflow defined/implicit variables that were created in the deleted flow.");
                // The file is already gone, so its implicit variables are read from the last saved
                // ".copy"; without it they cannot be found.
                final IFile copy = getFlowCopyFile(flowFile, monitor);
                if(copy.exists()){
                final IApplicationFlow flow = createApplicationFlow(copy);

                    final Collection<String> varNames = new TreeSet<String>(new StringComparator(true));
                flow.visitAllFlowObjects(new IFlowObjectVisitor(){
                    @Override
                    public boolean visit(IFlowObject flowObject) {
                        if(flowObject instanceof IImplicitVariable){
                                    LOGGER.debug(
                                      "Deleted flow defined implicit variable with item: "+flowObject);
                            varNames.add(((IImplicitVariable)flowObject).getVariableName());
                        }
                        return true;
                    }
                });
                if(!varNames.isEmpty()){

                        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById(
                            "com.jaltatia.sce.variables");
                    IVariableResourceProvider varProvider = provider.getAdapter(
                                                                                       IVariableResourceProvider.class);
                    // All deletions happen in one transaction that commits after the loop.
                    varProvider.beginTransaction(project, "com.jaltatia.sce.callflow");
                    for(String variableName : varNames){
                        LOGGER.debug("Deleting variable: "+variableName);
                        varProvider.deleteVariable(project,
                                                   variableName,
                                                   "com.jaltatia.sce.callflow",
                                                   monitor);
                    }
                    varProvider.commit(project, monitor);

                    StringBuilder sb = new StringBuilder(
                                              "Deleting the subflow \""+flowFile.getName()+
                                              "\" required the following managed variables to be deleted:");
                    for(String string : varNames){
                        sb.append("\n\t");
                        sb.append(string);
                    }
                    Log.log(IStatus.INFO, sb.toString(), null, CallflowPlugin.getPluginId());
                }else{
                    LOGGER.info("Callflow \""+flowFile.getName()+"\" did not define any implicit variables.");
                    }
                }else{
                    msg = "Could not find a backup copy of the flow file \""+flowFile.getName()+"\".  "+
                          "Unable to remove variables.";
                    LOGGER.info(msg);
                    Log.log(IStatus.WARNING, msg, null, CallflowPlugin.getPluginId());
                }
            }catch (Exception e) {
                msg = "Error deleting callflow-owned variables.  Variables defined in flow \""+
                             flowFile.getName()+"\" have essentially be orphaned.";
                LOGGER.error(
                  msg, e);
                Log.log(IStatus.ERROR, msg, e, CallflowPlugin.getPluginId());
            }
        }

        /**
         * belongsTo matches the job name, which lets Job.getJobManager().find detect a pending job
         * for the same projects.
         */
        abstract class CodeGenWorkspaceJob extends WorkspaceJob {
            String family = "";

            public CodeGenWorkspaceJob(String name) {
                super(name);
                this.family = name;
            }

            @Override
            public boolean belongsTo(Object family){
                if(family instanceof String){
                    String strFamily = (String)family;
                    if(strFamily.equals(this.family)){
                        return true;
                    }
                }
                return false;
            }
        }
    }
}

package com.jaltatia.sce.callflow;

import com.jaltatia.ade.common.core.IProjectChangeListener;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Thid interface is on the main controller for the callflow
 * project, which provides some management APIs for editing or modifying
 * callflow resources. 
 * <p>
 * Clients should not implement this interface.
 * </p>
 * 
 */
public interface ICallflowController {
	/** This is reserved for the main flow file in generating Java classes and Servlets */
	public static final String PROJECT_MAIN_FLOW 		         = "main.flow";	// Do not NLS //$NON-NLS-0$;
	
	/** referenced from the IJavaProject icon, and defines the stale attribute */
	public static final String MARKER_ATTRIB_CODE_STALE          = "Requires code gen";								// Do not NLS //$NON-NLS-0$;
	/** Resource type for callflow (flow) files */
	public static final String RESTYPE_CALLFLOW_FILE 			 = "com.jaltatia.sce.callflow.flow";           		// DO NOT NLS //$NON-NLS-0$;
	
    /**
     * Sets an indicator so that the next time the servlet package is accessed, it must be rebuilt
     * before executing or L&F. 
     * @param resource the resource to mark as stale
     */
    public void markResourceStale(IFile resource);
	
	/**
	 * Generates the mapped servlet class name for the URL pattern name
	 * contained in the given flow node.
	 * 
	 * @param flowNode a flow node from which to generate the servlet class name.
	 * @return a fully-qualified Java servlet class name.
	 */
	public String getServletClass(IAppFlowNode flowNode);
	
	/**
	 * Returns a IProjectChangeListener implementation that will receive 
	 * notifications when certain resources within a SceProject
	 * are changed.
	 * 
	 * @return a IProjectChangeListener instance.
	 */
	public IProjectChangeListener getProjectChangeListener();
	
	/**
	 * Updates the Subflow and ModuleReference indexed by a project in Preferences. 
	 * 
	 * @param project containing these subflows and modules.
	 * @param flow the application flow being updated
	 * @param monitor might be null
	 * @throws Exception when could write preferences string due to some unforeseen
	 *    IO problem (or project permissions).
	 */
	public void updateProjectModuleDescriptor(IProject project, IApplicationFlow flow, IProgressMonitor monitor) throws Exception;
	
	/**
	 * Returns a validator for the specified application flow.
	 * 
	 * @return a validator for the specified flow.
	 */
	public ICallflowValidator getCallflowValidator(IApplicationFlow flow, IResource flowResource);
	/**
	 * Creates an instance of an application flow represented by the specified
	 * project resource.  This is used internal by the CallflowEditor to reconstitute
	 * an in-memory object representing an application flow.
	 *
	 * @param resource a <code>IFile</code> resource representing the 
	 *   persisted application flow.
	 * @return an instance of an IApplicationFlow.
	 * @throws Exception such as <code>MalformedURLException, ParseException</code>
	 */
	public IApplicationFlow createApplicationFlow(IFile resource) throws Exception;

	/**
	 * Locks a IFlowFile resource for exclusive leasing to edit. 
	 * 
	 * @param resource a <code>IFlowFile</code> resource representing the 
	 *   persisted application flow.
	 * @return an instance of an IApplicationFlow.
	 * @throws Exception such as <code>MalformedURLException, ParseException</code>
	 */
	public IApplicationFlow leaseApplicationFlow(IFile resource) throws Exception;

	/**
	 * if using createApplicationFlow, report if the lease has been established
	 * @param resource
	 * @return
	 */
	public boolean hasExclusiveApplicationFlowLease(IFile resource);
	
	/**
	 * Release the lease on a IFlowFile resource.
	 * 
	 * @param flow
	 * @param resource
	 */
	public void releaseApplicationFlow(IApplicationFlow flow, IFile resource);
	
	/**
	 * Serializes the supplied application flow in memory to persistent storage given
	 * the indicated resource.
	 * 
	 * @param flow the internal model state being serialized.
	 * @param resource a <code>IFile</code> resource representing the 
	 *   persisted application flow.
	 * @throws Exception if a problem occurs either during the write operation 
	 *    (IOException) or propagated and indicating a problem introduced internally.
	 */
	public void serializeApplicationFlow(IApplicationFlow flow, IFile resource, IProgressMonitor monitor) throws Exception;


	/**
	 * Updates the web.xml file for a given project. This essential
	 * needs to be done when (1) any speech resource file is modified and (2)
	 * javascript files are referenced or unreferenced. 
	 * 
	 * @param project a <code>IProject</code> Jaltatia SCE speech project.
	 * @param flow controlling object with the callflow details
	 */
	public void updateProjectWebApp(IProject project, IApplicationFlow flow, IProgressMonitor progress) throws Exception;

	/** 
	 * Gets the Java file corresponding to the given flow node. 
     * @param sourceNode the flow node whose Java file is acquired and returned.
	 * @return an <code>IFile</code> instance or <code>null</code> if the flow node 
	 *    references a java file that does not exist.
	 */ 
	public IFile getFlowNodeJavaFile(IAppFlowNode sourceNode);
	
	/** 
	 * Gets the Java file corresponding to the given flow node. 
	 * 
	 * @param flow The application flow
	 * @param source The name of the flow node
	 * @return an <code>IFile</code> instance or <code>null</code> if the identified 
	 * flow node is not found.
	 */ 
	public IFile getFlowNodeJavaFile(IApplicationFlow flow, String source);
	
	/** 
	 * Gets the Java file corresponding to the given flow node. 
	 * 
	 * @param project the project to reference
	 * @param packageName the package of the flow node
	 * @param source the node name, corresponding to a file in the flows folder
	 * @return an <code>IFile</code> instance or <code>null</code> if the identified 
	 * flow node is not found.
	 */ 
	public IFile getFlowNodeJavaFile(IProject project, String packageName, String source);

	/**
	 * Iterates through the current set of AppFlowModuleInfo instances looking for dangling
	 * references that is those in which source flow module has been deleted <b>outside</b>
	 * of Eclipse. This can be deleted when sub-flow moduels are added as subflow objects
	 * in other flow modules. 
	 */
	public void checkForInvalidModuleReferences();
	
	/**
	 * generates a variable name that is unique within the call flow object
	 * 
	 * @param flow the flow owning this resource.  This may be <i>null</i> in the case
	 *   the object is not yet a member of an <code>IApplicationFlow</code>.
	 * @param component the call flow component registering the dependency
	 * @param dependencies the array of dependencies that need additional resources
	 * @param baseName a String that will be used as the basename for the variable name. 
	 * @return a unique <code>String</code> representing the call flow component registering the dependency
	 */
	public String getUniqueVariableName(IApplicationFlow flow, IFlowObject component, Collection<String>dependencies, String baseName);
	
	/**
	 * Find all grammar slots matching the given grammar names.
	 * <p>
	 * A Grammar Slot is a name with three properties:
	 * <ol>
	 * 	<li>a name whose format is <grammar name>:<slot name></li>
	 * 	<li>a resource type - com.jaltatia.sce.grammars.slot</li>
	 *  <li>a list reference resource - contains a list of all the grammar slots in the package</li>
	 * </ol>
	 * <p>
	 * This method, typically used in generating a menu for slot selection in 
	 * the properties for the menu prompt, uses these three properties to
	 * obtain a list of grammar slots matching one or names of grammars.
	 * </p>
	 * 
	 * @param project a project to search for slots in specified grammars
	 * @param grammarNames the names of grammars in the specified prject
	 * 
	 * @return the names of all slots matching the given grammar names
	 */
	public Set<String> getGrammarSlots(IProject project, Collection<String> grammarNames);


	/**
	 * Lock a file so that it cannot be accessed except by a specific owner.  It is the responsibility
	 * of the file lock requestor to release the lock; there is no timeout feature currently implemented.
	 * 
	 * @param file a file to lock
	 * @param owner a uniquely identifiable object as the lock requestor
	 * @return <code>boolean</code> return true if the lock was successful, otherwise false
	 * 
	 * @see isLocked
	 * @see releaseLock
	 */
	public boolean lockFile(IFile file, Object owner);

	/**
	 * For a given resource, determine if a lock has been placed on the
	 * resource.  
	 * @param file is this file locked?
	 * @return <code>boolean</code> true is the resource is locked, otherwise false
	 * 
	 * @see lockFile
	 * @see releaseLock
	 */
	public boolean isLocked(IFile file);

	
	/**
	 * For a given resource, release the lock placed on the resource.  
	 * 
	 * @param file is this file locked?
	 * @return <code>boolean</code> true is the resource lock release is successful, otherwise false
	 * 
	 * @see lockFile
	 * @see isLocked
	 */
	public boolean releaseLock(IFile file, Object owner);

	/**
	 * Fetches all callflow files associated with a given project.
	 * 
	 * @param project a project
	 * @return a <code>Collection</code> of callflow files
	 */
	public Collection<IFile> getProjectFlowFiles(IProject project) throws CoreException;

	/**
	 * Generates the URL pattern for a given flow node. 
	 * <p>
	 * The URL pattern is generated from the flow name and node name and resembles
	 * the following:</p>
	 * 
	 * <pre>
	 * &lt;url-pattern&gt;/flow/&lt;flow-name&gt;/&lt;node-name&gt;&lt;/url-pattern&gt;
	 * </pre>
	 * 
	 * @param flowNode a flow node.
	 * 
	 * @return <code>String</code> a URL pattern for the flow node
	 */
	public String getURLPattern(IAppFlowNode flowNode);
	
	/**
	 * Compares the specified flow file against the 
	 * project main flow file.
	 * 
	 * @param flowFile a callflow file
	 * 
	 * @return <code>true</code> if the specified file <i>flowFile</i>
	 *         is the project main flow file
	 */
	public boolean isProjectMainFlow(IFile flowFile);
	
	/**
	 * Compares the specified application flow against the 
	 * project main flow file.
	 * 
	 * @param flow an application flow
	 * 
	 * @return <code>true</code> if the specified application flow contains
	 *         the main flow 
	 */
	public boolean isProjectMainFlow(IApplicationFlow flow);
	
	/**
	 * Find all the potential exit points in the subflow referenced by the 
	 * given subflow name.
	 * 
	 * @param project the project that owns the subflow
	 * @param subflowName the name of the subflow
	 * @return a set of possible exit points for the subflow, empty collection
	 *         is returned if none are found.
	 */
	public Collection<String> getSubFlowExitPoints(IProject project, String subflowName) throws CoreException;
	
	/** Returns the flow file given the projet and the file name.
	 * 
	 * @param project in which the file exists
	 * @param nodeName the name of the flow file.
	 * @return returns the resource for the flow file, null if error ocurrs, or if not found.
	 */
	public IFile getProjectFlowFile(IProject project, String nodeName);

	/** Reurns the IFile of the Flow from the Astracted Java File
	 * Mapping of java file to Flow file.
	 * 
	 * @param selectedObject
	 * @return IFile of the Flow
	 */
	public IFile getFlowFileFromJavaFile(IFile selectedObject);
	
}

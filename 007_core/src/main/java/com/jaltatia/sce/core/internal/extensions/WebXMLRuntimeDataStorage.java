/*
 * Keeps runtime parameters as context-param entries of a project's web application descriptor. A
 * WebApp model is either passed to the constructor or fetched through the workspace controller in
 * load(). The get, set and remove methods then act on that in-memory model only, and store() hands
 * it back to the controller to be written for the project. Every accessor and store() throw
 * IllegalStateException until a model is present, and load() throws a CoreException once one is.
 */
package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.ade.common.core.resources.IRuntimeDataStorage;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class is responsible for storing runtime configuration data in the web.xml
 * file of a project.
 * 
 */
public class WebXMLRuntimeDataStorage implements IRuntimeDataStorage {
	/** Project web application descriptor (web.xml file) */
	private WebApp webApp;
	/** The project in which this storage applies */
	private IProject project;
	
	/**
	 * Default constructor
	 */
	public WebXMLRuntimeDataStorage() {
		// Leaves both fields null, so load() must be called before any other method will work.
		this(null,null);
	}
	
	/**
	 * Initialize the storage
	 * @param project The project in which this storage supports
	 * @param webApp The web.xml file represented in the storage
	 */
	public WebXMLRuntimeDataStorage(IProject project, WebApp webApp) {
		// Passing a non-null webApp puts the storage straight into the loaded state: the other
		// methods work at once and load() will throw.
		this.project = project;
		this.webApp = webApp;
	}
	
	/**
	 * Returns the webApp descriptor of the storage
	 */
	protected WebApp getWebApp() {
		return(this.webApp);
	}

	/**
	 * Returns the project in which this storage supports
	 */
	protected IProject getProject() {
		return(this.project);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.IRuntimeDataStorage#load(org.eclipse.core.resources.IProject)
	 */
	public void load(IProject project) throws CoreException {
		this.project = project;
		
		// A storage that already holds a model, whether from the constructor or an earlier load(),
		// cannot be loaded again.
		if(this.webApp != null) {
			throw(
				new CoreException(
					new Status(
						Status.ERROR,
						CorePlugin.getPluginId(),
						"Project data storage has already been loaded."
					)
				)
			);
		}
		
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
		
		// Any failure from the controller, checked or unchecked, is wrapped in an ERROR
		// CoreException that keeps the cause and names the project.
		try {
			this.webApp = ctrl.getProjectWebApp(project);
		}
		catch(Exception e) {
			throw(
				new CoreException(
					new Status(
						Status.ERROR,
						CorePlugin.getPluginId(),
						"Error loading project web.xml.  Project: " + project.getName(),
						e
					)
				)
			);
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.IRuntimeDataStorage#store(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void store(IProgressMonitor monitor) throws CoreException {
		if(this.getWebApp() == null) {
			throw(new IllegalStateException("Project data store has not been initialized.  Call load() first."));
		}
		
		IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
		
		try {
			// Writes the in-memory model back for the stored project; edits made through
			// setParameterValue and removeParameter reach the project only through this call.
			ctrl.updateProjectWebApp(this.getProject(), this.getWebApp(), monitor);
		}
		catch(Exception e) {
			throw(
				new CoreException(
					new Status(
						Status.ERROR,
						CorePlugin.getPluginId(),
						"Error updating project web.xml.  Project: " + project.getName(),
						e
					)
				)
			);
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.IRuntimeDataStorage#setParameterValue(java.lang.String, java.lang.String, java.lang.String)
	 */
	public IStatus setParameterValue(String name, String value, String description) {
		if(this.getWebApp() == null) {
			throw(new IllegalStateException("Project data store has not been initialized.  Call load() first."));
		}
		
		// Unlike the state check above, failures while updating are reported as an ERROR status
		// instead of being thrown.
		try {
			this.getWebApp().updateParam(name, value, description);
		}
		catch(Exception e) {
			return(new Status(Status.ERROR, CorePlugin.getPluginId(), "Error updating context parameter value.", e));
		}
		
		return(Status.OK_STATUS);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.IRuntimeDataStorage#getParameterValue(java.lang.String)
	 */
	public String getParameterValue(String name) {
		if(this.getWebApp() == null) {
			throw(new IllegalStateException("Project data store has not been initialized.  Call load() first."));
		}
		
		// Returns null when no parameter has this name or when the parameter carries no value
		// element.
		ContextParam contextParam = this.getWebApp().getContextParam(name);
		if(contextParam != null) {
			ParamValue value = contextParam.getParamValue();
			if(value != null) {
				return(value.getValue());
			}
		}
		
		return(null);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.IRuntimeDataStorage#getParameterNames()
	 */
	public Collection<String> getParameterNames() {
		if(this.getWebApp() == null) {
			throw(new IllegalStateException("Project data store has not been initialized.  Call load() first."));
		}
		
		ContextParam contextParams[] = this.getWebApp().getContextParams();
		// With no parameters the shared immutable empty list is returned. Otherwise a new list
		// sized to the array holds the names in array order, e.g. parameters a and b give [a, b].
		if(contextParams.length == 0) {
			return(Collections.<String>emptyList());
		}
		
		Collection<String> names = new ArrayList<String>(contextParams.length);
		for(ContextParam cp : contextParams) {
			names.add(cp.getParamName().getValue());
		}
		return(names);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.ade.common.core.resources.IRuntimeDataStorage#removeParameter(java.lang.String)
	 */
	public IStatus removeParameter(String paramName) {
		if(this.getWebApp() == null) {
			throw(new IllegalStateException("Project data store has not been initialized.  Call load() first."));
		}

		// The looked-up entry is passed on even when the name is unknown; a null result from
		// removeContextParam becomes a WARNING status rather than an exception.
		ContextParam contextParam = this.getWebApp().getContextParam(paramName);
		
		ContextParam tmp = this.getWebApp().removeContextParam(contextParam);
		return(
			tmp != null ? 
			Status.OK_STATUS : 
			new Status(Status.WARNING, CorePlugin.getPluginId(), "Error removing context parameter \"" + paramName + "\"")
		);
	}

}

/*
 * Runs one validation pass over an application flow: it clears old markers, visits every flow
 * object, picks a validator for each through the factory that matches the object's kind, and lets
 * that validator add markers. Each validator it builds gets this object's flow and resource plus a
 * back reference, through which it looks up project variables and checks resource names. A
 * listener that throws on any property change stops the pass if a validator alters the flow.
 */
package com.jaltatia.sce.callflow.internal.validate;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.core.variables.IVariableInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class CallflowValidator extends AbstractValidator
{
	/**
	 * Maps a variable name to its IVariableInfo; the caller supplies it, and lookups cast the
	 * value.
	 */
	private Map projectVariables;
	/**
	 * Maps each resource type id to the names found in the project, filled lazily by resourceExist
	 * and kept for this validator's lifetime.
	 */
	private Map<String,Collection<String>> resourceNames;

	public CallflowValidator(IApplicationFlow flow, IResource resource, Map projectVariables) 
	{
		setApplicationFlow(flow);
		setResource(resource);
		
		this.projectVariables = projectVariables;
		resourceNames = new HashMap<String,Collection<String>>();
	}	
	
	protected IFlowObjectValidator getFlowObjectValidator(IFlowObject flowObject)
	{
		IValidatorFactory factory;
		IFlowObjectValidator validator = null;
		
		// An object with no factory, or no matching validator class, gets null and is skipped by
		// the visitor.
		if ((factory = ValidatorFactory.getValidatorFactory(flowObject)) != null) 
		{
			if ((validator = factory.getValidator(flowObject)) != null)
			{
				((AbstractFlowObjectValidator)validator).setApplicationFlow(getApplicationFlow());
				((AbstractFlowObjectValidator)validator).setFlowObject(flowObject);
				((AbstractFlowObjectValidator)validator).setResource(getFlowResource());
				((AbstractFlowObjectValidator)validator).setCallflowValidator(this);
			}
		}
		return validator;
	}
	
	public void validate() 
	{
		// One validation of the flow at a time, whatever thread runs it: each clears the markers
		// before it makes its own, and two at once lost a marker.
		try
		{
			// The flow resource is the scheduling rule; a CoreException from the run is rethrown
			// unchecked.
			ResourcesPlugin.getWorkspace().run(monitor -> validateFlow(), getFlowResource(), 0, null);
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	private void validateFlow() 
	{
		PropertyChangeListener listener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt) 
			{
				throw new IllegalStateException("Validator caused Callflow property change! [\"" + evt.getPropertyName() + "\"=\"" + 
						evt.getOldValue() + "\"-->\"" + evt.getNewValue() + "\"]");
			}
		};
		
		try 
		{
			getApplicationFlow().addPropertyChangeListener(listener);
			
			// Clearing happens inside the try, after the listener is attached, so the finally
			// still detaches the listener if clearing fails.
			removeAllMarkers();
			getApplicationFlow().visitAllFlowObjects(new IFlowObjectVisitor()
			{
				public boolean visit(IFlowObject flowObject) 
				{
					IFlowObjectValidator validator = getFlowObjectValidator(flowObject);
		
					if (validator != null)
					{
						validator.validate();
					}

					// Returning true keeps the visit going over every object.
					return true;
				}			
			});
		}
		finally
		{
			getApplicationFlow().removePropertyChangeListener(listener);
		}
	}
	
	IVariableInfo getVariable(String variableName)
	{
		return (IVariableInfo)projectVariables.get(variableName);
	}
	
	boolean resourceExist(String resourceName, String resTypeId)
	{
		Collection<String> names = resourceNames.get(resTypeId);
		
		if (names == null)
		{
			IJaltatiaResourceProvider provider = ResourceProviders.getProviderById(resTypeId);
			
			if (provider != null)
			{
				names = provider.getSortedResourceNames(getFlowResource().getProject());
			}
			else
			{
				names = Collections.emptySet();
			}
			
			resourceNames.put(resTypeId, names);
		}
		
		return names.contains(resourceName);
	}
}

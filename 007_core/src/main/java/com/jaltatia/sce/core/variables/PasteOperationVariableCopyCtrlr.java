package com.jaltatia.sce.core.variables;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Sub-class of VariableCopyController which handles logic particular to a paste operation
 *
 */
public class PasteOperationVariableCopyCtrlr extends VariableCopyController
{
	
	/**
	 * Initiate a request for user intervention in conflict resolution.
	 * @param sourceVariable The variable being resolved.
	 * @param targetProject the destination project.
	 * @return true to continue the copy -- false to abort
	 */
	public static boolean promptForUserConflictResolution(
			final IVariableInfo sourceVariable, final IProject targetProject )
	{
		// These three properties select the extension configuration; a missing property is passed
		// on as returned and may match no extension, which falls back to the default below.
		final String varType = getVariableProperty(sourceVariable, IVariableInfo.PROPERTY_ID_VARIABLE_TYPE );
		final String owner = getVariableProperty(sourceVariable, IVariableInfo.PROPERTY_ID_VARIABLE_OWNER);
		final String factory = getVariableProperty (sourceVariable, IVariableInfo.PROPERTY_ID_VARIABLE_FACTORY_ID);
		
		final VariableCopyController.ExtensionData ed = getExtensionData(varType, owner, factory);
		
		// A variable with no matching extension still gets a decision, using the default
		// configuration.
		final ExtensionData md = ed != null ? ed : ExtensionData.DEFAULT;
		
		final CopyAction actionPasteOperation = md.actionPasteOperation;
		
		// Returning false here cancels the copy, so a variable configured to be ignored on paste
		// is never offered for conflict resolution.
		if( actionPasteOperation ==  CopyAction.ignore )
		{
			return false;
		}
		
		if( actionPasteOperation == CopyAction.helperClass )
		{			
			// The helper is asked to resolve the conflict only when its own helper action is
			// ignore; any other helper action continues the copy without prompting.
			if( md.actionHelperClass == CopyAction.ignore )
			{
				try
				{
					final IVariableCopyHelper vch = md.newCopyHelper();
				
					return vch.promptForUserConflictResolution(sourceVariable, targetProject);
				}
				catch (CoreException e)
				{
					// If the helper cannot be loaded, the error is logged and the copy continues
					// rather than being cancelled.
					Log.log(IStatus.ERROR, "Error loading variable copy helper", e, CorePlugin.getPluginId() );//$NON-NLS-1$
					return true;
				}
			}				
			else
			{					
				return true;
			}
		}			
		else
		{
			return true;
		}
	}
	
	
	private final PasteOperation pasteOperation;
	
	/**
	 * Created lazily on the first ignored variable, so it stays null when every variable is
	 * copied.
	 */
	private Collection<ResourceReference> resourcesNotCopied;
	
	public PasteOperationVariableCopyCtrlr(
			final PasteOperation pasteOperation,
			final IVariableResourceProvider sourceProvider, 
			final IVariableResourceProvider targetProvider,
			final Set<ResourceReference> varReferences
			)
	{
		super(pasteOperation.getSourceProject(), sourceProvider,
				pasteOperation.getTargetProject(),targetProvider, varReferences );
		this.pasteOperation = pasteOperation;
	}

	
	/**
	 * @return resources(variables) not copied >OR< empty set if all required variables copied
	 */
	public Collection<ResourceReference> getResourcesNotCopied()
	{
		// Callers never receive null; when nothing was skipped they get the shared immutable empty
		// set.
		return resourcesNotCopied == null ? 
				Collections.<ResourceReference>emptySet() : resourcesNotCopied;
	}
	

	/**
	 * Determine if the variable should be copied during paste operation, based on its
	 * extension point configuration.  If the variable is configured to be ignored on
	 * paste operations, then the copy action is ignored. 
	 * 
	 * 1) Ignore      2) Copy      3) Helper Class (discretely decide -- or ignore) 
	 * @param variableRefPo ResourceReference of variable to be copied
	 * @param owner variable owner property
	 * @param factory variable factory id
	 * @param variableType variable type
	 * @param isSameProject true if source project == target project false if not
	 * @return -- copy action to apply 
	 */
	@Override
	CopyAction getCopyAction(
			final ResourceReference variableRefPo,
			final String owner, 
			final String factory, 
			final String variableType, 
			final boolean isSameProject )
			
	{
		LOGGER.debug("Varaible being copied from paste operation"); //$NON-NLS-1$
		PasteOperation.ResolutionAction ra = 
			pasteOperation.getConflictResolution(variableRefPo); 
			
		// The paste operation's own IGNORE resolution wins over the extension configuration, and
		// such variables are not added to resourcesNotCopied.
		if( ra == PasteOperation.ResolutionAction.IGNORE)
		{
			LOGGER.debug("Paste Operation claims variable had conflict resoluion of IGNORE.  Variable will not be copied.");
			
			return CopyAction.ignore;
		}
		
		final ExtensionData extensionData = getExtensionData(variableType, owner, factory); 
		
		final ExtensionData md = extensionData == null ? ExtensionData.DEFAULT : extensionData;

		if( extensionData == null )
		{
			LOGGER.debug("No extension found for varaible -- using default."); //$NON-NLS-1$
		}			
		
		final CopyAction action = md.actionPasteOperation;
		
		// Only variables skipped by configuration are recorded as not copied; helperClass and copy
		// actions are returned to the caller unchanged.
		if( action == CopyAction.ignore)
		{
			LOGGER.debug("Variable copy action configured as ignore...  not copying." ); //$NON-NLS-1$
			
			if(resourcesNotCopied == null)
			{				
				resourcesNotCopied = new HashSet<ResourceReference>();
			}
			
			resourcesNotCopied.add(variableRefPo);
		}
		
		return action;		
	}
}

package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.commands.SetPropertyCommand;
import com.jaltatia.sce.callflow.internal.flowitem.Assignment;

import org.eclipse.gef.commands.Command;

/**
 * Component which manages the updates to the model when assignment document objects are updated, 
 * for example when the variable that is assigned is renamed or deleted.
 */
class AssignmentPCEProcessor extends BaseFlowItemPCEProcessor {
	/**
	 * Handles deletion of document objects that are referenced by this Assignment.
	 */
	protected Command resourceDeleted(ProjectChangeEventEx event) {
		// The base class handles variable and field references first, so any language clearing is
		// chained after those updates.
		Command cmd = super.resourceDeleted(event);
		
		if (getFlowObject().getProperty("type").equals("set.language"))
		{
			if (event.isResourceType(false, "com.jaltatia.sce.languages"))
			{
				String langRef = getFlowObject().getProperty("lang");
				// An empty "lang" never matches, so items with no language selected are left
				// untouched and get no marker.
				if (langRef.length() != 0 && langRef.equals(event.getResourceName(false)))
				{
					createMarker("Language \"" + langRef + "\" has been deleted.");
					
					Command clearLangCmd = new SetPropertyCommand(getFlowObject(), "lang", null);
					// Chaining keeps the variable updates and the language clearing in one
					// command, so they undo together.
					if (cmd != null) cmd = cmd.chain(clearLangCmd);
					else cmd = clearLangCmd;
				}
			}
		}			
		return cmd;		
	}

	public AssignmentPCEProcessor() {
		enableVariableProcessing(Assignment.VARIABLE_REF_PROP_IDS, Assignment.FIELD_REF_PROP_IDS);
	}
}

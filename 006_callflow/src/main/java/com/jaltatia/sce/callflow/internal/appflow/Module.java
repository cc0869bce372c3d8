package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleOutParameter;
import com.jaltatia.sce.callflow.internal.flowitem.ModuleParameter;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.SCE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class models module instance objects.
 */
public class Module extends FlowNode implements IImplicitVariable {
	/**
	 * Indicates whether a module is a local or sub-dialog module
	 */
	public enum CallType {
		/**
		 * Unknown stands for a module with no stored call type.
		 */
		Unknown,
		Local,
		Subdialog
	}

	/**
	 * Used in the flow node property dictionary to store the key for the module ID
	 */
	public static final String MODULE_TYPE_ID = "ModuleTypeID";

    /**
     * Used in the flow node property dictionary to store whether this module is private
     */	
    public static final String PROP_PRIVATE_MODULE = "PrivateModule";   
    
    /**
     * Used in the flow node property dictionary to store local/sub-dialog type of this module
     */
    public static final String PROP_CALLTYPE_MODULE = "ModuleCallType";

    /**
     * Sets the version specific id of a module.
     *
     * @param moduleID version specific id of  the module
     */
    public void setModuleID(String moduleID) {
        setProperty(MODULE_TYPE_ID, moduleID);
    }

    /**
     * Gets the version specific id of module of the module.
     *
     * @return version specific id of the module
     */
    public String getModuleID() {
        return getProperty(MODULE_TYPE_ID);
    }
    
    /**
     * Indicates whether the module is private.
     *
     * @return true if the module is private; false otherwise
     */
    public boolean isPrivate() {
        // Anything other than "true", ignoring case, reads as not private, including an empty
        // property.
        return Boolean.valueOf(getProperty(PROP_PRIVATE_MODULE)).booleanValue();
    }
    
    /**
     * Sets whether the module is private.
     *
     * @param isPrivate true for a private module
     */
    public void setPrivate(boolean isPrivate) {
        setProperty(PROP_PRIVATE_MODULE, String.valueOf(isPrivate));
    }
    
    /**
     * Sets the CallType of a module.
     *
     * @param type the call type (local or subdialog)
     */
    public void setCallType(CallType type) {
    	// Stores the constant name, such as "Local", which getCallType turns back with valueOf.
    	setProperty(PROP_CALLTYPE_MODULE, String.valueOf(type));
    }
    
   /**
    * Gets the call type of module.
    *
    * @return the call type (local or subdialog)
    */
    public CallType getCallType()  {
    	String s = getProperty(PROP_CALLTYPE_MODULE);
    	
		// An empty property means Unknown; any other text not naming a constant makes valueOf
		// throw IllegalArgumentException.
		if (s.length() > 0)
			return  CallType.valueOf(getProperty(PROP_CALLTYPE_MODULE));
		else 
			return CallType.Unknown;
    }
	
	
	/**
	 * Get a resource reference to the implicit variable associated with 
	 * this module instance.
	 *
	 * @return A resource reference to the variable's name
	 */
	public ResourceReference getImplicitVariableReference() {
		// The module's name doubles as the name of its implicit variable.
		return new ResourceReference(getProperty("Name"), "com.jaltatia.sce.variables");
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<ResourceReference> getResourceReferences() {
        Set<ResourceReference> refs = super.getResourceReferences();
        if (refs == null) {
            // Capacity 1 is enough when only the implicit variable is added.
            refs = new LinkedHashSet<ResourceReference>(1);
        }
        refs.add(getImplicitVariableReference());
        return refs;
	}	
		
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Overridden to specify additional parameters for the module 
	 * output variable.
	 * </p>
	 */
	public String getVariableType() {
		return "com.jaltatia.sce.callflow.ui.moduleOutput";
	}

	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Overridden to specify additional parameters for this
	 * module output variable.
	 * </p>
	 */	
	public String[] getFields() {
		List<String> outputs = new ArrayList<String>();
		// Assumes node details exist; a module without them fails here.
		Iterator<IFlowItem> iter = getNodeDetails().childIterator();
		
		while (iter.hasNext()) {
			IFlowItem child  = iter.next();
			String name = child.getProperty("Name");
			// Unnamed parameters cannot be variable fields and are skipped.
			if (name.length() == 0)
				continue;
			// A ModuleParameter counts as output only when IsInput is exactly "false"; every
			// ModuleOutParameter counts.
			if (child instanceof ModuleParameter && child.getProperty("IsInput").equals("false")) {
				outputs.add(name);
			} else if (child instanceof ModuleOutParameter) {
				outputs.add(name);
			}
		}
		// Returns null, not an empty array, when the module has no named outputs.
		return outputs.isEmpty()?null:outputs.toArray(SCE.EMPTY_STRING_ARRAY);
	}

	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Overridden to specify additional parameters for this module 
	 * output variable.
	 * </p>
	 */	
	public String getVariableName() {
		return getProperty("Name");
	}
		
			
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		if (pasteOperation != null) {
			String oldName = getVariableName();
			ResourceReference ref = new ResourceReference(oldName, "com.jaltatia.sce.variables");
			String newName =
				pasteOperation.getResourceName(
						ref);
			// The name is changed only when the paste renamed the variable, so unchanged pastes
			// fire no property change.
			if (!newName.equals(ref.getName())) {
				setProperty("Name", newName);
			}
		}
	}							
}

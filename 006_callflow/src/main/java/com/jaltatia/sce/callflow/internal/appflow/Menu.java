/*
 * Menu node in the application flow that also acts as an implicit variable named by its Name
 * property. It adds that variable to the resource references the node needs and exposes the names
 * from its node details as the variable's fields. It also follows variable renames made during
 * paste.
 */
package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.sce.callflow.ICacheablePage;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.ISlotFieldProvider;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.SCE;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Flow node that models a Menu element in a Callflow.
 */
public class Menu extends FlowNode implements ICacheablePage, IImplicitVariable{
   public static final String PROP_RECORD_UTTERANCE = "recordUtterance";
   public static final String PROP_COLLECT_MARK = "collectMark";

   /**
	 * Gets a resource reference to the implicit variable associated with 
	 * this menu instance.
	 *
	 * @return A resource reference to the variable's name
	 */
	public ResourceReference getImplicitVariableReference() {
		return new ResourceReference(getProperty("Name"), "com.jaltatia.sce.variables");
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<ResourceReference> getResourceReferences() {
        Set<ResourceReference> refs = super.getResourceReferences();
        if (refs == null) {
            // A one-element set is started when the inherited lookup returns null, so the implicit
            // variable is still reported.
            refs = new LinkedHashSet<ResourceReference>(1);
        }
        refs.add(getImplicitVariableReference());
        return refs;
	}	
		
	/**
	 * {@inheritDoc}
	 */
	public String getVariableType() {
		return "com.jaltatia.sce.callflow.menu";
	}


	/**
	 * {@inheritDoc}
	 */
	public String[] getFields() {
		// Requires node details that implement ISlotFieldProvider; non-slot names come first,
		// followed by slot names.
		ISlotFieldProvider slotProvider = (ISlotFieldProvider) getNodeDetails();
	    Set<String> fields = slotProvider.getNonSlotNames();
	    fields.addAll(slotProvider.getSlotNames());
	    return fields.toArray(SCE.EMPTY_STRING_ARRAY);	
	}
	

	/**
	 * {@inheritDoc}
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
			// Name is changed only when the paste operation reports a different name for the
			// variable reference.
			if (!newName.equals(ref.getName())) {
				setProperty("Name", newName);
			}
		}
	}							
}

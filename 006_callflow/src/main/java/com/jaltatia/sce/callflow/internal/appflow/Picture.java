/*
 * Models a flow node that declares an implicit variable named by its "Name" property, typed
 * "picture_var" with no fields, and adds a reference to that variable to the resource references
 * the base node reports.
 */
package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.sce.callflow.ICacheablePage;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.ResourceReference;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * BAVL implementation of the Picture node.
 *
 */
public class Picture extends FlowNode implements ICacheablePage, IImplicitVariable {		

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IImplicitVariable#getImplicitVariableReference()
	 */
	public ResourceReference getImplicitVariableReference() {
		return new ResourceReference(getProperty("Name"),
				"com.jaltatia.sce.variables");
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.internal.appflow.FlowNode#getResourceReferences()
	 */
	public Set<ResourceReference> getResourceReferences() {
		Set<ResourceReference> refs = super.getResourceReferences();
		// The base class may report no references at all; a small insertion-ordered set is then
		// created so the variable reference can still be returned.
		if (refs == null) {
			refs = new LinkedHashSet<ResourceReference>(1);
		}		
		// Built fresh from the current "Name" on each call, so a renamed node reports its new
		// variable.
		refs.add(getImplicitVariableReference());
		return refs;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IImplicitVariable#getVariableType()
	 */
	public String getVariableType() {
		return "picture_var";
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IImplicitVariable#getFields()
	 */
	public String[] getFields() {
		// Null rather than an empty array, so callers of getFields must handle null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.callflow.IImplicitVariable#getVariableName()
	 */
	public String getVariableName() {
		return getProperty("Name");
	}

	
}

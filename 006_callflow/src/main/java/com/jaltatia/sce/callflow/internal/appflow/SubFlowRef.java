/*
 * Models a node that calls another flow; its resource references name that subflow, taken from the
 * "flowID" property, instead of the base node's references.
 */
package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.sce.core.ResourceReference;

import java.util.HashSet;
import java.util.Set;

/**
 * BAVL implementation of the SubFlow Reference node.
 * 
 */
public class SubFlowRef extends FlowNode {

	public static final String PROP_FLOW_NAME = "flowID"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.sce.callflow.internal.appflow.FlowNode#getResourceReferences()
	 */
	public Set<ResourceReference> getResourceReferences() {
		String flowName = getProperty(PROP_FLOW_NAME);
		// An empty name falls back to the base references; a non-empty one replaces them with a
		// single subflow reference.
		if (flowName.length() != 0) {
			Set<ResourceReference> tmp = new HashSet<ResourceReference>();
			tmp.add(new ResourceReference(flowName,
					"com.jaltatia.sce.callflow.subflow"));
			return tmp;			
		}
		return super.getResourceReferences();

	}

}

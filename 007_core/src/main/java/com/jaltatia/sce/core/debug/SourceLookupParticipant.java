package com.jaltatia.sce.core.debug;

import com.jaltatia.sce.core.debug.model.FlowStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

/**
 * This is the source lookup participant. It uses the stack frame to get the source of the current
 * highlight flow model component.
 */

public class SourceLookupParticipant extends AbstractSourceLookupParticipant {

	/**
	 * Required getSourceName method.
	 *  
	 * @param object The current stack frame.
	 * @return The source name.
	 */
	public String getSourceName(Object object) throws CoreException {
		// Objects other than flow stack frames get null, meaning this participant has no source
		// for them.
		if (object instanceof FlowStackFrame)
			return ((FlowStackFrame) object).getSourceName();

		return null;
	}
}

package com.jaltatia.sce.core.debug;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * This is the source lookup director for the SCE.
 * 
 */
public class SourceLookupDirector extends AbstractSourceLookupDirector {
	
	/**
	 * Initialize participants.
	 */
	public void initializeParticipants() {
		// A single participant resolves source names from flow stack frames.
		addParticipants(new ISourceLookupParticipant[] {new SourceLookupParticipant()});		
	}
}

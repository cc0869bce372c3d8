package com.jaltatia.sce.callflow.internal;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.event.EventType;
import com.jaltatia.sce.core.IResourceCopyProcessor;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Pastes callflow event types into a target project. Events are matched by name only, so a paste
 * adds missing events and never changes one that already exists.
 */
public class EventCopyProcessor implements IResourceCopyProcessor {
    private static final Logger LOGGER = Logger.getLogger(EventCopyProcessor.class);
    
	public static final String RESOURCE_TYPE_EVENTS = "com.jaltatia.sce.callflow.events";

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.IResourceCopyProcessor#preparePasteOperation(com.jaltatia.sce.core.PasteOperation)
	 */
	public void preparePasteOperation(PasteOperation pasteOperation) {
		/* 
		 * Nothing to do here.  EventTypes in project are never conflicting (if the
		 * EventType does not exist in the target they are added, if it does, then no
		 * change is made to the object.  This logic is handled in the paste job)
		 */
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.IResourceCopyProcessor#createPasteJob(com.jaltatia.sce.core.PasteOperation)
	 */
	public void createPasteJob(PasteOperation pasteOperation) {
		// Collect all event references of the operation into a single paste job.
		PasteOperation.PasteJob eventCopyJob = new EventCopyJob();
		// The operation's references can be of other resource types. Only references typed
		// RESOURCE_TYPE_EVENTS go into this job.
		Set<ResourceReference> references = pasteOperation.getResourceReferences();

		// Add every referenced event to the job
		for (ResourceReference ref : references) {
		    if (ref.getType().equals(EventCopyProcessor.RESOURCE_TYPE_EVENTS)) {
		        eventCopyJob.addResourceReferenceToJob(ref);
		    }
		}
        // The job is added even when no event references matched. Its execute then adds nothing
        // and reports 0 of 0.
        pasteOperation.addJob(eventCopyJob);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.IResourceCopyProcessor#postPasteOperation(com.jaltatia.sce.core.PasteOperation)
	 */
	public void postPasteOperation(PasteOperation pasteOperation) {
	}

	
	/**
	 * One instance per paste operation. It holds every event reference of that operation and
	 * writes them all into the target's main flow.
	 */
	private static class EventCopyJob extends PasteOperation.PasteJob {
	    EventCopyJob() {
	        super("Events Copy");
	    }
	    
        protected void checkPreconditions(Set<ResourceReference> conflicts, Set<ResourceReference> notExisting) {
            // There are no preconditions to check.  All events are copied or left as is (existing events 
            // are never modified).
        }
    
        
        /* (non-Javadoc)
         * @see org.eclipse.core.commands.operations.IUndoableOperation#execute(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
         */
        public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            Set<ResourceReference> references = getResourceReferences();
            ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
        
            IProject target = getPasteOperation().getTargetProject();
            // Events are always written into the target project's "main" flow file, whatever flow
            // the copied events came from.
            IFile mainFlowFile = ctrlr.getProjectFlowFile(target, "main");
            
            // Stays null if leasing throws, so the finally block releases only a lease that was
            // actually obtained.
            IApplicationFlow flow = null;
            try {
                LOGGER.debug("Copying events to target project: " + target.getName());
                flow = ctrlr.leaseApplicationFlow(mainFlowFile);
                if (ctrlr.hasExclusiveApplicationFlowLease(mainFlowFile)) {
                    throw new ExecutionException("Target callflow does not appear to be open.  Invalid paste target?", null);
                }
                
                Collection<IEventType> eventTypes = flow.getEventTypes();
                // Existing names are collected once so each reference is a set lookup. Duplicate
                // names in the target collapse into one entry.
                Set<String> eventNames = new HashSet<String>(eventTypes.size());
                
                for (IEventType event : eventTypes) {
                    eventNames.add(event.getProperty("Name"));    
                }
                
                // Copy the event types that do not exist yet into the target.
                int eventsAdded = 0, eventsCopied = 0;
                // eventsCopied counts every event reference and eventsAdded only the new names.
                // For example, 5 references of which 2 already exist log "added 3 new events of
                // 5".
                for (ResourceReference ref : references) {
                    if (ref.getType().equals(EventCopyProcessor.RESOURCE_TYPE_EVENTS)) {
                        ++eventsCopied;
                        if (!eventNames.contains(ref.getName())) {
                            // The new event carries only its Name. No other property of the source
                            // event is copied.
                            IEventType et = new EventType();
                            et.setProperty("Name", ref.getName());
                            flow.addEventType(et);
                            LOGGER.debug("Adding event \"" + ref.getName() +  "\", which did not exist in target callflow.");
                            ++eventsAdded;
                        }
                    }
                }
                LOGGER.info("Event copy job added " + eventsAdded + " new events of " + eventsCopied + ". (Events not added already existed in the target flow).");
            } catch (Exception e) {
                LOGGER.error("Event copy job failed with exception.", e);
                return new Status(IStatus.ERROR, CallflowPlugin.getPluginId(), 0, "Error copying event type to target callflow.", e);
            } finally {
                // The lease is released on both success and failure paths.
                if (flow != null) {
                    ctrlr.releaseApplicationFlow(flow, mainFlowFile);
                }
            }
            
            return Status.OK_STATUS;
        }
    
        
        /* (non-Javadoc)
         * @see org.eclipse.core.commands.operations.IUndoableOperation#undo(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
         */
        public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            // Undo is not supported for this job.
            return null;
        }	    
	} // End class EventCopyJob
}

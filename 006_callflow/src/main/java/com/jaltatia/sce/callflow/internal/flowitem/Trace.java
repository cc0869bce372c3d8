package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

/**
 * Defines a trace element in CallFlow document
 *
 */
public class Trace extends FlowItem {

	/**
	 * Trace priority: fatal
	 */
	public static final String TRACE_PRIORITY_FATAL = "fatal";
	
	/**
	 * Trace priority: error
	 */
	public static final String TRACE_PRIORITY_ERROR = "error";
	
	/**
	 * Trace priority: warning
	 */
	public static final String TRACE_PRIORITY_WARN = "warn";
	
	/**
	 * Trace priority: info
	 */
	public static final String TRACE_PRIORITY_INFO = "info";
	
	/**
	 * Trace priority: debug
	 */
	public static final String TRACE_PRIORITY_DEBUG = "debug";
	
	/**
	 * Valid trace priorities.
	 */
	public static final String[] TRACE_PRIORITIES = { TRACE_PRIORITY_FATAL, TRACE_PRIORITY_ERROR, TRACE_PRIORITY_WARN, TRACE_PRIORITY_INFO, TRACE_PRIORITY_DEBUG };
	/**
	 * Property ID of the trace text
	 */
	public static final String PROP_TRACE_TEXT = "trace.text";
	
    /**
     * Property ID of the name of the variable used.
     */
    public static final String PROP_TRACE_VAR_ID = "trace.varId";

    /**
     * Property ID of the name of the struct field of the variable to use as the trace text
     */
    public static final String PROP_TRACE_VAR_FIELD_ID = "trace.fieldId";
	
	/**
	 * Property ID of the trace priority
	 */
	public static final String PROP_TRACE_PRIORITY = "trace.priority";
	
	
    /**
     * Gets the reference to the resource the flow item this trace refers to.
     * Returns the resource reference for the selected trace variable if it exists
     * OR Returns null if no trace variable is selected.
     *
     * @see FlowItem#getResourceReference()
     * @return A {@link ResourceReference} object or null if no trace variable is selected.
     */
    public ResourceReference getResourceReference() {
    	// Only the trace variable counts as a reference; literal trace text and the struct field
    	// name refer to no resource.
    	return getVariableReference(PROP_TRACE_VAR_ID);
    }
    
	/**
	 * @see FlowItem#updatePostPasteReferences(PasteOperation)
	 */
	public void updatePostPasteReferences(PasteOperation pasteOperation) {
		// After a paste, the trace variable is remapped to its pasted name; the field name is left
		// unchanged.
		updatePostPasteVariableReference(pasteOperation, PROP_TRACE_VAR_ID);
	}
}

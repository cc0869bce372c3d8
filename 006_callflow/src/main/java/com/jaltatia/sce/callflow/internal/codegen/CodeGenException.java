/*
 * Checked exception for code-generation failures that can carry the flow object that caused the
 * error, so callers can name that item in reports.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.IFlowObject;

/**
 * <code>CodeGenException.java</code>
 * 
 * This class is used to specify the errors that can happen during code generation.
 * 
 * 
 */
public class CodeGenException extends Exception {

    private static final long serialVersionUID = -2504701701492863887L;

    /**
     * Set only by the first constructor or the setter; otherwise null, and callers check for null
     * before using it.
     */
    private IFlowObject problemItem = null;
    
    public CodeGenException(IFlowObject problemItem, String message) {
        super(message);
        this.problemItem = problemItem;
    }
    
    public CodeGenException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public CodeGenException(Throwable cause) {
        super(cause);
    }
    
    public IFlowObject getProblemItem() {
        return problemItem;
    }
    
    public void setProblemItem(IFlowObject problemItem) {
        this.problemItem = problemItem;
    }
}

package com.jaltatia.sce.callflow.internal.codegen;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>DisconnectCodeGenerator.java</code>
 * 
 *  This class manages the code generation for the <code>Disconnect</code> class.
 *
 */
class DisconnectCodeGenerator extends FlowNodeGenerator {
    
    /**
     * The orphan check in generate looks for this name in an existing file.
     */
    private static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.Disconnect";
    
    public DisconnectCodeGenerator() {
        setParentClassName(PARENT_CLASS_NAME);
    }

    /**
     * Generate the declaration for the disconnect class.
     * @return StringBuilder with class declaration.
     */
    protected StringBuilder generateNewClassDecl() throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        
        sb.append("/**");
        sb.append("\n * Class that disconnects the call and allows any post-call processing and cleanup.");
        sb.append("\n * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n */");
        sb.append("\npublic class ");
        sb.append(getFlowNodeName());
        sb.append(" extends ");
        sb.append(getParentClassName());
        sb.append(" {");
        
        return sb;
    }

    /**
     * This method updates the contents of the disconnect java file.
     * 
     * @param progressMonitor
     * @throws CodeGenException
     */
    protected void generateUpdatedFile(IProgressMonitor progressMonitor) throws CodeGenException  {
    	// The task count of 5 matches the five worked(1) calls below.
    	final int numTasks = 5;
        progressMonitor.beginTask("Updating " + getFlowNodeName() + " contents", numTasks);

        //replaceMethod is used to replace these methods
        replaceMethod("public", "java.util.Collection", "getEvents", generateGetEvents());
        progressMonitor.worked(1);
        
        replaceMethod("public", "java.util.Collection", "getPrompts", generateGetPrompts());
        progressMonitor.worked(1);
        
        replaceMethod("public", "java.util.Collection", "getTrackingActions", generateGetTrackingActions());
        progressMonitor.worked(1);
        
        replaceMethod("public", "java.util.Collection", "getOutputParams", generateGetOutputParams());
        progressMonitor.worked(1);
        
        // The searched method name is spelled "isPreferedPath". Existing files are matched on this
        // exact spelling.
        replaceMethod("public", "String", "isPreferedPath", generateIsPreferredPath());
        progressMonitor.worked(1);
    }
}

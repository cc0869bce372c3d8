/*
 * Generates the AppRoot class, the application's root document. For a new file it emits a Javadoc
 * header with the generation timestamp and a declaration extending com.jaltatia.sce.runtime.Root.
 * On every run, generateUpdatedFile rewrites the constructor and then the getLinks, getProperties,
 * getEvents and getAutoFlush methods, in that order. An OnDisconnect item is written as a runtime
 * OnDisconnect built from the referenced node's URL mapping.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.internal.flowitem.OnDisconnect;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>AppRootCodeGenerator.java</code>
 * 
 *  This class controls the code generation of the <code>AppRoot</code> class, 
 *  which is used as the root document for an application.
 *  
 */
class AppRootCodeGenerator extends FlowNodeGenerator {

    /**
     * Generate the declaration for the application root class.
     * @return StringBuilder with class declaration.
     */
    protected StringBuilder generateNewClassDecl() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("/**");
        sb.append("\n * This is the root document for the application.  It defines the links and grammars");
        sb.append("\n * that are \"global\" for the application.<br>");
        sb.append("\n * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n */");
        // The class name is hard-coded here and must stay in step with getFlowNodeName, which
        // returns the same "AppRoot".
        sb.append("\npublic class AppRoot extends com.jaltatia.sce.runtime.Root {");
        
        return sb;
    }
    
    @Override
    protected String getFlowNodeName() {
        return "AppRoot";
    }
    
    @Override
    protected void generateConstructorBody(StringBuilder sb) {
    }
    
    /**
     * Update the constructor and methods of the application root class
     * @throws CodeGenException
     */
    protected void generateUpdatedFile(IProgressMonitor progressMonitor) throws CodeGenException {
        // Five units of work, one for each replace step below; adding or removing a step means
        // changing this count.
        progressMonitor.beginTask("Updating AppRoot contents", 5);

        replaceConstructor();
        progressMonitor.worked(1);
        
        // The modifiers, return type and name passed here identify the method to swap out, so they
        // must match the generated signature.
        replaceMethod("public", "java.util.Collection", "getLinks", generateGetLinks());
        progressMonitor.worked(1);

        replaceMethod("public", "java.util.Collection", "getProperties", generateGetProperties());
        progressMonitor.worked(1);

        replaceMethod("public", "java.util.Collection", "getEvents", generateGetEvents()); 
        progressMonitor.worked(1);

        replaceMethod("public", "boolean", "getAutoFlush", generateGetAutoFlush());
        progressMonitor.worked(1);
    }
    
    @Override
    protected StringBuilder generateNewOnDisconnect(OnDisconnect onDisconnect) {

        StringBuilder sb = new StringBuilder();
        
        sb.append("new com.jaltatia.sce.runtime.OnDisconnect(\"");
        // The reference object must be an IAppFlowNode or this cast throws. The result is a
        // statement such as new com.jaltatia.sce.runtime.OnDisconnect("<mapping>", false); with
        // the mapping text in quotes.
        sb.append(buildUrlMapping( (IAppFlowNode)onDisconnect.getReferenceObject() ));
        sb.append("\", false);");
        
        return sb;
    }

}

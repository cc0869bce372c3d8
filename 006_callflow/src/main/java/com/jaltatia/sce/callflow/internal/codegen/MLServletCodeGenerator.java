package com.jaltatia.sce.callflow.internal.codegen;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>MLServletCodeGenerator.java</code>
 * 
 *  This class manages the code generation for the <code>MLServlet</code> class.
 *
 */
class MLServletCodeGenerator extends FlowNodeGenerator {

    /**
     * This is protected, so subclasses may use it. The orphan check in generate looks for this
     * name in an existing file.
     */
    protected static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.MLServlet";
    
    public MLServletCodeGenerator() {
        setParentClassName(PARENT_CLASS_NAME);
    }
    
    /**
     * Generate the declaration for the MLServlet class.
     * @return StringBuilder with class declaration.
     */
    protected StringBuilder generateNewClassDecl() throws CodeGenException {
        
        StringBuilder sb = new StringBuilder();
        
        sb.append("/**");
        sb.append("\n * A basic servlet which allows a user to define custom VXML code");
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
    
    protected void generateUpdatedFile(IProgressMonitor progressMonitor) throws CodeGenException  {

        // This is checked again here because, for a new file, the skeleton exists only in the
        // buffer and not yet on disk.
        boolean isExistingFile = getSourceFile().exists();
        // The task count is 2 for an existing file and 3 for a new one, since only a new file gets
        // the extra markupLanguageGeneration step.
        int numTasks = isExistingFile ? 2 : 3;
        progressMonitor.beginTask("Updating " + getFlowNodeName() + " contents", numTasks);

        /**
         * If this is a new file, then we generate the markupLanguageGeneration method also.
         */
        if (!isExistingFile) {
            replaceMethod("public", "void", "markupLanguageGeneration", generateMarkupLanguageGeneration());
            progressMonitor.worked(1);
        }
        
        replaceMethod("public", "com.jaltatia.sce.runtime.Submit", "getSubmit", generateGetSubmit());
        progressMonitor.worked(1);
        
        replaceMethod("public", "String", "isPreferedPath", generateIsPreferredPath());
        progressMonitor.worked(1);
    }
    
	/*********************************************************
	 * 
	 *             Methods that generate methods
	 *             
	 *********************************************************/

    /**
     * This method generates the implementation for the markupLanguageGeneration method.
     * This method allows for custom VXML development.
     * This method is invoked after the application document is started and the
     * form is started (<vxml> and <form> for vxml).  Here you can generate markup language,
     * and alter the Submit object by adding additional items to submit and changing whether 
     * the submit does a get or post.  After this method completes the Submit is generated and 
     * the form is ended and the application document is ended (</form> and </vxml> for vxml).
     * There is no need to invoke the super implementation when overriding this method.
     * 
     * You may want to check the user agent in the HTTP request header to determine whether
     * to generate HTML or VXML.
     * 
     * @return StringBuilder with code
     */
	private StringBuilder generateMarkupLanguageGeneration() {
		StringBuilder sb = new StringBuilder();
		
		sb.append ("/**");
		sb.append("\n\t * This method allows for custom VXML development.");
		sb.append("\n\t * This method is invoked after the application document is started and the");
		sb.append("\n\t * form is started (<vxml> and <form> for vxml).  Here you can generate markup language,");
		sb.append("\n\t * and alter the Submit object by adding additional items to submit and changing whether ");
		sb.append("\n\t * the submit does a get or post.  After this method completes the Submit is generated and ");
		sb.append("\n\t * the form is ended and the application document is ended (</form> and </vxml> for vxml).");
		sb.append("\n\t * There is no need to invoke the super implementation when overriding this method.");
		sb.append("\n\t * ");
		sb.append("\n\t * You may want to check the user agent in the HTTP request header to determine whether");
		sb.append("\n\t * to generate HTML or VXML.");
		sb.append("\n\t * ");
		sb.append("\n\t * @param out Print Stream that markup language should be written to.");
		sb.append("\n\t * @param submit The submit object.  You can add items to the submit list and change wether it is a get or post.");
		sb.append("\n\t * @param mySession the session object which allows access to all session variables.");
		sb.append("\n\t *");
		// The generated comment's promise holds only while generateUpdatedFile keeps skipping this
		// method for existing files.
		sb.append("\n\t * The code generator will *** NOT *** overwrite this method in the future.");
		sb.append ("\n\t * ");
		sb.append (getGeneratedTimestampString());
		sb.append ("\n\t */");
		sb.append("\n\tpublic void markupLanguageGeneration(java.io.PrintStream out, com.jaltatia.sce.runtime.Submit submit, com.jaltatia.sce.runtimecommon.SCESession mySession) {");
		sb.append("\n");
		sb.append("\n\t\t// TODO: Add your code here!");
		sb.append("\n");
		sb.append("\n\t}");
		return sb;
	}

}

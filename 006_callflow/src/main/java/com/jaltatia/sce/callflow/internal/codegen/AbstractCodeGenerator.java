package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.core.codegen.CodeGen;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>AbstractCodeGenerator.java</code>
 * 
 *  Base class for code generators that build regular Java classes.
 *
 */
abstract class AbstractCodeGenerator {

    private IApplicationFlow applicationFlow;
    
    private IProject project;
    
    private StringBuilder fileBuffer;
    
    private String parentClassName;

    /**
     * @see #setFileBuffer(StringBuilder)
     * @return The file contents being editted.
     */
    public StringBuilder getFileBuffer() {
        return fileBuffer;
    }
    
    /**
     * @param fileBuffer The file contents being editted.
     */
    public void setFileBuffer(StringBuilder fileBuffer) {
        this.fileBuffer = fileBuffer;
    }
    
    /**
     * @return Returns the project.
     */
    public IProject getProject() {
        return project;
    }

    
    /**
     * @param project The project to set.
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    
    /**
     * @see #setApplicationFlow(IApplicationFlow) 
     * @return Returns the applicationFlow.
     */
    public IApplicationFlow getApplicationFlow() {
        return applicationFlow;
    }

    
    /**
     * @see #getApplicationFlow()
     * @param applicationFlow The applicationFlow to set.
     */
    public void setApplicationFlow(IApplicationFlow applicationFlow) {
        this.applicationFlow = applicationFlow;
    }
    

    /**
     * @param parentClass Name of the parent class if this is an extension
     */
    public void setParentClassName(String parentClass) {
        this.parentClassName = parentClass;
    }
    
    public String getParentClassName() {
        return parentClassName;
    }
    
    /**
     * Gets the name of the class that will be created by the code generation sequence.
     * 
     * @return name of class
     */
    protected abstract String getClassName();
    
    /**
     * Gets the package name that the class generated in the code generation 
     * sequence will be generated into.
     * 
     * @return name of package
     */
    protected abstract String getFlowPackage();
    
    /**
     * Generates the class declaration code.  This method defines the type and name of the class
     * and includes any extends and implements information.
     * 
     * @return StringBuilder with class declaration code
     * @throws CodeGenException
     */
    protected abstract StringBuilder generateNewClassDecl() throws CodeGenException;

    
    /**
     * Generates the fields that need to be defined for the class
     * 
     * @return StringBuilder with code
     */
    protected abstract StringBuilder generateNewClassFields();
    
    /**
     * Generates the new constructor for the class
     * 
     * @return StringBuilder with constructor code
     * @throws CodeGenException
     */
    protected abstract StringBuilder generateNewConstructor() throws CodeGenException;

    /**
     * Gets the list of imports that are needed by the generated flow node class
     * 
     * @return an array of import statements
     */
    protected abstract String[] getImports();
    
    /**
     * Generate the file contents for the class.
     * This method is called after the file buffer has been loaded or created.
     * 
     * @param monitor
     * @throws CodeGenException
     */
    protected abstract void generateUpdatedFile(IProgressMonitor monitor) throws CodeGenException;
    
    
    /**
     * Generate the contents for this file.  This method is called immediately before the file contents
     * are save.
     * 
     * Defaults to call <code>generateUpdatedFile</code>
     * 
     * @param monitor Progress monitor to check for cancellation
     * @throws CodeGenException
     */
    protected void generateFileContents(IProgressMonitor monitor) throws CodeGenException {
        generateUpdatedFile(monitor);
    }
    
    /**
     * Get the source file that will be updated or created.
     * 
     * @return Source code file.
     *              
     */
    protected abstract IFile getSourceFile();


    /**
     * Generate the java file contents for a new flow node class
     * @param monitor
     * @return StringBuilder with the complete class definition
     * @throws CodeGenException
     */
    protected StringBuilder generateClassDefinition(IProgressMonitor monitor) throws CodeGenException {
        // The parts are appended in a fixed order: package, imports, declaration, fields,
        // constructor, then the closing brace. Each section after the imports is followed by a
        // blank line, so later text searches in the buffer find the pieces kept apart.
        StringBuilder sb = new StringBuilder();
        
        // package statement
        sb.append(generateNewPackage());
        
        // imports
        sb.append(generateNewImports());
        sb.append("\n\n");
        
        // class declaration
        sb.append(generateNewClassDecl());
        sb.append("\n\n");
        
        // class fields
        sb.append(generateNewClassFields());
        sb.append("\n\n");
        
        // constructor
        sb.append(generateNewConstructor());
        sb.append("\n\n");
        
        // closing brace for class
        sb.append("}\n");
        // The result holds only the skeleton. Method bodies are added afterwards by
        // generateFileContents, working on this same buffer.
        return sb;
    }

    /**
     * Generate the java package statement for this class.
     * @return StringBuilder with the package statement.
     */
    private StringBuilder generateNewPackage() throws CodeGenException {
        StringBuilder sb = new StringBuilder ("package ");
        sb.append(getFlowPackage());
        sb.append(";");
        
        return sb;
    }

    
    /**
     * Generate the java imports statements for this class.
     * @return StringBuilder with the import statements.
     */
    private StringBuilder generateNewImports() throws CodeGenException {
        StringBuilder sb = new StringBuilder ();
        
        // A null array from getImports is allowed and produces no import lines.
        String[] importStrs = getImports();
        
        // Each import string is written as given and terminated with ';'. For example,
        // "java.util.List" becomes "\nimport java.util.List;".
        for (int i = 0; importStrs != null && i < importStrs.length; i++) {
            sb.append("\nimport ");
            sb.append(importStrs[i]);
            sb.append(';');
        }

        return sb;
    }
    
    /**
     * Generate the code for this class.
     * 
     * @param progressMonitor <code>IProgressMonitor</code>
     * @throws CoreException
     * @throws CodeGenException
     * @see #generateUpdatedFile(IProgressMonitor)
     */
    public void generate(IProgressMonitor progressMonitor) throws CoreException, IOException, CodeGenException {
        // An existing file is loaded and edited in place, so hand-written code outside the
        // replaced methods and blocks survives. A missing file is built from the class skeleton.
        IFile sourceCode = getSourceFile();
        if (sourceCode.exists()) {
            // existing file
            this.setFileBuffer(CodeGen.loadFile(sourceCode));
        } else {
            // new file
            this.setFileBuffer( generateClassDefinition(progressMonitor));
        }

        // For an existing file, this check guards against a file left from a different node type.
        // If the configured parent class name appears nowhere in the loaded text, generation stops
        // before anything is overwritten. A new skeleton passes whenever its declaration names the
        // parent. Generators with no parent name skip the check.
        if ( getParentClassName() != null
                && getParentClassName().length() > 0
                && fileBuffer.indexOf(getParentClassName()) == -1) {
                throw new CodeGenException(
                            "Error generating code in an existing Java class file with the same name. "
                            + "The existing Java class file may be an orphan of a different class type. "
                            + "You must remove or rename the Java class file or redo the flow node with a "
                            + "different name to correct the code generation error.",
                            null);
        }
        // Contents are generated before the write. A CodeGenException thrown here leaves the file
        // on disk unchanged.
        generateFileContents(progressMonitor);
        // The buffer is encoded as UTF-8 no matter what encoding the workspace or file uses.
        byte[] fileContents = getFileBuffer().toString().getBytes("UTF-8");
        // exists() is asked again instead of reusing the earlier answer. Existing files are
        // overwritten with setContents; new files are created through Resources.createFile.
        if (sourceCode.exists()) {
            // existing file
            sourceCode.setContents(new ByteArrayInputStream(fileContents), false, true, progressMonitor);
        } else {
            // new file
            Resources.createFile(sourceCode, new ByteArrayInputStream(fileContents), progressMonitor);
        }
    }
    
    /**
     * Get the string to output telling when the file was generated.
     * 
     * @return text string showing when the file was generated
     */
    protected String getGeneratedTimestampString() {
        return CodeGen.getGeneratedTimestampString();
    }

    /**
     * Replace a method in the class.
     * 
     * This method will replace an existing method in the flow node class.   
     * If the method doesn't exist, but it is needed, then it will be added.
     * 
     * @param modifiers       Must match the modifiers on the method definition (ie public, private).
     * @param returnType      The return type of the method.
     * @param methodName      The name of the method that is being searched for.
     * @param methodCode      The new method code to add to the file.
     * 
     *
     */
    protected void replaceMethod(String modifiers, String returnType, String methodName, StringBuilder methodCode) {
        // CodeGen.replaceMethod signals a missing method by returning -1.
        int pos = CodeGen.replaceMethod(modifiers, returnType, methodName, getFileBuffer(), methodCode.toString());
        
        // An empty methodCode never inserts anything. A method that is absent and not needed
        // therefore stays absent.
        if (pos == -1 && methodCode.length() > 0) {
            // The method didn't exist.  Insert the new method
            methodCode.insert(0,"\n\t");
            CodeGen.insertMethod(getFileBuffer(), methodCode.toString());
        }
    }
    
    /**
     * Replace a block of code in a method.
     * 
     * @param beginTag
     * @param endTag
     * @param fileBlock
     * @param forceInsert
     * @return true - Code block was found to be replaced or if it is required to be inserted, it was
     */
    protected boolean replaceFileBlock(String beginTag, String endTag, StringBuilder fileBlock, boolean forceInsert) {
        // CodeGen.replaceFileBlock signals that the tagged block was not found by returning -1.
        int pos = CodeGen.replaceFileBlock(beginTag, endTag, getFileBuffer(), fileBlock);
        
        // Without forceInsert, a missing block is left out and the method returns false. With
        // forceInsert, the block is always added and the method returns true.
        if (pos == -1 && forceInsert) {
            // The block didn't exist.  Insert the new block
            fileBlock.insert(0,"\n\t");
            CodeGen.insertFileBlock(getFileBuffer(), fileBlock);
            return true;
        }
        else if (pos != -1) {
            return true;
        }
        else {
            return false;
        }
    }
}

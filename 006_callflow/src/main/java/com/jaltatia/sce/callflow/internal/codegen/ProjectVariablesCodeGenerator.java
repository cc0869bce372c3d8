package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This generator class is used to generate the <code>IProjectVariables</code> code.<br>
 * <br>
 * User-defined code can reference variables in the flow by using the value defined here.
 * For example, the value, <code>PHONE_NUM</code>, can be used to retrieve the
 * variable value at runtime:<PRE>
 *     Variable phNum = mySession.getVariable(IProjectVariables.PHONE_NUM);
 *     // do something with the Variable</PRE>
 * 
 * All variable definitions in a project exist here.
 *
 */
class ProjectVariablesCodeGenerator extends AbstractCodeGenerator {
    
    /**
     * The generated block start tag for variable fields. Used for constant fields
     * that define the variables in the project.
     */
    private static final String VARIABLE_START_TAG = "//{{START:PROJECT:VARIABLES";
    
    /**
     * The generated block end tag for variable fields. Used for constant fields
     * that define the variables in the project.
     */
    private static final String VARIABLE_END_TAG = "//}}END:PROJECT:VARIABLES";    
    
    /**
     * The generated block start tag for variable fields. Used for constant fields
     * that define the variable fields in structured variables.
     */
    private static final String FIELD_START_TAG = "//{{START:PROJECT:VARIABLEFIELDS";
    
    /**
     * The generated block end tag for variable fields. Used for constant fields
     * that define the variable fields in structured variables.
     */
    private static final String FIELD_END_TAG = "//}}END:PROJECT:VARIABLEFIELDS";
    
    /** Empty constructors. */
    private static final StringBuilder CONSTRUCTOR = new StringBuilder();
    
    /** Extra class fields. */
    private static final StringBuilder FIELDS = new StringBuilder();
    
    /** The imports. */
    private static final String[] IMPORTS = new String[0];
    
    
    /** The name of the generated interface. */
    static final String CLASS_NAME = "IProjectVariables";
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getClassName() {
        return (CLASS_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFlowPackage() {
        return (getApplicationFlow().getProperty("Package"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IFile getSourceFile() {
        StringBuilder name = new StringBuilder();
        name.append("WEB-INF/src");
        name.append(File.separatorChar);
        // Package dots become path separators, so a package "a.b" resolves to
        // WEB-INF/src/a/b/IProjectVariables.java in the project.
        name.append(getFlowPackage().replace('.', File.separatorChar));
        name.append(File.separatorChar);
        name.append(getClassName());
        name.append('.');
        name.append("java");
        
        return (getProject().getFile(name.toString()));
    }
    
    /**
     * {@inheritDoc}<br>
     * <br>
     * The interface declaration generated code.
     * 
     * @return The generated code.
     */
    @Override
    protected StringBuilder generateNewClassDecl() throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        
        // javadoc
        sb.append("/**");
        sb.append("\n * This interface is used to define the name of variables that are ");
        sb.append("\n * declared in the call flow.  All variables are defined as ");
        sb.append("\n * <code>public static final String</code>, which allows user-defined");
        sb.append("\n * code to reference variable names by the Java variable name.");
        sb.append("\n * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n */");
        
        sb.append("\npublic interface ");
        sb.append(getClassName());
        sb.append(" {");
        return(sb);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected StringBuilder generateNewClassFields() {
        // These shared empty builders are returned as they are, so a new interface gets no extra
        // fields and no constructor. An interface cannot declare a constructor anyway.
        return (FIELDS);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected StringBuilder generateNewConstructor() throws CodeGenException {
        return(CONSTRUCTOR);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] getImports() {
        return (IMPORTS);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void generateUpdatedFile(IProgressMonitor monitor) throws CodeGenException {
        int numTasks = 2;
        monitor.beginTask("Updating " + getClassName() + " contents", numTasks);
        
        IJaltatiaResourceProvider provider = ResourceProviders.getProviderById("com.jaltatia.sce.variables");
        IVariableResourceProvider varProvider = provider.getAdapter(IVariableResourceProvider.class);
        // The provider returns the resources sorted, so the generated constants come out in the
        // same order on every run and the file only changes when the variables change.
        Collection<IJaltatiaResource> variables = varProvider.getSortedResources( getProject());
        
        // regenerate the variable names
        replaceFileBlock(ProjectVariablesCodeGenerator.VARIABLE_START_TAG, ProjectVariablesCodeGenerator.VARIABLE_END_TAG, generateProjectVariableNames(variables), true);
        monitor.worked(1);
        
        // regenerate the variable field names
        replaceFileBlock(ProjectVariablesCodeGenerator.FIELD_START_TAG, ProjectVariablesCodeGenerator.FIELD_END_TAG, generateProjectVariableFieldNames(variables), true);
        monitor.worked(1);
        
    }
    
    /**
     * Helper method to generate the code for variable names in the application
     * flow.
     * 
     * @param variables the list of project variables.
     * @return The generated code.
     * @throws CodeGenException Thrown if the generator is unable to generate the code.
     */
    private StringBuilder generateProjectVariableNames(Collection<IJaltatiaResource> variables) throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        
        sb.append(ProjectVariablesCodeGenerator.VARIABLE_START_TAG);
        
        sb.append("\n\t/**");
        sb.append("\n\t * This is a reserved block of variable name definitions.");
        sb.append("\n\t * The variable names defined here can be used as the key");
        sb.append("\n\t * to get the <code>com.jaltatia.sce.runtime.Variable</code>");
        sb.append("\n\t * from the <code>SCESession</code> at runtime.<br>");
        sb.append("\n\t * ");
        sb.append("\n\t * For example, given a variable name <code>phoneNum</code>,");
        sb.append("\n\t * user-defined code should access the variable in this format:<PRE>");
        sb.append("\n\t *   Variable phNum = mySession.getVariable(IProjectVariables.PHONE_NUM);");
        sb.append("\n\t *   if ( phNum != null ) {");
        sb.append("\n\t *        // do something with the variable");
        sb.append("\n\t *   }</PRE>");
        sb.append("\n\t * ");
        sb.append("\n\t * This block of code is generated automatically by Orchestration Designer and should not");
        sb.append("\n\t * be manually edited as changes may be overwritten by future code generation.");
        sb.append("\n\t * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t */");
        
        // add a field def for each variable
        for( IJaltatiaResource var : variables ) {
            
            String name = var.getName();
            
            sb.append("\n\tpublic static final String ");
            sb.append(formatVariableName(name));
            sb.append(" = \"");
            sb.append(name);
            sb.append("\";");
        }
        
        // should have ended on a new line
        sb.append("\n\t");
        
        sb.append(ProjectVariablesCodeGenerator.VARIABLE_END_TAG);        
        
        return (sb);
    }
    
    /**
     * Helper method to generate the code for 'structured' variable field names.
     * 
     * @param variables The list of variables to generate the code for.
     * @return The generated code.
     * @throws CodeGenException Thrown if the generator is unable to generate the code.
     */
    private StringBuilder generateProjectVariableFieldNames(Collection<IJaltatiaResource> variables) throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        
        sb.append(ProjectVariablesCodeGenerator.FIELD_START_TAG);
        
        // find all of the structured variables and generate the key for the fields
        for( Iterator it = variables.iterator(); it.hasNext(); ) {
            
            // Every resource from the variable provider is cast to IVariableInfo. A resource of
            // any other type would throw ClassCastException here.
            IVariableInfo variable = (IVariableInfo) it.next();
            // Only non-simple variables are cast to IComplexVariableInfo and have their field
            // names emitted as constants. Simple variables add nothing to this block.
            if( !variable.isSimple() ) {
                
                // get all fields
                for( String fName : ((IComplexVariableInfo)variable).getFieldNames() ) {
                    
                    // generate the field code
                    sb.append("\n\tpublic static final String ");
                    // The constant name joins the variable and field names, so the same field name
                    // under two variables gives two distinct constants. The string value is only
                    // the bare field name.
                    sb.append(formatFieldName(variable.getName(), fName));
                    sb.append(" = \"");
                    sb.append(fName);
                    sb.append("\";");
                }
            }
            
        }
        
        // should have ended on a new line
        sb.append("\n\t");
        
        sb.append(ProjectVariablesCodeGenerator.FIELD_END_TAG);        
        
        return (sb);
    }
    
    /**
     * Helper method to format the name of a 'structured' variable field.
     * 
     * @param varName the name of the variable.
     * @param fieldName the name of the field.
     * @return the formatted field name.
     */
    static String formatFieldName(String varName, String fieldName) {
        // For example, ("caller", "zip") formats to "CALLER__FIELD__ZIP", because the underscores
        // around FIELD get doubled; the replace below turns it into "CALLER_FIELD_ZIP".
        String tmp = formatVariableName( varName + "_FIELD_" + fieldName);
        
        // formatting doubles the underscores around FIELD - restore the single separator
        String formatted = tmp.replace("__FIELD__","_FIELD_");
        
        return(formatted);
    }
    
    /**
     * Helper method to format the name of a variable.
     * 
     * @param name the name of the variable.
     * @return the formatted variable name.
     */
    static String formatVariableName(String name) {
        StringBuilder sb = new StringBuilder(name);
        
        // Scanning starts at 1 because each rule looks at the previous character. The loop rereads
        // sb.length() each pass, so inserted underscores are counted. For example, "phoneNum"
        // becomes "phone_Num" and then "PHONE_NUM", and "var1" becomes "VAR_1".
        for( int i=1; i< sb.length(); i++ ) {
            
            char target = sb.charAt(i);
            char prev = sb.charAt(i-1);
            
            if( Character.isLowerCase(prev) && Character.isUpperCase(target))
                sb.insert(i++,'_');
            else if( Character.isDigit(target))
                sb.insert(i++,'_');
            else if( target == '_')
                sb.insert(i++,'_');
        }
        
        // Uppercasing happens only after the case checks, because the camel-case rule depends on
        // the original lower and upper case letters.
        return(sb.toString().toUpperCase());
    }
}

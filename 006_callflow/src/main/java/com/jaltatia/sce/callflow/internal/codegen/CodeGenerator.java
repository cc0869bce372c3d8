/*
 * Drives code generation for a whole application flow. generateProjectFlow loads the extension
 * generators once and starts each of them. For every node it lets the extensions handle Form,
 * AppRoot, Return and Menu nodes. For navigable nodes it builds a FlowNodeGenerator by reflection,
 * wires it to the flow, node, project and flow file, and runs it. Afterwards it finishes the
 * extensions and may show an error dialog. generateProjectVariables separately generates the Start
 * servlet and the project variables class from the main flow only, and getFlowItemGenerator
 * supplies item generators for Assignment items.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.utils.eclipse.ConfigurationElementVisitor;
import com.jaltatia.ade.common.core.utils.eclipse.Extensions;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.extension.IFlowCodeGenerator;
import com.jaltatia.sce.callflow.internal.CallflowController;
import com.jaltatia.sce.callflow.internal.Generator;
import com.jaltatia.sce.callflow.internal.appflow.AppRoot;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.flowitem.Assignment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * <code>CodeGenerator.java</code>
 * 
 * This class traverses each node in the application flow and selects and
 * invokes the proper nodes code generator.
 * 
 */
public class CodeGenerator {

    /**
     * Static, so it is shared by every CodeGenerator. Null means not loaded yet; it is filled on
     * the first generateProjectFlow call and reused afterwards.
     */
    static List<IFlowCodeGenerator>
                    extFlowCodeGenerators           = null;

    private IProject                project             = null;

    private IApplicationFlow        applicationFlow     = null;

    /**
     * Passed to each node generator; stays null unless setAppFlowFile is called before generation.
     */
    private IResource               appFlowFile;

    public CodeGenerator(IProject project, IApplicationFlow flow)
    {
        applicationFlow = flow;

        this.project = project;
    }

    public IApplicationFlow getApplicationFlow() {
        return applicationFlow;
    }

    public IResource getAppFlowFile() {
        return appFlowFile;
    }

    public void setAppFlowFile(IResource appFlowFile) {
        this.appFlowFile = appFlowFile;
    }

    /**
     * @return Returns the project.
     */
    public IProject getProject() {
        return project;
    }

    /**
     * Generate the project code for this application flow.
     *
     * @param progressMonitor
     * @throws CoreException
     * @throws IOException
     */
    public void generateProject(IProgressMonitor progressMonitor)
                    throws CoreException, IOException
    {
        generateProjectFlow(progressMonitor);
    }

    protected void generateProjectFlow(IProgressMonitor progressMonitor)
                    throws CoreException, IOException
    {
        int exceptionCount = 0;

        IApplicationFlow flow = getApplicationFlow();

        // With no flow, nothing runs, not even the extensions' start and finish.
        if ( flow == null )
            return;

        // Loads IFlowCodeGenerator extensions
        ConfigurationElementVisitor<IFlowCodeGenerator> addGeneratorVisitor =
                new ConfigurationElementVisitor<IFlowCodeGenerator>() {
                    @Override
                    public void visit(final IConfigurationElement config,
                            final IFlowCodeGenerator generator) {
                        // Appends each generator that the plugin registry loads to the shared
                        // static list.
                        extFlowCodeGenerators.add(generator);
                    }
                };

        // The registry is queried only on the first run; later runs reuse the same list.
        if ( extFlowCodeGenerators == null ) { // first the extensions
            extFlowCodeGenerators = new ArrayList<IFlowCodeGenerator>();

            // The extension point id, the element name, and the attribute that holds the
            // implementing class.
            Extensions.loadExtensionFromPluginRegistry( addGeneratorVisitor,
                                                        "com.jaltatia.sce.callflow.codegenerator",
                                                        "nodecodegenerator",
                                                        "class",
                                                        IFlowCodeGenerator.class);
        }

        for ( IFlowCodeGenerator ext : extFlowCodeGenerators ) {
            // Every extension is started before any node is visited and finished after all nodes,
            // giving each one a start, generate, finish sequence per project.
            ext.start(project);
        }

        for ( Iterator it = flow.getNodes().iterator(); it.hasNext(); ) {
            FlowNode flowNode = (FlowNode)it.next();

            for ( IFlowCodeGenerator ext : extFlowCodeGenerators ) {
                String className = flowNode.getClass().getName();
                // Reduces the class name to its simple name, e.g. "...appflow.Form" becomes
                // "Form", so only these four node types reach the extensions.
                className = className.substring(className.lastIndexOf('.') + 1);
                if ( className.equals("Form") || className.equals("AppRoot") ||
                     className.equals("Return") || className.equals("Menu") ) {
                    ext.generate( flowNode );
                }
            }

            // Only navigable nodes get their own Java class generated.
            if ( flowNode.isNavigable() ) {
                FlowNodeGenerator generator = null;
                // When no generator class exists, getFlowNodeGenerator returns null and the
                // setAppFlowFile call throws. The exception is logged here, generator stays null,
                // and the node is skipped without adding to exceptionCount.
                try {
                    generator = getFlowNodeGenerator( flowNode );
                    generator.setAppFlowFile( getAppFlowFile() );
                    Generator.LOGGER.debug("Generating code for node: " + flowNode);

                } catch ( Exception e ) {
                    Generator.LOGGER.error("Error getting code generator for node " + flowNode, e);
                }

                if ( generator != null ) {
                    // Flow, node and project are set before generate runs.
                    generator.setApplicationFlow( flow );
                    generator.setFlowNode( flowNode );
                    generator.setProject( getProject() );

                    try {
                        generator.generate(progressMonitor);
                    } catch ( CodeGenException e ) {
                        IFlowObject probItem = e.getProblemItem();
                        // For a problem item of class Assignment named "x", the text becomes
                        // "Error generating item. Assignment name: "x".\nDetails: " followed by
                        // the exception message.
                        StringBuffer sb = new StringBuffer("Error generating item. ");

                        if ( probItem != null ) {
                            String className = probItem.getClass().getName();
                            className = className.substring( className.lastIndexOf('.') + 1);
                            sb.append(className);

                            // An empty Name leaves the name clause out.
                            String itemName = probItem.getProperty("Name");
                            if (itemName.length() != 0 ) {
                                sb.append(" name: \"");
                                sb.append(itemName);
                                sb.append("\".");
                            }
                        }
                        sb.append("\nDetails: ");
                        sb.append(e.getMessage());
                        Generator.LOGGER.error(e);

                        // Only CodeGenException is counted. CoreException and IOException from
                        // generate leave this method, so later nodes and the extensions' finish
                        // calls are skipped.
                        exceptionCount++;
                    }
                }
            }
        }

        /** finish code generation */
        for ( IFlowCodeGenerator ext : extFlowCodeGenerators ) {
            ext.finish();
        }

        /**
         * Display any error messages to the user if something happened during code generation.
         */
        if (exceptionCount > 0) {
            final IPreferenceStore prefStore = CallflowPlugin.getDefault().getPreferenceStore();

            // The toggle in the dialog stores ALWAYS under this key, and once it is stored the
            // dialog is no longer shown.
            if (!prefStore.getString("com.jaltatia.sce.callflow.displayCodegenErrorDialog").equals(MessageDialogWithToggle.ALWAYS)) {
                // The count is copied into a final local so the anonymous Runnable can read it.
                final int count = exceptionCount;
                // the dialog is shown asynchronously on the display thread
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder sb = new StringBuilder("There were problems generating ");
                        sb.append(count);
                        sb.append(" source code file");
                        // With count 1 the text reads "1 source code file ... error."; with count
                        // 3 it reads "3 source code files ... errors."
                        sb.append(count > 1 ? "s" : "");
                        sb.append(" from the callflow.\nMake sure all error markers in the callflow have been resolved and ");
                        sb.append("check the Error Log for more information on the error");
                        sb.append(count == 1 ? "." : "s.");
                        MessageDialogWithToggle.openError(
                                CorePlugin.getStandardDisplay().getActiveShell(),
                                "Code Generation",
                                sb.toString(),
                                "Do not show me this message in the future.",
                                false,
                                prefStore,
                                "com.jaltatia.sce.callflow.displayCodegenErrorDialog"
                             );
                    }
                });
            }
        }

    }

    /**
     * Returns the name of the class that generates code for given flow node.
     *
     * @param flowNode flow node
     * @return class name of flow node code generator
     */
    private static String getFlowNodeGeneratorClass(IAppFlowNode flowNode) {
        // The generator class name is built from the node's simple class name, e.g. a node class
        // ending in AppRoot maps to
        // com.jaltatia.sce.callflow.internal.codegen.AppRootCodeGenerator.
        String itemType = flowNode.getClass().getName();
        itemType = itemType.substring( itemType.lastIndexOf('.') + 1);
        StringBuffer sb = new StringBuffer(CodeGenerator.class.getPackage().getName());
        sb.append('.');
        sb.append(itemType);
        sb.append("CodeGenerator");
        return sb.toString();
    }

    /**
     * Get the code generator object for this flow node.
     *
     * @param flowNode
     * @return flow node generator
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    protected FlowNodeGenerator getFlowNodeGenerator(IAppFlowNode flowNode)
                    throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        FlowNodeGenerator generator;

        try {
            // The named class needs a no-arg constructor. InstantiationException and
            // IllegalAccessException propagate to the caller, and a class that is not a
            // FlowNodeGenerator fails the cast.
            Class itemClass = Class.forName( getFlowNodeGeneratorClass(flowNode) );
            generator = (FlowNodeGenerator)itemClass.newInstance();
        } catch (ClassNotFoundException e) {
            Generator.LOGGER.error("No generator class for flow node: " + flowNode.getClass().getName());
            // A missing class is logged and turned into a null return, so callers must handle
            // null.
            generator = null;
        }

        return generator;
    }

    /**
     * Generate the code for the project variables.
     *
     * This method generates the source code files for the Start servlet and the project variables.
     * The data that defines the project variables comes from the main.flow file.
     *
     * @param progressMonitor
     * @throws CoreException
     * @throws IOException
     */
    public void generateProjectVariables(IProgressMonitor progressMonitor)
                    throws CoreException, IOException
    {
        CallflowController ctrlr = (CallflowController)CallflowPlugin.getDefault().getCallflowController();

        /** Generate Start servlet */
        StartFormCodeGenerator startForm = new StartFormCodeGenerator();
        startForm.setProject( getProject() );
        startForm.setApplicationFlow( getApplicationFlow() );

        // Checked after the Start generator is created but before anything is written, so a
        // non-main flow produces no files.
        if ( !ctrlr.isProjectMainFlow(getApplicationFlow()) ) {
            throw new CoreException(new Status(IStatus.ERROR,
                    CallflowPlugin.getPluginId(), IStatus.OK,
                    "Project variables can only be generated from the project main.flow", null));
        }

        IAppFlowNode appRoot;
        // The node returned by getNode(1) is tried first; if it is not an AppRoot, the flow is
        // searched by the name "AppRoot".
        appRoot = getApplicationFlow().getNode( 1 );

        if ( !( appRoot instanceof AppRoot ) ) {
            appRoot = getApplicationFlow().findFlowNodeByName( "AppRoot" );
            if ( appRoot == null ) {
                throw new CoreException(new Status(IStatus.ERROR,
                        CallflowPlugin.getPluginId(), IStatus.OK,
                        "Unable to find AppRoot node!", null));
            }
        }
        startForm.setAppRootFlowNode(appRoot);
        startForm.setFlowNode(ctrlr.getProjectStartNode(getApplicationFlow()));

        try
        {
            // A failure here is only logged, so the project variables class below is still
            // generated.
            startForm.generate(progressMonitor);
        }
        catch (CodeGenException e)
        {
            Generator.LOGGER.error("Error generating Start servlet.", e);
        }

        /** Generate project variables object */
        AbstractCodeGenerator generator = new ProjectVariablesCodeGenerator();
        generator.setApplicationFlow( getApplicationFlow() );
        generator.setProject( getProject() );
        try
        {
            generator.generate( progressMonitor );
        }
        catch (CodeGenException e)
        {
            Generator.LOGGER.error("Error generating project variables class", e);
        }

    }

    /**
     * Gets the generator object for a specific project-level variable.
     *
     * @param item item for which a generator is to be returned.
     * @return IItemGenerator
     */
    public static IItemGenerator getFlowItemGenerator(final IFlowItem item)
    {
        // Only Assignment items get a generator; for any other item null is returned.
        if ( item instanceof Assignment ) {
            return new IItemGenerator (){

                @Override
                public StringBuilder generateItem(IFlowItem item) throws CodeGenException {
                    // Uses the call's own argument rather than the captured item, so a
                    // non-Assignment argument fails this cast.
                    return DataCodeGenerator.generateNewAssignment((Assignment)item);
                }

            };
        }
        else {
            return null;
        }
    }
}

package com.jaltatia.sce.callflow.extension;

import com.jaltatia.sce.callflow.IAppFlowNode;

import org.eclipse.core.resources.IProject;

/**
 * Interface to be implemented by custom flow ascii code generators
 * 
 *
 */
public interface IFlowCodeGenerator {
    /**
     * 
     * Start code generation. This method is called once for a sequence of start, generate, finish calls. 
     * The method is called when the first flow item need to be generated.
     * Contributions for the dependency extension point using the startGeneration element should add resources here.
     * @param project
     */
    public void start(IProject project);
    
    /**
     * A flow item is passed to the method and the project code should be generated.
     * Currently only nodes - flow items with no parent - can be passed to this method. 
     * While generating the whole flow information is available ( what the flow flowFile is and which prompt fieldsthere are ) 
     * @param flowItem the flow item to be generated
     */
    public void generate(IAppFlowNode flowItem);
    
    /**
     * Project finished. Resources generated during start(),generate() can now be deleted since the file access
     * is finished.
     * This method is called once when the last flow item is ascii generated.
     */
    public void finish();
}

package com.jaltatia.sce.callflow.extension;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.codegen.CodeGenException;
import com.jaltatia.sce.callflow.internal.codegen.CodeGenerator;
import com.jaltatia.sce.callflow.internal.codegen.IItemGenerator;
import com.jaltatia.sce.core.codegen.CodeGen;

/**
 * Base class for code generators contributed through the dataConnector extension point. Subclasses
 * emit the code for one connector item at the given indent depth.
 */
public abstract class DataConnectorCodeGenerator {

    public abstract StringBuilder generateConnectorItem(DataConnectorFlowItem item,
            int indentCount) throws CodeGenException;
    
    /**
     * Indent the code with indentCount tabIndents
     * @param sb Code
     * @param indentCount Number of tab indents
     * @param emit
     */
    protected final void indent(StringBuilder sb, int indentCount, String emit) {
        // Indentation is delegated to the shared CodeGen helper, so connector code lines up with
        // the generated code around it.
        CodeGen.indent(sb, indentCount, emit);
    }
    
    /**
     * This code generator will handle the generation of child flow items for itself.
     * Not all code generators require this ability.  Thus it the method is not abstract.
     * @param child
     * @return
     * @throws CodeGenException
     */
    protected StringBuilder generateFlowItem(IFlowItem child) throws CodeGenException {
        // Children are resolved through the generator registry for their own item type.
        IItemGenerator generator = CodeGenerator.getFlowItemGenerator(child);
        if (generator != null){
            return generator.generateItem(child);
        }
        // Returns null when no generator is registered for the child's type. Callers must check
        // for null before appending the result.
        return null;
    }
    
}

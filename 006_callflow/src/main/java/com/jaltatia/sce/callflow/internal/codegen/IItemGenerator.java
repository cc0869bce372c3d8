package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.IFlowItem;

/**
 * <code>IItemGenerator.java</code>
 * 
 * Interface for item generators.
 * 
 */
public interface IItemGenerator {
    /**
     * Generates a given flow object.
     * 
     * @param item <code>IFlowItem</code> - the item to be generated
     * @return StringBuilder with generated code
     * @throws CodeGenException
     */
    public StringBuilder generateItem(IFlowItem item) throws CodeGenException;
}

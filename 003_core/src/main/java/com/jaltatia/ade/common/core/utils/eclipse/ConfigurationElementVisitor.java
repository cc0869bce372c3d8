package com.jaltatia.ade.common.core.utils.eclipse;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 *
 * Visitor for the visitor pattern ;-).
 * It is used to visit plugin.xml declared extensions.
 */
public interface ConfigurationElementVisitor<E> {
    /**
     * Called once for each matching element, with the object created from its class attribute.
     */
    void visit(IConfigurationElement ice, E obj);
}

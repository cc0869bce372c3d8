package com.jaltatia.sce.core.variables;

import java.util.Collection;

/**
 * Provides information about a simple variable
 *
 */
public interface ISimpleVariableInfo extends IVariableInfo {

	
    /**
     * Returns all variable properties except for known ones 
     * 
     * @return properties not ship with variable core API
     */
    Collection<String> getPropertyNames();

    /**
     * Returns all known edit policy names
     * 
     * @return edit policy names
     * @see VariableEditPolicy
     */
    Collection<String> getEditPolicyNames();
}

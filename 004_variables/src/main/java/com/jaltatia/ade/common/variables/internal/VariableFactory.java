/*
 * Builds a Variable from raw strings and an optional policy array, rejecting a missing name and
 * turning every other null string into an empty one. ProjectVariables.readFromXML uses it to
 * rebuild stored variables.
 */
package com.jaltatia.ade.common.variables.internal;

import com.jaltatia.ade.common.variables.VariableEditPolicy;

class VariableFactory {

    private final static String EMPTY_STRING = "";

    Variable newVariable(String name, String owner, String type, String value, VariableEditPolicy[] policies,
            String factoryID) {

        // Both null and "" are rejected, so every built variable has a non-empty name to key the
        // project map.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Variable name must be set!"); //$NON-NLS-1$
        }

        Variable var = new Variable();

        var.setName(name);
        var.setOwner((owner != null) ? owner : EMPTY_STRING);
        var.setType((type != null) ? type : EMPTY_STRING);
        var.setValue((value != null) ? value : EMPTY_STRING);

        if (policies != null) {
            // Policies are applied in array order, so if two share a name the later value wins.
            for (int i = 0; i < policies.length; i++) {
                final VariableEditPolicy policy = policies[i];
                var.setEditPolicyValue(policy.getPolicyName(), policy.getValue());
            }
        }

        var.setFactoryID(factoryID);

        return var;
    }

}

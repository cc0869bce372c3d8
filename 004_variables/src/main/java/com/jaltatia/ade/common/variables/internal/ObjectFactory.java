/*
 * Creates variable stores and controllers bound to them; newController throws ClassCastException
 * unless the store is a ProjectVariables.
 */
package com.jaltatia.ade.common.variables.internal;

import com.jaltatia.ade.common.variables.IProjectVariables;
import com.jaltatia.ade.common.variables.IVariableController;

public class ObjectFactory {

	public IVariableController newController(IProjectVariables projectVariables,
			String owner) {
		return new Controller((ProjectVariables)projectVariables, owner);
	}

    public IProjectVariables newProjectVariables(){
        ProjectVariables pv = new ProjectVariables();
        pv.setVariableFactory(new VariableFactory());
        return pv;
    }
}

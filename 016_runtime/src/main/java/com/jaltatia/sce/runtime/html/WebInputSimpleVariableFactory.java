package com.jaltatia.sce.runtime.html;

import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.VariableField;
import com.jaltatia.sce.runtime.variablefactory.ISimpleVariableFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;

/**
 * Creates the variable of an input field of a web form (text, choice, text area, location or
 * picture input); the designer names this class as the factory id of these variables in web
 * projects. The variable holds one settable value: the field's default value until the browser
 * posts the form, then what the user entered (for a picture, the URL of the posted file).
 */
public class WebInputSimpleVariableFactory implements ISimpleVariableFactory
{
	public IVariable createVariable(String name, String value, IRuntimeSession session)
	{
		// Settable, so the posted form value can replace the default; a null default is stored as
		// "".
		return new SimpleVariable(name, new VariableField(name, value, true));
	}
}

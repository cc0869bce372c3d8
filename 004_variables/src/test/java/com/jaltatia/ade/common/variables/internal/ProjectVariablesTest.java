/*
 * Tests the variables library through controllers, each bound to an owner name. One controller,
 * owned by "com.jaltatia.sce.core", creates the variables and sets their edit policies. A second,
 * owned by "user", is checked for what it may and may not change. The first test also writes the
 * variables to a DOM through IXMLSerializable and reads them into a new library.
 */
package com.jaltatia.ade.common.variables.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.variables.IProjectVariables;
import com.jaltatia.ade.common.variables.IVariable;
import com.jaltatia.ade.common.variables.IVariableController;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariablesException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The project variables library: what a controller may do with variables of its own and of other
 * owners, and the project's variables written to XML and read back.
 */
class ProjectVariablesTest {

	private final ObjectFactory factory = new ObjectFactory();

	@Test
	void variablesWrittenAndReadBack() throws Exception {
		IProjectVariables variables = factory.newProjectVariables();
		IVariableController core = factory.newController(variables, "com.jaltatia.sce.core");
		// The two session fields plus count make the three entries counted at 467.
		core.addVariables(new String[] { "session:ani", "session:dnis" }, null, null,
				VariableEditPolicy.LOCKED_APPENDABLE_VARIABLE, "sessionFactory");
		core.addVariable("count", "int", "3", null, null);
		core.setVariableProperty("count", "DefaltValue", "3");

		Document dom = XML.getNewDocument();
		// Writing starts from an empty document, and reading takes the document element, so
		// writeToXML creates the root itself.
		variables.getAdapter(IXMLSerializable.class).writeToXML(dom, null);
		IProjectVariables read = factory.newProjectVariables();
		read.getAdapter(IXMLSerializable.class).readFromXML(dom.getDocumentElement());

		// The reading controller has another owner, but 469 expects the original owner, so
		// ownership is read from the XML.
		IVariableController readBack = factory.newController(read, "user");
		assertEquals(3, readBack.getVariables().size());
		IVariable ani = readBack.getVariable("session:ani").iterator().next();
		assertEquals("com.jaltatia.sce.core", ani.getOwner());
		Variable count = (Variable) readBack.getVariable("count").iterator().next();
		assertEquals("3", count.getValue());
		assertEquals("3", count.getProperty("DefaltValue"));
		// The LOCKED_APPENDABLE policy comes back as not deletable but appendable.
		assertFalse(((Variable) ani).getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_DELETEABLE));
		assertTrue(((Variable) ani).getEditPolicyValue(VariableEditPolicy.EDIT_POLICY_APPENDABLE));
	}

	@Test
	void editPoliciesBindOtherOwnersOnly() throws Exception {
		IProjectVariables variables = factory.newProjectVariables();
		IVariableController core = factory.newController(variables, "com.jaltatia.sce.core");
		core.addVariables(new String[] { "session:ani" }, null, null, VariableEditPolicy.LOCKED_APPENDABLE_VARIABLE, null);
		core.addVariable("count", null, "0", null, null);
		IVariableController user = factory.newController(variables, "user");

		// Variables that core locked cannot be deleted, renamed or given a value by the user
		// controller.
		assertThrows(VariablesException.class, () -> user.deleteVariable("session"));
		assertThrows(VariablesException.class, () -> user.renameVariable("session", "call"));
		assertThrows(VariablesException.class, () -> user.setVariableValue("session:ani", "1234"));
		// Adding a field to session is allowed because its policy is appendable.
		user.addVariable("session:uui", null, null, null, null);
		// A name that differs from the existing count only in case is refused, as is "class".
		assertThrows(VariablesException.class, () -> user.addVariable("COUNT", null, null, null, null));
		assertThrows(VariablesException.class, () -> user.addVariable("class", null, null, null, null));

		// Its owner can delete a locked field that the user controller could not remove.
		core.deleteVariable("session:ani");
		assertEquals(1, user.getVariable("session").size());
	}
}

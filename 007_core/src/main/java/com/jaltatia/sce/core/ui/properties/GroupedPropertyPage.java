/*
 * Lays out contributed property pages one under another, each inside its own etched Group. The
 * container is a one-column grid that fills the page. For each contributed element, a Group titled
 * with its name attribute is created. The page is instantiated from the class attribute, then
 * bound to this page's element and dialog container, and its control is built inside that group.
 */
package com.jaltatia.sce.core.ui.properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Extendable property page that contains multiple contributed property pages.
 * Each page is added in its own group.
 *
 */
public abstract class GroupedPropertyPage extends ExtendablePropertyPage {

	public GroupedPropertyPage(String id) {
		super(id);
	}

	@Override
	protected PropertyPage createExtensionContents(Composite container, IConfigurationElement elem) {
		Group group = new Group(container, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(elem.getAttribute(ATTRIB_NAME));
		
		PropertyPage page;
		try {
			// If the class cannot be instantiated, the CoreException is wrapped in an
			// IllegalStateException, which stops creation of the whole page.
			page = (PropertyPage)elem.createExecutableExtension(ATTRIB_CLASS);
			page.setElement(getElement());
			page.createControl(group);
			// Sharing this page's container lets the contributed page take part in the same
			// dialog.
			page.setContainer(getContainer());
		}
		catch (CoreException e) {
			e.printStackTrace();
			throw (IllegalStateException)new IllegalStateException().initCause(e);
		}
		return page;
	}
	
	@Override
	protected Composite createExtensionContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// FILL_BOTH assumes the parent uses a GridLayout.
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		return container;
	}
}

/*
 * Shows each contributed property page as a tab in a TabFolder that createExtensionContainer
 * builds. createExtensionContents casts its container to TabFolder, so it works only with the
 * composite that createExtensionContainer returns. Each tab is titled with the element's name
 * attribute. Its page is created from the class attribute and bound to this page's element and
 * dialog container.
 */
package com.jaltatia.sce.core.ui.properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Extendable property page that contributes additional tabs to the existing
 * property page. This extendable page's control must be a
 * {@link TabFolder tab folder}.
 *
 */
public abstract class TabbedPropertyPage extends ExtendablePropertyPage {

    public TabbedPropertyPage(String id) {
        super(id); 
    }
    
    @Override
	protected PropertyPage createExtensionContents(Composite container, IConfigurationElement elem) {
		TabItem tab = new TabItem((TabFolder)container, SWT.NONE);
		tab.setText(elem.getAttribute(ATTRIB_NAME));
		try {
			PropertyPage page = (PropertyPage)elem.createExecutableExtension(ATTRIB_CLASS);
			page.setElement(getElement());
			// The page control is created directly under the folder because SWT requires a
			// TabItem's control to be a child of that TabFolder.
			page.createControl(container);
			page.setContainer(getContainer());
			Control tabControl = page.getControl();
			tab.setControl(tabControl);
			return page;
		} catch (CoreException e) {
			e.printStackTrace();
			// Instantiation failure surfaces as an IllegalStateException whose cause is the
			// CoreException.
			throw (IllegalStateException)new IllegalStateException().initCause(e);
		}
	}

	@Override
	protected Composite createExtensionContainer(Composite parent) {
		return new TabFolder(parent, SWT.NONE);
	}
    
}

package com.jaltatia.sce.core.ui.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Generalized property page for an element that can be extended by plugins.
 * Plugins that want to extend this property page must provide a
 * <code>com.jaltatia.sce.core.propertyPageTab</code> extension in their
 * plugin.xml file. If no plugin extends this page, an error message is
 * shown instead.
 *
 */
public abstract class ExtendablePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	/**
	 * Property tab extension point ID
	 */
	private static final String EXTENSION_POINT_ID = "com.jaltatia.sce.core.propertyPageTab"; //$NON-NLS-1$
	
	/**
	 * Property tab element tag
	 */
	protected static final String ELEM_TAG_PROPERTY_TAB = "propertytab"; //$NON-NLS-1$
	
	/**
	 * Property tag attributes
	 */
	protected static final String ATTRIB_ID = "id"; //$NON-NLS-1$
	protected static final String ATTRIB_NAME = "name"; //$NON-NLS-1$
	protected static final String ATTRIB_CLASS = "class"; //$NON-NLS-1$
	protected static final String ATTRIB_EXTENSION_PAGE_ID = "page_id"; //$NON-NLS-1$
	protected static final String ATTRIB_ORDER = "order"; //$NON-NLS-1$
	
	/**
	 * Contributed property pages
	 */
	private List<PropertyPage> propertyPageTabs;
	
	/**
	 * This page's unique ID
	 */
	private String id = null;

    /**
     * The id is compared with each contribution's page_id attribute to choose which tabs belong to
     * this page.
     */
    public ExtendablePropertyPage(String id) {
        super(); 
    	propertyPageTabs = new ArrayList<PropertyPage>();
    	this.id = id;
        noDefaultAndApplyButton();
    }
    
    private void addPropertyPage(PropertyPage page) {
    	if (page == null) {
    		throw new IllegalArgumentException("Property page cannot be null."); //$NON-NLS-1$
    	}
    	propertyPageTabs.add(page);
    }
    
    private Iterator<PropertyPage> propertyPageIterator() {
    	return propertyPageTabs.iterator();
    }

//-------------------- IPreferencePage method overrides --------------------
    
    @Override
	protected Point doComputeSize() {
		// Takes the largest width and height over this page and every contributed page, so the
		// dialog fits the biggest one.
		Point size = super.doComputeSize();
		int x = size.x;
		int y = size.y;
		Iterator<PropertyPage> it = propertyPageIterator();
		while (it.hasNext()) {
			PropertyPage page = it.next();
			Point tmp = page.computeSize();
			x = Math.max(x, tmp.x);
			y = Math.max(y, tmp.y);
		}
		return new Point(x,y);
	}
	
	@Override
	public boolean performOk() {
		boolean doOk = super.performOk();
		Iterator<PropertyPage> it = propertyPageIterator();
		// Stops at the first page that returns false; later pages then get no performOk call.
		while (it.hasNext() && doOk) {
			PropertyPage page = it.next();
			doOk = page.performOk();
		}
		return doOk;
	}
    
	@Override
	public boolean performCancel() {
		boolean doCancel = super.performCancel();
		Iterator<PropertyPage> it = propertyPageIterator();
		// Stops at the first contributed page that refuses to cancel, the same way performOk does.
		while (it.hasNext() && doCancel) {
			PropertyPage page = it.next();
			doCancel = page.performCancel();
		}
		return doCancel;
	}
	
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		Iterator<PropertyPage> it = propertyPageIterator();
		while (it.hasNext())  {
			PropertyPage page = it.next();
			// Uses &= rather than &&, so every page's isValid is called even after one returns
			// false.
			valid &= page.isValid();
		}
		return valid;
	}
	
	@Override
	public boolean okToLeave() {
		boolean ok =  super.okToLeave();
		Iterator<PropertyPage> it = propertyPageIterator();
		while (it.hasNext()) {
			PropertyPage page = it.next();
			// Calls okToLeave on every contributed page, even after one has returned false.
			ok &= page.okToLeave();
		}
		return ok;
	}

//-------------------- IDialogPage method overrides --------------------
	
    protected Control createContents(Composite parent) {
		Control contents = createContentsFromRegistry(parent);
		// With no matching contribution, a red message label is shown in place of the page
		// contents.
		return contents != null ? contents : createErrorContents(parent); 
	}
	
	/**
	 * Creates the contributed contents. This creates the extension container as well
	 * as adds each contributed property page.
	 * @param parent the parent of the control to create
	 * @return the new contributed content, or <code>null</code> if nothing was contributed
	 */
	protected final Control createContentsFromRegistry(Composite parent) {
		Composite contents = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Throws NullPointerException if the extension point is not registered.
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT_ID); 
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
		// Trim out all tags not of the appropriate type
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement elem : extension.getConfigurationElements()) {
				if(elem.getName().equals(ELEM_TAG_PROPERTY_TAB)) {
					String parentId = elem.getAttribute(ATTRIB_EXTENSION_PAGE_ID);
					// Compares from getId(), so a contribution without page_id is skipped, but a
					// null page id throws.
					if(getId().equals(parentId)) {
						elements.add(elem);
					}
				}
			}
		}
		// Contributed pages were found
		if (!elements.isEmpty()) {
			// Order the list based on the order attribute, followed by the name attribute
			if (elements.size() > 1) {
				Collections.sort(elements, new Comparator<IConfigurationElement>(){
					@Override
					public int compare(IConfigurationElement elem1, IConfigurationElement elem2) {
						String orderText;
						// A missing order counts as 0; text that is not an integer throws
						// NumberFormatException.
						int order1 = Integer.parseInt((orderText = elem1.getAttribute(ATTRIB_ORDER)) != null ? orderText : "0"); //$NON-NLS-1$
						int order2 = Integer.parseInt((orderText = elem2.getAttribute(ATTRIB_ORDER)) != null ? orderText : "0"); //$NON-NLS-1$
						// Equal orders fall back to the name attribute, which each contribution
						// must therefore provide.
						if (order1 == order2)
							return elem1.getAttribute(ATTRIB_NAME).compareTo(elem2.getAttribute(ATTRIB_NAME)); 
						else if (order1 == 0) // Force all unordered plugins to the back of the list
							return 1;
						else if (order2 == 0) 
							return -1;
						else
							return order1 - order2;
					}
		        });
			}
			// The container is built only when at least one contribution matched, so subclasses
			// never get an empty one.
			contents = createExtensionContainer(parent);
			// Fill in the created content with more pages from the contributed elements
			for (IConfigurationElement element : elements) {
				PropertyPage propPage = createExtensionContents(contents, element);
				// Throws if a subclass returns null, so createExtensionContents must always return
				// a page.
				addPropertyPage(propPage);
			}
		}
		return contents;
	}
	
	/**
	 * Creates the page from the given configuration element information
	 * @param container the parent to create the extension contents
	 * @param elem the configuration element of the contributed extension
	 * @return page the new property page 
	 */
	protected abstract PropertyPage createExtensionContents(Composite container, IConfigurationElement elem);
	
	/**
	 * Creates the container for the contributed content (eg. TabFolder, Group)
	 * @param parent the parent of the extension container
	 * @return container the new container for the contributed pages
	 */
	protected abstract Composite createExtensionContainer(Composite parent);
	
	/**
	 * Creates the error page contributions. If no extension point was found to
	 * have extended this property page, then create this error page.
	 * @param parent the parent of this page's control
	 * @return the error content control
	 */
	private Control createErrorContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new FillLayout());
		Label errMsg = new Label(contents, SWT.CENTER);
		errMsg.setText("No plugins provided extensions for the contents of this property page."); //$NON-NLS-1$
		errMsg.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		return contents;
	}
	
//-------------------- Getters/Setters --------------------
	/**
	 * Gets the unique ID of this page
	 * @return the ID of this page 
	 */
	private String getId() {
		return id;
	}
	

}

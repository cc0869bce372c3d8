package com.jaltatia.sce.core;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * LicenseDialog used to display Jaltatia end-user license agreement read me
 */

public class LicenseDialog extends Dialog{

	Browser browser;
	
	public LicenseDialog(final Shell parentShell) {
		super(parentShell);
	}
	
	 /**
     * Part of the Dialog API, used to create the dialog area.
     * @param parent the composite to create/layout the widgets within
     * @return the created dialog area that will be open 
     */
    protected Control createDialogArea(final Composite parent)
    {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
        
        final FormLayout layout = new FormLayout();
        container.setLayout(layout);
        	
    	browser = new Browser(container, SWT.NONE);
    	// Platform.getInstallLocation() can return null when no install location is configured. In
    	// that case this line throws before the null check on the URL below is ever reached.
    	URL installUrl = Platform.getInstallLocation().getURL();
    	String url = null;
    	if(installUrl != null) {
    		url = "file://" + installUrl.getPath() + "readme/readme_JaltatiaEULAOD.mht"; //$NON-NLS-1$ //$NON-NLS-2$
    	}
		// When no install URL is available, url is still null at this point and is passed to the
		// browser unchanged.
		browser.setUrl(url);

		final FormData formData = new FormData();		
		formData.top 	= new FormAttachment(0,0);
		formData.bottom = new FormAttachment(100,0);
		formData.left = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		// Attaching all four edges at 0 and 100 percent makes the browser fill the container. The
		// 1000 by 400 size only sets the preferred size, which determines the dialog's initial
		// dimensions.
		formData.height = 400;
		formData.width = 1000;
		
		browser.setLayoutData(formData);
     
        return container;
    }
}

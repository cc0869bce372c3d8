/*
 * Export wizard that copies a bundled Redirector.war from the plugin's data folder into a
 * directory the user chooses. The single page lets the user type or browse for the directory and
 * is complete only while the text names an existing directory. The chosen directory is saved in
 * the plugin preference store when the wizard finishes and read back the next time the page is
 * built. init must run before the page is used, since it creates and adds the page.
 */
package com.jaltatia.sce.core.ui.wizards;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportRedirectorWizard extends Wizard implements IExportWizard {

	private ExportRedirectorPage exportPage;
	/**
	 * Name of the file, used both as the source inside the plugin's data folder and as the
	 * destination file name.
	 */
	private String WAR = "Redirector.war";
	
	/**
	 * Preference key shared by performFinish, which writes the last destination, and the page's
	 * createControl, which reads it back.
	 */
	private static final String PREFKEY_LAST_DEST_DIR = "exportRedirectorWizard.destDir";

	public ExportRedirectorWizard() {
		
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Export HTML5 Redirector");
		exportPage = new ExportRedirectorPage();
		addPage(exportPage);
	}

	@Override
	public boolean performFinish() {
	    // The page's Next/Finish state only allows this when the text named an existing directory
	    // at the last check.
	    String dest = exportPage.textDestDir.getText();
	    
	    // Copy the redirector war as a resource from the package to
	    // the destination directory.
        try {
            // The WAR path is built as the absolute data folder path plus the file separator plus
            // WAR.
            File pluginFile = PluginUtils.getPluginFile(CorePlugin.getDefault().getBundle(), "data/");
            String src = pluginFile.getAbsolutePath() + File.separatorChar + WAR;
            File srcFile = new File(src);
            
            Path srcPath = srcFile.toPath();
            Path dstPath = new File(dest + File.separatorChar + WAR).toPath();
            // Any existing WAR in the destination is overwritten, file attributes are copied, and
            // a symbolic link at the source is copied as a link rather than followed.
            Files.copy(srcPath, dstPath, 
                    StandardCopyOption.REPLACE_EXISTING, 
                    StandardCopyOption.COPY_ATTRIBUTES, 
                    LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            // A failed copy is only logged. The destination is still saved as a preference and the
            // wizard still closes.
            Log.logException(e, "Error", "Error generating HTML5 Redirector WAR.", CorePlugin.getPluginId());
        }
        
        // Set the last used directory prefKey
        IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore();
        preferenceStore.setValue(PREFKEY_LAST_DEST_DIR, dest);
	    
		// Returning true closes the wizard whatever happened with the copy.
		return true;
	}

	/**
	 * Holds the destination text field that performFinish reads, so the page must have been
	 * created before finishing.
	 */
	private class ExportRedirectorPage extends WizardPage {
		private Text textDestDir;

		public ExportRedirectorPage()
		{
			super("pg1", "Export HTML5 Redirector", null);
		}

		public void createControl(Composite parent)
		{
			getShell().setText("Export HTML5 Redirector");
			setDescription("Produce a WAR file of the HTML5 Redirector.");
			
			Composite control = new Composite(parent, SWT.NONE);
			control.setLayout(new GridLayout(3, false));
			
			Group group = new Group(control, SWT.NONE);
			group.setText("HTML5 Redirector");
			group.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
			group.setLayout(new GridLayout(2, false));

			Label label = new Label(group, SWT.WRAP);
			label.setText("The HTML5 Redirector is a web-based application used to " +
			        "redirector external customers to the start page of an HTML5 OD app.  " +
			        "This wizard generates a WAR file that should then be deployed onto a " +
			        "Tomcat application server.  Further setup of the Redirector can be done " +
			        "once the WAR has been exploded in the webapps directory.  Please refer " +
			        "to the OD documentation for further details.");
			GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1);
			gd.widthHint = 500;
			label.setLayoutData(gd);
			
			label = new Label(control, SWT.NONE);
			label.setText("Destination Directory");
			textDestDir = new Text(control, SWT.BORDER | SWT.SINGLE);
			textDestDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			// Set the initial destination to our preference.
			final IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore(); 
			// An unset key gives an empty string, which leaves the page incomplete until a
			// directory is entered.
			final String destDir = preferenceStore.getString(PREFKEY_LAST_DEST_DIR);
			textDestDir.setText(destDir);
			
            final Button browse = new Button(control, SWT.PUSH);
            browse.setText("Browse");
            // The fixed layout data for the multi-column widget.
            GridData g = new GridData(75, SWT.DEFAULT);
            browse.setLayoutData(g);
            browse.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent e) {
                    super.widgetSelected(e);
                    final DirectoryDialog dlg = new DirectoryDialog(getShell());
                    dlg.setMessage("Select the destination directory for the HTML5 Redirector WAR file.");
                    dlg.setText("Select destination directory");
                
                    // The dialog opens at the directory remembered at page creation, not at
                    // whatever is currently typed.
                    dlg.setFilterPath(destDir);
                    final String dir = dlg.open();
                    // Null means the dialog was cancelled, and the current text and page state are
                    // then kept.
                    if (dir != null) {
                        textDestDir.setText(dir);
                        checkPageComplete(true);
                    }
                }
            });
            
            // Each edit re-validates the page, so the Finish state tracks what is typed.
            final ModifyListener modListener = new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    checkPageComplete(true);
                } };
            textDestDir.addModifyListener(modListener);
            // Passing false on first display marks the page incomplete without showing a warning
            // before the user has done anything.
            checkPageComplete(false);
            
            setControl(control);
		}
		
		protected void checkPageComplete(final boolean showMsg) {
		    // The page is marked incomplete up front, so every early return leaves it incomplete.
		    setPageComplete(false);
		    
		    final String dest = textDestDir.getText();
		    // An empty entry is always incomplete; the warning appears only when showMsg is true.
		    if (dest.length() == 0) {
		        if (showMsg)
		            setMessage("A destination directory must be selected", DialogPage.WARNING);
		        return;
		    }
		    
		    File dir = new File(dest);
		    // Only an existing directory completes the page. A path to a plain file or a missing
		    // path leaves it incomplete, with a warning when showMsg is true.
		    if (dir.exists() && dir.isDirectory()) {
		        setMessage(null);
		        setPageComplete(true);
            }
		    else if (showMsg)
		            setMessage("The destination does not exist or is not a valid directory.", DialogPage.WARNING);
		}
	}
}

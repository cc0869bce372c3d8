/*
 * Builds a preference page that encrypts a password typed twice and shows the result in a
 * read-only field for copying; nothing is written to a preference store, and init does nothing.
 * Typing in the password field turns the Encrypt button on or off. Pressing it runs, in order, a
 * length check, a forbidden-character check, a match check and then Crypto.encrypt. Any failed
 * check clears the output field and opens an error dialog, so an old result is never left beside
 * new input.
 */
package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.core.CorePlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PasswordPreferencePage extends PreferencePage implements IWorkbenchPreferencePage{
   	
	/**
	 * Constructor
	 */
	public PasswordPreferencePage(){
		super();
		// Only this no-argument constructor hides the Default and Apply buttons; the two titled
		// constructors keep them.
		this.noDefaultAndApplyButton();
	}
	
	public PasswordPreferencePage(String title){
		super(title);
	}

	public PasswordPreferencePage(String title, ImageDescriptor image){
		super(title, image);
	}

	/**
	 * Creates the page's UI content.
	 * @param parent the parent of this page's control
	 * @return the control for this page
	 */
	protected Control createContents(Composite parent){
		Composite main = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		main.setLayout(layout);
		
		Group group = new Group(main, SWT.NONE);
		group.setText("Password Encryption");
		// Two columns put each label to the left of its field; the intro label and the button span
		// both columns.
		layout = new GridLayout(2, false);
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = new Label(group, SWT.WRAP);
		String strLabel = "This is a utility for encrypting passwords. The encrypted password must be copied " + 
			"to the web.xml file inside the target application.\n\n" + 
			"For example, in case of the T-Server password change, copy and replace the encrypted password string in the <param-value> for the " + 
			"<param-name>: \"cti.tserver\". In case of the database password change, copy and replace the encrypted password string " + 
			"found at the end of the <param-value>" + 
			"for the <param-name>: \"<dd.ds.[ds name]>\".\n\n";

		label.setText(strLabel);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// A wrapping label needs a width hint to decide where to break lines, so 400 pixels caps
		// how wide the text grows.
		data.widthHint = 400;
		label.setLayoutData(data);
		
		label = new Label(group, SWT.LEFT);
		label.setText("Password: ");
		final Text txtPassword = new Text(group, SWT.BORDER | SWT.SINGLE);
		txtPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtPassword.setEchoChar('*');
		
		label = new Label(group, SWT.LEFT);
		label.setText("Confirm password: ");
		final Text txtConfirmPassword = new Text(group, SWT.BORDER | SWT.SINGLE);
		txtConfirmPassword.setEchoChar('*');
		txtConfirmPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		

		final Button encryptButton = new Button(group, SWT.PUSH);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.END;
		data.widthHint = 75;
		encryptButton.setLayoutData(data);
		encryptButton.setText("Encrypt");
		// Starts disabled because both fields start empty.
		encryptButton.setEnabled(false);
		
		txtPassword.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Only the password field drives this, so an empty confirm field still lets the
				// button be pressed, and that case then fails at the match check.
				encryptButton.setEnabled(txtPassword.getText().length() != 0);
			}
		});
		
		label = new Label(group, SWT.LEFT);
		label.setText("Encrypted value: ");
		final Text txtEncryptedValue = new Text(group, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		txtEncryptedValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		encryptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String password = txtPassword.getText();
				String confirm = txtConfirmPassword.getText();
				
				//check for password size
				if(password.length() > 49) {
					txtEncryptedValue.setText("");
					MessageDialog.openError(getShell(), "Error", "Password should be limited to less than 50 characters long.");
					return;
				}
				
				// The first ';', '=' or space found stops the scan and the handler.
				for(int i = 0; i < password.length(); i++)
					if(password.charAt(i) == ';' || password.charAt(i) == '=' || password.charAt(i) == ' ') {
						txtEncryptedValue.setText("");
						MessageDialog.openError(getShell(), "Error", "Password should not contain '=' or ';' or space characters.");
						return;
					}
				
				if(password.equals(confirm)) {
					// Starts empty so that if encryption throws, the setText below clears the
					// output field rather than keeping an earlier value.
					String encrypted = "";
					// getBytes() encodes with the platform default charset.
					byte[] preEncrypt = password.getBytes();
					byte[] encryptedBytes = null;
					
					try {
						encryptedBytes = Crypto.encrypt(preEncrypt);
						encrypted = new String(encryptedBytes);
					} catch(Exception ex) {
						MessageDialog.openError(getShell(), "Error", "Error encyrpting the password. See Error Log.");
						Log.log(IStatus.INFO, "Error encyrpting password", ex,	CorePlugin.getPluginId());
					}
						
					txtEncryptedValue.setText(encrypted);
				} else {
					// Clearing here keeps a result from an earlier, matching pair from staying on
					// screen.
					txtEncryptedValue.setText("");
					MessageDialog.openError(getShell(), "Error", "Password does not match confirmed password.");					
				}
			}
		});
		
		return main;
	}

	/**
	 * Initializes this preference page for the given workbench.
	 * @param workbench the workbench
	 */
	public void init(IWorkbench workbench){
	}

}

/*
 * Provides a workbench preference page that lists the aliases in a certificate keystore, shows the
 * details of the selected certificate, and lets the user add one from a file, fetch one from a
 * URL, delete one, or switch to another keystore. createContents builds the widgets and then calls
 * initializeData, which reads the keystore location and encrypted password from the plugin
 * preference store and, if they check out, sets a CertificateUtil as the list viewer's input. The
 * fields keystorePath, keystorePassword and certificateUtil are shared by every action: the
 * change-keystore dialog replaces all three together, and the add, fetch and delete actions go
 * through certificateUtil. performOk encrypts the password and calls store() on the keystore, then
 * writes any changed preferences. Only when a preference changed does it refresh the system
 * truststore properties and the workspace configuration.
 */
package com.jaltatia.sce.core.ui.preferences;

import com.jaltatia.ade.common.core.CORE;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.security.CertificateUtil;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.jaltatia.sce.runtimecommon.config.impl.CertificateKeystoreConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CertificatesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Preference key that MessageDialogWithToggle writes when the user ticks "Do not show me this
     * message again"; addCertificate skips the restart notice once this key holds "always".
     */
    private static final String IGNORE_RESTARTWARNING = "com.jaltatia.sce.core.preferences.certificates.ignorerestartwarninh"; //$NON-NLS-1$

    /**
     * File name that getDefaultKeystorePath resolves in the Tomcat common lib destination;
     * initializeData uses it only when both keystore preferences are empty.
     */
    private static final String DEFAULT_WEBLM_KEYSTORE = "trusted_weblm_certs.jks";

    /**
     * Password paired with the default keystore on first load; performOk encrypts and saves it
     * like any user-entered password.
     */
    private static final String DEFAULT_WEBLM_KEYPASS = "password";

    /**
     * The anonymous listeners, dialogs and the import thread all log through this logger.
     */
    static final Logger LOGGER = Logger.getLogger(CertificatesPreferencePage.class);

    // Certificate utility wrapper
    CertificateUtil certificateUtil;

    // Location for the keystore
    String keystorePath;

    // Password for the keystore, which is saved as an encrypted value.
    String keystorePassword;

    // UI controls
    Button addCert;

    /**
     * addCert, delCert and fetchCert are disabled together by initializeData when the keystore is
     * unusable. They are enabled again by the selection listener when a selected alias resolves,
     * or by the change-keystore dialog when the new keystore is empty.
     */
    Button delCert;

    Button fetchCert;

    Button changeKeystore;

    /**
     * The labels from owner to sha are filled only by displayCertDetails, which sets each to an
     * empty string when there is no X.509 certificate to show.
     */
    private Label owner;

    private Label issuer;

    private Label serial;

    private Label validFrom;

    private Label validUntil;

    private Label md5;

    private Label sha;

    /**
     * Set by setKeystoreLocationText: the text holds the possibly shortened path, and the tooltip
     * always holds the full path.
     */
    private Label keystoreLocation;

    /**
     * Its input is the current CertificateUtil and its elements are alias strings; the sorter and
     * the selection listener both cast elements to String.
     */
    ListViewer certificateList;

    /**
     * The constructors only pass their arguments on to PreferencePage; init supplies the
     * preference store.
     */
    public CertificatesPreferencePage() {
    }

    public CertificatesPreferencePage(String title) {
        super(title);
    }

    public CertificatesPreferencePage(final String title, final ImageDescriptor image) {
        super(title, image);
    }

    /**
     * Logs the truststore system property as it stands before any change, then binds the plugin's
     * preference store to this page; initializeData and performOk fetch the same store directly.
     */
    public void init(final IWorkbench workbench) {
        LOGGER.debug("Certificate trust store (system property \"javax.net.ssl.trustStore\"):  " + System.getProperty("javax.net.ssl.trustStore"));
        setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
    }

    /**
     * Builds every widget before calling initializeData, because initializeData disables buttons,
     * relabels changeKeystore and sets the list input, so all of them must already exist.
     */
    @Override
    protected Control createContents(final Composite parent) {
        final Composite control = new Composite(parent, SWT.NONE);
        // Two columns: the alias list on the left and the details group on the right. The location
        // row, the "Names" label and the button bar each span both columns.
        control.setLayout(new GridLayout(2, false));
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        // Keystore location display and controls
        final Composite location = new Composite(control, SWT.NONE);
        location.setLayout(new GridLayout(2, false));
        location.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
        ((GridLayout) location.getLayout()).marginWidth = 0;
        keystoreLocation = new Label(location, SWT.NONE);
        keystoreLocation.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        changeKeystore = new Button(location, SWT.PUSH);
        changeKeystore.setText("Change...");
        GridData gd = new GridData();
        gd.widthHint = 75;
        gd.horizontalAlignment = SWT.END;
        changeKeystore.setLayoutData(gd);
        // Opens the keystore dialog, which can replace the path, password and CertificateUtil
        // together.
        changeKeystore.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                changeKeystore();
            }
        });

        final Label names = new Label(control, SWT.NONE);
        names.setText("Names");
        names.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 2, 1));

        // SWT.SINGLE means at most one alias can be selected, which is why the delete handler and
        // the selection listener read only the first element.
        certificateList = new ListViewer(control, SWT.SINGLE | SWT.BORDER);
        certificateList.setLabelProvider(new LabelProvider());
        // Orders aliases without regard to case, so "beta" sorts after "Alpha" even though a plain
        // String comparison would put it first.
        certificateList.setSorter(new ViewerSorter() {

            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                return ((String) e1).compareToIgnoreCase((String) e2);
            }

        });

        certificateList.setContentProvider(new IStructuredContentProvider() {

            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            }

            public void dispose() {
            }

            // The input is always the CertificateUtil set in initializeData or in the change
            // dialog. If reading the aliases fails, the user sees an error and the failure is
            // logged, and an empty array is returned so the list shows nothing instead of
            // throwing.
            public Object[] getElements(final Object inputElement) {
                final CertificateUtil certStore = (CertificateUtil) inputElement;
                List<String> names = null;
                try {
                    names = certStore.getCertificateNames();
                } catch (KeyStoreException e) {
                    LOGGER.error("Error getting certificate list", e);
                    MessageDialog
                            .openError(getShell(), "Error",
                                    "Error getting certificate list from keystore.  See error log for details.");
                    Log.log(IStatus.ERROR, "Error getting certificate list from keystore", e, CorePlugin.getPluginId());
                }

                return names != null ? names.toArray() : new Object[0];
            }

        });
        certificateList.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(final SelectionChangedEvent event) {
                // getFirstElement is null when the selection is cleared, for example by
                // deleteCertificate; cert then stays null and the detail labels are blanked.
                final String certName = (String) ((IStructuredSelection) event.getSelection()).getFirstElement();
                Certificate cert = null;
                if (certName != null) {
                    try {
                        cert = certificateUtil.getCertificate(certName);

                        // Enabling the buttons here is what re-enables actions disabled by
                        // initializeData. If the lookup throws, the buttons keep their state and
                        // cert stays null, so the details are cleared.
                        boolean enabled = (cert != null);
                        addCert.setEnabled(enabled);
                        delCert.setEnabled(enabled);
                        fetchCert.setEnabled(enabled);

                    } catch (KeyStoreException e) {
                        LOGGER.error("Error getting certificate info for item: " + certName);
                    }
                }

                displayCertDetails(cert);
            }

        });
        certificateList.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        ((GridData) certificateList.getList().getLayoutData()).widthHint = 100;

        // Fills the second column beside the list; the details group takes any extra horizontal
        // space.
        createCertDetailsControls(control);

        // The button bar spans both columns and lays out Add, Fetch and Delete in one row of
        // three.
        final Composite buttonBar = new Composite(control, SWT.NONE);
        buttonBar.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 2, 1));

        buttonBar.setLayout(new GridLayout(3, false));
        ((GridLayout) buttonBar.getLayout()).marginWidth = 0;
        ((GridLayout) buttonBar.getLayout()).marginHeight = 0;

        addCert = new Button(buttonBar, SWT.PUSH);
        addCert.setText("Add");
        gd = new GridData();
        gd.widthHint = 75;
        addCert.setLayoutData(gd);
        addCert.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                addCertificate();
            }

        });

        fetchCert = new Button(buttonBar, SWT.PUSH);
        fetchCert.setText("Fetch");
        gd = new GridData();
        gd.widthHint = 75;
        fetchCert.setLayoutData(gd);
        fetchCert.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                fetchCertificate();
            }

        });

        delCert = new Button(buttonBar, SWT.PUSH);
        delCert.setText("Delete");
        gd = new GridData();
        gd.widthHint = 75;
        delCert.setLayoutData(gd);
        delCert.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Does nothing when no alias is selected, which is the case after a delete clears
                // the selection.
                final ISelection selection = certificateList.getSelection();
                if (selection != null && !selection.isEmpty()) {
                    final String certName = (String) ((IStructuredSelection) selection).getFirstElement();
                    deleteCertificate(certName);
                }
            }

        });

        // initializeData can throw from password decryption or from opening the keystore. The
        // error is logged and the page is still returned, but without list input and with
        // certificateUtil left null.
        try {
            initializeData();
        } catch (Exception e) {
            LOGGER.error("Error initializing certificate/keystore data.", e);

            Log.log(IStatus.ERROR, "Error loading certificate/keystore data.", e, CorePlugin.getPluginId());
        }
        return control;
    }

    /**
     * Create the controls to display certificate details.
     */
    private void createCertDetailsControls(final Composite parent) {
        // Two-column grid of caption and value; widthHint 350 keeps the group from growing to fit
        // long distinguished names.
        final Group details = new Group(parent, SWT.DEFAULT);
        details.setLayout(new GridLayout(2, false));
        details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ((GridData) details.getLayoutData()).widthHint = 350;
        details.setText("Details");

        new Label(details, SWT.NONE).setText("Owner:");
        owner = new Label(details, SWT.NONE);
        owner.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

        new Label(details, SWT.NONE).setText("Issuer:");
        issuer = new Label(details, SWT.NONE);
        issuer.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

        new Label(details, SWT.NONE).setText("Serial:");
        serial = new Label(details, SWT.NONE);
        serial.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

        new Label(details, SWT.NONE).setText("Valid From:");
        validFrom = new Label(details, SWT.NONE);
        validFrom.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

        new Label(details, SWT.NONE).setText("Valid Until:");
        validUntil = new Label(details, SWT.NONE);
        validUntil.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

        // The fingerprint heading spans both columns, and the MD5 and SHA values each sit on a
        // full-width row indented by 15 pixels.
        final Label l = new Label(details, SWT.NONE);
        l.setText("Fingerprints:");
        l.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 2, 1));

        md5 = new Label(details, SWT.NONE);
        md5.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false, 2, 1));
        ((GridData) md5.getLayoutData()).horizontalIndent = 15;
        sha = new Label(details, SWT.NONE);
        sha.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false, 2, 1));
        ((GridData) sha.getLayoutData()).horizontalIndent = 15;

    }

    /**
     * Load certificate data from the configured keystore, or the default weblm keystore if none is configured.
     */
    private void initializeData() throws Exception {
        // Defaults are used only when both the location and the password preferences are empty.
        // Any other combination, including a stored path with an empty password, takes the decrypt
        // branch.
        final IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();

        keystorePath = prefStore.getString("keystore.location");
        keystorePassword = prefStore.getString("keystore.password");

        if (keystorePath.length() == 0 && keystorePassword.length() == 0) {
            // assume this is first time loading.
            LOGGER.debug("Keystore preferences have not been set.  Initializing with weblm keystore defaults.");

            // If the default path cannot be resolved, the path becomes empty;
            // isValidKeystoreValues then rejects it because no file exists at an empty path.
            try {
                keystorePath = getDefaultKeystorePath();
            } catch (CoreException e) {
                keystorePath = "";
            }
            keystorePassword = DEFAULT_WEBLM_KEYPASS;

        } else {

            // preferences store password as encrypted.
            keystorePassword = new String(Crypto.decrypt(keystorePassword.getBytes()));
        }

        // With an invalid keystore the method stops here: certificateUtil stays null, the list has
        // no input, the location label stays blank, and performOk will save nothing until the user
        // sets a keystore.
        if (!isValidKeystoreValues()) {

            // disable actions
            addCert.setEnabled(false);
            delCert.setEnabled(false);
            fetchCert.setEnabled(false);
            changeKeystore.setText("Set Keystore");

            return;
        }

        // The label is set only after validation succeeds, so a rejected path is never shown.
        setKeystoreLocationText();

        // Opens the keystore a second time; the instance opened during validation is discarded.
        certificateUtil = new CertificateUtil(keystorePath, keystorePassword);
        certificateList.setInput(certificateUtil);

        // getElementAt returns null for an empty keystore. Otherwise, selecting the first alias
        // fires the selection listener, which shows its details and enables the buttons.
        final Object first = certificateList.getElementAt(0);
        if (first != null) {
            certificateList.setSelection(new StructuredSelection(first));
        }

    }

    /**
     * Checks to see if the keystore exists & is valid. Does not verify the CA certificates.
     */
    private boolean isValidKeystoreValues() {

        // A keystore is valid only if the file exists and a CertificateUtil can be opened with the
        // current password. Any exception while opening, not just a bad password, yields false.
        File f = new File(keystorePath);
        if (!f.exists()) {
            LOGGER.info("Unable to find keystore: " + keystorePath);
            return false;
        }

        try {
            new CertificateUtil(keystorePath, keystorePassword);
            return true;
        } catch (Exception e) {
            // most likely reason is bad password.
            LOGGER.info("Error opening keystore; likely incorrect password.  Details: " + e.getMessage());
            return false;
        }

    }

    /**
     * Set keystore label text. Truncates beginning of link if length exceeds limit.
     */
    final void setKeystoreLocationText() {
        // Paths longer than 50 characters keep only their tail. A 60-character path becomes
        // "Keystore:  ..." plus substring(10), its last 50 characters; a path of exactly 50
        // characters is shown whole.
        StringBuilder sb = new StringBuilder("Keystore:  ");
        int length;
        if ((length = keystorePath.length()) > 50) {
            // show only the last 50 characters of the path
            sb.append("...");
            sb.append(keystorePath.substring(length - 50));
        } else {
            sb.append(keystorePath);
        }

        keystoreLocation.setText(sb.toString());
        keystoreLocation.setToolTipText(keystorePath);
    }

    private String getDefaultKeystorePath() throws CoreException {
        // A CoreException from the lookup propagates to initializeData, which falls back to an
        // empty path.
        return TomcatUtil.getTomcatUtil().getFilePath(DEFAULT_WEBLM_KEYSTORE, ItemDestination.TOMCAT_COMMON_LIB);
    }

    /**
     * Displays the certificate details for the certificate.
     */
    final void displayCertDetails(final Certificate cert) {

        // All values start empty, so a null certificate or a non-X.509 type clears every detail
        // label.
        String sOwner = "";
        String sIssuer = "";
        String sSerial = "";
        String sValidFrom = "";
        String sValidUntil = "";
        String sMD5 = "";
        String sSHA = "";

        if (cert != null) {
            // Two checks apply: a type string other than "X.509" gets an error dialog and blank
            // details, while an "X.509" type whose object is not an X509Certificate throws out of
            // the selection listener.
            if (cert.getType().equals("X.509")) {

                if (!(cert instanceof X509Certificate)) {
                    LOGGER.error("Unknown or unexpected certificate type: " + cert.getType() + ".  class: " + cert.getClass().getName());
                    throw new IllegalStateException("Expects X.509 certificate!");
                }

                X509Certificate xcert = (X509Certificate) cert;
                sOwner = CertificateUtil.getOwner(xcert);
                sIssuer = CertificateUtil.getIssuer(xcert);
                sSerial = CertificateUtil.getSerial(xcert);
                sValidFrom = CertificateUtil.getValidFrom(xcert);
                sValidUntil = CertificateUtil.getValidUntil(xcert);

                // A fingerprint failure is logged and its message is shown in the label instead,
                // so the other details still appear.
                try {
                    sMD5 = CertificateUtil.getMD5Fingerprint(cert);
                } catch (Exception e) {
                    LOGGER.error("Error calculating MD5", e);
                    sMD5 = e.getMessage();
                }

                try {
                    sSHA = CertificateUtil.getSHAFingerprint(cert);
                } catch (Exception e) {
                    LOGGER.error("Error calculating SHA", e);
                    sSHA = e.getMessage();
                }

            } else {
                MessageDialog.openError(getShell(), "Error", "Unknown or unexpected certificate type: " + cert.getType());
                LOGGER.error("Unknown or unexpected certificate type: " + cert.getType());
            }
        }

        owner.setText(sOwner);
        issuer.setText(sIssuer);
        serial.setText(sSerial);
        validFrom.setText(sValidFrom);
        validUntil.setText(sValidUntil);
        md5.setText(sMD5);
        sha.setText(sSHA);
    }

    /**
     * Adds the certificate specified by the user.
     */
    private void addCertificate() {
        // The file dialog is filtered to SCERT.CERT_EXTENSIONS and returns null on cancel, in
        // which case nothing happens. The suggested alias is the selected file's name reduced by
        // IO.getSimpleName.
        final FileDialog dlg = new FileDialog(getShell());
        dlg.setFilterExtensions(SCERT.CERT_EXTENSIONS);
        final String certPath = dlg.open();
        if (certPath != null) {
            try {
                String certName = IO.getSimpleName(Resources.getFileNameFromPath(certPath));
                // The aliases are copied once, so the validator checks against the keystore
                // contents at the moment the dialog opened.
                final Set<String> certNames = new HashSet<String>(certificateUtil.getCertificateNames());
                InputDialog d = new InputDialog(getShell(), "Certificate Name", "Enter a name for the certificate:", certName,
                        new IInputValidator() {
                            // Rejects an empty name, and rejects names that differ from an
                            // existing alias only in case: "Root" is refused when "root" exists.
                            // The fetch dialog, by contrast, checks for exact matches only.
                            public String isValid(String newText) {
                                if (newText == null || newText.length() == 0) {
                                    return "A certificate name must be provided.";
                                }

                                if (newText != null) {
                                    boolean duplicate = false;
                                    for (String name : certNames) {
                                        if (name.toLowerCase().equals(newText.toLowerCase())) {
                                            duplicate = true;
                                        }
                                    }
                                    if (duplicate) {
                                        return new StringBuilder("A certificate named \"").append(newText).append("\" already exists in the keystore.")
                                                .toString();
                                    }

                                }
                                return null;
                            }
                        });

                // OK can only be pressed while the validator returns null, so certName here is
                // non-empty and not a case-insensitive duplicate.
                int decision = d.open();
                if (decision == Dialog.OK) {
                    certName = d.getValue();

                    // A false result means the certificate is already present under another alias;
                    // the list is updated only on success.
                    boolean result = certificateUtil.importFromFile(certName, certPath);
                    if (!result) {
                        CORE.showMessage(4, "Certificate already exists with a different alias");
                    } else {
                        certificateList.add(certName);

                        IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
                        // MessageDialogWithToggle stores "always" under the key when the toggle is
                        // ticked, and from then on this check suppresses the notice.
                        if (!prefStore.getString(IGNORE_RESTARTWARNING).equals("always")) {
                            String msg = "You must restart Eclipse after adding a certificate.";
                            MessageDialogWithToggle.openInformation(getShell(), "Add Certificate", msg, "Do not show me this message again", false,
                                    prefStore, IGNORE_RESTARTWARNING);
                        }
                    }
                }
            } catch (Exception e1) {
                // Any failure, whether reading the aliases or importing, is logged and reported,
                // and the list is left unchanged.
                LOGGER.error("Error importing certificate", e1);
                Log.logException(e1, "Error", "Error importing certificate: " + e1.getMessage(), CorePlugin.getPluginId());
            }
        }

    }

    /**
     * Fetches a certificate by URL.
     */
    protected void fetchCertificate() {

        // The proxy system properties are logged because the URL fetch presumably goes through
        // them; null means unset.
        LOGGER.debug("Proxy settings: ");
        LOGGER.debug("\t" + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        LOGGER.debug("\t" + System.getProperty("https.proxyHost") + ":" + System.getProperty("https.proxyPort"));

        // data[0] receives the URL and data[1] the alias. okPressed fills them only after
        // validation passes, so they are meaningful only when open() returns OK.
        final String[] data = new String[2];

        final Dialog dlg = new TitleAreaDialog(getShell()) {

            Text name;

            private Text url;

            @Override
            protected Control createDialogArea(Composite parent) {

                setTitle("Fetch Certificate");
                setMessage("Enter the URL to fetch a certificate.");
                getShell().setText("Fetch Certificate");

                final Composite dlgArea = (Composite) super.createDialogArea(parent);

                final Composite ctrl = new Composite(dlgArea, SWT.NONE);
                ctrl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
                ctrl.setLayout(new GridLayout(2, false));

                // If the aliases cannot be read, an error message is set and the area is returned
                // before the URL and name fields are created.
                final Set<String> certNames;
                try {
                    certNames = new HashSet<String>(certificateUtil.getCertificateNames());
                } catch (KeyStoreException e1) {
                    setMessage("Error loading certificate names. " + e1.getMessage(), IMessageProvider.ERROR);
                    return dlgArea;
                }

                new Label(ctrl, SWT.NONE).setText("URL");
                url = new Text(ctrl, SWT.SINGLE | SWT.BORDER);
                url.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

                new Label(ctrl, SWT.NONE).setText("Name");
                name = new Text(ctrl, SWT.SINGLE | SWT.BORDER);
                name.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));
                // Re-checks the alias on every edit with exact, case-sensitive matching, disabling
                // OK for a duplicate. An empty name passes here and is rejected in okPressed
                // instead.
                name.addModifyListener(new ModifyListener() {

                    public void modifyText(ModifyEvent e) {
                        String value = name.getText();
                        if (certNames.contains(value)) {
                            setMessage(new StringBuilder("A certificate named \"").append(value).append("\" already exists in the keystore.").toString(),
                                    IMessageProvider.ERROR);
                            getButton(Dialog.OK).setEnabled(false);
                        } else {
                            getButton(Dialog.OK).setEnabled(true);
                            setMessage(null);
                        }
                    }
                });

                return dlgArea;
            }

            @Override
            protected void okPressed() {

                // Returning before super.okPressed keeps the dialog open with the error shown. new
                // URL rejects text without a known protocol, for example "example.org/cert" with
                // no scheme.
                final String urlVal = url.getText();
                final String nameVal = name.getText();

                try {
                    new URL(urlVal);
                } catch (MalformedURLException e) {
                    setMessage("Invalid URL: " + e.getMessage(), IMessageProvider.ERROR);
                    LOGGER.error("Invalid URL for certificate.", e);
                    return;
                }

                if (nameVal.length() == 0) {
                    setMessage("A name for the certificate must be provided.", IMessageProvider.ERROR);
                    return;
                }

                data[0] = url.getText();
                data[1] = name.getText();
                super.okPressed();
            }

        };

        int result = dlg.open();
        if (result == Dialog.OK) {
            LOGGER.debug("Attempting to fetch certificate from URL: " + data[0]);

            // run(true, true, ...) runs the runnable off the UI thread and with a cancel button;
            // the one-element arrays carry the cancel flag and any error back to this thread.
            final ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
            final boolean[] canceled = new boolean[1];
            final Exception[] exceptionHolder = new Exception[1];
            try {
                progress.run(true, true, new IRunnableWithProgress() {

                    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                        // One work unit per second of polling, so 25 units give the progress bar a
                        // scale for the timeout.
                        int work = 25;
                        monitor.beginTask("Fetching certificate from " + data[0] + "...", work);
                        // The import thread sets gate when it finishes, whether it succeeded or
                        // failed. timedOut is read by the cancel callback so that a timeout also
                        // asks importFromUrl to stop.
                        final boolean[] gate = new boolean[1];
                        final boolean[] timedOut = new boolean[1];

                        // The import runs on its own thread so this loop can keep polling for a
                        // user cancel and for the timeout while the fetch blocks.
                        Thread t = new Thread(new Runnable() {
                            public void run() {

                                LOGGER.debug("Certificate Import thread starting.");
                                long start = System.currentTimeMillis();

                                try {
                                    certificateUtil.importFromUrl(data[1], data[0], new CertificateUtil.ICancelCallback() {
                                        public boolean isCanceled() {
                                            return monitor.isCanceled() || timedOut[0];
                                        }
                                    });
                                } catch (Exception e) {
                                    LOGGER.info("Certificate import threw execption.", e);
                                    // The error is held for the UI thread, which reports it after
                                    // the progress dialog closes.
                                    exceptionHolder[0] = e;
                                }

                                gate[0] = true;

                                LOGGER.info("Took:  " + (System.currentTimeMillis() - start) + "ms for import.");

                                LOGGER.debug("Certificate Import thread dying.");
                            }
                        });
                        t.start();

                        int worked = 0;
                        // Waits at most about 26 seconds: one tick per second, exiting once worked
                        // exceeds 25 even if the import is still running, which then records a
                        // timeout in exceptionHolder and tells the import to stop.
                        while (!gate[0]) {
                            if (worked > work) {
                                timedOut[0] = true;
                                exceptionHolder[0] = new Exception("Timed out fetching certificate from " + data[0]);
                                break;
                            }

                            // A user cancel ends the wait at once; the import thread sees the
                            // cancel through the monitor in its callback.
                            if (monitor.isCanceled()) {
                                break;
                            }

                            // Polling.
                            Thread.sleep(1000);
                            monitor.worked(1);
                            worked++;
                        }

                        // Recording the cancel makes the code after the progress dialog skip both
                        // adding the alias and reporting an error.
                        if (monitor.isCanceled()) {
                            LOGGER.debug("User canceled");
                            canceled[0] = true;
                        }
                    }

                });

            } catch (InvocationTargetException e1) {
                // Failures of the progress runnable itself are only logged; the outcome is still
                // decided from canceled and exceptionHolder below.
                LOGGER.error("Error fetching certificate", e1);
            } catch (InterruptedException e1) {
                LOGGER.info("Certificate fetch cancelled.", e1);
            }

            // After a timeout exceptionHolder is set, so the user gets the error with the export
            // hint rather than a new list entry.
            String alias = data[1];
            if (!canceled[0]) {
                if (exceptionHolder[0] == null) {
                    certificateList.add(alias);
                } else {
                    Log.logException(exceptionHolder[0], "Error", "Unable to import certificate from URL.\nYou may be able to export the certificate to a file in order to import.", CorePlugin.getPluginId());
                }
            }
        }

    }

    /**
     * Removes the alias from the keystore first, and updates the list only if that succeeds.
     * Clearing the selection fires the listener, which blanks the details.
     */
    private void deleteCertificate(final String certName) {
        try {
            certificateUtil.deleteCertificate(certName);
            certificateList.remove(certName);
            certificateList.setSelection(null);
        } catch (KeyStoreException e) {
            LOGGER.error("Error deleting certificate: " + certName, e);

            Log.logException(e, "Error", "Error deleting certificate \"" + certName + "\": " + e.getMessage(), CorePlugin.getPluginId());
        }
    }

    /**
     * Display a dialog to alter the keystore related information.
     */
    private void changeKeystore() {

        // Holds a candidate path and password; nothing on the page changes until okPressed has
        // opened a keystore with them.
        final Dialog dlg = new TitleAreaDialog(getShell()) {

            Label location;

            private Text confirm;

            private Text password;

            @Override
            protected Control createDialogArea(Composite parent) {
                setTitle("Certificate Keystore");
                setMessage("Select the file to use for the certificate keystore.  The default is the standard Java keystore.");
                getShell().setText("Keystore");

                final Composite ctrl = (Composite) super.createDialogArea(parent);

                final Composite locComposite = new Composite(ctrl, SWT.NONE);
                locComposite.setLayout(new GridLayout(3, false));
                locComposite.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));
                new Label(locComposite, SWT.NONE).setText("Keystore:  ");
                location = new Label(locComposite, SWT.NONE);
                // The dialog starts from the page's current path, and the Browse file dialog opens
                // in that directory.
                final String path = CertificatesPreferencePage.this.keystorePath;
                location.setText(path != null ? path : "");
                location.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

                final Button browse = new Button(locComposite, SWT.PUSH);
                browse.setText("Browse");
                GridData gd = new GridData(SWT.END, SWT.DEFAULT, false, false);
                gd.widthHint = 75;
                browse.setLayoutData(gd);
                browse.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                        final FileDialog dlg = new FileDialog(getShell());
                        dlg.setFilterPath(path);
                        String newpath = dlg.open();
                        if (newpath != null) {
                            location.setText(newpath);
                        }
                    }

                });

                final Composite pwd = new Composite(ctrl, SWT.NONE);
                pwd.setLayout(new GridLayout(2, false));

                new Label(pwd, SWT.NONE).setText("Password:");
                password = new Text(pwd, SWT.PASSWORD | SWT.BORDER);
                password.setLayoutData(new GridData(150, SWT.DEFAULT));

                new Label(pwd, SWT.NONE).setText("Confirm:");
                confirm = new Text(pwd, SWT.PASSWORD | SWT.BORDER);
                confirm.setLayoutData(new GridData(150, SWT.DEFAULT));

                return ctrl;
            }

            @Override
            protected void okPressed() {
                // The checks run in order: non-empty password (a warning), matching confirmation,
                // then a keystore that opens with these values. Each failure sets a message and
                // returns, keeping the dialog open.
                final String pwd = password.getText();
                final String cfrmPwd = confirm.getText();
                if (pwd.length() == 0) {
                    setMessage("A keystore password must be provided.", IMessageProvider.WARNING);
                    return;
                }

                if (!pwd.equals(cfrmPwd)) {
                    setMessage("Confirm password does not match password.", IMessageProvider.ERROR);
                    return;
                }

                CertificateUtil certUtil = null;
                try {
                    certUtil = new CertificateUtil(location.getText(), password.getText());
                } catch (Exception e) {
                    setMessage("Keystore error: " + e.getMessage(), IMessageProvider.ERROR);
                    LOGGER.error("Error with newly selected store", e);
                    return;
                }
                // Path, label, password and CertificateUtil are replaced together, so performOk
                // always saves a password that matches the keystore it stores.
                CertificatesPreferencePage.this.keystorePath = location.getText();
                setKeystoreLocationText();
                CertificatesPreferencePage.this.keystorePassword = password.getText();
                CertificatesPreferencePage.this.certificateUtil = certUtil;

                // Setting the input makes the content provider reload the aliases from the new
                // keystore.
                certificateList.setInput(certUtil);

                final Object first = certificateList.getElementAt(0);
                if (first != null) {
                    certificateList.setSelection(new StructuredSelection(first));
                } else {
                    displayCertDetails(null);

                    addCert.setEnabled(true);
                    delCert.setEnabled(true);
                    fetchCert.setEnabled(true);
                }

                // Restores the label that initializeData changed to "Set Keystore" when no valid
                // keystore was found.
                changeKeystore.setText("Change...");

                super.okPressed();
            }

        };

        dlg.open();
    }

    @Override
    public boolean performOk() {

        // With no usable keystore, nothing is written and true is returned, so the preference
        // dialog can still close.
        if (certificateUtil == null) {
            LOGGER.error("Certificate utility is null -- unexpected; no changes to the keystore will be made.");
            return true;
        }
        String encPwd;

        try {
            // The password is encrypted before anything is written, so an encryption failure
            // leaves both the keystore file and the preferences untouched and keeps the page open.
            encPwd = new String(Crypto.encrypt(keystorePassword.getBytes()));
        } catch (Exception e) {
            LOGGER.error("Error encrypting keystore password", e);

            Log.log(IStatus.ERROR, "Error encrypting keystore password. ", e, CorePlugin.getPluginId());
            return false;
        }

        try {
            // The keystore is saved before the preferences; if saving fails, false is returned and
            // the stored location and password keep their old values.
            certificateUtil.store();
        } catch (Exception e) {
            LOGGER.error("Error saving keystore", e);

            Log.logException(e, "Error", "Error saving certificate keystore.  See error log for more details.", CorePlugin.getPluginId());
            return false;
        }

        boolean mod = false;

        final IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();

        // Each preference is written only when it differs from what is stored; mod records whether
        // either one changed.
        if (!store.getString("keystore.location").equals(keystorePath)) {
            LOGGER.debug("Updating keystore location.");
            store.setValue("keystore.location", keystorePath);
            mod = true;
        }
        if (!store.getString("keystore.password").equals(encPwd)) {
            LOGGER.debug("Updating keystore password (encrypted).");
            store.setValue("keystore.password", encPwd);
            mod = true;
        }

        // The truststore properties and workspace config are refreshed only when a preference
        // changed. If the property update throws, false is returned, but the new preferences stay
        // written.
        if (mod) {
            try {
                // Set the system's truststore properties.
                boolean success = CorePlugin.setSystemSSLTruststoreProperties();
                LOGGER.debug("System truststore properties updated: " + success);
                LOGGER.debug("system property \"javax.net.ssl.trustStore\": " + System.getProperty("javax.net.ssl.trustStore"));
            } catch (Exception e) {
                LOGGER.error("Error updating system truststore properties.", e);

                return false;
            }

            try {
                // update and save the workspace config.
                IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
                ApplicationConfigurationImpl config = ctrl.getConfig();

                CertificateKeystoreConfig certConfig = (CertificateKeystoreConfig) config.getCertificateConfig();
                certConfig.setUseExternalKeystore(false);
                certConfig.setKeystoreLocation(keystorePath);
                certConfig.setKeystorePassword(keystorePassword);

                config.save();

            } catch (Exception e) {
                LOGGER.error("Error updating runtime configuration with keystore info.", e);

                // attempt to move the app along.
            }

        }

        return true;
    }
}

package com.jaltatia.sce.core.internal.langbundle;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.io.ZipArchive;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ILocalizationBundle;
import com.jaltatia.sce.core.ILocalizationBundleManager;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.internal.ProjectLanguage;
import com.jaltatia.sce.core.internal.WorkspaceController;
import com.jaltatia.sce.core.utils.JarCertificateValidator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

/**
 * Manages localization bundle JARs installed under the platform install location, and installs or
 * removes a bundle's logic JAR and standard phrases in speech projects. Installed bundles are
 * found only by file name, in the form {bundle id}_{version}.jar.
 */
public class LocalizationBundleMgr implements ILocalizationBundleManager {
    private static final String DOT_PHRASE = ".phrase";
    private static final String DOT_PHRASESET = ".phraseset";
    private static final String DOT_XML = ".xml";
    private static final String DOT_WAVE = ".wav";
    private static final String DOT_JAR = ".jar";
    private static final String DOT_PROPERTIES = ".properties";
    private static final String PROP_BUNDLE_VERSION = "bundle.version";

    private static final String JAR_URL_PREFIX = "jar:";
    private static final String JAR_URL_SEPARATOR = "!/";

    private static final String BUNDLE_JAR_FOLDER_AUDIO = "audio";
    private static final String BUNDLE_JAR_FOLDER_PHRASESET = "phraseset";
    private static final String BUNDLE_JAR_FOLDER_PROMPT = "prompt";

    /**
     * Version reported for bundles whose name carries no version. The upgrade path treats any
     * bundle with this version as one that must be replaced.
     */
    private static final String LEGACY_BUNDLE_VERSION = "3.0.0";

    private static final String LOCALIZATION_DIR = "DialogDesigner/localization";
    private static final String STD_PREFIX = "std_";

    protected static final Logger LOGGER = Logger.getLogger(LocalizationBundleMgr.class);

    /**
     * Matches installed bundle files by name only. The name is fully parsed later, in the
     * LocalizationBundle constructor.
     */
    private static final FileFilter LOCALIZATION_BUNDLE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isFile()) {
                String name = pathname.getName();
                // 15 is the shortest accepted name: a 5-character id, '_', a version of at least 5
                // characters and ".jar". For example, "ar-eg_3.0.0.jar" has 5 + 1 + 5 + 4 = 15
                // characters.
                if (name.endsWith(DOT_JAR) && name.length() >= 15) {

                    // Only the 5-character language code prefix is checked here. The separator and
                    // version are not checked.
                    return LocalizationBundleUtils.isValidLanguageCode(name.substring(0, 5));
                }
            }
            return false;
        }
    };

    /**
     * Toggles validation of localization bundle JARs on initialization.  If
     * true, the jars are validated before install: first the JAR contents are
     * checked, then the signing certificate.  A bundle with valid contents is
     * installed even if the certificate check fails (the failure is logged).
     */
    private static final boolean ON_INIT_VALIDATE_JAR_BEFORE_INSTALL = false;

    /**
     * default initialization of the localization bundle repository.
     *
     * Checks to see if there are localization bundles installed in the
     * environment.  If not, it attempts to install them from the data
     * directory in the core plug-in.  If this fails, the environment will be
     * in a bad state, and a dialog box will be thrown up warning users of this
     * fact.
     *
     * @see LocalizationBundleMgr#initializeBundleMgr(boolean)
     */
    static {
        // Runs once, the first time this class is used. It may install bundles from the plug-in
        // data directory and open an error dialog.
        initializeBundleMgr(ON_INIT_VALIDATE_JAR_BEFORE_INSTALL);
    }

    /**
     * Creates a Localization Bundle reference based on the information provided
     * in the project language object.
     * @param language
     * @return
     */
    public static ILocalizationBundle createLocalizationBundleRef(IProjectLanguage language) {
        // Builds a reference from the project's settings alone. The bundle need not be installed;
        // a null or empty version reads back as the legacy version.
        return new LocalizationBundle(language.getLocalizationLanguageCode(),
                                      language.getLocalizationBundleVersion());
    }

    /**
     * Assumes the file name extension format is {id}_{version}.jar
     * @param file
     * @return
     */
    public static ILocalizationBundle createLocalizationBundleRef(File file) {
        try {
            // Names shorter than the {id}_{version}.jar layout make substring throw. That is
            // rethrown as IllegalArgumentException, so callers catch one exception type for every
            // malformed name.
            return new LocalizationBundle(file.getName());
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Perform initialization of the installed bundle.  This will check to see
     * if there are any localization bundles installed in the environment.  If
     * there are, it will just return.  If there are no installed bundles, it
     * will attempt to find localization bundles in the data directory of the
     * core plug-in and install them.  If there are errors installing
     * the bundle(s), a dialog will be shown to the user.
     * @param validateBeforeInstall if true, validates the bundle JAR before
     * actually attempting to place it in the user's environment
     */
    private static final void initializeBundleMgr(boolean validateBeforeInstall) {
        // assumption is that we're in a UI thread here
        LocalizationBundleMgr mgr = new LocalizationBundleMgr();
        // There is no parent shell during static initialization, so the error dialog opens
        // unparented.
        Shell shell = null;

        // if there are localization bundles installed in the environment, we're
        // good to go
        //
        try {
            // An IllegalStateException from an unreadable install location is treated as an empty
            // repository, and the default install is still attempted.
            if (!mgr.getLocalizationBundleList().isEmpty()) {
                LOGGER.debug("Found localization bundles - no initialization necessary");
                return;
            }
        } catch (IllegalStateException e) {
            /* ignore */
        }

        LOGGER.debug("No localization bundles have been installed.  Attempting to install default.");

        // otherwise, let's look in the data directory of the core plug-in and
        // see if we can find anything--that should hopefully find a localization
        // bundle or two
        File[] bundleFiles = null;

        /*
         * this stuff follows eclipse convention for looking up a "file" in the
         * data directory of a plug-in.  The data directory is just a place to
         * stuff files
         */
        File dataDir = null;
        try {
            dataDir =
                PluginUtils.getPluginFile(com.jaltatia.sce.core.CorePlugin.getDefault().getBundle(),
                                          "data");
        } catch (IOException e) {
            dataDir = null;
        }

        if (dataDir != null && dataDir.exists()) {
            // Selects only candidate bundle JARs from the data directory. Whether validation runs
            // depends on validateBeforeInstall.
            bundleFiles = dataDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (!pathname.isFile()) {
                        return false;
                    }

                    String fileName = pathname.getName();
                    // A name with no dot at all is rejected before any JAR handling.
                    int dotIndex = fileName.indexOf('.');

                    if (dotIndex == -1) {
                        /* can't even find an extension -- no good */
                        return false;
                    }

                    // The suffix test has no dot. Parsing the name as {id}_{version}.jar
                    // afterwards rejects anything that is not a real bundle name.
                    if (fileName.endsWith("jar")) {
                        try {
                            createLocalizationBundleRef(pathname);
                            LOGGER.debug("Found what is probably a localization bundle "
                                                 + fileName);
                        } catch (IllegalArgumentException e) {
                            LOGGER.debug("JAR file is not a localization bundle: " + fileName);
                            return false;
                        }

                        // With validation off, every JAR whose name parses is accepted without
                        // opening it.
                        if (!validateBeforeInstall) {
                            return true;
                        }

                        // since it's ostensibly a jar file, let's go ahead and
                        // validate it
                        //
                        IStatus isValid = LocalizationBundleUtils.isValidLocalizationBundle(pathname);
                        if (isValid.isOK()) {
                            // if bundle is OK, let's also check that the signing
                            // certificate matches an Jaltatia cert
                            //
                            try {
                                JarCertificateValidator.CertificateValidationResult result =
                                    LocalizationBundleUtils.isSignedLocalizationBundle(pathname,
                                                                                       true);
                                // The certificate check runs only after the contents are valid.
                                // Both outcomes below accept the file; only an IOException rejects
                                // it.
                                if (result.getValidateStatus().isOK()) {
                                    /*
                                     * good to go -- we've self-installed a localization
                                     * bundle
                                     */
                                    return true;
                                } else {
                                    LOGGER.warn("Certificate validation of localization bundle failed!");
                                    Log.log(result.getValidateStatus());
                                    // A failed certificate check is logged but still accepted, as
                                    // the ON_INIT_VALIDATE_JAR_BEFORE_INSTALL description states.
                                    return true;
                                }
                            } catch (IOException e) {
                                LOGGER.error("Error validing bundle certificates", e);
                                /*
                                 * the validation failed for some reason--better not install
                                 * it. it'll be up to the user to install the bundle
                                 * themselves if this is the case
                                 */
                                return false;
                            }
                        } else {
                            LOGGER.warn(pathname.getAbsolutePath()
                                                + " appears to be a localization bundle file, but the contents are invalid: "
                                                + isValid.getMessage());
                            return false;
                        }
                    }
                    return false;
                }
            });

            if (bundleFiles == null || bundleFiles.length == 0) {
                LOGGER.error("Unable to locate localization bundle releases in data directory in Core plugin.");
            }
        } else {
            LOGGER.error("Unable to locate data directory in Core plugin.");
        }

        // success stays true only if every candidate installs. One failed install still ends in
        // the error dialog, even though the others were copied.
        if (bundleFiles != null && bundleFiles.length != 0) {
            boolean success = true;

            for (File file : bundleFiles) {
                // Contents are not validated again here. When validation is enabled, the filter
                // above has already done it.
                WorkspaceModifyOperation op = mgr.getInstallLocalizationBundleOperation(file, false);
                try {
                    LOGGER.info("installing localization bundle: " + file.getPath());
                    // Runs synchronously on the calling thread. Any exception from the copy is
                    // caught below, so the remaining files are still tried.
                    op.run(new NullProgressMonitor());
                } catch (Exception ex) {
                    LOGGER.error("Error installing localization bundles.", ex);
                    Log.log(IStatus.ERROR,
                            "Error installing localization bundle " + file.getPath(), ex,
                            CorePlugin.getPluginId());
                    success = false;
                }
            }
            // The dialog below is reached when there is no data directory, no candidate file, or
            // at least one failed install.
            if (success) {
                return; /* bundles installed -- all good */
            }
        }
        /*
         * no bundles -- let user know that environment sucks
         */
        final String msg =
            "No localization bundles have been installed in the Orchestration Designer environment."
                    + "\nPlease install a localization bundle using the Orchestration Designer preferences: "
                    + "\nWindow->Preferences->Jaltatia Aura->Orchestration Designer->Languages";
        // The message tells the user where to install a bundle by hand.
        MessageDialog.openError(shell, "Error", msg);
    }

    /**
     * finds a compatible bundle for the one that's provided.  from a compatible
     * point-of-view two bundles are compatible if they have the same bundle ID.
     * Compatibility in this check is based on the language of the bundle, not
     * the version
     * under the assumption that a bundle will be self-contained and not depend
     * on content from another bundle.
     * @param bundle bundle to find compatibility with
     * @param useMostRecent If true, and there are multiple different versions
     *        installed in the environment, the most recent one will be
     *        returned. If false, the bundle with the earliest version will be
     *        returned.
     * @return Compatible bundle, if one is found; null if a compatible
     *         bundle is not found.
     * @see #getCompatibleBundle(String, boolean)
     */
    public static ILocalizationBundle getCompatibleBundle(ILocalizationBundle bundle,
                                                          boolean useMostRecent) {
        // May throw IllegalStateException from getLocalizationDirectory if the platform install
        // location has no URL.
        LocalizationBundleMgr mgr = new LocalizationBundleMgr();
        List<ILocalizationBundle> bundles = mgr.getLocalizationBundleList();

        /*
         * since there are probably only going to be small numbers of localization
         * bundles installed, this is a fairly fast and simple operation
         */
        List<ILocalizationBundle> compat = new ArrayList<ILocalizationBundle>(5);
        // Only the bundle id is compared. The version of the argument is ignored, so a legacy or
        // null-version reference still finds the installed versions.
        for (ILocalizationBundle tmp : bundles) {
            if (tmp.getBundleId().equals(bundle.getBundleId())) {
                compat.add(tmp);
            }
        }

        if (compat.isEmpty()) {
            return null;
        } else if (compat.size() == 1) {
            return compat.get(0);
        }

        // Versions are compared segment by segment, numerically where both segments are numbers.
        // "3.1.0" sorts after "3.0.9", and "10.0.0" sorts after "9.0.0".
        Collections.sort(compat, new Comparator<ILocalizationBundle>() {
            @Override
            public int compare(ILocalizationBundle o1, ILocalizationBundle o2) {
                return compareVersions(o1.getVersion(), o2.getVersion());
            }
        });

        // After the ascending sort, the last element is the highest version and the first is the
        // lowest.
        if (useMostRecent) {
            final int size = compat.size();
            return compat.get(size - 1);
        }
        return compat.get(0);

    }

    private static int compareVersions(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int c;
            try {
                c = Long.valueOf(a[i]).compareTo(Long.valueOf(b[i]));
            } catch (NumberFormatException e) {
                c = a[i].compareTo(b[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return a.length - b.length;
    }

    /**
     * finds a compatible bundle.
     *
     * @param langCode language ID of the bundle to find compatibility with
     * @param useMostRecent If true, and there are multiple different versions
     *        installed in the environment, the most recent one will be
     *        returned. If false, the bundle with the earliest version will be
     *        returned.
     * @return Compatible bundle, if one is found; null if a compatible
     *         bundle is not found.
     * @see #getCompatibleBundle(ILocalizationBundle, boolean)
     */
    public static ILocalizationBundle getCompatibleBundle(String langCode, boolean useMostRecent) {
        // A null version is enough here because matching uses only the bundle id.
        return getCompatibleBundle(new LocalizationBundle(langCode, null), useMostRecent);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.sce.core.ILocalizationBundleManager#getLocalizationBundleList
     * ()
     */
    @Override
    public List<ILocalizationBundle> getLocalizationBundleList() {
        File rootDir = getLocalizationDirectory();
        // listFiles returns null when the localization directory does not exist yet. The check
        // below turns that into an empty list.
        File[] dirs = rootDir.listFiles(LOCALIZATION_BUNDLE_FILTER);

        if (dirs == null || dirs.length == 0) {
            LOGGER.warn("No localization bundles found");
            return Collections.emptyList();
        }
        List<ILocalizationBundle> lb = new ArrayList<ILocalizationBundle>(dirs.length);
        for (File file : dirs) {
            // A file that passes the filter but does not rebuild to the same name, such as
            // "ar-egX3.0.0.jar", makes the constructor throw IllegalArgumentException; that file
            // is logged and skipped.
            try {
                lb.add(new LocalizationBundle(file.getName()));
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Skipping file that is not a localization bundle: " + file.getName(), e);
            }
        }
        return lb;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.sce.core.ILocalizationBundleManager#
     * getInstallLocalizationBundleOperation(java.io.File, boolean)
     */
    @Override
    public WorkspaceModifyOperation getInstallLocalizationBundleOperation(final File localeBundleJar,
                                                                          final boolean validate) {
        WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {

            protected void execute(IProgressMonitor monitor) throws CoreException,
                                                            InvocationTargetException,
                                                            InterruptedException {

                // Without validation the status stays OK, so the copy always runs.
                IStatus status = Status.OK_STATUS;

                // This checks the JAR contents only. The signing certificate is not checked on
                // this path.
                if (validate) {
                    status = LocalizationBundleUtils.isValidLocalizationBundle(localeBundleJar);
                    LOGGER.debug("Bundle file " + localeBundleJar.getPath() + " validate: "
                            + status);
                }

                // An invalid bundle is skipped silently. Only the debug log shows it, and no
                // exception reaches the caller.
                if (status.isOK()) {
                    ILocalizationBundle bundle = createLocalizationBundleRef(localeBundleJar);
                    File locDir = getLocalizationDirectory();
                    // The destination name is rebuilt from the parsed id and version. A source
                    // file that does not parse makes createLocalizationBundleRef throw
                    // IllegalArgumentException before anything is copied.
                    File dest = new File(locDir, bundle.toFileName());

                    try {
                        IO.createDirectoryStructure(locDir);
                        IO.copyFile(localeBundleJar, dest);
                        LOGGER.debug("Successfully installed localization bundle " + bundle);

                    } catch (IOException e) {
                        LOGGER.error("Error copying localization bundle JAR file", e);
                        throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(),
                                                           0,
                                                           "Error copying localization bundle JAR file",
                                                           e));
                    }
                }
            }
        };

        return operation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.sce.core.ILocalizationBundleManager#
     * getUninstallLocalizationBundleOperation(com.jaltatia.sce.core.
     * ILocalizationBundle)
     */
    @Override
    public WorkspaceModifyOperation getUninstallLocalizationBundleOperation(final ILocalizationBundle bundle) {
        WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException,
                                                            InvocationTargetException,
                                                            InterruptedException {
                // Only LocalizationBundle can locate its file in the localization directory. Other
                // implementations are rejected with a CoreException.
                if (!(bundle instanceof LocalizationBundle)) {
                    LOGGER.error("Invalid localization bundle class type: "
                            + bundle.getClass().getName());
                    throw new CoreException(
                                            new Status(
                                                       IStatus.ERROR,
                                                       CorePlugin.getPluginId(),
                                                       0,
                                                       "Expects bundle reference of type LocalizationBundle!",
                                                       null));
                }

                try {
                    File bundleFile = ((LocalizationBundle) bundle).getBundleFile();
                    // When delete returns false, nothing is logged and no error is raised. The
                    // operation still completes normally.
                    if (bundleFile.delete()) {
                        LOGGER.debug("Successfully deleted the localization bundle file " + bundle);
                    }
                } catch (FileNotFoundException e) {
                    LOGGER.error("Error deleting localization bundle JAR " + bundle, e);
                    throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                                                       "Error removing localization bundle JAR file " +
                                                               bundle, e));
                }
            }
        };
        return operation;
    }

    private static File getLocalizationDirectory() {
        // Throws IllegalStateException when the install location has no URL.
        // getLocalizationBundleList and static initialization both pass this through.
        URL url = Platform.getInstallLocation().getURL();
        if (url == null) {
            LOGGER.error("Eclipse platform install location return null");
            throw new IllegalStateException("Unable to get Eclipse platform install location");
        }
        // The URL path is used as a plain prefix, so it must end with a separator. For example,
        // "/opt/eclipse/" gives "/opt/eclipse/DialogDesigner/localization".
        return new File(url.getPath() + LOCALIZATION_DIR);
    }

    @Override
    public boolean isLocalizationLogicInstalled(IProject project,
                                                ILocalizationBundle bundle) {
        IFile logicFile = this.getLocalizationLogicFile(project, bundle.getBundleId());
        // A project without the logic JAR reports false for every bundle version.
        if (logicFile.exists()) {
            String version;
            try {
                version =
                    extractLogicProperty(logicFile, bundle.getBundleId(), PROP_BUNDLE_VERSION);
            } catch (IOException e) {
                LOGGER.error("Error looking up bundle version", e);
                return false;
            }

            // When the logic JAR records a version, it must match the bundle version exactly.
            if (version != null) {
                return version.equals(bundle.getVersion());
            }

            // A JAR with no version property counts as installed only when the bundle being
            // checked is the legacy version.
            if (bundle.getVersion().equals(LEGACY_BUNDLE_VERSION)) {
                /*
                 * legacy logic JARs carry no version property, so there is no
                 * good way to check the version number
                 */
                return true;
            }
        }
        return false;
    }

    @Override
    public IFile getLocalizationLogicFile(IProject project, final String bundleId) {
        LOGGER.debug("Looking up localization bundle logic file.  Project: "
                + project.getName() + ", bundle: " + bundleId);
        // The logic JAR is named by bundle id only, with no version. A project therefore holds at
        // most one logic JAR per language, and installing another version replaces it.
        return project.getFolder("WEB-INF/lib")
        .getFile(bundleId + DOT_JAR);
    }

    @Override
    public String getLocalizationLogicVersion(IProject project, String bundleId) throws IOException {
        IFile file = this.getLocalizationLogicFile(project, bundleId);
        return extractLogicProperty(file, bundleId, PROP_BUNDLE_VERSION);
    }

    /**
     * Extracts the value of a property from the localization logic jar installed in the project.
     * @param file The jar file for the localization logic.
     * @param bundleId Language identifier of the bundle.
     * @param propertyName Property key in the properties file.
     * @return String Property value.
     * @throws IOException
     */
    private String extractLogicProperty(IFile file, final String bundleId, final String propertyName) throws IOException {

        String propValue = null;

        LOGGER.debug("Looking up localization bundle property. Bundle: " + bundleId + " property: " + propertyName);
        if (file.exists()) {
            Properties props = null;
            ZipArchive za = null;
            InputStream in = null;
            try {
                za = new ZipArchive(new JarFile(file.getLocation().toFile()));
                in = za.getInputStream(bundleId + DOT_PROPERTIES);
                // A missing or empty {bundleId}.properties entry yields null. The finally block
                // below still closes the archive.
                if (in == null || in.available() <= 0) {
                    LOGGER.warn("bundle properties file does not exist or is empty");
                    return null;
                }
                props = new Properties();
                props.load(in);
                propValue = props.getProperty(propertyName);
            } finally {
                // Both resources are released on every path, including the early null return and a
                // failed load.
                if (za != null) {
                    za.closeZipArchive();
                    za = null;
                }
                if (in != null) {
                    in.close();
                    in = null;
                }
                props = null;
            }
            LOGGER.debug("Property value: " + propValue);
            return propValue;
        }
        LOGGER.warn("Localization bundle logic file has not been installed");
        return propValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.sce.core.ILocalizationBundleManager#getStandardPhraseInstallOperation
     * (org.eclipse.core.resources.IProject, com.jaltatia.sce.core.IProjectLanguage,
     * org.eclipse.swt.widgets.Shell)
     */
    @Override
    public WorkspaceModifyOperation getStandardPhraseInstallOperation(final IProject project,
                                                                      final IProjectLanguage projLang,
                                                                      final Shell shell) {
        return new ImportStandardPhrasesWorkspaceOperation(project, projLang, shell);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.sce.core.ILocalizationBundleManager#getStandardPhraseUninstallOperation
     * (org.eclipse.core.resources.IProject,
     * com.jaltatia.sce.core.IProjectLanguage)
     */
    @Override
    public WorkspaceModifyOperation getStandardPhraseUninstallOperation(IProject project,
                                                                        IProjectLanguage projLang) {
        return new DeleteStandardPhrasesWorkspaceOperation(project, projLang);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.sce.core.ILocalizationBundleManager#getLocalizationLogicInstallOperation
     * (org.eclipse.core.resources.IProject,
     * com.jaltatia.sce.core.ILocalizationBundle)
     */
    @Override
    public WorkspaceModifyOperation getLocalizationLogicInstallOperation(IProject project,
                                                                         ILocalizationBundle bundle) {
        return new InstallLocalizationLogicJarWorkspaceOperation(project, bundle);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.sce.core.ILocalizationBundleManager#getLocalizationLogicUninstallOperation
     * (org.eclipse.core.resources.IProject,
     * com.jaltatia.sce.core.ILocalizationBundle)
     */
    @Override
    public WorkspaceModifyOperation getLocalizationLogicUninstallOperation(IProject project,
                                                                           ILocalizationBundle bundle) {
        return new UninstallLocalizationLogicJarWorkspaceOperation(project, bundle);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.sce.core.ILocalizationBundleManager#updateProjectLocalizationBundleRefs(org.eclipse.core.resources.IProject[], org.eclipse.swt.widgets.Shell)
     */
    @Override
    public IStatus updateProjectLocalizationBundleRefs(IProject[] projects, Shell shell) {
        try {
            IRunnableWithProgress oper =
                new ProjectLocalizationBundleUpgradeOperation(projects, shell);
            ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
            dlg.run(false, false, oper);
        } catch (InvocationTargetException e) {
            return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                    "Exception caught updating project localization settings.  "
                            + "See cause for more details", e);
        } catch (InterruptedException e) {
            return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                    "Exception caught updating project localization settings.  "
                            + "See cause for more details", e);
        }

        return Status.OK_STATUS;
    }

    /**
     * Represents a localization bundle -- an object that holds necessary
     * information about the localization bundle.
     *
     */
    static class LocalizationBundle implements ILocalizationBundle {
        private String bundleId;
        private String version;

        /**
         * check if a localization bundle file exists in the environment.
         *
         * @param bundle
         * @return
         */
        static boolean bundleExists(final ILocalizationBundle bundle) {
            try {
                File f = ((LocalizationBundle) bundle).getBundleFile();
                return f.exists();
            } catch (FileNotFoundException e) {
                return false;
            }
        }

        /**
         * initializes the LocalizationBundle using the full jar file name
         * ({bundle id}_{version}.jar
         *
         * @param fullName
         */
        LocalizationBundle(String fullName) {
            // The id is always the first 5 characters, and index 5 is taken as the separator. For
            // "ar-eg_4.2.1.jar" this gives id "ar-eg" and version "4.2.1".
            this.bundleId = fullName.substring(0, 5);
            // Names shorter than 10 characters make substring throw IndexOutOfBoundsException. For
            // example, "ar-eg.jar" would ask for substring(6, 5).
            this.version = fullName.substring(6, fullName.length() - DOT_JAR.length());
            // The round trip through toFileName rejects a wrong separator at index 5 and an empty
            // version. "ar-eg_.jar" would read back as "ar-eg_3.0.0.jar".
            if (!fullName.equals(toString())) {
                throw new IllegalArgumentException("The name of the localization bundle does not match the expected name.");
            }

            // The language code is checked last, after the name shape has been confirmed.
            if (!LocalizationBundleUtils.isValidLanguageCode(this.bundleId)) {
                throw new IllegalArgumentException("The extracted language code (\""
                        + this.bundleId + "\")for the bundle does not appear to be valid.");
            }
        }

        /**
         * initialize the LocalizationBundle using its bundle ID and version.  You
         * should usually
         * have a good reason to use this.
         *
         * @param langCode
         * @param version
         */
        LocalizationBundle(String langCode, String version) {
            // No validation is done here. A null or empty version is reported as the legacy
            // version by getVersion.
            this.bundleId = langCode;
            this.version = version;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.jaltatia.sce.core.ILocalizationBundle#getBundleId()
         */
        @Override
        public String getBundleId() {
            return bundleId;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.jaltatia.sce.core.ILocalizationBundle#getVersion()
         */
        @Override
        public String getVersion() {
            // getVersion never returns null or empty. Callers may compare its result directly.
            if (version != null && version.length() != 0) {
                return version;
            }

            /*
             * Hack---artificial version number for legacy bundles
             */
            return LEGACY_BUNDLE_VERSION;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.jaltatia.sce.core.ILocalizationBundle#toFileName()
         */
        @Override
        public String toFileName() {
            // Example: id "ar-eg" with version "4.2.1" gives "ar-eg_4.2.1.jar". A null version
            // gives "ar-eg_3.0.0.jar".
            return getBundleId() + '_' + getVersion() + DOT_JAR;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return toFileName();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // The hash is taken from the file name, which already combines the id and the
            // effective version.
            return toFileName().hashCode();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ILocalizationBundle)) {
                return false;
            }

            ILocalizationBundle o = (ILocalizationBundle) obj;
            // Any ILocalizationBundle with the same id and effective version is equal. A null
            // version and "3.0.0" therefore compare equal, and List.contains relies on this.
            if (o.getBundleId().equals(this.getBundleId())
                    && o.getVersion().equals(this.getVersion())) {
                return true;
            }

            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.jaltatia.sce.core.ILocalizationBundle#getBundleURL()
         */
        @Override
        public URL getBundleURL() throws IOException {
            LOGGER.debug("Creating URL to localization bundle: " + this);
            return getBundleFile().toURI().toURL();
        }

        /*
         * (non-Javadoc)
         *
         * @see com.jaltatia.sce.core.ILocalizationBundle#getBundleLogicJar()
         */
        @Override
        public URL getBundleLogicJar() throws IOException {
            LOGGER.debug("Creating URL to logic JAR file for localization bundle: " + this);
            // The logic JAR is an entry named {id}.jar at the root of the bundle JAR. For example:
            // jar:file:/.../ar-eg_4.2.1.jar!/ar-eg.jar.
            return getJarEntryURL(getBundleFile(), getBundleId() + DOT_JAR);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.jaltatia.sce.core.ILocalizationBundle#getBundlePromptProperties()
         */
        @Override
        public URL getBundlePromptProperties() throws IOException {
            // Legacy bundles do not serve their own prompt properties. The request is delegated to
            // the lowest-version installed bundle with the same id, or the highest when the lowest
            // is itself legacy.
            if (getVersion().equals(LEGACY_BUNDLE_VERSION)) {
                ILocalizationBundle compat = null;

                LOGGER.warn("Legacy bundle.  Looking up compatible bundle for prompt properties." +
                            getBundleId());
                // If no non-legacy bundle with this id is installed, an IllegalStateException
                // follows.
                compat = getCompatibleBundle(this, false);
                if (compat != null && compat.getVersion().equals(LEGACY_BUNDLE_VERSION)) {
                    compat = getCompatibleBundle(this, true);
                }
                if (compat == null || compat.getVersion().equals(LEGACY_BUNDLE_VERSION)) {
                    LOGGER.error("No compatible bundle found for language " + getBundleId());
                    throw new IllegalStateException("No compatible localization bundle found for " +
                            getBundleId());
                }
                LOGGER.info("Using compatible localzation bundle: " + compat);
                return compat.getBundlePromptProperties();
            }
            LOGGER.debug("Creating URL to prompt localization properties file for localization bundle: "
                    + this);
            // The prompt properties are read from prompt/{id}.xml inside the bundle JAR.
            return getJarEntryURL(getBundleFile(),BUNDLE_JAR_FOLDER_PROMPT + '/' + getBundleId()
                    + DOT_XML);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.jaltatia.sce.core.ILocalizationBundle#getPhrasesetFileNames()
         */
        @Override
        public List<String> getPhrasesetFileNames() throws IOException {
            LOGGER.debug("Looking up phraseset names for localization bundle: " + this);
            List<String> names = new ArrayList<String>(1);
            /* there's a single phraseset, with a name that
             * reasonably maps to the ID in the bundle.
             * Additionally, any dashes (-) in the ID will
             * be replaced by underscores
             */
            names.add(STD_PREFIX + getBundleId().replace('-', '_') + DOT_PHRASESET);
            return names;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.jaltatia.sce.core.ILocalizationBundle#getAudioFileNames()
         */
        @Override
        public List<String> getAudioFileNames() throws IOException {
            LOGGER.debug("Looking up audio names for localization bundle: " + this);
            ZipArchive zipArchive = null;

            try {
                ZipArchive.ZipEntryFilter filter = new ZipArchive.ZipEntryFilter() {
                    public boolean accept(ZipEntry entry) {
                        return entry.getName().endsWith(DOT_WAVE);
                    }
                };
                zipArchive = new ZipArchive(new JarFile(getBundleFile()));
                List<String> names = new LinkedList<String>();
                // The length of "audio/" is stripped from each entry. Every .wav entry is expected
                // to sit directly under audio/, so "audio/hello.wav" becomes "hello.wav".
                int startIndex = BUNDLE_JAR_FOLDER_AUDIO.length() + 1;
                Iterator<ZipEntry> it = zipArchive.entries(filter);
                while (it.hasNext()) {
                    ZipEntry entry = it.next();
                    names.add(entry.getName().substring(startIndex));
                }

                return names;
            } finally {
                if (zipArchive != null) {
                    zipArchive.closeZipArchive();
                    zipArchive = null;
                }
            }
        }

        /**
         * get the localization bundle file.
         *
         * @return
         * @throws FileNotFoundException
         *             if the bundle file does not exist
         */
        private File getBundleFile() throws FileNotFoundException {
            File bundleFile = new File(getLocalizationDirectory(), toFileName());
            // A missing file is reported by exception, never by returning null. bundleExists turns
            // that exception into false.
            if (!bundleFile.exists()) {
                LOGGER.error("Localization bundle file does not exist!  Bundle: " + this);
                throw new FileNotFoundException("Localization bundle does not exist: " +
                                                bundleFile.getPath());
            }
            return bundleFile;
        }

        /**
         * creates a JAR entry URL which can be used to access to specific
         * entry in the JAR file.
         *
         * @param locBundleJar
         * @param entryName
         * @return
         */
        private URL getJarEntryURL(File locBundleJar,
                                   String entryName) throws MalformedURLException {
            String jarURLString = locBundleJar.toURI().toURL().toString();
            return new URL(JAR_URL_PREFIX + jarURLString + JAR_URL_SEPARATOR + entryName);
        }
    }

    private static class DeleteStandardPhrasesWorkspaceOperation extends WorkspaceModifyOperation {
        private IProject project;
        private IProjectLanguage projectLanguage;

        DeleteStandardPhrasesWorkspaceOperation(IProject project,
                                                IProjectLanguage projectLanguage) {
            this.project = project;
            this.projectLanguage = projectLanguage;
        }

        @Override
        protected void execute(IProgressMonitor monitor) throws CoreException,
                                                        InvocationTargetException,
                                                        InterruptedException {
            IFile file;
            ILocalizationBundle locBundle = projectLanguage.getLocalizationBundle();

            LOGGER.debug("Removing standard phrases.  Project: " + project.getName()
                    + ", language: " + projectLanguage.getLogicalName() + ", bundle: " +
                    locBundle);

            /*
             * hack due to legacy bundles not having version #'s
             */
            if (isLegacyBundle(locBundle)) {
                // Legacy bundles take a separate path that does not require the bundle file to be
                // readable.
                removeLegacyStandardPhrases(locBundle, monitor);
                return;
            }

            /*
             * standard (or newer) bundle.
             */
            if (!LocalizationBundle.bundleExists(locBundle)) {
                // A missing bundle ends the operation with a logged warning. No exception is
                // raised, and the project files are left in place.
                LOGGER.warn("Localization bundle \"" + locBundle + "\" does not exist in the environment; unable to remove standard phrases.");
                Log.log(IStatus.WARNING, "Localization bundle \"" + locBundle + "\" does not exist in the environment; unable to remove standard phrases.", null, CorePlugin.getPluginId());
                return;
            }

            List<String> audioFiles;
            List<String> phrasesetNames;

            try {
                audioFiles = locBundle.getAudioFileNames();
                phrasesetNames = locBundle.getPhrasesetFileNames();
            } catch (IOException e) {
                LOGGER.error("Error looking up bundle standard phrases", e);
                throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                        "Unable to delete standard phrases.  Error getting " +
                        "localization bundle standard phrase information.", e));
            }

            // Phrasesets are removed from /<language>/phrasesets, and audio from
            // /data/<language>/phrases. These are the same locations the import operation writes
            // to.
            for (String phraseset : phrasesetNames) {
                file = getPhrasesetFile(phraseset);
                if (file.exists()) {
                    // Each delete is forced, without keeping local history. Files that are already
                    // gone are skipped.
                    file.delete(true, false, monitor);
                }
            }

            for (String audio : audioFiles) {
                file = getAudioFile(audio);
                if (file.exists()) {
                    file.delete(true, false, monitor);
                }
            }
            LOGGER.debug("Successfully removed standard phrases from project.");
        }

        private boolean isLegacyBundle(ILocalizationBundle locBundle) {
            String ver = locBundle.getVersion();
            // An empty version is also treated as legacy, for ILocalizationBundle implementations
            // that do not map it to the legacy version.
            if (ver.length() == 0 || ver.equals(LEGACY_BUNDLE_VERSION)) {
                return true;
            }
            return false;
        }

        /**
         * hack for legacy bundles.  we have to support them since we don't have
         * a bundle version #, so prompts are furkered if we don't
         *
         * @param locBundle
         * @param monitor
         * @throws CoreException
         */
        private void removeLegacyStandardPhrases(ILocalizationBundle locBundle,
                                                 IProgressMonitor monitor) throws CoreException {
            final char PHRASE_SEPARATOR = '/';
            final String PHRASE_PATH = "phrases";

            List<String> audioFileNames = null;

            try {
                // First, the audio names are read from the legacy bundle itself.
                audioFileNames = locBundle.getAudioFileNames();
            } catch (IOException e) {
                LOGGER.info("Error looking up audio file names from legacy bundle.  Attempting to find a compatible bundle to infer audio file names");
                /*
                 * the legacy bundle can't be read -- we'll check if there is a compatible
                 * bundle, and proceed that way
                 */
                ILocalizationBundle compatible = getCompatibleBundle(locBundle, false);
                // Without a bundle of the same id, the audio names cannot be known, so nothing is
                // deleted and the operation fails.
                if (compatible == null) {
                    LOGGER.error("Could not find compatible bundle");
                    String msg =
                        "Cannot remove standard phrases.  Unable to find compatible localization bundle. "
                        + "You must install a " + locBundle.getBundleId() + " localization "
                        + "bundle to be able to continue.";
                    throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                            msg, null));
                }

                LOGGER.debug("Using " + compatible +
                             " as the compatible localization bundle");

                /*
                 * if this fails, something's crazy, so report it as an error
                 */
                try {
                    audioFileNames = compatible.getAudioFileNames();
                } catch (IOException e1) {
                    LOGGER.error("Error looking up audio files from compatible localization bundle",
                            e1);
                    throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                            "Error looking up standard audio files from compatible " +
                            "localization bundle.  Unable to continue", e1));
                }
            }

            /*
             * remove all audio
             */
            for (String fname : audioFileNames) {
                // Audio is deleted before the phrase files. A failure in members() below therefore
                // leaves the audio already removed.
                final IFile audioFile = getAudioFile(fname);
                if (audioFile.exists()) {
                    LOGGER.debug("Deleting standard audio file " +
                                 fname);
                    audioFile.delete(true, false, monitor);
                }
            }

            final IFolder phraseFolder = project.getFolder(PHRASE_SEPARATOR + projectLanguage.getLogicalName() + PHRASE_SEPARATOR + PHRASE_PATH);
            // members() throws CoreException if the phrases folder does not exist.
            IResource[] resources = phraseFolder.members();

            for (IResource resource : resources) {
                if (resource.getType() == IResource.FILE) {
                    final String name = resource.getName();
                    // Phrases are chosen by name pattern, not from a list in the bundle. Any
                    // std_*.phrase file in the folder is removed.
                    if (name.startsWith(STD_PREFIX) && name.endsWith(DOT_PHRASE)) {
                        LOGGER.debug("Deleting standard phrase: " + name);
                        resource.delete(true, monitor);
                    }
                }
            }
        }

        private IFile getAudioFile(final String fileName) {
            // Example: logical name "Arabic" with "a.wav" gives "/data/Arabic/phrases/a.wav".
            final String wavePath = '/' + "data/" + projectLanguage.getLogicalName() + '/'
            + "phrases" + '/' + fileName;
            return project.getFile(wavePath);
        }

        private IFile getPhrasesetFile(final String phrasesetName) {
            // Example: logical name "Arabic" with "std_ar_eg.phraseset" gives
            // "/Arabic/phrasesets/std_ar_eg.phraseset".
            final String path = '/' + projectLanguage.getLogicalName() + '/' + "phrasesets" + '/' + phrasesetName;
            return project.getFile(path);
        }
    }

    static class ImportStandardPhrasesWorkspaceOperation extends WorkspaceModifyOperation {
        IProject project;
        Shell shell;
        IProjectLanguage projectLanguage;

        ImportStandardPhrasesWorkspaceOperation(IProject project,
                                                IProjectLanguage projectLanguage, Shell shell) {
            this.project = project;
            this.projectLanguage = projectLanguage;
            this.shell = shell;
        }

        protected void execute(IProgressMonitor monitor) throws CoreException,
                                                        InvocationTargetException,
                                                        InterruptedException {
            ZipArchive zipArchive = null;
            ZipFile zipFile = null;
            // The cast gives access to setProjectChangeEventsEnabled. The finally block turns
            // project change events back on whatever happens.
            final WorkspaceController wkspaceCtrlr = (WorkspaceController)
                CorePlugin.getDefault().getWorkspaceController();
            try {
                ILocalizationBundle localizationBundle = projectLanguage.getLocalizationBundle();

                LOGGER.debug("Installing standard phrases.  Project: " + project.getName()
                        + ", language: " + projectLanguage.getLogicalName() + ", bundle: " +
                        localizationBundle);

                try {
                    URL locBundleUrl = localizationBundle.getBundleURL();
                    // Converting through a URI turns escaped characters in the file URL back into
                    // a usable file path.
                    URI uri = locBundleUrl.toURI();
                    zipFile = new JarFile(new File(uri));
                } catch (URISyntaxException e) {
                    LOGGER.error("Error locating localization bundle", e);
                    throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(),
                                                       "Error locating localization bundle", e));
                }

                zipArchive = new ZipArchive(zipFile);
                /*
                 * asks the user before overwriting files that already exist
                 */
                IOverwriteQuery overwriteQuery = new IOverwriteQuery() {
                    @Override
                    public String queryOverwrite(String pathString) {
                        // The button order must match the response array below. The returned
                        // strings are the IOverwriteQuery answer values.
                        final MessageDialog dialog =
                            new MessageDialog(
                                              shell,
                                              "Question",
                                              null,
                                              "Do you want to overwrite the file \"" +
                                                      pathString + "\"?",
                                              MessageDialog.QUESTION,
                                              new String[] {
                                                      IDialogConstants.YES_LABEL,
                                                      IDialogConstants.YES_TO_ALL_LABEL,
                                                      IDialogConstants.NO_LABEL,
                                                      IDialogConstants.NO_TO_ALL_LABEL,
                                                      IDialogConstants.CANCEL_LABEL },
                                              0);

                        // 0: yes
                        // 1: all
                        // 2: no
                        // 3: no all
                        // 4: cancel
                        final String[] response = { "YES", "ALL", "NO", "NOALL", "CANCEL" };

                        // run in the UI thread
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                dialog.open();
                            };
                        });

                        // A negative return code, from closing the dialog without pressing a
                        // button, is answered as CANCEL.
                        return dialog.getReturnCode() < 0 ? "CANCEL" : response[dialog.getReturnCode()];
                    }
                };

                // Configure the phraseset and wave file destination paths
                final String phrasesetPath =
                    '/' + projectLanguage.getLogicalName() + '/' + "phrasesets" + '/';
                final String wavePath =
                    '/' + "data/" + projectLanguage.getLogicalName() + '/' + "phrases" + '/';

                ZipFileStructureProvider provider = new ZipFileStructureProvider(zipFile);

                // Phrasesets go to /<language>/phrasesets/ under the project.
                IPath containerPath = new Path(project.getName() + phrasesetPath);

                Iterator<ZipEntry> iter = zipArchive.entries(new ZipArchive.ZipEntryFilter() {
                    @Override
                    public boolean accept(ZipEntry entry) {
                        // The suffix test has no dot. It matches both the "phraseset" folder name
                        // and files with the ".phraseset" extension.
                        return entry.getName().endsWith(BUNDLE_JAR_FOLDER_PHRASESET);
                    }
                });
                List<ZipEntry> fileList = new LinkedList<ZipEntry>();
                while (iter.hasNext()) {
                    fileList.add(iter.next());
                }

                // The source root is the "phraseset" entry. Combined with
                // setCreateContainerStructure(false), files land directly in the target folder
                // without the JAR's folder level.
                ImportOperation phraseImport =
                    new ImportOperation(containerPath,
                                        zipFile.getEntry(BUNDLE_JAR_FOLDER_PHRASESET), provider,
                                        overwriteQuery, fileList);
                phraseImport.setCreateContainerStructure(false);
                // With overwrite off, each file that already exists is sent to overwriteQuery, so
                // the user decides per file.
                phraseImport.setOverwriteResources(false);
                SubProgressMonitor phraseImportMonitor =
                    new SubProgressMonitor(monitor, fileList.size());

                // Audio is copied into the project only when standard phrases are stored locally.
                // Otherwise only the phrasesets are imported.
                boolean doAudioImport =
                    projectLanguage.getStandardPhrasesLocation()
                        .equals(IProjectLanguage.AudioLocation.LOCAL);

                ImportOperation audioImport = null;
                SubProgressMonitor audioImportMonitor = null;
                if (doAudioImport) {
                    containerPath = new Path(project.getName() + wavePath);
                    iter = zipArchive.entries(new ZipArchive.ZipEntryFilter() {
                        @Override
                        public boolean accept(ZipEntry entry) {
                            return entry.getName().endsWith("wav");
                        }
                    });
                    fileList = new LinkedList<ZipEntry>();
                    while (iter.hasNext()) {
                        fileList.add(iter.next());
                    }

                    audioImport =
                        new ImportOperation(containerPath,
                                            zipFile.getEntry(BUNDLE_JAR_FOLDER_AUDIO), provider,
                                            overwriteQuery,
                                            fileList);
                    audioImport.setCreateContainerStructure(false);
                    audioImport.setOverwriteResources(false);
                    // Each import reports progress in ticks equal to its number of matched
                    // entries.
                    audioImportMonitor = new SubProgressMonitor(monitor, fileList.size());
                }

                /*
                 * do the import stuff now, with project change events disabled
                 */
                if (doAudioImport) {
                    // Events stay off through both imports. They are restored only in the finally
                    // block.
                    wkspaceCtrlr.setProjectChangeEventsEnabled(false);
                    audioImport.run(audioImportMonitor);
                }
                wkspaceCtrlr.setProjectChangeEventsEnabled(false);
                // The language is marked as having standard phrases only after the phraseset
                // import returns. A failure leaves the flag unchanged.
                phraseImport.run(phraseImportMonitor);
                ((ProjectLanguage) projectLanguage).setStandardPhrasesInstalled(true);

                if (!doAudioImport) {
                    // We are not installing audio locally, open the phraseset editor
                    Display display = com.jaltatia.ade.common.core.CorePlugin.getStandardDisplay();
                    // The editor opens later, on the UI thread, after this operation has returned.
                    // The bundle is looked up again at that time.
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            IWorkbenchPage page =
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                            ILocalizationBundle bundle =
                                projectLanguage.getLocalizationBundle();
                            try {
                                for (String name : bundle.getPhrasesetFileNames()) {
                                    IFile file = project.getFile(phrasesetPath + name);
                                    // Open the new Phraseset in an editor
                                    try {
                                        IDE.openEditor(page, file);
                                    } catch (PartInitException e) {
                                        LOGGER.error("Error opening phraseset editor", e);
                                    }
                                }
                                MessageDialog.openInformation(
                                        null,
                                        "Standard Phrases",
                                        "You must set the standard phraseset to use external audio files and configure the base URL.");
                            } catch (IOException e) {
                                LOGGER.error("Error getting phraseset file names from localization bundle.  Unable to open the phraseset editor.", e);
                            }
                        }
                    });
                }
                LOGGER.debug("Successfully installed standard phrases!");
            } catch (IOException e) {
                LOGGER.error("Error installing standard phrases!", e);
                throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                                                   "Error opening standard phrase Zip file.", e));
            } finally {
                if (zipArchive != null) {
                    try {
                        zipArchive.closeZipArchive();
                    } catch (Exception e) {
                        /* ignore */
                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        /* ignore */
                    }
                }

                // Runs after success and failure alike, so a failed import never leaves project
                // change events disabled.
                wkspaceCtrlr.setProjectChangeEventsEnabled(true);
            }
        }
    }

    private static class ProjectLocalizationBundleUpgradeOperation extends WorkspaceModifyOperation {
        private final IProject[] projects;
        private final Shell shell;
        private final ILocalizationBundleManager bundleMgr;

        private ProjectLocalizationBundleUpgradeOperation(IProject[] projects, Shell shell) {
            // A shell is required because the upgrade can open several dialogs and a file chooser.
            if (shell == null) {
                throw new IllegalArgumentException("Shell cannot be null.");
            }

            this.projects = projects;
            this.shell = shell;
            this.bundleMgr = CorePlugin.getDefault().getLocalizationBundleManager();
        }

        /* (non-Javadoc)
         * @see WorkspaceModifyOperation#execute(IProgressMonitor)
         */
        @Override
        protected void execute(IProgressMonitor monitor) throws CoreException,
                                                        InvocationTargetException,
                                                        InterruptedException {
            boolean isLangsModified = false;
            IWorkspaceController ctrlr = CorePlugin.getDefault().getWorkspaceController();

            // The installed list is read once here and refreshed only after an upgrade changes it.
            List<ILocalizationBundle> bundleList = bundleMgr.getLocalizationBundleList();

            for (IProject project : projects) {
                // Projects without the speech nature are skipped without any progress work.
                if (!project.hasNature("com.jaltatia.sce.core.speechnature")) {
                    /* not a speech project -- continue checking the other projects */
                    continue;
                }

                LOGGER.debug("Checking localization bundle settings for project: "
                        + project.getName());
                IProjectLanguage[] languages = ctrlr.getProjectLanguages(project);
                monitor.beginTask("Checking localization bundle settings for project: ",
                                  languages.length);

                /*
                 * single task of updating the project DOM. number of complete work units is
                 * the number of languages for the project that we're checking
                 */
                for (IProjectLanguage language : languages) {
                    ILocalizationBundle bundle = language.getLocalizationBundle();
                    // getVersion maps a missing version to the legacy version, so unversioned
                    // references also take the legacy path.
                    boolean isLegacyBundle = bundle.getVersion().equals(LEGACY_BUNDLE_VERSION);

                    LOGGER.debug("Checking language \"" + language.getLogicalName() + "\" - bundle: " + bundle);
                    if (isLegacyBundle) {
                        IStatus status = upgradeLegacyBundle(project, language, bundle, monitor);
                        LOGGER.debug("Legacy bundle upgrade status: " + status);

                        // A failed legacy upgrade leaves this language unchanged, and the
                        // remaining languages are still checked.
                        if (status.isOK()) {
                            isLangsModified = true;
                            // refresh list of bundles in workspace
                            bundleList = bundleMgr.getLocalizationBundleList();
                        }

                    } else if (!bundleList.contains(bundle)) {
                        /*
                         * bundle is not installed -- let's see if there are somehow
                         * compatible localization bundles installed
                         */
                        IStatus status = updateBundleReference(project, language, bundle, monitor);
                        if (status.isOK()) {
                            isLangsModified = true;
                            // refresh list of bundles in workspace
                            bundleList = bundleMgr.getLocalizationBundleList();
                        }
                    } else {
                        LOGGER.debug("Bundle (" + bundle + ") is installed; language is OK");
                    }
                    monitor.worked(1);
                }

                if (isLangsModified) {
                    try {
                        // doUpdateLanguage changed the language objects in place, so this writes
                        // the same array back to the project.
                        CorePlugin.getDefault().getWorkspaceController().updateProjectLanguages(project,
                                                                                                Arrays.asList(languages),
                                                                                                monitor);
                    } catch (Exception e) {
                        throw new CoreException(new Status(IStatus.ERROR,
                                                           CorePlugin.getPluginId(), 0,
                                                           "Error updating project langauges.", e));
                    }
                }
            }
        }

        /**
         * Updates the project to reflecting a different bundle.  If a compatible
         * bundle exists in the environment, the user is given the choice to
         * replace the old ID with this bundle.  Otherwise, the user is prompted to
         * install the correct version.
         * @param project
         * @param language
         * @param bundle
         * @param monitor
         * @return
         * @throws InvocationTargetException
         * @throws InterruptedException
         * @throws CoreException
         */
        private IStatus updateBundleReference(IProject project,
                                              IProjectLanguage language,
                                              ILocalizationBundle bundle,
                                              IProgressMonitor monitor) throws InvocationTargetException,
                                                                       InterruptedException,
                                                                       CoreException {

            // The highest installed version with the same id is offered as the replacement.
            ILocalizationBundle compat = getCompatibleBundle(bundle, true);
            if (compat != null) {
                /*
                 * if the old bundle was never installed, we just replace the
                 * reference without asking
                 */
                boolean isLogicInstalled = bundleMgr.isLocalizationLogicInstalled(project, bundle);
                boolean isStdPhraseInstalled = language.isStandardPhrasesInstalled();
                // With no logic JAR and no standard phrases in the project, nothing would be
                // replaced, so the reference is switched without asking.
                if (!isLogicInstalled && !isStdPhraseInstalled) {
                    doUpdateLanguage(project, language, bundle, compat, monitor);
                    return Status.OK_STATUS;
                }

                LOGGER.debug("Found compatible bundle--prompting user if they want to install");
                /*
                 * ask the user if they want to install the new bundle -- replaces standard
                 * phrases and bundle logic, if necessary
                 */
                boolean replace =
                    MessageDialog.openQuestion(
                                               shell,
                                               "Orchestration Designer",
                                               "The project \"" +
                                                       project.getName() +
                                                       "\" references the localization bundle \"" +
                                                       bundle +
                                                       "\" which is not installed.  The compatible bundle \"" +
                                                       compat +
                                                       "\" is already installed.\n" +
                                                       "Would you like to use this bundle instead? " +
                                                       "(Selecting \"Yes\" will replace standard phrases and the bundle logic " +
                                                       "if they are installed).");

                if (replace) {
                    LOGGER.debug("User chose to update the language with the compatible bundle: " +
                                 compat);
                    doUpdateLanguage(project, language, bundle, compat, monitor);
                    return Status.OK_STATUS;
                }
            }

            LOGGER.debug("No compatible bundle or user didn't want to install compatible bundle--user must install the bundle now");

            MessageDialog.openInformation(
                                          shell,
                                          "Orchestration Designer",
                                          "The project \"" +
                                                  project.getName() +
                                                  "\" requires a localization bundle for \"" +
                                                  bundle.getBundleId() +
                                                  "\" to be installed.");
            // A cancelled or invalid selection throws CoreException, which ends the whole upgrade
            // operation.
            compat = openInstallBundleDialog(bundle, monitor);

            doUpdateLanguage(project, language, bundle, compat, monitor);
            return Status.OK_STATUS;
        }

        /**
         * Upgrades a legacy bundle.  if a compatible bundle currently exists in the
         * environemt, the replacement will be uninstalled and installed.  Otherwise,
         * the user will be prompted to install the replacement bundle.
         * @param project
         * @param language
         * @param bundle
         * @param monitor
         * @return
         * @throws InvocationTargetException
         * @throws InterruptedException
         */
        private IStatus upgradeLegacyBundle(IProject project,
                                            IProjectLanguage language,
                                            ILocalizationBundle bundle,
                                            IProgressMonitor monitor) throws InvocationTargetException,
                                                                     InterruptedException {
            /*
             * non-versioned/invalid bundle -- need to check if there are other
             * bundles with the same language that are installed in the environment
             */
            LOGGER.info("Language: \"" +
                        language.getLogicalName() +
                        "\" is using a legacy localization bundle--forcing upgrade.");
            // Legacy bundles are always replaced. The user is prompted only when no same-language
            // bundle is installed.
            ILocalizationBundle compat = getCompatibleBundle(bundle, true);
            if (compat == null) {
                /*
                 * we only replace the bundle if we have something to replace it with, so we
                 * have to prompt the user to install a bundle for the language. This time,
                 * hopefully, they choose a bundle with a version. So we're basically forcing it.
                 */
                LOGGER.debug("Unable to find compatible bundle for legacy bundle " +
                             bundle);
                MessageDialog.openInformation(
                                              shell,
                                              "Orchestration Designer",
                                              "The project \"" +
                                                      project.getName() +
                                                      "\" requires a localization bundle for \"" +
                                                      bundle.getBundleId() +
                                                      "\" to be installed.");
                // Unlike updateBundleReference, a failed or cancelled install here becomes a
                // status, so the other languages are still processed.
                try {
                    compat = openInstallBundleDialog(bundle, monitor);
                } catch (CoreException e) {
                    LOGGER.error("Error installing localization bundle", e);
                    return e.getStatus();
                }
            }

            /*
             * there's a compatible bundle -- remove the legacy one and replace it with the
             * proper new one
             */
            doUpdateLanguage(project, language, bundle, compat, monitor);
            return Status.OK_STATUS;
        }

        /**
         * Opens a dialog for the user to install a localization bundle.  The bundle
         * they install
         * must be valid and of the same language as the bundle that they
         * are replacing.  If the bundle ID of the bundle that they try to install won't match,
         * they'll be forced to try again.
         *
         * @param oldBundle
         * @param monitor
         * @return
         * @throws InvocationTargetException
         * @throws InterruptedException
         * @throws CoreException
         */
        private ILocalizationBundle openInstallBundleDialog(ILocalizationBundle oldBundle,
                                                            IProgressMonitor monitor) throws InvocationTargetException,
                                                                                     InterruptedException,
                                                                                     CoreException {
            /*
             * prompt the user to pick a replacement bundle
             */
            FileDialog dlg = new FileDialog(shell);
            // The filter only narrows the file chooser. The validation and name parsing below
            // still decide whether the file is accepted.
            dlg.setFilterExtensions(new String[] { "*.jar" });
            dlg.setFilterNames(new String[] { "Localization Bundle (*.jar)" });
            String filePath = dlg.open();

            // A null path means the dialog was closed without choosing a file.
            if (filePath == null) {
                /* user cancelled -- bail */
                LOGGER.warn("User cancelled localization bundle selection/install");
                MessageDialog.openError(shell, "Orchestration Designer",
                                        "A localizaton bundle must be installed for this project to generate properly");
                throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                                                   "User cancelled localization bundle install.",
                                                   null));
            }

            /*
             * make sure the bundle is good
             */
            File bundleFile = new File(filePath);
            // validateBundle shows its own error or confirmation dialogs. Here a non-OK status
            // only ends the operation.
            IStatus status = validateBundle(bundleFile);
            if (!status.isOK()) {
                /* bundle was not newly installed -- let's bail */
                LOGGER.warn("Localization bundle was not valid! Status: " + status);
                throw new CoreException(status);
            }

            /*
             * quick bundle ID check -- if we're trying to replace an ar-eg bundle,
             * it has to be with another ar-eg bundle
             */
            ILocalizationBundle newBundle = null;
            try {
                // The file name must parse as {id}_{version}.jar. Otherwise
                // createLocalizationBundleRef throws IllegalArgumentException.
                newBundle = createLocalizationBundleRef(new File(filePath));
                if (!oldBundle.getBundleId().equals(newBundle.getBundleId())) {
                    MessageDialog.openError(shell, "Orchestration Designer",
                                            "Invalid language.  You must install a localization " +
                                                    "bundle for \"" + oldBundle.getBundleId() +
                                                    "\"");
                    // Recursion repeats the prompt until a file with the same id is chosen or the
                    // user cancels.
                    return openInstallBundleDialog(oldBundle, monitor);
                }
            } catch (IllegalArgumentException e) {
                MessageDialog.openError(shell, "Orchestration Designer",
                                        "The localization bundle was not installed, cannot continue.");
                throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(),
                                                   0, "Bundle was not installed.", e));
            }


            /*
             * install the new bundle -- the project update logic will take care of copying the local
             * bundle
             * to the project area and updating the logic jar and standard phrases
             */
            runNestedOperation(bundleMgr.getInstallLocalizationBundleOperation(bundleFile, false),
                               monitor, "Installing localization bundle");

            return newBundle;
        }

        /**
         * Updates the project language with the new bundle.
         * If the standard phrases for the language has been installed, the legacy
         * standard phrases are removed and the standard phrases for the new install
         * are installed.
         *
         * @param project
         * @param language
         * @param oldBundle
         * @param newBundle
         * @param monitor
         * @throws InvocationTargetException
         * @throws InterruptedException
         */
        private void doUpdateLanguage(IProject project, IProjectLanguage language,
                ILocalizationBundle oldBundle, ILocalizationBundle newBundle, IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException {
            /*
             * replace the old bundle with the new one
             */
            boolean isLogicInstalled =
                bundleMgr.isLocalizationLogicInstalled(project, oldBundle);
            boolean isStdPhraseInstalled = language.isStandardPhrasesInstalled();

            // The clones keep the old version for the uninstall steps while newLang carries the
            // new version. The original language object changes only at the end.
            ProjectLanguage oldLang = (ProjectLanguage) ((ProjectLanguage) language).clone();
            ProjectLanguage newLang = (ProjectLanguage) oldLang.clone();
            // Only the version differs. The language code is kept because the replacement always
            // has the same bundle id.
            newLang.setLocalizationBundleVersion(newBundle.getVersion());

            // Old phrases are removed before the new ones are imported, because both write to the
            // same project paths. The uninstall needs oldLang so it reads the old bundle's file
            // names.
            if (isStdPhraseInstalled) {
                LOGGER.info("Removing legacy standard phrases from: " + language.getLogicalName());
                runNestedOperation(bundleMgr.getStandardPhraseUninstallOperation(project, oldLang),
                                   monitor, "Removing legacy standard phrases.");
                runNestedOperation(bundleMgr.getStandardPhraseInstallOperation(project, newLang, shell),
                                   monitor, "Installing updated standard phrases.");
            }

            // The logic JAR is only replaced if one was present. A project without it does not
            // gain one here.
            if (isLogicInstalled) {
                LOGGER.info("Removing legacy localization bundle logic jar \"" + language.getLocalizationLanguageCode() + ".jar\"");
                runNestedOperation(
                                   bundleMgr.getLocalizationLogicUninstallOperation(project,
                                                                                    oldLang.getLocalizationBundle()),
                                   monitor, "Removing legacy bundle logic JAR.");
                runNestedOperation(
                                   bundleMgr.getLocalizationLogicInstallOperation(project,
                                                                                  newLang.getLocalizationBundle()),
                                   monitor, "Installing updated bundle logic JAR.");
            }

            LOGGER.debug("Updating project to use new bundle (" +
                         newBundle + ") replacing the legacy: " +
                         oldBundle);
            ((ProjectLanguage) language).setLocalizationBundleVersion(newBundle.getVersion());
        }

        /**
         * validates a localization bundle.  if the contents of the bundle are
         * valid and the certificate is correct, the status will indicate success.
         *
         * @param file - bundle to validate
         * @return - status on success or failure; check the returned status to
         *           see what the problem was.
         */
        private IStatus validateBundle(File file) {
            IStatus status = LocalizationBundleUtils.isValidLocalizationBundle(file);
            if (!status.isOK()) {
                MessageDialog.openError(shell, "Import Error",
                                        "Cannot add localization package.\n" +
                                                status.getMessage());
                return status;
            }

            /*
             * check the validity of the bundle signature.  if the certificate is not
             * recognized, prompt the user -- if they provide confirmation, we're
             * good to go
             */
            try {
                JarCertificateValidator.CertificateValidationResult result =
                    LocalizationBundleUtils.isSignedLocalizationBundle(file, false);
                status = result.getValidateStatus();
                // Both warnings and errors ask the user. Only OK and INFO severities pass without
                // a prompt.
                if (status.getSeverity() >= IStatus.WARNING) {
                    /* status is not OK -- or isn't something we're okay with :-) */
                    LOGGER.info("Localization bundle certificate validation did not pass--giving user choice to continue");
                    Log.log(status);
                    if (!JarCertificateValidator.openConfirmDialog(shell, result)) {
                        /* user canceled--bail */
                        LOGGER.info("User chose not to install bundle");
                        // Including CANCEL_STATUS makes the result non-OK, so the caller stops the
                        // install.
                        return new MultiStatus(CorePlugin.getPluginId(), 0, new IStatus[] {
                                Status.CANCEL_STATUS, status },
                                               "User cancelled bundle installation", null);
                    }
                    /* user confirmation--continue */
                    LOGGER.info("User installed bundle");
                }
            } catch (IOException ex) {
                LOGGER.error("Caught exception validating localization bundle certificates",
                             ex);
                if (!MessageDialog.openQuestion(
                                                shell,
                                                "Question",
                                                "Orchestration Designer could not validate the authenticity of the "
                                                        + "localization package.  Do you want to continue?")) {

                    LOGGER.info("User chose not to install bundle.");
                    /*
                     * user chose to bail because bundle validation failed.
                     * bubble exception's status upstream so caller can determine how
                     * to handle the failure
                     */
                    return new Status(IStatus.CANCEL, CorePlugin.getPluginId(), 0,
                                      "User cancelled installing localization bundle", ex);
                }
            }
            return Status.OK_STATUS;
        }

        private void runNestedOperation(IRunnableWithProgress operation, IProgressMonitor monitor,
                String subtaskName) throws InvocationTargetException, InterruptedException {
            LOGGER.debug("Running localization bundle upgrade subtask: " + subtaskName);
            // Each nested operation uses exactly one tick of the parent monitor.
            SubProgressMonitor subTask = new SubProgressMonitor(monitor, 1);
            subTask.setTaskName(subtaskName);
            operation.run(subTask);
            subTask.done();
        }
    }

    private class InstallLocalizationLogicJarWorkspaceOperation extends WorkspaceModifyOperation {
        private IProject project;
        private ILocalizationBundle bundle;

        public InstallLocalizationLogicJarWorkspaceOperation(IProject project,
                                                             ILocalizationBundle bundle) {
            this.project = project;
            this.bundle = bundle;
        }

        @Override
        protected void execute(IProgressMonitor monitor) throws CoreException,
                InvocationTargetException, InterruptedException {
            try {
                LOGGER.debug("Installing localization bundle logic JAR. Project: "
                        + project.getName() + ", bundle: " + bundle);
                /*
                 * copy the new bundle jar file into the project
                 */
                URL sourceLocaleJar = bundle.getBundleLogicJar();
                // The logic file location comes from the enclosing manager, which is why this
                // class is not static.
                IFile localizationJar = getLocalizationLogicFile(project, bundle.getBundleId());
                if (localizationJar.exists()) {
                    LOGGER.debug("Existing JAR file found.  Deleting "
                            + localizationJar.getProjectRelativePath());
                    // The existing JAR is removed first because IFile.create fails when the file
                    // already exists.
                    localizationJar.delete(true, monitor);
                }
                // The content is read from the {id}.jar entry inside the installed bundle JAR.
                localizationJar.create(sourceLocaleJar.openStream(), true, monitor);

                LOGGER.debug("Successfully installed localization bundle logic JAR: "
                        + localizationJar.getProjectRelativePath());

            } catch (Exception e) {
                LOGGER.error("Error installing localization bundle logic JAR.", e);
                throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                        "Error installing localization bundle. " +
                        "Check error log for more details.", e));
            }

        }
    }

    private class UninstallLocalizationLogicJarWorkspaceOperation extends WorkspaceModifyOperation {
        private IProject project;
        private ILocalizationBundle bundle;

        public UninstallLocalizationLogicJarWorkspaceOperation(IProject project,
                                                               ILocalizationBundle bundle) {
            this.project = project;
            this.bundle = bundle;
        }

        @Override
        protected void execute(IProgressMonitor monitor) throws CoreException,
                InvocationTargetException, InterruptedException {
            LOGGER.debug("Uninstalling localization bundle logic JAR. Project: "
                    + project.getName() + ", bundle: " + bundle);

            IFile localizationJar = getLocalizationLogicFile(project, bundle.getBundleId());
            try {
                if (localizationJar.exists()) {
                    // A missing logic JAR is not an error. The operation still completes and logs
                    // success.
                    localizationJar.delete(true, null);
                }

                LOGGER.debug("Successfully uninstalled localization bundle logic JAR: "
                        + localizationJar.getProjectRelativePath());
            } catch (Exception e) {
                LOGGER.error("Error uninstalling localization bundle logic JAR.", e);
                throw new CoreException(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0,
                        "Error removing localization bundle. " +
                        "Check error log for more details.", e));
            }
        }
    }
}

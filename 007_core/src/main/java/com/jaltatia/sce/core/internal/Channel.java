package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.PluggableChannelConfig;
import com.jaltatia.sce.core.PluggableChannelConfigItem;
import com.jaltatia.sce.core.ui.properties.PluggableChannelConfigUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Represents the ProjectNature Bundle Support Extension. This is one of the PMC
 * extension points.
 * 
 */
public class Channel implements Cloneable {

    private static final String ICON = "icon";

    private static final String CONNECTORID = "connectorId";

    private static final String DISPLAYNAME = "displayName"; //$NON-NLS-1$

    private static final String PALETTEMAINFLOW = "paletteMainFlow"; //$NON-NLS-1$

    private static final String PALETTESUBFLOW = "paletteSubFlow"; //$NON-NLS-1$

    private static final String NATURECLASS = "natureClass"; //$NON-NLS-1$

    private static final String CLASS = "class"; //$NON-NLS-1$

    private static final String CONFIGURATION = "configuration"; //$NON-NLS-1$

    private static final String RTLIFECYCLE = "runtimeLifeCycle";

    private static final String EXT_POINT = "com.jaltatia.sce.core.Channel"; //$NON-NLS-1$

    private static final String ITEM = "item"; //$NON-NLS-1$

    private static final String CONFIG_UI = "configUI"; //$NON-NLS-1$

    private static final String PROJECT_UPGRADE = "projectUpgrade"; //$NON-NLS-1$

    private static final String DESTINATION = "destination"; //$NON-NLS-1$

    private static final String VERSION_CLASS = "versionClass"; //$NON-NLS-1$

    private static final String VERSION_METHOD = "versionMethod"; //$NON-NLS-1$

    private static final String UPDATE_CLASSPATH = "updateClasspath"; //$NON-NLS-1$

    private static final String RESOURCE_NAME = "resourceName"; //$NON-NLS-1$

    private static final String CONNECTOR_VERSION = "connectorVersion"; //$NON-NLS-1$

    private static final String UPDATE_CLASS = "class"; //$NON-NLS-1$

    public static final String RUNTIME = "Dialog Designer Runtime";

    public static final String RUNTIMECOMMON = "Dialog Designer Runtime Common";

    /**
     * Name of the channel which appears in the graphical editor palette
     */
    private String displayName;

    /**
     * The name of the project nature class
     */
    private String natureClassStr = null;
    /**
     * The source folder which files to be added when a new module is created.
     * It is always relative to the project root and has to start with "src"
     */
    private String paletteMainFlow = null;
    /**
     * The source folder which files to be added when a new sub-module is
     * created. It is always relative to the project root and has to start with
     * "src"
     */
    private String paletteSubFlow = null;

    /**
     * Uniquely identifies this connector and the project nature.
     */
    private String connectorId;

    /**
     * The location of the icon. This is relative to the plugin and should not
     * start with a "/"
     */
    private String iconName;

    /**
     * The name of the class runs the projects
     */
    private String className = null;

    /**
     * The runtime lifecycle for the project nature.
     */
    private String rtLifeCycle = null;

    /**
     * Back reference to the Bundle this instance is associated with.
     */
    private Bundle bundle;

    /**
     * The configuration class associated with this module.
     */
    private PluggableChannelConfig config;
    /**
     * The current project version. Used to determine if the project requires
     * migration.
     */
    private int currentVersion;
    /**
     * The IProjectUpgrade which can perform the project update for this
     * channel.
     */
    private IProjectUpgrade upgradeClass;

    /**
     * The SCENature to associate with the runtime.
     */
    private SCENature channelNature = null;

    /**
     * Cache keyed by getKey(): the connector id with its dots removed. It stays null until
     * loadPluggableExtensions first runs, and each load replaces it with a new map.
     */
    private static HashMap<String, Channel> currentPMCExtensions;

    /**
     * @return the display name of the channel.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getNatureClassString() {
        return natureClassStr;
    }

    /**
     * @return the paletteMainFlow
     */
    public String getPaletteMainFlow() {
        return paletteMainFlow;
    }

    /**
     * @return the paletteSubFlow
     */
    public String getPaletteSubFlow() {
        return paletteSubFlow;
    }

    /**
     * Constructor for Channel including upgrade information.
     * 
     * @param displayName
     * @param natureClassStr
     * @param paletteMainFlow
     * @param paletteSubFlow
     * @param connectorId
     * @param iconName
     * @param className
     * @param rtLifeCycle
     * @param bundle
     * @param config
     * @param version
     * @param upgradeClass
     * @param natureClass
     */
    public Channel(String displayName, String natureClassStr, String paletteMainFlow,
            String paletteSubFlow, String connectorId, String iconName, String className,
            String rtLifeCycle, Bundle bundle, PluggableChannelConfig config,
            int version, IProjectUpgrade upgradeClass, SCENature natureClass) {

        this.displayName = displayName;
        this.natureClassStr = natureClassStr;
        this.paletteMainFlow = paletteMainFlow;
        this.paletteSubFlow = paletteSubFlow;
        this.connectorId = connectorId;
        this.iconName = iconName;
        this.className = className;
        this.rtLifeCycle = rtLifeCycle;
        this.bundle = bundle;
        this.config = config;
        this.currentVersion = version;
        this.upgradeClass = upgradeClass;
        this.channelNature = natureClass;
    }

    /**
     * Constructor for Channel without upgrade information
     * 
     * @param displayName
     * @param natureClassStr
     * @param paletteMainFlow
     * @param paletteSubFlow
     * @param connectorId
     * @param iconName
     * @param className
     * @param rtLifeCycle
     * @param bundle
     * @param config
     */
    public Channel(String displayName, String natureClassStr, String paletteMainFlow,
            String paletteSubFlow, String connectorId, String iconName, String className,
            String rtLifeCycle, Bundle bundle, PluggableChannelConfig config) {

        this.displayName = displayName;
        this.natureClassStr = natureClassStr;
        this.paletteMainFlow = paletteMainFlow;
        this.paletteSubFlow = paletteSubFlow;
        this.connectorId = connectorId;
        this.iconName = iconName;
        this.className = className;
        this.rtLifeCycle = rtLifeCycle;
        this.bundle = bundle;
        this.config = config;
        // upgrade does not need to occur - build 1
        this.currentVersion = 1;
        this.upgradeClass = null;
        this.channelNature = null;
    }

    /**
     * @return the bundle
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * @param bundle
     *            the bundle to set
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return the config
     */
    public PluggableChannelConfig getConfig() {
        return config;
    }

    /**
     * @param config
     *            the config to set
     */
    public void setConfig(PluggableChannelConfig config) {
        this.config = config;
    }

    /**
     * @return the connectorId
     */
    public String getConnectorId() {
        return connectorId;
    }

    /**
     * Dots are stripped, so "a.b.c" becomes "abc". Two ids that differ only in dots share one key.
     */
    public String getKey() {
        return connectorId.replaceAll("\\.", "");
    }

    /**
     * Static form of getKey, so callers can build a key from an id without creating a Channel.
     */
    public static String getKey(String ext) {
        return ext.replaceAll("\\.", "");
    }

    /**
     * @return The location of the icon. This is relative to the plugin and
     *         should not start with a "/"
     */
    public String getIconName() {
        return iconName;
    }

    /**
     * @return The name of the class which has to run the projects.
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return The runtime lifecycle for the project nature.
     */
    public String getRuntimeLifeCycle() {
        return rtLifeCycle;
    }

    /**
     * @return the upgradeClass for the PC
     */
    public IProjectUpgrade getUpgradeClass() {
        return upgradeClass;
    }

    /**
     * @return the project version associated with this connector.
     */
    public int getCurrentVersion() {
        return currentVersion;
    }
    
    public SCENature getProjectNature() {
    	return channelNature;
    }
    
    /**
     * Returns false for a project that lacks the nature. It also returns false when the check
     * throws, for example when no SCENature was set and getProjectNature() returns null.
     */
    public boolean supportsProjectsNature(IProject project) {
    	
    	try {
    		if (!project.hasNature(getProjectNature().getInstanceNatureID()))
    			return false;
    		else
    			return true;

    	} catch (Exception e) {
    		Log
    				.log(
    						4,
    						"Error checking nature on project: " + project.getName(), //$NON-NLS-1$
    						e, CorePlugin.getPluginId());
    		return false;
    	}
    }

    /**
     * The upgrade class and nature are re-created as fresh instances through their no-arg
     * constructors, while the bundle and config stay shared. If re-creating one fails, it is
     * logged and left null in the copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {

        IProjectUpgrade newInstance = null;
        SCENature channelNatureInstance = null;
        try {

            if (upgradeClass != null) {
                newInstance = (IProjectUpgrade) upgradeClass.getClass()
                        .newInstance();
            }
            if (channelNature != null) {
            	channelNatureInstance = (SCENature) channelNature.getClass().newInstance();
            }
        } catch (Exception e) {

            Log
                    .log(
                            4,
                            "Error cloning connector: " + this.connectorId, e, CorePlugin.getPluginId()); //$NON-NLS-1$
            System.out.println(e.toString());
            e.printStackTrace();
        }

        // The name, nature and id strings are copied without null checks, so a null in any of
        // them makes clone throw NullPointerException. The palette, icon, className and
        // rtLifeCycle strings may be null.
        return new Channel(new String(this.displayName),
        		new String(this.natureClassStr),
                paletteMainFlow == null ? null : new String(paletteMainFlow),
                paletteSubFlow == null ? null : new String(paletteSubFlow),
                new String(this.connectorId),
                iconName == null ? null : new String(iconName),
                className == null ? null : new String(className),
                		rtLifeCycle == null ? null : new String(rtLifeCycle),
                this.bundle, this.config,
                this.currentVersion, newInstance,
                channelNatureInstance);
    }

    public ImageDescriptor getImageDescriptor() {

        // A channel without an icon falls back to the core plugin's missing-icon image instead of
        // resolving against its own bundle.
        if (iconName == null) {

            return Images.getImageDescriptor(CorePlugin.getDefault()
                    .getBundle(), "icons/missing.gif");
        } else {

            return Images.getImageDescriptor(bundle, iconName);
        }

    }

    /**
     * This method return palette configuration for the module
     * 
     * @param isSubModule
     *            true for sub-modules, false otherwise
     * @return all the available palette blocks as a string.
     */
    public String getPaletteConfig(boolean isSubModule) {

        if (isSubModule) {
            return getPaletteMainFlow();
        } else {
            return getPaletteSubFlow();
        }
    }

    /**
     * Returns the configuration UI class to be used.
     * 
     * @return the configuration UI, or null if none is contributed
     * @throws CoreException
     */
    public PluggableChannelConfigUI createConfigUI() throws CoreException {

        // The extension registry is rescanned on every call rather than read from the cache. The
        // first matching configuration element decides the result.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT);
        for (IExtension ext : ep.getExtensions()) {

            for (IConfigurationElement configElement : ext
                    .getConfigurationElements()) {

                if (configElement.getName().equals(CONFIGURATION)) {

                    // A configuration element with no connectorId attribute makes equals throw
                    // NullPointerException.
                    if (configElement.getAttribute(CONNECTORID).equals(
                            getConnectorId())) {
                        IConfigurationElement[] uiConfs = configElement
                                .getChildren(CONFIG_UI);
                        // Only the first configUI child is used; any further ones are ignored.
                        if (uiConfs.length == 0)
                            return null;

                        IConfigurationElement uiConf = uiConfs[0];

                        try {
                            return (PluggableChannelConfigUI) uiConf
                                    .createExecutableExtension(CLASS);
                        } catch (CoreException ex) {
                            Log
                                    .log(
                                            4,
                                            "Error creating configuration UI for pluggable connector: " + configElement.getAttribute("connectorId"), ex, ext.getContributor().getName()); //$NON-NLS-1$ //$NON-NLS-2$
                            // The failure is logged against the contributing plugin and then
                            // rethrown to the caller.
                            throw ex;
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * Returns the first cached channel whose nature the project has. HashMap order is unspecified,
     * so if several channels match, which one wins is not fixed.
     */
    public static Channel getChannelForProject(IProject project) {
        HashMap<String, Channel> pmcExtsForProjects = new HashMap<String, Channel>();
        // get all extensions available
        try {
        	
        	// Closed, missing or null projects always yield null.
        	if (project != null && project.isOpen() && project.exists())
        	{
                // The cache is loaded lazily, only on first use.
                if (currentPMCExtensions == null) {
                    loadPluggableExtensions();
                }
                Set<String> keys = currentPMCExtensions.keySet();
                Iterator<String> iter = keys.iterator();
                while (iter.hasNext()) {

                    String key = iter.next();
                    Channel ch = currentPMCExtensions.get(key);
                    if (ch.supportsProjectsNature(project))
                        return ch;
                }
        	}
   
        } catch (Exception e) {
        	
            Log.log(IStatus.ERROR, "Error pluggable extensions.", e,
                    CorePlugin.getPluginId());
        }

        return null;
    }

    public static Collection<Channel> getRegisteredConnectors() {
        // Every call reloads from the registry, replacing the cache and creating new config
        // instances.
        loadPluggableExtensions();
        return currentPMCExtensions.values();
    }

    /**
     * Returns the pluggable connector that matches the specified connectorId.
     * 
     * @param connectorId
     * @return the matching channel, or null if none is registered
     */
    public static Channel getRegisteredConnector(String connectorId) {
        // The cache is loaded lazily, only on first use. A throwaway Channel is built only so
        // getKey() can be reused.
        if (currentPMCExtensions == null) {
            loadPluggableExtensions();
        }
        Channel fake = new Channel(null, null, null, null,
                connectorId, null, null, null, null, null, 1, null, null);
        return currentPMCExtensions.get(fake.getKey());
    }

    /**
     * Loads the installed channel extensions.
     */
    public static void loadPluggableExtensions() {

        // The cache is replaced before loading. An exception partway through leaves a partially
        // filled map, because the outer catch only logs.
        currentPMCExtensions = new HashMap<String, Channel>();

        PluggableChannelConfig config = null;

        String connectorId;

        try {

            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT);

            for (IExtension ext : ep.getExtensions()) {

                for (IConfigurationElement configElement : ext
                        .getConfigurationElements()) {

                    // Only "configuration" elements describe channels; other top-level elements
                    // are skipped.
                    if (!configElement.getName().equals(CONFIGURATION)) {
                        continue;
                    }

                    String className = configElement.getAttribute(CLASS);
                    config = (PluggableChannelConfig) configElement
                                .createExecutableExtension(CLASS);

                    // Get the Channel bundle
                    IExtension extension = configElement
                            .getDeclaringExtension();
                    Bundle bundle = Platform.getBundle(extension
                            .getContributor().getName());

                    // Determine the natures that this extension supports
                    ArrayList<String> supportedNatures = new ArrayList<String>();

                    // If no project nature specified, fall back to the
                    // message flow nature
                    if (supportedNatures.size() == 0) {
                        // The list is always empty at this point, so the message flow nature is
                        // always added.
                        supportedNatures.add("com.jaltatia.sce.core.messageflownature");
                    }

                    connectorId = configElement.getAttribute(CONNECTORID);
                    // Get the current connector project version
                    IConfigurationElement[] upGradeChildren = configElement
                            .getChildren(PROJECT_UPGRADE);
                    // The version defaults to 1 when no projectUpgrade child is declared. A
                    // declared child with a missing or non-numeric connectorVersion makes parseInt
                    // below throw, and that aborts the whole load.
                    String versionStr = "1";
                    IProjectUpgrade updateClass = null;
                    if (upGradeChildren.length > 0) {
                        versionStr = upGradeChildren[0]
                                .getAttribute(CONNECTOR_VERSION);
                        Object element = upGradeChildren[0]
                                .createExecutableExtension(UPDATE_CLASS);
                        // An upgrade class that does not implement IProjectUpgrade is silently
                        // dropped.
                        if (element instanceof IProjectUpgrade) {
                            updateClass = (IProjectUpgrade) element;
                        }
                    }

                    SCENature natureClass = null;
                    // A failure to create natureClass throws CoreException out of the loop and
                    // stops loading of every later configuration element.
                    Object element = configElement
                    .createExecutableExtension(NATURECLASS);
                    if (element instanceof SCENature) {
                    	natureClass = (SCENature)element;
                    }

                    Channel data = new Channel(
                            configElement.getAttribute(DISPLAYNAME),
                            configElement.getAttribute(NATURECLASS),
                            configElement.getAttribute(PALETTEMAINFLOW),
                            configElement.getAttribute(PALETTESUBFLOW),
                            connectorId, configElement.getAttribute(ICON),
                            configElement.getAttribute(CLASS),
                            configElement.getAttribute(RTLIFECYCLE), bundle,
                            config, Integer.parseInt(versionStr),
                            updateClass, natureClass);

                    // Add the module to the map
                    currentPMCExtensions.put(data.getKey(), data);

                    // <item versionClass="1.0.1"
                    // versionMethod="getClassVersion" resourceName="Start.jsp1"
                    // destination="VIDEO_RUNTIME_DIR" updateClasspath="false"/>
                    IConfigurationElement[] children = configElement
                            .getChildren();
                    if (children != null) {
                        for (IConfigurationElement child : children) {
                            if (child.getName().equals(ITEM)) {
                                // Each item is guarded separately, so one bad item is logged and
                                // skipped. A missing or unknown destination makes valueOf throw
                                // here.
                                try {

                                    String versionClass = child
                                            .getAttribute(VERSION_CLASS);
                                    String versionMethod = child
                                            .getAttribute(VERSION_METHOD);
                                    String resourcePath = child
                                            .getAttribute(RESOURCE_NAME);
                                    ItemDestination dest = ItemDestination
                                            .valueOf(child
                                                    .getAttribute(DESTINATION));
                                    // Any value other than "true", ignoring case, including a
                                    // missing attribute, yields false.
                                    boolean updateClassPath = Boolean
                                            .valueOf(child
                                                    .getAttribute(UPDATE_CLASSPATH));

                                    // Split resource path into directory and
                                    // resource for OSGi
                                    int index = resourcePath.lastIndexOf('/');
                                    String projectRelLocation = null, resourceName = null;
                                    // A path without '/' is placed at the project root. For
                                    // example, "web/jsp/Start.jsp" splits into "web/jsp" and
                                    // "Start.jsp".
                                    if (index == -1) {
                                        projectRelLocation = "";
                                        resourceName = resourcePath;
                                    } else {
                                        projectRelLocation = resourcePath
                                                .substring(0, index);
                                        resourceName = resourcePath
                                                .substring(index + 1);
                                    }

                                    config
                                            .addItem(new PluggableChannelConfigItem(
                                                    projectRelLocation,
                                                    versionClass,
                                                    versionMethod,
                                                    resourceName,
                                                    connectorId,
                                                    dest, updateClassPath,
                                                    bundle));
                                } catch (Exception ex) {
                                    Log.logException(ex, CorePlugin
                                            .getPluginId());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            Log.logException(e, "com.jaltatia.sce.core"); //$NON-NLS-1$
        }
    }

}

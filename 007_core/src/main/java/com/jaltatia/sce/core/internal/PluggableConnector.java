/*
 * Reads connector declarations from the Eclipse extension registry into a static cache keyed by
 * connector id with its dots removed, and gives each project its own set of clones. In each clone,
 * the state reflects that project's property store. Enabling or disabling a connector for a
 * project does three things: it configures or unconfigures the connector's config items, writes or
 * removes the connector's store entry, and posts a project change event. A listener, registered
 * when the class loads, receives those events and calls the cached connector's config.
 * loadPluggableExtensions must run before getRegisteredConnectors or getRegisteredConnector is
 * used; getPluggableExtensionsForProject runs it lazily.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.ProjectChangeEvent.ChangeType;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceType;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.ade.common.core.utils.eclipse.AbstractExtensionBase;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.PluggableConnectorConfig;
import com.jaltatia.sce.core.PluggableConnectorConfigItem;
import com.jaltatia.sce.core.internal.extensions.IPluggableConnectorWebApp;
import com.jaltatia.sce.core.ui.properties.PDCConfigUI;
import com.jaltatia.sce.core.utils.IPropertyStore;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Describes one connector as declared by a configuration element. Instances in the static cache
 * are shared, so the per-project lookups hand out clones, and state changes made on a clone never
 * reach the cache.
 */
public class PluggableConnector implements Cloneable {
	
	/**
	 * The {@link #getCategory()} value which stands for all categories.
	 */
	public static final String CATEGORY_ALL   = "All"; //$NON-NLS-1$
	
	/**
	 * The {@link #getCategory()} value used for PDCs that do not declare a category.
	 */
	public static final String CATEGORY_OTHER = "Other"; //$NON-NLS-1$
	
	/**
	 * ENABLED and DISABLED are per-project states. MISSING marks a connector that a project's
	 * store records but that the registry no longer declares, as built in
	 * getPluggableExtensionsForProject.
	 */
	public enum PluginState {
		ENABLED,
		DISABLED,
		MISSING
	}
	
	// element attribute name
	private static final String ICON             = "icon";  // String (Path) 
	private static final String CONNECTORID      = "connectorId";  // String 
	private static final String DISPLAYNAME      = "displayName";  // String 
	/**
	 * Also used as the property-name suffix for the version kept in a project's property store.
	 */
	private static final String CURRENT_VERSION  = "currentVersion";  // String 
	private static final String CLASS            = "class";  // String 
	
	// other element names
	private static final String CONFIGURATION    = "configuration";
	
	private static final String RTLIFECYCLE      = "runtimeLifeCycle";
	
	private static final String RTVXMLCONTRIB    = "runtimeVXMLContribution";
	
	private static final String VISIBLE                  = "visible";
	/**
	 * Only consulted when the visible attribute is "false"; a visible connector always starts
	 * DISABLED.
	 */
	private static final String VISIBLE_ENABLED          = "visible_enabled";
	
	/**
	 * Extension point scanned by loadPluggableExtensions, createConfigUI and
	 * getPluggableConnectorWebApps; each of them walks it again on every call.
	 */
	private static final String EXT_POINT        = "com.jaltatia.sce.core.pluggableConnector";
	
	private static final String CATEGORY         = "category";
	
	private static final String ITEM             = "item";
	private static final String CONFIG_UI        = "configUI";
	
	/**
	 * Child elements whose value attribute names a project nature; when none are declared, the
	 * speech nature is used.
	 */
	private static final String TARGET_NATURE    = "target_nature";

	
	/**
	 * Only the first child of this name is read, for its connectorVersion and class attributes.
	 */
	private static final String PROJECT_UPGRADE           = "projectUpgrade";
	private static final String ATTR_VALUE                = "value";
	
	// Config Item Constants
	private static final String DESTINATION      = "destination";
	
	/**
	 * The item attributes below become the fields of a PluggableConnectorConfigItem;
	 * updateClasspath is parsed with Boolean.valueOf, so anything but "true" (ignoring case) gives
	 * false.
	 */
	private static final String VERSION_CLASS                = "versionClass";
	private static final String VERSION_METHOD               = "versionMethod";
	private static final String UPDATE_CLASSPATH             = "updateClasspath";
	
	// resource name may include a folder
	private static final String RESOURCE_NAME    = "resourceName";
	
	// web app values
	private static final String ELEM_WEBAPP      = "webApplication";
	/**
	 * Both names are bundle entry paths, resolved through Bundle.getEntry in PDCWebApp.
	 */
	private static final String ATTR_WARFILE     = "warFile";
	private static final String ATTR_EARFILE     = "earFile";
	
	// project upgrade attributes
	private static final String CONNECTOR_VERSION         = "connectorVersion";
	/**
	 * Same attribute text as CLASS, but read from the projectUpgrade child rather than from the
	 * configuration element.
	 */
	private static final String UPDATE_CLASS              = "class";
	
	/**
	 * getPluggableExtensionStateForProject reports these two ids as ENABLED for any project,
	 * without consulting the cache or the store.
	 */
	public static final String RUNTIME                   = "Orchestration Designer Runtime";
	public static final String RUNTIMECOMMON              = "Orchestration Designer Runtime Common";
	
	/**
	 * Human readable name that will be displayed in the UI 
	 */
	private String displayName;
	/**
	 * This is the id that associates the user visible pluggable connectors with the 
	 * technical piece.
	 */
	private String connectorId;
	/**
	 * The name of the icon for the pluggable connector, relative to the bundle that declared it.
	 */
	private String iconName;
	/**
	 * The path to the class that provides the technical functionality 
	 */
	private String className;
	/**
	 * The path to the class that handles the runtime lifecycle
	 */
	private String rtLifeCycle;
	/**
	 * The path to a file in the plugin that represents the VXML contribution for the runtime. 
	 */
	private String rtVXMLContrib;
	/**
	 * Whether the pluggable connector should be visible or not.
	 */
	private boolean visible;
	/**
	 * Whether the pluggable connector is available or not.
	 */
	private PluginState state;
	/**
	 * The bundle that declared the pluggable connector for this instance.
	 */
	private Bundle bundle;
	/**
	 * The configuration information (if any) for this pluggable connector
	 */
	private PluggableConnectorConfig config;
	/**
	 * The project nature's suppored by this PDC
	 */
	private String[] supportedNatures;
	
	/**
	 * Version declared by the connector's projectUpgrade child, or 1 when there is none;
	 * writeToStore records it in a project's store.
	 */
	private int currentVersion;
	
	/**
	 * In a clone this is a fresh instance of the same class, made through its no-argument
	 * constructor.
	 */
	private IProjectUpgrade upgradeClass;
	
	/**
	 * CATEGORY_OTHER when the declaration has no category attribute.
	 */
	private String category;
	
	/**
	 * Null until loadPluggableExtensions runs; each load replaces the whole map, so instances from
	 * an earlier load are no longer returned.
	 */
	private static HashMap<String, PluggableConnector> currentPDCExtensions;
	
	static {
		// Runs once when the class is initialized, so CorePlugin's default instance and its
		// workspace controller must already exist at first use of this class.
		IWorkspaceController controller = CorePlugin.getDefault().getWorkspaceController();
		controller.addProjectChangeListener(new PDCProjectChangeListener());
	}
		
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getCategory() {
	    return this.category;	    
	}
	
	/**
	 * Full constructor used by the registry load, the MISSING placeholders and
	 * getRegisteredConnector; the fields are assigned as given, with no null checks.
	 */
	public PluggableConnector( String displayName, String connectorId, String iconName, String className, String rtLifeCycle, boolean visible, PluginState avaliable, Bundle bundle, PluggableConnectorConfig config, 
			                   String[] supportedNatures, int currentVersion, IProjectUpgrade upgradeClass, String category, String rtVXMLContrib) {
		super();
		this.displayName = displayName;
		this.connectorId = connectorId;
		this.iconName = iconName;
		this.className = className;
		this.rtLifeCycle = rtLifeCycle;
		this.rtVXMLContrib = rtVXMLContrib;
		this.visible = visible;
		this.state = avaliable;
		this.bundle = bundle;
		this.config = config;
		this.supportedNatures = supportedNatures;
		this.currentVersion = currentVersion;
		this.upgradeClass = upgradeClass;
		this.category = category;
	}
	
	/**
	 * Same as the full constructor but with no runtime VXML contribution.
	 */
	public PluggableConnector( String displayName, String connectorId, String iconName, String className, String rtLifeCycle, boolean visible, PluginState avaliable, Bundle bundle, PluggableConnectorConfig config, 
            String[] supportedNatures, int currentVersion, IProjectUpgrade upgradeClass, String category) {
        super();
        this.displayName = displayName;
        this.connectorId = connectorId;
        this.iconName = iconName;
        this.className = className;
        this.rtLifeCycle = rtLifeCycle;
        this.visible = visible;
        this.state = avaliable;
        this.bundle = bundle;
        this.config = config;
        this.supportedNatures = supportedNatures;
        this.currentVersion = currentVersion;
        this.upgradeClass = upgradeClass;
        this.category = category;
        this.rtVXMLContrib = null;
    }

	
	/**
	 * Leaves category null and fixes the version at 1 with no upgrade class.
	 */
	public PluggableConnector( String displayName, String connectorId, String iconName, String className, String rtLifeCycle, boolean visible, PluginState avaliable, Bundle bundle, PluggableConnectorConfig config, 
            String[] supportedNatures) {
super();
this.displayName = displayName;
this.connectorId = connectorId;
this.iconName = iconName;
this.className = className;
this.rtLifeCycle = rtLifeCycle;
this.visible = visible;
this.state = avaliable;
this.bundle = bundle;
this.config = config;
this.supportedNatures = supportedNatures;
this.currentVersion = 1;  // by default, it is version 1
this.upgradeClass = null;  // by default, it is null
this.rtVXMLContrib = null;
}

	
	public Bundle getBundle() {
		return this.bundle;
	}
	
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	
    public PluggableConnectorConfig getConfig() {
        return this.config;
    }
    
    public void setConfig( PluggableConnectorConfig config) {
        this.config = config;
    }
    
	public PluginState getState() {
		return this.state;
	}
	
	public void setState(PluginState newState) {
		
	    this.state = newState;
	    
	}
	
	public String getConnectorId() {
		return connectorId;
	}
	
	/**
	 * Removes every dot, so "com.a.b" gives "comab". Ids that differ only in their dots therefore
	 * share one cache key.
	 */
	public String getKey() {
	    return connectorId.replaceAll("\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static String getKey(String connectorId) {
        return connectorId.replaceAll("\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
	public String getIconName() {
		return iconName;
	}
	
	public String getClassName() {
		return className;
	}
	
	public String getRuntimeLifeCycle() {
		return rtLifeCycle;
	}
	
	public String getRuntimeVXMLContrib() {
		return rtVXMLContrib;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public IProjectUpgrade getUpgradeClass() {
	    return this.upgradeClass;
	}

	public int getCurrentVersion() {
        return this.currentVersion;
    }
	
	/**
	 * Reads "sage.pluggableconnectors.<key>.currentVersion" from the project's store. If the
	 * property is absent, Integer.parseInt(null) throws, and so does any store failure; both land
	 * in the catch, which returns 1.
	 */
	public int getPDCVersionForProject( IProject project ) {
	    try {
	        
            WorkspaceController wscontroller = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();

            IPropertyStore store = wscontroller.getProjectPropertyStore( project );
            String prefix = "sage.pluggableconnectors." + getKey() + "."; //$NON-NLS-1$ //$NON-NLS-2$
            String projectVersion = store.getProperty( prefix + CURRENT_VERSION );
            return Integer.parseInt( projectVersion );
	    } catch( Exception ex ) {
	        return 1;  // default all PDC's to 1
	    }
	}
	
	/**
	 * Writes getCurrentVersion() under the same key that getPDCVersionForProject reads, then
	 * persists the store. Failures are logged under the project's name, not thrown.
	 */
	public void setPDCVersionForProject( IProject project, int version ) {
	    try {
            
            WorkspaceController wscontroller = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();

            IPropertyStore store = wscontroller.getProjectPropertyStore( project );
            String prefix = "sage.pluggableconnectors." + getKey() + "."; //$NON-NLS-1$ //$NON-NLS-2$
            String property = prefix + CURRENT_VERSION;
            store.setProperty( property, Integer.toString(this.getCurrentVersion()) );
            wscontroller.updateProjectPropertyStore( project, store, new NullProgressMonitor() );
        } catch( Exception ex ) {
            Log.log(IStatus.ERROR, "Error setting project PDC version: " + project.getName(), ex, CorePlugin.getPluginId());  //$NON-NLS-1$
        }        
	}
	
	/**
	 * Returns true at the first declared nature the project has. An exception from hasNature, or
	 * from iterating a null natures array as MISSING placeholders have, is logged and yields
	 * false.
	 */
	public boolean supportsProjectsNature(IProject project) {

		// check whether the project has any of the supported natures
		try {
		    for (String nature : this.supportedNatures) {
	            	        
		        if (project.hasNature(nature)) { 
		            return true;
	            }
	        }
        } catch( Exception ex ) {
            Log.log(IStatus.ERROR, "Error checking nature on project: " +  project.getName(), ex, CorePlugin.getPluginId());  //$NON-NLS-1$
        }
		
		// it did not support any of the natures
		return false;
	}
	
	/**
	 * Strings are copied, while bundle, config and the natures array are shared with the original.
	 * The upgrade object is re-created by reflection; if that fails, the error is logged and the
	 * clone gets null.
	 */
	@Override
    protected Object clone() throws CloneNotSupportedException {

	    IProjectUpgrade newUpgradeInstance=null;
	    try {
	        if (this.upgradeClass != null ) {
                newUpgradeInstance = this.upgradeClass.getClass().newInstance();    	           
	        }
	    }catch (Exception e) {
          Log.log(IStatus.ERROR, "Error cloning connector: " + this.connectorId, e, CorePlugin.getPluginId());  //$NON-NLS-1$
          System.out.println( e.toString() );
          e.printStackTrace();
        }
	    
        return new PluggableConnector ( new String(this.displayName), new String(this.connectorId), 
                this.iconName == null ? null : new String(this.iconName), this.className == null ? null : new String(this.className), this.rtLifeCycle == null ? null : new String(this.rtLifeCycle), 
                this.visible, this.state, this.bundle, this.config,
                this.supportedNatures, this.currentVersion, newUpgradeInstance, new String(this.category), this.rtVXMLContrib == null ? null : new String(this.rtVXMLContrib) );
        
    }

    /**
     * Uses the declaring bundle's icon only when an icon name exists and the connector is not
     * MISSING; otherwise the core plugin's missing icon is used.
     */
    public ImageDescriptor getImageDescriptor() {
		if (iconName != null && state != PluginState.MISSING) {
			return Images.getImageDescriptor(bundle, iconName);
		}
		return Images.getImageDescriptor(CorePlugin.getDefault().getBundle(), "icons/missing.gif"); //$NON-NLS-1$
	}
	
	/**
	 * Create the configuration UI declared for this PluggableConnector in its plugin.xml.
	 * May be null if there is no UI defined in the plugin.xml.
	 */
	public PDCConfigUI createConfigUI() throws CoreException {
	    // The first configuration element whose connectorId matches decides the result: its first
	    // configUI child is instantiated through the class attribute, or null is returned if it
	    // has none. A CoreException is logged against the contributing bundle and rethrown.
	    IExtensionRegistry registry = Platform.getExtensionRegistry();
        
        // Iterate over all the registered PluggableConnectors to find the configuration of this one.
        IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT);
        
        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement configElement : ext.getConfigurationElements()) {
                if (configElement.getName().equals(CONFIGURATION)) {
                    if (configElement.getAttribute(CONNECTORID).equals(this.getConnectorId())) {
                        IConfigurationElement[] children = configElement.getChildren( CONFIG_UI );
                        if ( children.length != 0 ) {
                            IConfigurationElement child = children[0];
                            try {
                                Object executableExtension = child.createExecutableExtension( CLASS );
                                return (PDCConfigUI) executableExtension;
                            } catch (CoreException ce) {
                                Log.log(IStatus.ERROR, "Error creating configuration UI for pluggable connector: " + configElement.getAttribute(CONNECTORID), ce, ext.getContributor().getName()); //$NON-NLS-1$
                                throw ce;
                            }
                        } else {
                            // this PDC does not provide configuration UI
                            return null;
                        }
                        
                        
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * Builds the full per-project map, cloning every cached connector, just to read one state. The
	 * id's dots are stripped to match the map keys, and an id the map lacks reports DISABLED.
	 */
	public static PluginState getPluggableExtensionStateForProject(String connectorId, IProject project) {
	    if (connectorId.equals(RUNTIME) || connectorId.equals(RUNTIMECOMMON) ) {
	        return PluginState.ENABLED;
	    }
	    
	    HashMap<String, PluggableConnector> exts = getPluggableExtensionsForProject( project );
	    connectorId = connectorId.replaceAll("\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
	    PluggableConnector data = exts.get(connectorId);
        if (data != null) {
            return data.getState();
        } 
        return PluginState.DISABLED;
	}
	
	/**
	 * Returns a clone valid for this project only, or null when neither the registry nor the
	 * project's store knows the id.
	 */
	public static PluggableConnector getPluggableExtensionForProject(String connectorId, IProject project) {
        HashMap<String, PluggableConnector> exts = getPluggableExtensionsForProject( project );
        connectorId = connectorId.replaceAll("\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return exts.get(connectorId);
    }
	
	/**
	 * 
	 * @param project May be null.  In this case, or if the project is closed or does not exist,
	 *                an empty map is returned.
	 */
	public static HashMap<String, PluggableConnector> getPluggableExtensionsForProject(IProject project) {
		
	    // Starts with clones of every cached connector in its initial state, then walks the
	    // project's nested "pluggableconnectors" stores. A stored id that matches a clone marks it
	    // ENABLED; an unmatched one adds a MISSING placeholder. Example: registry holds "a.b",
	    // store holds entries for "a.b" and "x.y"; the result is ab ENABLED and xy MISSING.
	    HashMap<String, PluggableConnector> result = new HashMap<String, PluggableConnector>();
	    
	    // nothing can be done without an open, existing project
	    if ( project == null || !project.isOpen() || !project.exists()) {
	        return result;
	    }
	    WorkspaceController wscontroller = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();
	    try
	    {
	        
	        // Lazy first load, so callers need not call loadPluggableExtensions themselves.
	        if (currentPDCExtensions == null) {
	                loadPluggableExtensions();
	        }
	       
            	
        	// now build up the result with any changes made to existing project.
            Set<String> keys = currentPDCExtensions.keySet();
            Iterator<String> iter = keys.iterator();
            while( iter.hasNext() ) {
                String key = iter.next();
                PluggableConnector d = currentPDCExtensions.get(key);
                // clone them so that any change made to the result do not accidentally
                // change what is cached in pdc cache.
                result.put(key, 
						   (PluggableConnector)d.clone());
            }

            // The early returns below still give the registry clones, all in their initial states,
            // when the project has no readable store or no connector section.
            IPropertyStore store = null;
            try {
                store = wscontroller.getProjectPropertyStore(project);
            } catch (CoreException e) {
                // no project property store, still provide the available connectors
                return result;
            }
            if (store == null) {
                return result;
            }
            IPropertyStore pdcstore = store.getPropertyStore("pluggableconnectors");  //$NON-NLS-1$
            if (pdcstore == null) {
                return result;
            }
            // Each nested store id is the prefix under which that connector's connectorId,
            // displayName and currentVersion properties are read.
            Collection<String> names = pdcstore.getNestedPropertyStoreIds();
            for ( String name : names ) {
                
                String connectorId = pdcstore.getProperty(name + "." + CONNECTORID); //$NON-NLS-1$
                String displayName = pdcstore.getProperty(name + "." + DISPLAYNAME); //$NON-NLS-1$
                String currentVersion = pdcstore.getProperty(name + "." + CURRENT_VERSION); //$NON-NLS-1$

                // Looked up by the stored id with its dots removed, matching the keys taken from
                // the cache.
                PluggableConnector exists = result.get(getKey(connectorId));
                if (exists == null) {
                    // Placeholder for a connector the registry does not declare. A missing or
                    // non-numeric version throws here; the outer catch logs it and returns the map
                    // as built up to that point.
                    PluggableConnector data = new PluggableConnector(displayName, connectorId, null, null, null, true, PluginState.MISSING, null, null, null, Integer.parseInt(currentVersion), null, CATEGORY_OTHER, null);
                    result.put(data.getKey(),data);
                } else {
                    // Sets the state on the clone only; the cached instance keeps its initial
                    // state.
                    exists.setState(PluginState.ENABLED);
                }
        }
       
	    } catch ( Exception e ) {
	        Log.log(IStatus.ERROR, "Error pluggable extensions.", e, CorePlugin.getPluginId()); //$NON-NLS-1$
	    }
	    
	    return result;
	}
	
	/**
	 * Returns the live values view of the cache, so loadPluggableExtensions must have run first,
	 * and a later load is not reflected in an earlier returned view.
	 */
	public static Collection<PluggableConnector> getRegisteredConnectors() {
	    return currentPDCExtensions.values();
	}
	
	public static PluggableConnector getRegisteredConnector( String connectorId ) {
	    
	    // Temporary instance built only to compute the key, the same as getKey(connectorId). The
	    // cached instance itself is returned, not a clone.
	    PluggableConnector fake = new PluggableConnector(null, connectorId,
                            null, null, null, false, null, null, null,
                            null, 1, null, CATEGORY_OTHER, null);
	    return currentPDCExtensions.get(fake.getKey());
	}
	
	public static void loadPluggableExtensions() {
	    
	    // A fresh map on every call, filled as the registry is scanned; connectors stored before
	    // an exception stop the scan stay in it.
	    currentPDCExtensions = new HashMap<String, PluggableConnector>();
	    
	    try
	    {
		
	        IExtensionRegistry registry = Platform.getExtensionRegistry();
	        
	        // Iterate over all the registered PluggableConnectors and cache their configuration.
	        IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT);
	        
	        for (IExtension ext : ep.getExtensions()) {
	            	            	            
	            for (IConfigurationElement configElement : ext.getConfigurationElements()) {
	               if (configElement.getName().equals(CONFIGURATION)) {
	                    
	                    // The same class attribute is also stored as this connector's className in
	                    // the constructor call below.
	                    String configClassName = configElement.getAttribute(CLASS);
	                    PluggableConnectorConfig config = null;
	                    if (configClassName != null) {
	                        config = (PluggableConnectorConfig) configElement.createExecutableExtension(CLASS);
	                    } else {
	                        // A default config stands in when no class is named, so cached
	                        // connectors always have a non-null config for the listener and
	                        // enableConnectorForProject.
	                        config = new PluggableConnectorConfig();  // every PDC must have configuration
	                    }
	                    
	                    IExtension extension = configElement.getDeclaringExtension();
	                    // The contributing bundle; icons and config items are resolved against it.
	                    Bundle bundle = Platform.getBundle(extension.getContributor().getName());
	                    
	                    boolean vis = true;
	                    String visibleStr = configElement.getAttribute(VISIBLE);
	                    PluginState initState = PluginState.DISABLED;
	                    // Visible defaults to true. A connector starts ENABLED only when visible
	                    // is "false" (ignoring case) and visible_enabled parses as true.
	                    if (visibleStr != null && visibleStr.equalsIgnoreCase("false"))  {  //$NON-NLS-1$
	                        vis = false;
	                        // invisible connectors may be enabled initially
	                        String enabled = configElement.getAttribute(VISIBLE_ENABLED);
	                        if (enabled != null && Boolean.parseBoolean(enabled)) {
	                            initState = PluginState.ENABLED;
	                        }
	                    }
	                    
	                    ArrayList<String> supportedNatures = new ArrayList<String>();
	                    IConfigurationElement[] children = configElement.getChildren( TARGET_NATURE );
                        for (IConfigurationElement targetNature : children) {
                            supportedNatures.add(targetNature.getAttribute(ATTR_VALUE));
                        }
                        
                        // default to the speech nature when no target nature is declared
                        if (supportedNatures.size() == 0) {
                            supportedNatures.add("com.jaltatia.sce.core.speechnature");  //$NON-NLS-1$
                        }
                        
	                    String connectorId = configElement.getAttribute(CONNECTORID);
	                    
	                    children = configElement.getChildren( PROJECT_UPGRADE );
	                    String versionStr = "1"; //$NON-NLS-1$
	                    IProjectUpgrade updateClass = null;
	                    // Version defaults to "1". A projectUpgrade child without connectorVersion
	                    // makes Integer.parseInt below throw; only the outer catch handles that,
	                    // which ends the scan of all remaining declarations.
	                    if (children.length > 0) {
	                        versionStr = children[0].getAttribute(CONNECTOR_VERSION);
	                        
                            Object element = children[0].createExecutableExtension( UPDATE_CLASS );
                            // An object that is not an IProjectUpgrade is dropped, leaving the
                            // upgrade class null.
                            if (element instanceof IProjectUpgrade) {
                                updateClass = (IProjectUpgrade)element;
                            }
	                    }

	                    String category = configElement.getAttribute(CATEGORY);
	                    if (category == null) {
	                        category = CATEGORY_OTHER;
	                    }
	                    PluggableConnector data = new PluggableConnector(configElement.getAttribute(DISPLAYNAME), connectorId, configElement.getAttribute(ICON), configElement.getAttribute(CLASS), 
	                            configElement.getAttribute(RTLIFECYCLE), vis, initState, bundle, config, supportedNatures.toArray( new String[0] ), Integer.parseInt( versionStr ), updateClass, category, configElement.getAttribute(RTVXMLCONTRIB) );
	                    // A later declaration with the same key replaces the earlier one.
	                    currentPDCExtensions.put(data.getKey(), data);
	                    
					    IConfigurationElement[] children1 = configElement.getChildren();
					    if (children1 != null) {
					        for (IConfigurationElement child : children1) {
					            // Each item is parsed in its own try, so a bad item is logged and
					            // skipped while the connector and its other items stay registered.
					            if (child.getName().equals(ITEM)) {
					                try {
					                    
					                    // the updateClasspath is a string that indicates if this resource should be added to the classpath.
					                    // elements in resourceName may be separated with /'s, the last one is a file name, the others represent folders
					                    String versionClass = child.getAttribute(VERSION_CLASS);
					                    String versionMethod = child.getAttribute(VERSION_METHOD);
					                    String resourcePath = child.getAttribute(RESOURCE_NAME);
					                    // ItemDestination.valueOf throws for a null or unknown
					                    // destination, which skips this item.
					                    ItemDestination dest = ItemDestination.valueOf(child.getAttribute(DESTINATION));
					                    boolean updateClassPath = Boolean.valueOf(child.getAttribute(UPDATE_CLASSPATH)).booleanValue();
					                  
					                    // Splits at the last slash: "lib/ext/a.jar" gives location
					                    // "lib/ext" and name "a.jar", while "a.jar" gives location
					                    // "" and name "a.jar".
					                    int index = resourcePath.lastIndexOf('/');
					                    String projectRelLocation = null;
					                    String resourceName = null;
					                    if (index == -1) {
					                    	projectRelLocation = "";
					                    	resourceName = resourcePath;
					                    } else {
					                    	projectRelLocation = resourcePath.substring(0, index);
					                    	resourceName = resourcePath.substring(index + 1);
					                    }
										config.addItem( new PluggableConnectorConfigItem(projectRelLocation, versionClass, versionMethod, resourceName, connectorId, dest, updateClassPath, bundle) );
									} catch (Exception e) {
									    Log.logException(e, CorePlugin.getPluginId());
									}
					            }
					        }
					    }
	               }
	            }
	        }
	    }
	    catch( Exception ex ) {
	        // Logged under the core plugin id for any failure that escapes the per-item handling.
	        Log.logException( ex, "com.jaltatia.sce.core" ); //$NON-NLS-1$
	    }
	    
	}
	
	/**
	 * Add or remove a connector from one or more projects.
	 * @param projects array of IProjects specifying the projects to modify 
	 */ 
	public static boolean enableConnectorForProjects(String connectorId, IProject[] projects, boolean enable) throws Exception {
        
        // add the connector to one or more projects
        return enableConnectorForProjects( connectorId, projects, enable, false );
    }
	/**
	 * Add or remove a connector from one or more projects.
	 * @param projects array of IProjects specifying the projects to modify 
	 */ 
	public static boolean enableConnectorForProjects(String connectorId, IProject[] projects, boolean enable, boolean disableChangeEvents) throws Exception {
	    
	    // prepare for change...
	    if (TomcatUtil.tomcatReady()) {
	        // A ready Tomcat is stopped before any project changes; enableConnectorForProject also
	        // stops it again per project.
	        TomcatUtil.stop(new NullProgressMonitor());
	    }
	    boolean retValue = true;
	    // Every project is processed even after one fails, and each failure turns the overall
	    // result to false.
	    for( IProject project : projects ) {
	        IPropertyStore store = null;
	        WorkspaceController wscontroller = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();
	        store = wscontroller.getProjectPropertyStore(project);
            // Always saves the store right away, because each project has its own store.
            if (!enableConnectorForProject(connectorId, project, store, enable, true, disableChangeEvents)) {
                retValue = false;
            }
	    }
	    return retValue;
        
    }
	
    /** 
	 * Add or remove a connector from a project.
	 * @param project IProject to which the connector should be added
	 */
	public static boolean enableConnectorForProject(String connectorId, IProject project, IPropertyStore store, boolean enable, boolean savePStore, boolean disableChangeEvents) throws Exception {
						
	    // prepare for change...
        if (TomcatUtil.tomcatReady()) {
            // Stopped before the connector's project files are touched.
            TomcatUtil.stop(new NullProgressMonitor());
        }
        
		
		// Works on a per-project clone, so the state changes below only tell this method which
		// branch ran.
		PluggableConnector connector = getPluggableExtensionForProject(connectorId, project);
		if (connector == null) {
			// unknown connector for this project
			return false;
		}
		
		PluggableConnectorConfig config = connector.getConfig();
		if (config == null) {
			    return false;
		}
		    
	
	    // State and the enable flag choose one transition. ENABLED to disabled and DISABLED to
	    // enabled change the project and set an event type; the two no-op cases return true with
	    // no event; MISSING throws either way.
	    PluginState state = connector.getState();
	    ChangeType change = null;
		if (state == PluginState.ENABLED && enable) {
		    // object already exists
		    
		}
	    else if (state == PluginState.ENABLED && !enable) {
	        
	    	
	    	// Items are unconfigured before the store checks. The checks that follow only decide
	    	// whether the store entry is removed and an event posted.
	    	connector.setState(PluginState.DISABLED);
            
            // remove the PDC from the store
            for ( PluggableConnectorConfigItem item : config.getConfigItems()) {
                config.unConfigureConnectorForProject( project, item);
            }
            
            WorkspaceController wscontroller = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();
            if (store == null) {
                return false;
            }
            
            IPropertyStore pdcstore = store.getPropertyStore("pluggableconnectors");  //$NON-NLS-1$
            if (pdcstore==null) {
                return false;
            }
            
            // Removes the nested store kept under the connector's key, the same ids
            // getPluggableExtensionsForProject reads to mark connectors ENABLED.
            pdcstore.removePropertyStore(connector.getKey());
            
            // With savePStore false, the caller is left to persist the store, for example after
            // several changes.
            if (savePStore) {
                wscontroller.updateProjectPropertyStore( project, store, new NullProgressMonitor());
            }
            change = ChangeType.RESOURCE_DELETED;
	    }
	    else if (state == PluginState.DISABLED && enable) {
	        
            connector.setState(PluginState.ENABLED);
	        
            for ( PluggableConnectorConfigItem item : config.getConfigItems()) {
                // Each item is configured for the project before the connector's entry is added to
                // the store.
                config.configureConnectorForProject( project, item );
            }
            
            WorkspaceController wscontroller = (WorkspaceController) CorePlugin.getDefault().getWorkspaceController();
            if (store == null) {
                return false;
            }
            
            // Records the connector in the store so later per-project lookups report it ENABLED.
            connector.writeToStore(store);

            if (savePStore) {
                wscontroller.updateProjectPropertyStore( project, store, new NullProgressMonitor());
            }
            change = ChangeType.RESOURCE_NEW_OR_COPIED;

	    }
	    else if (state == PluginState.DISABLED && !enable) {
	        // nothing to do, already disabled
	    }
	    else if (state == PluginState.MISSING && enable) {
	        // this is an error, not allowed to enable a connector that is missing
	        throw new IllegalStateException("Connector " + connectorId + " is missing and being enabled");
	    }
	    else if (state == PluginState.MISSING && !enable) {
	        // this is an error, not allowed to disable a connector that is missing
            throw new IllegalStateException("Connector " + connectorId + " is missing and being disabled");
	    }
	    
	    // An event is posted only after a real transition, and callers can suppress it through
	    // disableChangeEvents.
	    if (change != null && !disableChangeEvents) {
	        // only send an event if a state actually got changed
	        IJaltatiaResource tmp = new JaltatiaResourceType(project, connectorId, "com.jaltatia.sce.dataConnectors");
	        // Only one of added or removed is set, matching the change type the listener switches
	        // on.
	        IJaltatiaResource added = (change == ChangeType.RESOURCE_NEW_OR_COPIED) ? tmp : null;
	        IJaltatiaResource removed = (change == ChangeType.RESOURCE_DELETED) ? tmp : null;
	        ProjectChangeEvent event = new ProjectChangeEvent(change, added, removed);
            IWorkspaceController workspaceController = CorePlugin.getDefault().getWorkspaceController();
            workspaceController.postProjectChangedEvent(event);
	    }
	    return true;        
        
	}
	
	
	/**
	 * Returns the IPluggableConnectorWebApp's declared by all registered pluggable connectors.
	 */
	public static Collection<IPluggableConnectorWebApp> getPluggableConnectorWebApps() {
	    // Rescans the registry on every call and wraps each webApplication child together with its
	    // parent's connectorId. That id is null if the parent lacks the attribute.
	    final Collection<IPluggableConnectorWebApp> webApps = new LinkedList<IPluggableConnectorWebApp>();
	    
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        // Iterate over all registered plugin connectors and capture web app information
        IExtensionPoint ep = registry.getExtensionPoint(EXT_POINT);

        for (IExtension ext : ep.getExtensions()) { 
            for (IConfigurationElement configElement : ext.getConfigurationElements()) {
                if (configElement.getName().equals(CONFIGURATION)) {

                    // All other elements are sub-elements of the `configuration` element. This memorizes the connectorId of the PDC
                    // to which the other element's belong to.
                    final String pdcId = configElement.getAttribute(CONNECTORID);

                    for (IConfigurationElement webapp : configElement.getChildren(ELEM_WEBAPP)) {
                        webApps.add(new PDCWebApp(webapp, pdcId));
                    }
                }
            }
        }
        
        return webApps;
	}

	
	/**
	 * Writes three properties under "sage.pluggableconnectors.<key>."; for "com.x.y" that gives
	 * "sage.pluggableconnectors.comxy.displayName". Nothing is persisted here; the caller must
	 * call updateProjectPropertyStore.
	 */
	public void writeToStore(IPropertyStore store) {
	    
	    String prefix = "sage.pluggableconnectors." + getKey() + "."; //$NON-NLS-1$ //$NON-NLS-2$
        store.setProperty( prefix + DISPLAYNAME, getDisplayName());
        store.setProperty( prefix + CONNECTORID, getConnectorId());
        store.setProperty( prefix + CURRENT_VERSION, Integer.toString(getCurrentVersion()));
	}

	/**
	 * Notifies the PDC configuration when a PDC is enabled or disabled for a project.
	 */
	private static class PDCProjectChangeListener implements IProjectChangeListener{
        
        PDCProjectChangeListener() {
        }
              
        /**
         * Handles only events whose resource type is the connector type; other event types pass
         * through untouched.
         */
        public void projectChanged(ProjectChangeEvent[] events) {
            
            for( ProjectChangeEvent event : events) {
                String type = ProjectChangeEvent.getResourceTypeId( event );
                if (type != null && type.equals("com.jaltatia.sce.dataConnectors")) {
                    // this is a PDC event
                    boolean enabled;
                    IJaltatiaResource pdcResource;
                    // Only new-or-copied and deleted changes are acted on; any other change is
                    // logged as a warning and the event skipped.
                    switch( event.getChange() ) {
                        case RESOURCE_NEW_OR_COPIED:
                            enabled = true;
                            pdcResource = event.getAdded();       
                            break;
                            
                        case RESOURCE_DELETED:
                            enabled = false;
                            pdcResource = event.getRemoved();
                            break;
                            
                        default:
                            // other changes are not expected for PDC's
                            Log.log(IStatus.WARNING, "Unexpected PDC state change: " + event, null, CorePlugin.getPluginId());
                            continue;
                    }
                    
                    // The resource name carries the connector id, as passed to JaltatiaResourceType
                    // when the event was posted.
                    String pdcId = pdcResource.getName();
                    // Uses the cached registry instance, not a per-project clone, so the config
                    // notified is the one shared by all projects.
                    PluggableConnector pdc = getRegisteredConnector(pdcId);
                    if (pdc == null) {
                        // no registered PDC for this resource
                        Log.log(IStatus.ERROR, "Unable to find PDC for event: " + event, null, CorePlugin.getPluginId());
                    } else {
                        PluggableConnectorConfig pdcConfig = pdc.getConfig();
                        if (enabled) {
                            // The resource's project is the one passed to JaltatiaResourceType
                            // when the event was posted.
                            pdcConfig.connectorEnabled(pdcResource.getProject());
                        } else {
                            pdcConfig.connectorDisabled(pdcResource.getProject());
                        }
                    }
                    
                }
            }
        }
        
    }
	
	/**
	 * Default implementation of {@link IPluggableConnectorWebApp}.
	 */
	private static class PDCWebApp extends AbstractExtensionBase implements IPluggableConnectorWebApp {
	    
	    /**
	     * Connector id of the configuration element that encloses this webApplication element.
	     */
	    private final String pdcId;
	    
	    protected PDCWebApp(IConfigurationElement element, String pdcId) {
	        super(element);
	        this.pdcId = pdcId;
        }
	    
        /**
         * Looked up in the cache on each call, so it returns null if the cache is not loaded or
         * lacks this id.
         */
        public PluggableConnector getPluggableConnector() {
            return getRegisteredConnector(pdcId);
        }
        
        public String getWarName() {
            return getConfigurationElement().getAttribute(ATTR_WARFILE);
        }
        
        /**
         * Bundle.getEntry returns null when the war path is absent from the bundle; that case is
         * logged as a warning and null is returned.
         */
        public URL getWarUrl() {
            Bundle bundle = getBundle();
            URL entry = bundle.getEntry(getWarName());            
            if(entry==null) {
            	Log.logWarningMessage("Unable to get web application (" + pdcId + ") URL from bundle."  , bundle.getSymbolicName());
            }
            return entry;
        }
        
        public String getEarName() {
        	return getConfigurationElement().getAttribute(ATTR_EARFILE);
        }
        
        /**
         * Resolves the earFile attribute as an entry of the bundle, with no logging when the entry
         * is absent.
         */
        public URL getEarUrl() {
        	Bundle bundle = getBundle();
        	String warName = getConfigurationElement().getAttribute(ATTR_EARFILE);
        	return bundle.getEntry(warName);
        }
        
    }

}

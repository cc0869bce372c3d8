package com.jaltatia.sce.core.debug.ui.model;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

/**
 * Manages the icons to be used in debug view (can be used outside of SCE
 * perspectives)
 * 
 */
public class IconManager {

    /**
     * Logger for this class
     */
    public static final Logger LOGGER = Logger.getLogger(IconManager.class);

    // DON'T CHANGE!
    /**
     * EXTENSION_POINT_ID Constant for the debug support extension point id
     */
    public static final String EXTENSION_POINT_ID = "com.jaltatia.sce.core.debugSupport";

    /**
     * Constant for the debug support extension
     */
    public static final String DEBUG_SUPPORT = "debugSupport";

    /**
     * Constant for the debug image provider attribute name
     */
    public static final String DEBUG_IMAGE_PROVIDER_ATTR_NAME = "debugImageProvider";

    /**
     * The single instance of the icon manager
     */
    private static IconManager instance;

    /**
     * List of providers
     */
    private ArrayList<IDebugIconProvider> providers;

    /**
     * Initializes the icon manager
     */
    private IconManager() {
        // Providers are read once at construction; extensions added later are not picked up by
        // this instance.
        configSearch();
    }

    /**
     * Loop over all SCE plugin extensions to find the image providers
     */
    private void configSearch() {
        providers = new ArrayList<IDebugIconProvider>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry
                .getExtensionPoint(EXTENSION_POINT_ID);
        // A missing extension point makes getExtensionPoint return null, so this line would throw.
        IExtension[] extensions = extensionPoint.getExtensions();
        for (IExtension extension : extensions) {
            IConfigurationElement[] configs = extension
                    .getConfigurationElements();
            for (IConfigurationElement element : configs) {
                try {

                    // Only "debugSupport" elements with a non-empty provider attribute become
                    // providers; a provider that fails to instantiate is logged and skipped, and
                    // the others still load.
                    if (element.getName().equals(DEBUG_SUPPORT)) {
                        String value = element
                                .getAttribute(DEBUG_IMAGE_PROVIDER_ATTR_NAME);
                        if (value != null && value.length() > 0) {
                            IDebugIconProvider provider = (IDebugIconProvider) element
                                    .createExecutableExtension(DEBUG_IMAGE_PROVIDER_ATTR_NAME);
                            providers.add(provider);
                        }
                    }
                } catch (CoreException e) {
                    LOGGER.error("Error reading configuration data.", e);
                }
            }
        }

    }

    public static IconManager getInstance() {
        // The instance is created lazily without synchronization, so concurrent first calls could
        // each build one.
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }

    /**
     * @param name
     *            var name
     * @param isSettable
     * @param project
     * @return image if found or null
     */
    public Image getImage(String name, boolean isSettable, IProject project) {
        Image image = null;

        // Providers are tried in registry order and the first non-null image wins; if none
        // answers, the result is null.
        for (IDebugIconProvider provider : providers) {

            image = provider.getImage(name, isSettable, project);
            if (image != null) {
                break;
            }
        }
        return image;
    }
}

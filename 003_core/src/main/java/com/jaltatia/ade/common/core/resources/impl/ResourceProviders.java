package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceFactory;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.eclipse.utils.Resources;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Utility methods for working with AVLOS resources.
 *
 */
public class ResourceProviders {

    /** The Jaltatia resource provider extension point identifier. */
    private static final String JALTATIA_RESOURCE_PROVIDER_EXTENSION_POINT_ID = "com.jaltatia.ade.common.core.avResourceType"; //$NON-NLS-1$

    /** The XML element "avResourceType". */
    private static final String JALTATIA_RESOURCE_ELEM_TAG = "avResourceType"; //$NON-NLS-1$

    /** The resource provider XML element "resourceProvider". */
    private static final String RESOURCE_PROVIDER_CLASS_ELEM_TAG = "resourceProvider"; //$NON-NLS-1$

    /** The resource factory XML element "resourceFactory". */
    private static final String RESOURCE_FACTORY_CLASS_ELEM_TAG = "resourceFactory"; //$NON-NLS-1$

    /** The file extension XML element "fileextension". */
    private static final String FILE_EXTENSION_ELEM = "fileextension"; //$NON-NLS-1$

    /** The XML attribute "id". */
    private static final String ATTRIB_ID = "id"; //$NON-NLS-1$

    /** The XML attribute "class". */
    private static final String ATTRIB_CLASS = "class"; //$NON-NLS-1$

    /** The XML attribute "name". */
    private static final String ATTRIB_NAME = "name"; //$NON-NLS-1$

    /**
     * Fallback used by getSortedMatchingResources when no registered factory matches. It wraps
     * anything that adapts to IFile and returns null for anything else.
     */
    private static final IJaltatiaResourceFactory FILE_RESOURCE_FACTORY = new IJaltatiaResourceFactory() {
        @Override
        public IJaltatiaResource newInstance(IAdaptable object) throws CoreException {
            IFile file = object.getAdapter(IFile.class);
            return file == null ? null : new JaltatiaFileResource(file);
        }
    };



    /** Maps AVLOS resource IDs to {@link IJaltatiaResourceProvider}s that can handle them. */
    private static Map<String, IJaltatiaResourceProvider> jaltatiaResourceProviders;

    /** Maps AVLOS resource IDs to {@link IJaltatiaResourceFactory}s. */
    private static Map<String, IJaltatiaResourceFactory> jaltatiaResourceFactories;

    /** Maps file extension to resource provider for that extension. */
    private static Map<String, IJaltatiaResourceProvider> extensionResourceProviders;

    /**
     * Loads resource providers from those registered via the Jaltatia resource extension point.
     */
    private static void loadMaps() {
        // The maps are assigned before the registry is read. If a CoreException occurs midway, the
        // maps stay non-null but only partly filled, and the lazy getters will not load again.
        try {
            jaltatiaResourceProviders = new HashMap<String, IJaltatiaResourceProvider>(10);
            jaltatiaResourceFactories = new HashMap<String, IJaltatiaResourceFactory>(10);
            extensionResourceProviders = new HashMap<String, IJaltatiaResourceProvider>(25);
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint ep = registry
                    .getExtensionPoint(JALTATIA_RESOURCE_PROVIDER_EXTENSION_POINT_ID);
            IExtension[] extensions = ep.getExtensions();

            for (IExtension ext : extensions) {
                IConfigurationElement[] configurationElements = ext.getConfigurationElements();
                for (IConfigurationElement elem : configurationElements) {
                    if (elem.getName().equals(JALTATIA_RESOURCE_ELEM_TAG)) {
                        String id = elem.getAttribute(ATTRIB_ID);
                        // If there are several resourceProvider children, the last one wins. It is
                        // used both for the id map and for the file extensions below. With none,
                        // provider stays null, so this id's extensions map to null.
                        IJaltatiaResourceProvider provider = null;
                        for (IConfigurationElement providerElem : elem.getChildren(RESOURCE_PROVIDER_CLASS_ELEM_TAG)) {
                            provider = (IJaltatiaResourceProvider)providerElem
                                    .createExecutableExtension(ATTRIB_CLASS);
                            jaltatiaResourceProviders
                                    .put(id, provider);
                        }
                        for (IConfigurationElement factory : elem.getChildren(RESOURCE_FACTORY_CLASS_ELEM_TAG)) {
                            jaltatiaResourceFactories
                                    .put(id, (IJaltatiaResourceFactory)factory
                                            .createExecutableExtension(ATTRIB_CLASS));
                        }
                        /*
                         * Create file extension to resource type mappings for the main Jaltatia resource extension.
                         */
                        for (IConfigurationElement tmp : elem.getChildren(FILE_EXTENSION_ELEM)) {
                            // Extension names are stored exactly as declared, while
                            // getProviderByExtension lowercases its key. Only lowercase names here
                            // can ever be found.
                            String extName = tmp.getAttribute(ATTRIB_NAME);
                            IJaltatiaResourceProvider old = extensionResourceProviders
                                    .put(extName, provider);
                            // A second element claiming the same extension stops the whole load.
                            // The put above has already replaced the old mapping. The error is
                            // logged here and again by the catch below, and later elements are
                            // never read.
                            if (old != null) {
                                String err = new StringBuilder().append(
                                        "Invalid configuration -- multiple resource providers found for file extension \"") //$NON-NLS-1$
                                        .append(extName).append("\".  Details: \n").append( //$NON-NLS-1$
                                                old.getResourceId()).append("\n").append( //$NON-NLS-1$
                                                elem.getAttribute("id")).toString(); //$NON-NLS-1$
                                IStatus s = new Status(IStatus.ERROR, ext.getContributor().getName(), err);
                                Log.log(s);
                                throw new CoreException(s);
                            }
                        }
                    }
                }
            }

        }
        catch (CoreException e) {
            // Failures are only logged. Callers get whatever was loaded before the error.
            Log.log(IStatus.ERROR, "Error loading resource provider extensions.", e, ResourceProviders.class //$NON-NLS-1$
                    .getName());
        }
    }

    /**
     * Loads all three maps on first use. The field tested here is set at the very start of
     * loadMaps.
     */
    private static Map<String, IJaltatiaResourceProvider> getProviders() {
        if (jaltatiaResourceProviders == null)
            loadMaps();
        return jaltatiaResourceProviders;
    }

    /**
     * Returns null when no factory is registered for the id.
     */
    private static IJaltatiaResourceFactory getResourceFactory(String resourceId) {
        if (jaltatiaResourceFactories == null)
            loadMaps();
        return jaltatiaResourceFactories.get(resourceId);
    }

    /**
     * A null extension, such as a file without one, returns null without loading. Otherwise the
     * lookup ignores case, so "XML" finds the entry stored as "xml".
     */
    public static IJaltatiaResourceProvider getProviderByExtension(String fileExt) throws CoreException {
        if (fileExt == null)
            return null;
        fileExt = fileExt.toLowerCase();
        if (extensionResourceProviders == null)
            loadMaps();
        return extensionResourceProviders.get(fileExt);
    }

    /**
     * An unknown id is logged with the id as the exception message, and null is returned.
     */
    public static IJaltatiaResourceProvider getProviderById(String id) {
        IJaltatiaResourceProvider provider = getProviders().get(id);
        if (provider == null)
            Log.log(IStatus.ERROR, "Provider not available", new Exception(id), ResourceProviders.class.getName()); //$NON-NLS-1$
        return provider;
    }

    /**
     * A match by file extension takes precedence. Otherwise providers are asked in HashMap order,
     * so when several accept the resource, which one is returned is not fixed.
     */
    public static IJaltatiaResourceProvider getProviderByResource(IJaltatiaResource resource) throws CoreException {
        IFile file = resource.getAdapter(IFile.class);
        if (file != null) {
            IJaltatiaResourceProvider provider = getProviderByExtension(file.getFileExtension());
            if (provider != null) {
                return provider;
            }
        }
        for (IJaltatiaResourceProvider rp : getProviders().values()) {
            if (rp.isResource(resource)) {
                return rp;
            }
        }
        return null;
    }

    /**
     * Returns null when the extension has no provider, or when the provider's id has no registered
     * factory.
     */
    public static IJaltatiaResource getJaltatiaResource(IResource resource) throws CoreException {
        IJaltatiaResourceFactory factory = getResourceFactory(resource);
        return factory != null ? factory.newInstance(resource) : null;
    }

    private static IJaltatiaResourceFactory getResourceFactory(IResource resource) throws CoreException {
        IJaltatiaResourceProvider p = getProviderByExtension(resource.getFileExtension());
        return p != null ? getResourceFactory(p.getResourceId()) : null;
    }

    /**
     * Returns a list of all AVLOS file resources in folder with given file
     * extensions, as AvaryaResourceItems, sorted in order of increasing
     * resource name.
     *
     * <p>
     * <em>Note:</em> All resources in <code>folder</code> are considered, even
     * those starting with an underscore ('_'). Therefore the caller must apply
     * it's own policies for resource names.
     * </p>
     *
     * @param folder
     *            the folder to search
     * @param extensions
     *            a list of file extensions to search; for example "xml"
     *
     * @return a list of JaltatiaResourceItems; never null
     */
    public static Collection<IJaltatiaResource> getSortedMatchingResources(IFolder folder, String[] extensions) {
        if (!folder.exists())
            return Collections.emptyList();
        IResource[] resources;
        try {
            resources = folder.members();
        } catch (CoreException e) {
            Log.log(IStatus.ERROR, "Error reading folder contents", e, CorePlugin.getPluginId()); //$NON-NLS-1$
            return Collections.emptyList();
        }
        if (resources.length == 0)
            return Collections.emptyList();
        // The factory is picked for each matching file by its own extension. FILE_RESOURCE_FACTORY
        // is used when the file has no registered factory.
        IJaltatiaResourceFactory factory = null;
        // Items that the comparator reports as equal are kept only once.
        Collection<IJaltatiaResource> results = new TreeSet<IJaltatiaResource>(JaltatiaResourceComparitor._INSTANCE);
        for (IResource resource : resources) {
            if (resource.getType() == IResource.FILE) {
                // A file is handled once for each entry in extensions it matches. A duplicate
                // entry creates a second instance, which the set may drop.
                for (String ext : extensions) {
                    if (Resources.checkExt((IFile)resource, ext)) {
                        try {
                            factory = getResourceFactory(resource);
                            if (factory == null)
                                factory = FILE_RESOURCE_FACTORY;
                            IJaltatiaResource avResource = factory.newInstance(resource);
                            if (avResource != null)
                                results.add(avResource);
                        }
                        catch (CoreException e) {
                            // A failure for one file is logged and the remaining files are still
                            // processed.
                            Log.log(IStatus.ERROR,
                                    new StringBuilder().append("Error creating resource item for file: ").append( //$NON-NLS-1$
                                            resource.getFullPath()).toString(), e, CorePlugin.getPluginId());
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns a list of all AVLOS file resources in folder with given file extension,
     * as AvaryaResourceItems, sorted in order of increasing resource name.
     *
     * <p><em>Note:</em> All resources in <code>folder</code> are considered, even those
     * starting with an underscore ('_').
     *
     * @param folder the folder to search
     * @param extension the file extension to search; for example "xml"
     *
     * @return a list of JaltatiaResourceItems; never null
     */
    public static Collection<IJaltatiaResource> getSortedMatchingResources(IFolder folder, String extension)
    {
        return getSortedMatchingResources(folder, new String[] { extension });
    }

    /**
     * Retrieves the Jaltatia specific resource type id from an event notification object.
     *
     * @param event the event notification object
     *
     * @return the resource type id, or <code>null</code> if it cannot be resolved
     */
    public static String getResourceTypeId(ProjectChangeEvent event) {
        // When the event carries no type id, the type is taken from the file extension. The added
        // resource is tried first, then the removed one.
        String id = ProjectChangeEvent.getResourceTypeId(event);
        if (id == null) {
            IFile file = event.getAdded().getAdapter(IFile.class);
            if (file != null || (file = event.getRemoved().getAdapter(IFile.class)) != null) {
                try {
                    IJaltatiaResourceProvider provider = ResourceProviders.getProviderByExtension(file.getFileExtension());
                    if (provider != null)
                        id = provider.getResourceId();
                }
                catch (CoreException e) {
                    Log.log(IStatus.ERROR, "Error resolving resource type", e, CorePlugin.getPluginId());
                }
            }
        }
        return id;
    }

}

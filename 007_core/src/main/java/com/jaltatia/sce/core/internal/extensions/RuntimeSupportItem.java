/*
 * Builds the list of runtime support artifacts contributed to the runtimeSupport extension point.
 * getSupportItems wraps each non-external configuration element in a RuntimeSupport and resolves
 * it to one or more bundle URLs. It creates one item per URL, and all of them share that
 * RuntimeSupport for type and copy-helper lookups. getExternalResourceItems handles only
 * externalResource elements: it instantiates the declared resource locator and turns each file in
 * its map into an ExternalResourceItem. That item's optional alternate name becomes the exported
 * file name. The two methods split the elements between them, so a caller wanting every item needs
 * both.
 */
package com.jaltatia.sce.core.internal.extensions;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.eclipse.AbstractExtensionBase;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.extensions.IRuntimeSupportCopyHelper;
import com.jaltatia.sce.core.extensions.IRuntimeSupportResourceLocator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A runtime artifact - jar, class file, etc.
 */

public class RuntimeSupportItem implements IRuntimeSupportItem {

    /**
     * Extension point id read by both static lookups.
     */
    private static final String EP_NAME = "com.jaltatia.sce.core.runtimeSupport";

    /**
     * externalResource entries go to getExternalResourceItems, all others to getSupportItems,
     * where only staticResource is treated as an exact path.
     */
    private static final String ELEM_STATIC = "staticResource";
    private static final String ELEM_EXTERNAL = "externalResource";

    /**
     * Attribute names read from each configuration element; copyHelper and resourceLocator name
     * classes instantiated through createExecutableExtension.
     */
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_COPYHELPER = "copyHelper";
    private static final String ATTR_RESOURCELOCATOR = "resourceLocator";

    private final URL url;
    private final RuntimeSupport supportItem;

    public static Collection<IRuntimeSupportItem> getSupportItems() {
        Collection<IRuntimeSupportItem> items = new LinkedList<IRuntimeSupportItem>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);

        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement e : ext.getConfigurationElements()) {

                if (e.getName().equals(ELEM_EXTERNAL)) {
                    continue;
                }

                // One RuntimeSupport per element is shared by all items built from its URLs, so
                // their type and copy helper come from the same declaration.
                RuntimeSupport rs = new RuntimeSupport(e);
                Collection<URL> urls = rs.getItemURLs();
                for (URL entry : urls) {
                    items.add(new RuntimeSupportItem(entry, rs));
                }
            }
        }

        return items;
    }

    RuntimeSupportItem(final URL entry, final RuntimeSupport supportItem) {
        this.supportItem = supportItem;
        this.url = entry;
    }

    private RuntimeSupport getSupportItem() {
        return supportItem;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Resolved from the declaration's type attribute on each call, not cached.
     */
    public Type getType() {
        return getSupportItem().getType();
    }

    /**
     * Each call asks the declaration again, so a new helper instance may be created every time.
     */
    public IRuntimeSupportCopyHelper getRuntimeSupportCopyHelper() {
        return getSupportItem().getCopyHelper();
    }

    private static class RuntimeSupport extends AbstractExtensionBase {

        RuntimeSupport(IConfigurationElement element) {
            super(element);
        }

        /**
         * Is the declaration a static resource?
         * @return true for a static resource declaration
         */
        boolean isStatic() {
            // Only the staticResource element counts as static; any other element name reaching
            // this class is treated as a search pattern.
            return getConfigurationElement().getName().equals(ELEM_STATIC);
        }

        /**
         * Get a name of the file:
         * - if {@link #isStatic()}, it's the exact name (ex. file path)
         * - if not {@link #isStatic()}, it's a path to be searched
         * @return the declared name
         */
        String getItemName() {
            return getAttribute(ATTR_NAME);
        }

        /**
         * @return a type of the file
         */
        Type getType() {
            // Upper-casing lets a declared type such as "lib" or "warLib" map to LIB or WARLIB; a
            // value matching no constant makes valueOf throw IllegalArgumentException.
            String type = getAttribute(ATTR_TYPE).toUpperCase();
            return Type.valueOf(type);
        }

        /**
         * @return an object for "exporting" the file
         */
        IRuntimeSupportCopyHelper getCopyHelper() {
            String helperClass = getAttribute(ATTR_COPYHELPER);
            // No copyHelper attribute means no helper; a failure creating the declared class is
            // logged as an error and also yields null.
            if (helperClass == null) {
                return null;
            }
            IRuntimeSupportCopyHelper helper;
            try {
                helper = (IRuntimeSupportCopyHelper)
                    getConfigurationElement().createExecutableExtension(ATTR_COPYHELPER);
            } catch (final CoreException ex) {
                Log.log(IStatus.ERROR,
                        "Error creating copy helper instance of class: " + helperClass,
                        ex,
                        CorePlugin.getPluginId());
                helper = null;
            }
            return helper;
        }

        /**
         * @return an URL to this file
         */
        Collection<URL> getItemURLs() {
            Collection<URL> urls = null;

            Bundle bundle = getBundle();
            String name = getItemName();

            if (!isStatic()) { // do the search
            int index = name.lastIndexOf('/');
                String path = "/";
                if (index != -1) {
                    path = name.substring(0, index);
                    name = name.substring(index + 1);
                }

                // findEntries is called without recursion, so only the named folder itself is
                // searched; it may return null when nothing matches.
                @SuppressWarnings("unchecked")
                Enumeration<URL> entries = bundle.findEntries(path, name, false);

                if (entries == null || !entries.hasMoreElements()) {
                    Log.logWarningMessage("Unable to find any runtime support files named \""
                            + name + "\" in bundle.", bundle.getSymbolicName());
                    // Both branches return an empty immutable list instead of null when nothing is
                    // found, after logging a warning under the bundle's symbolic name.
                    return Collections.emptyList();
                }

                urls = new LinkedList<URL>();
                while (entries.hasMoreElements()) {

                    URL entry = entries.nextElement();
                    urls.add(entry);

                }

            } else { // a fixed name
                // A static name is an exact bundle-relative path, so at most one URL results.
                URL entry = bundle.getEntry(name);
                if (entry == null) {
                    Log.logWarningMessage("Unable to find any runtime support files named \""
                            + name + "\" in bundle.", bundle.getSymbolicName());
                    return Collections.emptyList();
                }
                urls = new ArrayList<URL>(1);
                urls.add(entry);
            }

            return urls;
        }
    }

    /**
     * Get external resources
     * @return the items supplied by external resource locators
     */
    public static Collection<IRuntimeSupportItem> getExternalResourceItems() {
        Collection<IRuntimeSupportItem> items = new LinkedList<IRuntimeSupportItem>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint ep = registry.getExtensionPoint(EP_NAME);

        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement e : ext.getConfigurationElements()) {

                try {

                    String elemName = e.getName();
                    if (!elemName.equals(ELEM_EXTERNAL)) {
                        continue;
                    }

                    // Uses the same upper-case mapping as RuntimeSupport.getType; a bad value here
                    // is caught below.
                    Type rtSupportType =
                        Type.valueOf(e.getAttribute(ATTR_TYPE).toUpperCase());

                    IRuntimeSupportResourceLocator rl =
                        (IRuntimeSupportResourceLocator)
                        e.createExecutableExtension(ATTR_RESOURCELOCATOR);

                    // A null map contributes nothing; each key becomes one item carrying the
                    // element's type, with the map value kept as its alternate export name.
                    Map<File, String> resourceMap =
                        rl.getResourceMap();

                    if (resourceMap != null) {
                        for (File f : resourceMap.keySet()) {
                            items.add(new ExternalResourceItem(
                                    rtSupportType,
                                    f.toURL(),
                                    resourceMap.get(f)
                                    ));
                        }
                    }
                } catch (Exception ex) {
                    // A failure skips only the current element and is logged as a warning under
                    // the contributing extension's name, so other contributions still load.
                    Log.log(IStatus.WARNING,
                            "Error loading external resource runtime support items.",
                            ex, ext.getContributor().getName());
                }
            }
        }

        return items;
    }

    /**
     * Item for a file outside any bundle, built from one resource locator map entry.
     */
    static class ExternalResourceItem implements IRuntimeSupportItem {

        private final Type rtSupportType;
        private final URL url;
        final String altName;

        public ExternalResourceItem(Type rtSupportType, URL url, String altName) {
            this.rtSupportType = rtSupportType;
            this.url = url;
            this.altName = altName;
        }

        public IRuntimeSupportCopyHelper getRuntimeSupportCopyHelper() {
            // With an alternate name the helper exports any file it is given under that name;
            // without one there is no helper.
            return altName != null ? new IRuntimeSupportCopyHelper() {
                public String getExportedFileName(File file) {
                    return altName;
                }
            }
            : null;
        }

        public Type getType() {
            return rtSupportType;
        }

        public URL getUrl() {
            return url;
        }

    }

}

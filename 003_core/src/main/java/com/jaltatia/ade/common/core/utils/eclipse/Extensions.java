package com.jaltatia.ade.common.core.utils.eclipse;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Extensions helper class.
 *
 */
public class Extensions {

    public static final String ATTRIBUTE_CLASS = "class";

    /**
     * Load and visit a plug-in registry extension.
     * @param visitor  visitor object for the extension points.
     * @param extensionPointId extension point id
     * @param elementTag element name to check
     * @param attribName attributed used to get extension class name.
     * @param elementClass class associated with extension.
     * @throws CoreException if an extension object cannot be created
     */
    @SuppressWarnings("unchecked")
    public static <T> void loadExtensionFromPluginRegistry(final ConfigurationElementVisitor<? super T> visitor,
    		final String extensionPointId, final String elementTag,
            final String attribName, final Class<? extends Object> elementClass)
            throws CoreException
    	{
        final IExtensionRegistry registry = Platform.getExtensionRegistry();

        // Returns null for an unknown ID, which leads to a NullPointerException on the next line.
        final IExtensionPoint ep = registry.getExtensionPoint(extensionPointId);

        final IExtension[] ext = ep.getExtensions();

        for(final IExtension extension: ext){
            final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
            for(final IConfigurationElement elem: configurationElements)
            {
            	if (elem.getName().equals(elementTag)) {
                    // This instantiates the class for every matching element before its type is
                    // checked.
                    final Object element = elem.createExecutableExtension(attribName);

                    // A wrong type is logged and skipped instead of thrown, so the remaining
                    // extensions still load.
                    if (elementClass.isAssignableFrom(element.getClass())) {
                        // The cast is unchecked; it is only as sound as the relation between
                        // elementClass and T.
                        final T extensionObj = (T)element;
                        visitor.visit(elem, extensionObj);
                    } else {
                    	Log.logErrorMessage("Extension " + elementTag + " of " + extensionPointId +
                    			"did not implement the correct interface." +
                    			"class is " + element.getClass().getName() + " class should be " +
                    			elementClass.getName(), CorePlugin.getPluginId());
                    }
            	} else {
            		// Every element with a different tag is logged as an error, even where several
            		// tags are legitimately mixed.
            		Log.logErrorMessage("Extension " + elementTag + " of " + extensionPointId +
            			"did not did not match actual extension of" + elem.getName(), CorePlugin.getPluginId());
            	}
            }
        }
    }
}

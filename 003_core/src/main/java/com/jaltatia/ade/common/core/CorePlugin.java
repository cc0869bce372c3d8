/*
 * Eclipse UI plugin that keeps its single instance in a static field set by the constructor, loads
 * an optional resource bundle for string lookup, finds an SWT Display from any thread, and
 * releases the ColorManager's colors on stop. The static helpers go through getDefault, so they
 * need the framework to have constructed the plugin first.
 */
package com.jaltatia.ade.common.core;

import com.jaltatia.ade.common.core.ui.ColorManager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Core Plugin for ADE
 */
public class CorePlugin extends AbstractUIPlugin {

	private static CorePlugin plugin;
	private ResourceBundle resourceBundle;
	
	public CorePlugin() {
		// getDefault returns null until this runs, and a later instance would replace the earlier
		// one.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.jaltatia.ade.common.core.CorePluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle leaves the field null instead of failing plugin construction.
			resourceBundle = null;
		}
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static CorePlugin getDefault() { 
        return plugin; 
    }

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = CorePlugin.getDefault().getResourceBundle();
		try {
			// An absent key comes back unchanged; for example, asking for "title.label" with no
			// entry returns "title.label".
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	
	public static String getPluginId() {
		return CorePlugin.getDefault().getBundle().getSymbolicName();
	}
	
	public static Display getStandardDisplay() {
		 // getCurrent returns a Display only on a thread that owns one, so calls from worker
		 // threads take the search below.
		 Display display = Display.getCurrent();
		 if (display == null) {
			int threadcount = Thread.activeCount();
			// The array is sized from an estimate taken before enumerate runs, so threads started
			// in between may be left out.
			Thread[] threadlist = new Thread[threadcount];
			Thread.enumerate(threadlist);
			for(int i = 0; i < threadlist.length; i++) {
				// The first listed thread that owns a Display wins.
				display = Display.findDisplay( threadlist[i] );
				if( display != null )
					break;
			}
			// If no thread owns one, SWT's default Display is used, which is created if none
			// exists yet.
			if( display == null )
				display = Display.getDefault();
			return display;
		}else {
			return display;
		}
	}
	

	@Override
	public void stop(BundleContext context) throws Exception {
		/* Release the colors held by the ColorManager before stopping. */
		try {
			ColorManager.getInstance().cleanup();
		}
		finally {
			// super.stop sits in finally so the framework shutdown still runs when cleanup throws.
			super.stop(context);
		}
	};
}

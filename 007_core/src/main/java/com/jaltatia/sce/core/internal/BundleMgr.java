package com.jaltatia.sce.core.internal;

import java.util.HashMap;

import org.osgi.framework.Bundle;

/**
 * Maps project natures to the Bundle providing it.
 * 
 */
public class BundleMgr {
    
    /**
     * Maps project natures to the lifecycle bundle.
     */
    static HashMap<String, Bundle> bundles = new HashMap<String, Bundle>();
       
    /**
     * Register the bundle with the BundleMgr
     */
    public static void registerBundle(String projectNature, Bundle bundle) {
        // There is one bundle per nature, so registering the same nature again replaces the
        // earlier bundle. The map is static and unsynchronized.
        bundles.put(projectNature, bundle);
    }
    
    /**
     * Returns the registered bundle for the projects nature.
     */
    public static Bundle lookupBundle(String projectNature) {
        // Returns null when no bundle was registered for the nature.
        return bundles.get(projectNature);
    }

}

/*
 * Reports whether SSLUtilityFactory can be loaded: the first call touches the class and caches
 * true, or false on any Throwable; later calls return the cached flag.
 */
package com.jaltatia.ade.common.utils.security;

import com.jaltatia.collaboration.ssl.util.SSLUtilityFactory;

public class BreezeUtil{
    
    private static Boolean onBreeze = null;

    public static boolean isBreezeHosted() {
        if (onBreeze == null) {
            try {
                @SuppressWarnings("unused")
                String str = SSLUtilityFactory.class.getName();
                onBreeze = new Boolean(true);
            } catch (Throwable t) {
                onBreeze = new Boolean(false);
            }
        }

        return onBreeze;
    }
}

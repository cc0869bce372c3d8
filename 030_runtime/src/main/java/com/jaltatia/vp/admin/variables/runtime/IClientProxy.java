package com.jaltatia.vp.admin.variables.runtime;

import java.util.HashMap;

/**
 * Source of the configurable variable values of an application on a platform.
 */
public interface IClientProxy {

    /**
     * @return the values by variable name; a module's variable is named "module.variable".
     *         Empty, never null, when the platform gives nothing.
     */
    public HashMap<String, String> getParams(String appName);

    /**
     * @return the type the platform holds for the variable, or null when it does not say.
     */
    public String getType(String paramName);
}

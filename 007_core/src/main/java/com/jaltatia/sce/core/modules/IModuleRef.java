/*
 * Names a module that another module depends on, with its version, framework version and private
 * flag. It also holds free-form key-value metadata and is serializable to XML.
 */
package com.jaltatia.sce.core.modules;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;

public interface IModuleRef extends IXMLSerializable {
    
    public String getModuleName();
    
    public void setModuleName(String moduleName);
    
    public boolean isPrivate();

    public void setPrivate(boolean isPrivate);
    
    public String getModuleVersion();

    public void setModuleVersion(String version);

    public String getModuleFrameworkVersion();

    public void setModuleFrameworkVersion(String frameworkVersion);
    
    public String getMetadata(String key);

    public void setMetadata(String key, String value);
}

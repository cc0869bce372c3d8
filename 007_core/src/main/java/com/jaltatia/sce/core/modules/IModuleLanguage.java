/*
 * Pairs a module language name with a root value; both can be read and set, and the pair is
 * serializable to XML.
 */
package com.jaltatia.sce.core.modules;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;

public interface IModuleLanguage extends IXMLSerializable {
    
    public String getLanguageName();
    
    public String getLanguageRoot();
    
    public void setLanguageName(String name);
    
    public void setLanguageRoot(String root);
}

/*
 * Describes a module input or output parameter by name, description and default value. It is
 * either simple, or complex with a list of field names given to setTypeComplex.
 */
package com.jaltatia.sce.core.modules;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;

public interface IModuleParam extends IXMLSerializable {
    
    public String getDefaultValue();
    
    public String getDescription();
    
    public String getName();
    
    public void setDefaultValue(String defaultValue);
    
    public void setDescription(String descr);
    
    public void setName(String name);
    
    public void setTypeSimple();
    
    public void setTypeComplex(String[] fields);
    
    public boolean isSimple();
    
    public String[] getFieldList();
}

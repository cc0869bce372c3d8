/*
 * One template item: its class, implicit-variable flag, nested child items and initial property
 * values.
 */
package com.jaltatia.sce.callflow.ui.templates;

import java.util.Map;

/// <summary>
/// 
/// Template related - Interface
/// </summary>


public interface IItem {
    public Class getItemClass();
    public boolean isImplicitVariable();
    public IItem[] getChildItems();
    public Map<String, String> getInitProperties();
}

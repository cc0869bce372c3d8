/*
 * Builds a top-level variable from one XML variable element. Its name, type and settable flag come
 * from attributes, and the type selects a simple or complex value. The variable's own settable
 * flag is set only for the simple type, while complex children still receive the flag
 * individually.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.runtimecommon.debug.DebugInfo.DebugConst;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VariableItem extends FlowVariable {

  /**
   * Reports truncation only when exactly one restriction element exists and its value attribute is
   * yes. An absent or duplicated element, or any other value, counts as not restricted.
   */
  private boolean getRestricted(Element var) {
    NodeList restrictedList = var.getElementsByTagName(DebugConst.COLLECTION_RESTRICTED.toString());
    boolean isRestricted = false;
    if (restrictedList.getLength() == 1) {
      Element restricted = (Element) restrictedList.item(0);
      if (restricted != null) {
        String value = restricted.getAttribute(DebugConst.VALUE.toString());
        if (value.equals("yes")) {
          isRestricted = true;
        }
      }
    }
    return isRestricted;
  }

    public VariableItem(FlowStackFrame frame, Element var)  {
        super(frame, null);

        name = var.getAttribute(DebugConst.NAME.toString());
        String type = var.getAttribute(DebugConst.TYPE.toString());
        boolean isSettable = Boolean.parseBoolean(var.getAttribute(DebugConst.SETTABLE.toString())); 
        
        if (type.equals(DebugConst.SIMPLE.toString())) {
            settable = isSettable;
            NodeList values = var.getElementsByTagName(DebugConst.ITEM.toString());
            NodeList positionList = var.getElementsByTagName(DebugConst.POSITION.toString());
            Element position = null;
            // A position element is passed on only when exactly one is found. getElementsByTagName
            // searches all descendants, so nested position elements also count toward that total.
            if (positionList.getLength() == 1) {
                position = (Element) positionList.item(0);
            }
            this.value = new SimpleFlowValue(frame, values, this, position, isSettable, getRestricted(var));
        } else {
            NodeList values = var.getElementsByTagName(DebugConst.FIELDS.toString());
            NodeList positionList = var.getElementsByTagName(DebugConst.POSITION.toString());  
            Element position = null;
            if (positionList.getLength() == 1) {
                position = (Element) positionList.item(0);
            }
            this.value = new ComplexFlowValue(frame, values, this, position, isSettable, getRestricted(var));
        }
        updateVariableCache();
    }
}

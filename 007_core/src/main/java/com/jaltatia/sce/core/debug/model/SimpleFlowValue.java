/*
 * Builds the value of a simple variable. A single item becomes a plain URL-decoded string with no
 * children. Other counts become leaf children, each Base64-decoded and named by its index,
 * optionally led by a position field and ended by a truncation marker. The string constructor
 * wraps a leaf value that is already decoded.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.runtimecommon.debug.DebugInfo.DebugConst;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.debug.core.model.IVariable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Value of a simple variable
 */
public class SimpleFlowValue extends FlowValue {

    /*
      java data type item
     */
    public SimpleFlowValue(FlowStackFrame frame, NodeList values, FlowVariable parent, Element position, boolean isSettable, boolean restricted) {
        super(frame);

        // A one-item collection is shown as a scalar, without its index or position field. Zero
        // items fall through and give an empty child array.
        if (values.getLength() == 1) {
            Element item = (Element) values.item(0);
            value = item.getAttribute(DebugConst.VALUE.toString());
            // decode the value
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
            }   
            return;
        }

        ArrayList < IVariable > vars = new ArrayList < IVariable > ();
    
        if (position != null){
            vars.add(new FieldItem(frame, "_position", position.getAttribute(DebugConst. VALUE.toString()), parent, isSettable));
        }

        // Loop through all the items
        for (int i = 0; i < values.getLength(); i++) {
            Element item = (Element) values.item(i);
            String val = item.getAttribute(DebugConst.VALUE.toString());
            
            // The value is Base64-encoded. So, this needs to be Base64-decoded
            byte [] decodedValue = Base64.decodeBase64(val.getBytes());
            // Bytes become text through the platform default charset, unlike the UTF-8 used for
            // URL decoding above.
            val = new String(decodedValue);

            String index = item.getAttribute(DebugConst.INDEX.toString());
            vars.add(new SimpleCollectionItem(frame, val, index, parent, isSettable));
        }


        if (restricted) {
            vars.add(new FieldItem(frame, "...", "<collection too big>", parent, false));
        }


        variables = vars.toArray(new IVariable[] {});
    }


    /*
      flow data type item
     */
    public SimpleFlowValue(FlowStackFrame frame, String value) {
        super(frame);
        this.value = value;
    }
}

/*
 * Builds the child variables shown under a complex variable from XML debug data. The first
 * constructor reads one element's field children into FieldItem variables. The second takes a list
 * of field groups: a single group becomes fields directly, while any other count becomes indexed
 * ComplexCollectionItem children. Those children may be preceded by a position field and followed
 * by a marker for a truncated collection. Each child gets the owning variable as parent, so its
 * qualified name nests under that owner.
 */
package com.jaltatia.sce.core.debug.model;

import com.jaltatia.sce.runtimecommon.debug.DebugInfo.DebugConst;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.eclipse.debug.core.model.IVariable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Value of a complex variable
 */
public class ComplexFlowValue extends FlowValue {

    FlowVariable parent;

    private void init(Element item, boolean isSettable) {
        NodeList fields = item.getElementsByTagName(DebugConst.FIELD.toString());

        ArrayList<IVariable> vars = new ArrayList<IVariable>();
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            String val = field.getAttribute(DebugConst.VALUE.toString());
            
            // Decode the value
            try {
                // Field values arrive URL-encoded. If decoding fails, the raw attribute text is
                // kept, because the exception is swallowed.
                val = URLDecoder.decode(val, "UTF-8");
            } catch (Exception e) {
            }
            
            String name = field.getAttribute(DebugConst.NAME.toString());
            vars.add(new FieldItem(frame, name, val, parent, isSettable));
        }
        variables = vars.toArray(new IVariable[] {});

    }

    /*
      flow data type item
     */
    public ComplexFlowValue(FlowStackFrame frame, Element item, FlowVariable parent, boolean isSettable) {
        super(frame);
        this.parent = parent;
        init(item, isSettable);
    }

    /*
      java data type item
     */
    public ComplexFlowValue(FlowStackFrame frame, NodeList values, FlowVariable parent, Element position, boolean isSettable, boolean restricted) {
        super(frame);
        this.parent = parent;

        // With exactly one group, its fields are shown directly instead of under a single indexed
        // item. An empty list falls through and yields an empty, non-null child array.
        if (values.getLength() == 1) {
            Element item = (Element) values.item(0);
            init(item, isSettable);
            return;
        }

        ArrayList < IVariable > vars = new ArrayList < IVariable > ();

        if (position != null) {
            vars.add(new FieldItem(frame, "_position", position.getAttribute(DebugConst. VALUE.toString()), parent, isSettable));
        }




        for (int i = 0; i < values.getLength(); i++) {
            Element item = (Element) values.item(i);
            vars.add(new ComplexCollectionItem(frame, item, parent, isSettable));
        }

        if (restricted) {
            vars.add(new FieldItem(frame, "...", "<collection too big>", parent, false));
        }


        variables = vars.toArray(new IVariable[] {});

    }
}

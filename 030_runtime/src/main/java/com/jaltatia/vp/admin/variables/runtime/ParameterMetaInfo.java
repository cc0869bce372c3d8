/*
 * Reads one PageletField node by scanning its direct children for FieldName, FieldType and
 * FieldDefaultValue, then fills the gaps. A missing type becomes String and a missing default the
 * empty string. Nested elements are not searched, and whitespace text nodes between elements match
 * none of the names.
 */
package com.jaltatia.vp.admin.variables.runtime;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the application declares for one configurable variable: a PageletField element of
 * data/adminvarinfo.xml (FieldName, FieldType, FieldDefaultValue).
 */
public class ParameterMetaInfo {

    /**
     * The declared type, as written in FieldType (String, Integer, FloatingPoint, Date...).
     */
    public static class ParameterType {
        private String type;

        public ParameterType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String name;
    private ParameterType type;
    private String defaultValue;

    /**
     * A field without a name is refused.
     */
    public ParameterMetaInfo(Node pageletField) {
        NodeList children = pageletField.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Trimming removes the indentation and newlines around the text, so they do not end up
            // in the values.
            String text = child.getTextContent() == null ? "" : child.getTextContent().trim();
            // If a child name repeats, the later element overwrites the earlier one.
            if (child.getNodeName().equals("FieldName")) {
                name = text;
            } else if (child.getNodeName().equals("FieldType")) {
                type = new ParameterType(text);
            } else if (child.getNodeName().equals("FieldDefaultValue")) {
                defaultValue = text;
            }
        }
        // A FieldName whose text is empty after trimming is refused as well.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("PageletField without FieldName");
        }
        // Only a missing FieldType defaults to String; an empty one keeps the type "".
        if (type == null) {
            type = new ParameterType("String");
        }
        if (defaultValue == null) {
            defaultValue = "";
        }
    }

    public String getName() {
        return name;
    }

    public ParameterType getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}

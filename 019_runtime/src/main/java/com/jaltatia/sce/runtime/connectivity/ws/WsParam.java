/*
 * Holds what is known about one web service parameter: its qualified name and XML type, the
 * session variable bound to it, and three flags that choose how the value is moved (as a bean, as
 * an array, or as a plain object). The fields are package-visible and are also exposed through
 * plain getters and setters, none of which checks its argument.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

import javax.xml.namespace.QName;

/**
 * A simple class to store data about web service parameters.
 */

public class WsParam {
    QName name;
    QName type;
    String varName;
    boolean isBean; // We use a Bean as marshalling bridge
    boolean isArray;
    boolean useObject;

    /**
     * Takes all six values in field order and keeps them exactly as given, nulls included.
     */
    public WsParam(QName name, QName type, String varName, boolean isBean, boolean isArray, boolean useObject) {
        this.name = name;
        this.type = type;
        this.varName = varName;
        this.isBean = isBean;
        this.isArray = isArray;
        this.useObject = useObject;
    }

    public boolean isArray() {
        return isArray;
    }

    public void setArray(boolean isArray) {
        this.isArray = isArray;
    }

    public boolean isBean() {
        return isBean;
    }

    public void setBean(boolean isBean) {
        this.isBean = isBean;
    }

    public QName getName() {
        return name;
    }

    public void setName(QName newName) {
        name = newName;
    }

    public QName getType() {
        return type;
    }

    public void setType(QName type) {
        this.type = type;
    }

    public boolean isUseObject() {
        return useObject;
    }

    public void setUseObject(boolean useObject) {
        this.useObject = useObject;
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }
}

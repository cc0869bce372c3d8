package com.jaltatia.vp.admin.variables.runtime;

/**
 * One configurable variable value loaded from the platform.
 */
public class AdminParameter {

    private String name;
    private String value;

    /**
     * Name and value are set once here and have no setters.
     */
    public AdminParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

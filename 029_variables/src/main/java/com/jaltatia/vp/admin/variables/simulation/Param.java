package com.jaltatia.vp.admin.variables.simulation;

import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;

import org.w3c.dom.Element;

/**
 * A simulation name/value parameter: a configurable variable or a platform setting.
 */
public class Param {

    /** XML attribute holding the parameter name. */
    public static final String NAME = "name";
    /** XML attribute holding the parameter value. */
    public static final String VALUE = "value";

    private String name;
    private String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the value can change after construction. The name is fixed.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Appends this parameter to the profile section as &lt;tag name="..." value="..."/&gt;.
     */
    public void serializeToProfile(Element section, SimulationProfile profile, String tag) {
        // The element is created from the profile's document. The section must belong to that same
        // document, or DOM refuses appendChild.
        Element element = profile.getNewElement(tag);
        element.setAttribute(NAME, name);
        element.setAttribute(VALUE, value);
        section.appendChild(element);
    }
}

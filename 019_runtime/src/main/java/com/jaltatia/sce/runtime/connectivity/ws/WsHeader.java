/*
 * Describes one header exchanged with a web service call: whether it travels as an HTTP or a SOAP
 * header, which session variable supplies or receives its value, and in which direction. Both
 * constructors are package-private. One builds a fresh SOAP header element only to carry the name,
 * and the other wraps an existing element and fixes the type to SOAP_HEADER. getName always reads
 * the name back from the element, whatever the header type.
 */
package com.jaltatia.sce.runtime.connectivity.ws;

import com.jaltatia.sce.runtimecommon.VariableName;

import org.apache.axis.message.SOAPHeaderElement;

public class WsHeader {
    public static enum HeaderType {
        HTTP_HEADER, SOAP_HEADER
    };

    public static enum Directions {
        IN, OUT, IN_OUT
    };

    private HeaderType headerType;
    private VariableName variableName;
    private Directions direction;
    private SOAPHeaderElement headerElement;

    WsHeader(String name, HeaderType headerType, String variableName, Directions direction) {
        // The element starts with an empty namespace and local name and is renamed at once, so
        // even an HTTP header keeps its name in a SOAP header element.
        this.headerElement = new SOAPHeaderElement("", "");
        this.headerElement.setName(name);
        this.headerType = headerType;
        this.variableName = new VariableName(variableName);
        this.direction = direction;
    }

    WsHeader(SOAPHeaderElement headerElement, String variableName, Directions direction) {
        this.headerElement = headerElement;
        this.headerType = HeaderType.SOAP_HEADER;
        this.variableName = new VariableName(variableName);
        this.direction = direction;
    }

    public HeaderType getHeaderType() {
        return headerType;
    }

    public String getName() {
        return headerElement.getName();
    }

    public VariableName getVariableName() {
        return variableName;
    }

    public SOAPHeaderElement getSOAPHeaderElement() {
        return headerElement;
    }

    public Directions getDirection() {
        return direction;
    }

}

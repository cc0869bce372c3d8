/*
 * Checks two things: that the XML written by PageletFields is read back by ParameterMetaInfo, and
 * the rules AdminVariable.validateDefaultValue applies to defaults. Variables are faked with a
 * dynamic proxy over IVariableInfo that answers from a property map. The export test adds an
 * Integer and a Float variable, parses the XML, and inspects each PageletField. The validation
 * test covers integer bounds, a bound being edited against the stored default, list membership and
 * date-time format.
 */
package com.jaltatia.vp.admin.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.vp.admin.variables.runtime.ParameterMetaInfo;
import com.jaltatia.vp.admin.variables.ui.AdminVariable;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Configurable variables: the designer's export (data/adminvarinfo.xml) as the runtime reads
 * it, and the default-value rules of the variable property sheet.
 */
class AdminVariablesExportTest {

    /** A configurable variable as the variables provider hands it out. */
    private static IVariableInfo variable(String name, String... props) {
        // props alternates key and value; an odd count makes props[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < props.length; i += 2) {
            map.put(props[i], props[i + 1]);
        }
        return (IVariableInfo) Proxy.newProxyInstance(AdminVariablesExportTest.class.getClassLoader(),
                new Class[] { IVariableInfo.class }, (proxy, method, args) -> {
                    // Every other call, including toString, equals and hashCode on the proxy,
                    // throws UnsupportedOperationException. The test therefore fails if the code
                    // under test calls any method beyond these three.
                    switch (method.getName()) {
                    case "getName": return name;
                    // A property that was not given answers null.
                    case "getProperty": return map.get(args[0]);
                    case "isSimple": return Boolean.TRUE;
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    void exportedPageletIsReadByTheRuntime() throws Exception {
        PageletFields fields = new PageletFields("app");
        // port sets a lower bound of 1 but no upper bound; the Max check below depends on that.
        fields.addVariable(variable("port", "VarType", "Integer", "DefaltValue", "8080", "valid.min", "1"));
        fields.addVariable(variable("rate", "VarType", "Float", "DefaltValue", "0.5"));

        Document doc = XML.getDocumentFromXMLString(fields.toXMLString());
        NodeList nodes = doc.getElementsByTagName("PageletField");
        // item(0) and item(1) are expected in the order the variables were added.
        assertEquals(2, nodes.getLength());

        ParameterMetaInfo port = new ParameterMetaInfo(nodes.item(0));
        assertEquals("port", port.getName());
        assertEquals("Integer", port.getType().getType());
        assertEquals("8080", port.getDefaultValue());
        Element min = (Element) ((Element) nodes.item(0)).getElementsByTagName("Min").item(0);
        assertEquals("1", min.getTextContent());
        // an unset bound is written as the type's widest value
        Element max = (Element) ((Element) nodes.item(0)).getElementsByTagName("Max").item(0);
        // Integer.MAX_VALUE is 2147483647, so the Max text must be exactly that string.
        assertEquals(String.valueOf(Integer.MAX_VALUE), max.getTextContent());

        ParameterMetaInfo rate = new ParameterMetaInfo(nodes.item(1));
        // A VarType of Float is exported as the FieldType FloatingPoint.
        assertEquals("FloatingPoint", rate.getType().getType());
        assertEquals("0.5", rate.getDefaultValue());
    }

    @Test
    void defaultValueMustFitTheTypeRules() {
        IVariableInfo count = variable("count", "valid.min", "1", "valid.max", "10");
        // The last two arguments are a bound value and its property key; empty strings mean no
        // bound is being edited. An empty result means valid, so 5 passes within 1..10 and 11
        // fails.
        assertEquals("", AdminVariable.validateDefaultValue(VariableTypeMap.INTEGER, count, "5", "", ""));
        assertTrue(AdminVariable.validateDefaultValue(VariableTypeMap.INTEGER, count, "11", "", "").length() > 0);
        // a bound being edited is checked against the stored default
        IVariableInfo withDefault = variable("count", "DefaltValue", "5", "valid.max", "10");
        // With no candidate default, the stored default 5 is used; raising valid.min to 6 puts it
        // out of range.
        assertTrue(AdminVariable.validateDefaultValue(VariableTypeMap.INTEGER, withDefault, null, "6", "valid.min")
                .length() > 0);

        IVariableInfo colours = variable("colours", "valid.list", "red,green");
        // Order does not matter, so green,red fits the list red,green. An unknown item is named in
        // the message between dashes.
        assertEquals("", AdminVariable.validateDefaultValue(VariableTypeMap.LIST, colours, "green,red", "", ""));
        assertTrue(AdminVariable.validateDefaultValue(VariableTypeMap.LIST, colours, "red,blue", "", "")
                .contains("-blue-"));

        IVariableInfo when = variable("when");
        // Month and day are zero-padded here; 2020-1-5 is rejected.
        assertEquals("", AdminVariable.validateDefaultValue(VariableTypeMap.DATETIME, when, "2020-01-05 09:30", "", ""));
        assertTrue(AdminVariable.validateDefaultValue(VariableTypeMap.DATETIME, when, "2020-1-5 09:30", "", "")
                .length() > 0);
    }
}

/*
 * Checks that removing one element tag from a parsed context element drops every matching child
 * and leaves children with other tags in place.
 */
package com.jaltatia.sce.core.ui.wizards.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Tomcat export with "Exclude JDBC resources" takes every Resource out of the context file.
 */
class TomcatProjectExporterTest {

    @Test
    void excludingResourcesRemovesAdjacentResourceElements() throws Exception {
        // The two Resource elements are adjacent siblings, so the removal must still reach the
        // second one after the first is taken out of the child list.
        String xml = "<Context path=\"/App\"><Resource name=\"jdbc/a\"/><Resource name=\"jdbc/b\"/>"
                + "<Parameter name=\"p\" value=\"v\"/></Context>";
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element context = (Element) dom.getElementsByTagName("Context").item(0);

        TomcatProjectExporter.removeAll(context, Node.ELEMENT_NODE, "Resource");

        assertEquals(0, dom.getElementsByTagName("Resource").getLength());
        // The Parameter element has another tag and must survive the removal.
        assertEquals(1, dom.getElementsByTagName("Parameter").getLength());
    }
}

package com.jaltatia.sce.callflow.internal.event;

import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IEventType;
import com.jaltatia.sce.callflow.internal.AbstractFlowObject;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Default implementation for the event item interface.
 */
public class EventType extends AbstractFlowObject implements IEventType {

  private IApplicationFlow applicationFlow = null;

  @Override
  public IApplicationFlow getFlow() {
    return applicationFlow;
  }

  public void setApplicationFlow(IApplicationFlow applicationFlow) {
    this.applicationFlow = applicationFlow;
  }

  /**
   * Write out the event object to the callflow.
   * 
   * @see com.jaltatia.sce.callflow.internal.AbstractFlowObject#writeToXML(org.w3c.dom.Document, org.w3c.dom.Element)
   */
  @Override
  public void writeToXML(Document dom, Element parent)
                                                      throws XMLSerializationException {
    // -1 means no ID has been assigned; an object without an ID could not be matched up again when
    // the XML is read back.
    if (getFlowObjectId() == -1) {
      throw new XMLSerializationException("Object ID has not been set.");
    }

    // create a blank event type element
    Element eventElement = (Element) parent.appendChild(dom
      .createElement("EventType"));
    // readFromXML accepts only "1.2", so changing this version requires changing the reader to
    // match.
    eventElement.setAttribute("version", //$NON-NLS-1$
      "1.2");
    eventElement.setAttribute("id", //$NON-NLS-1$
      Integer.toString(getFlowObjectId()));
    // Records the concrete class name, which lets a reader instantiate the right subclass.
    eventElement.setAttribute("class", //$NON-NLS-1$
      getClass().getName());

    // add this event types properties to the event element
    if (properties != null) {
      Iterator it = properties.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        // Empty values are not written, so after a round trip an empty property comes back absent
        // rather than present as "". A null value throws NullPointerException here.
        if (((String) entry.getValue()).length() == 0)
          continue;
        Element prop = (Element) eventElement.appendChild(dom.createElement("Property")); //$NON-NLS-1$
        prop.setAttribute("name", //$NON-NLS-1$
          (String) entry.getKey());
        prop.setAttribute("value", //$NON-NLS-1$
          (String) entry.getValue());
      }
    }
  }

  /**
   * Read the event type information from the XML representation.
   * 
   * @see com.jaltatia.sce.callflow.internal.AbstractFlowObject#readFromXML(org.w3c.dom.Node)
   */
  @Override
  public void readFromXML(Node node) throws XMLSerializationException {
    if (!node.getNodeName().equals("EventType")) //$NON-NLS-1$
      throw new XMLSerializationException(
        "Element must be a \"EventType\" XML definition");

    // initialize the event type bean based on the properties for the node
    Element eventElement = (Element) node;
    // A missing or non-numeric id attribute makes parseInt throw NumberFormatException rather than
    // XMLSerializationException.
    setFlowObjectId(Integer.parseInt(eventElement.getAttribute("id")));

    String version = eventElement.getAttribute(//$NON-NLS-1$
    "version");//$NON-NLS-1$
    // Any other version is rejected, including a missing attribute, which DOM returns as "".
    if (!version.equals("1.2")) {
      throw new XMLSerializationException(
                                          "Unsupported version "
                                            + version);
    }

    // read the properties/values from the XML representation for the node
    NodeListIterator iterator = new NodeListIterator(node.getChildNodes());
    while (iterator.hasNext()) {
      Object nextNode = iterator.next();
      // Skips whitespace text and comment nodes between the Property elements.
      if (!(nextNode instanceof Element))
        continue;
      Element child = (Element) nextNode;
      if (child.getNodeName().equals("Property")) { //$NON-NLS-1$
        setProperty(child.getAttribute("name"), child.getAttribute("value")); //$NON-NLS-1$
      }
    }
  }
}

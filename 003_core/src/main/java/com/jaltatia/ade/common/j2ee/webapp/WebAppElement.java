package com.jaltatia.ade.common.j2ee.webapp;

import com.jaltatia.ade.common.core.utils.xml.ArrayNodePosition;
import com.jaltatia.ade.common.core.utils.xml.INodePosition;
import com.jaltatia.ade.common.core.utils.xml.XCompositeObject;
import com.jaltatia.ade.common.core.utils.xml.XObject;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * Base of the web.xml elements that hold other elements. Children are ordered as the web-app DTD
 * (2.2, 2.3) or schema (2.4 and later, a document without DOCTYPE) of the document requires.
 */
abstract class WebAppElement extends XCompositeObject {

	/**
	 * Public ids of the two DTD versions. Any other id, or none, selects schema order.
	 */
	static final String DTD_2_2 = "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";
	static final String DTD_2_3 = "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";

	/** Element name of each modelled type. */
	private static final Map<Class<?>, String> TAGS = new HashMap<Class<?>, String>();
	static {
		TAGS.put(ContextParam.class, "context-param");
		TAGS.put(ParamName.class, "param-name");
		TAGS.put(ParamValue.class, "param-value");
		TAGS.put(Description.class, "description");
		TAGS.put(Servlet.class, "servlet");
		TAGS.put(ServletName.class, "servlet-name");
		TAGS.put(ServletClass.class, "servlet-class");
		TAGS.put(LoadOnStartup.class, "load-on-startup");
		TAGS.put(ServletMapping.class, "servlet-mapping");
		TAGS.put(UrlPattern.class, "url-pattern");
	}

	static String getTagName(Class<?> type) {
		String tag = TAGS.get(type);
		if (tag == null) {
			throw new IllegalArgumentException(type.getName() + " is not a web.xml element type");
		}
		return tag;
	}

	/**
	 * @return true for the DOCTYPEs of web.xml 2.2 and 2.3, whose DTD fixes the child order
	 */
	static boolean isDTDVersion(String publicId) {
		return DTD_2_2.equals(publicId) || DTD_2_3.equals(publicId);
	}

	/**
	 * A web.xml of version 2.4 or later has no DOCTYPE; its schema order is used then.
	 */
	@Override
	protected INodePosition getNodePosition() {
		// No DocumentType gives a null public id, and so schema order.
		DocumentType docType = (DocumentType) getAdapter(DocumentType.class);
		return getNodePosition(docType != null ? docType.getPublicId() : null);
	}

	static INodePosition position(String... orderedNodeNames) {
		return new ArrayNodePosition(orderedNodeNames);
	}

	/**
	 * Creates the child object for an element whose type is one of the given types.
	 */
	protected XObject createChild(Node node, Class<?>... types) throws InstantiationException, IllegalAccessException {
		for (Class<?> type : types) {
			// Matches on the node name. A node of any other name gives null.
			if (TAGS.get(type).equals(node.getNodeName())) {
				// Class.newInstance needs an accessible no-argument constructor.
				XObject object = (XObject) type.newInstance();
				object.setXMLNode(node);
				return object;
			}
		}
		return null;
	}
}

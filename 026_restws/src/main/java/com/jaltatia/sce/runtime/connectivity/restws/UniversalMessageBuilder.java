package com.jaltatia.sce.runtime.connectivity.restws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.OMSourcedElementImpl;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.builder.BuilderUtil;
import org.apache.axis2.context.MessageContext;

/**
 * Axis2 message builder for any content type: it reads the whole body as text (in the charset the
 * content type names), keeps it as its value, and returns it as a "String" element over a
 * UniversalDataSource.
 */
public class UniversalMessageBuilder implements Builder {
	/**
	 * This holds only the last body read, because each processDocument replaces it.
	 */
	private Object value = null;

	public OMElement processDocument(InputStream inputStream, String contentType, MessageContext messageContext) throws AxisFault {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// The whole stream is read before the element is built, so the element no longer needs
			// the transport.
			while ((read = inputStream.read(buffer)) != -1)
				body.write(buffer, 0, read);
			// The charset comes from the content type, for example UTF-8 from "text/plain;
			// charset=UTF-8".
			value = body.toString(BuilderUtil.getCharSetEncoding(contentType));
		} catch (IOException e) {
			throw AxisFault.makeFault(e);
		}
		return new OMSourcedElementImpl(QName.valueOf("String"), OMAbstractFactory.getOMFactory(), new UniversalDataSource(value));
	}

	public Object getValue() {
		return value;
	}
}

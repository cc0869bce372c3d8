package com.jaltatia.sce.core.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

/**
 * The system clipboard holding XML documents. Each data type (e.g. "flownode", "flowitem") is a
 * clipboard format of its own, so editors of the same kind share what was copied.
 */
public class XMLClipboard {

	private static final String FORMAT_PREFIX = "com.jaltatia.sce.xml.";

	private final Display display;

	/**
	 * @param display the display of the clipboard; null for the current (or default) display
	 */
	public XMLClipboard(Display display) {
		if (display == null) {
			// getCurrent() is null off the UI thread, and the default display is used then.
			display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		}
		this.display = display;
	}

	/**
	 * Puts the document on the clipboard under the given type.
	 */
	public void putData(String type, Document document) {
		String text;
		try {
			StringWriter writer = new StringWriter();
			// A default Transformer writes the DOM as-is, and any serialization failure surfaces
			// as IllegalArgumentException.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			text = writer.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot serialize the clipboard document", e);
		}
		// Each call opens its own Clipboard and disposes it in finally, so no native handle
		// outlives the operation.
		Clipboard clipboard = new Clipboard(display);
		try {
			// setContents replaces everything on the system clipboard, not only data of this type.
			clipboard.setContents(new Object[] { text.getBytes(StandardCharsets.UTF_8) },
					new Transfer[] { XMLTransfer.getInstance(type) });
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * @return the document on the clipboard under the given type, or null when there is none
	 * @throws IOException if the clipboard content is not a well-formed document
	 */
	public Document getData(String type) throws IOException {
		byte[] data;
		Clipboard clipboard = new Clipboard(display);
		try {
			// The contents are null when nothing of this format is on the clipboard.
			data = (byte[]) clipboard.getContents(XMLTransfer.getInstance(type));
		} finally {
			clipboard.dispose();
		}
		if (data == null) {
			return null;
		}
		try {
			// The bytes are the UTF-8 text written by putData, so the parser reads them with the
			// matching encoding.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new IOException("Invalid " + type + " clipboard content", e);
		}
	}

	/**
	 * @return true when the clipboard holds data of the given type
	 */
	public boolean containsData(String type) {
		XMLTransfer transfer = XMLTransfer.getInstance(type);
		Clipboard clipboard = new Clipboard(display);
		try {
			for (TransferData data : clipboard.getAvailableTypes()) {
				if (transfer.isSupportedType(data)) {
					return true;
				}
			}
			return false;
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Empties the clipboard when it holds data of the given type.
	 */
	public void clearData(String type) {
		// clearContents empties the whole clipboard, so it is skipped unless this type is present,
		// leaving other data alone.
		if (!containsData(type)) {
			return;
		}
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.clearContents();
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Transfer of the UTF-8 bytes of an XML document under a named clipboard format.
	 */
	private static final class XMLTransfer extends ByteArrayTransfer {

		/**
		 * There is one transfer per type, so registerType runs once per format name. Only the
		 * synchronized getInstance touches the map.
		 */
		private static final java.util.Map<String, XMLTransfer> TRANSFERS = new java.util.HashMap<String, XMLTransfer>();

		private final String name;
		private final int id;

		private XMLTransfer(String name) {
			this.name = name;
			this.id = registerType(name);
		}

		static synchronized XMLTransfer getInstance(String type) {
			XMLTransfer transfer = TRANSFERS.get(type);
			if (transfer == null) {
				// For example, the type "flownode" becomes the format
				// "com.jaltatia.sce.xml.flownode".
				transfer = new XMLTransfer(FORMAT_PREFIX + type);
				TRANSFERS.put(type, transfer);
			}
			return transfer;
		}

		protected String[] getTypeNames() {
			return new String[] { name };
		}

		protected int[] getTypeIds() {
			return new int[] { id };
		}
	}
}

/*
 * Stand-in for com.isavvix.tools.HttpMultiPartParser (outside multipart-parser library, not
 * served by any registry). The parsing is handed on to commons-fileupload's MultipartStream.
 */
package com.isavvix.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

public class HttpMultiPartParser {

	/**
	 * Parses a multipart/form-data body.
	 *
	 * @param data the request body
	 * @param boundary the boundary from the request's content type
	 * @param saveInDir the folder the uploaded files are saved in
	 * @return field name to value: a String (its bytes as ISO-8859-1 characters, as a container gives
	 *         request parameters) for plain fields, a FileInfo for file parts
	 */
	public Hashtable parseData(InputStream data, String boundary, String saveInDir) throws IOException {
		Hashtable<String, Object> fields = new Hashtable<String, Object>();
		MultipartStream multi = new MultipartStream(data, boundary.getBytes("ISO-8859-1"), 4096, null);
		multi.setHeaderEncoding("ISO-8859-1");
		boolean more = multi.skipPreamble();
		while (more) {
			Map<String, String> headers = parseHeaders(multi.readHeaders());
			ParameterParser parser = new ParameterParser();
			parser.setLowerCaseNames(true);
			Map<String, String> disposition = parser.parse(value(headers, "content-disposition"), ';');
			String name = disposition.get("name");
			String fileName = disposition.get("filename");
			if (fileName == null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				multi.readBodyData(bytes);
				if (name != null) {
					fields.put(name, bytes.toString("ISO-8859-1"));
				}
			} else {
				String suffix = fileName.lastIndexOf('.') != -1 ? fileName.substring(fileName.lastIndexOf('.')) : null;
				File file = File.createTempFile("upload", suffix, new File(saveInDir));
				OutputStream out = new FileOutputStream(file);
				try {
					multi.readBodyData(out);
				} finally {
					out.close();
				}
				String encoding = value(headers, "content-transfer-encoding");
				if (name != null) {
					fields.put(name, new FileInfo(encoding.length() > 0 ? encoding.toLowerCase() : "binary", file));
				}
			}
			more = multi.readBoundary();
		}
		return fields;
	}

	private static Map<String, String> parseHeaders(String headerText) {
		Map<String, String> headers = new HashMap<String, String>();
		for (String line : headerText.split("\r\n")) {
			int index = line.indexOf(':');
			if (index != -1) {
				headers.put(line.substring(0, index).trim().toLowerCase(), line.substring(index + 1).trim());
			}
		}
		return headers;
	}

	private static String value(Map<String, String> headers, String name) {
		String value = headers.get(name);
		return value != null ? value : "";
	}
}

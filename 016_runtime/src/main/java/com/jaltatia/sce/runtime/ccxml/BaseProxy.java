package com.jaltatia.sce.runtime.ccxml;

import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base servlet of the CCXML data proxies (database and web service). A CCXML page posts the
 * input values and the name of the operation class; the proxy runs it and answers with
 * JavaScript assignments of the results.
 */
public abstract class BaseProxy extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		requestHandler(request, response);
	}

	protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		requestHandler(request, response);
	}

	/**
	 * Runs the operation named by the request and writes its results.
	 */
	protected abstract void requestHandler(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

	/**
	 * Convert a string from UTF8 to unicode string.
	 * 
	 * @param value
	 *            the value
	 * @param mySession
	 *            session
	 * @return unicode string
	 */
	protected String convertString(final String value, final SCESession mySession) {
		try {
			byte[] bytes = new byte[value.length()];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) value.charAt(i);
			}
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ReportInfo.alarm("Warning", "Error converting string", e, mySession);
		}
		return value;
	}

	/**
	 * Escapes a value for a double-quoted JavaScript string: backslashes and quotes are escaped,
	 * angle brackets written as unicode escapes and line breaks turned into spaces.
	 */
	protected static String escapeScriptString(final String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c").replace(">", "\\u003e").replace("\n", " ").replace("\r", " ");
	}
}

package com.jaltatia.sce.runtime.test;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs a connector's operations as a flow's data node does: in the caller's session, in the flow's frame;
 * answers what run writes, or "error: " with the runtime error the operations raise.
 */
public abstract class DataNodeServlet extends HttpServlet {

	/**
	 * Writes the answer to out. An SCERuntimeException becomes the "error: " answer; any other
	 * exception is rethrown as an IOException.
	 */
	protected abstract void run(HttpServletRequest request, SCESession mySession, PrintWriter out) throws Exception;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SCESession mySession = SCESession.getSession(request, response, this);
		// The frame is named after the application, as a flow's frame.
		mySession.pushFrame(mySession.getAppName());
		PrintWriter out = response.getWriter();
		try {
			run(request, mySession, out);
		} catch (SCERuntimeException e) {
			// With no cause, the answer ends in "null".
			out.print("error: " + e.getMessage() + " / " + e.getCause());
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			// Removed whether run succeeds or throws.
			mySession.removeSession();
		}
	}
}

package com.jaltatia.sce.runtimecommon.debug;

import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * DebugInfo
 *
 * The runtime side of the designer's flow debugger (desktop platform only). It
 * is kept in the session property com.jaltatia.sce.runtime.debuginfo and talks
 * to the designer through a {@link DebugConnection} once the request
 * parameters sagecfhhost and sagecfhport have named the designer's end.
 * <p>
 * At each node (updateStatus), each data-node item (checkBreakPoint) and on an
 * unhandled error the runtime sends one message:
 * <pre>
 * &lt;DEBUG EVENT="STATUS|BREAKPOINT|ERROR" SESSION=".." PROJECT=".." NODE=".." ID=".." KIND=".." BREAKTYPE=".."&gt;
 *   &lt;VARIABLES&gt;
 *     &lt;VARIABLE NAME="x" TYPE="SIMPLE" SETTABLE="true"&gt;&lt;ITEM VALUE="urlencoded"/&gt;&lt;/VARIABLE&gt;
 *     &lt;VARIABLE NAME="y" TYPE="COMPLEX" SETTABLE="true"&gt;&lt;FIELDS&gt;&lt;FIELD NAME="f" VALUE="urlencoded"/&gt;&lt;/FIELDS&gt;&lt;/VARIABLE&gt;
 *   &lt;/VARIABLES&gt;
 * &lt;/DEBUG&gt;
 * </pre>
 * and then waits for the designer's answers: any number of
 * "SET name[:field] urlencodedvalue" followed by "RESUME". The designer holds
 * the answer while it stops the flow at a breakpoint.
 */
public class DebugInfo {

	/**
	 * The kinds of node a breakpoint can be set on.
	 */
	public enum BreakpointType {
		DATA_NODE, FORM_NODE, DATA_ITEM, MODULE_NODE, UNKNOWN
	}

	/**
	 * Element, attribute and command names of the debugger messages.
	 */
	public enum DebugConst {
		DEBUG, EVENT, STATUS, BREAKPOINT, ERROR, SESSION, PROJECT, NODE, ID, KIND, BREAKTYPE,
		VARIABLES, VARIABLE, NAME, TYPE, SIMPLE, COMPLEX, SETTABLE, ITEM, INDEX, VALUE, FIELDS, FIELD,
		POSITION, COLLECTION_RESTRICTED, SET, RESUME
	}

	private DebugConnection connection;
	private SCESession mySession;

	public DebugInfo(SCESession mySession) {
		this.mySession = mySession;
		connection = new DebugConnection(mySession);
	}

	public void setRemoteHost(String host) {
		connection.setRemoteHostName(host);
	}

	public void setRemotePort(int port) {
		connection.setRemoteHostPort(port);
	}

	public String getRemoteHostName() {
		return connection.getRemoteHostName();
	}

	public int getRemotePort() {
		return connection.getRemoteHostPort();
	}

	/**
	 * Releases the debug port; the session calls it when it ends.
	 */
	public void close() {
		connection.close();
	}

	/**
	 * A node of the flow is being served.
	 */
	public void updateStatus(SCESession mySession, BreakpointType type) {
		exchange(DebugConst.STATUS, getProjectName(), mySession.getServlet().getServletName(), -1, "", type);
	}

	/**
	 * An item of a data node is about to run.
	 */
	public void checkBreakPoint(String projectName, String servletName, int debugId, String kind) {
		exchange(DebugConst.BREAKPOINT, projectName, servletName, debugId, kind, BreakpointType.DATA_ITEM);
	}

	/**
	 * The flow stopped on an error nobody handled.
	 */
	public void unhandledError(SCESession mySession) {
		exchange(DebugConst.ERROR, getProjectName(), mySession.getServlet().getServletName(), -1, "", BreakpointType.UNKNOWN);
	}

	private String getProjectName() {
		String name = mySession.getAppName();
		return name.startsWith("/") ? name.substring(1) : name;
	}

	/**
	 * Synchronized so that two requests never interleave their messages and answers on the one
	 * connection. The lock stays held while the designer withholds RESUME, so every other exchange
	 * on this DebugInfo waits with it.
	 */
	private synchronized void exchange(DebugConst event, String project, String node, int id, String kind,
			BreakpointType type) {
		// Without a designer end the flow runs on and nothing is sent or awaited.
		if (!connection.ready()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Element and attribute names are the enum constant names, so renaming a DebugConst
		// constant changes the protocol.
		sb.append('<').append(DebugConst.DEBUG);
		attr(sb, DebugConst.EVENT, event.toString());
		attr(sb, DebugConst.SESSION, mySession.getSessionId());
		attr(sb, DebugConst.PROJECT, project);
		attr(sb, DebugConst.NODE, node);
		attr(sb, DebugConst.ID, Integer.toString(id));
		attr(sb, DebugConst.KIND, kind);
		attr(sb, DebugConst.BREAKTYPE, type.toString());
		sb.append("><").append(DebugConst.VARIABLES).append('>');
		CallFrame frame = mySession.getTOSFrame();
		if (frame != null) {
			// Only the variables of the top call frame are sent. Without a frame the message still
			// carries an empty VARIABLES element.
			for (IVariable var : frame.getVariables().values()) {
				appendVariable(sb, var);
			}
		}
		sb.append("</").append(DebugConst.VARIABLES).append("></").append(DebugConst.DEBUG).append('>');
		try {
			connection.sendMessage(sb.toString());
			String answer = connection.receiveMessage();
			// Answers are read until a line that trims to RESUME. Every other line is taken as a
			// possible SET, and anything else is ignored.
			while (!answer.trim().equals(DebugConst.RESUME.toString())) {
				// The limit of 3 keeps the rest of the line as the value, e.g. "SET y:f a%20b"
				// gives SET, y:f and a%20b.
				String[] parts = answer.trim().split(" ", 3);
				if (parts.length >= 2 && parts[0].equals(DebugConst.SET.toString())) {
					IVariableField field = mySession.getVariableField(new VariableName(parts[1]));
					// A name that matches no variable field is skipped without reply.
					if (field != null) {
						// "SET x" with no value sets the empty string. Values are decoded as
						// UTF-8, the same charset appendValue encodes with.
						field.setValue(parts.length == 3 ? URLDecoder.decode(parts[2], "UTF-8") : "");
					}
				}
				answer = connection.receiveMessage();
			}
		} catch (Exception e) {
			// A failed exchange is only reported as a warning, so the flow goes on rather than
			// failing the request.
			mySession.reportException("Debugger connection failed", "Warning", e);
			connection.close();
		}
	}

	private static void appendVariable(StringBuilder sb, IVariable var) {
		try {
			// A variable that is neither simple nor complex is sent as an empty VARIABLE element.
			boolean simple = var.isSimpleVariable();
			sb.append('<').append(DebugConst.VARIABLE);
			attr(sb, DebugConst.NAME, var.getName());
			attr(sb, DebugConst.TYPE, (simple ? DebugConst.SIMPLE : DebugConst.COMPLEX).toString());
			attr(sb, DebugConst.SETTABLE, "true");
			sb.append('>');
			if (simple) {
				appendValue(sb, DebugConst.ITEM, null, var.getSimpleVariable());
			} else if (var.isComplexVariable()) {
				sb.append('<').append(DebugConst.FIELDS).append('>');
				for (String name : var.getComplexVariable().getFieldNames()) {
					appendValue(sb, DebugConst.FIELD, name, var.getComplexVariable().getField(name));
				}
				sb.append("</").append(DebugConst.FIELDS).append('>');
			}
			sb.append("</").append(DebugConst.VARIABLE).append('>');
		} catch (Exception e) {
			// On any failure the element is closed and the message goes on with the next variable.
			sb.append("</").append(DebugConst.VARIABLE).append('>');
		}
	}

	private static void appendValue(StringBuilder sb, DebugConst element, String name, IVariableField field)
			throws Exception {
		sb.append('<').append(element);
		if (name != null) {
			attr(sb, DebugConst.NAME, name);
		}
		// A null field or null string value is sent as an empty VALUE.
		String value = field == null || field.getStringValue() == null ? "" : field.getStringValue();
		// URL encoding keeps spaces, quotes and markup out of the attribute, e.g. "a b" becomes
		// "a+b".
		attr(sb, DebugConst.VALUE, URLEncoder.encode(value, "UTF-8"));
		sb.append("/>");
	}

	private static void attr(StringBuilder sb, DebugConst name, String value) {
		sb.append(' ').append(name).append("=\"");
		String v = value == null ? "" : value;
		// The & is replaced first so the entities added by the later replacements are not escaped
		// again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		sb.append(v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
		sb.append('"');
	}
}

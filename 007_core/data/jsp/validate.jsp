<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Validation page of application %%APPLICATION_NAME%%, written by the export wizard. --%>
<%!
	// name, version and runtime version of each module the application uses
	static final String[][] MODULES = {
//{{START:MODULE:INFORMATION
//}}END:MODULE:INFORMATION
	};

	static String version(String className) {
		try {
			return String.valueOf(Class.forName(className).getMethod("getVersion").invoke(null));
		} catch (Throwable t) {
			return "not found (" + t + ")";
		}
	}
%>
<html>
<jsp:include page="validate-head.jsp"/>
<body>
<h1>%%APPLICATION_NAME%%</h1>
<table>
<tr><td>Application version</td><td>%%APPLICATION_VERSION%%</td></tr>
<tr><td>Entry point</td><td><a href="<%= request.getContextPath() %>/%%APPLICATION_ENTRYPOINT%%">%%APPLICATION_ENTRYPOINT%%</a></td></tr>
<tr><td>Runtime version: built with</td><td>%%APPLICATION_FRAMEWORK_VERSION%%</td></tr>
<tr><td>Runtime version: deployed</td><td><%= version("com.jaltatia.sce.runtime.RuntimeVersion") %></td></tr>
<tr><td>Runtime common version: built with</td><td>%%APPLICATION_FRAMEWORKCOMMON_VERSION%%</td></tr>
<tr><td>Runtime common version: deployed</td><td><%= version("com.jaltatia.sce.runtimecommon.RuntimeCommonVersion") %></td></tr>
<tr><td>IC connector</td><td>%%ICC_VERSION%%</td></tr>
<tr><td>CTI connector</td><td>%%CTI_VERSION%%</td></tr>
<tr><td>Configurable variables enabled</td><td>%%CAV_STATUS%%</td></tr>
</table>
<h2>Modules</h2>
<table>
<tr><th>Module</th><th>Version</th><th>Runtime version</th></tr>
<% for (String[] m : MODULES) { %>
<tr><td><%= m[0] %></td><td><%= m[1] %></td><td><%= m[2] %></td></tr>
<% } %>
</table>
<h2>Checks</h2>
<ul>
<li><a href="validate-common.jsp">Server and Java</a></li>
<li><a href="validate-common2.jsp">Application parameters</a></li>
<li><a href="validate-lib.jsp">Runtime libraries</a></li>
<li><a href="validate-db.jsp">Database drivers</a></li>
<li><a href="validate-ws.jsp">Web service libraries</a></li>
<li><a href="validate-CTI.jsp">CTI connector</a></li>
<li><a href="validate-IC.jsp">IC connector</a></li>
<li><a href="performance.jsp">Memory</a></li>
</ul>
</body>
</html>

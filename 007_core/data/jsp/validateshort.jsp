<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Short validation page of application %%APPLICATION_NAME%%, written by the export wizard. --%>
<%!
	static final String[][] MODULES = {
//{{START:MODULE:INFORMATION
//}}END:MODULE:INFORMATION
	};
%>
<html>
<head><meta charset="UTF-8"><title>%%APPLICATION_NAME%%</title></head>
<body>
<h1>%%APPLICATION_NAME%% %%APPLICATION_VERSION%%</h1>
<p>Entry point: <a href="<%= request.getContextPath() %>/%%APPLICATION_ENTRYPOINT%%">%%APPLICATION_ENTRYPOINT%%</a></p>
<p>Runtime %%APPLICATION_FRAMEWORK_VERSION%%, runtime common %%APPLICATION_FRAMEWORKCOMMON_VERSION%%,
IC connector %%ICC_VERSION%%, CTI connector %%CTI_VERSION%%, configurable variables %%CAV_STATUS%%.</p>
<ul>
<% for (String[] m : MODULES) { %>
<li><%= m[0] %> <%= m[1] %> (runtime <%= m[2] %>)</li>
<% } %>
</ul>
</body>
</html>

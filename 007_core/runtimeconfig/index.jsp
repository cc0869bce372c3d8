<%@ page contentType="text/html; charset=UTF-8"
	import="com.jaltatia.runtimecommon.platforms.Toolkit,com.jaltatia.sce.runtimecommon.config.*" %>
<%-- The runtime configuration that applications deployed in this Tomcat read. --%>
<% IApplicationConfiguration appConfig = Toolkit.getConfig(); %>
<html>
<head><meta charset="UTF-8"><title>Runtime configuration</title></head>
<body>
<h1>Runtime configuration</h1>
<% if (appConfig == null) { %>
<p>The runtime configuration could not be loaded.</p>
<% } else {
	ILicenseConfig license = appConfig.getLicenseConfig();
	IProxySettings proxy = appConfig.getProxySettings(); %>
<table border="1">
<tr><td>Licence server</td><td><%= license == null ? "" : license.getLicenseServerURL() %></td></tr>
<tr><td>Licence check timeout</td><td><%= license == null ? "" : String.valueOf(license.getLicenseCheckTimeout()) %></td></tr>
<tr><td>HTTP proxy</td><td><%= proxy == null ? "" : proxy.getProxyHost() + ":" + proxy.getProxyPort() %></td></tr>
<tr><td>HTTPS proxy</td><td><%= proxy == null ? "" : proxy.getSecureProxyHost() + ":" + proxy.getSecureProxyPort() %></td></tr>
</table>
<% } %>
</body>
</html>

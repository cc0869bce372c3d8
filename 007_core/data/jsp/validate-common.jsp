<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Server and Java: where this web application runs. --%>
<html><jsp:include page="validate-head.jsp"/><body><h1>Server and Java</h1><table>
<tr><td>Server</td><td><%= application.getServerInfo() %></td></tr>
<tr><td>Servlet API</td><td><%= application.getMajorVersion() %>.<%= application.getMinorVersion() %></td></tr>
<tr><td>Context path</td><td><%= request.getContextPath() %></td></tr>
<tr><td>Java</td><td><%= System.getProperty("java.vendor") %> <%= System.getProperty("java.version") %></td></tr>
<tr><td>Operating system</td><td><%= System.getProperty("os.name") %> <%= System.getProperty("os.version") %></td></tr>
</table></body></html>

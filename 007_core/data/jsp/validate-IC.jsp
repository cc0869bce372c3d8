<%@ page contentType="text/html; charset=UTF-8" %>
<%-- IC connector: whether the classes the application needs load in this web application. --%>
<%! static String check(String className) {
	try { Class<?> c = Class.forName(className); try { return "found, version " + c.getMethod("getVersion").invoke(null); } catch (NoSuchMethodException e) { return "found"; } }
	catch (Throwable t) { return "not found (" + t + ")"; } } %>
<html><jsp:include page="validate-head.jsp"/><body><h1>IC connector</h1><table>
<tr><td>com.jaltatia.sce.runtime.connectivity.ic.pdc.ICConnectorClientVersion</td><td><%= check("com.jaltatia.sce.runtime.connectivity.ic.pdc.ICConnectorClientVersion") %></td></tr>
</table></body></html>

<%@ page contentType="text/html; charset=UTF-8" %>
<%-- CTI connector: whether the classes the application needs load in this web application. --%>
<%! static String check(String className) {
	try { Class<?> c = Class.forName(className); try { return "found, version " + c.getMethod("getVersion").invoke(null); } catch (NoSuchMethodException e) { return "found"; } }
	catch (Throwable t) { return "not found (" + t + ")"; } } %>
<html><jsp:include page="validate-head.jsp"/><body><h1>CTI connector</h1><table>
<tr><td>com.jaltatia.sce.runtime.connectivity.cti.pdc.CTIConnectorClientVersion</td><td><%= check("com.jaltatia.sce.runtime.connectivity.cti.pdc.CTIConnectorClientVersion") %></td></tr>
</table></body></html>

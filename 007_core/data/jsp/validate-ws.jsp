<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Web service libraries: whether the classes the application needs load in this web application. --%>
<%! static String check(String className) {
	try { Class<?> c = Class.forName(className); try { return "found, version " + c.getMethod("getVersion").invoke(null); } catch (NoSuchMethodException e) { return "found"; } }
	catch (Throwable t) { return "not found (" + t + ")"; } } %>
<html><jsp:include page="validate-head.jsp"/><body><h1>Web service libraries</h1><table>
<tr><td>org.apache.axis.client.Service</td><td><%= check("org.apache.axis.client.Service") %></td></tr>
<tr><td>org.apache.axis2.client.ServiceClient</td><td><%= check("org.apache.axis2.client.ServiceClient") %></td></tr>
<tr><td>org.apache.axiom.om.OMElement</td><td><%= check("org.apache.axiom.om.OMElement") %></td></tr>
</table></body></html>

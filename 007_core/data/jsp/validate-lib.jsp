<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Runtime libraries: whether the classes the application needs load in this web application. --%>
<%! static String check(String className) {
	try { Class<?> c = Class.forName(className); try { return "found, version " + c.getMethod("getVersion").invoke(null); } catch (NoSuchMethodException e) { return "found"; } }
	catch (Throwable t) { return "not found (" + t + ")"; } } %>
<html><jsp:include page="validate-head.jsp"/><body><h1>Runtime libraries</h1><table>
<tr><td>com.jaltatia.sce.runtime.RuntimeVersion</td><td><%= check("com.jaltatia.sce.runtime.RuntimeVersion") %></td></tr>
<tr><td>com.jaltatia.sce.runtimecommon.RuntimeCommonVersion</td><td><%= check("com.jaltatia.sce.runtimecommon.RuntimeCommonVersion") %></td></tr>
<tr><td>org.apache.logging.log4j.LogManager</td><td><%= check("org.apache.logging.log4j.LogManager") %></td></tr>
<tr><td>org.apache.commons.codec.binary.Base64</td><td><%= check("org.apache.commons.codec.binary.Base64") %></td></tr>
</table></body></html>

<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<%-- Application parameters: the context parameters of the application's web.xml. --%>
<html><jsp:include page="validate-head.jsp"/><body><h1>Application parameters</h1><table>
<% for (Enumeration<String> e = application.getInitParameterNames(); e.hasMoreElements();) { String n = e.nextElement(); %>
<tr><td><%= n %></td><td><%= application.getInitParameter(n) %></td></tr>
<% } %>
</table></body></html>

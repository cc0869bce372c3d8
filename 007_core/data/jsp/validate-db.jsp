<%@ page contentType="text/html; charset=UTF-8" import="java.sql.*,java.util.*" %>
<%-- Database drivers: the JDBC drivers this web application sees. --%>
<html><jsp:include page="validate-head.jsp"/><body><h1>Database drivers</h1><table>
<tr><th>Driver</th><th>Version</th></tr>
<% for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();) { Driver d = e.nextElement(); %>
<tr><td><%= d.getClass().getName() %></td><td><%= d.getMajorVersion() %>.<%= d.getMinorVersion() %></td></tr>
<% } %>
</table></body></html>

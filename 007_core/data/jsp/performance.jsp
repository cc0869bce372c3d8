<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Memory: the Java heap of the server this web application runs in. --%>
<% Runtime rt = Runtime.getRuntime(); long mb = 1024 * 1024; %>
<html><jsp:include page="validate-head.jsp"/><body><h1>Memory</h1><table>
<tr><td>Processors</td><td><%= rt.availableProcessors() %></td></tr>
<tr><td>Heap used (MB)</td><td><%= (rt.totalMemory() - rt.freeMemory()) / mb %></td></tr>
<tr><td>Heap allocated (MB)</td><td><%= rt.totalMemory() / mb %></td></tr>
<tr><td>Heap maximum (MB)</td><td><%= rt.maxMemory() / mb %></td></tr>
</table></body></html>

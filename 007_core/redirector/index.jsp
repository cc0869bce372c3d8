<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Redirects to the application start page named by the targetUrl context parameter, keeping the query string. --%>
<%
	String target = application.getInitParameter("targetUrl");
	String query = request.getQueryString();
	if (query != null) {
		target += (target.indexOf('?') < 0 ? "?" : "&") + query;
	}
	response.sendRedirect(target);
%>

/*
 * Fakes a servlet context, a servlet configuration, a request and a response with reflective
 * proxies, initialises an anonymous HttpServlet with that configuration, and hands all three to
 * SCESession.getSession. The caller supplies the context parameters and the real path, and the
 * request URL is fixed. DataNode runs a fixed list of actions through the runtime's
 * evaluateActions.
 */
package com.jaltatia.sce.runtime.test;

import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the runtime session the way the container's first request to an application builds it:
 * a request to http://127.0.0.1/app/Start with the given web.xml context parameters.
 */
public final class TestSessions {

	private TestSessions() {
	}

	/** The servlet configuration the container gives a servlet of the application. */
	public static ServletConfig newConfig(Map<String, String> contextParams, String realPath) {
		// A copy of the caller's map, so later changes to that map do not reach the context.
		Map<String, String> params = new HashMap<String, String>(contextParams);
		ServletContext ctx = proxy(ServletContext.class, (name, args) -> {
			if (name.equals("getInitParameter")) {
				return params.get(args[0]);
			}
			// With a real path, getRealPath("/x") answers realPath + "/x"; without one it answers
			// null.
			if (name.equals("getRealPath") && realPath != null) {
				return realPath + args[0];
			}
			return null;
		});
		return proxy(ServletConfig.class, (name, args) -> name.equals("getServletContext") ? ctx
				: name.equals("getServletName") ? "Start" : null);
	}

	public static SCESession newSession(Map<String, String> contextParams, String realPath) {
		ServletConfig config = newConfig(contextParams, realPath);
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;
		};
		try {
			// init stores the configuration in the servlet, so the servlet's context and context
			// parameters reach the session through it; a failure here ends the test as an
			// IllegalStateException.
			servlet.init(config);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> {
			switch (name) {
			case "getRequestURL":
				return new StringBuffer("http://127.0.0.1/app/Start");
			case "getRequestURI":
				return "/app/Start";
			case "getContextPath":
				return "/app";
			default:
				return null;
			}
		});
		HttpServletResponse response = proxy(HttpServletResponse.class, (name, args) -> null);
		return SCESession.getSession(request, response, servlet);
	}

	public interface Answer {
		Object answer(String method, Object[] args);
	}

	public static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(TestSessions.class.getClassLoader(), new Class<?>[] { type },
				(p, m, args) -> {
					Object value = answer.answer(m.getName(), args);
					// An invocation handler that returns null for a primitive return type makes
					// the proxy throw NullPointerException, so unanswered boolean methods give
					// false and unanswered int methods give 0; any other answer is returned
					// unchanged.
					if (value == null && m.getReturnType() == boolean.class) {
						return Boolean.FALSE;
					}
					if (value == null && m.getReturnType() == int.class) {
						return 0;
					}
					return value;
				}));
	}

	/** A data node as the designer generates it: its actions run in order when the call reaches it. */
	public static class DataNode extends Data {
		private static final long serialVersionUID = 1L;
		private final Object[] actions;

		public DataNode(Object... actions) {
			this.actions = actions;
		}

		public boolean executeDataActions(SCESession mySession) throws Exception {
			// On each call the actions go to evaluateActions in a new list, in constructor order,
			// and the array itself is never handed over.
			return evaluateActions(new ArrayList<Object>(Arrays.asList(actions)), mySession);
		}

		public Next getNext(SCESession mySession) {
			return null;
		}
	}
}

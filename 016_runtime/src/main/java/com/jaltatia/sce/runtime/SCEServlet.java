package com.jaltatia.sce.runtime;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IRVirtualChannelManager;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.StackUnsynchronized;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.config.IIRCallTag;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;
import com.jaltatia.sce.runtimecommon.config.IIRVirtualChannelMapEntry;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;
import com.isavvix.tools.FileInfo;
import com.isavvix.tools.HttpMultiPartParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

/**
 * Abstract Servlet class that all main servlet classes extend. Contains generic servlet functions
 * 
 * 
 */

public abstract class SCEServlet extends HttpServlet {

	/** The Constant SAW_UUI. */
	private static String SAW_UUI = "___sage_sawUUI";

	/**
	 * Called when servlet receives a doGet request. This will start the processing of all servlets
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected final void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST go through the same handler, so parameters are read the same way for either
		// method.
		requestHandler(request, response);
	}

	/**
	 * Called when servlet receives a doPost request. This will start the processing of all servlets
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	protected final void doPost(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		requestHandler(request, response);
	}

	/**
	 * This method is run for session start or continuation. This method checks if there is a valid
	 * session object or creates one. Then it calls the method processRequest to execute the
	 * logic associated with the node
	 * 
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @throws ServletException
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void requestHandler(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		SCESession mySession = null;
		try {
			mySession = SCESession.getSession(request, response, this); // creating
																																	// session
			IPerformanceTracker tracker = mySession.getPerformanceTracker();
			if (tracker == null) {
				mySession.setPerformanceTracker(new IPerformanceTracker() {
					public void update(String type, long time, String id) {
						Performance.update(type, time, id);
					}
				});
			}
			// Frames left by applications that returned earlier are popped until the top frame
			// belongs to this application, so variable lookups resolve in its frame. Entry and
			// Root pages keep the stack as it is.
			if (!(this instanceof Entry) && !(this instanceof Root)) { // if not
																																 // entry
				// page pop
																																 // frames
																																 // from
																																 // previous
																																 // runs
				boolean done = false;
				while (done == false) {
					String name = mySession.getVariableTOSAppName(); // get
																														// name
																														// top
																														// frame
																														// is using
																														// variables
																														// for
					if (!name.equals(mySession.getAppName())) {
						mySession.popFrame();
					} else {
						done = true;
					}
				}
			}
			// Lifecycle classes get applicationReentered only in the root application, and only
			// when clearExitTimerResult reports true. Each class is instantiated again for every
			// call.
			if (!(this instanceof Root) && mySession.clearExitTimerResult() && mySession.isRootApplicaiton()) {

				IVariableField field = mySession.getVariableField("___sagertlifecycle");
				@SuppressWarnings("unchecked")
				Collection<String> lifeCycleClassNames = (Collection<String>) field.getObjectValue();
				if (lifeCycleClassNames != null) {
					for (String className : lifeCycleClassNames) {
						try {
							IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle) Class
									.forName(className).newInstance();
							pdcLifeCycle.applicationReentered(mySession);
						} catch (Exception e) {
							// A class that fails to load or run is raised as an alarm and then
							// passed to throwRTException, so later classes in the list may not be
							// reached.
							String message = "Error loading PluggableConnectorInitialize class ["
									+ className + "] for applicationReentered ";
							ReportInfo.alarm("Error", message, e, mySession);
							mySession.throwRTException(message, e);
						}
					}
				}
			}
			StackUnsynchronized<String> stack = mySession.getCallStack(); // keeping
																																		// a
																																		// call
																																		// history
																																		// with
																																		// a
																																		// maximum
																																		// number
																																		// of
																																		// calls
			try {
				stack.push(request.getRequestURI());
			} catch (Exception e) {
				stack.push(mySession.getRequestCopyURI());
			}
			// Only one URI is pushed per request, so dropping the oldest entry keeps the history
			// at no more than getCallStackLimit() entries.
			if (stack.size() > mySession.getCallStackLimit()) {
				stack.remove(0);
			}
			mySession.setProperty("___sage.pagerequest.start", new Long(System.currentTimeMillis()));
			mySession.setLanguageLocale(Toolkit.getCurrentLanguageLocalization(mySession));

			processRequest(mySession); // start generic servlet function. logic
																	// for every node is implemented differently
																	// in subclass that extends SCEServlet
																	
			if (!mySession.isSessionRemoved()) {
				// generate perf data for servlet request
				Long start = (Long) mySession.getProperty("___sage.pagerequest.start");
				mySession.removeProperty("___sage.pagerequest.start");
				String servletName = mySession.getServlet().getServletName();
				if (!mySession.isTerminationURLEnabled()) {
					boolean setPending = false;
					if (mySession.isStackEmpty()) { // remove session if none
																					// pending
						if (!mySession.isRunmodule()) {
							if (mySession.isDDTraceEnabled()) {
								mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,
										"Stack is empty, removing session");
							}
							mySession.removeSession();
						} else {
							setPending = true;
						}
					}
					// A pending removal takes effect only when the AppRoot servlet handles a
					// request, matched case-insensitively. It is checked before setPending is
					// applied, so a pending state set now acts on a later AppRoot request.
					if (mySession.isRemoveSessionPending()
							&& mySession.getServlet().getServletName().equalsIgnoreCase("AppRoot")) {
						if (mySession.isDDTraceEnabled()) {
							mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,
									"Session remove pending, removing session");
						}
						mySession.removeSession();
					}
					if (setPending) {
						// With the root document inline there may be no separate AppRoot request
						// to act on a pending flag, so an exit timer is set instead.
						boolean rootInline = mySession.getRuntimePropertyEnabled("vxmlrootinline");
						if (rootInline) {
							mySession.setExitTimer();
						} else {
							mySession.setRemoveSessionPending();
						}
					}
				}
				if (start != null) {
					long stop = System.currentTimeMillis();
					Performance.update("_jaltatia-servlet-request|Servlet Request", (stop - start),
							servletName);
				}
			}
		} catch (Exception e1) {
			try {
				if (mySession == null) {
					System.out.println(" EXCEPTION> ");
					e1.printStackTrace(System.out);
				} else {
					// detect if this is fake session id after server restart in
					// development mode
					if (!mySession.isRequestStillValid(this.getClass())) {
						System.out.println("*** Abandoning thread sessionid [" + mySession.getSessionId()
								+ "], request invalid, ignore trace above");
						System.err.println("*** Abandoning thread sessionid [" + mySession.getSessionId()
								+ "], request invalid, ignore trace above");
						return;
					}
					mySession.throwRTException("Servlet Exception", e1);
				}
			} catch (Exception e2) {
				// If throwRTException itself throws, that exception replaces the original in what
				// is printed and sent to the client.
				e1 = e2;
			}

			System.out.println(e1.toString());
			System.out.println(e1.getMessage());
			System.err.println(e1.toString());
			System.err.println(e1.getMessage());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e1.toString());
		}
	}

	/**
	 * Initialize servlet.
	 * 
	 * @param mySession
	 *            the my session
	 */
	void initializeServlet(SCESession mySession) {
	}

	/**
	 * Decode ucid.
	 * 
	 * @param ucid
	 *            the ucid
	 * @return the string
	 */
	@SuppressWarnings("resource")
	private String decodeUcid(String ucid) {
		long node = 0;
		long seq = 0;
		long stamp = 0;

		// The UCID is read as hex fields: chars 0-4 are node, 4-8 are seq, and the rest is stamp.
		// Each is rewritten as zero-padded decimal. For example "000A00010064" gives node 10, seq
		// 1 and stamp 100, which becomes "00010" + "00001" + "0000000100" =
		// "00010000010000000100". Fewer than 9 characters makes substring or parseLong throw.
		String temp = ucid.substring(0, 4);
		node = Long.parseLong(temp, 16);

		temp = ucid.substring(4, 8);
		seq = Long.parseLong(temp, 16);

		temp = ucid.substring(8);
		stamp = Long.parseLong(temp, 16);

		ByteArrayOutputStream ba = new ByteArrayOutputStream(20);
		PrintStream ps = new PrintStream(ba);
		// Five digits hold the largest 4-hex-digit value, 65535. Ten digits hold the largest
		// 8-hex-digit stamp, 4294967295, which is the most a UCID of up to 16 characters can
		// carry.
		ps.printf("%1$05d", node);
		ps.printf("%1$05d", seq);
		ps.printf("%1$010d", stamp);
		temp = ba.toString();
		try {
			ba.close();
		} catch (IOException e) {
		}
		return temp;
	}

	/**
	 * Report utterance if one.
	 * 
	 * @param mySession
	 *            the my session
	 * @param names
	 *            the names
	 * @param writer
	 *            the writer
	 * @param fetcher
	 *            the fetcher
	 * @return true, if successful
	 */
	private boolean reportUtteranceIfOne(SCESession mySession, final Enumeration names, IReportInfo writer,
			ISubmitValueFetcher fetcher) {
		String utterStr = "";
		String confStr = "";
		String noinputCountStr = "";
		String nomatchCountStr = "";
		String fieldName = "";
		boolean needLog = false;
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.endsWith("___utterance")) {
				utterStr = fetcher.getValueFor(name);
				ParamName paramName = new ParamName(name);
				IVariableField field = null;
				if (paramName.getFieldName() == null) {
					field = mySession.getVariableField(paramName.getVarName());
				} else {
					field = mySession.getVariableField(paramName.getVarName(), paramName.getFieldName());
				}
				Boolean isPrivate = (Boolean) field.getAttribute("jaltatia.dd.private");
				// The utterance text is replaced when the session asks to skip utterances or the
				// field is marked private. The other three values are logged as they are.
				if (mySession.getProperty("___sageskiputteranceforbreadcrumbs") != null || isPrivate == true) {
					utterStr = "*** value skipped due to privacy ***";
				}
				fieldName = name;
				needLog = true;
			}
			if (name.endsWith("___confidence")) {
				confStr = fetcher.getValueFor(name);
				needLog = true;
			}
			if (name.endsWith("___noinputcount")) {
				noinputCountStr = fetcher.getValueFor(name);
				needLog = true;
			}
			if (name.endsWith("___nomatchcount")) {
				nomatchCountStr = fetcher.getValueFor(name);
				needLog = true;
			}
		}
		// Values are joined with "^" in a fixed order: utterance, confidence, noinput count,
		// nomatch count. For example "yes^85^0^1". A missing value leaves an empty slot, as in
		// "yes^^^". If a suffix appears more than once, the last value read wins.
		if (needLog) {
			writer.reportBreadcrumb("Node Entry", mySession.getServlet().getServletName(), fieldName,
					utterStr + "^" + confStr + "^" + noinputCountStr + "^" + nomatchCountStr);
		}
		return needLog;
	}

	/**
	 * This Method stores variables that were the result of a form submission to the variable store,
	 * check the IRVirtualChannelMapping and configure a new value if needed, updates the debug
	 * status, notifies the pluggable connector life cycle classes and logs breadcrumbs
	 * 
	 * @param mySession
	 *            the my session
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	void processRequest(final SCESession mySession) throws ServletException, IOException {
		// Debug info is created before variables are stored and created again on sagecfhport or
		// sagecfhhost, because __ddrt in the same post may switch the platform to Desktop. Only a
		// missing DebugInfo is ever created, so the repeated calls are harmless.
		checkDebug(mySession);
		initializeServlet(mySession);
		final Hashtable fields = storeVariables(mySession); // storing request
																												// data into the
																												// variable table

		// Check if exitActivityNum is "0" and therefor we went preferred
		// path.
		String prefPathValue = isPreferedPath();
		// isPreferedPath returns "1" by default, so session:exitPreferredPath is written only by
		// subclasses that return "0".
		if (prefPathValue.equals("0")) {
			IVariableField field = mySession.getVariableField("session", "exitPreferredPath");
			field.setValue(prefPathValue);
		}

		// if ___sage_sawUUI is set, set session
		// vars from UUI values
		String sawUUI = (String) mySession.getProperty(SAW_UUI);
		// The property is set by session___sharedmode during storeVariables above and removed
		// below, so UUI values affect only the request that posted the mode.
		if (sawUUI != null) {
			if (sawUUI.equals("shared")) {
				// get UCID from shareduui
				String ucid = null;
				IVariable shareduui = mySession.getVariable("shareduui");
				IVariableField id = mySession.getVariableField(new VariableName("shareduui", "id"));
				IVariableField value = mySession.getVariableField(new VariableName("shareduui", "value"));
				if (shareduui.isCollection()) {
					// Iterating moves the collection cursor, so id and value read the current
					// entry. If several entries have id "FA", the last one wins. Collection ids
					// are not trimmed, but a single id is.
					for (shareduui.getCollection().reset(); shareduui.getCollection().hasMore();) {
						shareduui.getCollection().next();
						String uuiid = id.getStringValue();
						if (uuiid.equals("FA")) {
							ucid = value.getStringValue();
						}
					}
				} else {
					String uuiid = id.getStringValue().trim();
					if (uuiid.equals("FA")) {
						ucid = value.getStringValue();
					}
				}
				if (ucid != null) {
					if (ucid.length() <= 16) // this handles the old short
																		// UCID's
					{
						ucid = decodeUcid(ucid);
					}
					IVariableField sessionlabel = mySession.getVariableField(new VariableName("session",
							"sessionlabel"));
					IVariableField sessionucid = mySession.getVariableField(new VariableName("session", "ucid"));
					if (sessionlabel != null) {
						if (mySession.isDDTraceEnabled()) {
							mySession.getTraceOutput()
									.writeln(ITraceInfo.TRACE_LEVEL_INFO, "Setting session:sessionlabel to ucid->" + ucid);
						}
						sessionlabel.setValue(ucid);
					}
					if (sessionucid != null) {
						if (mySession.isDDTraceEnabled()) {
							mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Setting session:ucid to ucid->" + ucid);
						}
						sessionucid.setValue(ucid);
					}
				}
			}
			mySession.removeProperty(SAW_UUI);
		}
		if (mySession.getPlatformSettings().getPlatform().equals("IR")) {
			configureIRVirtualChannelMapping(mySession); // set channel variable
																										// to
																										// correct
																										// value based
																										// on calltag
																										// and basechannel
		}

		// re-enable trace data protection
		if (mySession.getProperty("localapptrace") != null) {
			mySession.reEnableTraceForPrivacy("localapptrace");
			mySession.removeProperty("localapptrace");
		}
		if (mySession.getProperty("localddtrace") != null) {
			mySession.reEnableTraceForPrivacy("localddtrace");
			mySession.removeProperty("localddtrace");
		}

		IVariableField field = mySession.getVariableField("___sagertlifecycle");
		@SuppressWarnings("unchecked")
		Collection<String> lifeCycleClassNames = null;
		if (field != null) {
			lifeCycleClassNames = (Collection<String>) field.getObjectValue();
		}
		if (lifeCycleClassNames != null && !mySession.getServlet().getServletName().equals("AppRoot")) {
			@SuppressWarnings("unchecked")
			StackUnsynchronized<String> callStack = mySession.getCallStack();
			// the page before this one; a root document fetched in between (not inline, and never
			// for the HTML renderer, which writes the root into each page) is skipped
			String lastCall = callStack.get(callStack.size() - 2);
			if (!mySession.getRuntimePropertyEnabled("vxmlrootinline") && lastCall.endsWith("/AppRoot")) {
				lastCall = callStack.get(callStack.size() - 3);
			}
			// Lifecycle classes hear initialVariablesPosted only on the first page after Start,
			// which is when the initial values are posted.
			if (lastCall.endsWith("/Start")) {
				for (String className : lifeCycleClassNames) {
					try {
						IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle) Class
								.forName(className).newInstance();
						pdcLifeCycle.initialVariablesPosted(mySession, mySession.isRootApplicaiton());
					} catch (Exception e) {
						String message = "Error loading PluggableConnectorInitialize class [" + className
								+ "] for initialVariablesPosted ";
						ReportInfo.alarm("Error", message, e, mySession);
						mySession.throwRTException(message, e);
					}
				}
			}
		}
		updateDebug(mySession);
		if (mySession.getReportOutput().isBreadCrumbEnabled()
				&& !mySession.getServlet().getServletName().equals("AppRoot")) {
			IReportInfo writer = mySession.getReportOutput();
			if (mySession.isForwardRedirect()) {
				writer.reportBreadcrumb("Node Entry", mySession.getServlet().getServletName(), "",
						"");
				return;
			}
			boolean didLog = false;
			final HttpServletRequest finalRequest = mySession.getRequest();
			final SCESession finalSession = mySession;
			// Posted file parts are logged as their temp file URL. An exception while reporting
			// leaves didLog false, so a bare breadcrumb is written instead.
			if (fields != null) {
				try {
					didLog = reportUtteranceIfOne(mySession, fields.keys(), writer,
							new ISubmitValueFetcher() {
								public String getValueFor(String name) {
									Object value = fields.get(name);
									String valueStr = null;
									if (value instanceof String) {
										valueStr = (String) value;
									} else if (value instanceof FileInfo) {
										valueStr = ((FileInfo) value).getLocalFile().getName();
										valueStr = finalSession.getTempFileURL(valueStr).toString();
									} else {
										finalSession.throwRTException("Unknown request parameter "
												+ value.getClass().getName());
									}
									return valueStr;
								}
							});
				} catch (Exception e) {
				}
			} else {
				// Plain parameters go through the same UTF-8 recovery as stored values, so
				// breadcrumbs match what was stored.
				didLog = reportUtteranceIfOne(mySession, finalRequest.getParameterNames(), writer,
						new ISubmitValueFetcher() {
							public String getValueFor(String name) {
								String value = finalRequest.getParameter(name);
								value = convertString(value, finalSession);
								return value;
							}
						});
			}
			mySession.removeProperty("___sageskiputteranceforbreadcrumbs");
			if (!didLog) {
				writer.reportBreadcrumb("Node Entry", mySession.getServlet().getServletName(), "",
						"");
			}
		}
	}// process request

	/**
     * Configure ir virtual channel mapping.
     *
     * @param mySession the my session
     */
	private void configureIRVirtualChannelMapping(final SCESession mySession) {
		// Mapping runs only at the top level of the stack. The IRVirtualChannelMapped variable,
		// created before any rule is matched, makes it run at most once per session, even when no
		// rule matches.
		if (mySession.getStackSize() > 1) {
			return;
		}

		IVariableField channel = mySession.getVariableField("session", "channel");
		IVariableField virtualChannelMapped = mySession.getVariableField("IRVirtualChannelMapped");
		if (channel != null && virtualChannelMapped == null && channel.getStringValue().length() != 0) {
			IVariable vcm = SimpleVariable.createSimpleVariable("IRVirtualChannelMapped", false, null,
					mySession, false, false);
			mySession.putVariable(vcm);
			IRVirtualChannelManager manager = IRVirtualChannelManager.getInstance(mySession);
			IIRConfig irConfig = manager.getIRConfig();
			IIRCallTag[] irCallTags = irConfig.getIRCallTags();

			// get the current calltag
			IVariableField callTagVar = mySession.getVariableField("session", "calltag");
			if (callTagVar == null) {
				throw new SCERuntimeException("Unable to find session variable \"calltag\"");
			}
			String currentCallTag = callTagVar.getStringValue();

			// iterate over the calltag rules until a matching one has been found
			boolean found = false;
			for (IIRCallTag irCallTag : irCallTags) {
				String callTag = irCallTag.getCallTag();

				// do a case-insensitive .startswith comparison
				if (currentCallTag.toLowerCase().startsWith(callTag.toLowerCase())) {
					IIRVirtualChannelMapEntry[] vmaps = irCallTag.getIRVirtualChannelMap();
					for (IIRVirtualChannelMapEntry vmap : vmaps) {
						String mapChannel = vmap.getStringChannel();
						if (!channel.getStringValue().equals(mapChannel)) {
							continue;
						}
						String vChannel = vmap.getStringVChannel();
						IVariableField field = mySession.getVariableField("session", "channel");
						if (field != null) {
							field.setValue(vChannel);
						}
						found = true;
						break;
					}
					if (found) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Update debug.
	 * 
	 * @param mySession
	 *            the my session
	 */
	private void updateDebug(final SCESession mySession) {
		if (!mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
			return;
		}
		DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
		if (info == null) {
			info = new DebugInfo(mySession);
			mySession.setProperty("com.jaltatia.sce.runtime.debuginfo", info);
		}
		// The breakpoint type follows the servlet class: AppServlet is a data node, Invoke a
		// module node, and anything else a form node. This applies only on Desktop.
		DebugInfo.BreakpointType type = DebugInfo.BreakpointType.UNKNOWN;
		if (mySession.getServlet() instanceof AppServlet) {
			type = DebugInfo.BreakpointType.DATA_NODE;
		} else if (mySession.getServlet() instanceof Invoke) {
			type = DebugInfo.BreakpointType.MODULE_NODE;
		} else {
			type = DebugInfo.BreakpointType.FORM_NODE;
		}

		info.updateStatus(mySession, type);

	}

	/**
	 * Check debug.
	 * 
	 * @param mySession
	 *            the my session
	 */
	private void checkDebug(final SCESession mySession) {
		if (!mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
			return;
		}
		DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
		if (info == null) {
			info = new DebugInfo(mySession);
			mySession.setProperty("com.jaltatia.sce.runtime.debuginfo", info);
		}
	}

	/**
	 * Check if post is a multipart form.
	 * 
	 * @param request
	 *            the request
	 * @return true, if is multi part
	 */
	private static boolean isMultiPart(final HttpServletRequest request) {
		String contentType = request.getContentType();
		// The content type prefix is compared case-insensitively. A missing content type counts as
		// not multipart.
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get multipart form boundary.
	 * 
	 * @param request
	 *            the request
	 * @return string boundary
	 */
	private String getBoundary(final HttpServletRequest request) {
		String contentType = request.getContentType();
		// The boundary is the text after the first ';' and then after the first '='. For example
		// `multipart/form-data; boundary="xyz"` gives xyz. Surrounding quotes are stripped before
		// trimming.
		int index = contentType.indexOf(';');
		contentType = contentType.substring(index + 1);
		index = contentType.indexOf('=');
		String b = contentType.substring(index + 1);
		// there are times when quotes additional seem to be getting added to
		// boundary
		if (b.startsWith("\"") && b.endsWith("\"")) {
			b = b.substring(1);
			b = b.substring(0, b.length() - 1);
		}
		return b.trim();
	}

	/**
	 * Convert a string from UTF8 to unicode string.
	 * 
	 * @param value
	 *            the value
	 * @param mySession
	 *            session
	 * @return unicode string
	 */
	private String convertString(final String value, final SCESession mySession) {
		try {
			// Each char's low 8 bits are taken as one byte and the bytes are decoded as UTF-8.
			// This recovers text whose UTF-8 bytes were read as single-byte chars. For example
			// "Ã©" (0xC3 0xA9) becomes "é". Chars above 0xFF lose their high bits.
			byte[] bytes = new byte[value.length()];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) value.charAt(i);
			}
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ReportInfo.alarm("Warning", "Error converting string", e, mySession);
		}
		return value;
	}

	/**
	 * Saves a singled posted value to the data table.
	 * 
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @param mySession
	 *            the session
	 */
	private void storeSingleValue(final String name, String value, final SCESession mySession) {
		ParamName paramName = new ParamName(name);
		// Single values are trimmed before the UTF-8 recovery. A variable that held a collection
		// is turned back into a single value first.
		value = convertString(value.trim(), mySession);
		IVariable var = mySession.getVariable(paramName.getVarName());
		if (var.isCollection() == true) {
			var.removeCollection();
		}
		IVariableField field = null;
		if (paramName.getFieldName() == null) {
			field = mySession.getVariableField(paramName.getVarName());
		} else {
			field = mySession.getVariableField(paramName.getVarName(), paramName.getFieldName());
		}
		if (field != null) {
			field.setValue(value);

			// log return value if debugging
			if (mySession.isDDTraceEnabled()) {
				String logValue = value;
				Boolean isPrivate = (Boolean) field.getAttribute("jaltatia.dd.private");
				if (isPrivate == true) {
					logValue = "*** value skipped due to privacy ***";
				}
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,
						"Storing :" + name + " to " + paramName.toString() + "  as [" + logValue + "]");
			}
		} else {
			if (mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "no variable for " + paramName.toString());
			}
		}
	}

	/**
	 * Save a collection value to the data table.
	 * 
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @param mySession
	 *            the session
	 */
	private void storeCollectionValue(final String name, final String value, final SCESession mySession) {
		ParamName paramName = new ParamName(name);
		// StringTokenizer drops empty tokens, so "a||b" yields 2 items, not 3. The collection is
		// resized to the token count before filling.
		StringTokenizer tokens = new StringTokenizer(value, "|");
		IVariable var = mySession.getVariable(paramName.varName);
		IVariableField field;
		if (paramName.getFieldName() == null) {
			field = mySession.getVariableField(paramName.getVarName());
		} else {
			field = mySession.getVariableField(paramName.getVarName(), paramName.getFieldName());
		}
		if (field == null) {
			if (mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "no variable for " + paramName.toString());
			}
			return;
		}

		// log running module variable if debugging
		if (mySession.isDDTraceEnabled()) {
			Boolean isPrivate = (Boolean) field.getAttribute("jaltatia.dd.private");
			String logValue = value;
			if (isPrivate == true) {
				logValue = "*** value skipped due to privacy ***";
			}
			mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,
					"Storing :" + name + " to " + paramName.toString() + "  as [" + logValue + "]");
		}

		ICollection collection;
		if (var.isCollection() == false) {
			collection = var.addCollection();
		} else {
			collection = var.getCollection();
		}
		// Shrinking clears the collection and appends back exactly countTokens() elements. For
		// example 5 existing elements and "a|b|c" leave 3. countTokens() does not change until
		// nextToken() is called, so it is stable in these loops.
		if (collection.size() > tokens.countTokens()) {
			collection.removeAll(); // too large remove all

			for (int i = 0; i < tokens.countTokens(); i++) {
				collection.append(); // add back
			}

			if (mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
						"Collection Mismatch, going smaller, New size is:" + collection.size());
			}

		}
		if (collection.size() < tokens.countTokens()) {
			for (int i = collection.size(); i < tokens.countTokens(); i++) {
				collection.append();
			}
			if (mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
						"Collection Mismatch, going bigger, New size is:" + collection.size());
			}
		}
		// Each next() moves the collection cursor, so field.setValue writes the current element.
		// The collection's size now equals the token count, so every next() has a token to
		// consume.
		collection.reset();
		int i = 0;
		while (collection.hasMore()) {
			collection.next();
			String valueItem = convertString(tokens.nextToken().trim(), mySession);
			field.setValue(valueItem);
			i++;
			if (mySession.isDDTraceEnabled()) {
				Boolean isPrivate = (Boolean) field.getAttribute("jaltatia.dd.private");
				String logValueItem = valueItem;
				if (isPrivate == true) {
					logValueItem = "*** value skipped due to privacy ***";
				}
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO,
						"Storing :" + paramName.toString() + "[" + i + "]  as [" + logValueItem + "]");
			}
		}
		// The cursor is left on the first element so later reads of the field see item 1, not the
		// last item written.
		collection.reset();
		if (collection.size() > 0) {
			collection.next();
		}
	}

	/**
	 * Handles submit/parameter values with special meaning to the runtime. This
	 * method should only be used internally by the sceservlet.
	 * 
	 * @param mySession
	 *            the session
	 * @param name
	 *            -data from post or get http request
	 * @param value
	 *            the value
	 * @return true, if the value needs no further storing
	 */
	private boolean handleSpecialVariables(final SCESession mySession, final String name, final String value) {
		boolean result = false;
		// Any ddtrace value is consumed, but only "true" turns tracing on.
		if (name.equals("ddtrace")) {
			if (value.equals("true")) {
				mySession.setTraceOn(true);
			}
			result = true;
		} else if (name.equals("session___sharedmode")) {
			// "mode" is set on call to this URL.
			// "shared" means to set some session vars from the UUI values after
			// packing the stuff above
			mySession.setProperty(SAW_UUI, value);
		} else if (name.equals("__ddasr")) {
			// The value is checked against the keys of ASR_TYPES_MAP, and the raw value, not the
			// mapped type, is saved.
			String genType = SCERT.ASR_TYPES_MAP.get(value);
			if (genType != null) {
				mySession.getPlatformSettings().setASR(value);
			} else {
				ReportInfo.alarm("Warning", "Invalid asr option [" + value + "]", mySession);
			}
			result = true;
		} else if (name.equals("__ddrt")) {

			if (value.equals("dt")) {
				mySession.getPlatformSettings().setPlatform("Desktop");
			} else if (value.equals("vp")) {
				mySession.getPlatformSettings().setPlatform("Voice Portal");
			} else if (value.equals("ir")) {
				mySession.getPlatformSettings().setPlatform("IR");
			} else if (value.equals("mps")) {
				mySession.getPlatformSettings().setPlatform("MPS");
			} else {
				ReportInfo.alarm("Warning", "Invalid platform option [" + value + "]", mySession);
			}
			result = true;
		} else if (name.equals("sagecfhport")) {

			checkDebug(mySession);
			DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
			if (info != null) {
				info.setRemotePort(Integer.parseInt(value));
			}
			result = true;
		} else if (name.equals("sagecfhhost")) {
			checkDebug(mySession);
			DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
			if (info != null) {
				info.setRemoteHost(value);
			}
			result = true;
		} else if (name.equals("sagerunmodule")) {
			mySession.setRunmodule(true);
			result = true;
		} else if (name.equals("___runindebug")) {
			mySession.setRunInDebug(true);
			result = true;
		} else if (name.equals("sagecall")) {

			try {
				// The language is the text before the first '~', for example "xx~yy" gives "xx".
				// Without '~' the whole value is used. The full value is still kept in
				// ___sagecall.
				int index = value.indexOf('~');
				if (index != -1)
				{
					String lang = value.substring(0, index);
					mySession.setCurrentLanguage(lang);
				} else {
					mySession.setCurrentLanguage(value);
				}
			} catch (Exception e) {
				ReportInfo.alarm("Warning", "Invalid language in module call", e, mySession);
			}

			IVariable var = SimpleVariable.createSimpleVariable("___sagecall", value, null, mySession, false, false);
			mySession.putVariable(var);
			result = true;

		} else if (name.equals("_sipcallid")) {
			if (!value.equals("ir")) // make sure it isnt IR
																// passing _sipcallid
			{
				IVariable sCallID = SimpleVariable.createSimpleVariable("_sipcallid", value, null, mySession, false,
						true);
				mySession.putVariable(sCallID);
			}
		} else if (name.equals("__sipcallid")) {
			if (!value.equals("ir")) // make sure it isnt IR
																// passing __sipcallid
			{
				IVariable sCallID = SimpleVariable.createSimpleVariable("__sipcallid", value, null, mySession, false,
						true);
				mySession.putVariable(sCallID);
			}
		} else if (name.indexOf("___returnvalue") != -1) {
			storeSingleValue(name, value, mySession);
			result = true;
		} else if (name.equals("session___conversefirst") || name.equals("session___conversesecond")) {
			// On Voice Portal, vpconverseondata is split at '#'. For example "abc#def#ghi" sets
			// first "abc" and second "def", "abc#" sets only first, and "abc" sets first. On other
			// platforms the parameter is not consumed and is stored normally.
			if (mySession.getPlatformSettings().getPlatform().equals("Voice Portal")) {
				result = true;
				IVariableField vpconverse = mySession.getVariableField("session", "vpconverseondata");
				String vpconverseValue = vpconverse.getStringValue();
				if (vpconverseValue.length() > 0) {
					int i = vpconverseValue.indexOf('#');
					String data;
					if (i != -1) {
						data = vpconverseValue.substring(0, i);
						IVariableField first = mySession.getVariableField("session", "conversefirst");
						first.setValue(data);
						if ((i + 1) < vpconverseValue.length()) {
							vpconverseValue = vpconverseValue.substring(i + 1);
							i = vpconverseValue.indexOf('#');
							if (i != -1) {
								data = vpconverseValue.substring(0, i);
							} else {
								data = vpconverseValue;
							}
							IVariableField second = mySession.getVariableField("session", "conversesecond");
							second.setValue(data);
						}
					} else {
						IVariableField first = mySession.getVariableField("session", "conversefirst");
						first.setValue(vpconverseValue);
					}

				}
			}
		}
		return result;
	}

	/**
	 * Save variable from page form post or module invoke.
	 * 
	 * @param mySession
	 *            the my session
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	private void saveVariable(final SCESession mySession, final String name, final String value) {

		boolean handled = handleSpecialVariables(mySession, name, value);
		if (!handled) {
			try {
				// Any '|' in a value makes it a collection, so a single value can never contain
				// '|'. A storing failure is only traced and does not stop the other parameters.
				if (value.indexOf('|') != -1) {
					storeCollectionValue(name, value, mySession);
				} else {
					storeSingleValue(name, value, mySession);
				}
			} catch (Exception e) {
				if (mySession.isDDTraceEnabled() && !name.startsWith("avayadonot")) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
							"Not able to save posted variable information [" + name + "]");
				}
			}
		}
	}

	/**
	 * Gets the hex char.
	 * 
	 * @param b
	 *            the b
	 * @return the hex char
	 */
	private static char getHexChar(int b) {
		switch (b) {
		case 0:
			return '0';
		case 1:
			return '1';
		case 2:
			return '2';
		case 3:
			return '3';
		case 4:
			return '4';
		case 5:
			return '5';
		case 6:
			return '6';
		case 7:
			return '7';
		case 8:
			return '8';
		case 9:
			return '9';
		case 10:
			return 'A';
		case 11:
			return 'B';
		case 12:
			return 'C';
		case 13:
			return 'D';
		case 14:
			return 'E';
		case 15:
			return 'F';
		}
		return '?';
	}

	/**
	 * Bytes to hex string.
	 * 
	 * @param data
	 *            the data
	 * @return the string
	 */
	public static String bytesToHexString(String data) {
		// Each char contributes its low byte as two uppercase hex digits and a space, for example
		// "AB" becomes "41 42 ", hence 3 chars per input char.
		StringBuffer sb = new StringBuffer(data.length() * 3);
		for (int i = 0; i < data.length(); i++) {
			byte b = (byte) data.charAt(i);
			// Masking with 0xF keeps both nibbles in 0..15 even when the byte is negative, so
			// getHexChar's '?' is not reached from here.
			sb.append(getHexChar((b >> 4) & 0xF));
			sb.append(getHexChar(b & 0xF));
			sb.append(' ');
		}
		return sb.toString();
	}// bytesToHexString

	/**
	 * Stores all the page post variables in the variable table. Calls saveVariable which calls the
	 * handleSpecialVariables and appropriately stores single or collection variables.
	 * 
	 * @param mySession
	 *            the my session
	 */
	final Hashtable storeVariables(final SCESession mySession) {
		if (mySession.isForwardRedirect()) {
			return null;
		}
		HttpServletRequest request = mySession.getRequest();
		Hashtable fields = null;
		if (isMultiPart(request) == true) {
			// posting a file
			try {
				String boundary = getBoundary(request);
				HttpMultiPartParser multi = new HttpMultiPartParser();

				fields = multi.parseData(request.getInputStream(), boundary, mySession.getAbsoluteTempDirPath());

				Enumeration names = fields.keys();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					Object value = fields.get(name);
					String valueStr = null;
					if (value instanceof String) {
						valueStr = (String) value;
					} else if (value instanceof FileInfo) {
						FileInfo fileInfo = (FileInfo) value;
						valueStr = fileInfo.getLocalFile().getName();
						valueStr = mySession.getTempFileURL(valueStr).toString();
						mySession.addTempFile(fileInfo.getLocalFile().getAbsolutePath());
						// Only base64 parts are decoded, in place in their temp file. Other
						// non-binary encodings are kept as they are. Each file is registered with
						// the session as a temp file.
						if (!fileInfo.getTransferEncoding().equals("binary")) {
							if (fileInfo.getTransferEncoding().equals("base64")) {
								// specified in the part header as base64, but
								// the parser does not do the decode
								// so do it here.
								InputStream is = new FileInputStream(fileInfo.getLocalFile());
								byte[] buf = new byte[(int) fileInfo.getLocalFile().length()];
								is.read(buf);
								is.close();
								FileOutputStream os = new FileOutputStream(fileInfo.getLocalFile());
								byte[] decoded = Base64.decodeBase64(buf);
								os.write(decoded);
								os.close();

							}
						}

					} else {
						mySession.throwRTException("Unknown request parameter " + value.getClass().getName());
					}
					// Subclass requests reached through forward() skip parameter storing and
					// return null, because a forward passes on the same request whose parameters
					// the forwarding servlet already stored. A non-null result therefore means a
					// multipart post, and processRequest uses that to decide where to read
					// breadcrumb values from.
					if (!name.equals("___DDSESSIONID")) {
						saveVariable(mySession, name, valueStr);
					}
				}
			} catch (Exception e) {
				ReportInfo.alarm("Warning", "Error saving posted variable information", e, mySession);
			}
		} else {
			Enumeration names = request.getParameterNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				String value = request.getParameter(name);
				// The session id parameter is never stored as a variable.
				if (!name.equals("___DDSESSIONID")) {
					saveVariable(mySession, name, value);
				}
			}
		}
		return fields;
	}// store variables

	/**
	 * Perform a redirect.
	 * 
	 * @param mySession
	 *            the session
	 * @param location
	 *            the location
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public final void redirect(final SCESession mySession, final String location) throws IOException {
		mySession.getResponse().sendRedirect(location);
	}

	/**
	 * Perform a forward.
	 * 
	 * @param mySession
	 *            the session
	 * @param location
	 *            the location
	 * @throws ServletException
	 *             the servlet exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public final void forward(final SCESession mySession, final String location) throws IOException, ServletException {

		// detect if this is fake session id after server restart in development
		// mode
		if (!mySession.isRequestStillValid(this.getClass())) {
			System.out.println("*** Abandoning thread sessionid [" + mySession.getSessionId()
					+ "], request invalid, forward stopped");
			return;
		}
		// generate perf data for incoming request
		Long start = (Long) mySession.getProperty("___sage.pagerequest.start");
		if (start != null) {
			long stop = System.currentTimeMillis();
			Performance.update("_jaltatia-servlet-request|Servlet Request", (stop - start), mySession
					.getServlet().getServletName());
			mySession.removeProperty("___sage.pagerequest.start");
		}

		HttpServletRequest request = mySession.getRequest();
		HttpServletResponse response = mySession.getResponse();
		// With no request, response or dispatcher, the forward is dropped after an alarm and the
		// session is not marked as forwarded.
		if (request == null) {
			ReportInfo.alarm("Warning", "Unable to forward to " + location + " request is null, "
					+ "application stoping sessionid[" + mySession.getSessionId() + "],", mySession);
			return;
		}
		if (response == null) {
			ReportInfo.alarm("Warning", "Unable to forward to " + location + " response is null, "
					+ "application stoping sessionid[" + mySession.getSessionId() + "],", mySession);
			return;
		}
		RequestDispatcher dispatcher = request.getRequestDispatcher(location);
		if (dispatcher == null) {
			ReportInfo.alarm("Warning", "Unable to forward to " + location + " dispatcher is null, "
					+ "application stoping sessionid[" + mySession.getSessionId() + "],", mySession);
			return;
		}

		// The flag is set before dispatching so the target servlet skips storeVariables and writes
		// only a bare breadcrumb.
		mySession.setForwardRedirect(true);
		dispatcher.forward(request, response);
	}

	/**
	 * Returns "0" when the exit preferred path was taken; subclasses override this.
	 * 
	 */
	public String isPreferedPath() {
		// Subclasses override this to return "0" when the exit preferred path was taken.
		return "1";
	}
}

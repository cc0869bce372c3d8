package com.jaltatia.sce.runtimecommon;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.security.CertificateUtil;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.impl.AppInfo;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;
import com.jaltatia.vp.ws.EPMWebServicesClientBase;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * The session of one call. It is found again on every request of the call by
 * the request parameter ___DDSESSIONID and holds the request being served, the
 * frames of variables, the session properties, the platform settings read from
 * the web.xml context parameters, the runtime properties (data/ddrt.properties)
 * and the trace and report writers of the platform.
 */
public class SCESession implements IRuntimeSession {

	/**
	 * Every live session of this web application, keyed by session id.
	 */
	private static final Map<String, SCESession> sessions = new ConcurrentHashMap<String, SCESession>();

	/**
	 * One daemon timer runs the exit timers of all sessions.
	 */
	private static final Timer exitTimers = new Timer("SCESession exit timer", true);

	/**
	 * Only handed out by getCallStackLimit; this class does not check the call stack against it.
	 */
	private static final int CALL_STACK_LIMIT = 20;

	/**
	 * Seconds a session stays after the application exited when ddrt.properties has no exitdelay.
	 */
	private static final int DEFAULT_EXIT_DELAY = 30;

	private final String sessionId;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private HttpServlet servlet;
	private String requestCopyURL;
	private String requestCopyURI;

	private final Stack<CallFrame> frames = new Stack<CallFrame>();
	private final HashMap<String, Object> properties = new HashMap<String, Object>();
	private final StackUnsynchronized<String> callStack = new StackUnsynchronized<String>();
	private final ArrayList<String> tempFiles = new ArrayList<String>();
	private final CDR_SDRMap cdrSdrMap = new CDR_SDRMap();
	private final Properties runtimeProperties = new Properties();

	private PlatformSettings platformSettings;
	private ITraceInfo traceOutput;
	private IReportInfo reportOutput;
	private IPerformanceTracker performanceTracker;
	private EPMWebServicesClientBase vpClient;
	private boolean vpClientLookedUp = false;

	private String rootDoc;
	private String currentLanguage;
	private String languageLocale;

	private boolean traceOn = false;
	private boolean forwardRedirect = false;
	private boolean removeSessionPending = false;
	private boolean sessionRemoved = false;
	private boolean runmodule = false;
	private boolean runInDebug = false;
	private TimerTask exitTimer;

	/**
	 * Order matters: attach sets the servlet that getProjectDirectory and getParameter read, so it
	 * runs before both.
	 */
	protected SCESession(String sessionId, HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) {
		this.sessionId = sessionId;
		attach(request, response, servlet);
		ServletContext ctx = servlet.getServletContext();
		String asr = ctx.getInitParameter(SCERT.RUNTIME_ASR);
		String platform = ctx.getInitParameter(SCERT.RUNTIME_PLATFORM);
		String vxml = ctx.getInitParameter(SCERT.RUNTIME_VXML);
		// A missing or empty vxml parameter falls back to VoiceXML 2.1.
		if (vxml == null || vxml.length() == 0) {
			vxml = SCERT.RUNTIME_VXML_2_1;
		}
		platformSettings = new PlatformSettings(asr, null, platform, getProjectDirectory(), vxml, ctx);
		String dtmf = ctx.getInitParameter(SCERT.RUNTIME_DTMFNATIVE);
		if (dtmf != null && dtmf.length() > 0) {
			try {
				// valueOf takes only an exact constant name, case included; any other value leaves
				// the default mode.
				platformSettings.setDTMFNative(PlatformSettings.DTMFMode.valueOf(dtmf));
			} catch (IllegalArgumentException e) {
				// unknown mode: the default stays
			}
		}
		String separator = ctx.getInitParameter("CollectionSeparator");
		if (separator != null && separator.length() > 0) {
			// Only the first character counts: ";;" gives ';'.
			platformSettings.setCollectionSeparator(separator.charAt(0));
		}
		InputStream in = ctx.getResourceAsStream("/" + SCERT.DATADIR + "/" + SCERT.DDRTPROPS);
		// Without data/ddrt.properties the runtime properties stay empty and every lookup gives
		// null; a read error keeps whatever was loaded before it.
		if (in != null) {
			try {
				runtimeProperties.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setDefaultLanguage();
	}

	private void attach(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) {
		this.request = request;
		this.response = response;
		this.servlet = servlet;
		// URL and URI are copied while the request is current, as a servlet request object is only
		// valid during its request.
		this.requestCopyURL = request.getRequestURL().toString();
		this.requestCopyURI = request.getRequestURI();
	}

	/**
	 * Finds the session named by the request parameter ___DDSESSIONID, or creates a new one when
	 * the request names none or an unknown one, and makes the request current.
	 */
	public static SCESession getSession(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) {
		return getSession(request, response, servlet, SCERT.DDSESSIONID);
	}

	/**
	 * As getSession(request, response, servlet), with the session id taken from the request
	 * parameter keyParam (the CCXML proxies use their own parameter).
	 */
	public static SCESession getSession(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
			String keyParam) {
		String id = request.getParameter(keyParam);
		SCESession session = null;
		if (id != null) {
			session = sessions.get(id);
		}
		// A missing or unknown id is never adopted: a new random UUID is used, so a stale id
		// starts a fresh session.
		if (session == null) {
			session = new SCESession(UUID.randomUUID().toString(), request, response, servlet);
			sessions.put(session.sessionId, session);
		} else {
			// The same lock as setExitTimer, clearExitTimerResult and removeSession, so attaching
			// does not interleave with them.
			synchronized (session) {
				session.attach(request, response, servlet);
			}
		}
		return session;
	}

	/**
	 * The session named by ___DDSESSIONID, made current for this request, or null when there is
	 * none.
	 */
	public static SCESession findSession(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) {
		String id = request.getParameter(SCERT.DDSESSIONID);
		// Unlike getSession, a missing or unknown id creates nothing.
		if (id == null) {
			return null;
		}
		SCESession session = sessions.get(id);
		if (session != null) {
			session.attach(request, response, servlet);
		}
		return session;
	}

	public static void createDirectoryStructure(File dir) {
		IO.createDirectoryStructure(dir);
	}

	// ---------------------------------------------------------------- request

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpServlet getServlet() {
		return servlet;
	}

	public String getRequestCopyURL() {
		return requestCopyURL;
	}

	public String getRequestCopyURI() {
		return requestCopyURI;
	}

	/**
	 * The context path of the web application, e.g. "/flow".
	 */
	public String getAppName() {
		return request.getContextPath();
	}

	/**
	 * The application's entry in ddconfig.xml, or null when it has none.
	 */
	public AppInfo getAppInfo() {
		IApplicationConfiguration config = Toolkit.getConfig();
		if (config == null || config.getAppConfig() == null) {
			return null;
		}
		String name = getAppName();
		// Context "/flow" is looked up as "flow"; the root context "" stays "".
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		return config.getAppConfig().getApplication(name);
	}

	/**
	 * The name of the hosting service when the application runs on a hosted platform.
	 */
	public String getServiceName() {
		return ServiceUtil.getServiceDescriptor().getName();
	}

	public String getCurrentLocationId() {
		return servlet.getServletName();
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getEncodedSessionId() {
		// A UUID has only letters, digits and hyphens, so encoding leaves it unchanged; every Java
		// platform supports UTF-8.
		try {
			return URLEncoder.encode(sessionId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return sessionId;
		}
	}

	/**
	 * A request is still valid while the session serves a request of the same servlet class;
	 * once a newer request of the call reached another node, the older thread must not answer.
	 */
	public boolean isRequestStillValid(Class<?> servletClass) {
		// Compares by class, not instance: a newer request to a node of the same class keeps the
		// older thread valid.
		return !sessionRemoved && servlet.getClass() == servletClass;
	}

	public boolean isForwardRedirect() {
		return forwardRedirect;
	}

	public void setForwardRedirect(boolean forwardRedirect) {
		this.forwardRedirect = forwardRedirect;
	}

	/**
	 * A context parameter of the web application (web.xml context-param).
	 */
	public String getParameter(final String name) {
		// A context parameter wins over a servlet init parameter of the same name.
		String value = servlet.getServletContext().getInitParameter(name);
		if (value == null) {
			value = servlet.getInitParameter(name);
		}
		return value;
	}

	// ---------------------------------------------------------------- files

	public String getProjectDirectory() {
		return servlet.getServletContext().getRealPath("/");
	}

	private String getAbsoluteDirPath(String dirName) {
		String path = servlet.getServletContext().getRealPath("/" + dirName);
		// getRealPath gives null when the webapp is not unpacked on disk; the folder then goes
		// under java.io.tmpdir, e.g. app "/flow" gives <tmpdir>/dd_flow/<dirName>.
		if (path == null) {
			path = new File(System.getProperty("java.io.tmpdir"), "dd" + getAppName().replace('/', '_') + File.separator + dirName)
					.getAbsolutePath();
		}
		// The folder is created on every call, not only the first.
		createDirectoryStructure(new File(path));
		return path;
	}

	/**
	 * The temp folder of the application: the one ddconfig.xml gives, else "temp" in the web
	 * application.
	 */
	public String getAbsoluteTempDirPath() {
		AppInfo info = getAppInfo();
		if (info != null && info.getTempDir() != null && info.getTempDir().length() > 0) {
			// The configured folder is used as given and created when missing.
			createDirectoryStructure(new File(info.getTempDir()));
			return info.getTempDir();
		}
		return getAbsoluteDirPath(SCERT.TEMPDIR);
	}

	public String getAbsoluteLogDirPath() {
		return getAbsoluteDirPath(SCERT.LOGDIR);
	}

	public String getAbsoluteTempFilePath(String fileName) {
		return getAbsoluteTempDirPath() + File.separator + fileName;
	}

	public File createTempFile(final String extension) throws IOException {
		// "wav" and ".wav" both give ".wav"; null lets File.createTempFile use ".tmp".
		String suffix = extension == null || extension.startsWith(".") ? extension : "." + extension;
		File file = File.createTempFile("dd", suffix, new File(getAbsoluteTempDirPath()));
		addTempFile(file.getAbsolutePath());
		return file;
	}

	/**
	 * The file is deleted when the session is removed.
	 */
	public void addTempFile(String path) {
		tempFiles.add(path);
	}

	/**
	 * The URL of a file of the web application, e.g. "/data/ddfetchAudio.wav".
	 */
	public URL getFileURL(String name) {
		try {
			String path = name.startsWith("/") ? name : "/" + name;
			return new URL(new URL(requestCopyURL), getAppName() + path.replace('\\', '/'));
		} catch (MalformedURLException e) {
			throwRTException("Invalid file URL for " + name, e);
			// Never reached, since throwRTException always throws.
			return null;
		}
	}

	/**
	 * The URL of a file in the temp folder of the web application.
	 */
	public URL getTempFileURL(String name) {
		// Only the file's own name is kept; any folder part of name is dropped.
		return getFileURL(SCERT.TEMPDIR + "/" + new File(name).getName());
	}

	// ---------------------------------------------------------------- frames and variables

	/**
	 * Pushes a frame of variables for the current application.
	 */
	public void pushFrame() {
		pushFrame(getAppName());
	}

	public void pushFrame(String appName) {
		CallFrame frame = new CallFrame();
		frame.setWebAppName(appName);
		frames.push(frame);
	}

	/**
	 * Pops the top frame; a frame of a local module call copies its output parameters into the
	 * frame below.
	 */
	public void popFrame() {
		// Popping with no frame does nothing.
		if (frames.isEmpty()) {
			return;
		}
		CallFrame frame = frames.pop();
		// The outermost frame has no frame below to take its output parameters.
		if (!frames.isEmpty()) {
			frame.copyOutputParams(frames.peek());
		}
	}

	public CallFrame getTOSFrame() {
		return frames.isEmpty() ? null : frames.peek();
	}

	/**
	 * The application that owns the top frame; with no frame, the current application.
	 */
	public String getVariableTOSAppName() {
		CallFrame frame = getTOSFrame();
		if (frame == null || frame.getWebAppName() == null) {
			return getAppName();
		}
		return frame.getWebAppName();
	}

	public int getStackSize() {
		return frames.size();
	}

	public boolean isStackEmpty() {
		return frames.isEmpty();
	}

	/**
	 * True unless the current frame was entered as a module (it holds ___sagecall).
	 */
	public boolean isRootApplicaiton() {
		return getVariable(SCERT.SAGE_CALL_HIDDEN) == null;
	}

	public void putVariable(IVariable var) {
		// The first variable of a session opens a frame for the current application.
		if (frames.isEmpty()) {
			pushFrame();
		}
		// Names are stored lowercase, so lookup ignores case; a replaced variable is disposed,
		// unless the same object is put again.
		IVariable old = frames.peek().getVariables().put(var.getName().toLowerCase(), var);
		if (old != null && old != var) {
			old.dispose();
		}
	}

	/**
	 * The variable "var", also when named with a field, "var:field".
	 */
	public IVariable getVariable(String name) {
		CallFrame frame = getTOSFrame();
		if (frame == null || name == null) {
			return null;
		}
		// The field part of the name is dropped; the variable is looked up by its lowercase name.
		return frame.getVariables().get(new VariableName(name).getVarName().toLowerCase());
	}

	/**
	 * "var" or "var:field".
	 */
	public IVariableField getVariableField(String name) {
		return getVariableField(new VariableName(name));
	}

	public IVariableField getVariableField(String varName, String fieldName) {
		return getVariableField(new VariableName(varName, fieldName));
	}

	/**
	 * The field of a complex variable, or the value of a simple one; null when there is no such
	 * variable or field.
	 */
	public IVariableField getVariableField(VariableName varName) {
		IVariable var = getVariable(varName.getVarName());
		if (var == null) {
			return null;
		}
		try {
			if (varName.getFieldName() == null) {
				// A complex variable asked without a field, a simple one asked with a field, or a
				// type error gives null instead of an exception.
				return var.isSimpleVariable() ? var.getSimpleVariable() : null;
			}
			return var.isComplexVariable() ? var.getComplexVariable().getField(varName.getFieldName()) : null;
		} catch (VariableTypeException e) {
			return null;
		}
	}

	/**
	 * The string value of "var" or "var:field", or null when there is none.
	 */
	public String getVariableFieldValue(String name) {
		IVariableField field = getVariableField(name);
		return field == null ? null : field.getStringValue();
	}

	public StackUnsynchronized<String> getCallStack() {
		return callStack;
	}

	public int getCallStackLimit() {
		return CALL_STACK_LIMIT;
	}

	public String getCurrentRootDoc() {
		return rootDoc;
	}

	public void setRootDoc(String rootDoc) {
		this.rootDoc = rootDoc;
	}

	// ---------------------------------------------------------------- properties

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	/**
	 * A value of data/ddrt.properties, e.g. showvxmlroot=once.
	 */
	public String getRuntimeProperty(String name) {
		return runtimeProperties.getProperty(name);
	}

	/**
	 * True when data/ddrt.properties sets the property to "enabled" (or "true").
	 */
	public boolean getRuntimePropertyEnabled(String name) {
		String value = getRuntimeProperty(name);
		// Surrounding spaces and case are ignored: " Enabled " counts.
		return value != null && (value.trim().equalsIgnoreCase("enabled") || value.trim().equalsIgnoreCase("true"));
	}

	/**
	 * Puts back the trace property that was switched off for a private value; the session
	 * property of the same name holds its value from before.
	 */
	public void reEnableTraceForPrivacy(String name) {
		Object saved = properties.get(name);
		// With no saved value the runtime property stays as it is.
		if (saved != null) {
			runtimeProperties.setProperty(name, saved.toString());
		}
	}

	public PlatformSettings getPlatformSettings() {
		return platformSettings;
	}

	// ---------------------------------------------------------------- language

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(String language) {
		this.currentLanguage = language;
	}

	/**
	 * The start language of the application (context parameter sage.startlanguage).
	 */
	public void setDefaultLanguage() {
		String language = getParameter(SCERT.INITIAL_LANGUAGE);
		if (language != null && language.length() > 0) {
			currentLanguage = language;
		}
	}

	public String getLanguageLocale() {
		return languageLocale;
	}

	public void setLanguageLocale(String languageLocale) {
		this.languageLocale = languageLocale;
	}

	// ---------------------------------------------------------------- trace and report

	/**
	 * The log folder of the application that log4j2 writes to, once configured by ddlog4j2.xml.
	 */
	private static String logDir;

	/**
	 * The platform's trace and report writers log to the current log4j2 context or to the one of this class loader;
	 * both take ddlog4j2.xml (class path) when the first writer of the application is made, its files going to the
	 * application's log folder (system property dd.logdir).
	 */
	private com.jaltatia.runtimecommon.platforms.Toolkit getToolkit() throws URISyntaxException {
		// logDir and the system properties are shared by all sessions, so the class lock keeps two
		// sessions from setting them at once.
		synchronized (SCESession.class) {
			String dir = getAbsoluteLogDirPath();
			// log4j2 is reconfigured only when the log folder changes, not for every session.
			if (!dir.equals(logDir)) {
				logDir = dir;
				// Both system properties are set before the configuration is reloaded, because
				// ddlog4j2.xml takes the log folder from dd.logdir.
				System.setProperty("dd.logdir", dir);
				// the IR and MPS writers log to Dialog.Designer.TraceWriter<app> and ReportWriter<app>
				String app = getAppName();
				System.setProperty("dd.appname", app.startsWith("/") ? app.substring(1) : app);
				URI config = SCESession.class.getResource("/" + SCERT.LOG4J2XML).toURI();
				((LoggerContext) LogManager.getContext()).setConfigLocation(config);
				((LoggerContext) LogManager.getContext(false)).setConfigLocation(config);
			}
		}
		com.jaltatia.runtimecommon.platforms.Toolkit toolkit = Toolkit.getToolkit(platformSettings);
		// Without a platform toolkit the desktop toolkit is used.
		if (toolkit == null) {
			toolkit = new com.jaltatia.runtimecommon.platforms.desktop.Toolkit(platformSettings);
		}
		return toolkit;
	}

	public ITraceInfo getTraceOutput() {
		// Made on first use; when creation fails nothing is kept, so the next call tries again.
		if (traceOutput == null) {
			try {
				traceOutput = getToolkit().createTraceOutput(this);
			} catch (Exception e) {
				throwRTException("Cannot create the trace writer", e);
			}
		}
		return traceOutput;
	}

	public IReportInfo getReportOutput() {
		if (reportOutput == null) {
			try {
				reportOutput = getToolkit().createReportOutput(this);
			} catch (Exception e) {
				throwRTException("Cannot create the report writer", e);
			}
		}
		return reportOutput;
	}

	public void setTraceOn(boolean traceOn) {
		this.traceOn = traceOn;
	}

	/**
	 * Application trace: runtime property localapptrace, or ddtrace=true on a request.
	 */
	public boolean isTraceEnabled() {
		// ddtrace on a request turns trace on whatever ddrt.properties says.
		return traceOn || getRuntimePropertyEnabled(SCERT.LOCALAPPTRACE_PROP);
	}

	/**
	 * Framework trace: runtime property localddtrace, or ddtrace=true on a request.
	 */
	public boolean isDDTraceEnabled() {
		return traceOn || getRuntimePropertyEnabled(SCERT.LOCALDDTRACE_PROP);
	}

	/**
	 * Framework reporting (breadcrumbs): runtime property frameworkreporting.
	 */
	public boolean isFramweorkTraceEnabled() {
		return getRuntimePropertyEnabled(SCERT.FRAMEWORKREPORTING_PROP);
	}

	public CDR_SDRMap getCDR_SDRMap() {
		return cdrSdrMap;
	}

	public IPerformanceTracker getPerformanceTracker() {
		return performanceTracker;
	}

	public void setPerformanceTracker(IPerformanceTracker performanceTracker) {
		this.performanceTracker = performanceTracker;
	}

	/**
	 * The platform's web-services client, from the IPlatformClientToolkit installed with the
	 * application (java.util.ServiceLoader); null when none is installed.
	 */
	public EPMWebServicesClientBase getVPClient() {
		if (!vpClientLookedUp) {
			// Set before the lookup, so it runs only once, even when no provider is installed and
			// vpClient stays null.
			vpClientLookedUp = true;
			for (IPlatformClientToolkit toolkit : ServiceLoader.load(IPlatformClientToolkit.class)) {
				// Only the first provider found is used, with the request that is current at the
				// first call.
				vpClient = toolkit.initializeClient(request);
				break;
			}
		}
		return vpClient;
	}

	/**
	 * The FIPS trust store settings for platform clients, or null when FIPS is off.
	 */
	public Map<String, String> getAuthParamsForFIPS() {
		if (!CertificateUtil.isFIPSEnabled()) {
			return null;
		}
		Map<String, String> auth = new HashMap<String, String>();
		auth.put("securityProvider", CertificateUtil.FIPS_PROVIDER);
		auth.put("trustStoreType", CertificateUtil.BC_TRUSTSTORE_TYPE);
		IApplicationConfiguration config = Toolkit.getConfig();
		// Without a certificate configuration the map holds no trust store path or password.
		if (config != null && config.getCertificateConfig() != null) {
			auth.put("trustStorePath", config.getCertificateConfig().getKeystoreLocation());
			auth.put("trustStorePassword", config.getCertificateConfig().getKeystorePassword());
		}
		return auth;
	}

	public void setupProxy() {
		Proxy.setupProxy();
	}

	/**
	 * Raises an alarm and traces the exception.
	 */
	public void reportException(String msg, String level, Exception e) {
		// The alarm is always raised; the trace line only when framework trace is on.
		getReportOutput().reportAlarm(level, msg + " : " + e, null, null, true);
		if (isDDTraceEnabled()) {
			getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, msg + " : " + e);
		}
	}

	public void throwRTException(final String msg) {
		throw new SCERuntimeException(msg);
	}

	public void throwRTException(final String msg, Exception orig) {
		throw new SCERuntimeException(msg, orig);
	}

	// ---------------------------------------------------------------- life cycle

	public boolean isRunmodule() {
		return runmodule;
	}

	public void setRunmodule(boolean runmodule) {
		this.runmodule = runmodule;
	}

	public boolean isRunInDebug() {
		return runInDebug;
	}

	public void setRunInDebug(boolean runInDebug) {
		this.runInDebug = runInDebug;
	}

	/**
	 * The platforms that call the TerminationURL at the end of a call (Voice Portal, Experience
	 * Portal); on the others the session ends by the exit timer.
	 */
	public boolean isTerminationURLEnabled() {
		String platform = platformSettings.getPlatform();
		return SCERT.PLATFORM_VP.equals(platform) || SCERT.PLATFORM_AAEP.equals(platform);
	}

	public boolean isRemoveSessionPending() {
		return removeSessionPending;
	}

	public void setRemoveSessionPending() {
		removeSessionPending = true;
	}

	public boolean isSessionRemoved() {
		return sessionRemoved;
	}

	/**
	 * Removes the session after the exit delay (runtime property exitdelay, seconds), unless a
	 * request of the call comes first.
	 */
	public synchronized void setExitTimer() {
		// Only one exit timer is pending at a time; a new call restarts the delay.
		if (exitTimer != null) {
			exitTimer.cancel();
		}
		int delay = DEFAULT_EXIT_DELAY;
		String value = getRuntimeProperty(SCERT.EXITDELAY_PROP);
		if (value != null) {
			try {
				// exitdelay "45" gives 45 seconds, a non-numeric value keeps 30, and a negative
				// one makes schedule throw IllegalArgumentException.
				delay = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// default delay
			}
		}
		exitTimer = new TimerTask() {
			public void run() {
				// Runs on the shared timer thread; removeSession takes the session lock itself.
				removeSession();
			}
		};
		// The long factor keeps large delays from overflowing int, e.g. 3,000,000 seconds is
		// 3,000,000,000 ms.
		exitTimers.schedule(exitTimer, delay * 1000L);
	}

	/**
	 * Stops a running exit timer.
	 *
	 * @return true when one was running, i.e. the application is entered again after its exit
	 */
	public synchronized boolean clearExitTimerResult() {
		if (exitTimer == null) {
			return false;
		}
		exitTimer.cancel();
		exitTimer = null;
		return true;
	}

	/**
	 * Ends the session: it can no longer be found, its temp files are deleted and its debugger
	 * port is closed.
	 */
	public synchronized void removeSession() {
		// A second call, e.g. from the timer after an explicit removal, does nothing.
		if (sessionRemoved) {
			return;
		}
		sessionRemoved = true;
		if (exitTimer != null) {
			exitTimer.cancel();
			exitTimer = null;
		}
		// Removed from the map before the cleanup, so no new request finds the session while it is
		// torn down.
		sessions.remove(sessionId);
		Object debugInfo = properties.get(SCERT.DEBUG_INFO);
		if (debugInfo instanceof DebugInfo) {
			((DebugInfo) debugInfo).close();
		}
		for (String path : tempFiles) {
			new File(path).delete();
		}
		tempFiles.clear();
	}
}

/*
 * Runs runtime nodes as servlets in one embedded Tomcat and checks their replies and session state
 * over HTTP. Some nodes come from Java source held in string constants and are compiled at
 * startup, and others are nested classes here or in CallFlowTest. startContainer builds every
 * context once, under a shared temporary directory, before any test runs; stopContainer tears the
 * container down at the end. Each test first calls start to get a session id from its
 * application's Start page, then posts to node servlets with that id in the query. afterMod stores
 * the session of the request that ran it in a static field, so a test can read the session's
 * variables after the reply.
 */
package com.jaltatia.sce.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.test.EmbeddedTomcat;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Nodes in the text the designer's code generator writes them (date/time operations, capture of
 * the last nodes, web errors, web-nature forms and menus, local module calls), run as servlets of
 * an embedded Tomcat: the application /flow, the same application with the web nature (/web),
 * and a module /mod that /caller calls locally, each of these two with its own class loader.
 */
public class GeneratedNodesTest
{
	/** The node after the module call: keeps the session to look at. */
	public static class afterMod extends Data
	{
		/**
		 * Written by the servlet thread and read by the test thread after the reply arrives;
		 * volatile makes that write visible. Each request that runs afterMod replaces the value.
		 */
		static volatile SCESession lastSession;

		public Next getNext(SCESession mySession) { return new Next("untitledReturn1"); }

		public boolean executeDataActions(SCESession mySession)
		{
			lastSession = mySession;
			// False means the actions caused no forward or redirect, so the flow goes on to
			// getNext.
			return false;
		}
	}

	/** The module: its entry takes modin, its data node copies it into result, returned as output. */
	public static class modStart extends Entry
	{
		public String getEntryName() { return "Start"; }

		public String getRootDoc() { return "AppRoot"; }

		public Submit getSubmit(SCESession mySession) { return new Submit("modData"); }

		/**
		 * modin is the input parameter; the module test checks that the entry page does not post
		 * it again, because the caller has already set it.
		 */
		public Collection getInputParams(SCESession mySession) { return new ArrayList(Arrays.asList("modin")); }

		public void initializeVariables(SCESession session)
		{
			session.putVariable(ComplexVariable.createComplexVariable("session", new String[] { "exitPreferredPath" },
					null, session, false, true));
			// Both start as empty strings; modData overwrites result with the value of modin.
			session.putVariable(SimpleVariable.createSimpleVariable("modin", "", null, session, false, false));
			session.putVariable(SimpleVariable.createSimpleVariable("result", "", null, session, false, false));
		}
	}

	public static class modData extends Data
	{
		public Next getNext(SCESession mySession) { return new Next("modReturn"); }

		public boolean executeDataActions(SCESession mySession) throws Exception
		{
			// Assign copies modin into result; a true result would mean a forward or redirect took
			// over the reply.
			return evaluateActions(new ArrayList(Arrays.asList(new Assign("result", "modin", false))), mySession);
		}
	}

	public static class modReturn extends Return
	{
		public Collection getOutputParams(SCESession sess)
		{
			// The value of result is handed back; callMod lists session:exitInfo1 as its output,
			// and the caller's exit page shows the posted ani there.
			return new ArrayList(Arrays.asList(new Parameter("result", "result", Parameter.VARIABLE)));
		}
	}

	/**
	 * The actions run in list order, and each one reads what an earlier one wrote. First
	 * session:ani is parsed with the pattern into Outout, then Outout is split into date and time.
	 * Next, session:exitInfo1 is set from date alone, and date and time are joined back into
	 * session:exitInfo2. Last, the recent node names are captured into session:exitTopic. Next
	 * then goes to afterMod, which keeps the session.
	 */
	static final String DATE_DATA = """
			package flow;

			public class dateData extends com.jaltatia.sce.runtime.Data {

				public com.jaltatia.sce.runtime.Next getNext(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Next next = new com.jaltatia.sce.runtime.Next("afterMod", "Default");
					next.setDebugId(9);
					return next;
				}

				public boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {
					java.util.Collection actions = null;

					actions = new java.util.ArrayList(5);
					actions.add(new com.jaltatia.sce.runtime.datetime.ConvertDatetimeString("session:ani", null, "yyyy-MM-dd HH:mm:ss", "Outout").setDebugId(2));
					actions.add(new com.jaltatia.sce.runtime.datetime.SetDatetimeVar("Outout", "date", "time").setDebugId(3));
					actions.add(new com.jaltatia.sce.runtime.varoperations.SetDateTime("session:exitInfo1", "date", null).setDebugId(4));
					actions.add(new com.jaltatia.sce.runtime.datetime.ConvertDatetimeVar("date", "time", "session:exitInfo2").setDebugId(5));
					actions.add(new com.jaltatia.sce.runtime.varoperations.CaptureLastNodeInfo("session:exitTopic", 2, false).setDebugId(6));
					if(evaluateActions(actions, mySession)) {
						return true;
					}
					actions = null;

					// return false if the evaluation of actions did not cause a servlet forward or redirect
					return false;
				}
			}
			""";

	/**
	 * Three errors are set in order. The last has an empty name and message, and the web test
	 * shows that it removes the error set just before it (pin), leaving only the account error.
	 */
	static final String WEB_DATA = """
			package flow;

			public class webData extends com.jaltatia.sce.runtime.Data {

				public com.jaltatia.sce.runtime.Next getNext(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Next next = new com.jaltatia.sce.runtime.Next("webForm", "Default");
					next.setDebugId(4);
					return next;
				}

				public boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {
					java.util.Collection actions = null;

					actions = new java.util.ArrayList(3);
					actions.add(new com.jaltatia.sce.runtime.varoperations.SetWebError("account", "Unknown \\"account\\"", false).setDebugId(2));
					actions.add(new com.jaltatia.sce.runtime.varoperations.SetWebError("pin", "Wrong PIN", false).setDebugId(3));
					actions.add(new com.jaltatia.sce.runtime.varoperations.SetWebError("", "", false).setDebugId(5));
					if(evaluateActions(actions, mySession)) {
						return true;
					}
					actions = null;

					// return false if the evaluation of actions did not cause a servlet forward or redirect
					return false;
				}
			}
			""";

	/**
	 * One text element and a submit to webMenu; the web test finds this element in the JSON model
	 * of the page.
	 */
	static final String WEB_FORM = """
			package flow;

			public class webForm extends com.jaltatia.sce.runtime.Form {

				public com.jaltatia.sce.runtime.Submit getSubmit(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Submit submit = new com.jaltatia.sce.runtime.Submit("webMenu");
					return submit;
				}

				/**
				 * Returns a WebForm object which contains data for web elements.
				 */
				public com.jaltatia.sce.runtime.html.genmodel.WebForm getWebForm(com.jaltatia.sce.runtimecommon.SCESession mySession){
					com.jaltatia.sce.runtime.html.genmodel.WebForm webForm= new com.jaltatia.sce.runtime.html.genmodel.WebForm();
					webForm.addElement(new com.jaltatia.sce.runtime.html.genmodel.TextDisplay("Welcome"));
					return(webForm);
				}
			}
			""";

	/**
	 * Two choices on the variable account: Balance leads to webForm and Quit leads to
	 * untitledReturn1. The menu test shows choices numbered from 0, so Quit has value 1.
	 */
	static final String WEB_MENU = """
			package flow;

			public class webMenu extends com.jaltatia.sce.runtime.Menu {

				public java.util.Collection getChoices(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					java.util.List list = null;
					com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput choice = null;
					java.util.Collection grammarInfo = null;
					list = new java.util.ArrayList(2);
					String ___tempGrammarName = null;

					choice = new com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput("Balance", "Balance", "account", "", com.jaltatia.sce.runtime.html.genmodel.ChoiceInput.ChoiceType.VARIABLE, "webForm", "css/images/balance.png", "");
					list.add(choice);

					choice = new com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput("Quit", "Quit", "account", "", com.jaltatia.sce.runtime.html.genmodel.ChoiceInput.ChoiceType.VARIABLE, "untitledReturn1", "", "");
					list.add(choice);

					return(list);
				}
			}
			""";

	/**
	 * Maps session:ani to the module's modin and takes one output into session:exitInfo1, then
	 * continues at afterMod. The entry point comes from the session parameter
	 * module.mod.entrypoint when it is set, and otherwise from mod/Start; both go through
	 * checkEntryPoint.
	 */
	static final String CALL_MOD = """
			package flow;

			public class callMod extends com.jaltatia.sce.runtime.InvokeLocal {

				public java.util.Collection getInputParams(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					java.util.List list = null;
					com.jaltatia.sce.runtime.Parameter param = null;
					list = new java.util.ArrayList(1);

					param = new com.jaltatia.sce.runtime.Parameter("modin", "session:ani", com.jaltatia.sce.runtime.Parameter.VARIABLE);
					list.add(param);

					return(list);
				}

				public java.util.Collection getOutputParams(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					java.util.List list = null;
					list = new java.util.ArrayList(1);

					list.add("session:exitInfo1");

					return(list);
				}

				public String getNext() {
					return("afterMod");
				}

				public String getWebAppEntryPoint(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					String entryPoint = mySession.getParameter("module.mod.entrypoint");
					if (entryPoint != null)
						return checkEntryPoint(entryPoint, mySession);
					return(checkEntryPoint("mod/Start", mySession));
				}
			}
			""";

	/**
	 * Shared by all tests; startContainer sets these fields before any test runs.
	 */
	private static EmbeddedTomcat tomcat;
	/**
	 * Base URL returned by tomcat.start; call resolves each request path against it.
	 */
	private static String host;
	/**
	 * Temporary root that holds each context's document base and the generated folder.
	 */
	private static File dir;

	@BeforeAll
	static void startContainer() throws Exception
	{
		dir = Files.createTempDirectory("generatednodes").toFile();
		// The compiled generated classes land in this folder, which war later mounts into /caller.
		File generated = new File(dir, "generated");
		tomcat = new EmbeddedTomcat();
		Context flow = context("/flow", "speech");
		EmbeddedTomcat.map(flow, "Start", new CallFlowTest.Start());
		EmbeddedTomcat.map(flow, "AppRoot", new flow.AppRoot());
		// compile returns an instance of the compiled node, which is mapped directly in this
		// context.
		EmbeddedTomcat.map(flow, "dateData", EmbeddedTomcat.compile(generated, "dateData", DATE_DATA));
		EmbeddedTomcat.map(flow, "afterMod", new afterMod());
		EmbeddedTomcat.map(flow, "untitledReturn1", new CallFlowTest.untitledReturn1());
		Context web = context("/web", "web");
		EmbeddedTomcat.map(web, "Start", new CallFlowTest.Start());
		EmbeddedTomcat.map(web, "webData", EmbeddedTomcat.compile(generated, "webData", WEB_DATA));
		EmbeddedTomcat.map(web, "webForm", EmbeddedTomcat.compile(generated, "webForm", WEB_FORM));
		EmbeddedTomcat.map(web, "webMenu", EmbeddedTomcat.compile(generated, "webMenu", WEB_MENU));
		// a caller and a module deployed as the designer deploys them: runtime-common in the
		// container's lib (here the test's class path), the runtime and the nodes in each web
		// application's own class loader
		EmbeddedTomcat.compile(generated, "callMod", CALL_MOD);
		Context caller = war("/caller", generated);
		// Mapped by class name rather than instance, so each class is loaded by this context's own
		// class loader.
		EmbeddedTomcat.map(caller, "Start", CallFlowTest.Start.class.getName());
		EmbeddedTomcat.map(caller, "callMod", "flow.callMod");
		EmbeddedTomcat.map(caller, "afterMod", afterMod.class.getName());
		EmbeddedTomcat.map(caller, "untitledReturn1", CallFlowTest.untitledReturn1.class.getName());
		// No extra folder here: /mod sees only the runtime and this test's classes.
		Context mod = war("/mod");
		EmbeddedTomcat.map(mod, "Start", modStart.class.getName());
		EmbeddedTomcat.map(mod, "modData", modData.class.getName());
		EmbeddedTomcat.map(mod, "modReturn", modReturn.class.getName());
		// Started after every context is added.
		host = tomcat.start("");
	}

	/**
	 * The document base is named from the path without its leading slash, so /flow uses dir/flow.
	 * It is created when missing.
	 */
	private static Context context(String path, String nature)
	{
		File docBase = new File(dir, path.substring(1));
		docBase.mkdirs();
		Context ctx = tomcat.addContext(path, docBase.getAbsolutePath());
		ctx.addParameter("runtime-Platform", "Desktop");
		ctx.addParameter("runtime-nature", nature);
		ctx.addParameter("CollectionSeparator", "|");
		// the prompt Welcome is a class under this package
		ctx.addParameter("sage.startlanguage", "com.jaltatia.sce.runtime.prompt");
		return ctx;
	}

	/** A web application whose WEB-INF/classes hold the runtime, the node classes of this test and the folders given. */
	private static Context war(String path, File... classes)
	{
		// Applications built this way always use the speech nature.
		Context ctx = context(path, "speech");
		WebResourceRoot resources = new StandardRoot(ctx);
		List<File> folders = new ArrayList<File>(Arrays.asList(classes));
		// The folder or jar that Form was loaded from, which is where the runtime's classes live.
		folders.add(new File(Form.class.getProtectionDomain().getCodeSource().getLocation().getPath()));
		folders.add(new File(GeneratedNodesTest.class.getProtectionDomain().getCodeSource().getLocation().getPath()));
		for (File folder : folders)
		{
			// Each folder is mounted at /WEB-INF/classes as a pre-resource, so the context's class
			// loader finds these classes there.
			resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes", folder.getAbsolutePath(), "/"));
		}
		ctx.setResources(resources);
		return ctx;
	}

	@AfterAll
	static void stopContainer() throws Exception
	{
		tomcat.stop();
		// destroy follows stop to release the container's components once all tests are done.
		tomcat.destroy();
	}

	/** The reply to a GET (form null) or POST of path, as a voice browser asks; redirects not followed. */
	static String[] call(String path, String form) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(new URL(host), path).openConnection();
		con.setRequestProperty("User-Agent", "VoiceBrowser/1.0");
		// Redirects are left unfollowed so the module test can read the 302 status and its
		// Location header itself.
		con.setInstanceFollowRedirects(false);
		if (form != null)
		{
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The stream is closed before getResponseCode, so the whole form has been sent first.
			try (OutputStream out = con.getOutputStream())
			{
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = con.getResponseCode();
		// From 400 up, getInputStream throws, so the body is read from the error stream instead.
		byte[] body = (status < 400 ? con.getInputStream() : con.getErrorStream()).readAllBytes();
		// Index 0 holds the status as text, index 1 the body and index 2 the Location header,
		// which is null when the reply has none.
		return new String[] { String.valueOf(status), new String(body, StandardCharsets.UTF_8), con.getHeaderField("Location") };
	}

	static String start(String app) throws Exception
	{
		String body = call(app + "/Start", null)[1];
		// The id runs up to a quote or an ampersand, and the match must end at a quote. For
		// example, a page containing ?___DDSESSIONID=abc" yields abc.
		Matcher m = Pattern.compile("___DDSESSIONID=([^\"&]+)\"").matcher(body);
		assertTrue(m.find(), body);
		return m.group(1);
	}

	@Test
	void dateTimeOperationsConvertSplitAndJoinDatesAndCaptureLastNodes() throws Exception
	{
		String id = start("/flow");
		// AppRoot is requested first, so that it belongs to the session's history before dateData
		// runs.
		call("/flow/AppRoot?___DDSESSIONID=" + id, null);
		// The form field session___ani sets session:ani, which the first action of dateData
		// parses.
		call("/flow/dateData?___DDSESSIONID=" + id, "session___ani=2026-03-12 14:05:09");
		SCESession s = afterMod.lastSession;
		// dayofweeknum counts Sunday as 1, so Thursday is 5.
		assertEquals("2026|3|March|12|Thursday|5|71", Stream.of("year", "monthinyear", "month", "dayofmonth", "dayofweek",
				"dayofweeknum", "dayofyear").map(f -> s.getVariableField("date", f).getStringValue()).collect(Collectors.joining("|")));
		// Fields are not zero-padded, so a minute of 05 reads as 5 and a missing millisecond reads
		// as 0.
		assertEquals("14:5:9:0", Stream.of("hour", "minute", "second", "millisecond")
				.map(f -> s.getVariableField("time", f).getStringValue()).collect(Collectors.joining(":")));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// SetDateTime without a time variable: 12:00:00 AM of the date
		assertEquals(format.parse("2026-03-12 00:00:00"), s.getVariableField("session", "exitInfo1").getObjectValue());
		assertEquals(format.parse("2026-03-12 14:05:09"), s.getVariableField("session", "exitInfo2").getObjectValue());
		assertTrue(s.getVariableField("Outout").getObjectValue() instanceof Date);
		// the nodes before dateData, the root document left out
		assertEquals("Start", s.getVariableField("session", "exitTopic").getStringValue());
		// s still refers to the session read after the first run. These assertions rely on every
		// request with this id working on that same object, which by now holds only the last two
		// node names.
		call("/flow/dateData?___DDSESSIONID=" + id, "session___ani=2026-03-12 14:05:09");
		assertEquals("untitledReturn1|afterMod", s.getVariableField("session", "exitTopic").getStringValue());

		// The text does not match the pattern, so the first action fails.
		call("/flow/dateData?___DDSESSIONID=" + id, "session___ani=12.3.2026");
		// a date string not in the format is captured as the node's exception
		assertTrue(s.getVariableField("ddLastException", "message").getStringValue().contains("Unparseable date: \"12.3.2026\""));
	}

	@Test
	void webNatureFormCarriesItsModelAndErrorsAndMenuOffersItsChoices() throws Exception
	{
		String id = start("/web");
		// webData runs its error actions and goes on to webForm, whose HTML page is the reply.
		String[] form = call("/web/webData?___DDSESSIONID=" + id, "");
		assertTrue(form[1].startsWith("<html>"), form[1]);
		assertTrue(form[1].contains("<script type=\"application/json\" id=\"webform\">{\"elements\":[{\"inputtype\":\"display\",\"name\":\"Welcome\","), form[1]);
		assertTrue(form[1].contains("\"value\":\"42\""), form[1]);
		// the empty message cleared the error set last
		assertTrue(form[1].contains("\"errors\":{\"account\":\"Unknown \\\"account\\\"\"}}</script>"), form[1]);
		// the errors are shown once
		assertTrue(call("/web/webForm?___DDSESSIONID=" + id, "")[1].contains("\"errors\":{}"));

		String menu = call("/web/webMenu?___DDSESSIONID=" + id, "")[1];
		// The page's script points the form at the first choice's target, with the session id
		// kept.
		assertTrue(menu.contains("document.forms[0].action = \"webForm?___DDSESSIONID=" + id + "\""), menu);
		assertTrue(menu.contains("value=\"1\" onChange=\"setAction(1);\"/>\nQuit"), menu);
	}

	@Test
	void localModuleCallInAnotherWebApplicationTakesInputsAndHandsBackOutputs() throws Exception
	{
		String id = start("/caller");
		// Posting ani here hands it to the module as modin.
		String[] redirect = call("/caller/callMod?___DDSESSIONID=" + id, "session___ani=5551234");
		assertEquals("302", redirect[0], redirect[1]);
		// The redirect keeps the same session id, so the module continues this caller's session.
		assertTrue(redirect[2].endsWith("/mod/Start?___DDSESSIONID=" + id), redirect[2]);

		String entry = call("/mod/Start?___DDSESSIONID=" + id, null)[1];
		// the input parameter is in the module already, so the page does not post it again
		assertTrue(entry.contains("<submit next=\"modData?___DDSESSIONID=" + id + "\""), entry);
		assertFalse(entry.contains("namelist=\"modin"), entry);

		// modData copies modin into result, and modReturn's page sends the browser back to the
		// caller's afterMod.
		String exit = call("/mod/modData?___DDSESSIONID=" + id, "")[1];
		assertTrue(exit.contains("<goto next=\"/caller/afterMod?___DDSESSIONID=" + id + "\"/>"), exit);

		// the caller goes on with the module's output, to its own exit
		String end = call("/caller/afterMod?___DDSESSIONID=" + id, null)[1];
		// The module's result reached the caller's session:exitInfo1 and is written into its exit
		// page.
		assertTrue(end.contains("<var name=\"_jaltatiaExitInfo1\" expr=\"'5551234'\"/>"), end);
		assertTrue(end.contains("<exit namelist="), end);
	}

	@Test
	void returnWithUnknownSessionIdExits() throws Exception
	{
		// The id was never issued by any start call.
		String[] reply = call("/flow/untitledReturn1?___DDSESSIONID=nosuchsession", "");
		// Even without a session the reply is a normal page rather than an HTTP error, and it ends
		// the call with an exit.
		assertEquals("200", reply[0], reply[1]);
		assertTrue(reply[1].contains("<exit namelist="), reply[1]);
	}
}

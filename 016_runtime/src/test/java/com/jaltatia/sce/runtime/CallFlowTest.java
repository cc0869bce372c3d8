/*
 * Starts one servlet container for all tests, with the node classes and two classes compiled from
 * source text mapped under /flow, and drives it over HTTP through call and post. Each test begins
 * with startCall, which fetches Start, takes the session id from its submit URL, then loads
 * AppRoot; later requests carry that id as ___DDSESSIONID. Node servlets store their session in
 * the static untitledData1.lastSession, which tests read after a request returns to check
 * variables directly, so a test must read it before its next request replaces it. Reporting
 * breadcrumbs are read back from the temporary directory's log folder.
 */
package com.jaltatia.sce.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.test.EmbeddedTomcat;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.apache.catalina.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the nodes of a call flow like the designer generates them (Start, data nodes, forms, returns,
 * with 001_flow's AppRoot) as servlets in an embedded Tomcat, mapped the way the generated web.xml
 * maps them, with reporting on, and calls them as a voice browser does; 001_flow's FlowTest runs a
 * call from Start to its exit.
 */
public class CallFlowTest
{
	/** The entry node: sets up the variables and submits to untitledData1 (GeneratedNodesTest's applications start here too). */
	public static class Start extends Entry
	{
		public String getEntryName() { return "Start"; }

		/**
		 * Names the root document servlet, mapped as AppRoot in startContainer; startCall loads it
		 * right after Start.
		 */
		public String getRootDoc() { return "AppRoot"; }

		public Submit getSubmit(SCESession mySession)
		{
			// The Start reply's submit URL to untitledData1 carries the session id, which
			// sessionIdOf extracts.
			return new Submit("untitledData1");
		}

		/**
		 * Declares every variable the tests post to or read; a posted name such as session___ani
		 * sets field ani of the complex variable session. Only the session variable passes true as
		 * its last flag.
		 */
		public void initializeVariables(SCESession session)
		{
			// Holds the ani, dnis and exit fields that the data nodes copy, sum and test.
			session.putVariable(ComplexVariable.createComplexVariable("session", new String[] { "ani", "dnis",
					"exitReason", "exitInfo1", "exitInfo2", "exitCustomerId", "exitPreferredPath", "exitTopic" },
					null, session, false, true));
			session.putVariable(ComplexVariable.createComplexVariable("date", new String[] { "audio", "dayofmonth",
					"dayofweek", "dayofweeknum", "dayofyear", "month", "monthinyear", "year" }, null, session, false, false));
			session.putVariable(ComplexVariable.createComplexVariable("time", new String[] { "audio", "hour",
					"millisecond", "minute", "second", "timezone" }, null, session, false, false));
			session.putVariable(ComplexVariable.createComplexVariable("redirectinfo",
					new String[] { "presentationinfo", "reason", "screeninginfo", "uri" }, null, session, false, false));
			session.putVariable(ComplexVariable.createComplexVariable("ddLastException",
					new String[] { "errorcode", "message", "object", "stacktrace", "type" }, null, session, false, false));
			// The collection that Parse fills in the generated data node, and the variable whose
			// value the generated form uses as its grammar name.
			session.putVariable(SimpleVariable.createSimpleVariable("Outout", "", null, session, false, false));
			// read by the prompt Welcome of the generated form
			session.putVariable(SimpleVariable.createSimpleVariable("account", "42", null, session, false, false));
		}
	}

	/** The data node: copies the calling number into session:exitInfo1. */
	public static class untitledData1 extends Data
	{
		/**
		 * Volatile because the container's request thread writes it and the test thread reads it
		 * after the HTTP reply has come back.
		 */
		static volatile SCESession lastSession;

		public Next getNext(SCESession mySession)
		{
			// Goes to untitledReturn1 with the label Default once the actions end without
			// forwarding.
			return new Next("untitledReturn1", "Default");
		}

		public boolean executeDataActions(SCESession mySession) throws Exception
		{
			// Recorded before the actions run, so a test can reach the session even when an action
			// fails.
			lastSession = mySession;
			Collection actions = new ArrayList();
			// The third argument false makes session:ani a variable name; the generated node
			// passes true to assign the constant "0".
			actions.add(new Assign("session:exitInfo1", "session:ani", false));
			// Its result goes back unchanged to the framework, which uses it to tell whether an
			// action already produced the response.
			return evaluateActions(actions, mySession);
		}
	}

	/**
	 * A return node with no overrides; its reply is the exit element that several tests look for.
	 */
	public static class untitledReturn1 extends Return
	{
	}

	/** A return node whose output parameter names a field, as the code generator writes var:field. */
	public static class fieldReturn extends Return
	{
		public Collection getOutputParams(SCESession mySession)
		{
			// Declares an exit variable named error whose value is read from the field
			// ddLastException:message; the test posts "no route" into that field first.
			return new ArrayList(Arrays.asList(new Parameter("error", "ddLastException:message", Parameter.VARIABLE)));
		}
	}

	/** A form that sets a property and submits to untitledData1. */
	public static class untitledForm extends Form
	{
		public Collection getProperties(SCESession mySession)
		{
			// Rendered as a property element with this name and value, as
			// formHangsUpThroughDefaultDisconnectHandler checks.
			return new ArrayList(Arrays.asList(new Property("timeout", "7s")));
		}

		public Submit getSubmit(SCESession mySession)
		{
			return new Submit("untitledData1");
		}
	}

	/** A data node whose action fails. */
	public static class failingData extends Data
	{
		public Next getNext(SCESession mySession)
		{
			// Not reached in the tests, because executeDataActions always throws.
			return new Next("untitledReturn1");
		}

		public boolean executeDataActions(SCESession mySession) throws Exception
		{
			// Stores the session before throwing, so the test can inspect ddLastException after
			// the error reply.
			untitledData1.lastSession = mySession;
			// The reply names a ServletException wrapping this exception, and the session's
			// ddLastException gets that type and a message containing this text.
			throw new IllegalStateException("no route to backend");
		}
	}

	/**
	 * A form with a prompt and a grammar, in the text the designer's code generator writes
	 * (FormCodeGenerator, FlowNodeGenerator): the field plays the prompt Welcome and listens to the
	 * grammar whose name the variable Outout holds; its nomatch handler plays Welcome again.
	 */
	static final String GENERATED_FORM = """
			package flow;

			/**
			 * Class that represents a form.  A form can contain prompts, fields  and links
			 */
			public class generatedForm extends com.jaltatia.sce.runtime.Form {

				//{{START:CLASS:FIELDS
				//}}END:CLASS:FIELDS

				public generatedForm() {
					//{{START:CLASS:CONSTRUCTOR
					super();
					//}}END:CLASS:CONSTRUCTOR
				}

				public java.util.Collection getLinks(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Link link;
					java.util.List list;
					java.util.Collection grammarInfo = null;
					java.util.Collection<com.jaltatia.sce.runtime.CaptureExpression> captureExpr = null;
					// This item does not have any defined links
					list = new java.util.ArrayList();
					String ___tempGrammarName = null;

					return(list);
				}

				public java.util.Collection getEvents(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					java.util.List list;
					com.jaltatia.sce.runtime.Event event;
					list = new java.util.ArrayList();
					java.util.List eventPromptNames = null;
					String ___tempPromptName = null;
					return(list);
				}

				public java.util.Collection getFields(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					java.util.List list = null;
					java.util.List promptNames = null;
					java.util.List eventPromptNames = null;
					java.util.List grammarInfo = null;
					java.util.List events = null;
					java.util.List properties = null;
					com.jaltatia.sce.runtime.Field field = null;
					com.jaltatia.sce.runtime.Event event = null;
					com.jaltatia.sce.runtime.Property property = null;

					list = new java.util.ArrayList(1);
					String ___tempPromptName = null;
					// build the list of prompt names
					promptNames = new java.util.ArrayList(1);
					
					promptNames.add(new com.jaltatia.sce.runtime.PromptRefInfo("Welcome", ""));

					// build the list of grammar information objects for the field
					String ___tempGrammarName = null;
					grammarInfo = new java.util.ArrayList(1);
					___tempGrammarName = mySession.getVariableField(new com.jaltatia.sce.runtimecommon.VariableName("Outout")).getStringValue();
					validateResource(mySession, com.jaltatia.sce.runtime.internal.GrammarFinder.TYPE, ___tempGrammarName, "Invalid Grammar Name in variable [Outout]");
					grammarInfo.add(new com.jaltatia.sce.runtime.GrammarInfo(___tempGrammarName, "0.5"));


					// build events for the field: "f"
					events = new java.util.ArrayList(1);

					// build the list of prompt names
					eventPromptNames = new java.util.ArrayList(1);
					
					eventPromptNames.add(new com.jaltatia.sce.runtime.PromptRefInfo("Welcome", ""));

					event = new com.jaltatia.sce.runtime.Event(com.jaltatia.sce.runtimecommon.SCERT.EVENT_NOMATCH, (com.jaltatia.sce.runtime.PromptRefInfo[])eventPromptNames.toArray(new com.jaltatia.sce.runtime.PromptRefInfo[0]), null);
					events.add(event);
					properties = new java.util.ArrayList();

					int nbest = 1;
					field = new com.jaltatia.sce.runtime.Field("f", false, true, grammarInfo, promptNames, events, properties, nbest, false, false, com.jaltatia.sce.runtimecommon.SCERT.RECTARG_BODYTEXT_GEN);
					list.add(field);

					return(list);
				}

				public com.jaltatia.sce.runtime.Submit getSubmit(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Submit submit = null;
					submit = new com.jaltatia.sce.runtime.Submit("untitledData1");
					return submit;
				}

				public com.jaltatia.sce.runtime.Record getRecord(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Record record = null;
					java.util.Collection events = null;
					java.util.Collection promptNames = null;
					java.util.Collection eventPromptNames = null;
					java.util.Collection grammarInfo = null;
					com.jaltatia.sce.runtime.Event event = null;
					return record;
				}

				public com.jaltatia.sce.runtime.Transfer getTransfer(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Transfer transfer = null;
					return transfer;
				}
			}
			""";

	/**
	 * A data node in the text DataCodeGenerator writes: it parses session:ani at its commas into
	 * the collection Outout, adds the items up into session:exitInfo2 in a collection loop, and
	 * goes to untitledData1 if the sum is above 10 AND NOT session:dnis is empty, else to
	 * untitledReturn1.
	 */
	static final String GENERATED_DATA = """
			package flow;

			public class generatedData extends com.jaltatia.sce.runtime.Data {

				public java.util.Collection<VariableInfo> getLocalVariables(){
					java.util.Collection<VariableInfo> variables = new java.util.ArrayList<VariableInfo>();
					return variables;
				}

				public com.jaltatia.sce.runtime.Next getNext(com.jaltatia.sce.runtimecommon.SCESession mySession) {
					com.jaltatia.sce.runtime.Next next = new com.jaltatia.sce.runtime.Next("untitledReturn1", "Default");
					next.setDebugId(9);
					return next;
				}

				public boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {
					java.util.Collection actions = null;

					actions = new java.util.ArrayList(2);
					com.jaltatia.sce.runtime.BooleanOperation bo0 = new com.jaltatia.sce.runtime.BooleanOperation(com.jaltatia.sce.runtime.BooleanOperation.AND);
					com.jaltatia.sce.runtime.Expression be0 = new com.jaltatia.sce.runtime.Expression("expression0", "session:exitInfo2", com.jaltatia.sce.runtime.Expression.INT_GREATER_THAN, "10", false);
					bo0.addExpression(be0);
					com.jaltatia.sce.runtime.BooleanOperation bo1 = new com.jaltatia.sce.runtime.BooleanOperation(com.jaltatia.sce.runtime.BooleanOperation.NOT);
					com.jaltatia.sce.runtime.Expression be1 = new com.jaltatia.sce.runtime.Expression("expression1", "session:dnis", com.jaltatia.sce.runtime.Expression.IS_EMPTY);
					bo1.addExpression(be1);
					bo0.addExpression(bo1);
					actions.add(new com.jaltatia.sce.runtime.varoperations.Assign("session:exitInfo2", "0", true).setDebugId(2));
					actions.add(new com.jaltatia.sce.runtime.varoperations.Parse("Outout", "session:ani", ",", false).setDebugId(3));
					if(evaluateActions(actions, mySession)) {
						return true;
					}
					actions = null;

					for(com.jaltatia.sce.runtime.VarCollIterator varCollIterator0=(com.jaltatia.sce.runtime.VarCollIterator)new com.jaltatia.sce.runtime.VarCollIterator().setDebugId(4);varCollIterator0.hasNext(mySession, "Outout");varCollIterator0.next()){
						actions = new java.util.ArrayList(1);
						actions.add(new com.jaltatia.sce.runtime.varoperations.Add("session:exitInfo2", "session:exitInfo2", false, "Outout", false).setDebugId(5));
						if(evaluateActions(actions, mySession)) {
							return true;
						}
						actions = null;
					}

					if(((com.jaltatia.sce.runtime.Condition)new com.jaltatia.sce.runtime.Condition("condition").setDebugId(6)).evaluate(mySession, bo0)) {
						actions = new java.util.ArrayList(1);
						actions.add(new com.jaltatia.sce.runtime.Next("untitledData1").setDebugId(7));
						if(evaluateActions(actions, mySession)) {
							return true;
						}
						actions = null;
					}

					// return false if the evaluation of actions did not cause a servlet forward or redirect
					return false;
				}
			}
			""";

	/**
	 * Started once in startContainer, shared by every test and stopped in stopContainer.
	 */
	private static EmbeddedTomcat tomcat;
	/**
	 * The prefix of every request URL; call appends a node name and query string to it.
	 */
	private static String base;
	/**
	 * Temporary root of the run: docBase flow with its data and log folders, and generated for the
	 * compiled classes.
	 */
	private static File dir;

	@BeforeAll
	static void startContainer() throws Exception
	{
		// A fresh temporary directory per run, so report.log holds only breadcrumbs written by
		// this class's requests.
		dir = Files.createTempDirectory("calltest").toFile();
		File docBase = new File(dir, "flow");
		// reporting on (breadcrumbs in log/report.log)
		new File(docBase, "data").mkdirs();
		// Turns on framework reporting, which
		// outputParameterNamingAFieldExitsWithTheFieldsValueAndReportsIt reads back from
		// flow/log/report.log.
		Files.writeString(new File(docBase, "data/ddrt.properties").toPath(), "frameworkreporting=enabled\n");
		tomcat = new EmbeddedTomcat();
		Context ctx = tomcat.addContext("/flow", docBase.getAbsolutePath());
		ctx.addParameter("runtime-Platform", "Desktop");
		ctx.addParameter("runtime-VXML-Compatibility", "2.1");
		ctx.addParameter("runtime-nature", "speech");
		// Separates collection items in posted values: Outout=a|b|c becomes three items. Parse in
		// the generated node splits at its own separator, a comma, instead.
		ctx.addParameter("CollectionSeparator", "|");
		// the prompts and grammars of the generated form are the classes under this package
		ctx.addParameter("sage.startlanguage", "com.jaltatia.sce.runtime.prompt");
		// EmbeddedTomcat.compile writes and compiles the two source texts under this directory
		// before they are mapped.
		File generated = new File(dir, "generated");
		// Each servlet is mapped under its node name, so a request path such as Start or
		// untitledData1 reaches that class; the submit and next targets in the nodes rely on these
		// names.
		EmbeddedTomcat.map(ctx, "Start", new Start());
		EmbeddedTomcat.map(ctx, "AppRoot", new flow.AppRoot());
		EmbeddedTomcat.map(ctx, "untitledData1", new untitledData1());
		EmbeddedTomcat.map(ctx, "untitledReturn1", new untitledReturn1());
		EmbeddedTomcat.map(ctx, "fieldReturn", new fieldReturn());
		EmbeddedTomcat.map(ctx, "failingData", new failingData());
		EmbeddedTomcat.map(ctx, "untitledForm", new untitledForm());
		// Compiled from the source text at startup, so the generated code runs exactly as written
		// in the string.
		EmbeddedTomcat.map(ctx, "generatedForm", EmbeddedTomcat.compile(generated, "generatedForm", GENERATED_FORM));
		EmbeddedTomcat.map(ctx, "generatedData", EmbeddedTomcat.compile(generated, "generatedData", GENERATED_DATA));
		EmbeddedTomcat.map(ctx, "JaltatiaSessionTerminationServlet", new JaltatiaSessionTerminationServlet());
		EmbeddedTomcat.map(ctx, "JaltatiaDefaultDisconnectHandler", new DefaultDisconnect());
		// Returns the base URL that call prefixes to every path; it must run after all mappings
		// are added.
		base = tomcat.start("/flow");
	}

	@AfterAll
	static void stopContainer() throws Exception
	{
		tomcat.stop();
		// destroy after stop releases the container's components once all tests are done.
		tomcat.destroy();
	}

	/**
	 * Holds what call captured from one HTTP exchange.
	 */
	static class Reply
	{
		int status;
		String contentType;
		/**
		 * Value of the TerminationURL response header, or null when the reply has none.
		 */
		String terminationURL;
		String body;
	}

	/**
	 * Sends a GET when body is null and a POST otherwise, always with the given User-Agent. The
	 * reply body is read whole, from the error stream for failing statuses.
	 */
	static Reply call(String path, String userAgent, String contentType, byte[] body) throws Exception
	{
		// A new connection per request; the session is carried only by the ___DDSESSIONID
		// parameter that the tests add to the path or form.
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setRequestProperty("User-Agent", userAgent);
		if (body != null)
		{
			// setDoOutput must precede getOutputStream, or that call throws; writing the body
			// sends the POST.
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = con.getOutputStream())
			{
				out.write(body);
			}
		}
		Reply reply = new Reply();
		// getResponseCode sends the request if it was not yet sent and waits for the status line.
		reply.status = con.getResponseCode();
		reply.contentType = con.getContentType();
		reply.terminationURL = con.getHeaderField("TerminationURL");
		// For a status of 400 or above, getInputStream throws, so the error stream is read
		// instead. It can be null when there is no body, leaving body empty.
		InputStream in = reply.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null)
		{
			in.transferTo(bytes);
		}
		// Decoded as UTF-8 whatever charset the reply declares.
		reply.body = bytes.toString(StandardCharsets.UTF_8);
		return reply;
	}

	static Reply post(String path, String form) throws Exception
	{
		// Callers pass the form already url-encoded: for example, sip%3Ab%40c stands for sip:b@c,
		// and + stands for a space.
		return call(path, "VoiceBrowser/1.0", "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
	}

	static String sessionIdOf(Reply reply)
	{
		// In a Start reply containing untitledData1?___DDSESSIONID=abc" the group is abc; the id
		// ends at a quote or an ampersand.
		Matcher m = Pattern.compile("untitledData1\\?___DDSESSIONID=([^\"&]+)\"").matcher(reply.body);
		// Fails with the whole body as the message when the reply holds no such URL.
		assertTrue(m.find(), reply.body);
		return m.group(1);
	}

	/** Starts a call as a voice browser does (Start, then the root document); its session id. */
	static String startCall() throws Exception
	{
		// Start is fetched with GET and no id, so the runtime opens a new session.
		String id = sessionIdOf(call("Start", "VoiceBrowser/1.0", null, null));
		// Loading the root document with the id is part of starting a call; its reply is ignored.
		call("AppRoot?___DDSESSIONID=" + id, "VoiceBrowser/1.0", null, null);
		return id;
	}

	@Test
	void formHangsUpThroughDefaultDisconnectHandler() throws Exception
	{
		String id = startCall();
		// A hand-written form node reached by POST with only the session id.
		Reply form = post("untitledForm", "___DDSESSIONID=" + id);
		assertEquals(200, form.status, form.body);
		assertTrue(form.body.contains("<property name=\"timeout\" value=\"7s\" />"), form.body);
		// every form catches the hang-up and posts to the default disconnect handler
		assertTrue(Pattern.compile("<catch event=\"connection.disconnect.hangup\">\\s*<var name=\"avayadonotsave___noinputcount\"[^>]*>"
				+ "\\s*<var name=\"avayadonotsave___nomatchcount\"[^>]*>\\s*<submit next=\"JaltatiaDefaultDisconnectHandler\\?___DDSESSIONID="
				+ id + "\" namelist=\"avayadonotsave___noinputcount avayadonotsave___nomatchcount\" method=\"post\"/>\\s*</catch>")
				.matcher(form.body).find(), form.body);
		// Posts as the hang-up catch would, with both counters at 0; the handler's reply ends the
		// call with an exit element whose namelist begins with the exit reason.
		Reply hangup = post("JaltatiaDefaultDisconnectHandler", "___DDSESSIONID=" + id
				+ "&avayadonotsave___noinputcount=0&avayadonotsave___nomatchcount=0");
		assertEquals(200, hangup.status, hangup.body);
		assertTrue(hangup.body.contains("<exit namelist=\"_jaltatiaExitReason"), hangup.body);
	}

	@Test
	void failingDataNodeAnswersErrorEventAndCapturesException() throws Exception
	{
		String id = startCall();
		Reply error = post("failingData", "___DDSESSIONID=" + id);
		assertEquals(200, error.status, error.body);
		// The request fails inside the node yet the reply is a 200 page with an error event: the
		// event name and message come from the ServletException wrapping the thrown exception.
		assertTrue(error.body.contains(" event=\"error.runtime.javax.servlet.ServletException\" message=\"Error processing request, "
				+ "javax.servlet.ServletException: java.lang.IllegalStateException: no route to backend\""), error.body);
		// The session failingData stored before throwing; its ddLastException now holds the error.
		SCESession session = untitledData1.lastSession;
		assertEquals("javax.servlet.ServletException", session.getVariableField("ddLastException", "type").getStringValue());
		assertTrue(session.getVariableField("ddLastException", "message").getStringValue().contains("no route to backend"));
	}

	@Test
	void outputParameterNamingAFieldExitsWithTheFieldsValueAndReportsIt() throws Exception
	{
		String id = startCall();
		// ddLastException___message sets the message field before the return node reads it, and +
		// decodes to a space, giving "no route".
		Reply exit = post("fieldReturn", "___DDSESSIONID=" + id + "&ddLastException___message=no+route");
		assertEquals(200, exit.status, exit.body);
		assertTrue(exit.body.contains("<var name=\"error\" expr=\"'no route'\"/>"), exit.body);
		assertTrue(exit.body.contains("<exit namelist=\"error _jaltatiaExitReason "), exit.body);
		// The report line records the module exit of fieldReturn with the output parameter's name
		// and value.
		String report = Files.readString(new File(dir, "flow/log/report.log").toPath());
		assertTrue(report.contains("Module Exit | channel:unknown | flow:fieldReturn | Framework | Output Parameter | error | no route | "),
				report);
	}

	@Test
	void postedValuesAreStoredByName() throws Exception
	{
		String id = startCall();
		// nosuchvariable names no declared variable; the asserts check the posted values that do
		// match declared variables.
		post("untitledData1", "___DDSESSIONID=" + id + "&session___ani=111&redirectinfo___uri=sip%3Ab%40c"
				+ "&Outout=a|b|c&nosuchvariable=1");
		SCESession session = untitledData1.lastSession;
		assertEquals(id, session.getSessionId());
		// var___field goes to the field, a value with | becomes a collection positioned on its first item
		assertEquals("sip:b@c", session.getVariableField("redirectinfo", "uri").getStringValue());
		// Outout was declared simple in Start; posting a value containing | turned it into a
		// collection.
		IVariable outout = session.getVariable("Outout");
		assertTrue(outout.isCollection());
		assertEquals(3, outout.getCollection().size());
		assertEquals("a", outout.getSimpleVariable().getStringValue());
		// The session id parameter is used to find the session and is never stored as a variable.
		assertEquals(null, session.getVariable("___DDSESSIONID"));
	}

	@Test
	void collectionOfFieldPostedAgainSmallerShrinks() throws Exception
	{
		String id = startCall();
		// Posting 1|2|3 to a field makes the whole complex variable session a collection of three
		// items.
		post("untitledData1", "___DDSESSIONID=" + id + "&session___ani=1|2|3");
		IVariable sessionVar = untitledData1.lastSession.getVariable("session");
		assertEquals(3, sessionVar.getCollection().size());
		// Posting the same field again with two values shrinks the collection to 2 rather than
		// keeping the old third item.
		post("untitledData1", "___DDSESSIONID=" + id + "&session___ani=7|8");
		assertEquals(2, sessionVar.getCollection().size());
		sessionVar.getCollection().reset();
		sessionVar.getCollection().next();
		sessionVar.getCollection().next();
		// reset followed by two next calls reaches the second item, whose ani is 8.
		assertEquals("8", sessionVar.getComplexVariable().getField("ani").getStringValue());
		// a single value replaces the collection
		post("untitledData1", "___DDSESSIONID=" + id + "&session___ani=9");
		assertTrue(!sessionVar.isCollection());
		assertEquals("9", sessionVar.getComplexVariable().getField("ani").getStringValue());
	}

	@Test
	void sortKeepsTheEditOfTheCurrentItem() throws Exception
	{
		String id = startCall();
		// The items have ani 3, 1 and 2 in that order.
		post("untitledData1", "___DDSESSIONID=" + id + "&session___ani=3|1|2");
		IVariable sessionVar = untitledData1.lastSession.getVariable("session");
		// the first item is current: its edit is part of the collection that is sorted
		sessionVar.getComplexVariable().getField("ani").setValue("9");
		// Ascending by field ani: the current item now holds 9, so 9, 1 and 2 sort to 1, 2, 9.
		sessionVar.getCollection().sort(false, "ani", untitledData1.lastSession);
		StringBuilder order = new StringBuilder();
		sessionVar.getCollection().reset();
		// After reset, calling hasMore before each next visits every item once.
		while (sessionVar.getCollection().hasMore())
		{
			sessionVar.getCollection().next();
			order.append(sessionVar.getComplexVariable().getField("ani").getStringValue());
		}
		assertEquals("129", order.toString());
	}

	@Test
	void unknownSessionIdStartsNewCall() throws Exception
	{
		// An id the server does not know does not fail the request; Start opens a new session with
		// a different id.
		Reply start = call("Start?___DDSESSIONID=nosuchsession", "VoiceBrowser/1.0", null, null);
		assertEquals(200, start.status, start.body);
		String id = sessionIdOf(start);
		assertNotEquals("nosuchsession", id);
		// the termination URL of an unknown session answers nothing
		Reply end = call("JaltatiaSessionTerminationServlet?___DDSESSIONID=nosuchsession", "VoiceBrowser/1.0", null, null);
		assertEquals(200, end.status);
		assertEquals("", end.body);
	}

	@Test
	void multipartPostStoresFieldsAndFiles() throws Exception
	{
		String id = startCall();
		// The multipart boundary: each part starts with --XyZzy, and --XyZzy-- closes the body.
		String b = "XyZzy";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"___DDSESSIONID\"\r\n\r\n" + id
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"session___dnis\"\r\n\r\n4711"
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Outout\"; filename=\"rec.wav\"\r\n"
				+ "Content-Type: audio/x-wav\r\n\r\nRIFFdata\r\n--" + b + "--\r\n";
		// ISO-8859-1 maps each character to one byte, so the file part's bytes arrive exactly as
		// RIFFdata.
		Reply exit = call("untitledData1?___DDSESSIONID=" + id, "VoiceBrowser/1.0",
				"multipart/form-data; boundary=" + b, body.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(200, exit.status, exit.body);
		SCESession session = untitledData1.lastSession;
		assertEquals("4711", session.getVariableField("session", "dnis").getStringValue());
		// a file is stored as the URL of its copy in the temp folder
		String url = session.getVariableField("Outout").getStringValue();
		assertTrue(url.contains("/flow/temp/") && url.endsWith(".wav"), url);
		// The file name is the last path segment of the URL, resolved against the session's temp
		// folder.
		File saved = new File(session.getAbsoluteTempDirPath(), url.substring(url.lastIndexOf('/') + 1));
		assertNotNull(saved);
		// The stored copy must match the uploaded bytes exactly.
		assertTrue(Arrays.equals("RIFFdata".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(saved.toPath())));
	}

	@Test
	void generatedFormPlaysItsPromptAndListensToItsGrammar() throws Exception
	{
		String id = startCall();
		// Outout=Digits makes the variable name the grammar Digits, which the generated getFields
		// reads and validates.
		Reply form = post("generatedForm", "___DDSESSIONID=" + id + "&Outout=Digits");
		assertEquals(200, form.status, form.body);
		assertTrue(form.body.contains("<field name=\"f\""), form.body);
		// the grammar named by the variable, with the weight the generated code gives
		assertTrue(Pattern.compile("<grammar\\s+mode=\"dtmf\" maxage=\"0\" weight=\"0.5\" src=\"[^\"]*/data/"
				+ "com.jaltatia.sce.runtime.prompt/grammars/Digits[^\"]*\"").matcher(form.body).find(), form.body);
		// the field's prompt, and the nomatch handler playing the same prompt at its two levels
		assertTrue(form.body.contains("/data/com.jaltatia.sce.runtime.prompt/phrases/Hello.wav\">Hello</audio>"), form.body);
		assertTrue(form.body.contains("<catch event=\"nomatch\" count=\"2\">"), form.body);
		assertTrue(form.body.contains("Please say it again"), form.body);
		// The form submits to untitledData1 with the session id, as its getSubmit returns.
		assertTrue(form.body.contains("<submit next=\"untitledData1?___DDSESSIONID=" + id), form.body);

		// a variable naming no grammar stops the request with the generated message (brackets are
		// dropped from error messages)
		Reply error = post("generatedForm", "___DDSESSIONID=" + id + "&Outout=NoSuchGrammar");
		// The message written in the generated validateResource call, without its brackets.
		assertTrue(error.body.contains("Invalid Grammar Name in variable Outout"), error.body);
		assertTrue(error.body.contains("grammars.NoSuchGrammar"), error.body);
	}
	@Test
	void generatedDataNodeLoopsAndBranchesOnBooleanOperation() throws Exception
	{
		String id = startCall();
		// Cleared so that a non-null value afterwards proves the generated node's branch reached
		// untitledData1 in this request.
		untitledData1.lastSession = null;
		// ani 3,4,5 is split at commas into three items, and the loop adds them to exitInfo2:
		// 0+3+4+5 = 12.
		post("generatedData", "___DDSESSIONID=" + id + "&session___ani=3,4,5&session___dnis=800");
		// 3 + 4 + 5 > 10 and the dnis is set: the if goes to untitledData1
		SCESession session = untitledData1.lastSession;
		assertNotNull(session);
		// Assign reset the field to 0 before the loop, so the sum does not depend on earlier
		// posts.
		assertEquals("12", session.getVariableField("session", "exitInfo2").getStringValue());
		assertEquals(3, session.getVariable("Outout").getCollection().size());

		// NOT of an empty dnis is false: the node goes on to its default next, the exit
		untitledData1.lastSession = null;
		// The sum is again 12, above 10, so only the empty dnis decides the branch here.
		Reply exit = post("generatedData", "___DDSESSIONID=" + id + "&session___ani=3,4,5&session___dnis=");
		// untitledData1 never ran, so lastSession stays null.
		assertEquals(null, untitledData1.lastSession);
		assertTrue(exit.body.contains("<exit namelist="), exit.body);
	}
}

/*
 * Drives the call flow editor through named jobs run inside a started workbench. Each test passes
 * designer.call a job class name, a method name and arguments, then asserts on the strings or
 * lists the job returns. One Designer serves all tests and is closed only at the end, so projects
 * made earlier stay in its workspace. Each test therefore uses its own project name. Flow contents
 * are checked as saved XML text, by substring or by regex.
 */
package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The call flow editor in the running workbench, on speech projects made with the New Speech
 * Project wizard: the editor registered for *.flow, its palette tools, property sheet and actions.
 */
class EditorJobsTest {

	/**
	 * Job classes are passed by name to designer.call rather than referenced as types.
	 */
	private static final String JOBS = "com.jaltatia.sce.designer.jobs.EditorJobs";
	private static final String GENERATE = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	/**
	 * Shared by all tests; created once in start and closed once in stop.
	 */
	private static Designer designer;

	@BeforeAll
	static void start() throws Throwable {
		// The area name "editor" is also the one Designer.area resolves for the outside file in
		// closingAProjectClosesItsFlowEditorBesideAnEditorOfAnOutsideFile.
		designer = Designer.startPastLicence("editor");
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void nodeConnectionItemPropertyAndColourAreSavedInTheFlowFile() throws Throwable {
		// Entry 0 is the saved flow text; entries 1 and 2 are results of the second connection
		// attempt, returned as strings.
		List<String> out = (List<String>) designer.call(JOBS, "editMainFlow", "Flows");
		String flow = out.get(0);
		assertTrue(flow.contains("<Property name=\"StartNodeID\" value=\"3\"/>"), flow);
		assertTrue(flow.contains("<FlowNode class=\"com.jaltatia.sce.callflow.internal.appflow.Form\" id=\"3\""), flow);
		// The match includes a newline and the indentation, so a change to the saved file's
		// formatting fails this check.
		assertTrue(flow.contains("<SourceNode id=\"1\"/>\n                <TargetNode id=\"3\"/>"), flow);
		assertTrue(flow.contains("<Property name=\"Comments\" value=\"asks for the account\"/>"), flow);
		assertTrue(flow.contains("<FlowItem class=\"com.jaltatia.sce.callflow.internal.flowitem.Prompt\""), flow);
		assertTrue(flow.contains("<Property name=\"BackgroundColor\" value=\"10,20,30\"/>"), flow);
		// a second connection from the Start terminal, already connected, gives no command
		assertEquals("0", out.get(1));
		assertEquals("false", out.get(2));
	}

	@Test
	void savingTheFlowOntoAReadOnlyFileReportsTheFailure() throws Throwable {
		String failure = (String) designer.call(JOBS, "saveReadOnlyMainFlow", "ReadOnly");
		// String.valueOf keeps the message readable when no failure text came back at all.
		assertTrue(failure != null && failure.contains("read-only"), String.valueOf(failure));
	}

	@Test
	@SuppressWarnings("unchecked")
	void relayoutOfAConnectionIsUndoneWithItsBendpoints() throws Throwable {
		List<String> out = (List<String>) designer.call(JOBS, "relayoutConnection", "Relayout");
		// split drops trailing empty strings, so a trailing ';' would not count as a third part.
		assertEquals(2, out.get(0).split(";").length, out.get(0));
		assertEquals("", out.get(1));
		// The third entry must equal the first exactly.
		assertEquals(out.get(0), out.get(2));
	}

	@Test
	void grammarMaxAgeIsKeptAsWholeSeconds() throws Throwable {
		// The value is compared as text, so a kept value such as "30.0" would fail.
		assertEquals("30", designer.call(JOBS, "grammarMaxAge", "MaxAge", "30"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void menuPromptIsChosenAmongThePromptFilesOfTheProject() throws Throwable {
		// The project is made first because the chooser lists that project's prompt files.
		designer.call(JOBS, "newSpeechProject", "Prompts");
		List<String> out = (List<String>) designer.call(JOBS, "chooseMenuPrompt", "Prompts", "Goodbye");
		// Both prompt names, Goodbye first, come back as one comma-joined string.
		assertEquals("Goodbye,Welcome", out.get(0));
		assertTrue(out.get(1).contains("<FlowItem class=\"com.jaltatia.sce.callflow.internal.flowitem.Prompt\""), out.get(1));
		assertTrue(out.get(1).contains("<Property name=\"Name\" value=\"Goodbye\"/>"), out.get(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	void fieldGrammarIsChosenAmongTheGrammarFilesOfTheProject() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Grammars");
		List<String> out = (List<String>) designer.call(JOBS, "chooseFieldGrammar", "Grammars", "Digits", GenerateJobsTest.DIGITS);
		assertEquals("Digits", out.get(0));
		// (?s) lets . cross line breaks, so the pattern spans the whole flow and requires Field,
		// then Grammar, then the Digits name, in that order.
		assertTrue(out.get(1).matches("(?s).*flowitem\\.Field\".*flowitem\\.Grammar\".*<Property name=\"Name\" value=\"Digits\"/>.*"), out.get(1));
		assertTrue(out.get(2).contains("GrammarInfo(\"Digits\""), out.get(2));
	}

	@Test
	@SuppressWarnings("unchecked")
	void filesDraggedFromTheProjectExplorerDropOnAFieldAndOnTheFlow() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Dropped");
		designer.call(JOBS, "newSpeechProject", "Library");
		// The grammar goes into Dropped, while the prompt and the subflow go into Library, so the
		// drop crosses two projects.
		designer.call(GENERATE, "putFile", "Dropped", "english/grammars/Digits.gram", GenerateJobsTest.DIGITS);
		designer.call(GENERATE, "putFile", "Library", "english/prompts/Welcome.prompt", "Welcome");
		designer.call(JOBS, "newSubflow", "Library", "Billing");
		List<String> out = (List<String>) designer.call(JOBS, "dropFromExplorer", "Dropped", "Digits", "Library", "Welcome", "Billing");
		assertTrue(out.get(0).matches("(?s).*flowitem\\.Field\".*flowitem\\.Grammar\".*<Property name=\"Name\" value=\"Digits\"/>.*"), out.get(0));
		// Announce\d* accepts a generated node name with or without a number after it.
		assertTrue(out.get(0).matches("(?s).*<Property name=\"Name\" value=\"Announce\\d*\"/>.*<Property name=\"Name\" value=\"Welcome\"/>.*"), out.get(0));
		assertEquals("true", out.get(1));
		assertEquals("Welcome", out.get(2));
	}

	@Test
	@SuppressWarnings("unchecked")
	void grammarDroppedOnAFieldWithAFileWithoutExtensionBecomesItsItem() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Undotted");
		designer.call(GENERATE, "putFile", "Undotted", "english/grammars/Digits.gram", GenerateJobsTest.DIGITS);
		designer.call(GENERATE, "putFile", "Undotted", "english/grammars/README", "notes");
		List<Integer> items = (List<Integer>) designer.call(JOBS, "dropWithFileWithoutExtension", "Undotted", "Digits",
				"english/grammars/README");
		// The second count must be exactly one more than the first: the drop adds one item, even
		// with an extension-less file in the grammars folder.
		assertEquals(items.get(0) + 1, items.get(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	void subflowWizardMakesTheFlowAndRefusesATakenName() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Subflows");
		List<String> taken = (List<String>) designer.call(JOBS, "newSubflow", "Subflows", "main");
		// The List.of comparison also requires exactly these two entries and nothing more.
		assertEquals(List.of("A call flow named \"main\" already exists.", "false"), taken);
		List<String> made = (List<String>) designer.call(JOBS, "newSubflow", "Subflows", "Billing");
		assertEquals("true", made.get(1));
		assertTrue(made.get(2).contains("package=\"flow.subflow.Billing\""), made.get(2));
		// Entry 3 is the editor title, in the form project name followed by the file in brackets.
		assertEquals("Subflows [Billing.flow]", made.get(3));
	}

	@Test
	@SuppressWarnings("unchecked")
	void eventTypeEditorAddsANamedEventTypeAndRefusesAnIllegalName() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Events");
		List<String> bad = (List<String>) designer.call(JOBS, "addEventType", "Events", "billing error");
		assertEquals("EventTypeEditor", bad.get(0));
		assertTrue(bad.get(1).startsWith("Illegal Event Name:"), bad.toString());
		// The refused name must not appear in entry 2.
		assertFalse(bad.get(2).contains("billing error"), bad.get(2));
		List<String> good = (List<String>) designer.call(JOBS, "addEventType", "Events", "billing.error");
		// Exactly two entries are expected for an accepted name.
		assertEquals(2, good.size(), good.toString());
		assertTrue(good.get(1).contains("<Property name=\"Name\" value=\"billing.error\"/>"), good.get(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	void projectExplorerShowsTheEventsItemsAndOpensTheEventTypes() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Explorer");
		List<String> out = (List<String>) designer.call(JOBS, "explorer", "Explorer");
		assertTrue(out.get(0).contains("main.flow,") && out.get(0).contains("project.events,"), out.get(0));
		assertTrue(out.get(1).contains("Events,"), out.get(1));
		// Entries 2 and 3 are the titles of the editors opened from the explorer.
		assertEquals(List.of("Explorer [main.flow]", "EventTypeEditor"), out.subList(2, 4));
	}

	@Test
	void closingAProjectClosesItsFlowEditorBesideAnEditorOfAnOutsideFile() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Closing");
		// The notes file is written under the designer's area but outside any project;
		// createDirectories and writeString allow a rerun over existing files.
		Path notes = Files.writeString(Files.createDirectories(Designer.area("editor").resolve("outside")).resolve("notes.txt"), "notes");
		// Only the outside file's editor may remain once the project is closed.
		assertEquals(List.of("notes.txt"), designer.call(JOBS, "closeProjectBesideAnOutsideFile", "Closing", notes.toString()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void editJavaOfANodeOpensItsGeneratedClassOnceGenerated() throws Throwable {
		designer.call(JOBS, "newSpeechProject", "Java");
		List<String> out = (List<String>) designer.call(JOBS, "editNodeJava", "Java");
		// Messages are trimmed before comparing. The three attempts must fail before generation,
		// then open untitledForm1.java, then fail on the file's location.
		assertEquals(List.of("Unable to open editor: The code generator must be run before you can edit the Java class",
				"untitledForm1.java", "Unable to open editor: File is in an Invalid location, it must be in a language"),
				out.stream().map(String::trim).toList());
	}
}

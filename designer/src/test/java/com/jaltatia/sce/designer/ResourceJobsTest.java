/*
 * Checks resource jobs (copy and paste across projects, search, configurable variables, connector
 * enabling, code generation and validation) against one running workbench. Every step goes through
 * designer.call with a jobs class name, one of its methods and plain JDK arguments, and the result
 * is cast back to a list, map or string. start() makes project Alpha with a Lookup data node
 * holding FindCaller. The tests share that workbench and Alpha, and they add projects Beta, Gamma
 * and Delta to the same workspace.
 */
package com.jaltatia.sce.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Resource jobs in the running workbench, on speech projects made with the New Speech Project wizard: copy/paste
 * across projects, search, configurable variables, the Oceana services connector, the CTI, IC and Oceana
 * connectors (R9, R10, R14) enabled in a project, with CTI and IC items placed in a data node from its palette. Project
 * Alpha's main flow holds a Data node "Lookup" with the Oceana item "FindCaller", made as the palette makes it.
 */
class ResourceJobsTest {

	/**
	 * Jobs class whose static methods carry most of the steps below.
	 */
	private static final String JOBS = "com.jaltatia.sce.designer.jobs.ResourceJobs";

	/**
	 * Jobs class used to build a project and to read its generated Java and its markers.
	 */
	private static final String GENERATE = "com.jaltatia.sce.designer.jobs.GenerateJobs";

	/**
	 * Prefix of the Oceana ids: passed alone to enableConnector it names the connector, and with
	 * .findcustomerid it is the item type that addDataNode places.
	 */
	private static final String OCEANA = "com.jaltatia.sce.pdc.oceanaservices";

	/**
	 * One workbench for the whole class, started once before any test and closed after all of
	 * them, so each test sees the projects the others made.
	 */
	private static Designer designer;

	@BeforeAll
	static void start() throws Throwable {
		// The name given here is the folder under target/osgi-tests whose workspace the jar and
		// class-file checks in the Delta test read directly.
		designer = Designer.startPastLicence("resource-jobs");
		designer.call(JOBS, "closeDialogs");
		// speechProject answers with the name of the project it made; Alpha has to exist before
		// the data node can go into its main flow.
		assertEquals("Alpha", designer.call(JOBS, "speechProject", "Alpha"));
		// The arguments are project, flow, node name, item type and item name; FindCaller gets no
		// inputs, which the validation test relies on.
		designer.call(JOBS, "addDataNode", "Alpha", "main", "Lookup", OCEANA + ".findcustomerid", "FindCaller");
	}

	@AfterAll
	static void stop() throws Exception {
		designer.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void pastedSubflowNodeTakesItsSubflowToTheOtherProject() throws Throwable {
		// Billing gets its own data node and is referenced from main by GoBilling, so pasting
		// GoBilling has to bring Billing along.
		designer.call(JOBS, "newFlow", "Alpha", "Billing");
		designer.call(JOBS, "addDataNode", "Alpha", "Billing", "Charge", OCEANA + ".findcustomerid", "FindPayer");
		designer.call(JOBS, "addSubflowRef", "Alpha", "main", "GoBilling", "Billing");
		assertEquals("Beta", designer.call(JOBS, "speechProject", "Beta"));
		// The arguments are source project and flow, target project and flow, then the node names;
		// the answer lists the nodes pasted, with AppRoot first.
		List<String> pasted = (List<String>) designer.call(JOBS, "copyPaste", "Alpha", "main", "Beta", "main",
				new String[] { "GoBilling" });
		assertEquals(List.of("nodes: AppRoot GoBilling"), pasted);
		// Beta now has Billing.flow, and the FindPayer value in it shows that the file was copied
		// from Alpha.
		assertTrue(((String) designer.call(JOBS, "read", "Beta", "flow/Billing.flow")).contains("value=\"FindPayer\""));

		// a sub-flow of the same name in the target project is kept, not overwritten
		assertEquals("Gamma", designer.call(JOBS, "speechProject", "Gamma"));
		designer.call(JOBS, "newFlow", "Gamma", "Billing");
		pasted = (List<String>) designer.call(JOBS, "copyPaste", "Alpha", "main", "Gamma", "main", new String[] { "GoBilling" });
		assertEquals(List.of("nodes: AppRoot GoBilling"), pasted);
		// Gamma's own Billing.flow still reads empty, so the paste did not write the Alpha copy
		// over it.
		assertEquals("", designer.call(JOBS, "read", "Gamma", "flow/Billing.flow"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void searchPageFindsConnectorItemsByName() throws Throwable {
		// The lower-case pattern find* still matches FindCaller, and a hit is reported as
		// node/item.
		assertEquals(List.of("Lookup/FindCaller"), designer.call(JOBS, "search", "find*", "Oceana Services"));
		assertTrue(((List<String>) designer.call(JOBS, "search", "NoSuchName", "Oceana Services")).isEmpty());
	}

	/** The page offers only element types that its search finds in the flows' items (none for call flows). */
	@Test
	@SuppressWarnings("unchecked")
	void searchPageOffersTheTypesItsItemsReference() throws Throwable {
		// Sorting makes the check independent of the order in which the page lists its types.
		assertEquals(List.of("Oceana Services", "Variables"),
				((List<String>) designer.call(JOBS, "searchTypes")).stream().sorted().collect(Collectors.toList()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void unusedVariablesAreShownWithoutAnErrorDialog() throws Throwable {
		designer.call(JOBS, "closeDialogs");
		// With the pattern * and type Variables, entries come as the project and project/variable;
		// containsAll leaves room for other variables.
		List<String> shown = (List<String>) designer.call(JOBS, "searchUnused", "*", "Variables");
		assertTrue(shown.containsAll(List.of("Alpha", "Alpha/date", "Alpha/session")), shown.toString());
		// An empty dialog list means the search left no error dialog open.
		assertEquals(List.of(), designer.call(JOBS, "dialogs"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void configurableVariablesAreEditedCheckedAndExported() throws Throwable {
		// enabling Oceana services enables configurable variables and adds its own
		assertEquals("ENABLED", designer.call(JOBS, "enableConnector", "Alpha", OCEANA));
		// The answer gives the name and type of each variable of the asked types; enabling Oceana
		// adds this single admin variable.
		assertEquals(List.of("jaltatiaOceanaUseSecureConnection com.jaltatia.vp.adminVar"),
				designer.call(JOBS, "variables", "Alpha", new String[] { "com.jaltatia.vp.adminVar" }));
		assertTrue(((String) designer.call(JOBS, "read", "Alpha", "WEB-INF/web.xml"))
				.contains("<servlet-class>com.jaltatia.vp.admin.variables.runtime.AdminVariableInfo</servlet-class>"));

		designer.call(JOBS, "closeDialogs");
		// An Order ID of 3 is kept. The following -1 is refused and the value stays 3, and the
		// Illegal value dialog is checked below.
		assertEquals("3", designer.call(JOBS, "editAdminVar", "Alpha", "jaltatiaOceanaUseSecureConnection", "OrderID", "3"));
		assertEquals("3", designer.call(JOBS, "editAdminVar", "Alpha", "jaltatiaOceanaUseSecureConnection", "OrderID", "-1"));
		// The returned export text must carry the variable's name and its kept order of 3.
		String exported = (String) designer.call(JOBS, "exportAdminVars", "Alpha");
		assertTrue(exported.contains("<FieldName>jaltatiaOceanaUseSecureConnection</FieldName>")
				&& exported.contains("<FieldOrderID>3</FieldOrderID>"), exported);
		List<String> dialogs = (List<String>) designer.call(JOBS, "dialogs");
		assertTrue(dialogs.containsAll(List.of("Illegal value: The Order ID must be greater than or equal to zero.",
				"Orchestration Designer: Configurable variables has been exported into data/adminvarinfo.xml successfully.")),
				dialogs.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void ctiIcAndOceanaConnectorsEnabledMakeTheirVariablesJarsLifeCycleAndDataNodeItems() throws Throwable {
		// in the designer's Tomcat, whose libraries the project's build path names
		assertEquals(true, ((Map<String, Object>) designer.call("com.jaltatia.sce.designer.jobs.ProjectJobs", "newSpeechProject",
				"Delta", Designer.tomcatHome().toString())).get("finished"));
		assertEquals("ENABLED", designer.call(JOBS, "enableConnector", "Delta", "com.jaltatia.sce.cti.ui.ctiConnector"));
		assertEquals("ENABLED", designer.call(JOBS, "enableConnector", "Delta", "com.jaltatia.sce.ic.ui.icConnector"));
		assertEquals("ENABLED", designer.call(JOBS, "enableConnector", "Delta", OCEANA));
		// Only the CTI call info type and the IC connector are asked for: cticallinfo comes from
		// CTI, and vdu and vdu_cache come from IC.
		assertEquals(List.of("cticallinfo com.jaltatia.sce.callflow.ui.ctiCallInfo", "vdu com.jaltatia.sce.ic.ui.icConnector",
				"vdu_cache com.jaltatia.sce.ic.ui.icConnector"), designer.call(JOBS, "variables", "Delta",
				new String[] { "com.jaltatia.sce.callflow.ui.ctiCallInfo", "com.jaltatia.sce.ic.ui.icConnector" }));
		// A trailing dash-digits-dots suffix is stripped along with .jar, so both versioned and
		// unversioned jars reduce to bare names such as httpclient or cticonnector.
		List<String> jars = Files.list(Paths.get("target/osgi-tests/resource-jobs/workspace/Delta/WEB-INF/lib"))
				.map(p -> p.getFileName().toString().replaceAll("(-[0-9.]+)?\\.jar$", "")).collect(Collectors.toList());
		// Oceana's with the http client it calls
		assertTrue(jars.containsAll(List.of("cticonnector", "icconnector", "oceanaservices", "httpclient", "httpcore", "json")),
				jars.toString());
		// CTI and IC items from the data node's palette, their required properties set
		designer.call(JOBS, "placeItems", "Delta", "CallData", new String[][] {
				{ "Call Info", "Call ID Variable", "cticallinfo", "Call ID Variable Field", "callid" },
				{ "Hold", "Call Info Variable", "cticallinfo" }, { "Alarm", "Name", "Escalate", "Description", "Caller waits" } });
		// The generated sources come back keyed by their project path.
		Map<String, String> java = (Map<String, String>) designer.call(GENERATE, "build", "Delta");
		String start = java.get("WEB-INF/src/flow/Start.java");
		assertTrue(start.contains("result.add(\"com.jaltatia.sce.runtime.connectivity.cti.pdc.CTIConnectorInit\");")
				&& start.contains("result.add(\"com.jaltatia.sce.runtime.connectivity.ic.pdc.ICConnectorInit\");"), start);
		// Warning markers are allowed; any other marker left after the build fails the check.
		assertEquals(List.of(), ((List<String>) designer.call(GENERATE, "markers", "Delta")).stream()
				.filter(m -> !m.startsWith("com.jaltatia.sce.core.warnmarker")).collect(Collectors.toList()));
		String data = java.get("WEB-INF/src/flow/CallData.java");
		assertTrue(data.contains("CTIOpFactory.createCallInfoOperation(\"untitledCallInfo1\", mySession, callid1));")
				&& data.contains("CTIOpFactory.createHoldOperation(mySession, calldata1));")
				&& data.contains("new com.jaltatia.sce.runtime.connectivity.ic.Alarm(\"Escalate\", \"Caller waits\", false, "), data);
		// The class file in the workspace shows that the generated CallData source also compiled.
		assertTrue(Files.exists(Paths.get("target/osgi-tests/resource-jobs/workspace/Delta/WEB-INF/classes/flow/CallData.class")));
	}

	@Test
	void platformSettingsKeepParametersWithAValue() throws Throwable {
		// The answer is whether Add Variable is enabled, then the kept parameters as name|value;
		// entries.
		assertEquals(List.of("true", "vdn|4711;"), designer.call(JOBS, "platformSetting", "vdn", "4711"));
		// without a value, Add Variable stays disabled and nothing is added
		assertEquals(List.of("false", "vdn|4711;"), designer.call(JOBS, "platformSetting", "trunk", ""));
	}

	@Test
	@SuppressWarnings("unchecked")
	void oceanaItemsComeWithPaletteEntriesCodeAndValidation() throws Throwable {
		List<String> items = (List<String>) designer.call(JOBS, "connectorItems", OCEANA);
		// Each entry is an item's palette label followed by the code it generates; Oceana must
		// offer 11 of them.
		assertEquals(11, items.size(), items.toString());
		assertTrue(items.stream().anyMatch(i -> i.startsWith("Find Customer ID: ")
				&& i.contains("actions.add(new com.jaltatia.sce.pdc.oceanaservices.operations.FindCustomerId(")), items.toString());
		// FindCaller has none of its inputs
		List<String> problems = (List<String>) designer.call(JOBS, "validate", "Alpha", "main");
		assertTrue(problems.contains("At least one input (Email, Phone, External ID, AccountType & Account Id, Handle & Platform)"
				+ " must be supplied to Find Customer ID."), problems.toString());
		assertFalse(problems.isEmpty());
	}
}

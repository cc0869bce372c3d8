/*
 * Runs database operations in an embedded Tomcat against a PostgreSQL table called caller, which
 * is dropped and refilled once before all tests. The DbQuery subclasses are configured as
 * generated operations are, and each request names one of them. The data node servlet copies
 * request parameters into session variables, runs the named operation or a two-step DbTransaction,
 * and prints the name and balance variables. DbProxy answers the same classes as JavaScript
 * assignments. The tests share one table, and rows that one test inserts stay there for the tests
 * that follow.
 */
package com.jaltatia.sce.runtime.connectivity.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.ccxml.DbProxy;
import com.jaltatia.sce.runtime.test.DataNodeServlet;
import com.jaltatia.sce.runtime.test.EmbeddedTomcat;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.catalina.Context;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The database connector in a servlet container, on the PostgreSQL that
 * src/test/resources/start-postgres.sh starts (127.0.0.1, port PGTEST_PORT or 55432). The data source is a
 * container resource jdbc/ddtest and the context parameter dd.ds.ddtest names its user.
 */
class DbConnectorTest {

	/**
	 * The port comes from the PGTEST_PORT environment variable and falls back to 55432 when it is
	 * not set.
	 */
	static final String URL = "jdbc:postgresql://127.0.0.1:" + System.getenv().getOrDefault("PGTEST_PORT", "55432") + "/ddtest";
	/**
	 * These variables are copied from the request into the session on every data node request; a
	 * parameter that is missing becomes an empty string.
	 */
	static final String[] VARIABLES = { "minBalance", "name", "balance", "newId", "newName", "amount" };

	/**
	 * One container serves every test and is started in start() and stopped in stop().
	 */
	static EmbeddedTomcat tomcat;

	/** A select as the designer generates it: the callers whose balance exceeds minBalance. */
	public static class SelectCallers extends DbQuery {
		/**
		 * The two addParameter calls map the result columns to the name and balance variables. The
		 * where parameter binds minBalance to the single placeholder.
		 */
		public SelectCallers(IRuntimeSession mySession) {
			super(mySession);
			setDataSourceName("jdbc/ddtest");
			setOperation(OPERATION_SELECT);
			setSQLQuery("SELECT name, balance FROM caller WHERE balance > ? ORDER BY id");
			addParameter(new DbQueryParam("name", 3, Types.VARCHAR, "name"));
			addParameter(new DbQueryParam("balance", 3, Types.INTEGER, "balance"));
			addWhereParameter(new DbQueryParam("balance", 1, Types.INTEGER, "minBalance"));
		}
	}

	/**
	 * Inserts a row whose id and name come from newId and newName; its balance always starts at 0.
	 */
	public static class InsertCaller extends DbQuery {
		public InsertCaller(IRuntimeSession mySession) {
			super(mySession);
			setDataSourceName("jdbc/ddtest");
			setOperation(OPERATION_INSERT);
			setSQLQuery("INSERT INTO caller (id, name, balance) VALUES (?, ?, 0)");
			addParameter(new DbQueryParam("id", 1, Types.INTEGER, "newId"));
			addParameter(new DbQueryParam("name", 1, Types.VARCHAR, "newName"));
		}
	}

	/**
	 * Adds amount to the balance of the row whose id is newId; the set value fills the first
	 * placeholder and the where value the second.
	 */
	public static class CreditCaller extends DbQuery {
		public CreditCaller(IRuntimeSession mySession) {
			super(mySession);
			setDataSourceName("jdbc/ddtest");
			setOperation(OPERATION_UPDATE);
			setSQLQuery("UPDATE caller SET balance = balance + ? WHERE id = ?");
			addParameter(new DbQueryParam("balance", 1, Types.INTEGER, "amount"));
			addWhereParameter(new DbQueryParam("id", 1, Types.INTEGER, "newId"));
		}
	}

	/**
	 * Identical to SelectCallers except for a data source name that is not bound in the container.
	 */
	public static class SelectFromUnknownSource extends SelectCallers {
		public SelectFromUnknownSource(IRuntimeSession mySession) {
			super(mySession);
			setDataSourceName("jdbc/nosuchdb");
		}
	}

	/** No operation: a request naming it must fail before it is made. */
	public static class NotAQuery {
		/**
		 * The constructor sets this flag, so a test can tell whether any instance was ever
		 * created.
		 */
		static boolean made;

		public NotAQuery(IRuntimeSession mySession) {
			made = true;
		}
	}

	/**
	 * Runs operations as a flow's data node does: in the caller's session, on the flow's variables
	 * (set from the request), then writes the variables back.
	 */
	public static class DataNode extends DataNodeServlet {
		/**
		 * Builds the session variables from the request, runs one action and prints "name=" and
		 * "balance=" each followed by the collection's entries, each entry ending in ";". The two
		 * groups are separated by a space, as in "name=Bob;Cid; balance=20;30; ".
		 */
		protected void run(HttpServletRequest request, SCESession mySession, PrintWriter out) throws Exception {
			for (String v : VARIABLES) {
				String value = request.getParameter(v);
				mySession.putVariable(SimpleVariable.createSimpleVariable(v, value == null ? "" : value, null, mySession, false, false));
			}
			String op = request.getParameter("op");
			IExecutable action;
			// transaction inserts newId and then credits it. transactionTwice inserts the same
			// newId twice, so the second insert breaks the primary key.
			if (op.equals("transaction") || op.equals("transactionTwice")) {
				DbTransaction transaction = new DbTransaction(mySession);
				transaction.addOperation(new InsertCaller(mySession));
				transaction.addOperation(op.equals("transaction") ? new CreditCaller(mySession) : new InsertCaller(mySession));
				action = transaction;
			} else {
				// Any other op is taken as a class name and built through its constructor that
				// takes the session.
				action = (IExecutable) Class.forName(op).getConstructor(IRuntimeSession.class).newInstance(mySession);
			}
			action.execute();
			for (String v : new String[] { "name", "balance" }) {
				IVariable var = mySession.getVariable(v);
				out.print(v + "=");
				// A variable that is not a collection prints nothing after its "=".
				if (var.isCollection()) {
					ICollection collection = var.getCollection();
					// The reset moves reading back to the first row; each next() then moves the
					// variable to the following row, which getSimpleVariable returns.
					collection.reset();
					while (collection.hasMore()) {
						collection.next();
						out.print(var.getSimpleVariable().getStringValue() + ";");
					}
				}
				out.print(" ");
			}
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Three rows with balances 10, 20 and 30 and ids 1 to 3 are the state every test expects
		// first.
		sql("DROP TABLE IF EXISTS caller",
				"CREATE TABLE caller (id INT PRIMARY KEY, name VARCHAR(40), balance INT)",
				"INSERT INTO caller VALUES (1, 'Ann', 10), (2, 'Bob', 20), (3, 'Cid', 30)");

		tomcat = new EmbeddedTomcat();
		// Naming must be on for the jdbc/ddtest resource below to be found by lookup.
		tomcat.enableNaming();
		Context ctx = tomcat.addContext("/app");
		ContextResource ds = new ContextResource();
		ds.setName("jdbc/ddtest");
		ds.setType(DataSource.class.getName());
		ds.setProperty("driverClassName", "org.postgresql.Driver");
		ds.setProperty("url", URL);
		ds.setProperty("username", "ddtest");
		ds.setProperty("password", "ddtest");
		ctx.getNamingResources().addResource(ds);
		// The context parameter is keyed by the data source name after "jdbc/" and holds the
		// database user.
		ctx.addParameter("dd.ds.ddtest", "ddtest");
		// DbProxy is served at /app/DbProxy and the data node at /app/data.
		EmbeddedTomcat.map(ctx, "DbProxy", new DbProxy());
		EmbeddedTomcat.map(ctx, "data", new DataNode());
		tomcat.start("/app");
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	void selectFillsTheVariablesWithOneEntryPerRow() throws Exception {
		// With minBalance 15, only rows 2 and 3 qualify, and they come out in id order.
		assertEquals("name=Bob;Cid; balance=20;30; ", tomcat.get("data?op=" + SelectCallers.class.getName() + "&minBalance=15"));
	}

	@Test
	void ccxmlProxyAnswersTheRowsAsJavaScript() throws Exception {
		String answer = tomcat.get("DbProxy?classname=" + SelectCallers.class.getName() + "&minBalance=15");
		// The proxy writes one indexed array element per row, each on its own line.
		assertTrue(answer.contains("name[0] = \"Bob\";\nname[1] = \"Cid\";"), answer);
		assertTrue(answer.contains("balance[0] = \"20\";\nbalance[1] = \"30\";"), answer);
		assertTrue(answer.contains("dbResult = \"OKAY\";"), answer);
	}

	@Test
	void transactionCommitsAllOperationsOrNone() throws Exception {
		// Row 7 is inserted with balance 0 and credited 5, so it reads back as balance 5.
		tomcat.get("data?op=transaction&newId=7&newName=Dee&amount=5");
		assertEquals("Dee 5", row(7));

		// the second insert repeats the key: the first one is rolled back with it
		String answer = tomcat.get("data?op=transactionTwice&newId=8&newName=Eve");
		// The error text comes back as the servlet's answer instead of the printed variables.
		assertTrue(answer.startsWith("error: Error executing sql; rollback all previous changes"), answer);
		// No row 8 exists, which shows that the first insert did not survive the failure of the
		// second.
		assertEquals(null, row(8));
	}

	@Test
	void unknownDataSourceIsANamingError() throws Exception {
		// The data node reports the unbound name as a naming error, while the proxy only sets
		// dbResult to FAIL.
		String answer = tomcat.get("data?op=" + SelectFromUnknownSource.class.getName() + "&minBalance=15");
		assertTrue(answer.startsWith("error: Naming Error on Database execution:"), answer);
		answer = tomcat.get("DbProxy?classname=" + SelectFromUnknownSource.class.getName() + "&minBalance=15");
		assertTrue(answer.contains("dbResult = \"FAIL\";"), answer);
	}

	@Test
	void ccxmlProxyMakesNoObjectOfAClassThatIsNoQuery() throws Exception {
		// The proxy must refuse the class without calling its constructor, which the flag below
		// confirms.
		String answer = tomcat.get("DbProxy?classname=" + NotAQuery.class.getName());
		assertTrue(answer.contains("dbResult = \"FAIL\";"), answer);
		assertFalse(NotAQuery.made);
	}

	@Test
	void ccxmlProxyEscapesAQuoteInARow() throws Exception {
		// Row 9 has balance 0, and minBalance -1 selects every row, including it.
		sql("INSERT INTO caller VALUES (9, 'Ann \"Nan\" Lee', 0)");
		String answer = tomcat.get("DbProxy?classname=" + SelectCallers.class.getName() + "&minBalance=-1");
		// Each double quote in the value must come back preceded by a backslash.
		assertTrue(answer.contains("] = \"Ann \\\"Nan\\\" Lee\";"), answer);
	}

	/**
	 * Runs the statements in order on one connection with plain DriverManager access, outside the
	 * container.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ddtest", "ddtest"); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	/**
	 * Returns "name balance" for the row with this id, or null when there is no such row.
	 */
	static String row(int id) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ddtest", "ddtest");
				PreparedStatement s = c.prepareStatement("SELECT name, balance FROM caller WHERE id = ?")) {
			s.setInt(1, id);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) + " " + rs.getInt(2) : null;
			}
		}
	}
}

/*
 * Runs one configured SQL select, insert, update, delete or stored-procedure call for a runtime
 * session. Statement parameters are bound from session variables, and results are written back
 * into session variables. execute() opens a database, either from custom connection properties or
 * from a JNDI datasource whose credentials come from a session parameter. It hands that database
 * to executeSQL, and if that reports failure it walks a failover list of datasource names.
 * executeSQL chains getStatement, setStatementParameters and executeStatement, then records the
 * elapsed time and closes the statement and database. executeStatement first sizes per-variable
 * collections in initVariables, copies rows or out parameters into them, and finally rewinds them
 * with resetVariableCollections.
 */
package com.jaltatia.sce.runtime.connectivity.db;

import com.jaltatia.ade.common.utils.crypto.Base64Encoder;
import com.jaltatia.sce.runtime.jdbc.Database;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Holds one query's SQL text, operation code, ordered parameters, where parameters and optional
 * custom connection. The fields iVariables, ParamNamesByOrdinal and varMap are rebuilt or cleared
 * during each execution, so they are shared by every run on the same instance.
 */
public class DbQuery extends Debugging implements IExecutable, IDbQueryConstants {
	
	/**
	 * Splits a JNDI name at its last occurrence, so "jdbc/db" yields "db" in
	 * getUnQualifiedJNDIName.
	 */
	public static final String NAME_CONTEXT_SEPARATOR = "/";
	
	protected IRuntimeSession mySession;
	/**
	 * JNDI name passed to new Database(...). Its unqualified part is the key for both the DBParam
	 * credentials parameter and the DBFailover parameter.
	 */
	protected String dataSourceName; 
	
	private String sqlQuery;
	private String dbObjectName;
	/**
	 * Keyed by parameter name. Insertion order fixes the placeholder indices for insert, update
	 * and call, and the ordinal order built in initVariables. Putting an existing name again
	 * replaces the parameter but keeps its original position.
	 */
	private LinkedHashMap<String, DbQueryParam> parameters;  
	/**
	 * Bound after the parameters map for UPDATE, and alone for SELECT and DELETE. Duplicates are
	 * kept because this is a list.
	 */
	private ArrayList<DbQueryParam> whereParameters;
	/**
	 * Expected to be one of the OPERATION_* constants. Any other value makes getStatement return
	 * null and leaves every parameter and result step doing nothing.
	 */
	private int operation;
	private int returnType;

	/**
	 * Slot i receives result column i+1 in setVariableValuesFromSelect. It is filled by
	 * initVariables and rewound by resetVariableCollections.
	 */
	private IVariable[] iVariables; // to store variables when needed
	/**
	 * Cleared for each result row, so every complex variable touched in that row has its
	 * collection appended exactly once, after all its fields are set.
	 */
	private HashMap<IVariable, IVariable> varMap = new HashMap<IVariable, IVariable>(); // to maintain unique list of
									// variables
	
	private List<String> ParamNamesByOrdinal;
	/**
	 * When non-null, execute opens the database from these properties and skips the datasource
	 * credential lookup.
	 */
	private Database.ConnectionProperties connProperties;
	
	// By default, the temp file creation for BLOB is turned on.
	private boolean createTempFileForBLOB = true;
	
	/**
	 * Extension appended to temp file names built in setValue. A null value means no extension.
	 */
	private String fileTypeForBLOB = "wav";
	
	/**
	 * Both parameter containers start empty. The SQL text, operation and datasource are supplied
	 * later through the setters.
	 */
	public DbQuery(IRuntimeSession mySession) {
		this.mySession = mySession;
		this.parameters = new LinkedHashMap<String, DbQueryParam>();
		this.whereParameters = new ArrayList<DbQueryParam>();
	}
	
	/**
	 * With custom connection properties, Database.open returns an already-open database and param
	 * stays null, so executeSQL does not reopen it. Otherwise the credentials string is read from
	 * a session parameter named after the unqualified datasource name and parsed by DBParam. Each
	 * failover attempt rebuilds both the database and param before calling executeSQL again.
	 */
	public void execute() {
		if (mySession.isTraceEnabled()) {
			mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
					"Executing DB statement : [" +getSQLQuery()+"]");
		}		

		Database database = null;
		DBParam param = null;

		try {
			if (connProperties != null) {
				database = Database.open(connProperties);
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
							"Using custom connection: ["+connProperties.getDriver()+"|"
							+connProperties.getUrl()+"]");
				}
			} else {
				// A JNDI datasource is used only when no custom connection is set. For "jdbc/db",
				// the credentials come from the session parameter whose name DBParam derives from
				// "db".
				database = new Database(this.getDataSourceName());
				// get the param
				String paramName = DBParam.getParamName(this
						.getUnQualifiedJNDIName(this.getDataSourceName()));
				String data = mySession.getParameter(paramName);
				if (data == null) {
					mySession
							.throwRTException("Error getting datasource information. Check to see that a datasource has been configured");
				}
				param = new DBParam(data);
			}

		} catch (NamingException e) {
			mySession.throwRTException("Naming Error on Database execution:", e);
		} catch (ClassNotFoundException e) {
			mySession
					.throwRTException("Problem opening database connection via custom connection string:"
							+ e);
		} catch (SQLException e) {
			mySession
					.throwRTException("Problem opening database connection via custom connection string:"
							+ e);
		}

		// executeSQL returns false when execution or closing failed and a failover parameter
		// exists. The failover list is then read from the session parameter that DBFailover names
		// after the unqualified datasource name.
		if (!executeSQL(database, param)) {
			// If execution failed, go through all the failover schemes.
			// Get the failover params
			String paramName = DBFailover
					.getParamName(this
							.getUnQualifiedJNDIName(this.getDataSourceName()));
			String paramValue = mySession.getParameter(paramName);

			if (paramValue == null || paramValue.equals("")) {
				// no failover as well as the execution failed.
				mySession.throwRTException("Database exceution failed. No failover configured.");
			} else {
				// Each failover entry is a bare name. It is prefixed with "jdbc/" for the JNDI
				// lookup, while its credentials parameter is keyed by the bare name.
				DBFailover dbFailoverDataSources = new DBFailover(paramValue);
				boolean success = false;

				while (dbFailoverDataSources.hasNext()) {
					try {
						String dataSourceName = (String) dbFailoverDataSources
								.next();
						if (mySession.isTraceEnabled()) {
							mySession
									.getTraceOutput()
									.writeln(
											ITraceInfo.TRACE_LEVEL_DEBUG,
											"Execution fails over to data source - "
													+ dataSourceName);
						}
						database = new Database("jdbc/" + dataSourceName);
						// get the param
						paramName = DBParam.getParamName(dataSourceName);
						String data = mySession.getParameter(paramName);
						if (data == null) {
							mySession
									.throwRTException("Error getting datasource information. Check to see that a datasource has been configured");
						}
						param = new DBParam(data);
					} catch (NamingException e) {
						mySession.throwRTException(
								"Naming Error on Database execution:", e);
					}

					// The first datasource that executes successfully ends the loop. If the list
					// runs out without success, a runtime error is reported.
					if (executeSQL(database, param)) {
						success = true;
						break;
					}
				}
				if (!success) {
					mySession.throwRTException("Database exceution failed. Failovers attempted.");
				}
			}
		}
	}

	/**
	 * Runs on a database the caller already opened, without failover, timing or closing the
	 * database. Only the statement is closed, and SQLExceptions propagate to the caller.
	 */
	public void execute(Database database) throws SQLException {
		PreparedStatement statement = null;

		statement = getStatement(database);

		try {

			setStatementParameters(statement);

			if ( mySession.isTraceEnabled() ) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
						"Executing DB statement : [" + sqlQuery + "]");
			}

			executeStatement(statement);

		} finally {
			if( statement != null )
				statement.close();
		}
	}

	/*
	 * This method takes all the sql parameters and executes the sql statement.
	 * Writes the variable values back to the variables.
	 *  
	 */
	private boolean executeSQL(Database database, DBParam param) {

		// Starts true and is cleared either when execution throws or when closing the statement or
		// database throws.
		boolean success = true; // flag to indicate if we successfully executed
								// the sql
		long start = System.currentTimeMillis();		
		PreparedStatement statement = null;

		try {
			
			// param is null when the custom-connection path already opened the database. An empty
			// user name opens without credentials; otherwise the user and password from DBParam
			// are used.
			if (param != null) {
				// try the main datasource
				String user = param.getUser();
				String password = param.getPassword();

				if (user.length() > 0) { // we got a username
					// open the jdbc connection
					database.open(user, password);
				} else
					database.open();
			}

			// get the statement based on the form of the command
			statement = getStatement(database);

			// set the parameters
			setStatementParameters(statement);

			// execute the statement
			executeStatement(statement);
		
		} catch (Exception e) {
		

			// execution failed - return the false
			String paramName = DBFailover.getParamName(this.getUnQualifiedJNDIName(this.getDataSourceName()));
			
			// If execution failed, go through all the failover schemes.
			// Get the failover params
			String paramValue = mySession.getParameter(paramName);
			
			// Any exception in open, prepare, bind or execute lands here. With no failover
			// parameter it becomes a runtime error carrying the cause; with one, it is traced and
			// false is returned so execute can try the failover datasources.
			if (paramValue == null || paramValue.equals("")) {
				// no failover as well as the execution failed.
				mySession.throwRTException("No failover configuration", e);
			}
			if (mySession.isTraceEnabled() ) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, 
						"Error executing sql. Exception : " + e);									
			}

			success = false;

		} finally {
			// Runs on success and failure alike. The elapsed milliseconds go to the performance
			// tracker under a fixed key for the current location, and then the statement and
			// database are closed. As a result, every executeSQL call uses its own connection for
			// exactly one statement.
			long stop = System.currentTimeMillis();

			// Apply the operation that was just performed to the general DB performance number.
			IPerformanceTracker tracker = mySession.getPerformanceTracker();				
			if (tracker != null)
				tracker.update("_jaltatia-dbop", (stop - start), 
						mySession.getCurrentLocationId());
			
			try {
				if(statement!=null)
					statement.close();
				if (database != null) 
					database.close();
			} catch (SQLException sqle) {
				if( mySession.isTraceEnabled() )
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, 
							"Error closing database connection. Exception : " + sqle);
				// A close failure also returns false, which sends execute into failover even if
				// the statement itself had already run.
				success = false;
			}			
		}

		return success;
	}	

	/**
	 * Gets the unqualified portion of the JNDI name. <br>
	 * <ul>
	 * <li>jdbc/db --> db</li>
	 * <li>jdbc/emaildb --> emaildb</li>
	 * </ul>
	 * 
	 * @param jndiName the JNDI name whose unqualified name is desired.
	 * @return the unqualified name.
	 */
	public static String getUnQualifiedJNDIName(String jndiName) {
		// lastIndexOf picks the final separator, so "jdbc/emaildb" gives index 4 and returns
		// "emaildb", and "a/b/c" returns "c". A name without "/" is returned unchanged.
		int occurrenceOfNameContextSeparator = jndiName.lastIndexOf(NAME_CONTEXT_SEPARATOR);
		
		if (occurrenceOfNameContextSeparator != -1)
			return jndiName.substring(occurrenceOfNameContextSeparator + 1);
			
		return jndiName;
	}
	
	private PreparedStatement getStatement(Database database) throws SQLException {
		
		PreparedStatement statement = null;
		String query = this.getSQLQuery();
		// SELECT inside an open transaction, on a driver that supports it, gets " FOR UPDATE"
		// appended. It then falls through to share prepared-statement creation with UPDATE, DELETE
		// and INSERT. CALL builds a callable statement from the unmodified SQL text.
		switch (operation) {
		case OPERATION_SELECT:
			// if we are inside a transaction and if this select needs to be in
			// a transaction - we append the 'for update' to the statement
			if (database.isTransactionOpen() 
					&& database.getMetaData().supportsSelectForUpdate())
				query = query + " FOR UPDATE";
		
		// SELECT has no break, so it reaches here with its possibly extended query.
		case OPERATION_UPDATE:
		case OPERATION_DELETE:
		case OPERATION_INSERT:

			statement = database.getPreparedStatement(query);
			break;

		case OPERATION_CALL:
			statement = database.getCallableStatement(this.getSQLQuery());
			break;

		default:
			break;
		
		}		
		
		return statement;
	}	
	
	/**
	 * Hook run just before execution, with all parameters already bound and out parameters
	 * registered. The default does nothing.
	 */
	protected void updateBeforeExecute(PreparedStatement statement) throws SQLException {
	}	

	
	private void executeStatement(PreparedStatement statement) throws SQLException {

		updateBeforeExecute(statement);
		
		ResultSet rs = null; // to store select results
		int rowsAffected = 0;
		
		// Collections must exist on the target variables before any row is copied into them.
		initVariables();

		try {
			switch (operation) {
			case OPERATION_SELECT:
				rs = statement.executeQuery();
				setVariableValuesFromSelect(rs);
				break;
				
			case OPERATION_UPDATE:
			case OPERATION_DELETE: 
			case OPERATION_INSERT: 
				rowsAffected = statement.executeUpdate();
				if( mySession.isTraceEnabled() ) {
					mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
							"Rows affected : [" + rowsAffected + "]" );
				}
				break;
	
			// execute() returns true when the first result is a result set. Each loop pass copies
			// a result set through setVariableValuesFromResultSet, or passes an update count to
			// setReturnValue. The loop continues while getMoreResults reports another result set.
			// Out parameters are read only after the results have been consumed.
			case OPERATION_CALL:
					CallableStatement callable = (CallableStatement) statement;
					boolean results = callable.execute();
					
					rowsAffected = 0;
					
					do {
						if (results) {
							rs = statement.getResultSet();							
							setVariableValuesFromResultSet(rs);
						} else {
							rowsAffected = statement.getUpdateCount();
							setReturnValue(rowsAffected);
							if ( rowsAffected >= 0 && mySession.isTraceEnabled() )
								mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,
										"Rows affected : [" + rowsAffected + "]" );							
						}

						results = statement.getMoreResults();
					} while (results);

					setVariableValuesFromCallOutParameters(callable);
				break;

			default:
				break;	
			}
		} finally {
			// Only the result set held in rs at this point is closed here. A close failure becomes
			// a runtime error.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					mySession.throwRTException("SQL Error closing result set:", e);
				}
			}
		}
		// Rewinds the result collections so readers start at the first entry. It is reached only
		// when nothing above threw.
		resetVariableCollections();
	}	
	
	
	/**
	 * Placeholder numbering starts at 1 and follows each operation's own order. For example,
	 * UPDATE with parameters a and b and where parameter w binds a to 1, b to 2 and w to 3. INSERT
	 * binds only the parameters map, and SELECT and DELETE bind only the where list.
	 */
	private void setStatementParameters(PreparedStatement statement) throws SQLException {

		int index = 1;
		
		switch (operation) {
		case OPERATION_SELECT:
			index = 1;
			for (Iterator iterator = whereParameters.iterator(); iterator
				.hasNext();) {
			
				DbQueryParam parameter = (DbQueryParam) iterator.next();
				setSQLParameter(statement, parameter, index++);
			}				
			break;
			
		case OPERATION_UPDATE:
			
			index = 1;
			for (Iterator iterator = parameters.values().iterator(); iterator
					.hasNext();) {
				
				DbQueryParam parameter = (DbQueryParam) iterator.next();
				
				setSQLParameter(statement, parameter, index++);
			}

			for (Iterator iterator = whereParameters.iterator(); iterator
				.hasNext();) {
			
				DbQueryParam parameter = (DbQueryParam) iterator.next();
				setSQLParameter(statement, parameter, index++);
			}				
			
			break;

		case OPERATION_DELETE:
			
			index = 1;
			for (Iterator iterator = whereParameters.iterator(); iterator
					.hasNext();) {
				
				DbQueryParam parameter = (DbQueryParam) iterator.next();
				setSQLParameter(statement, parameter, index++);
			}				
			
			break;			
			
		case OPERATION_INSERT:
			index = 1;
			for (Iterator iterator = parameters.values().iterator(); iterator
					.hasNext();) {
				DbQueryParam parameter = (DbQueryParam) iterator.next();
				setSQLParameter(statement, parameter, index++);
			}
			break;

		// Every parameter except DbQueryReturnResultSet consumes one index, including types the
		// inner switch ignores. For example, [p1 type 1, r DbQueryReturnResultSet, p2 type 3] puts
		// p1 at 1 and p2 at 2. setVariableValuesFromCallOutParameters walks the parameters the
		// same way, so the indices match.
		case OPERATION_CALL:
			index = 1;
			for (Iterator iterator = parameters.values().iterator(); iterator
					.hasNext();) {
				DbQueryParam parameter = (DbQueryParam) iterator.next();
				// ignore the parameters that are not input or output/
				// input-output
				// but not the result set . Cursor parameter should be set
				// already before callout in this case.
				if (parameter instanceof DbQueryReturnResultSet)
					continue;

				String sqlType = parameter.getSqlType();
				switch (parameter.getParamType()) {
				// Type 1 is only bound as a value.
				case 1:
					setSQLParameter(statement, parameter, index);
					break;

				// Types 3 and 5 are only registered as outputs with their JDBC type. No SQL type
				// name is used for them.
				case 3:
				case 5:
					((CallableStatement) statement).registerOutParameter(index,
							parameter.getParamDataType());
					break;

				// Type 2 is bound and also registered. A non-empty SQL type name is passed for
				// named or user-defined types.
				case 2: {
					setSQLParameter(statement, parameter, index);
					if (sqlType != null && sqlType.length() > 0)
						((CallableStatement) statement).registerOutParameter(
								index, parameter.getParamDataType(), sqlType);
					else
						((CallableStatement) statement).registerOutParameter(
								index, parameter.getParamDataType());
				}
					break;

				// Type 4 is registered as output only, with the same optional SQL type name
				// handling as type 2.
				case 4: {
					if (sqlType != null && sqlType.length() > 0)
						((CallableStatement) statement).registerOutParameter(
								index, parameter.getParamDataType(), sqlType);
					else
						((CallableStatement) statement).registerOutParameter(
								index, parameter.getParamDataType());
				}
					break;

				default:
					break;
				}
				index++;
			}
			break;

		default:
			break;		
		}
	}	
	

	/**
	 * The variable field is resolved from the parameter's variable name, then the checks run in
	 * order. ARRAY parameters are left unbound. The sentinel string "__DD_NULL" binds SQL NULL for
	 * any type. An empty string binds NULL for every type except CHAR, VARCHAR and LONGVARCHAR,
	 * which keep the empty string. Types not listed in the switch are left unbound.
	 */
	private void setSQLParameter(PreparedStatement statement, DbQueryParam parameter, int index) {
	
		// get the value from the session
		VariableName varName = new VariableName(parameter.getVariableName());
		IVariableField var = mySession.getVariableField(varName);
		
		try {
			if (parameter.getParamDataType() == Types.ARRAY) {
				// do nothing for arrays
				return;
			}
			if ( var.getStringValue().equals("__DD_NULL") ) {
				statement.setNull(index,  parameter.getParamDataType());
				return;
			}
			if ( parameter.getParamDataType() != Types.CHAR
					 && parameter.getParamDataType() != Types.VARCHAR 
					 && parameter.getParamDataType() != Types.LONGVARCHAR 
					 && "".equals(var.getStringValue()) ) {
				statement.setNull(index,  parameter.getParamDataType());
				return;
			}
			
			switch (parameter.getParamDataType()) {
				case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR:
					statement.setString(index, var.getStringValue());
					break;
					
				case Types.BIT:case Types.BOOLEAN:
					statement.setBoolean(index, var.getBooleanValue());
					break;
					
				case Types.TINYINT:
					statement.setByte(index, var.getByteValue());
					break;
					
				case Types.BIGINT:
					statement.setLong(index, var.getLongValue());
					break;
					
					
				case Types.BLOB: case Types.BINARY: case Types.LONGVARBINARY:
				{
					if(mySession.isTraceEnabled()) {
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
								"Need to read bytes from path/file/input stream into the variable." );
					}
					
					Object value = var.getObjectValue();
					
					byte[] bytes = null;
					
					if (value instanceof String) {
						
						String strValue = (String)value;
						if(strValue.startsWith("http://") || 
								strValue.startsWith("https://") ||
								strValue.startsWith("ftp://") ||
								strValue.startsWith("file://")) {
							
							// OK it is a URL -- process that now
							try {
								URL remoteURL = new URL( strValue );
								URLConnection conn = remoteURL.openConnection();
								InputStream is = conn.getInputStream();
								// The stream replaces the string so that the InputStream branch
								// below reads it.
								value = is;
							} catch (MalformedURLException e) {
								mySession.throwRTException(
										"Bad URL when reading  - " + strValue, e);
							} catch (IOException e) {
								mySession.throwRTException(
										"Problem reading remote file via URL  - " + strValue, e);
							}							
						} else {
							// OK it is project-relative URL type file name
							// lets get the file
							File file = new File(mySession.getProjectDirectory() +
									File.separator + strValue);
							value = file;
						}
					}
					
					if (value instanceof InputStream) {
						// lets read the file now
						InputStream is = (InputStream)value;
						if(mySession.isTraceEnabled()) {
							mySession.getTraceOutput().writeln(
									ITraceInfo.TRACE_LEVEL_DEBUG, "Read bytes from input stream - "
									+ is );								
						}
						try {
							bytes = getBytesFromInputStream(is);
						} catch (IOException e) {
							mySession.throwRTException("Error reading bytes from input stream.", e);
						}
					}
					
					if (value instanceof File) {
						File file = (File)value;						
						if(mySession.isTraceEnabled()) {
							mySession.getTraceOutput().writeln(
									ITraceInfo.TRACE_LEVEL_DEBUG, "read file - " + file.getName());								
						}
						long len = file.length();
						// Byte arrays are indexed by int, so a file longer than Integer.MAX_VALUE
						// cannot be held and is reported instead.
						if(len > Integer.MAX_VALUE) {
							mySession.throwRTException(
									"File is too large to store into database - over 2GB.");
						}
						bytes = new byte[(int)len];
						int offset = 0;
					    int numRead = 0;
					    InputStream is = null;
					    try {
					    	is = new FileInputStream(file);
					    // read may return fewer bytes than requested, so the loop keeps filling
					    // from offset until the array is full or the stream ends. Ending early
					    // leaves offset short, which is then reported as an incomplete read.
					    while (offset < bytes.length
					           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
					        offset += numRead;
					    }
					    } catch (FileNotFoundException e) {
							mySession.throwRTException("Error reading file - " + file.getName(), e);
						} catch (IOException e) {
							mySession.throwRTException("Error reading file - " + file.getName(), e);
						} finally {
							if(is != null) {
								try {is.close(); } catch(IOException e) {}
							}
						}
					    if (offset < bytes.length) {
							mySession.throwRTException("Error reading the complete file - " + file.getName());
						}
					}
					
					statement.setBytes(index, bytes);										
				}
				break;
					
					
							
				case Types.INTEGER:
					statement.setInt(index, var.getIntValue());
					break;
					
				case Types.SMALLINT:
					statement.setShort(index, var.getShortValue());
					break;
					
				case Types.DOUBLE:
				case Types.FLOAT:
					statement.setDouble(index, var.getDoubleValue());
					break;
					
				case Types.REAL:
					statement.setFloat(index, var.getFloatValue());
					break;

				case Types.DECIMAL:
				case Types.NUMERIC:
				{
					// The default locale's decimal separator selects the binding. Where that
					// separator is '.', "12.5" is parsed to 12.5 and bound as BigDecimal 12.5,
					// while "42" has no separator and is bound with setLong(42).
					char decimalSign = new DecimalFormatSymbols().getDecimalSeparator();
					if ( var.getStringValue().indexOf(decimalSign) > -1 ) {
						double value = 0;
						try {
							value = NumberFormat.getInstance().parse(var.getStringValue()).doubleValue();
						} catch (ParseException e) {
							mySession.throwRTException("Problem converting numeric variable value - " + var.getStringValue());
						}
						BigDecimal bigDecimal = BigDecimal.valueOf(value);
						statement.setBigDecimal(index, bigDecimal);
					}
					else {
						statement.setLong(index, var.getLongValue());
					}
				}
				break;

				case Types.TIMESTAMP:
				case Types.DATE:
				{
					// A Date object is converted directly. A string is tried against the locale's
					// short date-and-time format, then its short date format, then the JDBC form
					// yyyy-mm-dd hh:mm:ss. If all three fail, a SQLException carrying all three
					// errors goes to the handler below. DATE columns are also bound as Timestamp.
					Object dateValue = var.getObjectValue();
					
					Timestamp timeStamp = null;
					
					if( dateValue instanceof Date) {
						timeStamp = new Timestamp(((Date)dateValue).getTime());
					} else {
						String dateStrValue = var.getStringValue();
						try {
							DateFormat dtf = DateFormat.getInstance();
							timeStamp = new Timestamp(dtf.parse(dateStrValue).getTime());
						} catch(Exception ex) {
							try {
								DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
								timeStamp = new Timestamp(df.parse(dateStrValue).getTime());
							} catch(Exception ex1) {
								try {
									timeStamp = Timestamp.valueOf(dateStrValue);
								} catch(Exception ex2) {
									throw new SQLException(
									"The expected date/time value must be either in the short format "
									+ "of your locale (i.e mm/dd/yyy or mm/dd/yyyy hh:mm tt for the US region) or in SQL date format"
									+ " (i.e yyyy-mm-dd hh:mm:ss tt). (" + ex + "\n" + ex1 + "\n" + ex2 + ")");													
								}
							}
						}
					}
					statement.setTimestamp(index, timeStamp);
				}
				break;

				case Types.TIME:
				{
					// A Date object is converted directly; otherwise the string must be in
					// hh:mm:ss form for Time.valueOf.
					Time time = null;
					Object timeValue = var.getObjectValue();
					if( timeValue instanceof Date ) {
						time = new Time(((Date)timeValue).getTime());
					} else {
						time = Time.valueOf(var.getStringValue());
					}
					statement.setTime(index, time);
				}
				break;

				default:
					break;
			}
		} catch( SQLException sqle) {
			// Every SQLException raised while binding, including the date-format one above,
			// becomes a runtime error with its cause.
			mySession.throwRTException("Error Setting statement parameter",sqle);
		}
	}

	/**
	 * Each row maps column i to iVariables[i-1]. A simple variable is set and appended column by
	 * column. A complex variable has one field set per column and its collection appended once per
	 * row, after all columns. For example, columns NAME and AGE both mapped into person set two
	 * fields, then append person once.
	 */
	private void setVariableValuesFromSelect(ResultSet rs) throws SQLException {
		
		int index = 0;
		ICollection collection = null;
		ResultSetMetaData rsmd = rs.getMetaData();
		int numColumns =  rsmd.getColumnCount();
		Object value = null;
		int rowsAffected = 0;
		
		while (rs.next()) {
			rowsAffected++;			
			HashMap<String,ICollection> complexVarToUpdate = new HashMap<String,ICollection>();
			
			// note - JDBC column indices are 1 based
			
			for (index = 1; index <= numColumns; index++) {
				// Check if it is a BLOB
				if(rsmd.getColumnType(index) == Types.BLOB || rsmd.getColumnType(index) == Types.LONGVARBINARY) {
					
					// BLOB and LONGVARBINARY columns are read fully from the blob stream, and a
					// null blob gives a null value. BINARY uses getBytes, and all other types use
					// getObject. Read errors are rethrown as SQLException with the message only.
					value = null;
					Blob blob = rs.getBlob(index);
					if (blob != null) {
						InputStream is = blob.getBinaryStream();
						try {
							byte[] bytes = getBytesFromInputStream(is);
							value = bytes;
							if (mySession.isTraceEnabled() ) {
								mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
										(bytes != null ? bytes.length : 0) + " bytes read from column - " + rsmd.getColumnName(index));
							}
						} catch (Exception e) {
							throw new SQLException(e.getMessage());
						} 
					}
				} else if(rsmd.getColumnType(index) == Types.BINARY) {
					value = rs.getBytes(index);
				} else {
					value = rs.getObject(index);
				}
										
				IVariable var =  this.iVariables[(index-1)];
				collection = var.getCollection();				
				if (var.isSimpleVariable()) {
					// Tracing is done only on the first row.
					if( mySession.isTraceEnabled() && rowsAffected == 1 ) {
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
								"set value to variable/field - " + var.getName());
					}
					setValue(new VariableName(var.getName()),
								var.getSimpleVariable(), value, rowsAffected);
					collection.append();					
				} else {

					// get the variable name and the field name corresponding 
					// to this column
						
					// first get the parameter name
					String colName = rsmd.getColumnName(index);
					// The field is found through the parameter at this ordinal. The column label
					// is used as the map key only when it equals that parameter's name ignoring
					// case; otherwise the parameter name itself is used.
					String paramId = this.ParamNamesByOrdinal.get(index-1);
					
					if(colName == null || "".equals(colName) || !colName.equalsIgnoreCase(paramId)) {
						colName = paramId;
					}					
					DbQueryParam parameter = this.parameters.get(colName);						
					
					VariableName varName = new VariableName(parameter.getVariableName());
					if( mySession.isTraceEnabled() && rowsAffected == 1 ) {
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
								"set value to variable/field - " + varName.getFieldName());
					}
					setValue(varName,
							var.getComplexVariable().getField(varName.getFieldName()), 
							value, rowsAffected);
					// anyway update this variable later.
					if (complexVarToUpdate.get(var.getName()) == null)
						complexVarToUpdate.put(var.getName(), collection);
				}
			}
			for (Map.Entry<String, ICollection> entry : complexVarToUpdate.entrySet()) {
				collection = entry.getValue();
				collection.append();
			}
		}
		
		if ( mySession.isTraceEnabled() )
			mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
					"Rows affected : [" + rowsAffected + "]" );
		
	}	

	/**
	 * Byte arrays either go to a temp file, storing just the file's name in the field, or become
	 * Base64 text when temp files are turned off. Other values are stored as toString(), with null
	 * becoming "". For example, variable rec, field audio, row 2 with the default type gives the
	 * name "rec_audio_2.wav".
	 */
	private void setValue(VariableName name, IVariableField field, Object value, int rowIndex) throws SQLException {
		if(value instanceof byte[]) {
			if(createTempFileForBLOB) {
				String fileName = name.toString();
				
				if(name.getFieldName() != null) {
					fileName = name.getVarName() + "_" + name.getFieldName();
				} 
			
				fileName += ("_" + rowIndex);
				
				if (this.fileTypeForBLOB != null) {
					fileName += ("." + fileTypeForBLOB);
				}
				
				// save the blob to file and update the variable with the file name.
				FileOutputStream fos = null;
				try {
					if(mySession.isTraceEnabled()) {
						mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "create temp file - " + fileName);								
					}
					File file = mySession.createTempFile(fileName);				
					fos = new FileOutputStream(file);				
					fos.write((byte[])value);
					
					field.setValue(file.getName());
				} catch (IOException e) {
					throw new SQLException(e.getMessage());
				} finally {
					if(fos != null) {
						try { fos.close(); } catch(IOException e) {};
					}
				}
			} else {
				// store data as string
				String valueStr = Base64Encoder.encode((byte[])value); 
				field.setValue(valueStr);
			}
		} else {
			String valueStr = value != null ? value.toString() : "" ;
			field.setValue(valueStr);
		}		
	}

	/**
	 * Index advances the same way as in setStatementParameters, because the continue for
	 * DbQueryReturnResultSet also skips the increment. A cursor parameter is read as a ResultSet,
	 * and each row copies the nested parameters by column name. Simple variables append per value
	 * and complex ones append once per row. Types 4, 2 and 5 are then read back from their out
	 * parameters.
	 */
	private void setVariableValuesFromCallOutParameters(CallableStatement statement) throws SQLException {
		
		int index = 1;

		for( Iterator itr = parameters.values().iterator(); itr.hasNext(); ) {
			DbQueryParam parameter = (DbQueryParam) itr.next();		
			
			if (parameter instanceof DbQueryReturnResultSet)
				continue;
			if(parameter instanceof DbQueryParamResultSet) {
				DbQueryParamResultSet resultSetParam = (DbQueryParamResultSet)parameter;
				ResultSet rs = (ResultSet)statement.getObject(index);				
				// if we get the result set for this parameter as part of results after the execution.
				// add the values to the variables.
				// there may be more than 1 row - so set the values and append and reset the 
				// values to the variables for the next row 
				
				while (rs.next()) {
					varMap.clear();
					
					List varParams = resultSetParam.getParameters();
					
					for(int i=0; i<varParams.size(); i++) {
						DbQueryParam nestedParam = (DbQueryParam)varParams.get(i);
						VariableName varName = new VariableName(nestedParam.getVariableName());
						IVariable var = this.mySession.getVariable(varName.getVarName());												
						Object value = rs.getObject(nestedParam.getParamName());													
						String valueStr = value != null ? value.toString() : "";
						
						this.setVarValue(valueStr, varName);
						if (var.isSimpleVariable()) {
							var.getCollection().append();
						}	
						
						varMap.put(var, var);
					}

					// add all the complex variables.
					for(Iterator mapItr = varMap.values().iterator(); mapItr.hasNext();) {
						IVariable var =  (IVariable)mapItr.next();
						if (var.isComplexVariable()) {
							var.getCollection().append();
						}						
					}
				}	
				if (rs != null)
					rs.close();

			} else if (parameter.getParamType() == 4 ||
					parameter.getParamType() == 2 ||
					parameter.getParamType() == 5) {
				
				VariableName varName = new VariableName(parameter.getVariableName());
				IVariable var = this.mySession.getVariable(varName.getVarName());				
				
				// handle arrays!!!
				if (parameter.getParamDataType() == Types.ARRAY) {
					// An array out value appends one collection entry per element to a simple
					// variable. For a complex variable, the whole element array is stored in the
					// named field.
					Array arrayValue = statement.getArray(index);
					
					if(arrayValue == null) {
						String valueStr = "__DD_NULL";
					} else {	
						Object [] valueItems = (Object[])arrayValue.getArray();
						if (var.isSimpleVariable()) {		
							for(Object item : valueItems) {
								var.getSimpleVariable().setValue(item);
								var.getCollection().append();
							}
						} else {
							var.getComplexVariable().getField(varName.getFieldName()).setValue(valueItems);
						}								
					}
				} else {
					Object value = statement.getObject(index);
					// A null out value is stored as the sentinel string "__DD_NULL", the same
					// marker setSQLParameter binds as SQL NULL.
					String valueStr = value != null ? value.toString() : "__DD_NULL";
					
					if (var.isSimpleVariable()) {
						var.getSimpleVariable().setValue(valueStr);
					} else {
						var.getComplexVariable().getField(varName.getFieldName()).setValue(valueStr);
					}
				}					
			}			
			index++;			
		}		
	}

	/**
	 * Only the first parameter of type 5 receives the count, stored as a string with a new
	 * collection entry. It runs once per update count seen in the CALL loop, and no entry is added
	 * when no parameter has type 5.
	 */
	private void setReturnValue(int value) {
		for( Iterator itr = parameters.values().iterator(); itr.hasNext(); ) {
			DbQueryParam parameter = (DbQueryParam) itr.next();		
			if (parameter.getParamType() == 5) {
				VariableName varName = new VariableName(parameter.getVariableName());
				this.mySession.getVariable(varName.getVarName());												
				// update the value - and amend one entry in the collection
				this.appendVarValue(String.valueOf(value), varName);
				// we have added the value corresponding to the return parameter-
				// just return
				return;
			}
		}
	}	
	
	/**
	 * For each row, every DbQueryReturnResultSet parameter reads the column named by its parameter
	 * name. Simple variables append right away, and complex variables append once per row through
	 * varMap. For example, two fields of order in one row yield one new order entry.
	 */
	private void setVariableValuesFromResultSet(ResultSet rs) throws SQLException {

		rs.getMetaData();
		Object value = null;
		int rowsAffected = 0;
		
		while (rs.next()) {
			rowsAffected++;
			varMap.clear();
			for(Iterator itr = parameters.values().iterator(); itr.hasNext();) {
				
				DbQueryParam parameter = (DbQueryParam) itr.next();
				
				// if we get the result set for this parameter as part of results after the execution.
				// add the values to the variables.
				// there may be more than 1 row - so set the values and append and reset the 
				// values to the variables for the next row 
				 
				if (parameter instanceof DbQueryReturnResultSet) {					
					VariableName varName = new VariableName(parameter.getVariableName());
					IVariable var = this.mySession.getVariable(varName.getVarName());						
					value = rs.getObject(parameter.getParamName());									
					String valueStr = value != null ? value.toString() : "";
					this.setVarValue(valueStr, varName);
					
					if (var.isSimpleVariable()) {
						var.getCollection().append();
					}
					
					varMap.put(var, var);
				}
			}
			// add all the complex variables.
			for(Iterator mapItr = varMap.values().iterator(); mapItr.hasNext();) {
				IVariable var =  (IVariable)mapItr.next();
				if (var.isComplexVariable()) {
					var.getCollection().append();
				}						
			}						
		}
		
		if ( mySession.isTraceEnabled() )
			mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, 
					"Rows affected : [" + rowsAffected + "]" );
		
			
	}	
	
	// simple method to only set the value -- do not add an entry in the column
	private void setVarValue(String value, VariableName varName) {
		
		// Null values are ignored. A complex variable's field is chosen by the field part of the
		// variable name.
		if( value == null ) {
			return;
		}
		
		IVariable var = this.mySession.getVariable(varName.getVarName());									
		
		if (var.isSimpleVariable()) {
			var.getSimpleVariable().setValue(value);
		} else {
			var.getComplexVariable().getField(varName.getFieldName()).setValue(value.toString());
		}					
	}
	
	// sets the value and appends an entry to the variable's collection
	private void appendVarValue(String value, VariableName varName) {
		
		// Same lookup as setVarValue, but the append that follows adds one collection entry for
		// every call.
		if( value == null ) {
			return;
		}
		
		IVariable var = this.mySession.getVariable(varName.getVarName());									
		
		if (var.isSimpleVariable()) {
			var.getSimpleVariable().setValue(value);
		} else {
			var.getComplexVariable().getField(varName.getFieldName()).setValue(value.toString());
		}
		
		var.getCollection().append();
	}	

	
	private void initVariables() {
		
		int index = 0;

		// INSERT and UPDATE return no rows or out parameters, so no collections are created for
		// them.
		if (operation == OPERATION_INSERT || operation == OPERATION_UPDATE) 
			return;
		
		// for the select statement - for each selected field (or each parameter 
		// that is an output parameter- create an array to 
		iVariables = new IVariable[getNumParams(parameters.values())]; // allocate
																	// enough
																	// space for
																	// the
																	// results
																	// or output
																	// parameters
		// used when handling return values when executing stored procs
		this.ParamNamesByOrdinal = new ArrayList<String>();
		
		
		// The array is sized by getNumParams over all parameters, but slots are filled only for
		// parameters not of type 1, starting at 0. For example, [a type 1, b type 3, rs a
		// DbQueryParamResultSet with x and y] gives length 4, filled b, x, y, with the last slot
		// null. ParamNamesByOrdinal becomes [b, rs].
		for (Iterator iterator = parameters.values().iterator(); iterator
				.hasNext();) {
			
			DbQueryParam parameter = (DbQueryParam) iterator.next();			
			
			if( parameter.getParamType() == 1 )
				continue;
			
			// store the mapping from param position to parameter name - 
			// used when processing return of results from stored proc/functions
			this.ParamNamesByOrdinal.add(parameter.getParamName());
			
			if (parameter instanceof DbQueryParamResultSet) {
				DbQueryParamResultSet resultSetParam = (DbQueryParamResultSet) parameter;
				Iterator itr = resultSetParam.getParameters().iterator();
				while (itr.hasNext()) {
					DbQueryParam param = (DbQueryParam) itr.next();
					iVariables[index++] = createCollectionForVariable(param.getVariableName());
				}
			} else {
				iVariables[index++] = createCollectionForVariable(parameter.getVariableName());
			}
		}
	}	
	
	/**
	 * Counts one per plain parameter and one per nested parameter of each DbQueryParamResultSet.
	 * For example, [a, b, rs(x, y)] gives 4. Parameter types are not considered.
	 */
	private int getNumParams(Collection<DbQueryParam> parameters) {

		Iterator itr = null;
		Object parameter = null;
		int num = 0;

		for (itr = parameters.iterator(); itr.hasNext();) {
			parameter = itr.next();
			if (parameter instanceof DbQueryParamResultSet) {
				for (Iterator nestedItr = ((DbQueryParamResultSet) parameter)
						.getParameters().iterator(); nestedItr.hasNext();) {
					nestedItr.next();
					++num;
				}
			} else {
				++num;
			}
		}
		return num;
	}	
	
	/**This method creates a collection for the given variable id
	 * and returns the variable the collection was added to.
	 */
	private IVariable createCollectionForVariable(String name)
	{
		// Only the base variable name is looked up, so fields of the same complex variable resolve
		// to one variable. addCollection is called on it once per referencing parameter.
		final VariableName varName = new VariableName(name);
		final IVariable var = mySession.getVariable(varName.getVarName());
		if(null == var) {
			if(mySession.isTraceEnabled())
			{
				mySession.getTraceOutput().writeln( ITraceInfo.TRACE_LEVEL_ERROR, "Variable does not exist in session: " + name );
				mySession.getTraceOutput().writeln( ITraceInfo.TRACE_LEVEL_ERROR, "Unable to execute query.  Project seems to be " +
						"in an unstable state--try regenerating/deploying the project to ensure all project resources are in sync." );
			}
			mySession.throwRTException("Error: variable " + varName.getVarName() + " does not exist in the session.  " +
					"Unable to perform database query.");
			
			}
			var.addCollection();
		return var;
	}

	private void resetVariableCollections() {
		
		// Skipped when initVariables has never allocated the array. Null slots left by type 1
		// parameters are skipped.
		if( iVariables == null)
			return;
		
		for (int index = 0; index < iVariables.length; index++) {

			if( iVariables[index] != null ) {
				ICollection collection = iVariables[index].getCollection();
	
				// reset all the collections
	
				collection.reset();
				// After reset, a non-empty collection is advanced once so it sits on its first
				// position.
				if (collection.size() > 0)
					// go to first position
					collection.next();
			}
		}		
	}	
	
	// Getters and Setters
	public String getDataSourceName() {
		return dataSourceName;
	}

	public final void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}	
	
	public final IRuntimeSession getMySession() {
		return mySession;
	}

	public final void setMySession(IRuntimeSession mySession) {
		this.mySession = mySession;
	}
	

	public List<DbQueryParam> getParameters() {
		// Returns a new list in insertion order. Adding to it or removing from it does not change
		// this query, although the parameter objects are shared.
		return new ArrayList<DbQueryParam>(parameters.values());
	}

	public final void setParameters(List params) {
		// Replaces every parameter. With duplicate names, the later parameter wins but keeps the
		// first one's position.
		this.parameters.clear();
		for (Iterator itr = params.iterator(); itr.hasNext();) {
			DbQueryParam param = (DbQueryParam) itr.next();
			this.parameters.put(param.getParamName(), param);
		}
	}	

	public final void addParameter(DbQueryParam param) {
		this.parameters.put(param.getParamName(), param);
	}	

	public final void addWhereParameter(DbQueryParam parameter) {
		this.whereParameters.add(parameter);
	}	

	/**
	 * @return the whereParameters
	 */
	public final ArrayList<DbQueryParam> getWhereParameters() {
		// Returns the live list, so changes made by callers affect the next binding.
		return whereParameters;
	}

	public String getSQLQuery() {
		return sqlQuery;
	}

	public final void setSQLQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public String getDbObjectName() {
		return dbObjectName;
	}

	public final void setDbObjectName(String dbObjectName) {
		this.dbObjectName = dbObjectName;
	}

	public int getOperation() {
		return operation;
	}

	public final void setOperation(int operation) {
		this.operation = operation;
	}

	public int getReturnType() {
		return returnType;
	}

	public final void setReturnType(int returnType) {
		this.returnType = returnType;
	}

	/**
	 * Return a connection properties object that defines the custom connection.
	 * By default, no connection parameters are set and it is up to the client
	 * to populate these parameters.
	 * 
	 * @return the custom connection properties
	 */
	@Deprecated
	protected Database.ConnectionProperties newConnectionProperties() {
		// Stores a new, empty properties object, so from then on execute takes the
		// custom-connection path even before it is populated.
		connProperties = new Database.ConnectionProperties();
		return connProperties;
	}

	/**
	 * Return a connection properties object that defines the custom connection.
	 * By default, no connection properties are set.
	 * 
	 * @return the connection properties; if null, no connection properties
	 * have been created.
	 */
	public Database.ConnectionProperties getConnectionProperties() {
		return connProperties;
	}

	/**
	 * Sets the connection properties to be used for the custom connection.
	 * After setting these connection properties, the dataSourceName associated
	 * with this class will be ignored.
	 * 
	 * @param props the connection properties
	 */
	public void setConnectionProperties(Database.ConnectionProperties props) {
		// A non-null value makes execute open the database from these properties instead of the
		// datasource name; null switches back. Failover lookup still uses the datasource name.
		connProperties = props;
	}
	

	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {

        // Reads in 1024-byte chunks and regrows data to exactly totLen+tmpLen after each chunk. A
        // 2500-byte stream produces arrays of 1024, 2048 and 2500 bytes. An empty stream returns
        // null, and the stream is left open for the caller.
        byte[] tmp = new byte[1024];
        
        byte[] data=null;
        byte[] surrogate=null;
        
        int totLen=0;
        int tmpLen=0;

        while ((tmpLen = is.read(tmp)) != -1) {
            
            if(data==null)
                data = new byte[tmpLen];
            else
            {
                surrogate = new byte[data.length];
                System.arraycopy(data,0,surrogate,0,data.length);
                data = new byte[totLen+tmpLen];
                System.arraycopy(surrogate,0,data,0,surrogate.length);
            }
            
            System.arraycopy(tmp,0,data,totLen,tmpLen);
            totLen+=tmpLen;
        }
        return data;
    }
	
	protected final void setCreateTempFileForBLOB(boolean flag, String fileType) {
		// false makes setValue store blob bytes as Base64 text. A null fileType drops the
		// extension from temp file names.
		this.createTempFileForBLOB = flag;
		
		this.fileTypeForBLOB = fileType;
	}	

}

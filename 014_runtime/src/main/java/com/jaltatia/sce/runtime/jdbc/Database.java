package com.jaltatia.sce.runtime.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A class for managing database session and connections.
 * A database instance can hold a single active connection, but is reusable. 
 * Therefore you need to manage the open-close() methods.
 */
public class Database {
	private static final String ENV_CONTEXT = "java:comp/env";
	private DataSource dataSource;
	private Connection connection;
	
	/**
	 * For internal use only.
	 */
	private Database() {
	}
	
	/**
	 * Build a database instance over a connection pooling|datasource.
	 * Name should be defined within the web context on the application server.
	 * @param dataSourceName The name of the JDBC data source
	 * @throws NamingException
	 */
	public Database(String dataSourceName) throws NamingException {
		Context initContext = new InitialContext();
	
		try {
			// Resources declared in the web application are bound under the component environment,
			// so the name is first resolved relative to it.
			Context envContext = (Context) initContext.lookup(ENV_CONTEXT);
			dataSource = (DataSource) envContext.lookup(dataSourceName);
		} catch (NamingException ne) {
			//Fall back to looking up the name directly in the initial context
			try {
				// The direct lookup handles names bound globally rather than under the component
				// environment; if this also fails, its exception is the one thrown, not the first.
				dataSource = (DataSource) initContext.lookup(dataSourceName);
			} catch (NamingException e) {
				//Well, we really can't handle this one.
				throw e;
			}
		}
	}
	
	/**
	 * Opens a new database connection.
	 * Use it when creating a Database via {@link #Database(String)}
	 * Note: This method should only be used when not opening a connection for a transaction. See {@link #openForTransaction()}
	 * @throws SQLException
	 * @see #Database(String)
	 */
	public void open() throws SQLException {
		// Replaces any current connection without closing it; call close() first when reusing the
		// instance, or the earlier connection stays open.
		connection = dataSource.getConnection();
	}
	
	/**
	 * Open a new database connection using the given connection properties and driver.
	 * Use it when creating a Database via creating a {@link ConnectionProperties} instance. 
	 * Note: This method should only be used when not opening a connection for a transaction. See {@link #openForTransaction(ConnectionProperties)}
	 * @return the open database
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static Database open(ConnectionProperties properties) throws SQLException, ClassNotFoundException {
		// The private constructor leaves dataSource null, so a Database created this way must
		// never call the no-argument or id/password open methods.
		Database database = new Database();
		
		// Loading the driver class lets drivers that register themselves in a static initializer
		// become visible to DriverManager before the URL is resolved.
		Class.forName(properties.getDriver());
		database.connection = DriverManager.getConnection(properties.getUrl(), properties.getProperties());
		
		return database;
	}
	

	/**
	 * Open a new transaction database connection using the given connection properties and driver.
	 * Use it when creating a Database via creating a {@link ConnectionProperties} instance. 
	 * Remember to call commit()/rollback()/close() once done.
	 * @return the open database
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static Database openForTransaction(ConnectionProperties properties) throws SQLException, ClassNotFoundException {
		// Autocommit is switched off only after the connection exists; if opening fails, no
		// Database is returned and nothing needs rolling back.
		Database database = Database.open(properties);
		
		//turn off the default autocommit.
		database.connection.setAutoCommit(false);
		
		return database;
	}
	
	/**
	 * Open a new transaction database connection.
	 * Use it when creating a Database via {@link #Database(String)}
	 * Remember to call commit()/rollback()/close() once done.
	 * @throws SQLException
	 * @see #Database(String)
	 */
	public void openForTransaction() throws SQLException {
		open();
		
		// turn off the default autocommit
		connection.setAutoCommit(false);
	}
	
	/**
	 * Opens a new transaction database connection using the spec'd user and password.
	 * Use it when creating a Database via {@link #Database(String)}
	 * Remember to call commit()/rollback()/close() once done.
	 * @param id The id/user for the connection
	 * @param passwd The password for the connection
	 * @throws SQLException
	 * @see #Database(String)
	 */
	public void openForTransaction(String id, String passwd) throws SQLException {
		open(id,passwd);
		
		// turn off the default autocommit
		connection.setAutoCommit(false);	
	}

	/**
	 * Open a new connection using the spec'd id and password.
	 * Use it when creating a Database via {@link #Database(String)}
	 * Note: This method should only be used when not opening a connection for a transaction. See {@link #openForTransaction(String, String)}
	 * @param id The id/user for the connection
	 * @param passwd The password for the connection
	 * @throws SQLException
	 */
	public void open(String id, String passwd) throws SQLException {
		// Like open(), this overwrites any existing connection reference without closing it.
		connection = dataSource.getConnection(id, passwd);
	}

	
	/**
	 * Commit a transaction.
	 * Does nothing if no open connection is active.
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		if (isOpen())
			connection.commit();
	}
	
	/**
	 * Roll-back a transaction.
	 * Does nothing if no open connection is active.
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		 if (isOpen())
		 	connection.rollback();
	}
	
	/**
	 * Test if a transaction exists.
	 * @return True if open and no auto-commit
	 * @throws SQLException
	 */
	public boolean isTransactionOpen() throws SQLException {
		// A closed or never opened connection reports false rather than throwing, even though
		// autocommit cannot be queried on it.
		if (isOpen())
			return !connection.getAutoCommit();
		return false;
	}
	
	/**
	 * Close an active connection if open.
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		if (isOpen())
			connection.close();
	}
	
	private boolean isOpen() throws SQLException {
		// A connection that was opened and then closed counts as not open, so commit, rollback,
		// close and isTransactionOpen all become no-ops after close() and the instance can be
		// opened again.
		return (connection != null && !connection.isClosed())?true:false;
	}
	
	/**
	 * Returns a new prepared statement using the given query.
	 * Caller is responsible for calling the returned statement's close() method.
	 * @param sqlQuery The SQL query
	 * @return A new prepared statement
	 * @throws SQLException
	 */
	public PreparedStatement getPreparedStatement(String sqlQuery) throws SQLException {
		// Unlike commit and rollback, there is no open check here, so calling this before any open
		// method throws a NullPointerException.
		return connection.prepareStatement(sqlQuery);
	} 
	
	/**
	 * Returns a new callable statement using the given query.
	 * Caller is responsible for calling the returned statement's close() method.
	 * @param sqlQuery The SQL query
	 * @return A new callable statement
	 * @throws SQLException
	 */
	public CallableStatement getCallableStatement(String sqlQuery) throws SQLException {
		// Same precondition as getPreparedStatement: an open method must have been called first.
		return connection.prepareCall(sqlQuery);
	}
	
	/**
	 * Return the meta data for this connection.
	 * @return The connection meta data, or null if not open or on error
	 */
	public DatabaseMetaData getMetaData() {
		// Errors are swallowed and reported as null, so callers cannot tell a closed connection
		// from a failed metadata query.
		try {
			if (!isOpen())
				return null;
			
			return connection.getMetaData();
			
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Connection properties for opening a database and retriving information for
	 * the Database.open() methods 
	 */
	public static class ConnectionProperties {
		/**
		 * These keys are the standard property names DriverManager passes to the driver for the
		 * user id and password.
		 */
		static final String USER = "user";
		static final String PASSWORD = "password";
		
		private String driver;
		private String url;
		private Properties properties = new Properties();
		
		/**
		 * Set a property for the driver e.g. user=sa
		 * @param key The property key
		 * @param value The property value
		 */
		public void setProperty(String key, String value) {
			// Properties extends Hashtable, so a null key or value throws NullPointerException
			// here and in setUser and setPassword.
			properties.put(key,value);
		}
		
		/**
		 * @return All the set properties
		 */
		public Properties getProperties() {
			// The live Properties object is returned, so changes made by the caller affect later
			// connections opened with this instance.
			return properties;
		}
		
		/**
		 * Set the database connection url.
		 * @param url The database connection url
		 */
		public void setUrl(String url) {
			this.url = url;
		}
		
		/**
		 * @return the database connection url
		 */
		public String getUrl() {
			return this.url;
		}
		
		/**
		 * Set the driver to be used. 
		 * The given driver will be loaded via Class.forName when Database.open is called 
		 * @param driver The driver class name
		 */
		public void setDriver(String driver) {
			this.driver = driver;
		}
		
		/**
		 * @return the driver class name
		 */
		public String getDriver() {
			return this.driver;
		}
		
		/**
		 * User id for the connection
		 * @param user The user id
		 */
		public void setUser(String user) {
			properties.put(USER,user);
		}
		
		/**
		 * Set the user password
		 * @param password the password
		 */
		public void setPassword(String password) {
			properties.put(PASSWORD,password);
		}
	}
}

/*
 * Wraps one JDBC connection, opened either from a DataSource looked up through JNDI (constructor,
 * then an open or openForTransaction call) or straight from DriverManager through the static
 * factories that take ConnectionProperties. The connection field is the state all methods share.
 * Commit, rollback, close and the transaction check do nothing when it is null or closed. The
 * statement getters use it directly, so an open call must come first. A transaction here means
 * auto-commit switched off.
 */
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

public class Database{

    private static final String ENV_CONTEXT = "java:comp/env";
    private DataSource dataSource;
    private Connection connection;

    private Database() {
    }

    /**
     * Tries the name under java:comp/env first, then the bare name in the initial context; only
     * the second lookup's failure is thrown. For example, "jdbc/app" is tried as
     * java:comp/env/jdbc/app, then as jdbc/app.
     */
    public Database(String dataSourceName) throws NamingException {
        Context initContext = new InitialContext();
        try {
            Context envContext = (Context) initContext.lookup(ENV_CONTEXT);
            dataSource = (DataSource) envContext.lookup(dataSourceName);
        } catch (NamingException ne) {
            try {
                dataSource = (DataSource)initContext.lookup(dataSourceName);
            } catch (NamingException e) {
                throw e;
            }
        }
    }
    public void open() throws SQLException{
        connection = dataSource.getConnection();
    }

    public static Database open(ConnectionProperties properties) throws SQLException, ClassNotFoundException{
        Database database = new Database();
        // Loading the driver class by name lets it register with DriverManager before the
        // connection is requested.
        Class.forName(properties.getDriver());
        database.connection =
                DriverManager.getConnection(properties.getUrl(), properties.getProperties());
        return database;
    }

    public static Database openForTransaction(ConnectionProperties properties) throws SQLException, ClassNotFoundException{
        Database database = open(properties);
        database.connection.setAutoCommit(false);
        return database;
    }

    public void openForTransaction() throws SQLException{
        open();
        connection.setAutoCommit(false);
    }

    public void openForTransaction(String id, String passwd) throws SQLException{
        open(id, passwd);
        connection.setAutoCommit(false);
    }
    /**
     * Any exception from the credentialed request, not only SQLException, triggers a retry through
     * open(); the first error is dropped and only the retry's SQLException reaches the caller.
     */
    public void open(String id, String passwd) throws SQLException{
        try{
            connection = dataSource.getConnection(id, passwd);
        } catch (Exception e){
            // fall back to the data source's default credentials
            try {
                open();
            } catch (SQLException ee) {
                throw ee;
            }
        }
    }

    public void commit() throws SQLException{
        if (isOpen())
        	connection.commit();
    }

    public void rollback() throws SQLException{
        if (isOpen())
        	connection.rollback();
    }

    /**
     * False when there is no open connection; otherwise true only while auto-commit is off, as the
     * openForTransaction methods set it.
     */
    public boolean isTransactionOpen() throws SQLException{
        if (isOpen())
        	return !connection.getAutoCommit();
        return false;
    }

    public void close() throws SQLException{
        if (isOpen())
            connection.close();
    }

    private  boolean isOpen() throws SQLException{
        return (connection != null && !connection.isClosed());
    }


    /**
     * There is no isOpen check here, unlike commit or close, so calling this before any open call
     * dereferences a null connection.
     */
    public PreparedStatement getPreparedStatement(String sqlQuery) throws SQLException {
        return connection.prepareStatement(sqlQuery);
    }
    
    public CallableStatement getCallableStatement(String sqlQuery) throws SQLException {
        return connection.prepareCall(sqlQuery);
    }
    
    /**
     * Gives null both when the connection is not open and when the driver throws, so callers
     * cannot tell these cases apart.
     */
    public DatabaseMetaData getMetaData(){
    	try
    	{
    		if(!isOpen())
    			return null;    			
    		return connection.getMetaData();
    	}
    	catch (SQLException e){
    		return null;
    	}
    }

    /**
     * Holds the driver class name, the JDBC URL and the Properties passed to
     * DriverManager.getConnection; setUser and setPassword store their values in those same
     * Properties under "user" and "password".
     */
    public static class ConnectionProperties {
        static final String USER     = "user";
        static final String PASSWORD = "password";
        private String driver;
        private String url;
        private Properties properties;

        public ConnectionProperties(){
            properties = new Properties();
        }

        public void setProperty(String key, String value){
            properties.put(key, value);
        }

        public Properties getProperties(){
            return properties;
        }

        public void setUrl(String url){
            this.url = url;
        }

        public String getUrl(){
            return this.url;
        }

        public void setDriver(String driver){
            this.driver = driver;
        }

        public String getDriver(){
            return this.driver;
        }

        public void setUser(String user){
            properties.put(USER, user);
        }

        public void setPassword(String password){
            properties.put(PASSWORD, password);
        }
    }
}

/*
 * Runs an ordered list of operations as one transaction that can span several datasources. Each
 * DbQuery gets a Database opened for its datasource name on first use, cached in a map and reused
 * by later queries with the same name. Evaluatable operations run against the session in the same
 * order, interleaved with queries. After the loop, every cached database is committed if all steps
 * finished, otherwise rolled back, and then closed. Operations must be added through addOperation
 * before execute is called.
 */
package com.jaltatia.sce.runtime.connectivity.db;

import com.jaltatia.sce.runtime.jdbc.Database;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class DbTransaction extends Debugging implements IExecutable
{
   private IRuntimeSession mySession;

   private List<Object> operationList = new ArrayList<Object>();

   private HashMap<String, Database> databases = new HashMap<String, Database>();

   public DbTransaction(IRuntimeSession mySession)
   {
      this.mySession = mySession;
   }

   public void execute()
   {
      // Set to true only after the whole loop completes, so any exception, caught or not, leaves
      // it false and the finally block rolls back.
      boolean success = false;
      try
      {
         Database database;

         Iterator itr = operationList.iterator();
         while (itr.hasNext())
         {
            Object operation = itr.next();
            if (operation instanceof DbQuery)
            {
               DbQuery query = (DbQuery) operation;
               String dataSourceName = query.getDataSourceName();

               // Keyed by the full datasource name, so queries naming the same source share one
               // connection and one commit or rollback.
               database = databases.get(dataSourceName);

               if (database == null)
               {
                  Database.ConnectionProperties cp = query.getConnectionProperties();
                  if (cp == null)
                  { // datasource configured through a context parameter
                     database = new Database(dataSourceName);
                     // Built from the unqualified JNDI name; for example, an unqualified name of
                     // orders gives the parameter dd.ds.orders.
                     String paramName = DBParam.getParamName(DbQuery.getUnQualifiedJNDIName(dataSourceName));
                     String data = mySession.getParameter(paramName);
                     if (data == null)
                     {
                        mySession.throwRTException("Error getting datasource information. Check to see that a datasource has been configured");
                     }
                     DBParam param = new DBParam(data);
                     String user = param.getUser();
                     // DBParam yields an empty user when none is configured, which selects the
                     // open call without credentials.
                     if (user.length() > 0)
                     {
                        database.openForTransaction(user, param.getPassword());
                     }
                     else
                     {
                        database.openForTransaction();
                     }
                  }
                  else
                  { // connection properties supplied by the query
                     // The query's own connection properties open the database directly, with no
                     // context parameter lookup.
                     database = Database.openForTransaction(cp);
                  }
                  // Cached so later queries reuse this connection and so the finally block commits
                  // or rolls it back.
                  databases.put(dataSourceName, database);
               }
               query.execute(database);
            }
            else
            {
               // Objects that are neither a DbQuery nor IEvaluatable are skipped.
               if (operation instanceof IEvaluatable)
               {
                  ((IEvaluatable) operation).evaluate(mySession);
               }
            }
         }
         success = true;
      }
      catch (NamingException e)
      {
         mySession.throwRTException("Error finding jdbc resource. Exception", e);
      }
      catch (java.sql.SQLException e)
      {
         mySession.throwRTException("Error executing sql; rollback all previous changes. Exception: ", e);
      }
      catch (ClassNotFoundException e)
      {
         mySession.throwRTException("Error loading JDBC driver class", e);
      }
      finally
      {
         // close connections
         try
         {
            // Keeps only the first commit or rollback failure, so the loop goes on to finish and
            // close every database before the failure is rethrown.
            SQLException failure = null;
            Iterator it = databases.entrySet().iterator();
            while (it.hasNext())
            {
               Map.Entry<String, Database> entry = (Map.Entry<String, Database>) it.next();
               Database database = entry.getValue();
               if (database != null)
               { // commit on success, otherwise roll back
                  try
                  {
                     if (success)
                     {
                        database.commit();
                     }
                     else
                     {
                        database.rollback();
                     }
                  }
                  catch (java.sql.SQLException e)
                  {
                     if (failure == null)
                     {
                        failure = e;
                     }
                  }
                  // close Database object
                  database.close();
               }
            }
            if (failure != null)
            {
               throw failure;
            }
         }
         catch (java.sql.SQLException e)
         {
            // The exception text is appended to the message here, not passed on as a cause.
            mySession.throwRTException("Error commiting or rollback changes or closing database connection. Exception: " + e);
         }
      }
   }

   /**
    * Operations run in the order they are added.
    */
   public void addOperation(Object operation)
   {
      operationList.add(operation);
   }
}

/*
 * Handles an HTTP request by loading a DbQuery subclass named in the "classname" request
 * parameter, running it against a configured data source, and writing the outcome back as script
 * assignment statements. Every other request parameter is stored as a session variable before the
 * query runs. Each output parameter gets an empty session variable so the query has somewhere to
 * put its results. After execution, outputVariable reads those variables back and prints each one
 * as a quoted string or as an array. The response ends with dbResult and dbResultMessage set to
 * OKAY or FAIL, and the session is removed in the finally block.
 */
package com.jaltatia.sce.runtime.ccxml;

import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.connectivity.db.DBParam;
import com.jaltatia.sce.runtime.connectivity.db.DbQuery;
import com.jaltatia.sce.runtime.connectivity.db.DbQueryParam;
import com.jaltatia.sce.runtime.connectivity.db.DbQueryParamResultSet;
import com.jaltatia.sce.runtime.connectivity.db.IDbQueryConstants;
import com.jaltatia.sce.runtime.jdbc.Database;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class for Database proxy. It is responsible for
 * executing queries on a database using a supplied query class
 */
public class DbProxy extends BaseProxy implements IDbQueryConstants
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates a simple variable, registers it in the session and sets its value; the request
    * handler calls it with an empty value to reserve output variables before the query executes.
    */
   private void createSimpleVariable(String name, SCESession mySession, String value)
   {
      IVariable variable = null;

      variable = SimpleVariable.createSimpleVariable(name, "", null, mySession, false, false);
      mySession.putVariable(variable);
      variable.getSimpleVariable().setValue(value);
   }

   /**
    * This function outputs the javacsript variables returned by the sql query
    * 
    * @param param
    * @param mySession
    * @param output
    */

   private void outputVariable(DbQueryParam param, SCESession mySession, PrintWriter output)
   {
      String varName = param.getVariableName();
      // An empty variable name falls back to the parameter name, and the parameter is updated so
      // later lookups use the same name.
      if (varName.length() == 0)
      {
         varName = param.getParamName();
         param.setVariableName(varName);
      }
      IVariable var = mySession.getVariable(varName);
      /**
       * Check to see if we have a java array and do something about it
       * 
       */
      if ((!var.isCollection() || param.getParamType() == 4 || param.getParamType() == 2 || param.getParamType() == 5))
      {
         // Non-collection variables, and parameters with type code 4, 2 or 5 even when
         // collection-backed, are written as one assignment such as x = "abc"; with the value
         // passed through escapeScriptString.
         IVariableField field = mySession.getVariableField(varName);
         output.println(varName + " = \"" + escapeScriptString(field.getStringValue()) + "\";");
      }
      else
      {
         ICollection collection = var.getCollection();
         // Reset rewinds the collection, and the field fetched once is read again after each
         // next(), so it reflects the current row; three rows print x[0], x[1] and x[2].
         collection.reset();
         IVariableField field = var.getSimpleVariable();
         int i = 0;
         // The empty array is emitted first, so a collection with no rows still declares the
         // variable as an empty array.
         output.println(varName + "= new Array();\n");
         while (collection.hasMore())
         {
            collection.next();
            output.println(varName + "[" + i + "] = \"" + escapeScriptString(field.getStringValue()) + "\";");
            i++;
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.jaltatia.sce.runtime.ccxml.BaseProxy#requestHandler(javax.servlet.http.HttpServletRequest,
    *      javax.servlet.http.HttpServletResponse)
    */
   @SuppressWarnings("unchecked")
   @Override
   protected void requestHandler(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      String classname = request.getParameter("classname");
      SCESession mySession = SCESession.getSession(request, response, this, "___ccaccess");
      // A frame named after the application is pushed, so variables created below are stored in
      // that frame.
      mySession.pushFrame(mySession.getAppName());
      Database database = null;
      try
      {
         // The class is loaded without being initialized and must be a DbQuery subclass;
         // asSubclass throws otherwise. A missing classname parameter also makes forName throw,
         // and either failure ends in the FAIL output.
         Class opClass = Class.forName(classname, false, DbProxy.class.getClassLoader()).asSubclass(DbQuery.class);
         Constructor constructor = null;
         Exception e = null;
         try
         {
            /*
             * First try to use IRuntime constructor. If
             * it doesn't exist and instead Session contructor exists then set the
             * exception to null and move on.
             */
            constructor = opClass.getConstructor(new Class[] { IRuntimeSession.class });
            e = null;
         }
         catch (Exception ctorError)
         {
            e = ctorError;
         }
         // The SCESession constructor is tried only when the IRuntimeSession constructor lookup
         // failed; if both fail, the second exception is rethrown and reported as FAIL.
         if (e != null)
         {
            try
            {
               constructor = opClass.getConstructor(new Class[] { SCESession.class });
               e = null;
            }
            catch (Exception sessionCtorError)
            {
               e = sessionCtorError;
            }
         }
         if (e != null)
         {
            throw (e);
         }
         // The session is passed as the single constructor argument whichever constructor was
         // found.
         Object dbObj = constructor.newInstance(new Object[] { mySession });
         DbQuery query = (DbQuery) dbObj;
         // populate the parameters in.
         Enumeration names = request.getParameterNames();
         // Each request parameter except classname becomes a session variable of the same name
         // holding the convertString result, so the query can read its inputs from the session.
         while (names.hasMoreElements())
         {
            String name = (String) names.nextElement();

            // skip the classname parameter
            if (name.equals("classname"))
            {
               continue;
            }
            IVariable variable = null;

            variable = SimpleVariable.createSimpleVariable(name, "", null, mySession, false, false);
            mySession.putVariable(variable);
            String value = convertString(request.getParameter(name), mySession);
            variable.getSimpleVariable().setValue(value);
         }
         // For a select, every parameter gets an empty variable. For a call, only parameters with
         // type code 4, 5 or 3 do, and a result-set parameter contributes its nested parameters
         // instead of itself. Any other operation prepares nothing.
         List<DbQueryParam> outparams = query.getParameters();
         for (DbQueryParam parameter : outparams)
         {
            String name = parameter.getVariableName();
            if (name.length() == 0)
            {
               name = parameter.getParamName();
               parameter.setVariableName(name);
            }
            if (query.getOperation() == OPERATION_SELECT)
            {
               createSimpleVariable(name, mySession, "");
            }
            else
            {
               if (query.getOperation() == OPERATION_CALL)
               {
                  if ((parameter.getParamType() == 4) || (parameter.getParamType() == 5) || (parameter.getParamType() == 3))
                  {
                     if (parameter instanceof DbQueryParamResultSet)
                     {
                        Iterator itr = (((DbQueryParamResultSet) parameter).getParameters()).iterator();
                        while (itr.hasNext())
                        {
                           DbQueryParam param = (DbQueryParam) itr.next();
                           // Nested parameters use their variable name as is, with no fallback to
                           // the parameter name.
                           createSimpleVariable(param.getVariableName(), mySession, "");
                        }
                     }
                     else
                     {
                        createSimpleVariable(name, mySession, "");
                     }
                  }
               }
            }
         }
         String dataSourceName = query.getDataSourceName();
         database = new Database(dataSourceName);
         // The unqualified JNDI name of the data source is mapped to a servlet context init
         // parameter whose value DBParam parses for connection settings.
         String paramName = DBParam.getParamName(DbQuery.getUnQualifiedJNDIName(dataSourceName));
         String data = mySession.getServlet().getServletContext().getInitParameter(paramName);
         if (data == null)
         {
            // A missing init parameter is reported through the session's throwRTException.
            mySession.throwRTException("Error getting datasource information. Check to see that a datasource has been configured");
         }
         DBParam param = new DBParam(data);
         String user = param.getUser();
         // A non-empty user name opens the connection with credentials; otherwise the no-argument
         // open is used.
         if (user.length() > 0)
         {
            database.open(user, param.getPassword());
         }
         else
         {
            database.open();
         }
         query.execute(database);
         PrintWriter output = mySession.getResponse().getWriter();
         // This pass mirrors the preparation loop, so the same variables created before execution
         // are printed.
         for (DbQueryParam oParam : outparams)
         {
            if (query.getOperation() == OPERATION_SELECT)
            {
              outputVariable(oParam, mySession, output);
            }
            else
            {
               if (query.getOperation() == OPERATION_CALL)
               {
                  if ((oParam.getParamType() == 4) || (oParam.getParamType() == 5) || (oParam.getParamType() == 3))
                  {
                     if (oParam instanceof DbQueryParamResultSet)
                     {
                        Iterator itr = (((DbQueryParamResultSet) oParam).getParameters()).iterator();
                        while (itr.hasNext())
                        {
                           DbQueryParam outParam = (DbQueryParam) itr.next();
                           outputVariable(outParam, mySession, output);
                        }
                     }
                     else
                     {
                        outputVariable(oParam, mySession, output);
                     }
                 }
               }
            }
         }
         // The success lines come after all variables. A failure partway through the output leaves
         // the assignments already printed, followed by the FAIL lines from the catch block.
         output.println("dbResult = \"OKAY\";");
         output.println("dbResultMessage = \"\";");
      }
      catch (Exception e)
      {
         // Any exception, including class lookup and constructor errors, becomes a FAIL line
         // carrying the escaped exception text instead of propagating.
         PrintWriter output = mySession.getResponse().getWriter();
         output.println("dbResult = \"FAIL\";");
         output.println("dbResultMessage = \"" + escapeScriptString(e.toString()) + "\";");
      }
      finally
      {
         // database stays null when the failure came before it was created, so close is attempted
         // only for a constructed Database. A close error appends a second FAIL pair after any
         // earlier result lines.
         if (database != null)
         {
            try
            {
               database.close();
            }
            catch (SQLException se)
            {
               PrintWriter output = mySession.getResponse().getWriter();
               output.println("dbResult = \"FAIL\";");
               output.println("dbResultMessage = \"" + escapeScriptString(se.toString()) + "\";");
            }
         }
         // The session is removed on both success and failure.
         mySession.removeSession();
      }
   }
}

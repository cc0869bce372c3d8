/*
 * Runs a web-service call class named in the request and returns its results as script
 * assignments. The class is loaded from the "classname" parameter and built with the current
 * session. Each input parameter becomes a session variable filled from the request parameter of
 * the same name, and each output parameter becomes an empty session variable. After the call runs,
 * each output variable is printed as a quoted string or an array, followed by a proxyResult status
 * of OKAY or FAIL.
 */
package com.jaltatia.sce.runtime.ccxml;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.security.SSLSocketFactoryJava;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.connectivity.ws.CallService;
import com.jaltatia.sce.runtime.connectivity.ws.WsParam;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WsProxy extends BaseProxy {

    private static final long serialVersionUID = 1L;

    /**
     * These are static HttpsURLConnection defaults, so they apply to every later HTTPS connection
     * in the JVM, not only this servlet's, and each new instance sets them again.
     */
    public WsProxy() {
        SSLSocketFactoryJava socketFactory = new SSLSocketFactoryJava();
        // From now on all SSL socket connections will be created using
        // the socket factory provided by SSLSocketFactoryJava
        HttpsURLConnection.setDefaultHostnameVerifier(socketFactory.getHostNameVerifier());
        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory.getFactory());
    }

    protected void requestHandler(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        SCESession mySession = SCESession.getSession(
                request,
                response,
                this,
                "___ccaccess");
        // The pushed frame and the session are released by removeSession in the finally block,
        // whether the call succeeds, fails or returns early.
        mySession.pushFrame(mySession.getAppName());
        String classname = request.getParameter("classname");
        try {
            // Passing false loads the class without initializing it. A null classname, a missing
            // class or a class that is not a CallService throws here and ends in the FAIL branch.
            Class opClass = Class.forName(classname, false, WsProxy.class.getClassLoader()).asSubclass(CallService.class);
            Constructor constructor = null;
            Exception e = null;
            try {
                // The IRuntimeSession constructor is tried first, then the SCESession one. Only
                // when both are missing is the second lookup's exception rethrown.
                constructor = opClass.getConstructor(IRuntimeSession.class);
                e = null;
            } catch (Exception e1) {
                e = e1;
            }
            if (e != null) {
                try {
                    constructor = opClass.getConstructor(SCESession.class);
                    e = null;
                } catch (Exception e2) {
                    e = e2;
                }
            }
            if (e != null) {
                throw e;
            }
            Object wsObj = constructor.newInstance(mySession);
            CallService call = (CallService) wsObj;
            List<WsParam> inparams = call.getInParameters();
            for (WsParam param : inparams) {
                String varName = param.getName().getLocalPart();
                // The name is stored on the parameter so the output loop can find the variable
                // again after execute.
                param.setVarName(varName);
                IVariable variable = null;
                variable = SimpleVariable.createSimpleVariable(varName, "", null, mySession, false, false);
                mySession.putVariable(variable);
                // Inputs take their value from the request parameter of the same name, after
                // convertString.
                String value = convertString(request.getParameter(varName), mySession);
                variable.getSimpleVariable().setValue(value);
            }
            List<WsParam> outparams = call.getOutParameters();
            for (WsParam param : outparams) {
                String varName = param.getName().getLocalPart();
                param.setVarName(varName);
                IVariable variable = null;
                variable = SimpleVariable.createSimpleVariable(varName, "", null, mySession, false, false);
                mySession.putVariable(variable);
                // Outputs are created empty beforehand so the service has an existing variable to
                // write into.
                variable.getSimpleVariable().setValue("");
            }
            call.execute();
            PrintWriter output = mySession.getResponse().getWriter();
            for (WsParam param : outparams) {
                String varName = param.getVarName();
                IVariable variable = mySession.getVariable(varName);
                if (variable.isCollection()) {
                    ICollection collection = variable.getCollection();
                    // The collection is reset, and the field is then read after each next(), so it
                    // gives the current element. Items "a","b" for x print x[0] = "a"; then x[1] =
                    // "b";.
                    collection.reset();
                    IVariableField field = variable.getSimpleVariable();
                    int i = 0;
                    output.println(varName + "= new Array();\n");
                    while (collection.hasMore()) {
                        collection.next();
                        output.println(varName + "[" + i + "] = \"" + escapeScriptString(IO.removeHTMLFromString(field.getStringValue())) + "\";");
                        i++;
                    }
                } else {
                    IVariableField field = mySession.getVariableField(varName);
                    String returnValue = IO.removeHTMLFromString(field.getStringValue());
                    // This keeps the assignment on one line: "a\r\nb" becomes "a b".
                    returnValue = returnValue.replaceAll("\n", "");
                    returnValue = returnValue.replaceAll("\r", " ");
                    output.println(varName + " = \"" + escapeScriptString(returnValue) + "\";");
                }
            }
            // The status lines come after all output assignments, so they are written only when
            // every output was printed.
            output.println("proxyResult = \"OKAY\";");
            output.println("proxyResultMessage = \"\";");
        } catch (Exception e) {
            // Any assignments printed before the failure stay in the response, ahead of the FAIL
            // status.
            PrintWriter output = mySession.getResponse().getWriter();
            output.println("proxyResult = \"FAIL\";");
            output.println("proxyResultMessage = \"" + escapeScriptString(e.toString()) + "\";");
            return;
        } finally {
            mySession.removeSession();
        }
    }
}

/*
 * Serves one HTTP request by running a web-service call and returning its results as script
 * assignments. It loads the CallService subclass named by the "classname" request parameter and
 * builds it around the current session. It turns request parameters into session variables for the
 * call's input fields and creates empty session variables for its output fields. It then runs the
 * call and prints one assignment per output value, ending with proxyResult and proxyResultMessage.
 * The session is removed when the request ends, whether the call succeeded or not.
 */
package com.jaltatia.sce.runtime.ccxml;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.connectivity.ws2.CallService;
import com.jaltatia.sce.runtime.connectivity.ws2.WsParam;
import com.jaltatia.sce.runtime.connectivity.ws2.WsParamField;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

public class Ws2Proxy extends BaseProxy 
{
	private static final long serialVersionUID = 1L;

	static // Create a trust manager that does not validate certificate chains      
	   {
		   // Create all-trusting host name verifier
		   HostnameVerifier hv = 
		   new HostnameVerifier() {
		     public boolean verify(String urlHostName, SSLSession session) {
		        return true;
		     }
		   };
		   // Install the all-trusting host verifier
		   HttpsURLConnection.setDefaultHostnameVerifier(hv);
		 
		   TrustManager[] trustAllCerts = new TrustManager[] {
		     new X509TrustManager() {
		     public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		       return null;
		     }
		     public void checkClientTrusted(X509Certificate[] certs, String authType) {
		     }
		     public void checkServerTrusted(X509Certificate[] certs, String authType) {
		     }
		     public boolean checkClientTrusted(X509Certificate[] arg0) {
		    	return true;
		     }
		     public boolean isServerTrusted(X509Certificate[] arg0) {
		        return true;
		     }
		     public boolean isClientTrusted(X509Certificate[] arg0) {
		    	return true;
		     }
		   }};
		   // Install the all-trusting trust manager
		   SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, trustAllCerts, null);
			   HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
		}
		
		}	
	
	/**
	 * Must run in this order: the session and frame must exist before variables are put into them,
	 * and the output variables must exist before execute() fills them and the printing loop reads
	 * them back.
	 */
	protected void requestHandler (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		SCESession mySession = SCESession.getSession(request, response, this, "___ccaccess");
	
		mySession.pushFrame(mySession.getAppName());
	
		String classname = request.getParameter("classname");
		try {
			// Loads the class without running its static initializers. If the class does not
			// extend CallService, asSubclass throws. A missing classname parameter makes forName
			// throw. Either error reaches the catch below and the response reports FAIL.
			Class<?> opClass = Class.forName(classname, false, Ws2Proxy.class.getClassLoader()).asSubclass(CallService.class);
			Constructor<?> constructor = null;
			Exception e = null;
			// Looks for a constructor taking IRuntimeSession, then one taking SCESession. Only the
			// error from the second lookup is rethrown, and only when neither constructor exists.
			try {
			constructor=opClass.getConstructor(new Class [] {IRuntimeSession.class});
			e= null;
			} catch (Exception err1) {
				e=err1;
			}
			if (e!=null) {
				try {
				constructor=opClass.getConstructor(new Class [] {SCESession.class});
				e= null;
				} catch (Exception err2) {
					e=err2;
				}		
			}
			if (e!=null) {
				throw e;
			}
			Object wsObj = constructor.newInstance(mySession);
			CallService call = (CallService) wsObj;
			// Reads only the first input parameter group. If getInParameters() returns an empty
			// list, get(0) throws and the request ends as FAIL.
			List<WsParamField> inparams = call.getInParameters().get(0).getFields();
			for (WsParamField param : inparams) {
				String varName = param.getName().getLocalPart();
				ArrayList<WsParamField> fnames = param.getFields();
				param.setDDVariableName(varName);
				
				// A parameter that has sub-fields becomes a complex variable, and each field takes
				// its value from a request parameter named variable + "__" + field. For example,
				// input "addr" with field "city" reads the request parameter "addr__city".
				if ((fnames != null) && (fnames.size()>0)) {
					ArrayList<String> fieldArray = new ArrayList<String>();
					ArrayList<String> valueArray = new ArrayList<String>();
					for (WsParamField fname : fnames) {
						QName fieldname = fname.getName();
						String fieldLocalPart = fieldname.getLocalPart();
						fieldArray.add(fieldLocalPart);
						valueArray.add(convertString(request.getParameter(varName + "__" + fieldLocalPart),mySession));
					}
					IVariable variable = null;
					variable = ComplexVariable.createComplexVariable(varName, 
							fieldArray.toArray(new String[]{}), 
							valueArray.toArray(new String[]{}), 
							null, mySession, false,false);
					mySession.putVariable(variable);
				} else {
					IVariable variable = null;
					// A simple input is created empty and registered, then its converted request
					// value is set on it.
					variable = SimpleVariable.createSimpleVariable(varName, "", null, mySession,false,false);
					mySession.putVariable(variable);
					String value = convertString(request.getParameter(varName), mySession);
					variable.getSimpleVariable().setValue(value);
				}
			}
			
			// Output variables are created with empty values so that execute() has variables to
			// write into. They are also empty when the call leaves one unset.
			List<WsParamField> outparams = call.getOutParameters().get(0).getFields();
	
			
			for (WsParamField param : outparams) {
				String varName = param.getName().getLocalPart();
				ArrayList<WsParamField> fnames = param.getFields();
				param.setDDVariableName(varName);
		
				if ((fnames != null) && (fnames.size()>0)) {
					ArrayList<String> fieldArray = new ArrayList<String>();
					ArrayList<String> valueArray = new ArrayList<String>();
					for (WsParamField fname : fnames) {
						QName fieldname = fname.getName();
						String fieldLocalPart = fieldname.getLocalPart();
						fieldArray.add(fieldLocalPart);
						valueArray.add("");
					}
					IVariable variable = null;
					variable = ComplexVariable.createComplexVariable(varName, 
							fieldArray.toArray(new String[]{}), 
							valueArray.toArray(new String[]{}), 
							null, mySession, false,false);
					mySession.putVariable(variable);
				} else {
					IVariable variable = null;
					variable = SimpleVariable.createSimpleVariable(varName, "", null, mySession,false,false);
					mySession.putVariable(variable);
					variable.getSimpleVariable().setValue("");
				}
			}
	
	
	//Invoke the worker for the WebService Call.
			call.execute();
	
	
			// The lines printed below form a script: each output variable becomes an assignment
			// that the caller evaluates.
			PrintWriter output = mySession.getResponse().getWriter();
			for (WsParamField param : outparams) {
				String varName = param.getName().getLocalPart();
				IVariable variable = mySession.getVariable(varName);
				// For a collection, the loop resets the cursor, and after each next() it reads the
				// current element through the simple-variable field. Two elements print "x= new
				// Array();", then "x[0] = ..." and "x[1] = ...".
				if (variable.isCollection()) {
					ICollection collection = variable.getCollection();
					collection.reset();
					IVariableField field = variable.getSimpleVariable();
					int i=0;
					output.println(varName + "= new Array();\n");
					while(collection.hasMore())
					{
						collection.next();
						output.println(varName + "["+ i + "] = \"" + escapeScriptString(IO.removeHTMLFromString( field.getStringValue())) +"\";");
						i++;
					}
				} else {
					IVariableField field = null;
					if(variable.isSimpleVariable())
					{
						field = mySession.getVariableField(varName);
						String returnValue = IO.removeHTMLFromString( field.getStringValue() );
						// Newlines are dropped and carriage returns become spaces, so the quoted
						// literal stays on one line. For example, "a\r\nb" becomes "a b".
						returnValue = returnValue.replaceAll("\n", "");
						returnValue = returnValue.replaceAll("\r", " ");
						output.println(varName + " = \"" + escapeScriptString(returnValue) +"\";");
					}
					else
					{
						// A complex output prints one assignment per declared field. Each is named
						// var__field and read through the session name var:field.
						ArrayList<WsParamField> fnames = param.getFields();
						for (WsParamField pField : fnames) {
							String pFieldName = pField.getName().getLocalPart();
							field = mySession.getVariableField(new VariableName(varName + ":" + pFieldName));
							String returnValue = IO.removeHTMLFromString( field.getStringValue() );
							returnValue = returnValue.replaceAll("\n", "");
							returnValue = returnValue.replaceAll("\r", " ");
							output.println(varName + "__" + pFieldName + " = \"" + escapeScriptString(returnValue) +"\";");
						}
					}
				}
			}
			// Printed only after every output has been written, so OKAY means all assignments
			// above are complete.
			output.println("proxyResult = \"OKAY\";");
			output.println("proxyResultMessage = \"\";");
		}catch (Exception e) {
			PrintWriter output = mySession.getResponse().getWriter();
			output.println("proxyResult = \"FAIL\";");
			output.println("proxyResultMessage = \"" + escapeScriptString(e.toString()) + "\";");
		 
		}
	finally
		{
			// Runs after both the OKAY and the FAIL path, so every request removes the session it
			// got at the start.
			mySession.removeSession();
		}
	}
}

/*
 * Posts workflow events as multipart form data to a fixed eventing path on a remote server. Each
 * constructor builds the target URI and stores the timeout, then calls init to create the
 * HttpClient; the three send methods need both to be set. startNamedWorkFlow, startUserWorkFlow
 * and sendWorkFlowEvent differ only in which of user, workflow name and correlation id they fill,
 * sending the other two as empty strings. Each of them treats any HTTP status other than 200 as a
 * failure and always releases its connection.
 */
package com.jaltatia.ceevent;

import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class CollaborationEnvironment {

	private static final int DEFAULT_PORT = 443;
	private static final String EVENTING_CONNECTOR = "/services/EventingConnector/events";
	HttpClient client;
	URI ceHost = null;
	/**
	 * Milliseconds used by init for both the socket read timeout and the connect timeout; it stays
	 * -1 only until a constructor assigns it.
	 */
	int timeout = -1;
	
	/**
	 * This constructor provides a CollaborationEnvironment object that will connect to the CE server
	 * via HTTPS to post notifications.
	 * @param ceHost
	 * @param port 
	 * @param keyStoreLocation  URL Where the keystore file is located
	 * @param keyStorePassword  Password to open the keystore file
	 * @param timeout ms to wait for a response
	 * @throws URIException
	 */
	public CollaborationEnvironment(String ceHost, int port, URL keyStoreLocation, String keyStorePassword, int timeout, boolean doExtendedCheck ) throws URIException{
		this.ceHost =  new URI("https://"+ceHost+":"+port+EVENTING_CONNECTOR, false);
		this.timeout = timeout;
		init();
	}
	
	public CollaborationEnvironment(String ceHost, int port, URL keyStoreLocation, String keyStorePassword, int timeout) throws URIException{
		this.ceHost =  new URI("https://"+ceHost+":"+port+EVENTING_CONNECTOR, false);
		this.timeout = timeout;
		init();
	}	
	
	public CollaborationEnvironment(String ceHost, URL keyStorLocation, String keyStorePassword, int timeout, boolean doExtendedCheck) throws URIException{
		// Same as the explicit-port form, with the port fixed at DEFAULT_PORT (443).
		this.ceHost =  new URI("https://"+ceHost+":"+DEFAULT_PORT+EVENTING_CONNECTOR, false);
		this.timeout = timeout;
		init();
	}
	
	public CollaborationEnvironment(String ceHost, URL keyStorLocation, String keyStorePassword, int timeout) throws URIException{
		this.ceHost =  new URI("https://"+ceHost+":"+DEFAULT_PORT+EVENTING_CONNECTOR, false);
		this.timeout = timeout;
		init();
	}	
	
	public CollaborationEnvironment(String ceHost, int timeout) throws URIException{
		// This form uses plain HTTP and puts no port in the URI, so the scheme's default port
		// applies.
		this.ceHost =  new URI("http://"+ceHost+EVENTING_CONNECTOR, false);
		this.timeout = timeout;
		init();
	}
	/**
	 * Reads timeout, so every constructor sets timeout before calling this.
	 */
	private void init(){
		client = new HttpClient();
		client.getHttpConnectionManager().getParams().setSoTimeout(timeout);
		client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
	}
	/**
	 * Builds seven UTF-8 text parts in a fixed order: three come from the descriptor, the three
	 * metadata parts from the arguments, and the body part from the descriptor.
	 */
	private Part[] getParts(EventDescriptor eventDescription,
			String user, String workflowName, String instanceId){
        Part[] parts = {
                new StringPart("family", eventDescription.getFamily(), "UTF-8"),
                new StringPart("type",eventDescription.getName(), "UTF-8"),
                new StringPart("version",eventDescription.getVersion(), "UTF-8"),
                new StringPart("metadata-user",user, "UTF-8"),
                new StringPart("metadata-workflowname",workflowName, "UTF-8"),
                new StringPart("metadata-correlationId",instanceId, "UTF-8"),
                new StringPart("eventBody", eventDescription.getBody(), "UTF-8")
		    };
		return parts;
	}
	public void startNamedWorkFlow(EventDescriptor eventDescription, String workflowName) throws CollaborationEnvironmentException{
	
		PostMethod method = null;
		int status = 200;
		try{
			method = new PostMethod();
			method.setURI(ceHost);
			// Only the workflow name is filled; user and correlation id go as empty strings.
			Part[] parts = getParts(eventDescription, "", workflowName, "");
			method.setRequestEntity(
					new MultipartRequestEntity(parts, method.getParams())
			);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			// This exception is caught by the catch below and rewrapped, so the caller sees its
			// toString text inside a new message.
			if(status != 200) {
				throw new CollaborationEnvironmentException("Error Starting Workflow " + status + " " + result);
			}
			
		}catch (Exception e){
			throw new CollaborationEnvironmentException("Error Starting Workflow " + e.toString());
		}finally{
			// Runs on success and on failure so the connection goes back to the client's
			// connection manager.
			method.releaseConnection();
		}
		
	}
		
	public void startUserWorkFlow(EventDescriptor eventDescription, String user) throws CollaborationEnvironmentException{
		
		PostMethod method = null;
		int status = 200;
		try{
			method = new PostMethod();
			method.setURI(ceHost);
			// Only the user is filled; workflow name and correlation id are empty.
			Part[] parts = getParts(eventDescription, user, "", "");
			method.setRequestEntity(
					new MultipartRequestEntity(parts, method.getParams())
			);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if(status != 200) {
				throw new CollaborationEnvironmentException("Error Starting Workflow " + status + " " + result);
			}
			
		}catch (Exception e){
			throw new CollaborationEnvironmentException("Error Starting Workflow " + e.toString());
		}finally{
			method.releaseConnection();
		}
	}
	public void sendWorkFlowEvent(EventDescriptor eventDescription,String instanceId) throws CollaborationEnvironmentException{
				
		PostMethod method = null;
		int status = 200;
		try{
			method = new PostMethod();
			method.setURI(ceHost);
			// Only the correlation id is filled, tying the event to an existing workflow instance.
			Part[] parts = getParts(eventDescription, "", "", instanceId);
			method.setRequestEntity(
					new MultipartRequestEntity(parts, method.getParams())
			);
			status = client.executeMethod(method);
			String result = method.getResponseBodyAsString();
			if(status != 200) {
				throw new CollaborationEnvironmentException("Error Sending Event to Workflow " + status + " " + result);
			}
			
		}catch (Exception e){
			// Unlike the two start methods, this keeps the original exception as the cause instead
			// of only its text.
			throw new CollaborationEnvironmentException("Error Sending Event to Workflow ", e);
		}finally{
			method.releaseConnection();
		}
		
	}
	
	/**
	 * Manual run: connects over HTTPS on the default port, then starts a named workflow whose body
	 * is a JSON object of eight key/value pairs.
	 */
	public static void main(String[] args) throws Exception {
			URL keystore = new URL("file:///C:\\scratch\\PlatformTest\\cscerttest01.jks");
			String password =  "password";
			CollaborationEnvironment ce = new CollaborationEnvironment("203.0.113.10",keystore,password,30000,false);
			
			
			
			System.out.println("Starting workflow");
			StringBuffer body = new StringBuffer();
			body.append("{");
			body.append("\"aaa\" : \"111\", ");
			body.append("\"bbb\" : \"222\", ");
			body.append("\"ccc\" : \"333\", ");
			body.append("\"ddd\" : \"444\", ");
			body.append("\"eee\" : \"555\", ");
			body.append("\"fff\" : \"666\", ");
			body.append("\"ggg\" : \"777\", ");
			body.append("\"hhh\" : \"888\"");
			body.append("}");
			EventDescriptor ed = new EventDescriptor("ODEvent","STARTWF","1",body.toString());
			ce.startNamedWorkFlow(ed, "SampleEventTest");
			System.out.println("Okay!");
		
	}
	public URI getCeHost() {
		return ceHost;
	}
}

/*
 * Builds one reply in a UTF-8 byte buffer and then sends it as the servlet response. Subclasses
 * write markup through out and genAttr, and getInstance picks the HTML or VXML subclass for the
 * request. generateRoot runs the AppRoot document first: request begin, enabled global links, then
 * events, which it stores in the session for documents generated later in the same reply. send
 * must come last and only once, because on success it closes the streams and clears mySession, out
 * and bytes. Variable lookups mask values marked private when a privacy check is asked for.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * OutputGenerator - abstract base class for generating the output stream
 * used in replies to the browser. The class is reponsible for invoking the
 * request on the document and sending the file.
 *
 */
public abstract class OutputGenerator implements IOutputGenerator {

    /**
     * Set to null at the end of a completed send, so nothing on this generator may touch the
     * session afterwards.
     */
    public SCESession mySession;
    /**
     * Writes into bytes; reset swaps both for a fresh pair, and send closes both before copying
     * the text out.
     */
    public PrintStream out;
    protected ByteArrayOutputStream bytes;
    /**
     * Taken in the constructor and read by send, so the Page Generation figure covers construction
     * through sending.
     */
    private long start;
    /**
     * True only while generateRoot runs; the finally block clears it even when root generation
     * fails.
     */
    protected boolean inRoot = false;
    // the next nodes of the document being generated are fetched over https
    protected boolean isSecureFetch;

    // Factory method to generate appropriate OutputGenerator subclass
    public static IOutputGenerator getInstance(SCESession mySession) {
        // use the agent string of the browser to determine if
        // it's a mozilla based or not
        String agent = mySession.getRequest().getHeader("User-Agent");

        // A web-nature application (context parameter runtime-nature=web), and any User-Agent
        // containing Mozilla, gets the HTML renderer unless the VXML-in-HTML parameter is true.
        // Every other agent gets VXML. A request without a User-Agent header
        // fails here with a NullPointerException.
        if (SCERT.RUNTIME_NATURE_WEB.equals(mySession.getParameter(SCERT.RUNTIME_NATURE))
                || agent.indexOf("Mozilla") != -1) {

            // if the request asks for VXML in HTML, render the VXML itself;
            // otherwise render the page as HTML
            String showVXML = mySession.getRequest().getParameter("__Dialog__Designer__VXMLINHTML");
            // The match ignores case, so "TRUE" also selects VXML output inside a browser.
            if (showVXML != null && showVXML.equalsIgnoreCase("true")) {
                return new com.jaltatia.sce.runtime.vxml.OutputGenerator(mySession);                
            } else {
                // this is a standard HTML render
                return new com.jaltatia.sce.runtime.html.OutputGenerator(mySession);
            }

        } else {
            return new com.jaltatia.sce.runtime.vxml.OutputGenerator(mySession);
        }
    }

    public OutputGenerator(SCESession mySession) {
        this.mySession = mySession;
        // 1024 is only the starting capacity; the buffer grows as the reply is written.
        bytes = new ByteArrayOutputStream(1024);
        try
        {
            out = new PrintStream(bytes,false,"UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            mySession.throwRTException("Error Unsupported Encoding", e);        
        }
        start = System.currentTimeMillis(); 
        // False unless the servlet handling the request is itself an AppDocument that reports
        // secure fetch.
        isSecureFetch = mySession.getServlet() instanceof AppDocument
                && ((AppDocument) mySession.getServlet()).isSecureFetch();
    }

    /**
     * Writes the reply to the debug trace, one numbered line per source line, but only when both
     * the localddtrace and showvxml runtime properties are enabled.
     */
    private void logBody(String body)
    {
        if(mySession.getRuntimePropertyEnabled("localddtrace") && mySession.getRuntimePropertyEnabled("showvxml"))
        {
             // showvxmlroot decides how root replies are traced; with no setting it behaves as
             // "once".
             String value = mySession.getRuntimeProperty("showvxmlroot");
             if(value == null)
                value = "once";
             
             // For the AppRoot reply, "once" records a per-application session marker and skips
             // every later root reply, "never" skips them all, and any other value traces each
             // one.
             if(mySession.getCurrentLocationId().equalsIgnoreCase("AppRoot"))
             {
                 if(value.equalsIgnoreCase("once"))
                 {
                     // skip if the root has already been traced
                    String p = "___sageroottraced" + mySession.getAppName();
                    String s = (String)mySession.getProperty(p);
                    if(s != null)
                        return;

                    mySession.setProperty(p,p);
                 }
                 else if(value.equalsIgnoreCase("never"))
                    return;
             }

             String myBody = new String(body);

             // With an inline root, the root content is embedded in ordinary documents. Once the
             // root has been traced, or when the setting is "never", that embedded block is cut
             // out of the trace copy.
             if(mySession.getRuntimePropertyEnabled("vxmlrootinline") && (value.equalsIgnoreCase("once") || value.equalsIgnoreCase("never")))
             {
                 // strip the inline root if it has already been traced
                 String p = "___sageroottraced" + mySession.getAppName();
                 String s = (String)mySession.getProperty(p);
                 if(s != null || value.equalsIgnoreCase("never"))
                 {   
                    String metaMarker = ", Jaltatia\"/>";                            
                    String endMarker = "Jaltatia Dialog Designer Root End\"/>";

                    //remove Root content except VXML meta tag and link options
                    int index = myBody.indexOf(metaMarker);
                    if(index != -1)
                    {
                        // The +2 steps over a two-character line break. Example: if the
                        // 13-character meta marker starts at 100, the kept prefix ends at 115.
                        index += metaMarker.length() + 2; //skip line feed chars
                        // The prefix runs up to and including the meta tag. The tail resumes after
                        // the 36-character end marker and its line break, so only the root block
                        // in between is dropped.
                        String traceBody = myBody.substring(0, index);
                        index = myBody.indexOf(endMarker);
                        if(index != -1)
                        {
                            index += endMarker.length() + 2; //skip line feed chars
                            // If the end marker is missing, the body is traced whole even though
                            // the meta marker was found.
                            traceBody += myBody.substring(index);
                            myBody = traceBody;
                        }
                    }
                }
                // Setting the marker even on the first pass is what makes later replies strip the
                // root.
                mySession.setProperty(p,p);
             }

             int index = 1;
             int lineNo = 0;
             int last = 0;
             ByteArrayOutputStream lineNoBytes = new ByteArrayOutputStream(1024);
             PrintStream lineNoOut = null;
             try
             {
                lineNoOut = new PrintStream(lineNoBytes,false,"UTF-8");
             }
             catch(UnsupportedEncodingException e)
             {
                mySession.throwRTException("Error Unsupported Encoding", e);
             }
             // CR becomes a space and LF becomes '^', which then acts as the line separator. Any
             // literal '^' in the body also splits a line. Example: "a\r\nb" becomes "a ^b",
             // traced as "0:a " and "1:b".
             myBody = myBody.replace('\r',' ');
             myBody = myBody.replace('\n','^');
             mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,"*** Reply for [" + mySession.getRequestCopyURI() + "] ***");
             // write each line prefixed with its line number
             while(true)
             {
                // When no separator is left, the rest is printed as the last numbered line. A
                // trailing newline therefore yields a final empty line.
                index = myBody.indexOf('^',last);
                if(index != -1)
                {
                    String line = lineNo + ":";
                    line += myBody.substring(last,index);
                    lineNoOut.println(line);
                    last = index+1;
                }
                else
                {
                    String line = lineNo + ":";
                    line += myBody.substring(last);
                    lineNoOut.println(line);
                }
                ++lineNo;
                if(index == -1)
                    break;
             }
             try
             {
                // All numbered lines go out as a single debug entry, after the header naming the
                // request URI.
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG,lineNoBytes.toString("UTF-8"));
             }
             catch(UnsupportedEncodingException e)
             {
                mySession.throwRTException("Error logging trace information", e);            
             }
        }
    }

    // discard the generated output and start a new buffer
    public final void reset() {
        try
        {
            out.close();
            bytes.close();

            // The replacement buffer uses the default capacity, not the 1024 chosen in the
            // constructor.
            bytes = new ByteArrayOutputStream();
            try {
                out = new PrintStream(bytes, false, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                mySession.throwRTException("Error Unsupported Encoding", e);
            }
        }
        catch(IOException e)
        {
            mySession.throwRTException("Error resetting response", e);        
        }
    }

    // Send the reply to client
    // send the output stream to the browser
    public final void send(AppDocument document) {
        try {
            long stop = System.currentTimeMillis();           
            Performance.update("_jaltatia-page-gen|Page Generation", stop - start, mySession.getServlet().getServletName());
            
            out.close();
            bytes.close();
            // When the session reports the request is no longer valid for this document's class,
            // nothing is written to the response. A notice goes to both stdout and stderr.
            if (document != null && !mySession.isRequestStillValid(document.
                getClass())) {
                System.out.
                    println("*** Abandoning thread sessionid [" + mySession.getSessionId() +
                            "], reply not sent.");
                System.err.
                    println("*** Abandoning thread sessionid [" + mySession.getSessionId() +
                            "], reply not sent.");
                return;
            }
            // setContentType is supplied by the HTML or VXML subclass, so each renderer sets its
            // own content type.
            setContentType(mySession.getResponse());
            PrintWriter output = mySession.getResponse().getWriter();
            // The length is the count of UTF-8 bytes in the buffer, measured before the buffer is
            // decoded into a String for the writer.
            int responseLength = bytes.size();
            String body = bytes.toString("UTF-8");
            logBody(body);
            
            if ( document != null )
            {
               // Cached documents, when not reached by forward redirect, echo each request
               // Cache-Control value: the first is set and later ones are added. All other
               // documents are marked no-store and no-cache, with Expires -1.
               if ( document.isCached() && ! mySession.isForwardRedirect() )
               {
                   Enumeration e = mySession.getRequest().getHeaders("Cache-Control");
                   while ( e.hasMoreElements() ) {
                       String value = (String)e.nextElement();
                       if ( mySession.getResponse().containsHeader("Cache-Control") )
                           mySession.getResponse().addHeader("Cache-Control", value );
                       else
                           mySession.getResponse().setHeader("Cache-Control", value );
                   }
               } 
               else
               {
                   mySession.getResponse().setHeader("Cache-Control", "no-store");
                   mySession.getResponse().addHeader("Cache-Control", "no-cache");
                   mySession.getResponse().setHeader("Expires", "-1");
               }
           }                                         

            URL reqURL = new URL(mySession.getRequestCopyURL());
            // The termination URL is resolved relative to the request URL. For example, a request
            // to .../app/Start gives .../app/JaltatiaSessionTerminationServlet?___DDSESSIONID=id.
            URL termURL = new URL(reqURL,"JaltatiaSessionTerminationServlet?___DDSESSIONID=" + 
                                   mySession.getEncodedSessionId());
            
            mySession.getResponse().setHeader("TerminationURL",termURL.toString());
            // The length goes out both through setContentLength and as an explicit header, each
            // using the same byte count.
            mySession.getResponse().setContentLength(responseLength);
            mySession.getResponse().setHeader("Content-Length", Integer.toString(
                    responseLength));
            output.print(body);

            // Cleared after each successful send, so the cache decision for the next reply does
            // not inherit a redirect.
            mySession.setForwardRedirect(false);
        } catch (Exception e) {
            // Any failure above, including a malformed request URL, is reported as a runtime
            // exception through the session.
            mySession.throwRTException("Send reply error", e);
        }

        // Closing the byte-array streams again has no effect. Dropping the references makes this
        // generator unusable from here on.
        try {
            out.close();
            bytes.close();
            mySession = null;
            out = null;
            bytes = null;
        } catch (IOException e) {
            mySession.throwRTException("Send reply closing streams", e);
        }
    }

    public com.jaltatia.sce.runtimecommon.SCESession getMySession() {
        return mySession;
    }

    // private get variable routine - the flag needed for privacy checking
    private String getVariableInternal(String name, boolean withPrivacy) {
        // Throws through the session when the variable is missing or its value is unset. Converts
        // the "__DD_NULL" value to an empty string and, with withPrivacy, masks fields whose
        // private attribute is TRUE.
        String varValue;
        VariableName varName = new VariableName(name);
        IVariableField var = mySession.getVariableField(varName);

        if (var == null)
            mySession.throwRTException("Variable " + name + " does not exist");

        varValue = var.getStringValue();

        if (varValue == null)
            mySession.throwRTException("Variable " + name + " is not set");

        if (varValue.equals("__DD_NULL"))
            varValue = "";

        if (withPrivacy) {
            // A variable without the private attribute is treated as not private.
            Boolean isPrivate = (Boolean)var.getAttribute("jaltatia.dd.private");
            if (Boolean.TRUE.equals(isPrivate))
                varValue = "*** value skipped due to privacy ***";
        }        

        return varValue;
    }

    // get a variable field
    public String getVariable(String name) {
            return getVariableInternal(name, false);
    }

    // get a variable field, with privacy check
    public String getVariableWithPrivacy(String name) {
        // Simple variables and names that already carry a field are resolved directly. A complex
        // variable is expanded field by field, in getFieldNames order, and joined with '^'.
        IVariable var = mySession.getVariable(name);
        VariableName varName = new VariableName(name);
        
        if (var == null)
            mySession.throwRTException("Variable " + name + " does not exist");  
        
        // simple variable
        if (var.isSimpleVariable())
            return getVariableInternal(name, true);
        
        // we have a variable field
        if (varName.getFieldName() != null)
            return getVariableInternal(name, true);
        
        // we have a complex variable
        String[] fieldNames = var.getComplexVariable().getFieldNames();
        String result = null;

        // Example: fields id="42" and a private pin give "42^*** value skipped due to privacy
        // ***". A complex variable with no fields returns null.
        for(String fieldName : fieldNames) {
            if (result == null)            
                result = getVariableInternal(name + ":" + fieldName, true);
            else
                result += "^" + getVariableInternal(name + ":" + fieldName, true);
        }
        
        return result;
    }

    // get a variable, complex variables as their field values joined by ^
    public String getVariableWithPrivacy(String name, PrivacyKind kind) {
        return getVariableWithPrivacy(name, kind, mySession);
    }

    // get a variable; for LOG the values of private fields are replaced
    public static String getVariableWithPrivacy(String name, PrivacyKind kind, SCESession session) {
        // The variable is looked up by the name's variable part only, so "caller:pin" finds
        // "caller" before the field is read.
        VariableName varName = new VariableName(name);
        IVariable var = session.getVariable(varName.getVarName());
        if (var == null)
            session.throwRTException("Variable " + name + " does not exist");
        // A bare complex name recurses once per field with "name:field" and joins the results with
        // '^', in the same shape as the single-argument overload.
        if (var.isComplexVariable() && varName.getFieldName() == null) {
            String result = null;
            for (String fieldName : var.getComplexVariable().getFieldNames()) {
                String value = getVariableWithPrivacy(name + ":" + fieldName, kind, session);
                result = result == null ? value : result + "^" + value;
            }
            return result;
        }
        IVariableField field = session.getVariableField(varName);
        if (field == null)
            session.throwRTException("Variable " + name + " does not exist");
        String value = field.getStringValue();
        if (value.equals("__DD_NULL"))
            value = "";
        // Only the LOG kind masks private fields; every other kind returns the stored value.
        if (kind == PrivacyKind.LOG && Boolean.TRUE.equals(field.getAttribute("jaltatia.dd.private")))
            value = "*** value skipped due to privacy ***";
        return value;
    }

    // output a VXML/CCXML attribute. If value is blank we don't output anything
    public void genAttr(String attr, String value) {
        genAttr(attr, value, false);
    }

    public void genAttr(String attr, String value, boolean force) {
        // With force the attribute is always written, with empty quotes for a null or empty value.
        // For example, genAttr("x", null, true) writes ` x=""`, while the unforced call writes
        // nothing.
        if (force) {
            out.print(" ");
            out.print(attr);
            out.print("=\"");
            if (value != null && value.length() > 0)
                out.print(value);

            out.print("\"");
        } else {
            if (value != null && value.length() > 0) {
                out.print(" ");
                out.print(attr);
                out.print("=\"");
                out.print(value);

                out.print("\"");
            }
        }
    }

    // output a VXML/CCXML boolean attribute
    public void genAttr(String attr, boolean value) {
        if (value) {
            out.print(" ");
            out.print(attr);
            out.print("=\"true\"");
        } else {
            out.print(" ");
            out.print(attr);
            out.print("=\"false\"");
        }
    }
    
    // generate the fetchAudio property for documents with auto flush
    protected void generateFetchAudio(AppDocument document) {
        // Emits a fetchaudio property only for documents with auto flush enabled; a null document
        // writes nothing.
        if (document != null && document.getAutoFlush() == true) {
            // The session turns the application-relative path into a full URL for the property
            // value.
            URL url = mySession.getFileURL("/data/ddfetchAudio.wav");

            out.print("<property");

            genAttr("name", "fetchaudio");
            genAttr("value", url.toString());

            out.println(" />");                    
        }
    }
    
    // process the Root document, called before any requested document is processed
    protected void generateRoot() {
        try {
            inRoot = true;
            // The AppRoot instance is looked up for the current language. If it is not a Root, the
            // cast fails and the catch below reports it.
            Root root = (Root)FlowFinder.getFlowFinder(mySession.getCurrentLanguage()).getInstance("AppRoot");
            
            generateFetchAudio(root);
            
            // This local start shadows the field, so the page generation timing read by send is
            // unaffected.
            long start = System.currentTimeMillis();
            root.requestBegin(mySession);
            long stop = System.currentTimeMillis();
            Performance.update("_jaltatia-request-begin|Request Begin", stop - start,
                               mySession.getServlet().getServletName());
    
            // now get all global links from the root and output them
            Collection links = root.getLinks(mySession);
            start = System.currentTimeMillis();
            root.updateLinks(links, mySession);
            stop = System.currentTimeMillis();
            Performance.update("_jaltatia-update-link|Update Link", stop - start,
                               mySession.getServlet().getServletName());
    
            if (links != null) {
                Iterator iter = links.iterator();
                while (iter.hasNext()) {
                    Link link = (Link)iter.next();
                    // Disabled links are skipped; the list may also be null, and then no links are
                    // written.
                    if (link.isEnabled())
                        link.generate(this);
                }
            }

            // top level events
            Collection events = root.getEvents(mySession);
            start = System.currentTimeMillis();
            root.updateEvents(events, mySession);
            stop = System.currentTimeMillis();
            Performance.update("_jaltatia-update-events|Update Events", stop - start,
                               mySession.getServlet().getServletName());
    
            // Stored for the rest of the reply; Menu.handleRequest reads this property and
            // generates these events inside its menu.
            mySession.setProperty("dd.appdoc.completedevents", events);
    
            // The root's own handleRequest runs only after its links and events are in place.
            root.handleRequest(this, mySession);
            
            // if not using inline vxml for root output post-gen contents
            if (!mySession.getRuntimePropertyEnabled("vxmlrootinline")) {
                // Post-generation items are written here only when the root is not inline.
                // Clearing the list afterwards stops the same items from being emitted twice.
                ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(mySession);
                for (IPostGenerator item : postItems) {
                    item.postGenerate(this);
                }
                postItems.clear();
            }  
        }  catch(Exception e) {
            // The stack trace goes into the reply buffer before the runtime exception is raised.
            e.printStackTrace(out);
            mySession.throwRTException("Error generating Root", e);
        } finally {
            inRoot = false;
        }       
    }    
}

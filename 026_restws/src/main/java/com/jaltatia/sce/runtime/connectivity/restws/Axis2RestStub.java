/*
 * Runs one REST call through an Axis2 client using the settings held by a CallService, and hands
 * the reply back to it. execute builds a fresh configuration context with JSON builders and
 * formatters. It then fills the client options: the URL from buildEndPointUrl, the HTTP method,
 * content type, headers and authentication. Next it calls run, which sends the body made by
 * getPayload. When the first reply fails with a content type that has no builder, run registers
 * the shared UniversalMessageBuilder and sets the rerun flag, and execute sends once more. Reply
 * headers then go back to the CallService, and toODVariable converts the reply element into the
 * form the output format asks for and passes it to parseRestReturn.
 */
package com.jaltatia.sce.runtime.connectivity.restws;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.OMSourcedElementImpl;
import org.apache.axiom.om.util.Base64;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.json.JSONBadgerfishMessageFormatter;
import org.apache.axis2.json.JSONBadgerfishOMBuilder;
import org.apache.axis2.json.JSONDataSource;
import org.apache.axis2.json.JSONMessageFormatter;
import org.apache.axis2.json.JSONOMBuilder;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.codehaus.jettison.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Axis2RestStub extends Stub {
    
    /**
     * Source of the call settings, in-parameters, variable values, outgoing headers and
     * authentication, and the receiver of reply headers and parsed results.
     */
    public CallService callService;
    /**
     * Base URL; execute passes it to buildEndPointUrl, which appends the in-parameters to it.
     */
    public String targetEndpoint;
    /**
     * Session used only for tracing; every trace line in this class is guarded by isTraceEnabled.
     */
    public IRuntimeSession mySession;
    /**
     * HTTP status taken from a fault in run; it is written and compared only there.
     */
    private int statusCode;
    /**
     * Set by run on the first attempt when a fault reply had a non-JSON content type; execute
     * reads it to send a second time and then clears it.
     */
    private boolean rerun = false;
    /**
     * Created once per stub and registered in run for unknown reply content types; run's fault
     * handler reads its value, so the instance registered and the instance checked have to be the
     * same one.
     */
    private UniversalMessageBuilder builder = new UniversalMessageBuilder();
    
    /**
     * Only stores its arguments; execute also reads _service, set by setAxisService, and
     * targetEndpoint, set by setTargetEndpoint.
     */
    public Axis2RestStub(CallService callService, IRuntimeSession mySession){
        this.callService = callService;
        this.mySession = mySession;
    }
    
    /**
     * Stores the service in the inherited _service field and adds Axis2's anonymous operations to
     * it, which the operation-less sendReceive in run uses.
     */
    public void setAxisService(AxisService axisService){
        this._service = axisService;
        addAnonymousOperations();
    }
    
    public void setTargetEndpoint(String targetEndpoint){
        this.targetEndpoint = targetEndpoint;
    }
    
    /**
     * Each call builds its own configuration context and client, sends the request once or twice
     * through run, gives the reply headers to callService and converts the reply with
     * toODVariable. Any exception is traced and rethrown unchanged, and the transport is cleaned
     * up in every case.
     */
    public void execute(QName operationName) throws Exception{
        //create new context and axis config
        ConfigurationContext config = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
        // The context is new on every call, so the builders and formatters registered here and
        // later in run belong only to this call's client and never carry over to the next execute.
        AxisConfiguration Axisconfig = config.getAxisConfiguration();
        
        //add badgerfish, json, and javascript message builders/formatters
        Axisconfig.addMessageBuilder("application/json/badgerfish", new JSONBadgerfishOMBuilder());
        // The mapped-convention JSON builder serves application/json, text/javascript and
        // text/json; only application/json/badgerfish, above, uses the badgerfish convention.
        Axisconfig.addMessageBuilder("application/json", new JSONOMBuilder());
        Axisconfig.addMessageBuilder("text/javascript", new JSONOMBuilder());
        Axisconfig.addMessageBuilder("text/json", new JSONOMBuilder());
        // Formatters mirror the builders, so an outgoing payload whose ContentType is one of these
        // types is written as JSON.
        Axisconfig.addMessageFormatter("application/json/badgerfish", new JSONBadgerfishMessageFormatter());
        Axisconfig.addMessageFormatter("application/json", new JSONMessageFormatter());
        Axisconfig.addMessageFormatter("text/javascript", new JSONMessageFormatter());
        Axisconfig.addMessageFormatter("text/json", new JSONMessageFormatter());
    
        //if output format has additional content type listed, add it to the axis config
        if(callService.getOutputFormat().contains("_")){
            // The content type is everything after the first '_'. An output format of
            // "JSON_application/json/badgerfish" yields "application/json/badgerfish", and because
            // that format ends with BADGERFISH in upper case, the badgerfish pair is registered
            // for it.
            String contentType = callService.getOutputFormat().substring(callService.getOutputFormat().indexOf('_') + 1);
            // The suffix test is case-insensitive; any other suffix gets the mapped JSON builder
            // and formatter.
            if(callService.getOutputFormat().toUpperCase().endsWith("BADGERFISH")){
                Axisconfig.addMessageBuilder(contentType, new JSONBadgerfishOMBuilder());
                Axisconfig.addMessageFormatter(contentType, new JSONBadgerfishMessageFormatter());
            }
            else{
                Axisconfig.addMessageBuilder(contentType, new JSONOMBuilder());
                Axisconfig.addMessageFormatter(contentType, new JSONMessageFormatter());
            }
        }

        try{
            //create service client
            _serviceClient = new ServiceClient(config, _service);
            // All request settings go on this Options object; getPayload, called later from run,
            // may replace the ContentType chosen here with a JSON type.
            org.apache.axis2.client.Options op = _serviceClient.getOptions();
            //create endpoint reference
            op.setTo(new EndpointReference(buildEndPointUrl(callService, targetEndpoint)));
            
            //set the timeout option
            op.setTimeOutInMilliSeconds(callService.getTimeoutSeconds() * 1000);
            
            //add properties to turn off chunking, set REST option, and content type
            op.setProperty("__CHUNKED__", Boolean.FALSE);
            // enableREST makes Axis2 send the payload element in REST style rather than inside a
            // SOAP envelope.
            op.setProperty("enableREST", "true");
            // Form-urlencoded is the type GET and DELETE keep; POST and PUT switch to
            // application/xml below.
            op.setProperty("ContentType", "application/x-www-form-urlencoded");
            op.setProperty("httpContentNegotiation", "true");
            
            
            // GET is the default. Any other method value, including null, leaves it in place,
            // since equals is called on the literal.
            op.setProperty("HTTP_METHOD", "GET"); 
            if("POST".equals(this.callService.getHttpMethod())) {
                op.setProperty("HTTP_METHOD", "POST");
                op.setProperty("ContentType", "application/xml");
            }
            if("PUT".equals(this.callService.getHttpMethod())) {
                op.setProperty("HTTP_METHOD", "PUT");
                op.setProperty("ContentType", "application/xml");
            }
            if("DELETE".equals(this.callService.getHttpMethod())) {
                op.setProperty("HTTP_METHOD", "DELETE");
            }

            HttpMethodParams params = new HttpMethodParams();
            
            //disable retries of the http method
            DefaultHttpMethodRetryHandler retryhandler = new DefaultHttpMethodRetryHandler(0,false);
            // A retry count of 0 with request-sent retries off stops commons-httpclient from
            // resending on its own, so the explicit second run is the only repeat.
            params.setParameter("http.method.retry-handler", retryhandler);
            op.setProperty("HTTP_METHOD_PARAMS",params);
            //pass the http headers from the call service to the options
            List<Header> hHeaders = callService.processOutgoingHTTPHeaders();
            // The outgoing header list comes from callService and is given to the transport as it
            // is.
            op.setProperty("HTTP_HEADERS", hHeaders);
            
            //set any authentication on the client
            callService.configureAuthentication(_serviceClient);
            
            // The traced address is the final URL from buildEndPointUrl, with spaces already
            // encoded.
            if(mySession.isTraceEnabled())
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Web Service Request -> " + _serviceClient.getOptions().getTo().getAddress());
            
            
            //call axis service
            OMElement temp = run();
            // run returns null with rerun set when the first reply's content type had no builder.
            // The second run finds the universal builder registered, and the flag is cleared so
            // the next execute starts from a first attempt.
            if(rerun){
                temp = run();
                rerun = false;                
            }
                
            //get back any http headers
            MessageContext rsp = _serviceClient.getLastOperationContext().getMessageContext("In");
            // Reply headers are read from the inbound message context of the last operation, which
            // after a rerun belongs to the second attempt.
            @SuppressWarnings({"unchecked"})                        
            Map<String, Header> headers = (Map<String, Header>)rsp.getProperty("TRANSPORT_HEADERS");
            // Headers reach callService before toODVariable parses the body.
            callService.processIncommingHTTPHeaders(headers);
            
            //process the xml to variable
            toODVariable(temp);
        }
        catch(Exception e){
            //exceptions are traced when tracing is enabled and always passed on
            if(mySession.isTraceEnabled()){
                // Only the message is traced; the exception itself propagates from the throw
                // below.
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "EXCEPTION: " + e.getMessage());
            }
            throw e;
        }
        finally{            
            //clean up transport and http connection
            _serviceClient.cleanupTransport();
        }
    }
    
    /**
     * Sends the payload and maps AxisFaults either to a result or to a rethrow. The outcome is one
     * of four things: null with rerun set, meaning call again; an element wrapping the universal
     * builder's value for a status below 400; null for a 2xx or 3xx status with no parseable
     * body; or the original fault rethrown.
     */
    private OMElement run()throws Exception{
        // temp is never assigned on a fault path, so each "return temp" in the handler returns
        // null.
        OMElement temp = null;
        // Only AxisFault is caught, so an IllegalArgumentException from getPayload for a malformed
        // XML body leaves run, and execute, before anything is sent.
        try{
            //make call to service
            temp = _serviceClient.sendReceive(getPayload());
            return temp;
        }
        catch(AxisFault f){
            // The inbound context is null when no reply arrived, and the content-type retry below
            // is then skipped.
            MessageContext rsp = _serviceClient.getLastOperationContext().getMessageContext("In");
            //if there is no message in, ignore
            if(!rerun && rsp != null ){
                @SuppressWarnings({"unchecked"})                        
                Map<String, Header> headers = (Map<String, Header>)rsp.getProperty("TRANSPORT_HEADERS");
                //if there are no transport headers, ignore
                if(headers != null){
                    //for content type, check for json related types
                    Object contentTypeHeader = headers.get("Content-Type");
                    //if there is no content type header, ignore
                    if(contentTypeHeader != null && contentTypeHeader instanceof String){                        
                        String contentType = (String)contentTypeHeader;
                        // Parameters after ';' are dropped, so "text/html; charset=UTF-8" becomes
                        // "text/html".
                        contentType = contentType.substring(0, ((contentType.indexOf(';') != -1) ? contentType.indexOf(';') : contentType.length()));
                        //if contenttype length is past 0, and is not the json related types, rerun (processing split)
                        if(contentType != null && contentType.length() > 0){
                            // Only the four JSON types registered in execute are excluded; any
                            // other type, XML types included, gets the universal builder and a
                            // second attempt.
                            if(!contentType.equals("application/json/badgerfish") && !contentType.equals("application/json")
                            && !contentType.equals("text/json") && !contentType.equals("text/javascript")){
                                if(mySession.isTraceEnabled())
                                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Response had content type: " + contentType + ".  Retrying call with new type...");
                                
                                //create and register new UMB with the found content type
                                AxisConfiguration axisConfig = _serviceClient.getAxisConfiguration();
                                // The one shared builder instance is registered for the unknown
                                // type. After the second attempt its stored value is what rescues
                                // a fault below, unless the status is 400 or above.
                                axisConfig.addMessageBuilder(contentType, builder);
                                
                                //return empty element and flag the call for a rerun
                                rerun = true;
                                // temp is null here; execute sees rerun and calls run again.
                                return temp;
                            }
                        }
                    }
                }
            }
            // Reached on the second attempt or when no retry applied; clearing the flag means a
            // fault handled below never leaves a rerun pending.
            rerun = false;
            //if execution reaches past this point without returning, error handling occurs as necessary
            
            //if the UMB was able to create a value for a reply below 400, create OMSE object using UniversalDataSource and return
            Object status = (rsp != null) ? rsp.getProperty("transport.http.statusCode") : null;
            // The builder's value rescues the fault when the status is under 400 or unknown. With
            // a value and status 200 an element is returned; with status 500 the checks below
            // decide. A missing inbound context gives a null status, which also counts as rescued.
            if(builder.getValue() != null && !(status instanceof Integer && (Integer)status >= 400)){
                // The element is named "String" and wraps a UniversalDataSource, which
                // toODVariable recognizes and hands over as text.
                OMSourcedElementImpl ele = new OMSourcedElementImpl(QName.valueOf("String"), 
                    OMAbstractFactory.getOMFactory(), new UniversalDataSource(builder.getValue()));
                return ele;
            }
            
            //handle transport errors, return empty element below 400, otherwise trace infomation and rethrow
            if(f.getMessage().startsWith("Transport error:")){
                // The status is the three characters after the "Transport error: " prefix; a
                // message such as "Transport error: 404 Error: Not Found" yields 404.
                statusCode = Integer.parseInt(String.valueOf(f.getMessage().subSequence(17, 20))); //grabbing http status code
                // A 2xx or 3xx status returns null, and toODVariable then leaves the output
                // variables unset; below 200 neither branch matches and the fault is rethrown.
                if(statusCode >= 200 && statusCode < 400){
                    if(mySession.isTraceEnabled())
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, f.getMessage().substring(17));
                    return temp;
                }
                else if(statusCode >= 400){
                    if(mySession.isTraceEnabled()){
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "HTTP TRANSPORT, " + f.getMessage().substring(17).toUpperCase());
                    }
                }
            }
            //handle parse exceptions, return empty element below 400, otherwise trace infomation and rethrow
            else if(f.getMessage().startsWith("com.ctc.wstx.exc.WstxEOFException: Unexpected EOF in prolog")){                    
                // An empty reply body makes the parser fail in the prolog, so the status comes
                // from the inbound context instead of the message text.
                statusCode = (Integer)rsp.getProperty("transport.http.statusCode");                    
                if(statusCode >= 200 && statusCode < 400){
                    if(mySession.isTraceEnabled())
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Unexpected EOF: Web service returned 0 bytes of data.");
                    return temp;
                }
                else if(statusCode >= 400){
                    if(mySession.isTraceEnabled())
                        mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "PARSE EXCEPTION: " + f.getMessage());
                }
            }
            //handle connection timeouts
            else if(f.getCause() instanceof ConnectTimeoutException){                    
                // Connection timeout, unknown host, SSL and all other faults are only traced at
                // error level, and each reaches the rethrow below.
                if(mySession.isTraceEnabled())
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "CONNECTION TIMEOUT EXCEPTION: " + f.getMessage());
            }
            //handle unknown host exceptions
            else if(f.getCause() instanceof UnknownHostException){
                if(mySession.isTraceEnabled())
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "UNKNOWN HOST EXCEPTION: " + f.getMessage());
            }
            //handle ssl exceptions
            else if(f.getCause() instanceof SSLException){
                if(mySession.isTraceEnabled())
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "SSL EXCEPTION: " + f.getMessage());
            }
            //unknown faults
            else{
		if(mySession.isTraceEnabled())
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_ERROR, "AXISFAULT during web service call: " + f.getMessage());

            }
            // Every fault not turned into a return above is rethrown unchanged; execute traces it
            // again and passes it on.
            throw f;
        }
    }
    
    
    
    /*
    *constructs payload for call
    */
    private OMElement getPayload(){
        // A body is built only for POST or PUT with useBody set; GET, DELETE and body-less calls
        // get a null payload.
        if(this.callService.isUseBody() && ("POST".equals(this.callService.getHttpMethod()) || "PUT".equals(this.callService.getHttpMethod()))){
            //data is base64 encoded, so decoded it first
            String data = new String(Base64.decode(callService.getMessageBody()));
            //process the data for possible variable references
            for(int i = 0; i < data.length(); i++){
                //look for possible reference '_'
                if(data.charAt(i) == '_' && (i + 1) < data.length()){
                    //look for next character, ensure it is '{'
                    i+= 1;
                    if(data.charAt(i) == '{'){
                        //find the matching '}' and replace the whole _{name}_ reference with the variable value
                        int o = data.indexOf('}', i);
                        if((o + 1) < data.length()){
                            o += 1;
                            if(data.charAt(o) == '_'){
                                // With i on the '{' and o on the closing '_', the name is the text
                                // between them minus the '}'. In "<a>_{city}_</a>" the name is
                                // "city", and every occurrence of "_{city}_" is replaced by that
                                // variable's value.
                                data = data.replace(data.substring(i - 1, o + 1), callService.getVariableValue(data.substring((i + 1) , (o - 1))));
                            }
                        }
                    }
                }
            } 
            // A body starting with "JSON" is sent as JSON: an optional content type between the
            // first ',' and the first '{', then the JSON object.
            if(data.startsWith("JSON")){
                //special processing to get at type
                int index = data.indexOf(',');
                int bindex = data.indexOf('{');
                // application/json is set first, replacing the application/xml that execute set
                // for POST and PUT, and it stays unless a type is named before the '{'.
                this._serviceClient.getOptions().setProperty("ContentType", "application/json");
                // With no comma before the '{' the default type stays.
                if(index != -1 && index < bindex){
                    // For "JSON, text/json{..." the type text is " text/json"; only leading spaces
                    // are removed below, so trailing ones would stay in the ContentType value.
                    String type = data.substring(index + 1, bindex);
                    //skip leading spaces of the type
                    int start = 0;
                    while(start < type.length() && type.charAt(start) == ' ')
                        start++;
                    this._serviceClient.getOptions().setProperty("ContentType", type.substring(start));
                }
                    
                // The body text must contain '{' and a member. The data source writes
                // "{" + localName + ":" + the reader's text: the first member name is the local
                // name, the reader holds what follows its ':'.
                int colon = data.indexOf(':', bindex);
                StringReader r = new StringReader(data.substring(colon + 1));
                // For a body {"order":{"id":1}} the local name is "order" with its quotes, and the
                // reader holds {"id":1}}, which the data source writes back as {"order":{"id":1}}.
                JSONDataSource dataSource = new JSONDataSource(r, data.substring(bindex + 1, colon));
                OMSourcedElementImpl me = new OMSourcedElementImpl(QName.valueOf("payload"), OMAbstractFactory.getOMFactory(), dataSource);
                return me;
            }
            else{
                try{
                    DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
                    //do not resolve external entities or DTDs
                    dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dBF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    dBF.setExpandEntityReferences(false);
                    DocumentBuilder builder = dBF.newDocumentBuilder();
                    // The decode at the top of this method and getBytes here both use the platform
                    // default charset.
                    InputSource is = new InputSource(new ByteArrayInputStream(data.getBytes()));
                    Document doc = builder.parse(is);
                    // Only the root element of the parsed document is converted and sent.
                    return XMLUtils.toOM(doc.getDocumentElement());
                }
                catch(Exception e){
                    // A body that fails to parse is printed and reported to the caller, and no
                    // request is sent. An empty body sends the request without one.
                    e.printStackTrace();
                    if(data.trim().length() > 0)
                        throw new IllegalArgumentException("Message body is not well-formed XML", e);
                }
            }
        }
        return null;
    }
    
    /*
    *turns return from call into OD variable
    */
    private void toODVariable(OMElement value)throws Exception{
        // Results go to callService only when out-parameters exist. A universal-builder string is
        // handed over as it is; otherwise the reply is converted according to useJavaObject and
        // the output-format prefix, and ocall or odvalue is kept for the trace at the end.
        List<WsParam> outparams = this.callService.getOutParameters();
        WsOM ocall = null;
        String odvalue = null;
        // ud marks a reply already delivered as universal-builder text, which skips every format
        // branch below.
        boolean ud = false;
        if(outparams.size() > 0){
            //a reply without a body leaves the output variables unset
            if(value == null)
                return;
            //if using a "String" return from universal message builder, parse it
            if(value instanceof OMSourcedElementImpl && ((OMSourcedElementImpl)value).getDataSource() instanceof UniversalDataSource){
                Object obj = ((UniversalDataSource)((OMSourcedElementImpl)value).getDataSource()).getSource();
                // Only a String source is delivered here; any other source type leaves ud false
                // and falls through to the format branches.
                if(obj instanceof String){
                    odvalue = (String)obj;
                    this.callService.parseRestReturn(odvalue);
                    ud = true;
                }
            }                 
            
            // Java-object mode builds a WsOM named after the first out-parameter's DD variable. No
            // format can start with two of the four prefixes tested below, so at most one block
            // runs.
            if(this.callService.isUseJavaObject() && !ud){
                if(this.callService.getOutputFormat().startsWith("JSON")){
                    if(value instanceof OMSourcedElementImpl){
                        OMSourcedElementImpl me = (OMSourcedElementImpl)value;
                        // A JSON reply keeps its text in a JSONDataSource, which is parsed into a
                        // jettison JSONObject; any other data source is an error in this branch.
                        if(me.getDataSource() instanceof JSONDataSource){                      
                            JSONDataSource jname = (JSONDataSource)me.getDataSource();
                            ocall = new WsOM(QName.valueOf(outparams.get(0).getDDVariableName()), 
                                    new JSONObject(jname.getCompleteJOSNString()), "JSONObject", value);
                            this.callService.parseRestReturn(ocall);
                        }
                        else
                            throw new Exception("Unknown object model data source.  Could not create JSON object from unknown source.");
                    }
                    else{
                        // An XML reply is serialized, converted to JSON by org.json, then reparsed
                        // as a jettison JSONObject, so <a><b>x</b></a> becomes {"a":{"b":"x"}}.
                        StringWriter w = new StringWriter();
                        value.serialize(w);
                        w.flush();
                        org.json.JSONObject joj = XML.toJSONObject(w.toString());
                        ocall = new WsOM(QName.valueOf(outparams.get(0).getDDVariableName()), 
                                new JSONObject(joj.toString()), "JSONObject", value);
                        this.callService.parseRestReturn(ocall);
                    }
                    
                }
                // The XML format hands over the element itself as an OMElement model.
                if(this.callService.getOutputFormat().startsWith("XML")){
                    ocall = new WsOM(QName.valueOf(outparams.get(0).getDDVariableName()), 
                            value, "OMElement", value);
                    this.callService.parseRestReturn(ocall);
                }
                // Server Default follows the reply. A JSON-sourced element becomes a JSONObject, a
                // sourced element with another data source is skipped without error, and a plain
                // element is passed as an OMElement.
                if(this.callService.getOutputFormat().startsWith("Server Default") && this.callService.isUseJavaObject()){
                    if(value instanceof OMSourcedElementImpl){
                        OMSourcedElementImpl me = (OMSourcedElementImpl)value;
                        if(me.getDataSource() instanceof JSONDataSource){                      
                            JSONDataSource jname = (JSONDataSource)me.getDataSource();
                            ocall = new WsOM(QName.valueOf(outparams.get(0).getDDVariableName()), 
                                    new JSONObject(jname.getCompleteJOSNString()), "JSONObject", value);
                            this.callService.parseRestReturn(ocall);
                        }
                    }
                    else{
                        ocall = new WsOM(QName.valueOf(outparams.get(0).getDDVariableName()), 
                            value, "OMElement", value);
                        this.callService.parseRestReturn(ocall);
                    }
                }
                // The String format in Java-object mode gives the raw JSON text or the element's
                // serialized text.
                if(this.callService.getOutputFormat().startsWith("String")){
                    if(value instanceof OMSourcedElementImpl){
                        OMSourcedElementImpl me = (OMSourcedElementImpl)value;
                        if(me.getDataSource() instanceof JSONDataSource){                      
                            JSONDataSource jname = (JSONDataSource)me.getDataSource();
                            odvalue = jname.getCompleteJOSNString();
                            this.callService.parseRestReturn(odvalue);
                        }
                    }
                    else{
                        odvalue = value.toString();
                        this.callService.parseRestReturn(odvalue);
                    }
                }
            }
            else if(!ud){
                if(this.callService.getOutputFormat().startsWith("XML")){
                    // toString serializes the element as XML text.
                    odvalue = value.toString();
                    this.callService.parseRestReturn(odvalue);
                }
                if(this.callService.getOutputFormat().startsWith("JSON")){
                    if(value instanceof OMSourcedElementImpl){
                        OMSourcedElementImpl me = (OMSourcedElementImpl)value;
                        if(me.getDataSource() instanceof JSONDataSource){                      
                            JSONDataSource jname = (JSONDataSource)me.getDataSource();
                            odvalue = jname.getCompleteJOSNString();
                            this.callService.parseRestReturn(odvalue);
                        }
                        else
                            throw new Exception("Unknown object model data source.  Could not create JSON object from unknown source.");
                    }
                    else{
                        // The same XML-to-JSON conversion as in Java-object mode, but the result
                        // stays a string.
                        StringWriter w = new StringWriter();
                        value.serialize(w);
                        w.flush();
                        org.json.JSONObject joj = XML.toJSONObject(w.toString());
                        odvalue = joj.toString();
                        this.callService.parseRestReturn(odvalue);
                    }
                }
                if(this.callService.getOutputFormat().startsWith("Server Default")){
                    if(value instanceof OMSourcedElementImpl){
                        OMSourcedElementImpl me = (OMSourcedElementImpl)value;
                        if(me.getDataSource() instanceof JSONDataSource){                      
                            JSONDataSource jname = (JSONDataSource)me.getDataSource();
                            odvalue = jname.getCompleteJOSNString();
                            this.callService.parseRestReturn(odvalue);
                        }
                    }
                    else{
                        odvalue = value.toString();
                        this.callService.parseRestReturn(odvalue);
                    }
                }
                this.callService.parseRestReturn(new WsOM(QName.valueOf("StringToXPath"), 
                        value, "OMElement", value));
            }
            
            // The trace prefers the WsOM model, printing the JSONObject or the element, and
            // otherwise the string value, so a reply whose format matched nothing is not traced.
            if(mySession.isTraceEnabled()){
                if(ocall != null)
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Web Service Reply <- " + (ocall.getModelType().equals("JSONObject") ? ((JSONObject)ocall.getModel()).toString() : (OMElement)ocall.getModel()));
                else if(odvalue != null)
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, "Web Service Reply <- " + odvalue);
            }
        }
        else{
            // Without out-parameters the reply is discarded; only GET calls note this in the
            // trace.
            if(mySession.isTraceEnabled()){
                if("GET".equals(this.callService.getHttpMethod()))
                    mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, "Output parameters not specified");
            }
        }
    }
    
    /*
     *builds the end point url from the inparameter list
     */
    public static String buildEndPointUrl(CallService callService, String endPoint){
        // Appends the in-parameters to the endpoint, either as query pairs (name=value) or as path
        // segments (the value alone). Nothing is added when the endpoint is empty or there are no
        // parameters, and in every case spaces become %20.
        List<WsParam> params = callService.getInParameters();
        String targetEndPoint = null;
        if(endPoint.length() > 0 && params.size() > 0){
            // In query mode a type below 2 is a query pair and type 2 is a path segment. firstOne
            // starts true, so pairs following a leading pair are joined with '&'; after a path
            // segment, the next pair opens with '?'.
            if(callService.isUseQuery()){
                String query = "";
                boolean firstOne = true;
                for(WsParam param : params){
                    if(query.length() > 0){
                        if(param.getParamType() < 2){
                            if(!firstOne){
                                query += "?";
                                firstOne = true;
                            }
                            else
                                query += "&";
                        }
                        else{
                            query += "/";
                            firstOne = false;
                        }
                    }
                    else{
                        if(param.getParamType() == 2)
                            firstOne = false;
                    }
                    // Each value is looked up by the parameter's DD variable name at the time the
                    // URL is built.
                    String variableValue = callService.getVariableValue(param.getDDVariableName());
                    query += (param.getParamType() == 2 ? variableValue : param.getName().getLocalPart())
                            + (param.getParamType() < 2 ? "=" + variableValue : "");
                }
                if(query.length() > 0 && params.get(0).getParamType() < 2){
                    if(endPoint.endsWith("/")){
                        targetEndPoint = endPoint.substring(0,(endPoint.length() - 1)) + (endPoint.contains("?") ? "" : "?") + query;
                    }                    
                    else
                        targetEndPoint = endPoint + (endPoint.contains("?") ? "" : "?") + query;
                }
                else if(params.get(0).getParamType() == 2){
                    if(endPoint.endsWith("/")){
                        targetEndPoint = endPoint + query;
                    }                    
                    else
                        targetEndPoint = endPoint + '/' + query;
                }
                else
                    targetEndPoint = endPoint;
            }
            else{
                // Outside query mode only type 1 is a query pair, and every other type, 0
                // included, is a path segment. firstOne starts false, so the first pair after a
                // segment opens with '?' and later pairs use '&'.
                String query = "";
                boolean firstOne = false;
                for(WsParam param : params){
                    if(query.length() > 0){
                        if(param.getParamType() != 1){
                            query += "/";
                            firstOne = false;
                        }
                        else{
                            if(!firstOne){
                                query += "?";
                                firstOne = true;
                            }
                            else
                                query += "&";
                        }
                    }
                    else{
                        if(param.getParamType() == 1)
                            firstOne = true;
                    }
                    String variableValue = callService.getVariableValue(param.getDDVariableName());
                    query += (param.getParamType() != 1 ? variableValue : param.getName().getLocalPart())
                            + (param.getParamType() == 1 ? "=" + variableValue : "");
                }
                // The first parameter decides how the result is joined. A leading path segment is
                // joined with '/'. A leading query pair is joined with '?'.
                if(query.length() > 0){
                    if(endPoint.endsWith("/") && params.get(0).getParamType() != 1)
                        targetEndPoint = endPoint + query;
                    else if(params.get(0).getParamType() == 1){
                        if(endPoint.endsWith("/")){
                            targetEndPoint = endPoint.substring(0,(endPoint.length() - 1)) + (endPoint.contains("?") ? "" : "?") + query;
                        }                    
                        else
                            targetEndPoint = endPoint + (endPoint.contains("?") ? "" : "?") + query;
                    }
                    else
                        targetEndPoint = endPoint + '/' + query;
                }
                else
                    targetEndPoint = endPoint;
            }
        }
        //encode spaces in the url
        String targetSec = null;
        if(targetEndPoint != null)
            targetSec = targetEndPoint.replace(" ", "%20");
        else
            targetSec = endPoint.replace(" ", "%20");
        return targetSec;
    }
    
    /**
     * Callback that holds one element. onMessage replaces it with the document element of the
     * reply envelope, while the fault, error and completion callbacks do nothing, so the element
     * then keeps its last value.
     */
    public class AxisListener implements AxisCallback{
        private OMElement element;
        
        public AxisListener(OMElement ele){
            setElement(ele);            
        }
        
        public void setElement(OMElement ele){
            element = ele;
        }
        
        public OMElement getElement(){
            return element;
        }
        
        public void onMessage(MessageContext msgContext) {
            this.setElement(msgContext.getEnvelope().getBuilder().getDocumentElement());
            this.notify();
        }

        public void onFault(MessageContext msgContext) {
            
        }

        public void onError(Exception e) {
            
        }

        public void onComplete() {
            
        }
        
    }
}

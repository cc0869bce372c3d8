/*
 * Configures one POST web-service call whose XML response is written to the Outout session
 * variable. untitledData1 builds a new instance with the current session on each run and passes it
 * to evaluateActions. Endpoint, timeout and credential settings are looked up by parameter name
 * rather than fixed here.
 */
package connectivity.ws.operations;

import com.jaltatia.sce.runtime.connectivity.restws.CallService;
import com.jaltatia.sce.runtime.connectivity.restws.WsParam;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import javax.xml.namespace.QName;

/**
 * juju WebService Caller
 * Caller for juju Operation
 */
public class juju extends CallService {
    public juju(IRuntimeSession mySession){
        super(mySession);
        setServiceName("juju");
        setHttpMethod("POST");
        setOutputFormat("XML");
        setUseQuery("true");
        setUseJavaObject("true");
        setUseBody("true");
        // Each of these setters takes a parameter name, not a value, so these strings must match
        // the configured parameter names exactly.
        setTimeoutSecondsFromParameter("juju_1732885918321TimeoutSeconds");
        setEndpointFromParameter("juju_1732885918321EndpointUrl");
        setAuthenticationFromParameter("juju_1732885918322Authentication");
        setPasswordFromParameter("juju_1732885918322Password");
        setUsernameFromParameter("juju_1732885918322Username");
        setPreemptiveFromParameter("juju_1732885918322Preemptive");
        setSecurityFromParameter("juju_1732885918322Security");
        setPortFromParameter("juju_1732885918322Port");
        setOperation(new QName("","juju_OP"));
        WsParam outParam = new WsParam(new QName("(ALL)"));
        outParam.setWrapped(false);
        outParam.setParamType(0);
        outParam.setDDVariableName("Outout");
        addOutParameter(outParam);
        // Every call sends this same fixed body.
        setMessageBody("SlNPTg0KDQp7DQoJImxvZ2luIjogInN2aUBtYWlsLmNvbSIsDQoJInBhc3N3b3JkIjogInBhc3N3b3JkIg0KCX0NCg==");
    }
}

/*
 * Data node that calls the juju web service and then moves to untitledReturn1. executeDataActions
 * wraps one new juju call, tagged with debug id 10, in an action list for evaluateActions. getNext
 * names the next node on the Default path.
 */
package flow;

import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.operations.juju;

import java.util.ArrayList;
import java.util.Collection;

public class untitledData1 extends Data {
	public untitledData1(){
	}
	
	public Next getNext(SCESession mySession){
		Next next = new Next("untitledReturn1", "Default");
		next.setDebugId(6);
		return next;
	}

	public Collection<VariableInfo> getLocalVariables(){
		Collection<VariableInfo> variables = new ArrayList<VariableInfo>(); 
		return variables;  
	}    
    public boolean executeDataActions(SCESession mySession) throws Exception {
    	Collection actions = null;
    	actions = new ArrayList(2);

    	actions.add(new juju(mySession).setDebugId(10));

        if (evaluateActions(actions, mySession)) {
            return true;
        }
        actions = null;
        return false;
    }

}

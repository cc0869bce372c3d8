/*
 * Final node of the flow, reached from untitledData1.getNext by name. It returns no output
 * parameters, no prompts and no tracking actions, and each getter builds a new empty list per
 * call.
 */
package flow;

import com.jaltatia.sce.runtime.Parameter;
import com.jaltatia.sce.runtime.Return;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class untitledReturn1 extends Return {
	public untitledReturn1(){
	}
	
	public Collection getOutputParams(SCESession mySession){
		List list = null;
		Parameter param = null;
		list = new ArrayList();
		return list;
	}
	public Collection getPrompts(SCESession mySession){
		List list = null;
		String tempPromptName = null;
		list = new ArrayList();
		return list;
	}
	public Collection getTrackingActions(SCESession mySession){
		List list = null;
		list = new ArrayList();
		return list;
	}

}

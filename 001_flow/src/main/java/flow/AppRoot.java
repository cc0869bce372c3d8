package flow;

import com.jaltatia.sce.runtime.CaptureExpression;
import com.jaltatia.sce.runtime.Root;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The root document has no links, properties or event handlers. Each getter returns a new empty
 * list, never null.
 */
public class AppRoot extends Root{
	/**
	 * Gets the link collection for the root document.
	 * 
	 * @param mySession the current session
	 * 
	 * @return a collection of links (empty)
	 */
	public Collection getLinks(SCESession mySession) {		
		// These locals are never read. Only the returned list reaches the caller.
		Collection grammarInfo = null;
		Collection<CaptureExpression> captureExpr = null;
		List list = new ArrayList();		
		// Link Entry
		String tempGrammarName = null;			
		return list;
	}

	/**
	 * Gets the properties collection for the root document.
	 * 
	 * @param mySession the current session
	 * 
	 * @return a collection properties objects
	 */
	public Collection getProperties(SCESession mySession) {
		List list = new ArrayList();
		
		return list;
	}

	/**
	 * Gets the eventhandler collection for the root document.
	 * 
	 * @param mySession the current session
	 * 
	 * @return a collection of eventhandler objects
	 */
	public Collection getEvents(SCESession mySession) {
		// Event prompts are never added, so the root document registers no event handlers.
		List list = new ArrayList();

		// Event Information
		List eventPromptNames = null;
		String tempPromptName = null;
		
		return list;
	}
}

package com.jaltatia.sce.callflow;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.MissingFlowItem;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**This class produces IFlowItem instances
 */
public class FlowItemFactoryProvider 
{
	/** the base FlowItem package */
    private static final String DEFAULT_FLOW_ITEM_PACKAGE =
        "com.jaltatia.sce.callflow.internal.flowitem"; //$NON-NLS-0$
    
    /** constant for the SIMPLE_DATACONNECTOR_CLASS */
    private static final String SIMPLE_DATACONNECTOR_CLASS = SimpleDataExtensionFlowItem.class.getName();
    
	/**The single instance for this class */
	private static final FlowItemFactoryProvider _instance = new FlowItemFactoryProvider();
	
	/** Returns the singleton instance */
	public static FlowItemFactoryProvider getInstance()
	{
		return _instance;
	}
	
	/** Constructor */
	private FlowItemFactoryProvider()
	{
		super();		
	}
	

	/** Creates a new flow item from its XML definition */
	public IFlowItem newFlowItem(Element element) 
		throws InvocationTargetException, NoSuchMethodException, 
		ClassNotFoundException, IllegalAccessException, InstantiationException, CoreException 
	{
		// The match is exact and case-sensitive on the element name.
		if (!element.getNodeName().equals("FlowItem") )
		{
			throw new IllegalArgumentException("Element must be a \"FlowItem\" XML definition"); //$NON-NLS-0$
		}

		IFlowItem flowItem = null;
		
		// getAttribute returns an empty string for a missing attribute. An empty class name
		// therefore falls through to the extension lookup.
		String className = element.getAttribute("class");
		String id = element.getAttribute("id");

		// Built-in items under the internal package and the simple data connector are created by
		// reflection through their no-argument constructor. All other class names are resolved
		// through DataConnectorExtension.
		if(className.startsWith(DEFAULT_FLOW_ITEM_PACKAGE) || className.equals(SIMPLE_DATACONNECTOR_CLASS)){
		
			flowItem = (IFlowItem)CallflowPlugin.getDefault().newInstance(className, null, null);
		}
		else {
		
			DataConnectorExtension ext = DataConnectorExtension.getDataConnectorExtension(className);
			if(ext != null){
				flowItem = ext.createModel();	
			}
			// no dataconnector extension is installed for this type
			else {
					IStatus s = new Status(IStatus.ERROR, CallflowPlugin.getPluginId(),
						"Unable to find a dataConnector extension for type: " + className);
					Log.log(s);
					// An item whose extension is not installed becomes a placeholder that keeps
					// the type id, so the flow still loads.
					flowItem = new MissingFlowItem();
					((MissingFlowItem)flowItem).setTypeID(className);					
			}
		}

		// The cast assumes every created item extends FlowItem. A non-numeric id throws
		// NumberFormatException.
		if ( id != null && id.length() > 0 )
		{
			// Initialize this flow object to the persisted id.
			((FlowItem)flowItem).setFlowObjectId(Integer.parseInt(id));
		}

		return flowItem;
	}


}

package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.callflow.ui.templates.IItem;
import com.jaltatia.sce.callflow.ui.templates.ITemplate;
import com.jaltatia.sce.callflow.ui.templates.TemplateDescriptor;
import com.jaltatia.sce.core.ui.NavigatorDragDropData;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * This class is responsible for returning the correct Creation Factory. We
 * create these templated nodes based on what it is dropped
 */

public class NavigatorDNDCreationFactoryMap {

    protected final static Logger LOGGER = Logger.getLogger(NavigatorDNDCreationFactoryMap.class);

    private final static String PROMPT_EXT = "prompt";
    private final static String SUBFLOW_EXT = "flow";

    private static int UNKNOWN_TYPE = 0;
    private static int PROMPT_TYPE = 1;
    private static int GRAMMAR_TYPE = 2;
    private static int PDC_TYPE = 1 << 2;
    /**
     * This value is assigned outright, never OR-ed in, so a non-main .flow file in the selection
     * overrides any earlier prompt, grammar or PDC bits. Those earlier bits can still be OR-ed
     * back in by later files, which gives a combination that getTemplateName does not map.
     */
    private static int SUBFLOW_TYPE = 22;

    
    private static int PROMPT_GRAMMAR_TYPE = PROMPT_TYPE | GRAMMAR_TYPE;
    private static int DATAOP_TYPE = PDC_TYPE;

    private final static String ANNOUNCE_TEMPLATE_NAME = "Announce";
    private final static String PROMPTCOLLECT_TEMPLATE_NAME = "Prompt & Collect";
    private final static String DATANODE_NAME = "Data";
    private final static String SUBFLOWREF_NAME = "SubFlowRef";

    private final static String PROMPT_ITEM = "Prompt";
    private final static String GRAMMAR_ITEM = "Grammar";
    private final static String PDC_ITEM = "pdc_item";

    private final static String FLOWNODE_CLASSNAME_BASE = "com.jaltatia.sce." + "callflow.internal.appflow.";
    private final static String FLOWITEM_CLASSNAME_BASE = "com.jaltatia.sce." + "callflow.internal.flowitem.";

    private final static String INVALID_NODE = "SubEntry";

    private final static String MAIN_FLOW_NAME = "main";

    private HashMap<String, CreationFactory> templateNameToFactory;

    private static int itemCount = 0;

    public NavigatorDNDCreationFactoryMap() {
        this.templateNameToFactory = new HashMap<String, CreationFactory>();
    }

    public void addCreationFactory(String templateName, CreationFactory factory) {
        templateNameToFactory.put(templateName, factory);
    }

    /**
     * Depending on native data type, set the dropType and props. In the case
     * dropped data is a collection or array of objects then we set them
     * together. So, when Announce is dropped, we create Announce and Prompt..
     * 
     * @param transferObject
     * @param nodeProps
     * @param props
     * @return
     */
    private int getDropTypeAndProps(Object transferObject, HashMap<String, String> nodeProps, HashMap<String, Object> props) 
    {
        int dropType = UNKNOWN_TYPE;

        // These new maps are local only. A caller that passes null gets none of the values written
        // here; getCreationFactory and initTemplateProps each pass the one map they read back.
        if (nodeProps == null) {
            nodeProps = new HashMap<String, String>();
        }

        if (props == null) {
            props = new HashMap<String, Object>();
        }

        // Always seeds an empty grammar name, so a grammar key is present even when no grammar was
        // dropped. If several grammar files are dropped, only the last one's name is kept under
        // this key.
        props.put(GRAMMAR_ITEM, "");

        int count = 0;
        if (transferObject != null) {

            /**
             * The transfer object is the serialized NavigatorDragDropData -
             * file names, container-names, etc (basically, stuff from the
             * "Application Assets" component). The drop-function may be passed
             * multiple selections inside.
             */
            String dropData = (String) transferObject;
            NavigatorDragDropData data = new NavigatorDragDropData();
            data.load(dropData);

            //load the selections from the NavigatorDragDropData
            Object[] selections = data.getSelections();
            for (Object selection : selections) {
                /*
                 * Determine if this selection is a FileSelection. If so,
                 * examine the filename -- extract the name and the extension.
                 * The extension tells us the file type (prompt, grammar, etc)
                 */
                if (selection instanceof NavigatorDragDropData.FileSelection) {
                    //filename will be of the form "name.ext"
                    String name = ((NavigatorDragDropData.FileSelection) selection).getFileName();
                    // A file name without a dot makes lastIndexOf return -1; the whole name is then
                    // used as the object name with an empty extension.
                    int index = name.lastIndexOf(".");
                    String objectName = index < 0 ? name : name.substring(0, index);
                    String ext = index < 0 ? "" : name.substring(index + 1);
                    
                    //Check to see if the dropped datatype is a PDC (pluggable data connector)
                    try 
                    {
                        IJaltatiaResourceProvider resourceProvider = ResourceProviders.getProviderByExtension(ext);
                        if (resourceProvider != null)
                        {
                          String resourceId = resourceProvider.getResourceId();
                          SimpleDataConnectorUIExtension extension = SimpleDataConnectorUIExtension.getSimpleDataConnectorExtension(resourceId);
                          
                          if (extension != null)
                          {
                            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(((NavigatorDragDropData.FileSelection) selection).getProjectName());
                            if (extension.isPluggableConnectorEnabled(project))
                            {
                                // This is an assignment, not an OR, so a PDC file clears bits set
                                // by earlier selections. Only the last PDC file's attributes
                                // survive under PDC_ITEM.
                                dropType = PDC_TYPE;
                                NavigatorDNDCreationFactoryMap.PDCAttr pdcAttr = new NavigatorDNDCreationFactoryMap.PDCAttr (objectName, resourceId);
                                props.put(PDC_ITEM, pdcAttr);
                            }
                          }
                        }
                    } 
                    catch (CoreException e) 
                    { 
                        LOGGER.error(e);
                    }
                    
                    
                    if (ext.equals(PROMPT_EXT)) {
                        dropType |= PROMPT_TYPE;
                        // Prompts are stored as "Prompt0", "Prompt1", ... in drop order.
                        // initChildItem reads them back in the same order through itemCount.
                        props.put(PROMPT_ITEM + count, objectName);
                        ++count;
                    }

                    for (String eachExt : SCERT.GRAMMAR_EXTENSIONS) {
                         if (ext.equals(eachExt)) {
                             dropType |= GRAMMAR_TYPE;
                             props.put(GRAMMAR_ITEM, objectName);
                             break;
                         }
                     }
                    
                    //If we are handling a subflow drop (not main, which is the entry node), 
                    //then set drop type accordingly so we create a subflow node
                    if (ext.equals(SUBFLOW_EXT)){
                        // The main flow is the entry node, so dropping main.flow never sets
                        // SUBFLOW_TYPE and the file is otherwise ignored.
                        if (!objectName.equals(MAIN_FLOW_NAME) ) {
                            dropType =  SUBFLOW_TYPE;
                            nodeProps.put("flowID", objectName);
                        }
                    }
                }
            }
        }

        return dropType;
    }

    public CreationFactory getCreationFactory(Object transferObject, ApplicationFlow currentFlow)
    {
        String templateName = null;
        HashMap<String, String> nodeProps = new HashMap<String, String>();
        // Returns a drop type made of bit flags: PROMPT_TYPE is 1, GRAMMAR_TYPE is 2, PDC_TYPE is
        // 4, so a prompt and a grammar dropped together give 3, which matches PROMPT_GRAMMAR_TYPE.
        // SUBFLOW_TYPE (22) is not a flag; it replaces the whole value when set.
        int dropType = getDropTypeAndProps(transferObject, nodeProps, null);

        if (dropType == UNKNOWN_TYPE) 
        {
            templateName = INVALID_NODE;
        } 
        else if (dropType == SUBFLOW_TYPE && currentFlow != null) 
        {
            // Rebuilds the dropped file name, for example flowID "Billing" becomes "Billing.flow",
            // so it can be compared with the file name of the open editor.
            String subFlowName = nodeProps.get("flowID") + "." + SUBFLOW_EXT;

            /*
             * Dropping a flow onto its own editor is not valid.
             */
            if (subFlowName.equals(currentFlow.getFile().getName())) {
                templateName = INVALID_NODE;
            } else {
                templateName = getTemplateName(dropType);
            }

        } else {
            templateName = getTemplateName(dropType);
        }

        // A null templateName, from a bit combination that getTemplateName does not map, looks up
        // the HashMap's null key. It then falls through to Class.forName with "null" appended to
        // the base name.
        CreationFactory factory = templateNameToFactory.get(templateName);

        if (factory != null) 
        {
            // Every registered factory is assumed to be a
            // FlowEditorPalette.TemplateCreationFactory. Any other CreationFactory put in through
            // addCreationFactory makes this cast throw ClassCastException.
            ITemplate template = ((FlowEditorPalette.TemplateCreationFactory) factory).getTemplate();
            // Initialising the template changes the shared template held by the registered
            // factory, so its child items keep the names from the most recent drop.
            initTemplateProps(template, transferObject);
        } 
        else 
        {
            try 
            {
                Class c = Class.forName(FLOWNODE_CLASSNAME_BASE + templateName);
                nodeProps = new HashMap<String, String>();
                HashMap<String, Object> props = new HashMap<String, Object>();
                // Parses the transfer object a second time with fresh maps, because the nodeProps
                // filled in the first pass was replaced on the line above.
                getDropTypeAndProps(transferObject, nodeProps, props);
                factory = new MySimpleFactory(c, templateName, nodeProps, props);
            } 
            catch (ClassNotFoundException e) 
            {
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error",
                        "You can not perform this action due to an unknown error. Please try to close and re-open the flow editor.");
                LOGGER.error("NavigatorDNDCreationFactoryMap:getCreationFactory: can not create class " + FLOWNODE_CLASSNAME_BASE
                        + templateName + "(" + e + ")");
            }
        }

        return factory;
    }

    private String getTemplateName(int dropType) {
        String templateName = null;

        if (dropType == PROMPT_TYPE) {
            templateName = ANNOUNCE_TEMPLATE_NAME;
        } else if ((dropType == GRAMMAR_TYPE) | (dropType == PROMPT_GRAMMAR_TYPE)) {
            templateName = PROMPTCOLLECT_TEMPLATE_NAME;
        } else if ((dropType == PDC_TYPE) | (dropType == DATAOP_TYPE)) {
            templateName = DATANODE_NAME;
        } else if (dropType == SUBFLOW_TYPE) {
            templateName = SUBFLOWREF_NAME;
        }

        return templateName;
    }

    /*
     * Sets the properties for the templates
     * @param template
     * @param transferObject
     */
    private void initTemplateProps(ITemplate template, Object transferObject)
    {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        getDropTypeAndProps(transferObject, null, properties);

        // Resets the static prompt counter so the first Prompt child item reads "Prompt0". Since
        // it is static, the counter is shared by all instances of this map.
        itemCount = 0;

        // initialize properties for all the sub-items in a template item
        IItem[] childItems = template.getChildItems();

        for (IItem item : childItems) 
        {
            initChildItem(item, properties);
        }
    }

    /*
     * Iterates through the properties that we need to set on a flow item
     * @param item
     * @param properties
     */
    private void initChildItem(IItem item, HashMap<String, Object> properties) 
    {
        // initialize child item
        String type = getClassName(item.getItemClass().getName());
        String name = (String) properties.get(type);

        HashMap<String, Object> props = new HashMap<String, Object>();

        if (type.equals(PROMPT_ITEM))
        {
            // Prompt items take the next indexed prompt name in tree order, not the plain "Prompt"
            // key. Once the dropped prompts run out, the remaining Prompt items get an empty Name.
            name = (String) properties.get(type + itemCount++);
            if (name == null) 
            {
                props.put("Name", "");
            }
        }

        if (name != null) 
        {
          props.put("Name", name);
        }

        ((TemplateDescriptor.TemplateItem) item).initProperties(props);

        // iterate through all sub-items
        IItem[] childItems = item.getChildItems();
        for (IItem child : childItems) 
        {
          initChildItem(child, properties);
        }
    }

    /**
     * Returns the simple name after the last dot, or the whole string when there is no dot.
     */
    private String getClassName(String fullClassName) {
        String className = fullClassName;
        int index = fullClassName.lastIndexOf(".");
        if (index > -1) {
            className = fullClassName.substring(index + 1);
        }
        return className;
    }

    public void dispose() {
        templateNameToFactory.clear();
    }

    /**
     * SimpleFactory that also sets up the node properties and the flow items
     * of the newly created node.
     */
    private static final class MySimpleFactory extends SimpleFactory {
        private String nodeName;
        private HashMap<String, String> nodeProps;
        private HashMap<String, Object> initProps;

        /**
         * Constructs a new SimpleFactory for the given class
         * 
         * @param objectType
         *            Class of the object to be produced by this factory
         */
        private MySimpleFactory(Class objectType, String nodeName, HashMap<String, String> nodeProps, HashMap<String, Object> props) {
            super(objectType);

            this.nodeName = nodeName;
            this.nodeProps = nodeProps;
            initProps = props;
        }

        /**
         * This method will return an object of the class specified in this
         * factory's constructor.
         * 
         * @return An object of the class specified when this factory is
         *         constructed
         * @see CreationFactory#getNewObject()
         */
        public Object getNewObject() {
            // The node class comes from Class.forName of FLOWNODE_CLASSNAME_BASE plus the template
            // name, and it must implement IAppFlowNode.
            Object object = super.getNewObject();
            IAppFlowNode appFlowNode = (IAppFlowNode) object;

            // register node properties
            Iterator<String> iterator = nodeProps.keySet().iterator();
            while (iterator.hasNext()) {
                String propName = iterator.next();
                String propValue = nodeProps.get(propName);

                appFlowNode.setProperty(propName, propValue);
            }

            String name = null;

            // create the root flow item of the node
            IRootFlowItem rootFlowItem = (IRootFlowItem) NavigatorDNDCreationFactoryMap.getInstance(FLOWITEM_CLASSNAME_BASE + nodeName);

            appFlowNode.setNodeDetails(rootFlowItem);

            // The props keys double as flow item class names, except PDC_ITEM. Since HashMap
            // iteration order is unspecified, child items are added in no fixed order, ahead of
            // the closing Next item.
            iterator = initProps.keySet().iterator();
            while (iterator.hasNext()) {
                String className = iterator.next();
                
                IFlowItem flowItem = null;
                
                if (className.equals(PDC_ITEM)) {
                    
                    PDCAttr item = (PDCAttr)initProps.get(className);
                    flowItem = (IFlowItem) NavigatorDNDCreationFactoryMap.getInstance(SimpleDataExtensionFlowItem.class.getName());
                    // Entries with an empty name, such as the Grammar key that is always seeded,
                    // are created but never attached to the root item.
                    if (item.name != null && item.name.length() > 0) {
                        flowItem.setProperty("Name", item.name);
                        flowItem.setProperty("ext.type.id", item.id);
                                               
                        rootFlowItem.addChild(flowItem);
                    }
                    
                }else {
                    name = (String) initProps.get(className);
                    // Indexed prompt keys such as "Prompt0" map to the Prompt flow item class.
                    String itemClass = className.startsWith(PROMPT_ITEM) ? PROMPT_ITEM : className;
                    flowItem = (IFlowItem) NavigatorDNDCreationFactoryMap.getInstance(FLOWITEM_CLASSNAME_BASE + itemClass);
                    if (name != null && name.length() > 0) {
                        flowItem.setProperty("Name", name);
                        rootFlowItem.addChild(flowItem);
                    }

                }
            }

            // Every node built by this factory ends with a Next item named "Default", added after
            // all the other children.
            IFlowItem flowItemNext = (IFlowItem) NavigatorDNDCreationFactoryMap.getInstance(FLOWITEM_CLASSNAME_BASE + "Next");

            flowItemNext.setProperty("Name", "Default");
            rootFlowItem.addChild(flowItemNext);

            return object;
        }

        /**
         * This method will return the Class of object that this factory
         * produces.
         * 
         * @return The Class of object produced by this factory
         * @see CreationFactory#getObjectType()
         */
        public Object getObjectType() {
            return super.getObjectType();
        }
    }

    /**
     * Returns null when loading or instantiating the class fails; the error is only logged.
     */
    private static Object getInstance(String className) {
        Object instance = null;

        try {
            Class clazz = Class.forName(className);
            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            LOGGER.error("MySimpleFactory:getInstance: can not create class " + className + "( " + e + ")");
        } catch (InstantiationException e) {
            LOGGER.error("MySimpleFactory:getInstance: can not create class " + className + "( " + e + ")");
        } catch (IllegalAccessException e) {
            LOGGER.error("MySimpleFactory:getInstance: can not create class " + className + "( " + e + ")");
        }

        return instance;
    }

    private class PDCAttr {
        
        String name = null;
        String id = null;
        
        PDCAttr (String n, String id) {
            this.name = n;
            this.id = id;
        }
        
        
    }
    
   
}

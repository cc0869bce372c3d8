package com.jaltatia.sce.core.ui;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.LanguageResourceReference;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.internal.LanguageAndNaming;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Drag Drag data in the form of XML that the DND tranfer interactes with.
 * This class is used for encoding and decoding of the tranfer data. 
 */
public class NavigatorDragDropData {
    private Document xmlDoc = null;
    private Node root = null;

    static public final String SELECTION = "selection";
    static public final String PROJECT = "project";
    static public final String TYPE = "type";
    static public final String NAME = "name";
    static public final String FILENAME = "filename";
    static public final String FILEPATH = "filepath";
    static public final String PROPERTIES = "properties";

    static public final String TYPE_FILE = "file";
    static public final String NAME_SEPARATOR = ":";
    

    /**
     * Public constructor.
     */
    public NavigatorDragDropData() {
        // If building the document fails, the exception is only printed and xmlDoc or root stays
        // null, so every later createSelection call would throw a NullPointerException.
        try {
            xmlDoc = XML.getNewDocument();
            root = xmlDoc.appendChild(xmlDoc.createElement("selections"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Create the mapper for each selected object.
     * 
     * @param name name of the item
     * @param projectName Name of the project, owner of resource
     * @param type Type of selection (flow, dial plan, ....) 
     * @param fileName if type is callflow, locale dialplan, applications, link, voice proxy, session || NA
     * @param filePath path of the selection.
     * @return Return node of the selection
     */
    public Node createSelection(String name, String projectName, String type, String fileName, String filePath) {
        // Each selection becomes a child of the root element, and its fields are stored as
        // attributes on it, not as child elements. Writing the same attribute name twice replaces
        // the earlier value.
        Node selection = root.appendChild(xmlDoc.createElement("selection"));
        addChildNodeToParent(selection, NAME, name);
        addChildNodeToParent(selection, PROJECT, projectName);
        addChildNodeToParent(selection, TYPE, type);
        addChildNodeToParent(selection, FILENAME, fileName);
        addChildNodeToParent(selection, FILEPATH, filePath);        
        return selection;
    }
    
    /**
     * Creates the mapper node for the selection and associates properties to it.
     * 
     * @param name name of the selection
     * @param projectName Name of the project
     * @param type  type of the selection (e.g table name"
     * @param fileName Parent file name
     * @param filePath path of the selection
     * @param props Properties of the selection. May be NULL.
     * @return Return node of the selection
     */
    public Node createSelection(String name, String projectName, String type, String fileName, String filePath, Properties props) {
        Node selection = createSelection(name, projectName, type, fileName, filePath);
        // Properties go on a single child element, one attribute per entry. So a property key must
        // be a legal XML attribute name, and a null props adds no child element at all.
        if (props != null) {
            Node properties = selection.appendChild(xmlDoc.createElement(PROPERTIES)); 
            
            for (Map.Entry<Object, Object> entry : props.entrySet())
            {
                addChildNodeToParent(properties, entry.getKey().toString(), entry.getValue().toString());
            }
            return selection;
        } else {
            return selection;
        }
    }
    /**
     * Attached child nodes to parent node
     * @param parent parent node (on top of the hierarchy)
     * @param nodeName name of the node, property name
     * @param value value of the property
     * @return return value is node created.
     */
    public Node addChildNodeToParent(Node parent, String nodeName, String value) {
        // The node is an attribute, so setNamedItem replaces any existing attribute that has the
        // same name on the parent.
        Node childNode = xmlDoc.createAttribute(nodeName);
        childNode.setNodeValue(value);
        parent.getAttributes().setNamedItem(childNode);
        return childNode;
    }
    /**
     * Converts the entire object to XML.
     * @return Whole XML tree in the text format.
     */
    public String toXMLString() {
    	// If writing fails, the exception is only printed and whatever was written before the
    	// failure is returned, possibly an empty string.
    	StringBuffer sb = new StringBuffer();
    	try {
            XmlWriter xmlWriter = new XmlWriter();
            xmlWriter.write(xmlDoc, sb);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
    }
    /**
     * Loads a new object from the text form.
     * @param xmlString
     */
    public void load(String xmlString) {
        try {
            // The string is encoded as UTF-8 before parsing. On a parse failure, xmlDoc keeps its
            // previous document. root is not updated here, so later createSelection calls still
            // append to the old tree.
            InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            this.xmlDoc = XML.getDocument(is);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Converts the selection to an array of either FileSelection or TreeElementSelecion objects.
     * @return
     */
    public Object[] getSelections() {
        List<Object> selections = new ArrayList<Object>();
        // This matches on the element name "selection". Every match must carry a type attribute,
        // or getNamedItem returns null and the lookup throws.
        NodeList nodes = xmlDoc.getElementsByTagName(SELECTION);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String type = node.getAttributes().getNamedItem(TYPE).getNodeValue();
            // Only the type "file" produces a FileSelection. Any other type, including an empty
            // one, is treated as a tree element.
            if (type.equals(TYPE_FILE)) {
                selections.add(new FileSelection(node));
            } else {
                selections.add(new TreeElementSelecion(node));
            }
        }
        return selections.toArray();
    }
    /**
     * Copy resources from the selection to the single project. This will behave the same way as
     * paste operation. The project is not validated.
     * 
     * @param targetProject target project for the paste operation
     * @param selection which resources should be pasted to the project.
     */
    static public void copyResources(IProject targetProject, Object selection) {

        // These stay null unless the selection is one of the two recognised classes. Any other
        // object leaves projectName null and the method returns early.
        String projectName = null;
        String resourceName = null;
        String fileExt = null;
        String providerID = null;
        String filePath = "";   


        if (selection instanceof NavigatorDragDropData.TreeElementSelecion) {
            NavigatorDragDropData.TreeElementSelecion treeElement = (NavigatorDragDropData.TreeElementSelecion) selection;
            projectName = treeElement.getProjectName();
            filePath = treeElement.getFilePath();
            fileExt = treeElement.getType();

            // Only variables and phrasesets get a resourceName. For other tree-element types it
            // stays null, and it is then passed as-is into the resource reference.
            if (fileExt.equals("variables")){
                VariableName varName = new VariableName(treeElement.getName());
    		    resourceName = varName.getVarName();
            }
	        if (fileExt.equals("phraseset")){
	            String fileName = treeElement.getParentFileName();
	            // This strips the extension from the parent file name, for example "greet.phrases"
	            // becomes "greet". If the name has no '.', the whole name is used.
	            int dot = fileName.lastIndexOf(".");
	            resourceName = dot > -1 ? fileName.substring(0, dot) : fileName;
	        }

        }

        if (selection instanceof NavigatorDragDropData.FileSelection) {
            projectName = ((NavigatorDragDropData.FileSelection)selection).getProjectName();
            String fileName = ((NavigatorDragDropData.FileSelection)selection).getFileName();
            filePath = ((NavigatorDragDropData.FileSelection)selection).getFilePath();
            // If the name has no '.', index is -1, fileExt stays null and the whole name is used
            // as the resource name.
            int index = fileName.lastIndexOf(".");
            if(index > -1) {
                fileExt = fileName.substring(index + 1);
            }
            resourceName = index > -1 ? fileName.substring(0, index) : fileName;
        }

        if (projectName == null) {
            return;
        }
        
        // A selection dragged from the target project itself is ignored, so nothing is pasted onto
        // itself.
        if (projectName.equals(targetProject.getName())) {
            return;
        }

        try {
            // The extension picks the resource provider. A null or unknown extension gives no
            // provider, and the method returns without pasting.
            IJaltatiaResourceProvider resourceProvider = ResourceProviders.getProviderByExtension(fileExt);     
            if (resourceProvider != null) {
                providerID = resourceProvider.getResourceId();
                // Flows other than the one named "main" are pasted as subflows, using a different
                // provider id.
                if (fileExt.equals("flow") && !resourceName.equals("main")) {
                    providerID = "com.jaltatia.sce.callflow.subflow";
                }
            }

            if (providerID == null) {
                return;
            }   


            IProject sourceProject = CorePlugin.getWorkspace().getRoot().getProject(projectName);
            PasteOperation pasteOperation = new PasteOperation(sourceProject,targetProject);
            // The path is resolved relative to the source project. Whether the file has a language
            // decides if a language-specific reference is used.
            IFile file = (IFile)(sourceProject).findMember( new Path(filePath) );

            String lang = LanguageAndNaming.getLanguage(file);

            if (lang != null) {                
                pasteOperation.addResourceReference(new LanguageResourceReference(resourceName, lang, providerID));
            } else {
                pasteOperation.addResourceReference(new ResourceReference(resourceName, providerID));
            }

            try {
                IWorkspaceController wc = CorePlugin.getDefault().getWorkspaceController();
                IStatus status = wc.runPasteOperation(pasteOperation, null);
                // The status is examined but does not change the outcome. Failures only reach the
                // log when a CoreException is thrown.
                if (status.getSeverity() != IStatus.CANCEL) {
                    if (status.getSeverity() != IStatus.OK) {
                    }
                } 
            } catch (CoreException e) {
                Log.log(e, CorePlugin.getPluginId());
            }
        } catch (CoreException e) {
            Log.log(e, CorePlugin.getPluginId());
        }
        
    }
    

    /**
     * A decoded file selection. The name attribute holds the file name, including its extension.
     */
    static public class FileSelection {
        private String projectName;
        private String fileName;
        private String filePath;

        public FileSelection(Node node) {
            // A missing project, name or filepath attribute makes getNamedItem return null, and
            // the constructor then throws.
            this.projectName = node.getAttributes().getNamedItem(PROJECT).getNodeValue();
            this.fileName = node.getAttributes().getNamedItem(NAME).getNodeValue();
            this.filePath = node.getAttributes().getNamedItem(FILEPATH).getNodeValue();
        }
        
        public String getProjectName() {
            return projectName;
        }
        
        public String getFileName() {
            return fileName;
        }
        
        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * A decoded non-file selection, together with the optional properties that were written by
     * createSelection.
     */
    static public class TreeElementSelecion {
        private String projectName;
        private String parentFileName;
        private String type;
        private String name;
        private String filePath;
        private Properties props = new Properties();
        
        public TreeElementSelecion(Node node) {        
            projectName = node.getAttributes().getNamedItem(PROJECT).getNodeValue();
            name = node.getAttributes().getNamedItem(NAME).getNodeValue();
            type = node.getAttributes().getNamedItem(TYPE).getNodeValue();
            // The filename attribute is required here too. createSelection always writes it, but a
            // null value may not survive serialization.
            parentFileName = node.getAttributes().getNamedItem(FILENAME).getNodeValue();
            filePath = node.getAttributes().getNamedItem(FILEPATH).getNodeValue();
            Node propNode = node.getFirstChild();

            // Whitespace text nodes are skipped. The first element child is taken as the
            // properties element, and no check is made on its name.
            while (propNode != null && propNode.getNodeType() != Node.ELEMENT_NODE) {
                propNode = propNode.getNextSibling();
            }
            
            if (propNode != null ) {
                NamedNodeMap attributes = propNode.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    props.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                }
            }
        }
        
        public String getProjectName() {
            return projectName;
        }
        public String getName() {
            return name;
        }
        public String getType() {
            return type;
        }
        public String getParentFileName() {
            return parentFileName;
        }
        public String getFilePath() {
            return filePath;
        }
        public Properties getProperties() {
            return props;
        }
    }
    
}

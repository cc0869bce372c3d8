/*
 * Turns text dragged from the navigator into flow-item creation in a GEF tree viewer. On drop,
 * handleDrop parses the event text into selections and builds one CreationFactory for each
 * recognised selection. It also copies each selection's resources into the project of the viewer's
 * root item, and stores the factories in a field before the superclass handles the drop.
 * createTargetRequest reads that field to fill a NavigatorCreateRequest, and updateTargetRequest
 * sets the drop location on it. File selections map by extension to prompt, grammar or
 * data-connector items, and variable tree elements become assignments.
 */
package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;
import com.jaltatia.sce.core.ui.NavigatorDragDropData;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;

@SuppressWarnings( { "restriction" })
public class NavigatorTransferDropListener extends AbstractTransferDropTargetListener {
	// Filled by handleDrop on each drop and null before the first one; when it is null,
	// createTargetRequest falls back to a placeholder factory.
	private List<CreationFactory> factories;
	
	private static final String PROMPT_TYPE = "Prompt";
    private static final String GRAMMAR_TYPE = "Grammar";
    private static final String VAR_TYPE = "variables";
    
	private static final String PROMPT_EXT = "prompt"; 

	// File extensions that may map to a pluggable data connector; any other extension skips the
	// connector lookup in getCreationFactory.
	private static final String[] SUPPORTED_PDC = {"dbop", "wsop", "wsop2"};

	@Override
	protected void updateTargetRequest() 
	{
		((CreateRequest) getTargetRequest()).setLocation(getDropLocation());			
	}

	@Override
	protected void handleDragOver() 
	{
		// Forces the copy operation before the superclass updates feedback, so a navigator drop is
		// offered as a copy whatever modifier keys are held.
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOver();
	}
		
	@Override
	protected Request createTargetRequest() 
	{
		NavigatorCreateRequest request =  new NavigatorCreateRequest();		
        // A null or empty list gets one factory that makes bare Object instances, so the request
        // always has a factory.
        if(factories != null && factories.size() > 0){
        	for(CreationFactory fac : factories){
        		request.addFactory(fac);
        	}
        }else{
        	request.setFactory( new CreationFactory()
                {

                    public Object getNewObject() {
                        return new Object();
                    }

                    public Object getObjectType() {
                        return Object.class;
                    }
                });        	
        }
        return request;
	}

	public NavigatorTransferDropListener(EditPartViewer viewer) 
	{
		super(viewer, TextTransfer.getInstance());
	}
	
	private Object[] getSelections() {
	    // The payload is the string carried by TextTransfer; a null payload gives null, which
	    // handleDrop treats as nothing to create.
	    String dropData = (String) getCurrentEvent().data;
	    if (dropData != null) {
	        NavigatorDragDropData data = new NavigatorDragDropData();
	        data.load(dropData);
	        return data.getSelections();
	    }
	    return null;
	}
	
	private SimpleDataConnectorUIExtension getPDCExt(IProject prj, String extId){
	    IJaltatiaResourceProvider resProvider;
        String extensionId = null;
        try {
            // The file extension is mapped to a resource id through its provider; with no provider
            // the id stays null and no connector id can equal it, and a CoreException ends the
            // lookup with null.
            resProvider = ResourceProviders.getProviderByExtension(extId);
            if(resProvider != null)
                extensionId = resProvider.getResourceId();
        }
        catch (CoreException e) {
            return null;
        }
        List<SimpleDataConnectorUIExtension> extensions = SimpleDataConnectorUIExtension.loadExtensions();
        for(SimpleDataConnectorUIExtension ext : extensions){
            // The first connector that is enabled for the file's project and has the matching id
            // is returned.
            if(ext.isPluggableConnectorEnabled(prj) && ext.getId().equals(extensionId)){
                return ext;
            }
        }
        return null;
	}
	
	private CreationFactory getCreationFactory(Object selection){
	    CreationFactory creationFactory = null;
        if(selection instanceof NavigatorDragDropData.FileSelection){
            NavigatorDragDropData.FileSelection fileSelection = (NavigatorDragDropData.FileSelection)selection;
            String fileName = fileSelection.getFileName();
            // A name without a dot has an empty extension and is used whole as the name.
            int index = fileName.lastIndexOf(".");
            String fileExt = index < 0 ? "" : fileName.substring(index + 1);
            String name = index < 0 ? fileName : fileName.substring(0, index);
            // Later checks overwrite earlier ones, so a data-connector match beats a grammar
            // match, which beats a prompt match; report.final.dbop gives extension dbop and name
            // report.final.
            if(fileExt.equals(PROMPT_EXT)){
                creationFactory = new NameBaseCreationFactory(PROMPT_TYPE, name);
            }
            for (String gr : SCERT.GRAMMAR_EXTENSIONS) {
                if(fileExt.equals(gr)){
                    creationFactory = new NameBaseCreationFactory(GRAMMAR_TYPE, name);
                    break;
                }
            }
            if(isSupportedPDCExt(fileExt)){
                IProject prj = ResourcesPlugin.getWorkspace().getRoot().getProject(fileSelection.getProjectName());
                SimpleDataConnectorUIExtension simpleDataExt = getPDCExt(prj, fileExt);
                if(simpleDataExt != null){
                    creationFactory = new SimpleExtensionCreationFactory(simpleDataExt, name);
                }
            }
        }
        if(selection instanceof NavigatorDragDropData.TreeElementSelecion){
            NavigatorDragDropData.TreeElementSelecion treeElement = (NavigatorDragDropData.TreeElementSelecion)selection;
            String type = treeElement.getType();
            VariableCreationFactory factory = new VariableCreationFactory();
            // Only tree elements of the variables type produce a factory, with VariableName
            // splitting the name into variable and field parts.
            if(type.equals(VAR_TYPE)){
                VariableName varName = new VariableName(treeElement.getName());
                factory.setVariableName(varName.getVarName());
                factory.setVariableFieldName(varName.getFieldName());
                factory.setProperties(treeElement.getProperties());
                return factory; 
            }
        }
	    return creationFactory;
	}

	private boolean isSupportedPDCExt(String fileExt) {
	    for (String ext : SUPPORTED_PDC) {
            if(ext.equals(fileExt))
                return true;
        }
        return false;
    }

    @Override
	protected void handleDrop() 
	{	
	    Object[] selection = getSelections();
	    IProject prj = null;
	    // The project comes from the first child of the viewer contents; if that child is not a
	    // FlowItemTreeEditPart, the project stays null and is still passed to copyResources.
	    Object rootObj = getViewer().getContents().getChildren().get(0);
	    if (rootObj instanceof FlowItemTreeEditPart) {
            FlowItemTreeEditPart rpEp = (FlowItemTreeEditPart)rootObj;
            prj = rpEp.getProject();
        }	    
	    factories = new ArrayList<CreationFactory>();
	    if(selection != null){
	        for (Object object : selection) {
	            CreationFactory creationFactory = getCreationFactory(object);
	            if(creationFactory != null)
	                factories.add(creationFactory);
	            // Resources are copied for every selection, including those that produced no
	            // factory.
	            NavigatorDragDropData.copyResources(prj, object);
	        }	        
	    }
	    // The factories field is set before this call, so any target request created from here on
	    // carries the new factories.
	    super.handleDrop();
	}
	
	private class SimpleExtensionCreationFactory extends SimpleFactory{

	    private final SimpleDataConnectorUIExtension ext;
	    private String name;
        public SimpleExtensionCreationFactory(SimpleDataConnectorUIExtension ext, String name) {
            super(SimpleDataExtensionFlowItem.class);
            this.ext = ext;
            this.name = name;
        }
        @Override
        public Object getNewObject() {
            // SimpleFactory creates a SimpleDataExtensionFlowItem, and the file's base name and
            // the connector id are then stored as its Name and ext.type.id properties.
            IFlowItem item = (IFlowItem) super.getNewObject();            
            item.setProperty("Name", name);
            item.setProperty("ext.type.id", ext.getId());
            return item;
        }
	}
}

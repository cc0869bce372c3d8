package com.jaltatia.sce.callflowitem.ui.action;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.utils.XMLSerializationException;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.callflow.CallflowConstants;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.RootFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowClipboard;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.ui.XMLClipboard;
import com.jaltatia.sce.core.ui.gef.EditorPartSelectionAction;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * Copies the selected flow items to the clipboard.
 */
public class CopyFlowItemsSelectionAction
  extends 
    EditorPartSelectionAction
{
  /*--Instance variables----------------------------------------------------*/

  /** The flow item copy mode. */
  private final CallflowConstants.CopyMode copyMode; 
  
  /*--Implementation--------------------------------------------------------*/  
  
  /**
   * Finds and returns the topmost items in the selection hierarchy.
   * @param selection a list of object to prune.
   * @return the pruned list of objects.
   */
  public static List pruneIncludedItems(List selection)
  {
    // Drops every part whose parent, grandparent or any ancestor is also selected, so each subtree
    // appears once; the input order of the kept parts is preserved.
    List<EditPart> prunedList = new LinkedList<EditPart>();
    Iterator iter = selection.iterator();
    while (iter.hasNext()) {
      // Every element must be an EditPart or this cast throws ClassCastException.
      EditPart ep = (EditPart) iter.next();
      boolean included = false;
      EditPart parent = ep.getParent();
      while (parent != null) {
        // Checks against the original selection, not the pruned list, so the result does not
        // depend on the order of the selection.
        if (selection.contains(parent)) {
          included = true;
          break;
        }
        parent = parent.getParent();
      }
      if (!included) {
        prunedList.add(ep);
      }
    }
    return prunedList;
  }  
  /**
   * Creates a copy action for EditPart selection in a workbench part.
   * @param part workbench part
   */
  public CopyFlowItemsSelectionAction(IWorkbenchPart part)
  {
    this(part, CallflowConstants.CopyMode.COPY);
  }

  /**
   * Creates a copy action for EditPart selection in a workbench part.
   * @param part workbench part
   * @param copyMode the flow item copy mode
   */
  protected CopyFlowItemsSelectionAction(IWorkbenchPart part, CallflowConstants.CopyMode copyMode)
  {
    super(part);
    this.copyMode = copyMode;
  }
  
  /**
   * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
   */
  protected void init()
  {
    super.init();
    setText("Copy");
    setToolTipText("Copy items to the clipboard");
    // Using the workbench COPY id lets this action take over the global Copy command in the
    // editor.
    setId(ActionFactory.COPY.getId());
    
    ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
    setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
    setEnabled(false);
  }
  
  /**
   * Enable the copy operation whenever there's a selection.
   * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
   */
  protected boolean calculateEnabled()
  {
    ISelection selection= getSelection();
    if (selection != null && !selection.isEmpty())
    {
      return true;
    }    
    return false;  
  }
  
 /**
  * Run the action.
  * @see org.eclipse.jface.action.IAction#run()
  */
  public void run()
  {
    List selection = getSelectedObjects();
    // Nothing is done for an empty selection, so the clipboard and any pending cut stay as they
    // were.
    if(!selection.isEmpty())
    {
      preCopy(selection);
      doCopy(selection);
      postCopy(selection);
    }
  }

  /**
   * Allows subclasses to perform some action before the actual copy action is made.
   * @param selection a list of EditParts for the objects being copied.
   */
  protected void preCopy(List selection)
  {
    // do nothing
  }
  
  /**
   * Performs the actual copy action.
   * @param selection a list of EditParts for the objects being copied.
   */
  protected void doCopy(List selection)
  {
    try
    {
      copySelectionToClipboard(selection);
      // Paste is updated only after the clipboard has been written; any failure is logged and does
      // not stop postCopy from running.
      updatePasteAction();
    } catch (Exception e)
    {
      // log error
      Log.log(IStatus.WARNING, "Error copying flow items to the clipboard.", e, CallflowUiPlugin.getPluginId());
    }
  }
  
  /**
   * Allows subclasses to perform some action after the action copy action has run.
   * @param selection a list of EditParts for the objects being copied.
   */
  protected void postCopy(List selection)
  {
    // Records the source part and selection so a later paste can be matched to this copy.
    CallflowClipboard.getInstance(CallflowClipboard.ClipData.FLOW_ITEM).registerCopy(getWorkbenchPart(), getSelection());
  }
  
  /**
   * Serializes the selected call flow items to XML and saves the generated 
   * document in the clipboard to allow the paste to work across files.  
   * @param selection A list of EditParts for the flow items being exported
   * @throws XMLSerializationException if an error occurs while serializing the selected 
   * items
   * @throws IOException if an error occurs while saving the XML data
   */
  protected void copySelectionToClipboard(List selection) throws XMLSerializationException, IOException
  {    
    // strip explicitly selected children first
    selection = pruneIncludedItems(selection);
    // Pruning keeps the topmost parts, so a selection that is not empty stays non-empty; this
    // guards an empty list passed in directly.
    if (selection.isEmpty()) {
      return;
    }
    Document dom;
    try {
      dom = XML.getNewDocument();
    } catch (Exception e) {
      throw new XMLSerializationException(e);
    }

    // create the data root and set the import attribute
    Element clipData = (Element)dom.appendChild(dom.createElement("ClipboardData")); 
    // The source project, file and copy mode travel with the XML so a paste into another file or
    // project can tell where the items came from.
    clipData.setAttribute("sourceProject", getActiveProject().getName());
    clipData.setAttribute("sourceFile", Resources.getSimpleName(getActiveFile()));
    clipData.setAttribute("mode", copyMode.toString());
    
    boolean setPackageNameAttrib = false;
    
    // Initialize the set of required resources
    Set<ResourceReference> references = new LinkedHashSet<ResourceReference>();
    // A set of references is built across all items and their descendants; LinkedHashSet drops
    // duplicates and keeps first-seen order.
    for (Object editPart : selection)
    {
      IFlowItem item = (IFlowItem)((EditPart)editPart).getModel();
      if (item == null) {
        continue;
      }
      item.writeToXML(dom, clipData);
      
      // collect resources used
      Set<ResourceReference> refs = item.getResourceReferences();
      if (refs != null)
      {
        references.addAll(refs);
      }
      item.visitChildren(new IFlowItem.IFlowItemVisitor() 
      { 
        public void visit(final IFlowItem flowItem) 
        { 
          Set<ResourceReference> refs = flowItem.getResourceReferences();
          
          // collect resources used
          refs = flowItem.getResourceReferences();
          if (refs != null)
          {
            references.addAll(refs);
          }
        } 
      });

      // The package is taken from the first item with a model, since all items come from the same
      // flow.
      if (!setPackageNameAttrib) {
        clipData.setAttribute("sourcePackage", item.getFlow().getProperty("Package"));
        setPackageNameAttrib = true;
      }
    }
       
    // use the first selected item to reach the root
    IFlowItem item = (IFlowItem)((EditPart)selection.get(0)).getModel();

    // Root-level resources used by the copied items are added to the clipboard document so the
    // paste can recreate them.
    if ((item.getRoot() instanceof RootFlowItem) && (references != null)) {
       // now copy root items related items only, like global variables, and others if exist.
       ((RootFlowItem)item.getRoot()).copyRootResources(references, dom, clipData);        
      }
    
    // copy the constructed document into the clipboard
    XMLClipboard xmlClipboard = new XMLClipboard(null);
    xmlClipboard.putData("flowitem", dom);
  }
  
  /**
   * Forces the PasteFlowItemsAction to update its status given that the
   * copy action has modified the state of the clipboard.
   */
  protected void updatePasteAction()
  {
    ActionRegistry registry = getWorkbenchPart().getAdapter(ActionRegistry.class);
    if(registry != null)
    {
      IAction paste = registry.getAction(ActionFactory.PASTE.getId());
      // Only an UpdateAction can recalculate its enabled state on request.
      if((paste != null) && (paste instanceof UpdateAction))
      {
        ((UpdateAction)paste).update();
      }
    }
  }
 
}

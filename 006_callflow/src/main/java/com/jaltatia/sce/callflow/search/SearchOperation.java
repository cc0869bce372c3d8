/*
 * Searches flow files for items, builds a result tree of file, node and item elements and passes
 * each match to the collector when one is set. The mode depends on input.isSearchUnused(). In a
 * normal search, criteria defer to the operation's own matching and every match is recorded. In an
 * unused search, each criterion holds one resource type and one exact name, the walk stops at its
 * first hit, and names with no hit are gathered per type. execute searches all projects from
 * getProjects with one open criterion, while searchUnused searches one project with a criterion
 * per name.
 */
package com.jaltatia.sce.callflow.search;

import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.extension.IDataConnectorExtension;
import com.jaltatia.sce.callflow.internal.flowitem.Assignment;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.search.AbstractSearchOperation;
import com.jaltatia.sce.core.search.TreeMatchElement;
import com.jaltatia.sce.core.search.TreeParentMatchElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Call flow search operation
 *
 */
public class SearchOperation extends AbstractSearchOperation
{

 /**
  * The single criterion has no type or name, so matching falls through to the operation; the null
  * unused map is read only in unused mode.
  */
 @Override
public void execute()
 {
    List<SearchCriteria> criteria = new ArrayList<>();
    criteria.add( new SearchCriteria(this) );

    search(criteria, null);
 }


 /**
  * Search for unused items
  * 
  * @param search the item names to look for, keyed by resource type
  * @param project the project where to search
  * @return the item names that were not found, keyed by resource type
  */
 public Map<String, String[]> searchUnused( Map<String, String[]> search, IProject project)
 {
    Map<String, List<String>> unused = new HashMap<>();
    List<SearchCriteria> criteriaList = new ArrayList<>();

    for( Map.Entry<String, String[]> entry : search.entrySet() )
    {
       for( String itemName : entry.getValue() ) 
          criteriaList.add( new SearchCriteria(this, entry.getKey(), itemName) );

       // Each requested type gets an empty list up front, so unused.get(type) later finds a list
       // and fully used types still appear in the result.
       unused.put( entry.getKey(), new ArrayList<String>() );
    }

    // For a project that is not a flow project this returns at once, leaving every list empty, so
    // no name is reported as unused.
    searchProject(criteriaList, unused, project);


    //convert to the return type
    Map<String, String[]> filteredList = new HashMap<>();
    for( Map.Entry<String, List<String>> entry : unused.entrySet() )
       filteredList.put( entry.getKey(), entry.getValue().toArray( new String[0] ) );
    
    return filteredList;
 }
 
 
 /**
  * Search in the project
  * 
  * @param criteriaList the criteria list
  * @param unused the map to store unused items
  * @param project the project
  */
 private void searchProject(List<SearchCriteria> criteriaList, Map<String, List<String>> unused, IProject project)
 {
    // Projects that are not flow projects are skipped entirely.
    if( !ProjectUtils.isFlowProject(project) )
       return;

    ICallflowController callflowController = CallflowPlugin.getDefault().getCallflowController();
    Collection<IFile> flowFiles;

    try
    {
       flowFiles = callflowController.getProjectFlowFiles(project);
    }
    catch( CoreException e )
    {
       LOGGER.error("Error loading project flow files.", e);
       return;
    }

    ArrayList<IApplicationFlow> flows = new ArrayList<>();
    ArrayList<TreeParentMatchElement> flowFileElements = new ArrayList<>();
    
    for( IFile flowFile : flowFiles )
    {
       TreeParentMatchElement flowFileElement = createFileElement( flowFile );
       IApplicationFlow flow = null;
       
       try
       {
           flow = callflowController.createApplicationFlow(flowFile);
           flows.add(flow);
           // Both lists grow only when the flow loads, so position i in flows and flowFileElements
           // refers to the same file.
           flowFileElements.add(flowFileElement);
           
       }
       catch( Exception e )
       {
          LOGGER.error("Error parsing flow file", e);
       }
    }
    
    for( SearchCriteria criteria : criteriaList )
    {
       // index follows the flow loop so each node element is hung under its own file element.
       int index = 0;
       boolean found = false;
       
       for( IApplicationFlow flow : flows )
       {
          Collection<IAppFlowNode> flowNodes = flow.getNodes();
          for( IAppFlowNode node : flowNodes )
          {
             IRootFlowItem rootItem = node.getNodeDetails();
             
             String nodeName = node.getProperty("Name");
             // A fresh node element is attached for every criterion and every node, whether or not
             // anything inside it matches.
             TreeParentMatchElement nodeElement = new TreeParentMatchElement(nodeName, TreeMatchElement.NODE);
             nodeElement.setResourceType(node.getClass().getName());
             
             flowFileElements.get(index).addChild(nodeElement);

             
             // Nodes without details keep their node element but have no items to search.
             if( rootItem == null )
                continue;
             
             List<IFlowItem> flowItems = rootItem.getChildren();
             // found is overwritten per node; it is read only in unused mode, where the loops
             // break as soon as it is true.
             found = findChildItem(flowItems, nodeElement, criteria);

             if( input.isSearchUnused() && found )
                break;
          }

          index++;

          if( input.isSearchUnused() && found )
             break;
       }

       // A name counts as unused only when no node in any flow of the project matched it.
       if( input.isSearchUnused() && !found )
          unused.get( criteria.type ).add( criteria.search );
    }
 }

 
 /**
  * Search all projects
  * 
  * @param criteriaList the criteria list
  * @param unused the map to store searched unused items
  */
 private void search( List<SearchCriteria> criteriaList, Map<String, List<String>> unused )
 {
    IProject[] projects = getProjects();
    for( IProject project : projects )
       searchProject(criteriaList, unused, project);
 }
 
 
 /**
  * Walks items depth-first, recursing into children with the same node element. It returns true
  * only in unused mode on the first match; in normal mode it visits everything and returns false.
  */
 private boolean findChildItem(List<IFlowItem> flowItems, TreeParentMatchElement nodeElement, SearchCriteria criteria)
 {
    for(IFlowItem flowItem: flowItems)
    {
       TreeMatchElement matchElement = null;
       
       String flowItemName = flowItem.getProperty("Name");
       
       // Implicit variables are matched on their own Name when the variables type is being
       // searched.
       if( criteria.searchingFor("com.jaltatia.sce.variables") && 
             (flowItem instanceof IImplicitVariable) )
       {
          if( criteria.isMatched(flowItemName) ) 
          {
             matchElement = createMatchElement(flowItemName, criteria.type, flowItem.getFlowObjectId(), nodeElement);
             matchElement.setData(flowItem);
          }
       }
       
       ResourceReference resourceReference = flowItem.getResourceReference();
       
       // A data connector extension with no resource reference is typed by its extension id.
       if( resourceReference == null && flowItem instanceof IDataConnectorExtension )
       {
          String type = ((IDataConnectorExtension)flowItem).getExtensionId();
          if( criteria.searchingFor(type) && criteria.isMatched(flowItemName) )
          {
             matchElement = createMatchElement(flowItemName, type, flowItem.getFlowObjectId(), nodeElement);
             matchElement.setData(flowItem);
          }
       }

       // Matches on the referenced name; the label falls back to that name when the item has no
       // Name. A later branch can attach another element for the same item, and matchElement then
       // holds the last one.
       if( resourceReference != null && criteria.searchingFor(resourceReference.getType()) )
       {
          if( flowItemName == null || flowItemName.length() == 0 )
             flowItemName = resourceReference.getName();
          
          if( criteria.isMatched(resourceReference.getName()) )
          {
             matchElement =  createMatchElement(flowItemName, resourceReference.getType(), flowItem.getFlowObjectId(), nodeElement);
          }
       }

       //process Assignment items separately, matching on their variable and field properties
       if( matchElement == null )
       {
          if( isAssignment(flowItem) && criteria.searchingFor("com.jaltatia.sce.variables") )
          {
             ArrayList<String> searchItemProps = new ArrayList<>();
             int fieldRefIndex = 0;
             // The variable and field property arrays are paired by position, so fieldRefIndex
             // advances even for empty variables. For example, variable "customer" with field "id"
             // yields "customer:id", and a variable with no field yields "customer".
             for( String propID : Assignment.VARIABLE_REF_PROP_IDS )
             {
                String varPropValue = flowItem.getProperty(propID);
                if( varPropValue != null && varPropValue.length() > 0 )
                {
                   String fieldPropValue = flowItem.getProperty(Assignment.FIELD_REF_PROP_IDS[fieldRefIndex]);
                   if( fieldPropValue != null && fieldPropValue.length() > 0 )
                      varPropValue += ":" + fieldPropValue;
                   
                   searchItemProps.add(varPropValue);
                }
                fieldRefIndex++;
             }

             for( String itemName : searchItemProps )
                if( criteria.isMatched(itemName) )
                {
                   // The element's resource type is the item's full class name, not a resource
                   // type.
                   matchElement = createMatchElement(itemName, flowItem.getClass().getName(), flowItem.getFlowObjectId(), nodeElement);
                   break;
                }
          }
          else
          {
             // Other items are checked against all their resource references, and only the first
             // matching one is recorded.
             Set<ResourceReference> resourceReferences = flowItem.getResourceReferences();
             
             if( resourceReferences != null )
             {
                for( ResourceReference rf : resourceReferences )
                {
                   if( criteria.searchingFor(rf.getType()) )
                   {
                      if( flowItemName == null || flowItemName.length() == 0 )
                         flowItemName = rf.getName();
                         
                      if( criteria.isMatched(rf.getName()) )
                      {
                         matchElement =  createMatchElement(flowItemName, rf.getType(), flowItem.getFlowObjectId(), nodeElement);
                         break;
                      }
                   }
                }
             }
          }
       }

       // Unused mode stops at the first match; normal mode goes on into the children.
       if( input.isSearchUnused() && matchElement != null )
          return true;
       
       if( flowItem.getChildren().size() > 0 )
       {
          boolean found = findChildItem(flowItem.getChildren(), nodeElement, criteria);
          
          if( input.isSearchUnused() && found )
             return true;
       }
    }
    
    return false;
 }
 
 
 private TreeMatchElement createMatchElement(String name, String type, int flowItemId, TreeParentMatchElement parent)
 {
    TreeMatchElement matchElement = new TreeMatchElement(flowItemId, name, TreeMatchElement.ITEM);
    matchElement.setResourceType(type);
    parent.addChild(matchElement);
    
    // Each match is handed on as it is found, when a collector is set.
    if( collector != null )
       collector.accept(matchElement);
    
    return matchElement;
 } 
 
 
 /**
  * Compares only the simple class name, so a class named Assignment in any package qualifies; a
  * name with no dot gives false.
  */
 private boolean isAssignment(IFlowItem flowItem)
 {
    final String className = flowItem.getClass().getName();
    int lastDot = className.lastIndexOf(".");
    
    if(lastDot > -1)
    {
       String name = className.substring(lastDot+1);
       
       if( "Assignment".equals(name) )
          return true;
    }
    
    return false;
 }
 
 /**
  *  Search criteria storage class
  */
 private static class SearchCriteria
 {
    /**
     * type and search stay null when built with the one-argument constructor, which is used only
     * for normal searches.
     */
    public String type;
    public String search;
    public SearchOperation searchOperation;

    public SearchCriteria(SearchOperation searchOperation)
    {
       this.searchOperation = searchOperation;
    }

    public SearchCriteria(SearchOperation searchOperation, String type, String search)
    {
       this(searchOperation);
       this.type = type;
       this.search = search;
    }

    public boolean isMatched(String searchName)
    {
       if( !searchOperation.input.isSearchUnused() )
          return searchOperation.isMatched(searchName);

       // An exact, case-sensitive comparison, e.g. search "Balance" matches "Balance" but not
       // "balance".
       return searchName.equals(search);
    }

    public boolean searchingFor(String type)
    {
       if( !searchOperation.input.isSearchUnused() )
          return searchOperation.searchingFor(type);

       // In unused mode only this criterion's own type is searched.
       return this.type.equals(type);
    }
 }
}

/*
 * Caches, per project, the file names of prompts, grammars, web service operations, database
 * operations, subflows and event types, and builds unique names for flow editing. Each kind of
 * name has its own map, indexed by a RESTYPE constant, from a project to a cached collection.
 * getProjectResourceCollection fills a missing or null entry by calling the matching refresh
 * method. projectChanged sets entries back to null when a resource of that kind is renamed, added
 * or deleted, so the listener from getProjectChangeListener must be registered for the caches to
 * stay current. getUniqueItemName makes numbered names that no flow object, and optionally no
 * variable, already uses.
 */
package com.jaltatia.sce.callflow.ui;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.StringComparator;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

class CallflowUIController implements ICallflowUIController {

  private static final int DEFAULT_RESMAP_SIZE = 10;

  /**
   * One map per RESTYPE constant; the constants 0 to 5 are used directly as array indices, so this
   * count must stay above the largest of them.
   */
  private static final int NUM_RES_MAPS = 6;

  protected static final int RESTYPE_PROMPT = 0;

  protected static final int RESTYPE_GRAMMAR = 1;

  protected static final int RESTYPE_WSOP = 2;

  protected static final int RESTYPE_DBOP = 3;

  protected static final int RESTYPE_SUBFLOW = 4;

  protected static final int RESTYPE_EVENTTYPE = 5;

  private IProjectChangeListener projectChangeListener = null;

  private static final Logger LOGGER = Logger
      .getLogger(CallflowUIController.class);

  /**
   * Generic arrays can't be created directly, so a raw HashMap array is cast; slot i holds the
   * project-to-names entries for resource type i, and a null value means the list must be rebuilt.
   */
  @SuppressWarnings("unchecked")
  private HashMap<IProject, Collection<String>>[] projectResources = (HashMap<IProject, Collection<String>>[]) new HashMap[NUM_RES_MAPS];

  /**
   * Every array slot starts as null, so each map is created here; the getter and the invalidation
   * method index the array without checking for null.
   */
  CallflowUIController() {
    int i = 0;

    while (i < NUM_RES_MAPS) {
      this.projectResources[i++] = new HashMap<IProject, Collection<String>>(
          DEFAULT_RESMAP_SIZE);
    }
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#getProjectChangeListener()
   */
  public IProjectChangeListener getProjectChangeListener() {
    // Created lazily and then kept, so repeated calls hand out one listener instance that forwards
    // events to projectChanged.
    if (this.projectChangeListener == null) {
      this.projectChangeListener = new IProjectChangeListener() {

        public void projectChanged(ProjectChangeEvent[] events) {
          CallflowUIController.this.projectChanged(events);
        }
      };
    }
    return this.projectChangeListener;
  }

  /**
   * Invalidates the cached resource list matching the type of each renamed,
   * added or deleted resource.
   */
  protected void projectChanged(ProjectChangeEvent[] events) {
    int length = events.length;

    for (int i = 0; i < length; ++i) {
      ProjectChangeEvent event = events[i];
      // Only these three change kinds alter which files exist or what they are called; any other
      // change leaves the caches as they are.
      switch (event.getChange()) {
      case RESOURCE_RENAMED:
      case RESOURCE_NEW_OR_COPIED:
      case RESOURCE_DELETED:

        String typeId = ProjectChangeEvent.getResourceTypeId(event);


        // Both the added and the removed side are checked, since a rename can move a file into or
        // out of a category.
        IJaltatiaResource[] jaltatiaResources = { event.getAdded(), //
            event.getRemoved() };
        for (int j = 0; j < jaltatiaResources.length; j++) {


          IJaltatiaResource jaltatiaResource = jaltatiaResources[j];
          IProject project = jaltatiaResource.getProject();
          if (project != null) {
            // The checks run in this fixed order, and the first match invalidates one list and
            // breaks out of the inner loop, so when the added resource matches, the removed one is
            // not examined. Grammar extensions are checked with startsWith set to true, the others
            // with false.
            if (extensionMatches(jaltatiaResource, SCERT.GRAMMAR_EXTENSIONS, true)) {


              invalidateProjectResourceCollection(RESTYPE_GRAMMAR, project);
              break;
            } else if (extensionMatches(jaltatiaResource,
                SCE.PROMPT_EXTENSIONS, false)) {
              invalidateProjectResourceCollection(RESTYPE_PROMPT, project);
              break;
            } else if (extensionMatches(jaltatiaResource, "wsop", false)) {
              invalidateProjectResourceCollection(RESTYPE_WSOP, project);
              break;
            } else if (extensionMatches(jaltatiaResource, "dbop", false)) {
              invalidateProjectResourceCollection(RESTYPE_DBOP, project);
              break;
            } else if (extensionMatches(jaltatiaResource, "flow", false)) {




              invalidateProjectResourceCollection(RESTYPE_SUBFLOW, project);
              break;
            } else if ((typeId != null)
                && typeId.equals("com.jaltatia.sce.callflow.eventtype"))

            {




              // Event types are recognized by the event's resource type id rather than by file
              // extension, so a resource that adapts to no IFile can still invalidate this list.
              invalidateProjectResourceCollection(RESTYPE_EVENTTYPE, project);
              break;
            }
          }
        }
        break;
      default:
        break;
      }
    }
  }

  protected boolean extensionMatches(IJaltatiaResource jaltatiaResource,
      String extension, boolean startsWith) {

    // Only resources that adapt to an IFile can match; anything else, or a null extension, yields
    // false.
    IFile fileResource = jaltatiaResource.getAdapter(IFile.class);




    if ((fileResource != null) && (extension != null)) {

      return Resources.checkExt(fileResource, extension, startsWith);




    }
    return false;

  }

  protected boolean extensionMatches(IJaltatiaResource jaltatiaResource,
      String[] extensionArray, boolean startsWith) {

    // Same rule as the single-extension overload, checked against every entry of the array.
    IFile fileResource = jaltatiaResource.getAdapter(IFile.class);




    if (fileResource != null) {

      return Resources.checkExt(fileResource, extensionArray, startsWith);




    }
    return false;

  }

  protected void invalidateProjectResourceCollection(int resType,
      IProject project) {
    // Storing null has the same effect as a missing key: the next read treats it as a miss and
    // rebuilds the list.
    this.projectResources[resType].put(project, null);
  }

  protected Collection<String> getProjectResourceCollection(int resType,
      IProject project) {

    HashMap<IProject, Collection<String>> projectResMap = this.projectResources[resType];




    Collection<String> resources = projectResMap
        .get(project);

    // A null entry, from invalidation or a first request, triggers a rebuild whose result is
    // stored for later calls; callers receive the cached collection itself.
    if (resources == null) {
      resources = getRefreshedResourceCollection(resType, project);
      projectResMap.put(project, resources);
    }
    return resources;
  }

  private Collection<String> getRefreshedResourceCollection(int resType,
      IProject project) {
    Collection<String> resources = null;

    switch (resType) {
    case RESTYPE_PROMPT:
      resources = getRefreshedProjectPrompts(project);
      break;
    case RESTYPE_GRAMMAR:
      resources = getRefreshedProjectGrammars(project);
      break;
    case RESTYPE_WSOP:
      resources = getRefreshedProjectWebServiceOperations(project);
      break;
    case RESTYPE_DBOP:
      resources = getRefreshedProjectDatabaseOperations(project);
      break;
    case RESTYPE_SUBFLOW:
      resources = getRefreshedProjectSubflows(project);
      break;
    case RESTYPE_EVENTTYPE:
      resources = getRefreshedProjectEventTypes(project);
    }
    return resources;
  }

  private Collection<String> buildFileNameCollection(
      Collection<IJaltatiaResource> resources, boolean withExtension) {
    List<String> list;
    // A null input gives the immutable empty list; otherwise the list is sized a little above the
    // input count.
    if ((resources != null) && (resources.size() >= 0)) {
      list = new ArrayList<String>(resources.size() + 5);
      String name = null;
      int idx = 0;
      for (IJaltatiaResource jaltatiaResource : resources) {
        IFile file = jaltatiaResource.getAdapter(IFile.class);
        name = file.getName();

        if (withExtension) {
          list.add(name);
        } else {
          // Without the extension, everything from the last dot on is cut: "welcome.wav" becomes
          // "welcome", and "a.b.wav" becomes "a.b".
          idx = name.lastIndexOf('.');
          list.add(name.substring(0, idx));
        }
      }
    } else {
      list = Collections.emptyList();
    }

    return list;
  }

  @SuppressWarnings("unchecked")
  private Collection<String> getRefreshedProjectPrompts(IProject project) {

    // Names keep the order that the provider's getSortedResources returns and lose their
    // extensions.
    IJaltatiaResourceProvider provider = ResourceProviders
        .getProviderById("com.jaltatia.sce.prompts");




    return buildFileNameCollection(provider.getSortedResources(project), false);




  }

  private Collection<String> getRefreshedProjectGrammars(IProject project) {

    // Same pattern as prompts, using the grammar provider.
    IJaltatiaResourceProvider provider = ResourceProviders
        .getProviderById("com.jaltatia.sce.grammars");




    return buildFileNameCollection(provider.getSortedResources(project), false);




  }

  private Collection<String> getRefreshedProjectWebServiceOperations(
      IProject project) {

    // Same pattern, using the web service operation provider.
    IJaltatiaResourceProvider provider = ResourceProviders
        .getProviderById("com.jaltatia.sce.webserviceoperations");




    return buildFileNameCollection(provider.getSortedResources(project), false);




  }

  private Collection<String> getRefreshedProjectDatabaseOperations(
      IProject project) {

    // Same pattern, using the database operation provider.
    IJaltatiaResourceProvider provider = ResourceProviders
        .getProviderById("com.jaltatia.sce.databaseoperations");




    return buildFileNameCollection(provider.getSortedResources(project), false);




  }

  private Collection<String> getRefreshedProjectSubflows(IProject project) {


    ICallflowController ctrlr = CallflowPlugin.getDefault()
        .getCallflowController();


    Collection<IFile> files = null;
    try {
      files = ctrlr.getProjectFlowFiles(project);
    } catch (CoreException e) {
      Log.log(e, CallflowUiPlugin.getPluginId());
      files = null;
    }


    // The main flow is one of the project's flow files, so with one file or fewer there can be no
    // subflows and the empty list is returned; a CoreException while listing is logged and also
    // gives the empty list.
    if ((files != null) && (files.size() > 1)) {
      List<String> names = new ArrayList<String>(files.size());


      for (IFile f : files) {
        // The main flow is left out because only the other flows are offered as subflows.
        if (ctrlr.isProjectMainFlow(f)) {
          continue;
        }
        names.add(Resources.getSimpleName(f));
      }

      return names;
    }

    return Collections.emptyList();
  }

  private Collection<String> getRefreshedProjectEventTypes(IProject project) {


    ICallflowController ctrlr = CallflowPlugin.getDefault()
        .getCallflowController();


    Collection<String> names = Collections.emptyList();
    try {

      // Event type names are read only from the main flow; if more than one file counts as main,
      // the last one's names win.
      for (IFile file : ctrlr.getProjectFlowFiles(project)) {
        if (ctrlr.isProjectMainFlow(file)) {


          IApplicationFlow flow = ctrlr.createApplicationFlow(file);
          names = CallflowUiPlugin.getEventNames(flow);
        }
      }


    } catch (Exception e) {
      // Any failure is logged to both log4j and the platform log, and the names gathered so far,
      // or the empty list, are returned.
      LOGGER.error("Error refreshing project event types!", e);
      Log.log(IStatus.ERROR, "Error refreshing project event types", e,
          CallflowUiPlugin.getPluginId());
    }

    return names;
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#getProjectGrammars(org.eclipse.core.resources.IProject)
   */
  public Collection<String> getProjectGrammars(IProject project) {
    // retrieve the project grammars
    Collection<String> grammarResources = getProjectResourceCollection(
        RESTYPE_GRAMMAR, project);

    return grammarResources;
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#getProjectPrompts
   *      (org.eclipse.core.resources.IProject)
   */
  public Collection<String> getProjectPrompts(IProject project) {
    // retrieve the project prompts
    Collection<String> promptResources = getProjectResourceCollection(
        RESTYPE_PROMPT, project);

    return promptResources;
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#
   *      getProjectWebServiceOperations
   *      (org.eclipse.core.resources.IProject)
   */
  public Collection<String> getProjectWebServiceOperations(IProject project) {
    // retrieve the project web service operation list
    Collection<String> webServiceOperationResources = getProjectResourceCollection(
        RESTYPE_WSOP, project);

    return webServiceOperationResources;
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#
   *      getProjectDatabaseOperations (org.eclipse.core.resources.IProject)
   */
  public Collection<String> getProjectDatabaseOperations(IProject project) {
    // retrieve the project database operation list
    Collection<String> databaseOperationResources = getProjectResourceCollection(
        RESTYPE_DBOP, project);

    return databaseOperationResources;
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#getProjectSubFlows
   *      (org.eclipse.core.resources.IProject)
   */
  public Collection<String> getProjectSubFlows(IProject project) {
    // retrieve the project subflow list
    Collection<String> subFlowResources = getProjectResourceCollection(
        RESTYPE_SUBFLOW, project);

    return subFlowResources;
  }

  /**
   * Like the other getters, this returns the cached list and rebuilds it after invalidation.
   */
  public Collection<String> getProjectEventTypes(IProject project) {
    Collection<String> eventTypeResources = getProjectResourceCollection(
        RESTYPE_EVENTTYPE, project);

    return eventTypeResources;
  }

  public Set<String> getAppFlowNodeNames(IApplicationFlow appFlow,
      boolean sortedIgnoreCase) {
    if (appFlow == null) {
      throw new IllegalArgumentException("Application flow cannot be null");
    }

    Set<String> set;


    // With sortedIgnoreCase the names are ordered by a StringComparator built with true, and names
    // it treats as equal are kept once; otherwise the set keeps the order of appFlow.getNodes().
    if (sortedIgnoreCase) {
      set = new TreeSet<String>(new StringComparator(true));
    } else {
      set = new LinkedHashSet<String>();
    }

    boolean mainFlow = CallflowPlugin.getDefault().getCallflowController()
        .isProjectMainFlow(appFlow);

    // Only navigable nodes count, and "AppRoot" is skipped in the project's main flow while
    // "Begin" is skipped in any other flow.
    for (IAppFlowNode node : appFlow.getNodes()) {
      if (node.isNavigable()) {
        String name = node.getProperty("Name");
        if (mainFlow ? name.equals("AppRoot") : name.equals("Begin")) {
          continue;
        }
        set.add(name);
      }
    }

    return set;
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#getUniqueItemName(com.jaltatia.sce.callflow.IApplicationFlow,
   *      java.lang.String)
   */
  public String getUniqueItemName(final IApplicationFlow appFlow,
      final String partialName) {
    int count = 1;
    // A one-element array lets the anonymous visitor report a clash, because it can only capture
    // final locals.
    final boolean[] nameUnique = new boolean[1];
    String newName = null;

    // Tries partialName followed by 1, 2, 3 and so on until no flow object has that exact Name;
    // with Menu1 and Menu2 present, "Menu" yields "Menu3".
    while (true) {

      final String tmp = partialName + String.valueOf(count++);
      nameUnique[0] = true;

      appFlow.visitAllFlowObjects(new IFlowObjectVisitor() {
        public boolean visit(IFlowObject flowObject) {

          // The visitor returns false on the first clash and true otherwise; the flag, not this
          // return value, decides whether the candidate is kept.
          if (flowObject.getProperty("Name").equals(tmp)) {
            nameUnique[0] = false;
            return false;
          }
          return true;
        }
      });

      if (nameUnique[0]) {
        newName = tmp;
        return newName;
      }
    }
  }

  /**
   * @see com.jaltatia.sce.callflow.ui.ICallflowUIController#getUniqueItemName(com.jaltatia.sce.callflow.IApplicationFlow,
   *      java.lang.String, java.util.Collection)
   */
  public String getUniqueItemName(final IApplicationFlow appFlow,
      final String partialName, Collection<String> variableNames) {
    String name = getUniqueItemName(appFlow, partialName);
    String baseName = partialName;
    // A second pass runs only when the name that is unique in the flow also matches, ignoring
    // case, one of the given variable names.
    if ((variableNames != null) && !variableNames.isEmpty()
        && isExistingVariableName(name, variableNames)) {
      // locate the start of the trailing numeric suffix
      int index = -1;
      // Scans back from the end to the first non-digit; the name from getUniqueItemName ends in at
      // least one digit, so index lands on the start of its numeric suffix.
      for (int i = name.length() - 1;; i--) {
        if (!Character.isDigit(name.charAt(i))) {
          index = i + 1;
          break;
        }
      }

      int count = 1;
      if ((index >= 0) && (index < name.length())) {
        String suffix = name.substring(index);
        baseName = name.substring(0, index);
        count = Integer.parseInt(suffix);
      }

      // Counts up from the parsed suffix until the name is free among the variables; "Menu3" with
      // variables "menu3" and "Menu4" gives "Menu5". These later candidates are checked against
      // the variables only, not against flow objects.
      do {
        name = baseName + String.valueOf(++count);
      } while (isExistingVariableName(name, variableNames));
    }
    return name;
  }

  private boolean isExistingVariableName(String name,
      Collection<String> variableNames) {
    for (String item : variableNames) {
      // The comparison ignores case, so "Count" and "count" clash.
      if (item.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }
}

package com.jaltatia.sce.callflow.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.runtimecommon.SCERT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * When project/resource events are processed by callflow these events are sent to this
 * class for preprocessing.  Events are sorted to their projects, events that do not
 * impact callflow are dropped, and the remaining events are flagged (readonly, validate,
 * generateMain, subflowChange) to indicate what the callflow plugin has to do with them.
 */
public class CallflowEventPreProcessor
{
    /**
     * Callflow ignores these extensions
     */
    private static final String[] IGNORABLE_EXTENSIONS =
    {
        "java", "class", "jar", "phrase", "phraseset",  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "grxml", "wav"}; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * DEBUG_EVENTS is not read in this class; output goes only through LOGGER.debug.
     */
    private static final Logger LOGGER = Logger.getLogger(CallflowEventPreProcessor.class);
    private static final boolean DEBUG_EVENTS = true;

    private StringBuilder formatEvent(ProjectChangeEvent e)
    {
        StringBuilder sb = new StringBuilder(e.getChange().toString());
        sb.append(":   added["); //$NON-NLS-1$
        sb.append(e.getAdded());
        sb.append("]  removed[");  //$NON-NLS-1$
        sb.append(e.getRemoved());
        sb.append(']');
        return sb;
    }

    /**
     * Sort project events to their respective projects.  If project events can be
     * ignored, they are removed from consideration. Note, however that some events
     * result in a flag being set on the ProjectChangeEventEx object that affect
     * project percolation, but this determination occurs later (see
     * <code>ProjectChange</code>).
     *
     * @param events
     * @return List of projects mapped to ProjectChangeEventEx lists
     */
    public Map<IProject, List<ProjectChangeEventEx>> preProcessEvents(ProjectChangeEvent[] events)
    {
        Map<IProject, List<ProjectChangeEventEx>> projectEvents = new HashMap<IProject, List<ProjectChangeEventEx>>();
        // keep a record of languages per project so we don't have to look it up for every single resource
        Map<IProject, Set<String>> projectLanguages = new HashMap<IProject, Set<String>>();
        ProjectChangeEventEx event;
        for (ProjectChangeEvent tmp : events)
        {
            event = new ProjectChangeEventEx(tmp);
            IProject added = event.getAdded().getProject();
            IProject removed = event.getRemoved().getProject();
            IProject project = (null != added) ? added : removed;
            // the added can be empty (deleting a file for example) or be unchanged (compiling for example) or can be
            // a different IProject, so we need to null-check both the added and the removed and get a
            // non-IProject reference.
            if ((null != added) && (null != removed) && (!added.equals(removed)))
            {
                project = removed;
            }
            // project is null if neither side has a project, which throws here.
            if (!project.exists())
            {
                LOGGER.debug(new StringBuilder("Project \"").append(project.getName())
                          .append("\" was deleted; ignoring event").toString());
                continue;
            }
            if (!ProjectUtils.isFlowProject(project))
            {
                LOGGER.debug(new StringBuilder("Project \"").append(project.getName())
                                     .append("\" is not a language based project; ignoring event").toString());
                continue;
            }
            // The same language cache is shared by all events in the batch, so each project's
            // languages are looked up at most once.
            event = preProcessEvent(event, projectLanguages);
            if (null == event)
            {
                // null means this event is not interesting
                LOGGER.debug(new StringBuilder("Event does not impact callflow--ignorning:  ").append(formatEvent(tmp)).toString());
                continue;
            }
            LOGGER.debug(new StringBuilder("Callflow must handle event: ").append(formatEvent(event)).toString());
            List<ProjectChangeEventEx> list = projectEvents.get(project);
            if (null == list)
            {
                list = new ArrayList<ProjectChangeEventEx>(events.length);
                projectEvents.put(project, list);
            }
            list.add(event);
        }
        return projectEvents;
    }

    /**
     * Sort project events into buckets according to what the event action is.
     * This method is used to determine what kind of action to take on the project, if
     * any.
     *
     * @param event
     * @return
     */
    private ProjectChangeEventEx preProcessEvent(ProjectChangeEventEx event, Map<IProject, Set<String>> projectLanguages)
    {
        switch (event.getChange())
        {
        case RESOURCE_MOVED :
            return processMoved(event);
        case RESOURCE_RENAMED :
            return processRenamed(event);
        case RESOURCE_NEW_OR_COPIED :
            return processNew(event);
        case RESOURCE_OVERWRITTEN :
            return processOverwritten(event);
        case RESOURCE_DELETED :
            return processDeleted(event, projectLanguages);
        case RESOURCE_CONTENTCHANGED:
            return processContentChange(event);
        case RESOURCE_METACHANGED:
            return processMetaChanged(event);
        case RESOURCE_ATTR_CHANGED:
            return processMetaChanged(event);
        default :
            LOGGER.error(new StringBuilder("Unsupported project event change: ").append(event.getChange()).toString());
        }

        return null;
    }

    /**
     * Some things might cause a callflow build while deletes are ignored.  For example:
     * a subflow returnpoint deletion means that all callflows that reference the
     * subflow need to be updated.
     * @param event
     * @return
     */
    private ProjectChangeEventEx processDeleted(ProjectChangeEventEx event, Map<IProject, Set<String>> projectLanguages)
    {
        IJaltatiaResource removed = event.getRemoved();
        if (isIgnorableResource(removed))
            return null;
        // The file checks run only for file resources; non-file resources go on to the type ID
        // checks.
        IFile file = removed.getAdapter(IFile.class);
        if (null != file)
        {
            // Grammar and prompt deletes are passed on unflagged unless their language folder is
            // gone, in which case they are dropped.
            if (Resources.checkExt(file, SCERT.GRAMMAR_EXTENSIONS, false) ||
                Resources.checkExt(file, SCE.PROMPT_EXTENSIONS, false))
            {
                // Removing a SRGS grammar has no effect unless we're removing the grammar from a language that's being deleted.
                if (languageDeleted(file, projectLanguages))
                {
                    LOGGER.debug("Ignoring change event because project language has been deleted.");
                    return null;
                }
                // don't mark delete as READONLY - we might need to compile if last language deleted
                return event;
            }
            // A flow delete is passed on as a subflow change.
            if (Resources.checkExt(file, "flow")) //$NON-NLS-1$
            {
                // if a flow file is removed, we do a fix up compile.  Ideally, callers of us
                // would reference the flow file instead ignoring it.
                event.subflowChange = true;
                return event;
            }
        }

        // Need to check extension IDs, as well, for non-file types, e.g. PDCs
        String typeId = ProjectChangeEvent.getResourceTypeId(event);
        if (null != typeId)
        {
            if (typeId.equals("com.jaltatia.sce.grammars.slot")) //$NON-NLS-1$
            {
                LOGGER.debug("Grammar slot was deleted - need to update impacted project varaibles"); //$NON-NLS-1$
                event.readonly = true;
                return event;
            }
            if (typeId.equals("com.jaltatia.sce.dataConnectors")) //$NON-NLS-1$
            {
                LOGGER.debug("PDC was removed/disabled - need to validate callflow"); //$NON-NLS-1$
                event.readonly = true;
                event.validate = true;
                event.generateMain = true;
                return event;
            }
            if (typeId.equals("com.jaltatia.sce.callflow.subflow.returnpoint")) //$NON-NLS-1$
            {
                LOGGER.debug("Subflow return point was removed - need to update callflows that reference the subflow."); //$NON-NLS-1$
                return event;
            }
        }
        return event;
    }


    private ProjectChangeEventEx processMoved(ProjectChangeEventEx event)
    {
        IJaltatiaResource removed = event.getRemoved();
        if (isIgnorableResource(removed))
            return null;
        IFile file = removed.getAdapter(IFile.class);
        // A moved flow file is logged as an error but still passed on without flags.
        if ((null != file) && (Resources.checkExt(file, "flow")))  //$NON-NLS-1$
        {
            LOGGER.error(new StringBuilder(file.getName()).append(" was moved.  This is not allowed!").toString()); //$NON-NLS-1$
            Log.logException(null, "Error", "Project flows cannot be moved.", CallflowPlugin.getPluginId()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return event;
    }


    private ProjectChangeEventEx processRenamed(ProjectChangeEventEx event)
    {
        IJaltatiaResource removed = event.getRemoved();
        if (isIgnorableResource(removed))
            return null;
        IFile file = removed.getAdapter(IFile.class);
        // Renamed flow files are passed on as a subflow change; other renames pass on unflagged.
        if ((null != file) && (Resources.checkExt(file, "flow")))  //$NON-NLS-1$
        {
            // if a flow file is renamed, we do a fix up compile (the renamed has already
            // been done).  Ideally, callers of us would reference the flow file instead
            // ignoring it.
            event.subflowChange = true;
            return event;
        }
        return event;
    }


    private ProjectChangeEventEx processNew(ProjectChangeEventEx event)
    {
        String typeId = ProjectChangeEvent.getResourceTypeId(event);
        if (null != typeId)
        {
            if (typeId.equals("com.jaltatia.sce.grammars.slot")) //$NON-NLS-1$
            {
                LOGGER.debug("Grammar slot was added - need to update impacted project varaibles"); //$NON-NLS-1$
                event.readonly = true;
                return event;
            }
            if (typeId.equals("com.jaltatia.sce.dataConnectors")) //$NON-NLS-1$
            {
                LOGGER.debug("PDC was added/enabled - need to validate callflow"); //$NON-NLS-1$
                event.readonly = true;
                event.validate = true;
                event.generateMain = true;
                return event;
            }
            if (typeId.equals("com.jaltatia.sce.callflow.subflow.returnpoint")) //$NON-NLS-1$
            {
                LOGGER.debug("Subflow return point was added - need to update callflows that reference the subflow."); //$NON-NLS-1$
                return event;
            }
            // A theme change sets the same three flags as a data connector change.
            if (typeId.equals("com.jaltatia.sce.callflow.themechange"))
            {
                event.readonly = true;
                event.validate = true;
                event.generateMain = true;
                LOGGER.debug("theme changed");
                return event;
            }
        }
        return null;
    }


    private ProjectChangeEventEx processOverwritten(ProjectChangeEventEx event)
    {
        return null;
    }

    private ProjectChangeEventEx processContentChange(ProjectChangeEventEx event)
    {
        return null;
    }


    private ProjectChangeEventEx processMetaChanged(ProjectChangeEventEx event)
    {
        return null;
    }


    private boolean isIgnorableResource(IJaltatiaResource resource)
    {
        // Only file resources can be ignored; non-files always return false.
        IFile file = resource.getAdapter(IFile.class);
        if ((null != file) &&
            (Resources.checkExt(file, IGNORABLE_EXTENSIONS, false)))
        {
            LOGGER.debug(new StringBuilder("Callflow ignoring resource change; known ignorable type: ").append(file.getFullPath()).toString());
            return true;
        }
        return false;
    }

    /**
     * True when the first project-relative path segment is not a current language name of the
     * project. The name set is copied into the cache on the first lookup for each project.
     */
    private boolean languageDeleted(IFile fileResource, Map<IProject, Set<String>> projectLanguages)
    {
        IProject project = fileResource.getProject();
        Set<String> langs = projectLanguages.get(project);
        if (langs == null)
        {
            Collection<String> names = CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(project);
            //Reference a shallow copy so we don't hold onto a reference of the original and can modify if we need to
            langs = new HashSet<String>(names);
            projectLanguages.put(project, langs);
        }
        // A file at the project root yields its own name here, which is not a language, so it
        // counts as deleted.
        String lang = fileResource.getProjectRelativePath().segment(0);
        if (!langs.contains(lang))
        {
            LOGGER.debug(new StringBuilder("Processing project change events: Language \"").append(lang).append("\" is deleted.").toString());
            return true;
        }
        return false;
    }

}

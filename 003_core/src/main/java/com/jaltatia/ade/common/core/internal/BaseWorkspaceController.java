/*
 * Turns workspace resource-change notifications into higher-level project change events and
 * forwards them to registered project change and project delete listeners. The constructor
 * registers the controller with the workspace using the caller's event mask, and resourceChanged
 * dispatches on the event type. On PRE_BUILD or POST_BUILD, processDelta walks the delta tree and
 * sorts leaf file deltas into the added, removed and changed queues. broadcastChanges then drains
 * those queues, pairing removed deltas with added or changed ones to detect renames and moves, and
 * posts every resulting event in one call. PRE_CLOSE and PRE_DELETE close editors belonging to the
 * affected project, and PRE_DELETE also notifies the delete listeners.
 */
package com.jaltatia.ade.common.core.internal;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.IBaseWorkspaceController;
import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.IProjectDeleteListener;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.ade.common.core.ProjectChangeEvent.ChangeType;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaFileResource;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.ui.resource.ResourceDecorator;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Base Workspace Controller class employs generic processing of
 * Resource Change events and models the resource delta in terms
 * of high level change events, as enumerated in the 
 * {@link ProjectChangeEvent.ChangeType} enumerated class. These
 * events are postprocessed and therefore represent a resource change, or
 * a state change.
 * 
 * It also manages Project {@link IProjectChangeListener} change listeners, 
 * and {@link IProjectDeleteListener} delete listeners, which observe
 * the post processed change events.
 */
public abstract class BaseWorkspaceController implements IResourceChangeListener, IBaseWorkspaceController {

    /**
     * Copied under the controller's own lock before dispatch, so listeners can be added or removed
     * while a delete event is being delivered.
     */
    protected ArrayList<IProjectDeleteListener> projectDeleteListeners;
    /**
     * Guarded by synchronized(this) in the add and remove methods and while being copied in
     * postProjectChangedEvents.
     */
    protected ArrayList<IProjectChangeListener> projectChangeListeners;
    
    /**
     * Starts false, so every event is dropped until setProjectChangeEventsEnabled(true) is called
     * or a POST_CHANGE event switches it back on.
     */
    protected boolean changeEventsEnabled;

    /**
     * Queues of leaf file deltas filled by processDeltaChildren and drained from index 0 by
     * broadcastChanges; each broadcast handler removes the head it consumes.
     */
    protected ArrayList<IResourceDelta> added;
    protected ArrayList<IResourceDelta> removed;
    protected ArrayList<IResourceDelta> changed;
    
    /**
     * Set when the head of removed could not be classified on its own; an added or changed handler
     * may still pair it with its own delta, otherwise broadcastChanges drops it at the end of the
     * loop iteration.
     */
    boolean removePending = false;
    /**
     * Set on PRE_CLOSE so the build notifications that follow a project close are ignored; only
     * POST_BUILD clears it.
     */
    boolean skipBuildOnClose = false;
    
    private Logger log;

    /**
     * Constructor
     * @param eventMask - mask of resource change event types to listen for
     */
    public BaseWorkspaceController(int eventMask) {        
        // Each construction adds a console appender to the log4j root logger, and the root level
        // ERROR keeps debug output off unless a level is set for this class's logger.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.ERROR);

        // Named after the runtime subclass, so debug output can be enabled per concrete
        // controller.
        log = Logger.getLogger(this.getClass());
        // Only event types in eventMask reach resourceChanged, so a build branch there runs only
        // if the mask includes PRE_BUILD or POST_BUILD.
        CorePlugin.getWorkspace().addResourceChangeListener(this, eventMask);
    
        // Subclasses that override initVariables must still create all five lists, since the
        // broadcast and listener methods use them without null checks.
        initVariables();
    }
    
    /**
     * Initialize class variables
     */
    protected void initVariables() {
        // 25 is only the starting capacity; the list grows as more listeners register.
        projectChangeListeners = new ArrayList<IProjectChangeListener>(25);
        projectDeleteListeners = new ArrayList<IProjectDeleteListener>();        

        added = new ArrayList<IResourceDelta>();
        changed = new ArrayList<IResourceDelta>();
        removed = new ArrayList<IResourceDelta>();
    }    
    
    /**
     * {@inheritDoc}
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the workspace when the garbage collector finalizes the controller.
        CorePlugin.getWorkspace().removeResourceChangeListener(this);
        super.finalize();
    }
    
    
    /**
     * Returns an array of supported projects
     * @param natures - array of Nature Ids
     * @return {@link IProject}
     */
    public static IProject[] getSupportedProjects(String[] natures){

        // Collects each open project that has at least one of the given nature ids; an empty
        // natures array yields an empty result.
        ArrayList<IProject> list = new ArrayList<IProject>();
        IWorkspaceRoot root = CorePlugin.getWorkspace().getRoot();
        IProject[] projects = root.getProjects();

        for (int i = 0; i < projects.length; i++) {
            try {
                // Closed projects are skipped, because their natures are not queried.
                if (projects[i].isOpen()) {
                    // The break stops after the first matching nature, so a project with several
                    // matching natures is added only once.
                    for (String nature : natures) {
                        if (projects[i].hasNature(nature)) {
                            list.add(projects[i]);
                            break;
                        }
                    }
                }
            } catch (CoreException e) {
                // A project whose natures cannot be read is logged as a warning and left out, and
                // the scan moves on to the next project.
                Log.logWarningMessage("Problem getting nature on project " + projects[i].getName(), CorePlugin.getPluginId() );
            }
        }

        return list.toArray(new IProject[0]);
    }


    /**
     * Two spaces per level, so indent(3) returns six spaces; used only to nest the debug output of
     * printInfo.
     */
    protected String indent(int indent) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < indent; i++) {
            buf.append("  ");
        }
        return buf.toString();
    }

    /**
     * Get delta kind description
     * @param delta - {@link IResourceDelta} being processed
     * @return delta kind
     */
    public static String getKindString(IResourceDelta delta) {
        // Turns the delta kind into a short label for debug logs; a kind matching no case, such as
        // a combination of bits, yields "[Unknown] ".
        switch (delta.getKind()) {
        case IResourceDelta.NO_CHANGE:
            return "[No Change] ";
        case IResourceDelta.ADDED:
            return "[Added] ";
        case IResourceDelta.REMOVED:
            return "[Removed] ";
        case IResourceDelta.CHANGED:
            return "[Changed] ";
        case IResourceDelta.ADDED_PHANTOM:
            return "[Added Phantom] ";
        case IResourceDelta.REMOVED_PHANTOM:
            return "[Removed Phantom] ";
        case IResourceDelta.ALL_WITH_PHANTOMS:
            return "[All with Phantoms] ";
        default:
            return "[Unknown] " ;
        }
    }

    /**
     * Return the delta flags description
     * @param delta - {@link IResourceDelta} being processed
     * @return delta flags description
     */
    public static String getFlagString(IResourceDelta delta) {
        // Flags equal to zero return "[No Change] " at once, so the bracketed list below always
        // contains at least one name.
        if (delta.getFlags() == IResourceDelta.NO_CHANGE)
            return "[No Change] ";

        // Names are appended in a fixed order regardless of bit order, so flags CONTENT|MARKERS
        // produce "[Markers Content ]"; set bits not tested here add nothing.
        String result = "[";
        if ((delta.getFlags() & IResourceDelta.TYPE) > 0)
            result += "TYPE ";
        if ((delta.getFlags() & IResourceDelta.SYNC) > 0)
            result += "Sync ";
        if ((delta.getFlags() & IResourceDelta.REPLACED) > 0)
            result += "Replaced ";
        if ((delta.getFlags() & IResourceDelta.OPEN) > 0)
            result += "Open ";
        if ((delta.getFlags() & IResourceDelta.MOVED_TO) > 0)
            result += "Moved To ";
        if ((delta.getFlags() & IResourceDelta.MOVED_FROM) > 0)
            result += "Moved From ";
        if ((delta.getFlags() & IResourceDelta.MARKERS) > 0)
            result += "Markers ";
        if ((delta.getFlags() & IResourceDelta.DESCRIPTION) > 0)
            result += "Description ";
        if ((delta.getFlags() & IResourceDelta.CONTENT) > 0)
            result += "Content ";

       return result + "]"; 
    }

    /**
     * Print Resource Delta Info to log file
     * @param delta - {@link IResourceDelta} being processed
     * @param indent
     */
    public void printInfo(IResourceDelta delta, int indent) {
        // With the root level set to ERROR in the constructor, this normally returns at once, so
        // none of the delta getters below are called.
        if (!log.isDebugEnabled())
            return; // return if debugging not enabled

        // Kind and flags are printed in hexadecimal, so a CHANGED delta prints "Kind ->4 [Changed]
        // ".
        log.debug(indent(indent) + "Kind ->" + Integer.toString(delta.getKind(), 16) + " " + getKindString(delta));
        log.debug(indent(indent) + "Flags ->" + Integer.toString(delta.getFlags(), 16) + " " + getFlagString(delta));
        log.debug(indent(indent) + "[" + delta.getResource().getName() + "]" + delta.getFullPath());
        if (delta.getMovedFromPath() != null)
            log.debug(indent(indent) + "getMovedFromPath: " + delta.getMovedFromPath());
        if (delta.getMovedToPath() != null)
            log.debug(indent(indent) + "getMovedToPath: " + delta.getMovedToPath());
    }

    /**
     * Process the resource delta
     * @param delta - {@link IResourceDelta} being processed
     * @param indent
     */
    public void processDelta(IResourceDelta delta, int indent) {
        // Logging comes first, then the subclass hook for this node, then recursion into the
        // children, so processDeltaResource sees a parent before any of its descendants.
        printInfo(delta, indent);
        processDeltaResource(delta, indent);
        processDeltaChildren(delta, indent);
    }

    /**
     * Process delta's resource object. Derived class can override to process more
     * @param delta - {@link IResourceDelta} being processed
     * @param indent
     */
    protected void processDeltaResource(IResourceDelta delta, int indent) {
    }

    /**
     * Process delta's children nodes
     * @param delta - {@link IResourceDelta} being processed
     * @param indent
     */
    protected void processDeltaChildren(IResourceDelta delta, int indent) {
        IResourceDelta[] children = null;
        IResource resource = null;

        // A project that has just been opened or closed carries OPEN, and its whole subtree is
        // skipped, so opening a project queues no file events.
        if ((delta.getFlags() & IResourceDelta.OPEN) > 0) {
            return; // check if project opened, don't process any kids
        }

        resource = delta.getResource();
        // children stays null only when the delta has no resource, in which case nothing is
        // queued.
        if (resource != null)
            children = delta.getAffectedChildren();

        if (children != null) {
            // Only leaf deltas are queued, and only for files; an empty folder reaching this
            // branch is ignored.
            if (children.length == 0) {
                // Kinds other than ADDED, REMOVED and CHANGED, such as phantom kinds, are logged
                // and dropped.
                if (delta.getResource().getType() == IResource.FILE) {
                    switch (delta.getKind()) {
                    case IResourceDelta.ADDED:
                        added.add(delta);
                        break;
                    case IResourceDelta.REMOVED:
                        removed.add(delta);
                        break;
                    case IResourceDelta.CHANGED:
                        changed.add(delta);
                        break;
                    default:
                        log.debug("Unknown delta");
                    }
                }
            } else if (children.length == 1)
                processDelta(children[0], indent + 1);
            else
                processMultipleDeltas(children, indent);
        }
    }

    /**
     * Process multiple children
     * @param children - {@link IResourceDelta} array of child deltas
     * @param indent
     */
    protected void processMultipleDeltas(IResourceDelta[] children, int indent) {
        // Each child is processed recursively one level deeper; this is the same call the
        // single-child branch makes, split out so subclasses can override handling of siblings.
        for (IResourceDelta delta : children)
            processDelta(delta, indent + 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postProjectChangedEvents(ProjectChangeEvent[] events) {

        // An empty array reaches no listener.
        if (events.length == 0)
            return;

        ArrayList<IProjectChangeListener> list;
        // The listener list is copied under the lock so that listeners may register or unregister
        // from inside projectChanged without disturbing this loop.
        synchronized (this) {
            list = new ArrayList<IProjectChangeListener>(projectChangeListeners);
        }

        for (IProjectChangeListener listener : list) {
            // Every listener receives the same array; a RuntimeException from one is logged with
            // its class name as a warning and the remaining listeners are still called.
            try {
                listener.projectChanged(events);
            } catch (RuntimeException e) {
                String culprit = listener.getClass().getName();
                log.error("Caught exception posting project change events.  Culprit listener " + culprit, e);
                Log.log(
                        IStatus.WARNING,
                        "Error posting project change events. Caused by: " + culprit, e, CorePlugin.getPluginId());
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void postProjectChangedEvent(ProjectChangeEvent event) {
        // Wraps the single event in a one-element array so that it follows the same dispatch path.
        postProjectChangedEvents(new ProjectChangeEvent[] { event });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postProjectChangedEvents(Collection<ProjectChangeEvent> events) {
        // Returns early for an empty collection, so no zero-length array is built.
        if (events.isEmpty())
            return;

        int size = events.size();
        postProjectChangedEvents(events.toArray(new ProjectChangeEvent[size]));
    }

    /**
     * Send out Broadcast of Changed Events
     */
    protected void broadcastChanges() {
        
        ArrayList<ProjectChangeEvent> events;
        IResourceDelta deltaRemoved;    // deltas for added, removed, and changed added changes for processing out of saved delta list
        IResourceDelta delta;
        IResourceDelta deltaAdded;

        // Cleared at the start so a pending flag left over from an earlier broadcast cannot drop a
        // delta belonging to this one.
        removePending = false;

        events = new ArrayList<ProjectChangeEvent>();
        
        // Each pass tries the head of removed, then of changed, then of added. A handler returning
        // true means it consumed its delta, and continue in a do-while jumps straight to the loop
        // test. Example rename of /p/a.txt to /p/b.txt: the removed head has MOVED_TO, so it is
        // left pending; changed is empty; the added head has MOVED_FROM and the same parent /p, so
        // one RESOURCE_RENAMED event consumes both deltas and the loop ends.
        do {
            /*
            * Process Removed Changes
            */
            if (removed.size() > 0) {
                // The head is only read here; each handler removes it itself, or leaves it for
                // pairing by setting removePending.
                deltaRemoved = removed.get(0);

                if (processRemovedBroadcast(deltaRemoved, events))
                    continue;
            }

            /*
             * Process Changed Changes
             */
            if (changed.size() > 0) {
                delta = changed.get(0);
                
                if (processChangedBroadcast(delta, events))
                    continue;
            }

            /*
             * Process Added Changes
             */
            if (added.size() > 0) {
                deltaAdded = added.get(0);

                if (processAddedBroadcast(deltaAdded, events))
                    continue;
            }
            
            // Reached only when the pending removed delta was not paired during this pass;
            // dropping it here guarantees the loop makes progress.
            if (removePending){
                removed.remove(0);
                removePending = false;
            }
            
        } while ( (added.size() > 0) || (changed.size()> 0) || (removed.size()> 0) );

        // All events from one build notification are posted together after every queue has been
        // drained, in the order they were found.
        postProjectChangedEvents(events.toArray(new ProjectChangeEvent[events.size()]));
    }

    /**
     * Creates an Jaltatia resource object from an IResource. 
     * @param resource
     * @return {@link IJaltatiaResource}
     */
    protected IJaltatiaResource createJaltatiaResource(IResource resource) {
        try {
            // A registered resource provider gets the first chance to wrap the resource; a
            // CoreException is logged and falls through to the plain-file fallback.
            IJaltatiaResource avResource = ResourceProviders.getJaltatiaResource(resource);            
            // if a valid IJaltatiaResource implementation found return it immediately
            if (avResource != null) {
                return avResource;
            }
        } catch (CoreException e) {
            log.error("Error creating jaltatia resource from IResource", e);
            Log.log (IStatus.WARNING,
                    "Error creating IJaltatiaResource for file: " + resource, e, CorePlugin.getPluginId());
        }
        
        // check if any file resource found. 
        IFile file = resource.getAdapter(IFile.class);
        // A resource that neither a provider nor IFile adaptation can handle throws
        // IllegalStateException, which propagates out through broadcastChanges and
        // resourceChanged.
        if (file == null) {
            log.error("Unsupported resource type: " + resource);
            Log.log (IStatus.ERROR,
                    "Unsupported resource type: " + resource, null, CorePlugin.getPluginId());
            throw new IllegalStateException("Expecting IFile resource!");
        }
        
        return new JaltatiaFileResource(file);
    }

    /**
     * Process Removed Broadcast Delta Change
     * @param delta - {@link IResourceDelta} of interest
     * @param events
     * @return true if processed, false if not recognized
     */
    protected boolean processRemovedBroadcast(IResourceDelta delta, ArrayList<ProjectChangeEvent> events) {
        // Exact equality: only a removal with no flags at all counts as a plain delete; the event
        // puts the resource in the second slot and leaves the first null.
        if (delta.getFlags() == IResourceDelta.NO_CHANGE) {
            log.debug("Deleted file : " + delta.getResource().getName());            
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_DELETED, null, createJaltatiaResource(delta.getResource())));
            removed.remove(0);
            return true;
        }

        // A removal whose only flag is MARKERS is also a delete; the parent is refreshed in the
        // decorator first, if one exists, so its label reflects the missing child.
        if (delta.getFlags() == IResourceDelta.MARKERS) {
            log.debug("File and Markers removed : " + delta.getResource().getName());
            // getDecorator may return null, in which case only the event is produced.
            ResourceDecorator decorator = ResourceDecorator.getDecorator();
            if ( decorator != null ) {
                decorator.refresh(delta.getResource().getParent());
            }
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_DELETED, null, createJaltatiaResource(delta.getResource())));
            removed.remove(0);
            return true;
        }

        // Any other flag combination, typically MOVED_TO, is left at the head of removed so the
        // changed or added handlers can pair it with the matching move-from delta in the same
        // pass.
        removePending = true;
        log.warn("Warning Delete may have not been detected, if rename, or moved is reported then ignore this, \n\t\totherwise there is a possible bug");
        return false;
    }

    /**
     * Process Changed Broadcast Delta Change
     * @param delta - {@link IResourceDelta} of interest
     * @param events
     * @return true if processed, false if not recognized
     */
    protected boolean processChangedBroadcast(IResourceDelta delta, ArrayList<ProjectChangeEvent> events) {

        IResourceDelta deltaRemoved;

        // All tests here compare the whole flag value, so CONTENT|MARKERS does not match the plain
        // CONTENT test and is handled by the third branch instead.
        if (delta.getFlags() ==  (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) { 
            log.debug("Overwrite file : " + delta.getResource().getName());            
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_OVERWRITTEN, 
                    createJaltatiaResource(delta.getResource()), null));
            changed.remove(0);
            return true;
        }

        if (delta.getFlags() == IResourceDelta.CONTENT) { 
            log.debug("Content changed : " + delta.getResource().getName());    
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_CONTENTCHANGED, 
                    createJaltatiaResource(delta.getResource()), null));
            changed.remove(0);
            return true;
        }

        // Content plus marker changes are reported as a content change, the same as plain CONTENT.
        if (delta.getFlags() == (IResourceDelta.CONTENT | IResourceDelta.MARKERS)) {
            log.debug("Markers content changed : " + delta.getResource().getName());
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_CONTENTCHANGED, 
                    createJaltatiaResource(delta.getResource()), null));
            changed.remove(0);
            return true;
        }
    
        if (delta.getFlags() == IResourceDelta.MARKERS) {
            log.debug("Markers changed : " + delta.getResource().getName());
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_METACHANGED, 
                    createJaltatiaResource(delta.getResource()), null));
            changed.remove(0);
            return true;
        }

        // A changed delta carrying exactly MOVED_FROM is paired with the head of removed, which is
        // expected to be the move-to side of the same operation.
        if (delta.getFlags() == IResourceDelta.MOVED_FROM) { // from source of renaming
            deltaRemoved = removed.get(0);
        
            if (deltaRemoved != null) {
                // On success both deltas are consumed and the pending flag is cleared; the event
                // lists the delta's resource first and the removed resource second.
                if (deltaRemoved.getFlags() == IResourceDelta.MOVED_TO) {
                    log.debug("Moved file : " + delta.getResource().getName());
                    events.add(new ProjectChangeEvent(ChangeType.RESOURCE_MOVED, 
                            createJaltatiaResource(delta.getResource()), createJaltatiaResource(deltaRemoved.getResource())));
                    changed.remove(0);
                    removed.remove(0);
                    removePending = false;
                }
                else {
                    log.debug("Change Operation not detected 1! : " + delta.getFlags() + ":" + delta.getResource().getName());
                    Log.logErrorMessage("Change Operation not detected 1!", CorePlugin.getPluginId());
                    Log.logErrorMessage("Path -> " + delta.getFullPath().toString(), CorePlugin.getPluginId());
                    Log.logErrorMessage("Flags -> 0x" + Integer.toHexString( delta.getFlags()), CorePlugin.getPluginId());
                    changed.remove(0);
                }
            } else {
                log.debug("Change Operation not detected 2! : " + delta.getFlags() + ":" + delta.getResource().getName());
                Log.logErrorMessage("Change Operation not detected 2!", CorePlugin.getPluginId());
                Log.logErrorMessage("Path -> " + delta.getFullPath().toString(), CorePlugin.getPluginId());
                Log.logErrorMessage("Flags -> 0x" + Integer.toHexString( delta.getFlags()), CorePlugin.getPluginId());
                changed.remove(0);
            }
        } else {
            // This is a fixed flag combination, together with any delta carrying ENCODING or SYNC,
            // that is consumed silently. Every other unrecognised combination is logged as an
            // error. In both cases the head of changed is removed and false is returned, so the
            // drain loop continues.
            if (delta.getFlags() == 0x440100 ||
                ((delta.getFlags() & IResourceDelta.ENCODING) > 0) || ((delta.getFlags() & IResourceDelta.SYNC) > 0) ) {
                // charset change or sync operation, nothing to report
            } else { // Something is unhandled unless it was a charset change or sync operation
                log.debug("Change Operation not detected 3! : " + delta.getFlags() + ":" + delta.getResource().getName());
                Log.logErrorMessage("Change Operation not detected 3!", CorePlugin.getPluginId());
                Log.logErrorMessage("Path -> " + delta.getFullPath().toString(), CorePlugin.getPluginId());
                Log.logErrorMessage("Flags -> 0x" + Integer.toHexString( delta.getFlags()), CorePlugin.getPluginId());
            }
            changed.remove(0);
        }
        // Every path that reaches this point has already removed the head of changed, even the
        // successful move, so broadcastChanges goes on to the added queue in the same pass.
        return false;
    }

    /**
     * Process Added Broadcast Delta Change
     * @param delta - {@link IResourceDelta} of interest
     * @param events
     * @return true if processed, false if not recognized
     */
    protected boolean processAddedBroadcast(IResourceDelta delta, ArrayList<ProjectChangeEvent> events) {
        IResourceDelta deltaRemoved;

        // An added delta with no flags is reported as a new or pasted file.
        if (delta.getFlags() == IResourceDelta.NO_CHANGE) {
            log.debug("New or Copy Paste : " + delta.getResource().getName());
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_NEW_OR_COPIED, createJaltatiaResource(delta.getResource()), null));
            added.remove(0);
            return true;
        }

        // Bitwise test, unlike the exact checks in processChangedBroadcast, so MOVED_FROM combined
        // with other bits still takes this branch, ahead of the MARKERS test below.
        if ((delta.getFlags() & IResourceDelta.MOVED_FROM) > 0) {
            deltaRemoved = removed.get(0);
            
            // Both paths are reduced to their parent folder; for /p/a.txt and /q/a.txt these are
            // /p and /q.
            IPath p1 = delta.getFullPath().removeLastSegments(1);
            IPath p2 = deltaRemoved.getFullPath().removeLastSegments(1);
            
            // Same parent means a rename within one folder; different parents, as in /p/a.txt to
            // /q/a.txt, are reported as RESOURCE_MOVED. Both branches consume the added and
            // removed heads.
            if (p1.equals(p2)) {
                events.add(new ProjectChangeEvent(ChangeType.RESOURCE_RENAMED, 
                            createJaltatiaResource(delta.getResource()), createJaltatiaResource(deltaRemoved.getResource())));
                log.debug("Renamed File : " + delta.getResource().getName());
                added.remove(0);
                removed.remove(0);
                removePending = false;
                return true;
            } else {
                events.add(new ProjectChangeEvent(ChangeType.RESOURCE_MOVED, 
                        createJaltatiaResource(delta.getResource()), createJaltatiaResource(deltaRemoved.getResource())));
                log.debug("Moved File - drag and drop : " + delta.getResource().getName());
                added.remove(0);
                removed.remove(0);
                removePending = false;
                return true;
            }
        }

        // Reached only without MOVED_FROM; a new file that already carries markers is still
        // treated as new or copied.
        if ((delta.getFlags() & IResourceDelta.MARKERS) > 0) { // new copied/pasted file
            events.add(new ProjectChangeEvent(ChangeType.RESOURCE_NEW_OR_COPIED, createJaltatiaResource(delta.getResource()), null));
            log.debug("Markers Added : " + delta.getResource().getName());
            log.debug("New or Copy Paste (detected by markers)");
            added.remove(0);
            return true;
        }

        // Unrecognised additions are logged and dropped so the drain loop cannot stall on them.
        log.debug("** flags" + delta.getFlags());
        log.debug("Add Operation not detected! : " + delta.getResource().getName());
        Log.logErrorMessage("Add Operation not detected!", CorePlugin.getPluginId());
        added.remove(0);
        return false;
    }

    /**
     * Returns true if the project change events should be processed, else returns
     * false.
     * @param event - {@link IResourceChangeEvent} of interest.
     * @return true if the event should be processed, false otherwise.
     */
    public boolean shouldHandleResourceChangedEvent(IResourceChangeEvent event) {
        // Subclasses may override to filter out events that are not relevant.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) {

        // Only logs the enabled state; the decision is made in the next check.
        if (!changeEventsEnabled)
        {
            log.debug("Resource Change is disabled for project ");
        }
        else
        {
            log.debug("Resource Change is enabled");
        }
        
        // While disabled every event is discarded; a POST_CHANGE event turns processing back on
        // but is itself not processed.
        if (!changeEventsEnabled)
        {
            if (event.getType() == IResourceChangeEvent.POST_CHANGE)
            {
                setProjectChangeEventsEnabled(true);
                log.debug("Resource Change reenabled after project operation");
            }
            return;
        }

        if (event.getType() == IResourceChangeEvent.POST_CHANGE)
        {
            log.debug("Post Change");

            if (!shouldHandleResourceChangedEvent(event)) {
                return;
            }
        }
        else if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
        {
            log.debug("Project Close");
            // Set before the editors are closed and before the filter runs, so the next PRE_BUILD
            // and POST_BUILD are skipped even when a subclass filters this event out.
            skipBuildOnClose = true;
           // set this flag since pre build won't be send 
            closeOpenEditors(event);
            // Editors are closed regardless of this filter's result; only later handling depends
            // on it.
            if (!shouldHandleResourceChangedEvent(event)) {
                return;
            }
        }
        else if (event.getType() == IResourceChangeEvent.PRE_DELETE)
        {
            log.debug("Project Delete");
            closeOpenEditors(event);
            if (!shouldHandleResourceChangedEvent(event)) {
                return;
            }
            // Delete listeners are notified with the raw workspace event, after the project's
            // editors have been closed.
            postProjectDeleteEvent(event);
        }
        else if (event.getType() == IResourceChangeEvent.POST_BUILD)
        {
            log.debug("Post Build");
            // The first POST_BUILD after a close is skipped and clears the flag, ending the skip
            // that began at PRE_CLOSE.
            if (skipBuildOnClose) {
                skipBuildOnClose = false;
                return;
            }
            if (!shouldHandleResourceChangedEvent(event)) {
                return;
            }
            IResourceDelta delta;

            delta = event.getDelta();
            if (delta != null) {
                // The three queues are locked in the fixed order added, removed, changed; any
                // other code locking more than one of them must use the same order to avoid
                // deadlock with this block.
                synchronized (added) {
                    synchronized (removed) {
                        synchronized (changed) {
                            processDelta(delta,0);
                            broadcastChanges();
                        }
                    }
                }
            }
        }
        else if (event.getType() == IResourceChangeEvent.PRE_BUILD)
        {
            log.debug("Pre Build");
            // The flag is left set here so that the matching POST_BUILD is also skipped and then
            // clears it.
            if (skipBuildOnClose) {
                return;
            }
            if (!shouldHandleResourceChangedEvent(event)) {
                return;
            }
            IResourceDelta delta;

            delta = event.getDelta();
            if (delta != null) {
                synchronized (added) {
                    synchronized (removed) {
                        synchronized (changed) {
                            processDelta(delta,0);
                            broadcastChanges();
                        }
                    }
                }
            }
        }
        else
        {
            log.debug("Unknown Resource Change");
            return;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addProjectChangeListener(IProjectChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice for each post.
        synchronized (this) {
            projectChangeListeners.add(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeProjectChangeListener(IProjectChangeListener listener) {
        synchronized (this) {
            projectChangeListeners.remove(listener);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IProject getProjectFromSelection(String partID) {
        // The active workbench window's selection for the given part id is read; a null or empty
        // selection returns null.
        ISelection sel = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(partID);
        if (sel == null || sel.isEmpty()) {
            return null;
        }

        // Only structured selections are inspected, and only their first element is considered.
        if (!(sel instanceof IStructuredSelection)) {
            return null;
        }

        IStructuredSelection ssel = (IStructuredSelection) sel;
        // A first element that is not an IResource, such as a model object, yields null.
        Object obj = ssel.getFirstElement();
        if (obj instanceof IResource) {
            IResource resource = (IResource)obj;
            return resource.getProject();
        }
        return null;
    }

    /**
     * Set the Project change Events
     * @param enabled - determines whether the listener is enabled or disabled
     */
    public void setProjectChangeEventsEnabled(boolean enabled)
    {
        // A plain field write with no lock, read at the start of every resourceChanged call.
        changeEventsEnabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addProjectDeleteListener(IProjectDeleteListener listener) {
        synchronized (this) {
            projectDeleteListeners.add(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postProjectDeleteEvent(IResourceChangeEvent event){
        ArrayList<IProjectDeleteListener> list;
        synchronized (this) {
            // Copied under the same lock as the change listeners; a RuntimeException from one
            // delete listener is logged and the rest are still notified.
            list = new ArrayList<IProjectDeleteListener>(projectDeleteListeners);
        }

        for (IProjectDeleteListener listener : list) {
                try {
                    listener.projectDeleted(event);
                }   catch (RuntimeException e) {
                    String culprit = listener.getClass().getName();
                    log.error("Caught exception posting project change events.  Culprit listener " + culprit, e);
                    Log.log(
                            IStatus.WARNING,
                            "Error posting project change events. Caused by: " + culprit, e, CorePlugin.getPluginId());
                }
            }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeProjectDeleteListener(IProjectDeleteListener listener) {
        synchronized (this) {
            projectDeleteListeners.remove(listener);
        }        
    }
    
    /**
     * Closes any open editors for the project.
     * @param event - {@link IResourceChangeEvent} of interest
     */
    public void closeOpenEditors(final IResourceChangeEvent event)
    {
        //get reference to active editors
        IWorkbench bench = CorePlugin.getDefault().getWorkbench();
        IWorkbenchWindow[] windows = bench.getWorkbenchWindows();
        for(int j=0; j<windows.length; j++)
        {
            // Only editors on each window's active page are examined.
            IWorkbenchPage page = windows[j].getActivePage();
            IEditorReference [] editors = page.getEditorReferences();
            for(int i=0; i<editors.length; i++)
            {
                final int index = i;  // Necessary to pass into the runnable as it is a final variable
                // Make sure the editor part is restored before checking it
                CorePlugin.getStandardDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        editors[index].getEditor(true);
                    }
                });

                // The syncExec above forces each editor reference to be restored, so this call
                // also finds editors that had not yet been materialised.
                IEditorPart editor = editors[i].getEditor(false);
                if(editor != null && editor.getEditorInput() instanceof IFileEditorInput)
                {
                    // Only editors with a file input are considered. Editors with any other
                    // input are skipped.
                    IFile file = ((IFileEditorInput)editor.getEditorInput()).getFile();
                    // determine if closing project is same as editor project
                    IProject project = file.getProject();
                    if(project.equals(event.getResource().getProject())) {
                        // syncExec closes the editor on its display thread before the loop
                        // continues, so all matching editors are closed, without saving, by the
                        // time this method returns.
                        editor.getSite().getShell().getDisplay().syncExec(new closeEditor(editor));  
                    }
                }
            }
        }
    }
    
    /**
     * Closes an open editor for a specific file.
     * @param file - the file to be removed
     */
    @Override
    public void closeFileEditor(IFile file)
    {
        //get reference to active editors
        IWorkbench bench = CorePlugin.getDefault().getWorkbench();
        IWorkbenchWindow[] windows = bench.getWorkbenchWindows();
        for(int j=0; j<windows.length; j++)
        {
            IWorkbenchPage page = windows[j].getActivePage();
            IEditorReference [] editors = page.getEditorReferences();
            for(int i=0; i<editors.length; i++)
            {
                // Unlike closeOpenEditors, references are not restored first, so an editor not yet
                // materialised returns null here and is skipped.
                IEditorPart editor = editors[i].getEditor(false);
                if(editor != null && editor.getEditorInput() instanceof IFileEditorInput)
                {
                    IFile editorFile = ((IFileEditorInput)editor.getEditorInput()).getFile();
                    // determine if this file is same as editor file
                    IProject editorProject = editorFile.getProject();
                    if(editorProject.equals(file.getProject())) {
                        if ( editorFile.equals(file)) {
                            // asyncExec queues the close, so the editor may still be open when
                            // this method returns; matching requires the same project and then the
                            // same file.
                            editor.getSite().getShell().getDisplay().asyncExec(new closeEditor(editor));
                        }
                    }
                }
            }
        }
    }


    /**
     * Non-static inner Runnable, so each instance also holds a reference to its controller; it
     * closes one editor on the display thread.
     */
    class closeEditor implements Runnable {

        private IEditorPart editor;

        closeEditor(IEditorPart editor) {
            this.editor = editor;
        }

        @Override
        public void run() {
            // The second argument false discards unsaved changes instead of prompting the user.
            editor.getSite().getPage().closeEditor(
                    editor, false); // false - do not save
        }
    }

}

/*
 * Copies a set of resource references from one project into a different one as a single workbench
 * operation made of nested paste jobs. Callers register references and jobs, may call
 * resolveLanguageConflicts to build a target-to-source language mapping (asking the user through a
 * dialog when names cannot be matched), and then execute the operation. Execute first checks that
 * no reference is claimed by two jobs, then lets every job report name conflicts into shared sets
 * and asks the user how to resolve any conflicts. It then runs the jobs in the order they were
 * added while collecting their statuses. While running, jobs report renamed and uncopied resources
 * back to the operation, whose query methods answer afterwards what happened to each reference.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.utils.StringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;


/**
 * Holds the state shared with its jobs: conflict choices are read by jobs during execute, while
 * renames and failed copies are written by jobs and read back by callers once execute has
 * returned.
 */
public class PasteOperation extends AbstractOperation {
       
    /**
     * Orders references by name and, only when both are language-specific references with the same
     * name, by language; for example a reference named Main in en sorts before Main in fr. The
     * conflict dialog uses it to order the rows within each resource type.
     */
    private static final Comparator<ResourceReference> RESOURCE_REF_NAME_COMPARATOR = new Comparator<ResourceReference>() {
        public int compare(ResourceReference o1, ResourceReference o2) {
            int compare = o1.getName().compareTo(o2.getName());
            if (compare == 0 && (o1 instanceof LanguageResourceReference)
                    && (o2 instanceof LanguageResourceReference)) {
                compare = ((LanguageResourceReference) o1).getLanguage().compareTo(
                        ((LanguageResourceReference) o2).getLanguage());
            }
            return compare;
        }
    };
   
    /**
     * Per-reference outcome returned by getPasteResult once the operation has run.
     */
    public enum PasteResult {
        COPIED, COPY_RENAMED, NOT_COPIED
    }

    /**
     * Per-reference conflict choice; the dialog yields values by upper-casing registered action
     * names, and NO_CONFLICT is what getConflictResolution returns for a reference the user was
     * never asked about.
     */
    public enum ResolutionAction {
        RENAME, IGNORE, OVERWRITE, NO_CONFLICT
    }

    private static final Logger LOGGER = Logger.getLogger(PasteOperation.class);

    /**
     * References of the whole operation in insertion order; it stays null until the first add,
     * which getResourceReferences treats as an error and which execute needs when jobs exist,
     * because it sizes its working sets from it.
     */
    private Set<ResourceReference> resourceReferences = null;

    /**
     * Created together with the first accepted job and never emptied, so when it is not null it
     * holds at least one job; jobs execute in this order.
     */
    private List<PasteJob> compositeJobs;

    /**
     * Filled only when the precondition check found conflicts and the user confirmed the conflict
     * dialog.
     */
    private Map<ResourceReference, ResolutionAction> conflictResolutions;

    /**
     * Maps an original reference to the name it received; each reference may be renamed only once.
     */
    protected Map<ResourceReference, String> renamedResources = null;

    /**
     * Created lazily by addResourceNotCopied.
     */
    private Set<ResourceReference> uncopiedResources = null;

    /**
     * Target language name to source language name, with null where unresolved; assigned only by
     * resolveLanguageConflicts and edited in place by the language dialog.
     */
    private Map<String, String> languageMappings;

    /**
     * Set at the end of execute, also when there were no jobs; an exception thrown by execute
     * leaves it false.
     */
    private boolean hasExecuted = false;
    
    private IProject sourceProject;
    
    private IProject targetProject;
    


    /**
     * Leaves both projects null, so getSourceProject and getTargetProject return null unless a
     * subclass overrides them.
     */
    protected PasteOperation(String label) {
        super(label);
    }
    
    public PasteOperation(IProject sourceProject, IProject targetProject){
        super("Paste");
        // Null projects and copying within one project are rejected here, so an operation built
        // this way always has two distinct non-null projects.
        if (sourceProject == null || targetProject == null){
            throw new IllegalArgumentException("Source and target projects must not be null.");
        }
        else if (sourceProject.equals(targetProject)){
            throw new IllegalArgumentException("Source and target projects must be different.");
        }
        
        this.sourceProject = sourceProject;
        this.targetProject = targetProject;
    }
    
    public IProject getSourceProject(){
        return sourceProject;
    }
    
    public IProject getTargetProject(){
        return targetProject;
    }

    public void addResourceReference(ResourceReference resourceReference) {
        // Adding is only allowed until execute has returned normally.
        if (hasExecuted) {
            throw new IllegalStateException(
                    "Resource references must be added before the workspace job runs.");
        }

        if (resourceReferences == null) {
            resourceReferences = new LinkedHashSet<ResourceReference>();
        }
        // The set ignores a duplicate and keeps it at its first position; unique is false in that
        // case.
        boolean unique = resourceReferences.add(resourceReference);

        LOGGER.debug(new StringBuilder("Added resource reference to paste operation. [")
                .append(resourceReference).append("]. Unique: ").append(unique).toString());
    }

    public void addResourceReferences(Collection<ResourceReference> refs) {
        if (hasExecuted) {
            throw new IllegalStateException(
                    "Resource references must be added before the workspace job runs.");
        }

        if (resourceReferences == null) {
            resourceReferences = new LinkedHashSet<ResourceReference>();
        }

        // The logged count is the number of new entries: with 3 stored and 4 added, one of them
        // already present, the size goes to 6 and 3 is logged.
        int sizeBefore = resourceReferences.size();
        resourceReferences.addAll(refs);

        LOGGER.debug(new StringBuilder("Added collection of resource references [").append(
                resourceReferences.size() - sizeBefore).append(" unique] to paste operation.")
                .toString());
    }

    /**
     * Throws when nothing was ever added; otherwise it returns a new set, so callers can change
     * the result without affecting the operation.
     */
    public Set<ResourceReference> getResourceReferences() {
        if (resourceReferences == null) {
            boolean sanityCheck = true;
            if (sanityCheck) {
                throw new IllegalStateException(
                        "A paste operation should have resource references!");
            } else {
                return Collections.emptySet();
            }
        } else {
            return new LinkedHashSet<ResourceReference>(resourceReferences);
        }
    }

    /**
     * Zero rather than an exception when nothing was added.
     */
    public int getResourceReferenceCount() {
        return (resourceReferences != null ? resourceReferences.size() : 0);
    }

    public void addJob(PasteJob job) {
        addJob(job, false);
    }

    /**
     * Jobs without references are dropped unless forceAdd is set; accepted jobs get this operation
     * as their parent and are appended to the run order.
     */
    public void addJob(PasteJob job, boolean forceAdd) {
        LOGGER.debug(new StringBuilder("Adding job \"").append(job.getLabel()).append(
                "\" to paste operation").toString());

        if (!forceAdd && job.resourceReferences.isEmpty()) {
            LOGGER.debug(new StringBuilder("Job \"")
                    .append(job.getLabel())
                    .append("\" did not contain any resource references.  Skipping it.")
                    .toString());
            return;
        }
        // Must happen before the job runs, since renamedResource and resourceNotCopied in the job
        // go through this back-reference.
        job.setPasteOperation(this);

        if (compositeJobs == null) {
            compositeJobs = new LinkedList<PasteJob>();
        }
        compositeJobs.add(job);
    }

    /**
     * Once the paste operation has finished, use this method to retrieve
     * information of what happened to a particular resource during the paste
     * operation.
     * @param resourceReference
     * @return
     */
    public PasteResult getPasteResult(ResourceReference resourceReference) {
        // Not copied takes priority over renamed: a reference that a job both renamed and reported
        // as not copied yields NOT_COPIED.
        if (!isResourceCopied(resourceReference)) {
            return PasteResult.NOT_COPIED;
        } else if (isRenamed(resourceReference)) {
            return PasteResult.COPY_RENAMED;
        } else {
            return PasteResult.COPIED;
        }
    }

    /**
     * A second rename of the same reference throws a WARNING-severity CoreException back to the
     * reporting job and keeps the first name; the map is created on the first rename.
     */
    private void addRenamedResource(ResourceReference resourceReference, String newName,
            PasteJob job) throws CoreException {
        LOGGER.info(new StringBuilder("Resource was renamed ").append(resourceReference)
                .append(" to ").append(newName).append(".  Initiated by job: ").append(
                        job.getLabel()).toString());

        if (renamedResources != null) {
            // check if the resourceref was already renamed
            String existing = renamedResources.get(resourceReference);
            if (existing != null) {
                LOGGER.warn(new StringBuilder("Resource was already renamed to ").append(existing)
                        .toString());
                throw new CoreException(new Status(IStatus.WARNING, CorePlugin.getPluginId(), 0,
                        new StringBuilder("Detected possible rename conflict. Resource [").append(
                                resourceReference).append("] was already renamed to [")
                                .append(existing).append("]").toString(), null));
            }
        } else {
            renamedResources = new HashMap<ResourceReference, String>();
        }
        renamedResources.put(resourceReference, newName);
    }

    /**
     * Reporting the same reference twice only logs a warning; the set keeps one entry, in the
     * order the jobs reported them.
     */
    private void addResourceNotCopied(ResourceReference resourceReference, PasteJob job) {
        LOGGER.info(new StringBuilder("Job: \"").append(job.getLabel()).append(
                "\" could not copy resource: ").append(resourceReference).toString());

        if (uncopiedResources != null) {
            if (uncopiedResources.contains(resourceReference)) {
                LOGGER.warn(new StringBuilder("Resource [").append(resourceReference).append(
                        "] has already been identified as not copied.").toString());
            }
        } else {
            uncopiedResources = new LinkedHashSet<ResourceReference>();
        }
        uncopiedResources.add(resourceReference);
    }

    /**
     * Returns a set of all resource references, which were not copied during
     * the paste operation. The order of iteration is the same as the resource
     * references were added.
     * @return
     */
    public Set<ResourceReference> getUncopiedResources() {
        // Returns a new set, or the shared empty set when no job reported a failed copy.
        if (uncopiedResources == null || uncopiedResources.isEmpty()) {
            return Collections.emptySet();
        } else {
            return new LinkedHashSet<ResourceReference>(uncopiedResources);
        }
    }

    /**
     * Returns the name that the input resource has at the end of the paste
     * operation. Generally, This will return the same name as the resource, but
     * in the case of a rename during the paste, it will return the new name.
     * Resource name is NOT the same as its ResourceReference.
     * @param resourceReference
     * @return
     */
    public String getResourceName(ResourceReference resourceReference) {
        // Falls back to the reference's own name whenever no rename was recorded for it.
        if (renamedResources == null) {
            return resourceReference.getName();
        } else {
            String newName = renamedResources.get(resourceReference);
            return newName != null ? newName : resourceReference.getName();
        }
    }

    public boolean isRenamed(ResourceReference resourceReference) {
        return renamedResources != null ? renamedResources.containsKey(resourceReference) : false;
    }

    /**
     * Returns all renamed resources -- the key is a reference to the original
     * resource, the value is the new name.
     * @return
     */
    public Set<Map.Entry<ResourceReference, String>> getAllRenamedResources() {
        // Unlike the other getters, a non-empty result is the map's live entry view, so removing
        // entries or calling setValue on them changes the recorded renames.
        if (renamedResources == null) {
            return Collections.emptySet();
        } else {
            return renamedResources.entrySet();
        }
    }

    public boolean isResourceCopied(ResourceReference resourceReference) {
        // A reference counts as copied unless a job reported it, which includes references that
        // were never part of the operation.
        return (uncopiedResources != null ? !uncopiedResources.contains(resourceReference) : true);
    }

    public ResolutionAction getConflictResolution(ResourceReference referenceToCheck) {
        ResolutionAction conflictAction = (conflictResolutions != null ? conflictResolutions
                .get(referenceToCheck) : null);
        // A missing entry, or no conflict dialog at all, yields NO_CONFLICT.
        return conflictAction != null ? conflictAction : ResolutionAction.NO_CONFLICT;
    }

    /**
     * Three failures are kept apart: no mapping yet, since languageMappings is only assigned by
     * resolveLanguageConflicts; a name that is not a target key, found by an exact HashMap lookup;
     * and a target language still mapped to null.
     */
    public String getSourceLanguage(String targetLanguagePackName) {
        if (languageMappings == null) {
            throw new IllegalStateException(
                    "This can only be invoked after PasteOperation.execute() is invoked!");
        }
        if (!languageMappings.containsKey(targetLanguagePackName)) {
            throw new IllegalArgumentException(targetLanguagePackName
                    + " is not a language in the paste target project!");
        }
        String srcLang = languageMappings.get(targetLanguagePackName);
        if (srcLang == null) {
            throw new IllegalStateException(
                    "A source language has not been selected for the language "
                            + targetLanguagePackName);
        }
        return srcLang;
    }

    /**
     * This method builds and returns a Map whose key is the name of a source
     * language and the value a List of the names of all target languages from
     * the project being pasted into.
     * @return
     */
    public Map<String, List<String>> getSourceTargetLanguageMapping() {
        if (languageMappings == null) {
            throw new IllegalStateException(
                    "This can only be invoked after PasteOperation.execute() is invoked!");
        }

        Set<String> trgLangs = languageMappings.keySet();
        Map<String, List<String>> langToTargetLangs = new HashMap<String, List<String>>(trgLangs
                .size());
        // Inverts the mapping; for example de->en, en->en and fr->fr give en->[de, en] and
        // fr->[fr], with list order following the key set's iteration order. Any target still
        // mapped to null makes getSourceLanguage throw, so this needs a complete mapping.
        for (String targetLang : trgLangs) {
            String srcLang = getSourceLanguage(targetLang);
            List<String> targetLangs = langToTargetLangs.get(srcLang);
            if (targetLangs == null) {
                targetLangs = new LinkedList<String>();
                langToTargetLangs.put(srcLang, targetLangs);
            }
            targetLangs.add(targetLang);
        }
        return langToTargetLangs;
    }

    /**
     * Must run on the UI thread before jobs ask for source languages, since it may open a modal
     * dialog on the active workbench window. Both projects' language names go into sets sorted by
     * StringComparator, the defaults are stored in languageMappings before any dialog opens, and
     * the dialog writes the user's choices into that same map. Cancelling throws
     * OperationCanceledException and leaves the defaults in place.
     */
    public void resolveLanguageConflicts() {
        IWorkspaceController wc = CorePlugin.getDefault().getWorkspaceController();
        
        //Languages of the project the resources were copied from
        Set<String> sourceLanguagePacks = new TreeSet<String>(new StringComparator(true));
        sourceLanguagePacks.addAll(wc.getProjectLanguageNames(getSourceProject()));
        
        //Languages of the project being pasted into
        Set<String> targetLanguagePacks = new TreeSet<String>(new StringComparator(true));
        targetLanguagePacks.addAll(wc.getProjectLanguageNames(getTargetProject()));
        
        //build the language mapping between source and destination --
        //these are default values, which the language resolution dialog may override
        languageMappings = buildLanguageMapping(sourceLanguagePacks, targetLanguagePacks);
        
        if (isLanguageResolutionRequired(sourceLanguagePacks, targetLanguagePacks)) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            Shell shell = window.getShell();
            LanguageResolutionDialog ld = new LanguageResolutionDialog(shell);
            ld.setTargetProject(getTargetProject()); //"to" project
            ld.setSourceProject(getSourceProject()); //"from" project
            ld.setSourceLanguages(sourceLanguagePacks);
            // The dialog receives the live map, so its okPressed updates languageMappings
            // directly.
            ld.setInitialMappings(languageMappings);
            int response = ld.open();
            if (response == Window.CANCEL) {
            	LOGGER.debug("Paste operation was cancelled");
                throw new OperationCanceledException("Cancelled by user");
            }
        }
        
        // Logs the final mapping, including any choices made in the dialog.
        LOGGER.debug(traceLanguageMappings());
    }

    /**
     * Runs each composite job and collects the resources IStatus (and any
     * thrown exceptions)
     */
    public IStatus execute(final IProgressMonitor monitor, IAdaptable adaptable)
            throws ExecutionException {
        // Stays null when there are no jobs, in which case OK_STATUS is returned.
        MultiStatus retStatus = null;

        // Without jobs nothing is checked or run; only hasExecuted changes.
        if (compositeJobs != null) {
            // sanity check - make sure no resource ref belongs to more than
            // 1 PasteJob
            assertResourcesHaveSingleJob(compositeJobs);

            // The shell is needed for the conflict dialog, which opens before any job executes.
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            Shell shell = window.getShell();
            
            // resourceReferences is read here and below without a null check, so references must
            // have been added to the operation itself, not only to its jobs.
            LOGGER.debug(new StringBuilder("Running paste operation.  Contains ").append(
                    resourceReferences.size()).append(" referenced resources and ").append(
                    compositeJobs.size()).append(" nested jobs.").toString());

            /*
             * Split into 2 sections: precondition check and copy operation
             */
            monitor.beginTask("Copying pasted resources.", compositeJobs.size() * 2);

            // Total work is two units per job, one for its precondition check and one for its
            // execution; with 3 jobs the monitor counts 6 units, 3 of them spent before any
            // copying starts.
            monitor.setTaskName("Checking preconditions");
            // check for any conflicts or any other precondition errors
            final Set<ResourceReference> conflictedResources = new LinkedHashSet<ResourceReference>(
                    resourceReferences.size());
            // Both sets are shared by all jobs, keep the order in which jobs report entries, and
            // get an initial capacity equal to the operation's reference count.
            final Set<ResourceReference> nonExistingRefs = new LinkedHashSet<ResourceReference>(
                    resourceReferences.size());

            // Each job sees the entries added by earlier jobs, since the same sets are passed to
            // every one of them.
            for (PasteJob job : compositeJobs) {
                job.checkPreconditions(conflictedResources, nonExistingRefs);
                monitor.worked(1);
            }

            // The dialog opens only when at least one job reported a conflict; otherwise
            // conflictResolutions stays null and every reference resolves to NO_CONFLICT.
            if (!conflictedResources.isEmpty()) {
                // The listing is built only at debug level, as it walks every conflicted
                // reference.
                if (LOGGER.isDebugEnabled()) {
                    StringBuilder sb = new StringBuilder(
                            "The following resources have name conflicts:");
                    for (ResourceReference ref : conflictedResources) {
                        sb.append("\n\t")
                            .append(ref.getName());
                        if (ref instanceof LanguageResourceReference){
                            sb.append("\t(").append(((LanguageResourceReference)ref).getLanguage()).append(")");
                        }
                        sb.append("\t[")
                            .append(ref.getType())
                            .append(']');
                    }
                    LOGGER.debug(sb);
                }
                // The dialog blocks on open, so the answer is known on the next line; cancelling
                // stops the whole paste before any job has executed.
                ConflictResolutionDialog dlg = new ConflictResolutionDialog(shell);
                dlg.setConflictingResources(conflictedResources);
                int response = dlg.open();
                if (response == Window.CANCEL) {
                	LOGGER.debug("Paste operation was cancelled");
                    throw new OperationCanceledException("Cancelled by user");
                }
                // Read from the dialog's private field, which its okPressed fills with one action
                // per listed reference.
                this.conflictResolutions = dlg.resolutionMap;
            }

            // do paste operations
            for (PasteJob job : compositeJobs) {
                // Cancellation is checked only between jobs, so jobs already run keep their
                // effects and a running job is not interrupted from here.
                if (monitor.isCanceled()) {
                	LOGGER.debug("Paste operation was cancelled");
                    throw new OperationCanceledException();
                } else {
                    // Created on the first job, so the returned status has one child per executed
                    // job.
                    if (retStatus == null) {
                        retStatus = new MultiStatus(CorePlugin.getPluginId(), 0,
                                "Paste operation - see details.", null);
                    }
                    LOGGER.debug(new StringBuilder("Paste operation executing nested job: ")
                            .append(job.getLabel()).toString());
                    // Each job gets one unit of the parent monitor through a SubProgressMonitor,
                    // whatever amount of work it reports itself.
                    retStatus.add(job.execute(new SubProgressMonitor(monitor, 1), adaptable));
                }
            }
        }

        // Reached only when no exception was thrown, so a cancelled operation still accepts new
        // references.
        hasExecuted = true;

        return (retStatus != null ? retStatus : Status.OK_STATUS);
    }

    
    /**
     * Writes one line per target language in the form source--(copy to)-->target, with unresolved
     * targets showing null as their source.
     */
    private StringBuilder traceLanguageMappings(){
        StringBuilder sb = new StringBuilder("Language mapping copying project resources: ")
        .append(getSourceProject().getName()).append("-->")
        .append(getTargetProject().getName());
        for(Map.Entry<String, String> mapping : languageMappings.entrySet()){
            sb.append("\n\t").append(mapping.getValue())
                .append("--(copy to)-->").append(mapping.getKey());
        }
        return sb;
    }

    
    /*
     * sourceLangs are the languages of the project the resources were copied
     * from, targetLangs are the languages of the project being pasted into.
     * The returned map has a target language as key and the source language
     * copied into it as value (null if none could be determined).
     */
    private Map<String, String> buildLanguageMapping(Set<String> sourceLangs, Set<String> targetLangs) {
        // With exactly one source language every target maps to it; otherwise each target maps to
        // the first source equal to it ignoring case, or to null. For example sources {en, fr} and
        // targets {EN, de} give EN->en and de->null, and an empty source set maps every target to
        // null.
        Map<String, String> langMap = new HashMap<String, String>(targetLangs.size());
        if (sourceLangs.size() == 1) {
            // easy mapping if only one source language
            String onlySourceLang = sourceLangs.iterator().next();
            for (String lang : targetLangs) {
                LOGGER.debug(new StringBuilder("Mapping language ").append(onlySourceLang).append(
                        "-->").append(lang).toString());
                langMap.put(lang, onlySourceLang);
            }
        } else { // more than one
            
            // languages are matched by name, ignoring case
            for (String target : targetLangs) {
                boolean mappedLang = false;
                for (String source : sourceLangs) {
                    if (source.equalsIgnoreCase(target)) {
                        LOGGER.debug(new StringBuilder("Mapping language ").append(source)
                                .append("-->").append(target).toString());
                        langMap.put(target, source);
                        mappedLang = true;
                        break;
                    }
                }
                if (!mappedLang) {
                    LOGGER.info(new StringBuilder("Unable to create language mapping for language ").append(target).toString());
                    // The null entry keeps the target in the key set, so the dialog still shows a
                    // row for it and getSourceLanguage can report it as unresolved.
                    langMap.put(target, null);
                }
            }
        }
        return langMap;
    }

    /**
     * No dialog is needed with exactly one source language; otherwise it is needed as soon as one
     * target name is not contained in the source set, which looks names up with that set's
     * StringComparator. No target languages give false, and no source languages with at least one
     * target give true.
     */
    private boolean isLanguageResolutionRequired(Set<String> sourceLangs, Set<String> targetLangs) {
        if (sourceLangs.size() == 1) {
            LOGGER.debug("Language resolution is not needed because there is only 1 source language.");
            return false; // only one source language
        } else {
            for (String lang : targetLangs) {
                if (!sourceLangs.contains(lang)) {
                    LOGGER.debug(new StringBuilder(
                            "Language resolution IS needed because the source project does not contain the language: ")
                            .append(lang).toString());
                    return true;
                }
            }
        }
        LOGGER.debug("Language resolution is not needed because the source and target project's language mapping can be constructed");
        return false;
    }

    /**
     * Throws an IllegalStateException if a resource reference belongs to more
     * than one job.
     * 
     * @param jobs
     */
    private void assertResourcesHaveSingleJob(List<PasteJob> jobs) {
        // HashMap.put returns the job that held the reference before, so a non-null result means
        // two jobs claim it; a job added twice to the operation also trips this check, with itself
        // as both jobs. The 100 is only the initial capacity.
        Map<ResourceReference, PasteJob> refsToJobs = new HashMap<ResourceReference, PasteJob>(100);
        for (PasteJob job : jobs) {
            Set<ResourceReference> jobRefs = job.getResourceReferences();
            for (ResourceReference ref : jobRefs) {
                PasteJob otherJob = refsToJobs.put(ref, job);
                if (otherJob != null) {
                    StringBuilder sb = new StringBuilder(
                            "Detected multiple PasteJobs trying to handle the same resource.");
                    sb.append("\n\tResource:  ").append(ref);
                    sb.append("\n\tJob 1:     ").append(otherJob.getLabel());
                    sb.append("\n\tJob 2:     ").append(job.getLabel());
                    throw new IllegalStateException(sb.toString());
                }
            }
        }
    }

    /**
     * Redo is not supported.
     */
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Undo is not supported.
     */
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        throw new UnsupportedOperationException();
    }

    

    /**
     * Base for the nested operations that each copy one group of references; subclasses implement
     * checkPreconditions and execute, and call renamedResource and resourceNotCopied so the parent
     * operation records the outcome.
     */
    public abstract static class PasteJob extends AbstractOperation {
        
        public PasteJob(String label){
            super(label);
        }
        
        /**
         * The job's own references, kept apart from the parent operation's set; addJob's emptiness
         * check and assertResourcesHaveSingleJob read this set.
         */
        protected Set<ResourceReference> resourceReferences = new LinkedHashSet<ResourceReference>();

        private PasteOperation pasteOperation;

        /**
         * Duplicates are ignored and the order of first addition is kept.
         */
        public void addResourceReferenceToJob(ResourceReference resourceReference) {
            LOGGER.debug(new StringBuilder("PasteJob \"").append(getLabel()).append(
                    "\" added this reference: ").append(resourceReference).toString());
            resourceReferences.add(resourceReference);
        }

        /**
         * Returns the live set, so callers see later additions and can change it.
         */
        protected Set<ResourceReference> getResourceReferences() {
            return resourceReferences;
        }

        /**
         * Private to the enclosing class, so a job is attached to an operation only through
         * addJob.
         */
        private void setPasteOperation(PasteOperation pasteOperation) {
            this.pasteOperation = pasteOperation;
        }

        public PasteOperation getPasteOperation() {
            return pasteOperation;
        }

        /**
         * Works only after the job was added through addJob; a repeated rename of the same
         * reference comes back as a CoreException.
         */
        protected void renamedResource(ResourceReference resourceReference, String newName)
                throws CoreException {
            getPasteOperation().addRenamedResource(resourceReference, newName, this);
        }

        /**
         * Works only after the job was added through addJob; the parent keeps each reported
         * reference once.
         */
        protected void resourceNotCopied(ResourceReference resourceReference) {
            getPasteOperation().addResourceNotCopied(resourceReference, this);
        }

        /**
         * Redo of a single job runs execute again with the same monitor and info.
         */
        public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            return execute(monitor, info);
        }

        /**
         * Called once per job before any job executes; implementations report name conflicts by
         * adding to conflictedResources, which execute turns into the conflict dialog. Both sets
         * are shared with all other jobs of the operation.
         */
        protected abstract void checkPreconditions(Set<ResourceReference> conflictedResources,
                Set<ResourceReference> nonExistingRefs);

    }

    /**
     * Modal dialog listing conflicting references grouped by type, each with a read-only combo of
     * the actions registered for that type; on OK the chosen action names become ResolutionAction
     * values in resolutionMap.
     */
    private static class ConflictResolutionDialog extends TitleAreaDialog {

        /**
         * Shared by all dialog instances and filled once, on first use, from the extension
         * registry.
         */
        private static Map<String, String> RESOURCE_TYPE_LABELS = null;

        private static Map<String, String[]> RESOURCE_TYPE_RESOLUTIONS = null;

        private Map<String, Set<ResourceReference>> typeReferenceMap;

        private List<Combo> actionCombos;

        /**
         * Null until OK is pressed; execute reads it only after the dialog returned without
         * cancel.
         */
        private Map<ResourceReference, ResolutionAction> resolutionMap;

        /**
         * Each conflictResolution element maps its kind attribute to a display label and to its
         * conflictResolutionAction children's action names in declaration order; a kind declared
         * twice keeps the later declaration. Calling it when either map already exists throws, so
         * callers check for null first.
         */
        private static void initDataFromExtensionRegistry() {
            if (RESOURCE_TYPE_LABELS == null && RESOURCE_TYPE_RESOLUTIONS == null) {
                RESOURCE_TYPE_LABELS = new HashMap<String, String>();
                RESOURCE_TYPE_RESOLUTIONS = new HashMap<String, String[]>();

                IExtensionRegistry registry = Platform.getExtensionRegistry();
                IExtensionPoint ep = registry.getExtensionPoint("com.jaltatia.sce.core.resourceCopyMgr");
                for (IExtension extension : ep.getExtensions()) {
                    for (IConfigurationElement elem : extension.getConfigurationElements()) {
                        if (elem.getName().equals("conflictResolution")) {
                            String typeKind = elem.getAttribute("kind");
                            String label = elem.getAttribute("display");
                            RESOURCE_TYPE_LABELS.put(typeKind, label);

                            IConfigurationElement[] children = elem
                                    .getChildren("conflictResolutionAction");
                            String[] actions = new String[children.length];
                            for (int i = 0; i < actions.length; i++) {
                                actions[i] = children[i].getAttribute("action");
                            }
                            RESOURCE_TYPE_RESOLUTIONS.put(typeKind, actions);
                        }
                    }
                }
            } else {
                throw new IllegalStateException(
                        "Should not initialize the data more than once!");
            }
        }

        public ConflictResolutionDialog(Shell parentShell) {
            super(parentShell);
            // Makes open wait until the dialog closes, which lets execute read the result right
            // after.
            setBlockOnOpen(true);
            this.actionCombos = new LinkedList<Combo>();
        }

        /**
         * Must be called before open, because the dialog area is built from this grouping; within
         * each type the references are kept in RESOURCE_REF_NAME_COMPARATOR order.
         */
        public void setConflictingResources(Set<ResourceReference> conflictedResources) {
            typeReferenceMap = new HashMap<String, Set<ResourceReference>>(conflictedResources.size());
            
            for (ResourceReference conflictedResource : conflictedResources) {
                Set<ResourceReference> setForType = typeReferenceMap.get(conflictedResource.getType());
                if (setForType == null) {
                    setForType = new TreeSet<ResourceReference>(RESOURCE_REF_NAME_COMPARATOR);
                    typeReferenceMap.put(conflictedResource.getType(), setForType);
                }
                setForType.add(conflictedResource);
            }
        }

        protected Control createDialogArea(Composite parent) {
            Composite parentComposite = (Composite) super.createDialogArea(parent);

            this.setMessage(
                    "The names of the copied resources conflict with existing resources in this project.\nSelect the actions to take for the conflicting resources");
            this.setTitle("Conflict Resolution");
            this.setTitleImage(Images.getImage(CorePlugin.getDefault(), "resConflict.gif"));
            this.getShell().setText("Orchestration Designer");

            // The scrolled area is 300 pixels high, and longer conflict lists scroll vertically.
            ScrolledComposite sc = new ScrolledComposite(parentComposite, SWT.V_SCROLL);
            GridData gdf = new GridData(SWT.FILL, SWT.FILL, true, true);
            gdf.heightHint = 300;
            sc.setLayoutData(gdf);

            Composite dlgArea = new Composite(sc, SWT.NONE);
            sc.setContent(dlgArea);
            dlgArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            dlgArea.setLayout(new GridLayout());

            createReferenceConflictContents(dlgArea);

            // ScrolledComposite does not size its content itself, so the content is given its
            // preferred size here; without this the rows would not be visible.
            dlgArea.setSize(dlgArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            parentComposite.layout();

            return parentComposite;
        }

        private void createReferenceConflictContents(Composite parent) {
            // The bold font is derived from the parent's first font data entry and must be
            // disposed explicitly, which the dispose listener at the end does when the parent goes
            // away.
            FontData fd = parent.getFont().getFontData()[0];
            fd.setStyle(fd.getStyle() | SWT.BOLD);
            Font boldFont = new Font(parent.getDisplay(), fd);

            // Type groups are shown in natural string order of the type key, while the heading
            // shows the registered display label.
            Set<String> sortedTypes = new TreeSet<String>(typeReferenceMap.keySet());
            for (String type : sortedTypes) {
                Label typeLabel = new Label(parent, SWT.NONE);
                typeLabel.setText(getResourceTypeLabel(type));
                typeLabel.setFont(boldFont);

                Composite contents = new Composite(parent, SWT.NONE);

                GridData typeDetailGD = new GridData(SWT.FILL, SWT.FILL, true, true);
                typeDetailGD.horizontalIndent = 25;
                contents.setLayoutData(typeDetailGD);
                // Three columns match the three widgets added per reference: name label, spacer
                // and action combo.
                contents.setLayout(new GridLayout(3, false));

                Set<ResourceReference> refSet = typeReferenceMap.get(type);
                for (ResourceReference ref : refSet) {
                    Label refLabel = new Label(contents, SWT.NONE);
                    GridData labelGD = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                    refLabel.setLayoutData(labelGD);

                    // Language-specific references show their language in brackets, for example
                    // Main [fr], so same-named rows can be told apart.
                    if (ref instanceof LanguageResourceReference) {
                        refLabel.setText(new StringBuilder().append(ref.getName()).append(
                                " [").append(
                                ((LanguageResourceReference) ref).getLanguage()).append(
                                "]").toString());
                    } else {
                        refLabel.setText(ref.getName());
                    }

                    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
                    gd.widthHint = 100;
                    // spacer
                    new Label(contents, SWT.NONE).setLayoutData(gd);

                    Combo c = new Combo(contents, SWT.READ_ONLY | SWT.DROP_DOWN);
                    c.setItems(getResolutionActions(type));
                    // The first registered action is preselected and acts as the default; the
                    // reference stored as the combo's data lets okPressed map the choice back.
                    c.select(0);
                    c.setData(ref);

                    actionCombos.add(c);
                }
            }
            final Font font = boldFont;
            parent.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    font.dispose();
                }
            });
        }

        /**
         * Loads the registry data on first use of either lookup; an unregistered type yields null.
         */
        private String[] getResolutionActions(String resourceReferenceType) {
            if (RESOURCE_TYPE_RESOLUTIONS == null) {
                initDataFromExtensionRegistry();
            }
            return RESOURCE_TYPE_RESOLUTIONS.get(resourceReferenceType);
        }

        private String getResourceTypeLabel(String resourceRefernceType) {
            if (RESOURCE_TYPE_LABELS == null) {
                initDataFromExtensionRegistry();
            }
            return RESOURCE_TYPE_LABELS.get(resourceRefernceType);
        }

        protected void okPressed() {
            // Each combo's selected text is upper-cased and passed to ResolutionAction.valueOf, so
            // registered action names must equal an enum name ignoring case; Rename becomes
            // RENAME, while any other text makes valueOf throw IllegalArgumentException.
            resolutionMap = new HashMap<ResourceReference, ResolutionAction>(actionCombos.size());
            for (Combo combo : actionCombos) {
                int sel = combo.getSelectionIndex();
                resolutionMap.put((ResourceReference) combo.getData(), ResolutionAction
                        .valueOf(combo.getItem(sel).toUpperCase()));
            }
            super.okPressed();
        }
    }

    /**
     * Modal dialog with one row per target language, where the user picks which source language is
     * copied into it; OK stays disabled until every row has a choice, and the choices are written
     * into the map given to setInitialMappings.
     */
    private static class LanguageResolutionDialog extends TitleAreaDialog {

        /*
         * Must be set externally
         */
        private IProject sourceProject;

        private IProject targetProject;

        private Set<String> sourceLanguages;

        /**
         * The same map object as PasteOperation.languageMappings; its keys define the rows and
         * okPressed writes into it.
         */
        private Map<String, String> languageMappings;

        /*
         * Internal use
         */
        private List<Combo> sourceLangCombos;

        public LanguageResolutionDialog(Shell parentShell) {
            super(parentShell);
        }

        public void setInitialMappings(Map<String, String> languageMappings) {
            this.languageMappings = languageMappings;
        }

        /**
         * Also creates the combo list, so it must be called before open.
         */
        public void setSourceLanguages(Set<String> sourceLanguages) {
            this.sourceLanguages = sourceLanguages;
            sourceLangCombos = new ArrayList<Combo>(sourceLanguages.size());
        }

        public void setSourceProject(IProject sourceProject) {
            this.sourceProject = sourceProject;
        }

        public void setTargetProject(IProject targetProject) {
            this.targetProject = targetProject;
        }

        /**
         * Buttons are created by super.createContents after the dialog area, so only here does
         * checkComplete find the OK button and can disable it when a default is missing.
         */
        protected Control createContents(Composite parent) {
            Control contents = super.createContents(parent);
            checkComplete();
            return contents;
        }

        protected Control createDialogArea(Composite parent) {
            Composite parentComposite = (Composite) super.createDialogArea(parent);

            SelectionAdapter comboSelectionListener = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    checkComplete();
                }
            };
            
            FontData fd = parent.getFont().getFontData()[0];
            fd.setStyle(fd.getStyle() | SWT.BOLD);
            Font boldFont = new Font(parent.getDisplay(), fd);

            this
                    .setMessage("The languages in this project do not match the languages of the project the files were copied from.\nPlease select the source for each language in the destination project.");
            this.setTitle("Language Resolution");
            this.setTitleImage(Images.getImage(CorePlugin.getDefault(), "langResolution.gif"));
            this.getShell().setText("Orchestration Designer");

            Composite dlgArea = new Composite(parentComposite, SWT.NONE);
            dlgArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Three columns: target language, a 100-pixel spacer and the source combo; the first
            // row is a header with the target project name on the left and the source project name
            // on the right.
            dlgArea.setLayout(new GridLayout(3, false));

            Label label = new Label(dlgArea, SWT.NONE);
            label.setText(targetProject.getName());
            label.setFont(boldFont);
            new Label(dlgArea, SWT.NONE).setLayoutData(new GridData(100, SWT.DEFAULT));
            label = new Label(dlgArea, SWT.NONE);
            label.setText( new StringBuilder("Source project: ").append(sourceProject.getName()).toString());
            label.setFont(boldFont);

            // Every combo offers all source languages, in the sorted order of the set.
            String[] sources = sourceLanguages.toArray(SCE.EMPTY_STRING_ARRAY);
            final int sourcesSize = sources.length;
            // Rows follow the key set iteration of the mapping, which is not sorted.
            for (String destination : languageMappings.keySet()) {
                label = new Label(dlgArea, SWT.NONE);
                label.setText(destination);
                GridData gridData = new GridData();
                gridData.horizontalIndent = 25;
                label.setLayoutData(gridData);
                new Label(dlgArea, SWT.NONE).setLayoutData(new GridData(100, SWT.DEFAULT)); //use the same constants that used when creating the label above
                Combo c = new Combo(dlgArea, SWT.READ_ONLY | SWT.DROP_DOWN);
                c.setItems(sources);
                c.setData(destination);
                sourceLangCombos.add(c);

                // The default is matched ignoring case; a null default, or one not in the list,
                // leaves the combo unselected, which keeps OK disabled.
                String defaultSource = languageMappings.get(destination);
                if (defaultSource != null) {
                    for (int i = 0; i < sourcesSize; i++) {
                        if (sources[i].equalsIgnoreCase(defaultSource)) {
                            c.select(i);
                            break;
                        }
                    }
                }
                // Any change of choice rechecks whether all rows are filled.
                c.addSelectionListener(comboSelectionListener);
            }

            final Font font = boldFont;
            // The bold font was created here and is freed together with the dialog area.
            dlgArea.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    font.dispose();
                }
            });

            dlgArea.setSize(dlgArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            parentComposite.layout();
            return parentComposite;
        }

        /**
         * Writes the displayed text of each combo, keyed by its target language, back into the
         * shared map; checkComplete ensures every combo has a selection by then.
         */
        protected void okPressed() {
            for (Combo c : sourceLangCombos) {
                String d = (String) c.getData();
                String s = c.getText();
                languageMappings.put(d, s);
            }
            super.okPressed();
        }

        /**
         * Enables OK only when every combo has a selection, and returns early while the buttons do
         * not exist yet, as during createDialogArea.
         */
        final void checkComplete() {
            Button okBtn = getButton(Window.OK);
            if (okBtn == null) {
                return;
            }
            for (Combo c : sourceLangCombos) {
                if (c.getSelectionIndex() == -1) {
                    okBtn.setEnabled(false);
                    return;
                }
            }
            okBtn.setEnabled(true);
        }
    }
}

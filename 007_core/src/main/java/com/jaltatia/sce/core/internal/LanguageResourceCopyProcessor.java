/*
 * Copies files of one resource kind during a paste. setInitializationData reads the kind, which is
 * then shared with the inner job. createPasteJob gathers every reference of that kind into one job
 * and adds that job even when it holds none. checkPreconditions then sorts the references into
 * missing and conflicting ones. execute copies each file along the source-to-target language
 * pairs, under the name chosen by the conflict resolution. The provider registered under the kind
 * locates the files in both projects.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IResourceCopyProcessor;
import com.jaltatia.sce.core.LanguageResourceReference;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Pastes the files of a language folder resource kind (prompts, audio prompts, grammars) into the
 * target project: each file is copied from its source language folder into the same folder of every
 * target language mapped to that source language, where the target's builder generates its class.
 * One instance is made for each copyMgr element and takes the references of that element's kind.
 */
public class LanguageResourceCopyProcessor implements IResourceCopyProcessor, IExecutableExtension {
    private static final Logger LOGGER = Logger.getLogger(LanguageResourceCopyProcessor.class);

    /**
     * Null until setInitializationData runs. It serves both as the reference type matched in
     * createPasteJob and as the provider id looked up in getProvider.
     */
    private String kind;

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        kind = config.getAttribute(ATTRIB_RESOURCE_KIND);
    }

    public void preparePasteOperation(PasteOperation pasteOperation) {
        // The files reference no other resources.
    }

    public void createPasteJob(PasteOperation pasteOperation) {
        PasteOperation.PasteJob copyJob = new LanguageFileCopyJob();
        for (ResourceReference ref : pasteOperation.getResourceReferences()) {
            if (ref.getType().equals(kind)) {
                copyJob.addResourceReferenceToJob(ref);
            }
        }
        pasteOperation.addJob(copyJob);
    }

    public void postPasteOperation(PasteOperation pasteOperation) {
    }

    private class LanguageFileCopyJob extends PasteOperation.PasteJob {
        LanguageFileCopyJob() {
            super("Copy " + kind);
        }

        private LanguageFolderResourceProvider getProvider() {
            // The provider registered under the kind must be a LanguageFolderResourceProvider; any
            // other type fails this cast.
            return (LanguageFolderResourceProvider) ResourceProviders.getProviderById(kind);
        }

        /**
         * The {source language, target language} pairs of a reference: a reference of one language
         * goes into every target language mapped to it, one without a language into every target
         * language from its mapped source language.
         */
        private List<String[]> getLanguagePairs(ResourceReference ref) {
            // Rebuilt on each call, so changes to the operation's mapping are always seen. With
            // mapping {en-US: [en-US, en-GB], fr-FR: [fr-CA]}, an en-US reference gives (en-US,
            // en-US) and (en-US, en-GB), while a reference without a language gives all three
            // pairs.
            List<String[]> pairs = new ArrayList<String[]>();
            for (Map.Entry<String, List<String>> mapping : getPasteOperation().getSourceTargetLanguageMapping().entrySet()) {
                if (!(ref instanceof LanguageResourceReference)
                        || ((LanguageResourceReference) ref).getLanguage().equals(mapping.getKey())) {
                    for (String targetLang : mapping.getValue()) {
                        pairs.add(new String[] { mapping.getKey(), targetLang });
                    }
                }
            }
            return pairs;
        }

        private boolean existsInTarget(ResourceReference ref, String name) {
            for (String[] pair : getLanguagePairs(ref)) {
                // getFile tries each of the provider's extensions, so a name counts as taken if a
                // file with any of them exists in any target language.
                if (getProvider().getFile(getPasteOperation().getTargetProject(), pair[1], name) != null) {
                    return true;
                }
            }
            return false;
        }

        protected void checkPreconditions(Set<ResourceReference> conflicts, Set<ResourceReference> notExisting) {
            for (ResourceReference ref : getResourceReferences()) {
                boolean exists = false;
                for (String[] pair : getLanguagePairs(ref)) {
                    // The reference exists if any of its source languages has the file, so a file
                    // present only in en-US still passes.
                    exists |= getProvider().getFile(getPasteOperation().getSourceProject(), pair[0], ref.getName()) != null;
                }
                if (!exists) {
                    notExisting.add(ref);
                } else if (existsInTarget(ref, ref.getName())) {
                    conflicts.add(ref);
                }
            }
        }

        public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            IProject source = getPasteOperation().getSourceProject();
            IProject target = getPasteOperation().getTargetProject();
            MultiStatus status = new MultiStatus(CorePlugin.getPluginId(), 0, "Copying " + kind, null);

            for (ResourceReference ref : getResourceReferences()) {
                // Any action other than IGNORE or RENAME copies under the original name, replacing
                // an existing target file.
                PasteOperation.ResolutionAction action = getPasteOperation().getConflictResolution(ref);
                if (action == PasteOperation.ResolutionAction.IGNORE) {
                    resourceNotCopied(ref);
                    continue;
                }
                String name = ref.getName();
                try {
                    if (action == PasteOperation.ResolutionAction.RENAME) {
                        // "WelcomeCopy", then "WelcomeCopy1", "WelcomeCopy2"... until no target language has it
                        String nameBase = name + "Copy";
                        name = nameBase;
                        for (int i = 1; existsInTarget(ref, name); i++) {
                            name = nameBase + i;
                        }
                        // The source files are still looked up below by ref.getName(); only the
                        // target files take the new name.
                        renamedResource(ref, name);
                    }
                    boolean copied = false;
                    for (String[] pair : getLanguagePairs(ref)) {
                        IFile sourceFile = getProvider().getFile(source, pair[0], ref.getName());
                        if (sourceFile == null) {
                            continue;
                        }
                        // The target keeps the source file's folder name and extension, for
                        // example en-US/prompts/Welcome.prompt becomes
                        // en-GB/prompts/WelcomeCopy.prompt.
                        IFile targetFile = target.getFolder(pair[1]).getFolder(sourceFile.getParent().getName())
                                .getFile(name + '.' + sourceFile.getFileExtension());
                        LOGGER.debug("Copying " + sourceFile.getFullPath() + " -> " + targetFile.getFullPath());
                        if (targetFile.exists()) {
                            // An existing target file has its contents replaced (force and
                            // keep-history set) rather than being recreated.
                            targetFile.setContents(sourceFile.getContents(), true, true, monitor);
                        } else {
                            Resources.createFile(targetFile, sourceFile.getContents(), monitor);
                        }
                        copied = true;
                    }
                    // No pair had a source file, for example after the file was deleted between
                    // the precondition check and execution.
                    if (!copied) {
                        resourceNotCopied(ref);
                    }
                } catch (CoreException e) {
                    String msg = "Error copying \"" + ref.getName() + "\" to project " + target.getName();
                    LOGGER.error(msg, e);
                    resourceNotCopied(ref);
                    status.add(new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e));
                }
            }
            // Without any added child the MultiStatus keeps its OK severity, so errors here mark
            // the paste as failed only for the references that threw.
            return status;
        }

        public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            // Reports the refusal as an ERROR status instead of throwing.
            return new Status(IStatus.ERROR, CorePlugin.getPluginId(), 0, "Undo copy/paste is not supported.", null);
        }
    }
}

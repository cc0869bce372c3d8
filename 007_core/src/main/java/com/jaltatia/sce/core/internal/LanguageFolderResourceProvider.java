package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceComparitor;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.CorePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Provides the files of one kind that each project language keeps in its own folder, for example
 * &lt;language&gt;/prompts/*.prompt. A resource is named by its file name without the extension; a
 * name found in several languages is listed once.
 */
public abstract class LanguageFolderResourceProvider implements IJaltatiaResourceProvider {

    private final String resourceId;

    private final String folder;

    private final String[] extensions;

    /**
     * @param resourceId the avResourceType id the provider is registered under
     * @param folder the folder in each language folder that holds the files
     * @param extensions the file extensions of the resources, without the period
     */
    protected LanguageFolderResourceProvider(String resourceId, String folder, String[] extensions) {
        this.resourceId = resourceId;
        this.folder = folder;
        this.extensions = extensions;
    }

    public String getResourceId() {
        return resourceId;
    }

    public Collection<String> getSortedResourceNames(IProject project) {
        Collection<IJaltatiaResource> resources = getSortedResources(project);
        // Names come in the same sorted order as the resources.
        Collection<String> names = new ArrayList<String>(resources.size());
        for (IJaltatiaResource resource : resources) {
            names.add(resource.getName());
        }
        return names;
    }

    /**
     * The files are read on each call, so a file added or removed shows at once.
     */
    public Collection<IJaltatiaResource> getSortedResources(IProject project) {
        // The set keeps only one of any resources its comparator finds equal. This is how a name
        // present in several languages is listed once, in the comparator's order.
        Collection<IJaltatiaResource> resources = new TreeSet<IJaltatiaResource>(JaltatiaResourceComparitor._INSTANCE);
        // A project with no languages gives an empty collection.
        for (String language : CorePlugin.getDefault().getWorkspaceController().getProjectLanguageNames(project)) {
            resources.addAll(ResourceProviders.getSortedMatchingResources(
                project.getFolder(language + '/' + folder), extensions));
        }
        return resources;
    }

    /**
     * The file of the named resource in a language's folder of the project, or null if it has none.
     */
    public IFile getFile(IProject project, String language, String name) {
        // Extensions are tried in array order. When a name exists with several extensions, the
        // first one in the array wins.
        for (String extension : extensions) {
            // For example, language "en", folder "prompts", name "Welcome" and extension "prompt"
            // give en/prompts/Welcome.prompt.
            IFile file = project.getFolder(language + '/' + folder).getFile(name + '.' + extension);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * A resource of this provider is a file with one of its extensions in a folder of its name.
     */
    public boolean isResource(IJaltatiaResource resource) {
        IFile file = resource.getAdapter(IFile.class);
        // Only the name of the direct parent folder is checked, not the language folder above it.
        return file != null && Resources.checkExt(file, extensions, false) && file.getParent().getName().equals(folder);
    }

    public Object getAdapter(Class adapter) {
        return null;
    }
}

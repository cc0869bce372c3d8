/*
 * Reads a project's languages from data/project.languages and caches them per project in two maps:
 * one holds the language objects and the other holds their names. The two getSorted methods fill
 * the cache lazily through rebuildCache on the first miss and return copies, so changes made by
 * callers never reach the cache. invalidateCache drops both entries, so the next request parses
 * the file again. isResource accepts a language object, or a ".languages" file in a flow project.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.JaltatiaResourceComparitor;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.ade.common.utils.StringComparator;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectLanguage;
import com.jaltatia.sce.core.ProjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;

/**
 * Cached resource provider for all {@link IProjectLanguage} objects.
 */
public class ProjectLanguageResourceProvider implements IJaltatiaResourceProvider {

    /**
     * Map project to all it's languages. The order of languages IMPORTANT.
     */
    private Map<IProject, Collection<IJaltatiaResource>> projectLanguageCache =
        new HashMap<IProject, Collection<IJaltatiaResource>>();
    /**
     * Map project to it's languages name. The order of the languages is
     * IMPORTANT.
     */
    private Map<IProject, Collection<String>> projectLangNameCache =
        new HashMap<IProject, Collection<String>>();

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider#getResourceId
     * ()
     */
    public String getResourceId() {
        // Matches the id returned by ProjectLanguage.getId, which ProjectContextUpdater checks
        // when a deleted resource is a language.
        return "com.jaltatia.sce.languages";
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider#getSortedResourceNames
     * (org.eclipse.core.resources.IProject)
     */
    public Collection<String> getSortedResourceNames(IProject project) {
        Collection<String> names = projectLangNameCache.get(project);
        if (names == null) {
            // If the rebuild stores nothing (null or closed project, missing or unreadable file),
            // nothing is cached, so each later call tries the file again.
            rebuildCache(project);
            names = projectLangNameCache.get(project);
            if (names == null) {
                return Collections.<String> emptyList();
            }
        }

        // Copying the TreeSet keeps its sorted order.
        return new ArrayList<String>(names);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider#getSortedResources
     * (org.eclipse.core.resources.IProject)
     */
    public Collection<IJaltatiaResource> getSortedResources(IProject project) {
        Collection<IJaltatiaResource> langs = projectLanguageCache.get(project);
        if (langs == null) {
            rebuildCache(project);
            langs = projectLanguageCache.get(project);
            if (langs == null) {
                return Collections.emptySet();
            }
        }

        // Return a copy of all project languages.
        Collection<IJaltatiaResource> copy = new ArrayList<IJaltatiaResource>(
            langs.size());
        for (IJaltatiaResource lang : langs) {
            // The cast holds because rebuildCache stores only ProjectLanguage instances; each
            // clone is a shallow Object.clone, so the project reference is shared but field
            // changes on the copy do not affect the cached language.
            copy.add((IJaltatiaResource) ((ProjectLanguage) lang).clone());
        }

        return copy;
    }

    /**
     * Process changes to project and cache any interested resources.
     *
     * @param project
     */
    private void rebuildCache(IProject project) {
        // A null or inaccessible project returns without touching either map.
        if (project != null && project.isAccessible()) {
            IFile file = project
                .getFile("data/project.languages");
            if (file.isAccessible()) {
                try {
                    // Both maps are filled only after the whole loop succeeds, so a parse error or
                    // a failing readFromXML leaves no partial result cached.
                    Document doc = XML.getDocument(file.getContents());

                    // Ordering comes from JaltatiaResourceComparitor; entries it ranks as equal are
                    // treated as duplicates and only the first one is kept.
                    Collection<IJaltatiaResource> langs = new TreeSet<IJaltatiaResource>(
                        JaltatiaResourceComparitor._INSTANCE);
                    // Names sit in their own TreeSet, so a repeated name is stored once and their
                    // order comes from StringComparator, not from the resource comparator.
                    Collection<String> langNames = new TreeSet<String>(
                        new StringComparator(true));

                    // getElementsByTagName matches "language" elements at any depth, in document
                    // order, so readFromXML's node-name check always passes here.
                    NodeListIterator iterator = new NodeListIterator(doc
                        .getElementsByTagName("language"));

                    while (iterator.hasNext()) {
                        ProjectLanguage lang = new ProjectLanguage(project);
                        lang.readFromXML(iterator.next());

                        langs.add(lang);
                        langNames.add(lang.getName());
                    }

                    projectLanguageCache.put(project, langs);
                    projectLangNameCache.put(project, langNames);

                } catch (Exception e) {
                    Log.logException(e, "Read project language file error",
                        "data/project.languages", CorePlugin
                            .getPluginId());
                }
            }
        }
    }

    /**
     * Invalidate cache for specified project.
     *
     * @param project
     */
    void invalidateCache(IProject project) {
        // Both maps are cleared together, so neither getter can serve entries from the old file.
        projectLangNameCache.remove(project);
        projectLanguageCache.remove(project);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider#isResource
     * (com.jaltatia.ade.common.core.resources.IJaltatiaResource)
     */
    public boolean isResource(IJaltatiaResource resource) {
        // Language objects are recognised first; ProjectLanguage returns itself for this adapter.
        if (resource.getAdapter(IProjectLanguage.class) != null) {
            return true;
        }
        IFile file = resource.getAdapter(IFile.class);
        if (file != null) {
            // Otherwise only a file with the "languages" extension counts, and only when its
            // project is a flow project.
            if (Resources.checkExt(file,
                "languages")
                && ProjectUtils.isFlowProject(file.getProject())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The provider offers no adapters; every request returns null.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }
}

package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.PluginUtils;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.ClasspathUtil;
import com.jaltatia.sce.IClasspathFilter;
import com.jaltatia.sce.IClasspathUpdater;
import com.jaltatia.sce.core.internal.PluggableConnector;
import com.sysdeo.eclipse.tomcat.TomcatLauncherPlugin;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Instances of this class contain all of the static details required to
 * configure or unconfigure an ADE project for the availability of a
 * pluggable service connector that is packaged in an OSGI bundle.
 *
 * This configuration consists of copying or moving resource files to locations
 * within the workspace or the Tomcat installation. The source of these
 * resources is the OSGI bundle that provides the pluggable connector.
 */
public class PluggableConnectorConfig {

    ArrayList<PluggableConnectorConfigItem> items =
            new ArrayList<PluggableConnectorConfigItem>();

    private static final Logger log = Logger
                .getLogger(PluggableConnectorConfig.class);

    public Collection<PluggableConnectorConfigItem> getConfigItems() {
        return items;
    }

    public void addItem(PluggableConnectorConfigItem item) {
        items.add(item);
    }

    /**
     * Match only when the prefix is followed by '.' or '-', so "sce_engine" matches
     * "sce_engine.jar" and "sce_engine-4.0.5.jar" but not "sce_engine_extra.jar".
     */
    private static boolean itemMatches(String item, String prefix) {
        if (item.startsWith(prefix)) {
            // check that next char is a . or - , otherwise
            // sce_engine-4.0.5_RELEASE.jar matches sce_engine , so we need to exclude
            // that case using the code below.
            String suffix = item.substring(prefix.length());
            if (suffix.startsWith(".") || suffix.startsWith("-")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param dirPath -
     *            directory path on local file system
     * @param prefix -
     *            file prefix
     */
    private boolean removeFileswithPrefix(String dirPath, String prefix) {
        boolean removedFile = false;

        // remove all files in the directory that match the prefix
        File dir = new File(dirPath);
        // listFiles returns null when the path is not a readable directory; that is reported as
        // nothing removed.
        File[] files = dir.listFiles();
        if (files == null) {
            return removedFile;
        }
        for (File file : files) {
            if (itemMatches(file.getName(), prefix)) {
                log.debug("deleted dup " + file.getName());
                // The result of delete is ignored, so a file that cannot be deleted still counts
                // as removed.
                file.delete();
                removedFile = true;
            }
        }
        return removedFile;
    }

    private static void createFolder(IFolder folderHandle) throws CoreException {
        try {
            folderHandle.create(false, true, null);
        } catch (CoreException e) {
            // An existing folder is not an error here; it is refreshed so the workspace sees any
            // files already in it.
            if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
                // The directory already exists.
                folderHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
            } else {
                throw e;
            }
        }
    }

    private void createProjectFolder(IProject project, String name) throws CoreException {
        IFolder folderHandle = null;
        // Each path segment is created in turn, parent first, because creating a folder fails when
        // its parent is missing; failures on single segments are ignored.
        StringTokenizer tokenizer = new StringTokenizer(name, "/");
        while (tokenizer.hasMoreTokens()) {
            String part = tokenizer.nextToken();
            if (folderHandle == null) {
                folderHandle = project.getFolder(part);
            } else {
                folderHandle = folderHandle.getFolder(part);
            }

            try{
                createFolder(folderHandle);
            }catch(Exception e){
                //continue
            }
        }
    }

    private void copyFileToProject(Bundle bundle,
                                   IProject project,
                                   String name,
                                   String relativeLoc) throws CoreException {

        URL url = null;
        File file = null;
        File dir = null;

        try {
            dir = PluginUtils.getPluginFile(bundle, relativeLoc);
        } catch (IOException e) {

            throw new CoreException(new Status(IStatus.ERROR, bundle
                            .getSymbolicName(), "Error locating directory \""
                            + relativeLoc + "\"", e));
        }

        file = new File(dir, name);
        String filePath = relativeLoc + "/" + file.getName();
        // Get the file from the plugin bundle
        url = PluginUtils.getPluginFileURL(bundle, filePath);
        if (url == null) {
            throw new CoreException(new Status(IStatus.ERROR, bundle.getSymbolicName(),
                            "Error resolving URL to file: " + filePath));
        }

        IFile f = null;
        // An empty relative location puts the file in the project root.
        if (relativeLoc.equals("")) {
            f = project.getFile(file.getName());
        } else {
            IFolder libFolder = project.getFolder(relativeLoc);
            if (!libFolder.exists()) {
                createProjectFolder(project, relativeLoc);
            }
            f = libFolder.getFile(file.getName());
        }

        try {
            if( f.exists()){
                // Any existing file is deleted before create, since create fails when the resource
                // already exists.
                f.delete(true, null);
            }
            f.create(url.openStream(), true, null);
        } catch (Exception e) {
            Log.log(IStatus.WARNING, "Unable to copy library file \""
                    + file.getName() + "\"", e, CorePlugin.getPluginId());
        }
    }

    private void copyToWEBINFAndAddToClassPath(Bundle bundle,
                                               IProject project,
                                               String fileName,
                                               String version,
                                               String path,
                                               boolean updateClassPath) {

        try {
            final TomcatProject tomcatProject = TomcatProject.create(project);//gets the TomcatProject as it is the tomcat facet version
            final IJavaProject javaProject = tomcatProject.getJavaProject();
            final String fileNames[] = {fileName};
            final String finalVersion = version;

            TomcatUtil.copyLibFilesToProjectWEBINF(tomcatProject, bundle, fileNames, path);

            if (updateClassPath) {

                ClasspathUtil.getInstance().updateClasspathFor(javaProject,
                        new IClasspathUpdater() {
                            @Override
                            public void update(List<IClasspathEntry> classpath) {
                           // Matching is by substring of the entry text against the unversioned
                           // name, so an entry for any version of the jar counts as already
                           // present.
                           for (IClasspathEntry entry : classpath) {
                            if (entry.toString().indexOf(fileNames[0]) != -1) {
                                    // already on the class path
                                    return;
                                }
                           }

                           IFolder libFolder = tomcatProject.getWebInfFolder().getFolder("lib");
                           // The classpath entry uses the versioned name the jar will carry after
                           // the rename done later in configureConnectorForProject.
                           IFile file = libFolder.getFile(insertVersionIntoResourceName(fileNames[0], finalVersion));
                           classpath.add(JavaCore.newLibraryEntry(file.getFullPath(), null, null));

                          }}, null);
            }
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }

    private void removeFromClassPathAndWEBINF(IProject project,
                                               String prefix,
                                               boolean updateClassPath) throws Exception {

        final TomcatProject tomcatProject = TomcatProject.create(project);
        final String finalPrefix = prefix;

        final IJavaProject javaProject = tomcatProject.getJavaProject();

        if (updateClassPath) {

            ClasspathUtil.getInstance().updateClasspathFor(javaProject,
                    null,
                    new IClasspathFilter() {

                        @Override
                        public boolean keep(IClasspathEntry entry) {
                            boolean result = true;//whether we keep this on classpath or not

                            if (entry != null) {

                                String segments[] = entry.getPath().segments();
                                String jarName = segments[segments.length - 1];

                                // Every classpath entry whose last segment matches the prefix is
                                // dropped and its jar deleted from WEB-INF/lib, whatever its
                                // version.
                                if (itemMatches(jarName,  finalPrefix)) {
                                    result = false;

                                    // remove the jar from the project WEB-INF/lib
                                    IFolder libFolder = tomcatProject.getWebInfFolder().getFolder("lib");
                                    IFile f = libFolder.getFile(jarName);
                                    try {
                                        f.delete(true, null);
                                    } catch (CoreException e) {
                                        Log.logException(e, CorePlugin.getPluginId());
                                    }
                                }
                            }
                            return result;
                        }});
        }

        // Files are also removed by prefix straight from the file system to catch versioned
        // duplicates not on the classpath; the folder is refreshed only when something was
        // deleted.
        boolean fileWasRemoved = removeFileswithPrefix(tomcatProject.getWebInfFolder().getFolder("lib").getLocation().toString(), prefix);
        if (fileWasRemoved){
           Resources.refreshFolder(project, "WEB-INF");
        }
    }


    /**
     * remove the file from the specified project location
     * @param project
     * @param name
     * @param relativeLoc
     */
    private void removeFileFromProject(IProject project,
                                       String name,
                                       String relativeLoc) {

        IFile f = null;
        if( relativeLoc.equals("")){
            f = project.getFile(name);
        }else{
            IFolder libFolder = project.getFolder(relativeLoc);
            f = libFolder.getFile(name);
        }
        if (f.exists()) {
            try {
                f.delete(true, null);
            } catch (CoreException e) {}
        }
   }

    /**
     * This method returns directory path where the library will be copied inside
     * Tomcat installation path
     * @param dest
     */
    private String getDestPath(ItemDestination dest) {
        return TomcatUtil.getTomcatUtil().resolveDestination(dest);
    }



    private void copyToTomcatAndAddToClassPath(Bundle bundle,
                                               IProject project,
                                               String fileName,
                                               String version,
                                               String path,
                                               boolean updateClassPath,
                                               ItemDestination dest) {

        try {
            final String fileNames[] = {fileName};
            TomcatProject tomcatProject = TomcatProject.create(project);
            IJavaProject javaProject = tomcatProject.getJavaProject();
            TomcatUtil tomcatUtil = TomcatUtil.getTomcatUtil();
            tomcatUtil.copyFileToTomcat(bundle, fileNames, false, path, dest);

            if (updateClassPath) {
                // The classpath entry is added under the versioned name, matching the later rename
                // in the Tomcat directory.
                fileNames[0] = insertVersionIntoResourceName(fileName, version);
                tomcatUtil.addTomcatJarToProjectClasspath(javaProject, fileNames);
            }
        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }

    private void removeFromClassPathAndTomcat(IProject project,
                                               String prefix,
                                               boolean updateClassPath,
                                               ItemDestination dest,
                                               boolean hasOtherReferences) throws Exception {
        TomcatProject tomcatProject = TomcatProject.create(project);
        final IJavaProject javaProject = tomcatProject.getJavaProject();
        final String finalPrefix = prefix;
        final boolean finalHasOtherReferences = hasOtherReferences;
        final ItemDestination finalDest = dest;
        final String destPath = getDestPath(dest);

        if (updateClassPath) {

            ClasspathUtil.getInstance().updateClasspathFor(javaProject,null,
                new IClasspathFilter() {

                    @Override
                    public boolean keep(IClasspathEntry entry) {
                        boolean result = true;//wether we keep this on class path or not

                        if (entry != null) {

                            String segments[] = entry.getPath().segments();
                            String jarName = segments[segments.length - 1];
                            if (itemMatches(jarName,  finalPrefix)) {
                                result = false;

                                // The shared Tomcat copy is deleted only when no other project has
                                // this connector enabled; the classpath entry is removed either
                                // way.
                                if (!finalHasOtherReferences) {
                                    try {
                                        // not referenced by any other projects, need
                                        // to remove
                                        TomcatUtil.getTomcatUtil().removeFileFromTomcat(jarName, finalDest);
                                    } catch (CoreException e) {
                                        Log.logException(e, CorePlugin.getPluginId());
                                    }
                                }
                            }
                        }
                        return result;
                    }});
        }

        if (!hasOtherReferences){
            // in the code below we handle the possible removal of a duplicate jar (prefixed name version)
            // by scanning the tomcat lib location
            String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
            String folderPath = tomcatDirPath + File.separator +  destPath + File.separator;
            removeFileswithPrefix(folderPath, prefix);
        }
    }

    /**
     * Given a prefix get the version of the library from the project class path
     * @param project
     * @param prefix
     */
    public static String getClassPathVersion( IProject project, String prefix) {
        TomcatProject tomcatProject = TomcatProject.create(project);
        final IJavaProject javaProject = tomcatProject.getJavaProject();

        IClasspathEntry[] entries;
        try {
            entries = javaProject.getRawClasspath();
        } catch (JavaModelException e) {
            return "";
        }
        List<IClasspathEntry> cp = new ArrayList<IClasspathEntry>();
        for (int i = 0; i < entries.length; i++) {
            cp.add(entries[i]);
        }
        int n = 0;
        while (n < cp.size()) {
            IClasspathEntry entry = cp.get(n);
            if (entry != null) {
                String segments[] = entry.getPath().segments();
                String jarName = segments[segments.length - 1];
                if (itemMatches(jarName,  prefix)) {
                    // The version is the text between the last '-' and the last '.', e.g.
                    // "sce_engine-4.0.5_RELEASE.jar" gives "4.0.5_RELEASE".
                    int index = jarName.lastIndexOf('-');
                    if( index != -1) {
                        String version = jarName.substring(index+1);
                        index = version.lastIndexOf('.');
                        // A name with a '-' but no '.' after it makes lastIndexOf return -1 and
                        // substring throw.
                        version = version.substring(0, index);
                        return version;
                    }else{
                        return "";
                    }
                }
            }
            n++;
        }

        return "";
    }

    /**
     * Given a library prefix return the version if it exists in the project lib
     * location.
     * @param project
     * @param prefix
     */
    private String getLibraryVersion( IProject project, String prefix) {
        try{
            TomcatProject tomcatProject = TomcatProject.create(project);
            IFolder libFolder = tomcatProject.getWebInfFolder().getFolder("lib");
            if( libFolder.exists()){
                 IResource[] members = libFolder.members();
                 for(IResource res : members){
                     String name = res.getName();
                     int index = name.lastIndexOf('-');
                     if( index != -1){
                         String libPrefix = name.substring(0, index);
                         // Unlike itemMatches, the whole text before the last '-' must equal the
                         // prefix, so "sce_engine-x-1.0.jar" is not matched by "sce_engine".
                         if( libPrefix.equals(prefix)){
                             String version = name.substring(index+1);
                             index = version.lastIndexOf('.');
                             version = version.substring(0, index);
                             return version;
                         }
                     }
                 }
            }
        }catch( Exception e){
            Log.logException(e, CorePlugin.getPluginId());
        }

        return "";
    }

    /**
     * Given a library prefix return the version if it exists in the tomcat  lib
     * location.
     * @param project
     * @param prefix
     */
    private String getTomcatVersion( IProject project, ItemDestination dest, String prefix) {
        try{

            String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
            // An empty Tomcat directory returns null rather than "", which the caller treats as
            // "do not check this item".
            if (tomcatDirPath.length() < 1){
                return null;
            }

            String destPath = getDestPath(dest);
            String dirPath = tomcatDirPath + File.separator +  destPath;

            File libFolder = new File(dirPath);

            if( libFolder.exists()){
                File [] files = libFolder.listFiles();
                // listFiles can return null for an unreadable directory; the resulting exception
                // is logged and "" returned.
                for(File f : files){
                    String name = f.getName();
                    int index = name.lastIndexOf('-');
                    if( index != -1){
                        String libPrefix = name.substring(0, index);
                        if( libPrefix.equals(prefix)){
                            String version = name.substring(index+1);
                            index = version.lastIndexOf('.');
                            version = version.substring(0, index);
                            return version;
                        }
                    }
                }
            }
        }catch( Exception e){
            Log.logException(e, CorePlugin.getPluginId());
        }

        return "";
    }

    /**
     * Create a versioned resource name in the form  <name>-<version>.<ext>  given
     * a resource name in the form <name>.<ext> and a version.
     * @param resourceName
     * @param version
     */
    private String insertVersionIntoResourceName(String resourceName, String version){
        if( version == null  || version.length() == 0){
            return resourceName;
        }
        int index = resourceName.lastIndexOf('.');
        if( index != -1){

            // The version goes before the last extension: "lib.jar" with "1.2" gives
            // "lib-1.2.jar"; a name with no '.' gives "lib-1.2".
            resourceName = resourceName.substring(0, index)+"-"+ version + resourceName.substring(index);

        }else{
            resourceName = resourceName +"-"+version;
        }
        return resourceName;
    }

    /**
     *  Configure the pluggable connector for the requested project
     * @param project
     */
    public final void configureConnectorForProject(IProject project, PluggableConnectorConfigItem item) {
        try {
            String version = item.getJarVersion();

            log.debug("configuring " + item.getConnectorId() + " (" + item.getResourceName() + ") on " + project.getName()+" using version "+version);

            if(item.getDest() == ItemDestination.PROJECT_WEBINF){
                copyToWEBINFAndAddToClassPath(item.getBundle(),
                        project,
                        item.getResourceName(),
                        version,
                        item.getProjectRelLocation(),
                        item.isUpdateClassPath());
            }else if (item.getDest() == ItemDestination.PROJECT_RELATIVE){
                copyFileToProject(item.getBundle(),
                        project,
                        item.getResourceName(),
                        item.getProjectRelLocation());

                } else {
                    copyToTomcatAndAddToClassPath(item.getBundle(),
                            project,
                            item.getResourceName(),
                            version,
                            item.getProjectRelLocation(),
                            item.isUpdateClassPath(),
                            item.getDest());
                }

            // we may not get a version if the jar includes the target
            // manifest as those jars are assumed to be what we want
            // if there is no version.
            if(version.length() > 0){
                // rename the file to contain the version
                String destName = item.getResourceName();
                destName = insertVersionIntoResourceName(destName, version);
                if(item.getDest() == ItemDestination.PROJECT_WEBINF){
                    TomcatProject tomcatProject = TomcatProject.create(project);//gets the TomcatProject as it is the tomcat facet version
                    TomcatUtil.renameLibFileInProjectWEBINF(tomcatProject, item.getBundle(), item.getResourceName(), destName);
                } else if ( item.getDest() == ItemDestination.PROJECT_RELATIVE){
                   // Project-relative files carry no version; a versioned item of that kind is
                   // rejected here after the plain copy has already been made.
                   throw new IllegalStateException("Version not supported");
                } else {
                    TomcatProject tomcatProject = TomcatProject.create(project);
                    TomcatUtil.renameLibFileInTomcat(tomcatProject, item.getBundle(), item.getResourceName(), destName,
                            getDestPath(item.getDest()));
                }

            }
        } catch (Exception e) {
            // All failures are logged and swallowed, so one item's failure does not stop the
            // others.
            Log.log(e, CorePlugin.getPluginId());
        }
    }

    /**
     * Determine if a connector is referenced by any projects other than
     * the parameter project
     *
     * @param connectorId
     * @param project
     */
    private boolean connectorIsReferencedByOtherProjects(String connectorId, IProject project) {
        IProject[] projects = BaseWorkspaceController.getSupportedProjects(IWorkspaceController.ALL_NATURES);

        for(IProject proj: projects) {
            // Identity comparison: only the same IProject instance is skipped.
            if (proj != project) {
                HashMap<String, PluggableConnector> exts  = PluggableConnector.getPluggableExtensionsForProject(proj);
                Set<String> keys = exts.keySet();
                Iterator<String> iter = keys.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    PluggableConnector connector = exts.get(key);

                    // Only connectors in the ENABLED state count as references.
                    if (connector.getState() == PluggableConnector.PluginState.ENABLED) {
                        if (connector.getConnectorId().equals(connectorId)) {
                            log.debug(connectorId + " is reference by " + proj.getName());
                            return true;
                        }
                    }
                }
            }

        }
        log.debug(connectorId + " is clean no other projects reference");
        return false;
    }

    /**
     * @param item
     *            - jars configured for the connector
     * @param project -
     *            the project for which to unconfigure this connector
     */
    public final void unConfigureConnectorForProject(IProject project,
                                                     PluggableConnectorConfigItem item) {
        log.debug("unconfiguring " + item.getConnectorId() + " ("+
                    item.getResourceName()+") on "+project.getName());
        try {
            if(item.getDest() == ItemDestination.PROJECT_WEBINF){
                removeFromClassPathAndWEBINF(project,
                        item.getResourceNameNoExtension(),
                        item.isUpdateClassPath());
                 } else if (item.getDest() == ItemDestination.PROJECT_RELATIVE){
                        removeFileFromProject(project,
                              item.getResourceName(),
                              item.getProjectRelLocation());
                    } else {
                        removeFromClassPathAndTomcat(project,
                                item.getResourceNameNoExtension(),
                                item.isUpdateClassPath(),
                                item.getDest(),
                                connectorIsReferencedByOtherProjects(item.getConnectorId(), project));
                    }

        } catch (Exception e) {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }

    /**
     * Determine if the resource required for the enabling the module exists in
     * the target location.
     *
     * @param project
     *            project
     * @param item
     *            of the resource we are checking
     */
    private boolean resourceExistsInTarget(IProject project, PluggableConnectorConfigItem item) {

        String resourceName = item.getResourceName();
        // Only items with a version method are looked up under the versioned name; others use the
        // plain resource name.
        if (item.getVersionMethod() != null) {
            // we have a resource name with version
            String version = item.getJarVersion();
            resourceName = insertVersionIntoResourceName(resourceName, version);
        }
        if (item.getDest() == ItemDestination.PROJECT_WEBINF) {
            // we use the project
            TomcatProject tomcatProject = TomcatProject.create(project);
            IFolder libFolder = tomcatProject.getWebInfFolder().getFolder("lib");
            IFile wsFile = libFolder.getFile(resourceName);
            // The raw location is checked on disk directly, so a file the workspace has not yet
            // refreshed is still found.
            File f = new File(wsFile.getRawLocation().toString());

            return f.exists();
        } else if (item.getDest() == ItemDestination.PROJECT_RELATIVE) {
            IFile file = null;
            if(item.getProjectRelLocation().equals("")){
                file = project.getFile(resourceName);
            }else{
                IFolder libFolder = project.getFolder(item.getProjectRelLocation());
                file = libFolder.getFile(resourceName);
            }

            File f = new File(file.getRawLocation().toString());
            return f.exists();
        } else {
            // we use the destPath
            String tomcatDirPath = TomcatLauncherPlugin.getDefault().getTomcatDir();
            String destPath = getDestPath(item.getDest());
            String basePath = tomcatDirPath + File.separator +  destPath;

            File f = new File(basePath + File.separator + resourceName);
            return f.exists();
        }
    }

    /**
     * Check that we are installed correctly for each of the supplied projects.
     *
     * @param projects -
     *            the projects for which to configure or unconfigure connectors
     * @param monitor -
     *            the progress monitor given for the time consuming operation
     */
    public boolean checkConnectorConfigurationForProjects(final IProject projects[],
            IProgressMonitor monitor) {
        Collection<PluggableConnectorConfigItem> items = getConfigItems();
        if (items == null)
            return false;
        boolean restartTomcat = false;

        //first , remove/configure connectors for prefixes version
        // in the case where there are are duplicates by prefix
        //  e.g. sce_engine-4.0.5_RELEASE.jar , sce_engine-4.0.6_RELEASE.jar
        // we only want to configure the latest version, and we do that by
        // removing the duplicate ones and adding the latest ones.
        HashMap<String, String> oldVersion = new HashMap<String, String>();
        for (PluggableConnectorConfigItem item : items) {
            for (IProject project : projects) {
                // The key joins project, connector id and resource name, so the same jar used by
                // two connectors or two projects is tracked separately; the second loop must build
                // it the same way.
                String key = project.getName() + ":" + item.getConnectorId() + ":" + item.getResourceName();

                // get the plugin state from the project
                PluggableConnector.PluginState state = PluggableConnector.getPluggableExtensionStateForProject(item.getConnectorId(), project);
                if (state == PluggableConnector.PluginState.ENABLED) {
                    String projVersion = null;
                    String cpVersion = getClassPathVersion(project, item.getResourceNameNoExtension());
                    if (item.getDest() == ItemDestination.PROJECT_WEBINF) {// WEBINF
                        projVersion = getLibraryVersion(project, item.getResourceNameNoExtension());
                    } else if (item.getDest() == ItemDestination.PROJECT_RELATIVE) {
                        // project relative resources are simple copies without a version
                        projVersion = "";
                    } else { // Tomcat
                        projVersion = getTomcatVersion(project, item.getDest(), item.getResourceNameNoExtension());
                    }

                    // A null version means no Tomcat directory is set, so no key is stored and the
                    // item is not touched in the second pass.
                    if (projVersion != null) {
                        // A version counts as installed only when the file on disk and the
                        // classpath entry agree and it is not empty; "4.0.5" on disk with "4.0.6"
                        // on the classpath falls through to a forced reload.
                        if (projVersion.equalsIgnoreCase(cpVersion) && projVersion.length() != 0) {
                            oldVersion.put(key, projVersion);
                        } else if(item.isUpdateClassPath() && item.getVersionMethod() != null ) {
                            // "FORCE" never equals a real jar version, so the item is always
                            // reconfigured; "SKIP" marks a file that exists without a version and
                            // is left alone.
                            oldVersion.put(key, "FORCE");
                        } else {
                            // At this point we have no version set for the connector
                        	// go and look for the file in the tomcat location or project, depending on the config item
                            if(!resourceExistsInTarget(project, item)) {
                                oldVersion.put(key, "FORCE"); // force reload of file
                            } else {
                                oldVersion.put(key, "SKIP");
                            }
                        }
                    }
                }
            }
        }

        // now unconfigure and reconfigure the connector(s)
       for (PluggableConnectorConfigItem item : items) {
            String curVersion = item.getJarVersion();

            for (IProject project : projects) {

                // get the plugin state from the project
                PluggableConnector.PluginState state = PluggableConnector.getPluggableExtensionStateForProject(
                        item.getConnectorId(), project);
                if (state == PluggableConnector.PluginState.ENABLED) {
                    String key = project.getName() + ":" + item.getConnectorId() + ":" + item.getResourceName();
                    String oldVersionStr = oldVersion.get(key);
                    // Reconfigure only when a state was recorded, it is not "SKIP" and it differs
                    // from the bundle's version, e.g. "4.0.5" recorded against "4.0.6" current.
                    if ( oldVersionStr != null && !oldVersionStr.equals("SKIP") && !oldVersionStr.equals(curVersion)) {

                        // need to stop the server before making configuration changes
                        // TODO -- make a bit less hacky as it could be something other than tomcat
                        // the server is stopped only once
                        if(restartTomcat == false && TomcatUtil.tomcatReady()){                        
                            TomcatUtil.stop(monitor);
                            restartTomcat = true;
                        }
                        monitor.worked(1);

                        // Unconfigure first so the old versioned jar and its classpath entry are
                        // removed by prefix before the new jar is copied in.
                        unConfigureConnectorForProject(project, item);
                        configureConnectorForProject(project, item);
                    }
                }
            }
        }
        // The return value is true only when Tomcat was running and this call stopped it.
        oldVersion.clear();
        return restartTomcat;
    }


    public void connectorEnabled(IProject project){
        return;
    }

    public void connectorDisabled(IProject project){
        return;
    }

    public boolean canDisable(IProject project, Shell shell){
        return true;
    }


}

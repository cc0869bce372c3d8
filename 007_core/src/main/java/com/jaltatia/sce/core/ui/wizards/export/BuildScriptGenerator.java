package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.codegen.CodeGen;
import com.jaltatia.sce.runtime.RuntimeVersion;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates Ant build scripts for Orchestration Designer projects.
 */
public abstract class BuildScriptGenerator
{    
    // The project for which to generate a ant build script
    private IProject project;
    
    // The main reusable project
    private IProject mainProject;
    
    // The properties used to generate the build script
    private Properties generateProperties;
    
    // The DOM tree representation of the Ant build script
    private Document dom;
    
    /**
     * Constructs a new BuildScriptGenerator
     * 
     * @param project for which to generate the script
     * @param props the properties required to create the script.
     */
    public BuildScriptGenerator(IProject project, Properties props)
    {
        this.project = project;
        generateProperties = props;
        
        try {
            dom = XML.getNewDocument();
        }
        catch(Exception e)
        {
            // Document creation failure is turned into an unchecked exception, so constructors
            // never throw a checked exception.
            throw new IllegalStateException("Error creating XML document for build script.", e);
        }
    }
    
    /**
     * Constructs a new BuildScriptGenerator
     * 
     * @param project for which to generate the script
     * @param props the properties required to create the script.
     * @param mainProject the main reusable project
     */
    public BuildScriptGenerator(IProject project, Properties props, IProject mainProject)
    {
        this(project, props);
        // mainProject stays null when the two argument constructor is used.
        this.mainProject = mainProject;
    }
    
    /**
     * Generate the project related build script.
     * 
     */
    public abstract void generateBuildScript();
    
    /**
     * @return the Ant build script meta-data subdirectory. 
     */
    public abstract String getMetaDir();
    
    /**
     * Get the DOM document that contains the generated Ant build script.
     * 
     * @return the DOM document that contains the generated Ant build script.
     */
    public Document getBuildScript()
    {
        return dom;
    }
    
    /**
     * Get the specified Orchestration Designer property from our properties.
     * 
     * @param propName - The name of the property to retrieve.
     * 
     * @return The value of the property specified by "propName" or the empty string
     *         if there was no value found.
     */
    protected String getBuildProperty(String propName)
    {
        String value = "";
        
        // A missing key yields the empty string, never null, so callers can test length()
        // directly.
        if(generateProperties.containsKey(propName))
        {
            value = generateProperties.getProperty(propName);
        }
        
        return value;
    }
    
    /**
     * Gets the project to generate the script for.
     * 
     * @return the project to generate the script for
     * 
     */
    protected IProject getProject()
    {
        return project;
    }
    
    /**
     * Gets the main reusable project to generate the script for.
     * 
     * @return the main project
     * 
     */
    protected IProject getMainProject()
    {
        return mainProject;
    }
    
    /**
     * Creates the new DOM element object using the factory object.
     * 
     * @param name The new element name.
     * @return A DOM Element object
     */
    protected Element createElement(String name)
    {
        return dom.createElement(name);
    }
    
    /**
     * Generates a standard Ant property element.
     * 
     * @param name the Ant property name
     * @param value the Ant property value
     * 
     * @return A DOM element node
     */
    protected Element createProperty(String name, String value)
    {
        Element property = createElement("property");
        
        property.setAttribute("name", name);
        property.setAttribute("value", value);
        
        return property;
    }
    
    /**
     * Generates an Ant project element.
     * 
     * @param name The Ant project name for the build script.
     * @param defaultTarget The default Ant target for the build.
     * @param basedir The relative base directory for the Ant build.
     * 
     * @return An Ant project element
     */
    protected Element createProjectElement(String name, String defaultTarget, String basedir)
    {
        // The project element becomes the document root; calling this twice on the same document
        // would try to add a second root.
        Element projectElement = (Element)dom.appendChild(createElement("project"));
        
        projectElement.setAttribute("name", name);
        projectElement.setAttribute("default", defaultTarget);
        projectElement.setAttribute("basedir", basedir);
        
        return projectElement;
    }
    
    /**
     * Add common object build properties to a DOM node.
     * 
     * @param project The DOM node to which to add the build properties.
     */
    protected void addCommonProperties(Element project)
    {
        String prop;
        
        // Each javac setting is written only when the property is non-empty, leaving the build
        // script's own defaults otherwise.
        if(((prop = getBuildProperty("javac.debug")).length() != 0))
        {
            // Any value other than exactly "true" turns debug info off; for example "TRUE" gives
            // "off".
            project.appendChild(createProperty("javacDebugInfo", (prop.equals("true") ? "on" : "off")));
        }
        
        if(((prop = getBuildProperty("javac.failonerror")).length() != 0))
        {
            project.appendChild(createProperty("javacFailOnError", prop));
        }
        
        if(((prop = getBuildProperty("javac.verbose")).length() != 0))
        {
            project.appendChild(createProperty("javacVerbose", prop));
        }
    }
    
    /**
     * Generates a DOM node that represents an Ant classpath.  It uses the library entries
     * of the project's resolved classpath.
     * 
     * @return A DOM element node
     * @throws JavaModelException
     */
    protected Element createProjectClasspath() throws JavaModelException
    {
        Element path = createElement("path");
        path.setAttribute("id", "project.classpath");

        IJavaProject javaProject = JavaCore.create(project);
        // The resolved classpath expands containers and variables into concrete entries before
        // filtering.
        IClasspathEntry[] classpath = javaProject.getResolvedClasspath(true);
        
        for(IClasspathEntry entry : classpath)
        {
            // Only library entries are included.
            if(entry.getEntryKind() != IClasspathEntry.CPE_LIBRARY)
            {
                continue;
            }

            IPath entryPath = entry.getPath();
            
            // Entries inside this project are made relative by dropping the project name, for
            // example /App/lib/a.jar becomes lib/a.jar.
            if(entryPath.segment(0).equals(project.getName()))
            {   
                Element pathElement = createElement("pathelement");
                pathElement.setAttribute("location", entryPath.removeFirstSegments(1).toString());
                path.appendChild(pathElement);
            }
            else
            {
                Element pathElement = createElement("pathelement");
                pathElement.setAttribute("location", entryPath.toString());
                path.appendChild(pathElement);
            }
            
        }
         
        return path;
    }
    
    /**
     * Create a DOM node that represents an Ant target element.
     * 
     * @param targetName The name of the target.
     * 
     * @return A DOM element node
     */
    protected Element createTargetElement(String targetName)
    {
        Element target = createElement("target");
        
        target.setAttribute("name", targetName);
        
        return target;
    }
    
    /**
     * Creates a DOM node that represents an Ant mkdir purpose node.
     * 
     * @param dir The directory to create.
     * 
     * @return A DOM element node
     */
    protected Element createMkDirElement(String dir)
    {
        Element mk = createElement("mkdir");
        
        mk.setAttribute("dir", dir);
        
        return mk;
    }
    
    /**
     * Creates a DOM node that represents an Ant copy directory node. Unlike the
     * basic copy directory method, this method stipulates that we do not fail on an error,
     * so it can be used if something may not exist to be copied.
     * 
     * @param toDir directory to copy to
     * @return A DOM element node
     */
    protected Element createCopyElementNoFail(String toDir)
    {
        Element copy = createElement("copy");
        
        copy.setAttribute("todir", toDir);
        copy.setAttribute("failonerror", "false");
        
        return copy;
    }

    /**
     * Creates a DOM node that represents an Ant copy directory node.
     * 
     * @param toDir to directory to copy to
     * @return A DOM element node
     */
    protected Element createCopyElement(String toDir)
    {
        Element copy = createElement("copy");
        
        copy.setAttribute("todir", toDir);
        
        return copy;
    }
    
    /**
     * Creates a DOM node that represents an Ant copy file node.
     * 
     * @param toDir to directory to copy to
     * @param file file to copy
     * @return A DOM element node
     */
    protected Element createCopyElement(String toDir, String file)
    {
        Element copy = createCopyElement(toDir);
        
        copy.setAttribute("file", file);
        
        return copy;
    }
    
    /**
     * Returns fileset node to use in many of the Ant common procedures
     * 
     * @param dir directory of the fileset
     * @return A DOM element node
     */
    protected Element createFilesetElement(String dir)
    {
        Element fileset = createElement("fileset");
        
        fileset.setAttribute("dir", dir);
        
        return fileset;
    }
    
    /**
     * Convenience helper method.  It gets the contents of the "excluded.languages" property and
     * returns a Set object containing the delimited Strings of languages.
     * 
     * Returns an empty Set if the excluded languages property is empty.
     * 
     * @return a Set object containing the delimited languages.
     */
    protected Set<String> getExcludedLanguages()
    {
        String tmp = getBuildProperty("excluded.languages");
        
        if(tmp.length() == 0)
        {
            return Collections.emptySet();
        }
        
        // Values are split on commas only and are not trimmed, so "en, fr" yields "en" and " fr".
        return new HashSet<String>(Arrays.asList(tmp.split(",")));
    }
    
    /**
     * Adds the manifest attributes that we want included in the WAR file.
     * 
     * @param war manifest attributes are added to this Ant WAR element
     * @param additionalProps optional additional properties for the manifest
     */
    protected void addManifestAttributes(Element war, Map<String, String> additionalProps)
    {
        Element manifest, manifestAttribute;
        
        manifest = (Element)war.appendChild(createElement("manifest"));

        manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
        manifestAttribute.setAttribute("name", "Built-By");
        manifestAttribute.setAttribute("value", "Jaltatia Aura Orchestration Designer");

        manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
        manifestAttribute.setAttribute("name", "Built-On");
        manifestAttribute.setAttribute("value", CodeGen.getGeneratedTimestamp());

        String projectType;
        
        // Order matters: message flow, data and web are checked before speech, and anything that
        // is none of these is labelled ccxml.
        if(ProjectUtils.isMessageFlowProject(getProject()))
        {
            projectType = "messageflow";
        }
        else if(ProjectUtils.isDataProject(getProject()))
        {
            projectType = "data";
        }
        else if(ProjectUtils.isWebProject(getProject()))
        {
            projectType = "web";
        }
        else
        {
            projectType = ProjectUtils.isSpeechProject(getProject()) ? "vxml" : "ccxml";
        }

        manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
        manifestAttribute.setAttribute("name", "dd-apptype");
        manifestAttribute.setAttribute("value", projectType);

        manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
        manifestAttribute.setAttribute("name", "dd-version-runtimeCommon");
        manifestAttribute.setAttribute("value", RuntimeCommonVersion.getVersion());
        
        manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
        manifestAttribute.setAttribute("name", "dd-version-runtime");
        manifestAttribute.setAttribute("value", RuntimeVersion.getVersion());
        
        // Put the version of the version of Orchestration Designer we are running
        Bundle coreBundle = Platform.getBundle(CorePlugin.getPluginId());
        // The IDE version attribute is left out when the core bundle cannot be found.
        if(coreBundle != null)
        {
            String version = coreBundle.getHeaders().get("Bundle-Version");
            manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
            manifestAttribute.setAttribute("name", "dd-ide-version");
            manifestAttribute.setAttribute("value", version);
        }
        
        // Extra attributes are appended after the standard ones; a null map adds nothing.
        if(additionalProps != null)
        {
            for(Map.Entry<String, String> entry : additionalProps.entrySet())
            {
                manifestAttribute = (Element)manifest.appendChild(createElement("attribute"));
                manifestAttribute.setAttribute("name", entry.getKey());
                manifestAttribute.setAttribute("value", entry.getValue());
            }
        }
    }
    
    /**
     * Add the included optional WEB-INF property to the specified war element.
     * 
     * @param war the war element to add the optional WEB-INF files to.
     */
    protected void includeWebInfItems(Element war)
    {
        // The webinf element is added only when the property lists include patterns; the directory
        // itself is an Ant property reference.
        if(getBuildProperty("distribute.webinf.resources").length() != 0)
        {
            Element webinf = (Element)war.appendChild(createElement("webinf"));
            webinf.setAttribute("dir", "${project.dir.webinf}");
            webinf.setAttribute("includes", getBuildProperty("distribute.webinf.resources"));
        }
    }
}

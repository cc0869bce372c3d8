package com.jaltatia.sce.core.ui.wizards.export;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.core.CorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class will handle the export of custom files being provided by plugins outside of Orchestration Designer.
 **/
public abstract class CustomProjectFileExporter
{
    /**
     * Plugins contribute exporters through this extension point, using a "provider" element with a
     * "class" attribute.
     */
    public static final String PROJECT_EXPORT_EXTENSION_POINT_ID = 
        "com.jaltatia.sce.core.projectexport";
    
    /**
     * The name of the folder within the application whose contents are destined for the  
     * root level appfiles folder in Session Manager.
     */
    public static final String APPFILES_FOLDER = "appfiles";
    
    /** The name of the folder within the application whose contents are destined for the root level data folder in Session Manager. */
    public static final String DATA_FOLDER = APPFILES_FOLDER + File.separator + "data";
    
    /** 
     * The name of the folder within the application whose contents are destined 
     * for the root level jsp folder in Session Manager. 
     */
    public static final String JSP_FOLDER = "jsp";
    
    /** 
     * The name of the folder within the application whose contents are destined 
     * for the WEB-INF/lib folder in Session Manager. 
     */
    public static final String LIB_FOLDER = "libs";
    
    /**
     * The name of the meta files folder. The contents of this folder are destined 
     * from the root of the war to the META-INF folder in Session Manager.
     */
    public static final String META_FOLDER = "metafiles";
    
    /**
     * Both fields are set only by exportCustomProjectFiles, so helpers that use them are valid
     * only while export runs.
     */
    private IProject project;
    private String buildFolderName;

    /**
     * Static utility method to copy a File to an Eclipse virtual file system IFolder.
     * It is logged if the file can not be copied.
     * 
     * @param file file to copy to IFolder.
     * 
     * @param folder IFolder that the file is to be copied into.
     */
    protected static void copy(File file, IFolder folder)
    {
        try
        {
            // The copy is made through the file system at the folder's raw location, bypassing the
            // workspace, so Eclipse is not told of the new file.
            File destFile = new File(folder.getRawLocation() + File.separator + file.getName());
            IO.copyFile(file, destFile);
        }
        catch (IOException e)
        {
            Log.logException(e, CorePlugin.getPluginId());
        }
    }
    
    /**
     * Convenience method to write a new file into an Eclipse IFolder.  If it can 
     * not be written, I/O exception is logged.  If an I/O error occurs, the 
     * OutputStream is still closed.
     * 
     * @param folder IFolder to write into.
     * @param fileName file name to write into. Will be resolved in the folder location.
     * @param fileContents File contents to be written.
     */
    protected static void write(IFolder folder, String fileName, String fileContents)
    {
        // The file is written straight to disk at the raw location; the folder must already exist
        // or the write fails and is only logged.
        File file = new File(folder.getRawLocation() + File.separator + fileName);
        
        OutputStreamWriter outputStreamWriter = null;
        try 
        {
            // Contents are always written as UTF-8 regardless of the platform default encoding.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            outputStreamWriter.write(fileContents);
        }
        catch (IOException e)
        {
            Log.logException(e, CorePlugin.getPluginId());
        }
        finally 
        {
            if (outputStreamWriter != null) 
            {
                try {
                    // Closing also flushes the writer, so a write error reported here is silently
                    // lost.
                    outputStreamWriter.close();
                }
                catch (IOException e)
                {
                    // Intentionally ignored
                }
            }
        }
    }
    
    /**
     * Returns the IFolder resource pointing to the specified folder within the export data resource in Eclipse.
     * 
     * @param folderName The name of the folder requested.
     * @return An IFolder resource that points to the new folder.
     */
    protected final IFolder getBuildFolder(String folderName)
    {
        IFolder buildFolder = null;

        // The folder path joins the build folder and the requested name, for example "build" plus
        // "jsp" gives "build/jsp" under the project.
        buildFolder = project.getFolder(buildFolderName + File.separator + folderName);
        
        return buildFolder;
    }
    
    /**
     * Returns the project resource pointing to the project being exported.
     *  
     * @return An IProject resource
     */
    protected final IProject getProject()
    {
        return project;
    }
    
    /**
     * Stores the project and build folder, then runs the export.
     * 
     * @param project resource pointing to application being exported.
     * 
     * @param buildFolderName name of Eclipse project sub-folder data resources should be placed.
     * 
     * @param monitor Eclipse progress monitor used for cancellation and/or reporting progress.
     *                
     * @throws CoreException if an error occurs while exporting files.
     */
    public final void exportCustomProjectFiles(IProject project, 
    								           String buildFolderName,
                                               IProgressMonitor monitor) throws CoreException
    {
        // The project and folder are stored before export runs because subclasses reach them only
        // through getProject and getBuildFolder.
        this.project = project;
        this.buildFolderName = buildFolderName;
        
        export(monitor);
    }
    
    /**
     * Override this method to export a list of files.
     * 
     * @param monitor monitors the progress of the export/cleanup task.
     * @throws CoreException if there is an error.
     */
    public abstract void export(IProgressMonitor monitor) throws CoreException;
}

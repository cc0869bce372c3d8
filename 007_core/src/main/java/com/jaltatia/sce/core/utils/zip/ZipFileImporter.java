/*
 * Imports the contents of a zip archive into a workspace container by building an Eclipse
 * ImportOperation over a ZipFileStructureProvider and running it in a wizard container. The
 * instance also answers the operation's overwrite questions, showing a five-button dialog on the
 * UI thread through the given Display. The overwrite and container-structure flags are read only
 * when getImportResourcesOp builds the operation, so set them before that call. Static helpers
 * open and close the archive, run an operation and report success, flatten the archive tree into
 * its leaf objects, and filter those by name suffix.
 */
package com.jaltatia.sce.core.utils.zip;

import com.jaltatia.ade.common.core.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

public class ZipFileImporter implements IOverwriteQuery
{
	private ZipFile sourceFile;
	/**
	 * Provider objects handed to the ImportOperation as the selection of files to import.
	 */
	private List objects;
	private String dest;

	private boolean overWrite = true;
	private boolean createContainerStructure = true;
	
	private IWizardContainer container;
	private Display display;
	
	public ZipFileImporter(ZipFile sourceFile, List objects, String dest,
						   IWizardContainer container, Display display)
	{
		this.sourceFile = sourceFile;
		this.objects = objects;
		this.dest = dest;
		this.container = container;
		this.display = display;
	}

	public ImportOperation getImportResourcesOp()
	{
		ZipFileStructureProvider provider = new ZipFileStructureProvider(
				sourceFile);

		IPath containerPath = new Path(dest);
		// The provider root is used as the source root, and this instance is passed as the
		// overwrite query, so queryOverwrite is called back while the operation runs.
		ImportOperation op = new ImportOperation(containerPath, provider
				.getRoot(), provider, this, objects);
		op.setCreateContainerStructure(createContainerStructure);
		op.setOverwriteResources(overWrite);
		return op;
	}

	/**
	 * Called from the import operation's thread; the dialog is opened through syncExec, so this
	 * thread blocks until the user answers on the UI thread.
	 */
	public String queryOverwrite(String pathString)
	{
		// build the string arrays to display
		final MessageDialog dialog = new MessageDialog(container.getShell(),
				"Question", null, // accept the default window icon
				NLS.bind(
						IDEWorkbenchMessages.WizardDataTransfer_overwriteNameAndPathQuestion,
						pathString),
				MessageDialog.QUESTION, new String[]
				{ IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
						IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL,
						IDialogConstants.CANCEL_LABEL }, 0); // yes is the default

		// Indices match the button order above, so button 1 (Yes To All) maps to "ALL" and button
		// 4 to "CANCEL".
		final String[] response = new String[]
			{ "YES", "ALL", "NO", "NOALL", "CANCEL" };

		display.syncExec(new Runnable()
		{
			public void run()
			{
				dialog.open();
			}
		});

		// A negative return code is answered as "CANCEL"; otherwise the pressed button's index
		// picks the response.
		return dialog.getReturnCode() < 0 ? "CANCEL" : response[dialog
				.getReturnCode()];

	}

	/**
	 * Cause the provider to create the "root" if yes is passed in
	 * Cause the importer to create all sub folders if needed
	 * @param createContainerStructure
	 */
	public void setCreateContainerStructure(boolean createContainerStructure) {
		this.createContainerStructure = createContainerStructure;
	}

	/**
	 * Indicate if we allow overwrite or not. However if that is false, the result
	 * could be that an error is returned from the import op indicating a problem.
	 * @param overWrite
	 */
	public void setOverWrite(boolean overWrite) {
		this.overWrite = overWrite;
	}

	/**
	 * Returns null for a null name or when the archive cannot be opened; the exception is only
	 * printed, so callers must check for null.
	 */
	public static ZipFile openZipFile(String filename)
	{
		if (filename == null)
			return null;
		
		try
		{
			return new ZipFile(filename);
		} catch (ZipException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static boolean closeZipFile(ZipFile file)
	{
		try
		{
			file.close();
		} catch (IOException e)
		{
			return false;
		}

		return true;
	}

	public static boolean executeImportOperation(IWizardContainer container, ImportOperation op)
	{
		try {
			// Runs forked and cancelable; a cancel arrives as InterruptedException and returns
			// false without logging.
			container.run(true, true, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		}
		// Problems inside the operation are not thrown but collected in its status, so the status
		// is checked after run returns.
		IStatus status = op.getStatus();
		if (!status.isOK())
		{
			//There were errors reported
			Log.getStaticLogger(ZipFileImporter.class).error("Errors occurred while importing");
			return false;
		}
		return true;
	}
	
	public static List getImportedFileList(ZipFile sourceFile)
	{
		ZipFileStructureProvider provider = new ZipFileStructureProvider(sourceFile);
		//get root of file system object
		Object fileSystemObject = provider.getRoot();
		//get file system element (has structure of file system object)
		boolean isContainer = provider.isFolder(fileSystemObject);
		String elementLabel = provider.getLabel(fileSystemObject);
		// The empty-labelled parent exists only so the root element has a parent; the root carries
		// the provider root, from which getImportFiles starts its walk.
		final FileSystemElement dummyParent = new FileSystemElement("", null, true);
		final FileSystemElement realParent = new FileSystemElement(elementLabel, dummyParent,
				isContainer);
		
		realParent.setFileSystemObject(fileSystemObject);
		List fileSystemObjects = getImportFiles(provider, realParent);
		
		return fileSystemObjects;
	}
	
	/**
	 * Each element is cast to ZipEntry, so the list must hold only zip entries, such as those from
	 * getImportedFileList. The test is a plain suffix match on the full entry name: ext ".java"
	 * keeps "a/B.java". An empty list yields an empty result.
	 */
	public static List filterZipFileList(List fileSystemObjects, String ext)
	{
		ArrayList<ZipEntry> result = new ArrayList<>();
		
		if (fileSystemObjects.size() > 0)
		{
			for (int i = 0; i < fileSystemObjects.size(); i++) {
				ZipEntry zipEntry = (ZipEntry)fileSystemObjects.get(i);
				
				if (zipEntry.getName().endsWith(ext))
				{
					result.add(zipEntry);
				}
			}
			
			return result;
		}
		
		return result;
		
				
	}

	/**
	 * Depth-first walk that returns only leaf objects; folders are descended into but never added
	 * themselves.
	 */
	private static ArrayList<Object> getImportFiles(IImportStructureProvider provider,
		FileSystemElement parent) {

		Object fileSystemObject = parent.getFileSystemObject();
		List children = provider.getChildren(fileSystemObject);
		ArrayList<Object> importFiles = new ArrayList<Object>(5);
		
		if (children == null)
		{
			return importFiles;
		}
		else
		{
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				Object child = iterator.next();
				String elementLabel = provider.getLabel(child);
				boolean isContainer = provider.isFolder(child);
				
				FileSystemElement fse = new FileSystemElement(elementLabel, parent, isContainer);
				
				fse.setFileSystemObject(child);
				
				// A child counts as a folder when getChildren returns non-null, not by
				// isContainer; a child with null children is added as a file.
				boolean isFolder = (provider.getChildren(child) != null ? true : false);
				
				if (isFolder)
				{
					ArrayList<Object> moreImportFiles = getImportFiles(provider, fse);
					importFiles.addAll(moreImportFiles);
					
				}
				else
				{
					importFiles.add(child);
				}
				
				
			}

			return importFiles;
		}
		
		
	}
}

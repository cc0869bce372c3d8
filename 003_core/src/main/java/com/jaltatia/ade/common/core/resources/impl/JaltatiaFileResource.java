/*
 * Wraps an Eclipse IFile as a resource whose name comes from Resources.getSimpleName and whose
 * project is the file's own.
 */
package com.jaltatia.ade.common.core.resources.impl;

import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.eclipse.utils.Resources;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class JaltatiaFileResource implements IJaltatiaResource {
	private final IFile file;

	public JaltatiaFileResource(IFile file) {
		this.file = file;
	}

	public String getName() {
		return Resources.getSimpleName(file);
	}

	public IProject getProject() {
		return file.getProject();
	}

	public IFile getFile() {
		return file;
	}

	/**
	 * Matches by exact class equality: IFile and IResource both give the file, IProject gives its
	 * project, this class gives the object itself, and anything else gives null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IFile.class)) {
			return getFile();
		} else if (adapter.equals(IResource.class)) {
			return getFile();
		} else if (adapter.equals(IProject.class)) {
			return getProject();
		} else if (adapter.equals(JaltatiaFileResource.class)) {
			return this;
		}

		return null;
	}

	public String getFullClassName() {
		// Takes the path after the first "src/" and up to the next dot, then turns slashes into
		// dots: /p/src/com/x/Foo.java gives com.x.Foo. If either is absent the result is null.
		String fileName = this.file.getFullPath().toString();
		int index = fileName.indexOf("src/");
		if (index != -1) {
			fileName = fileName.substring(index + "src/".length());
			index = fileName.indexOf('.');
			if (index != -1) {
				fileName = fileName.substring(0, index);
				fileName = fileName.replaceAll("/", ".");
				return fileName;
			}
		}
		return null;
	}

	public String toString() {
		return getFile().toString();
	}
}

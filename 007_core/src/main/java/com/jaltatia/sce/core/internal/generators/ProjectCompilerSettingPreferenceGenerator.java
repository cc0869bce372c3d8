/*
 * Writes a fixed set of Java compiler options into the project's
 * .settings/org.eclipse.jdt.core.prefs file. generate() resolves the file handle, deletes any
 * existing copy, then creates the file from the text built by getPrefsContents(), passing the same
 * progress monitor to both steps. The content does not depend on the project, so every project
 * gets identical settings and any earlier edits to the file are lost.
 */
package com.jaltatia.sce.core.internal.generators;

import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.IProjectFileGenerator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is responsible for generating the project package compiler preferences file for
 * java code files.
 * 
 */
public class ProjectCompilerSettingPreferenceGenerator implements IProjectFileGenerator {
	/** The project for which this generator supports */
	private IProject project;
	
	/**
	 * Creates the generator for the given project
	 */
	public ProjectCompilerSettingPreferenceGenerator(IProject project) {
		// Only the project is kept; the file handle is resolved again on each generate() call.
		this.project = project;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.IProjectFileGenerator#generate(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void generate(IProgressMonitor monitor) throws CoreException {
		// If the file exists, delete it
		IFile f = this.getPreferencesFile();
		// Deleting first replaces the old file wholesale instead of merging with it.
		if(f.exists()) {
			// Force is true so a file out of sync with the file system is still removed, and the
			// second true keeps a local history copy.
			f.delete(true, true, monitor);
		}
		
		// Create the file
		Resources.createFile(f, this.getPrefsContents().toString(), monitor);
	}

	/**
	 * Returns a reference to the project prefs file
	 */
	protected IFile getPreferencesFile() {
		// getFolder and getFile only build handles; neither creates the folder nor checks that it
		// exists.
		IFolder propsFolder = this.project.getFolder(".settings");
		return(propsFolder.getFile("org.eclipse.jdt.core.prefs"));
	}

	/**
	 * Returns the contents of the preferences file
	 */
	protected StringBuilder getPrefsContents() {
		// Builds Java properties text with one key=value per line, each ending in a newline so the
		// file also ends with one.
		StringBuilder buf = new StringBuilder();
		// A line starting with # is a properties comment and is ignored when the file is read.
		buf.append("#Wed Apr 12 22:34:53 PDT 2006\n");
		// Version marker of the Eclipse preference file format, placed before the option keys.
		buf.append("eclipse.preferences.version=1\n");
		// Each compiler.problem key sets a diagnostic's severity to error, warning or ignore;
		// sub-case keys such as deprecationInDeprecatedCode take enabled or disabled instead and
		// refine a parent option.
		buf.append("org.eclipse.jdt.core.compiler.problem.annotationSuperInterface=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.autoboxing=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.deprecation=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.deprecationInDeprecatedCode=disabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.deprecationWhenOverridingDeprecatedMethod=disabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.discouragedReference=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.emptyStatement=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.fieldHiding=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.finalParameterBound=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.finallyBlockNotCompletingNormally=warning\n");
		// forbiddenReference is the only diagnostic set to error, so access-rule violations are
		// reported as errors while every other listed problem is at most a warning.
		buf.append("org.eclipse.jdt.core.compiler.problem.forbiddenReference=error\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.hiddenCatchBlock=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.incompatibleNonInheritedInterfaceMethod=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.incompleteEnumSwitch=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.indirectStaticAccess=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.localVariableHiding=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.methodWithConstructorName=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.missingDeprecatedAnnotation=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.missingOverrideAnnotation=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.missingSerialVersion=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.noEffectAssignment=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.noImplicitStringConversion=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.nonExternalizedStringLiteral=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.overridingPackageDefaultMethod=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.possibleAccidentalBooleanAssignment=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.rawTypeReference=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.specialParameterHidingField=disabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.staticAccessReceiver=warning\n");
		// Enabled lets @SuppressWarnings annotations in the code silence the warnings configured
		// here.
		buf.append("org.eclipse.jdt.core.compiler.problem.suppressWarnings=enabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.syntheticAccessEmulation=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.typeParameterHiding=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.uncheckedTypeOperation=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.undocumentedEmptyBlock=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unhandledWarningToken=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unnecessaryElse=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unnecessaryTypeCheck=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unqualifiedFieldAccess=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedDeclaredThrownException=ignore\n");
		// Disabled means the unusedDeclaredThrownException check, itself ignored above, would also
		// skip overriding methods.
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedDeclaredThrownExceptionWhenOverriding=disabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedImport=warning\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedLocal=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedParameter=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedParameterWhenImplementingAbstract=disabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedParameterWhenOverridingConcrete=disabled\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.unusedPrivateMember=ignore\n");
		buf.append("org.eclipse.jdt.core.compiler.problem.varargsArgumentNeedCast=warning\n");
		// Returns the builder itself; generate() converts it with toString() before writing the
		// file.
		return(buf);
	}
	
}

package com.jaltatia.sce.core.internal.generators;

import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.core.IProjectFileGenerator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is responsible for generating the runtime logging property
 * file in a SCE file system Project.
 * 
 */
public class RuntimeLoggingPropertyFileGenerator implements IProjectFileGenerator {
	/** The project for which this generator supports */
	private IProject project;
	
	/**
	 * Creates the generator for the given project
	 */
	public RuntimeLoggingPropertyFileGenerator(IProject project) {
		this.project = project;
	}
	
	/**
	 * Returns a reference to the project in which this generator supports
	 */
	public IProject getProject() {
		return(this.project);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.core.IProjectFileGenerator#generate(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void generate(IProgressMonitor monitor) throws CoreException {
		// If the file exists, delete it
		IFile f = this.getPropertiesFile();
		if(f.exists()) {
			// This delete passes null in place of the monitor, so it is not reported as progress.
			f.delete(true, true, null);
		}
		
		// Create the file
		Resources.createFile(f, this.getPropContents().toString(), monitor);
	}

	/**
	 * Returns a reference to the project prop file
	 */
	protected IFile getPropertiesFile() {
		IProject project = this.getProject();
		IFolder propsFolder = project.getFolder("data");
		return(propsFolder.getFile("ddlog4j.properties"));
	}
	
	/**
	 * Returns the contents of the properties file
	 */
	protected StringBuilder getPropContents() {
		StringBuilder buf = new StringBuilder();
		
		// The project name becomes part of the logger and appender names, so it must be a valid
		// properties key fragment.
		String projectName = this.getProject().getName();
		
		buf.append("log4j.rootLogger=error, stdout\n");
		buf.append("\n");
		// Logger T<name> pairs with the trace appender and R<name> with the report appender;
		// renaming one side breaks the link.
		buf.append("log4j.logger.Dialog.Designer.TraceWriter."+ projectName +"= debug, T"+ projectName +"\n");
		buf.append("log4j.logger.Dialog.Designer.ReportWriter."+ projectName +"= debug, R"+ projectName +"\n");
		buf.append("\n");

		buf.append("# Console\n");
		buf.append("log4j.appender.stdout=org.apache.log4j.ConsoleAppender\n");
		buf.append("log4j.appender.stdout.layout=org.apache.log4j.PatternLayout\n");
		buf.append("log4j.appender.stdout.layout.ConversionPattern=%d{dd/MM/yyyy HH:mm:ss:SSS} %5p - %m%n\n");
		buf.append("\n");

		buf.append("# Report File.\n");
		buf.append("log4j.appender.R"+ projectName +"=org.apache.log4j.DailyRollingFileAppender\n");
		// dd.apphome must be set as a system property at runtime, or the log path will not
		// resolve.
		buf.append("log4j.appender.R"+ projectName +".File=${dd.apphome}/data/log/report.log\n");
		// This pattern rolls the file daily and adds a date suffix, e.g. report.log.2024-01-31.
		buf.append("log4j.appender.R"+ projectName +".DatePattern='.'yyyy-MM-dd\n");
		buf.append("log4j.appender.R"+ projectName +".layout=org.apache.log4j.PatternLayout\n");
		buf.append("log4j.appender.R"+ projectName +".layout.ConversionPattern=%d{dd/MM/yyyy HH:mm:ss:SSS} %5p - %m%n\n");
		// There is no trailing "\n" in the append itself; the newline comes from the next append.
		buf.append("log4j.appender.R"+ projectName +".Encoding=UTF-8");
		buf.append("\n");
		
		buf.append("# Trace File.\n");
		buf.append("log4j.appender.T"+ projectName +"=org.apache.log4j.DailyRollingFileAppender\n");
		buf.append("log4j.appender.T"+ projectName +".File=${dd.apphome}/data/log/trace.log\n");
		buf.append("log4j.appender.T"+ projectName +".DatePattern='.'yyyy-MM-dd\n");
		buf.append("log4j.appender.T"+ projectName +".layout=org.apache.log4j.PatternLayout\n");
		buf.append("log4j.appender.T"+ projectName +".layout.ConversionPattern=%d{dd/MM/yyyy HH:mm:ss:SSS} %5p - %m%n\n");
		// This is the last line of the file and has no trailing newline.
		buf.append("log4j.appender.T"+ projectName +".Encoding=UTF-8");

		return(buf);
	}
}

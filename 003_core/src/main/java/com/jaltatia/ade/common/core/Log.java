package com.jaltatia.ade.common.core;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Class for logging information to console as well as the error log
 */
public class Log {
	
	/**
	 * Every status goes to the Resources plug-in's log, whatever plug-in id the status carries.
	 */
	public static void log(IStatus status) {
		ResourcesPlugin.getPlugin().getLog().log(status);
	}	
	
	public static Logger getStaticLogger(Class cl){
		return Logger.getLogger(cl);
	}
	
	/**
	 * Log an error message to the standard error log.
	 * 
	 * @param message - A non-null {@link String}
	 */
	public static void logErrorMessage(String message, String pluginId) {
		log(new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, null));
	}
	
	/**
	 * Log a warning message to the standard error log.
	 * 
	 * @param message - A non-null {@link String}
	 */
	public static void logWarningMessage(String message, String pluginId) {
		log(new Status(IStatus.WARNING, pluginId, IStatus.WARNING, message, null));
	}
	
	/**
	 * Log an info message to the standard error log.
	 * 
	 * @param message - A non-null {@link String}
	 */
	public static void logInfoMessage(String message, String pluginId) {
		log(new Status(IStatus.INFO, pluginId, IStatus.INFO, message, null));
	}
	
	/**
	 * Log an {@link Exception} to display an error dialog with title and message
	 * and add an {@link IStatus} to the error log.
	 * 
	 * @param e - the {@link Exception}
	 * @param title - a {@link String} representing the title of the dialog, may be null
	 * @param message - a {@link String} representing the message of the dialog, may be null
	 */
	public static void logException(Throwable e, final String title, String message, String pluginId) {
		// The status is logged at once. The dialog is queued with asyncExec, so this returns
		// before the dialog opens and may be called off the UI thread.
		final IStatus fstatus = log(IStatus.ERROR, message, e, pluginId);
		Display display = CorePlugin.getStandardDisplay();
		if( display != null ) {
			display.asyncExec(new Runnable() {
				public void run(){
					ErrorDialog.openError(null, title, null, fstatus);
				}
			});
		}
	}
	
	/**
	 * Log an {@link Exception} to display an error dialog with title and message
	 * and add an {@link IStatus} to the error log.
	 * 
	 * @param e - the {@link Exception}
	 */
	public static void logException(Throwable e, String pluginId) {
		// e.getMessage() may be null. log then uses the CoreException's own status or the
		// exception's toString.
		logException(e, null, e.getMessage(), pluginId);
	}
	
	/**
	 * Log an {@link Exception} with an ERROR severity message to the standard error log.
	 * 
	 * @param e - the {@link Exception}
	 */
	public static void log(Throwable e, String pluginId) {
		log(IStatus.ERROR, e.getMessage(), e, pluginId);
	}
	
	/**
	 * Provides logging for {@link Exception} types and custom messages, returns an {@link IStatus}
	 * 
	 * @param severity - a constant IStatus severity, IStatus.OK, IStatus.INFO, IStatus.WARNING, IStatus.ERROR
	 * @param msg - a String representation, may be null
	 * @param e - an Exception, may be null
	 * @return an IStatus for custom handling, will be a MultiStatus if msg != null and e is a CoreException
	 */
	public static IStatus log(int severity, String msg, Throwable e, String pluginId) {
		// At least one of msg and e must be non-null.
		if (msg == null  && e == null) {
			throw new IllegalArgumentException("Message and/or Exception must be provided to log."); //$NON-NLS-1$
		}
		
		IStatus status = null;
		if (e == null) {
			status = new Status(severity, pluginId, IStatus.OK, msg, e);
		} else {
			Throwable t = e;
			// Unwraps a reflective wrapper so the underlying exception decides what kind of status
			// is built.
			if (t instanceof InvocationTargetException) {
				e = ((InvocationTargetException) t).getTargetException();
			}
			if (e instanceof CoreException) {
				if (msg != null) {
					// The severity argument is not used on this path. The MultiStatus takes its
					// severity from the nested CoreException status.
					status = new MultiStatus(pluginId, IStatus.OK, msg, null);
					((MultiStatus) status).add(((CoreException) e).getStatus());
				} else {
					// Without a message, the exception's own status is logged as is, again
					// ignoring severity.
					status = ((CoreException) e).getStatus();
				}
			} else {
				// Falls back to the exception's message, then to toString. For example, a
				// NullPointerException without a message is logged as
				// "java.lang.NullPointerException".
				if (msg == null && e != null && (msg = e.getMessage()) == null) {
					msg = e.toString();
				}
				status = new Status(severity, pluginId, IStatus.OK, msg, e);
			}
		}
		log(status);
		return status;
	}
	
	public Log() {

	}

}

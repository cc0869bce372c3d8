/*
 * Stand-in for the Sysdeo Tomcat Launcher's TomcatBootstrap (com.sysdeo.eclipse.tomcat), which no
 * registry serves. Starts and stops the Tomcat (7 or later layout: bin/bootstrap.jar, lib/) at a
 * Tomcat home in its own JVM, as bin/catalina.sh does; output goes to logs/catalina.out.
 */
package com.sysdeo.eclipse.tomcat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class TomcatBootstrap {

	/** Tomcat JVMs started from here, by Tomcat home. */
	private static final Map<File, Process> RUNNING = new HashMap<File, Process>();

	private final File home;

	public TomcatBootstrap(File home) {
		this.home = home.getAbsoluteFile();
	}

	/**
	 * Starts Tomcat in a new JVM; returns once it is launched (callers poll the port).
	 */
	public void start() throws CoreException {
		synchronized (RUNNING) {
			Process running = RUNNING.get(home);
			if (running != null && running.isAlive()) {
				return;
			}
			File logs = new File(home, "logs");
			logs.mkdirs();
			new File(home, "temp").mkdirs();
			// This stub runs Tomcat as a plain child process, so the Eclipse debugger is not
			// attached to it, unlike the Sysdeo launcher, which starts Tomcat as an Eclipse launch
			// that can be debugged.
			ProcessBuilder pb = new ProcessBuilder(command("start"));
			pb.directory(home);
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logs, "catalina.out")));
			try {
				RUNNING.put(home, pb.start());
			} catch (IOException e) {
				throw error("Unable to start Tomcat at " + home, e);
			}
		}
	}

	/**
	 * Sends Tomcat the shutdown command and waits for a JVM started here to end.
	 */
	public void stop() throws CoreException {
		try {
			Process stop = new ProcessBuilder(command("stop")).directory(home).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			stop.waitFor(30, TimeUnit.SECONDS);
			Process running;
			synchronized (RUNNING) {
				running = RUNNING.remove(home);
			}
			if (running != null && !running.waitFor(30, TimeUnit.SECONDS)) {
				running.destroyForcibly();
			}
		} catch (IOException e) {
			throw error("Unable to stop Tomcat at " + home, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stops every Tomcat started from here.
	 */
	public static void stopAll() throws CoreException {
		List<File> homes;
		synchronized (RUNNING) {
			homes = new ArrayList<File>(RUNNING.keySet());
		}
		for (File home : homes) {
			new TomcatBootstrap(home).stop();
		}
	}

	public void restart() throws CoreException {
		stop();
		start();
	}

	/**
	 * @return TOMCAT_HOME variable classpath entries for the bootstrap jars and the jars in lib/
	 */
	public Collection<IClasspathEntry> getTomcatJars() {
		IPath tomcatHome = new Path(TomcatLauncherPlugin.TOMCAT_HOME_CLASSPATH_VARIABLE);
		List<IClasspathEntry> jars = new ArrayList<IClasspathEntry>();
		jars.add(JavaCore.newVariableEntry(tomcatHome.append("bin/bootstrap.jar"), null, null));
		jars.add(JavaCore.newVariableEntry(tomcatHome.append("bin/tomcat-juli.jar"), null, null));
		String[] libs = new File(home, "lib").list((dir, name) -> name.endsWith(".jar"));
		if (libs != null) {
			Arrays.sort(libs);
			for (String lib : libs) {
				jars.add(JavaCore.newVariableEntry(tomcatHome.append("lib").append(lib), null, null));
			}
		}
		return jars;
	}

	private List<String> command(String action) {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String cp = new File(home, "bin/bootstrap.jar") + File.pathSeparator + new File(home, "bin/tomcat-juli.jar");
		return Arrays.asList(java,
				"-Dcatalina.home=" + home, "-Dcatalina.base=" + home,
				"-Djava.io.tmpdir=" + new File(home, "temp"),
				"-Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager",
				"-Djava.util.logging.config.file=" + new File(home, "conf/logging.properties"),
				"-classpath", cp, "org.apache.catalina.startup.Bootstrap", action);
	}

	private static CoreException error(String message, Exception e) {
		return new CoreException(new Status(IStatus.ERROR, TomcatLauncherPlugin.PLUGIN_ID, message, e));
	}
}

package com.jaltatia.sce.designer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Test harness: starts the designer as assemble.sh lays it out in target/eclipse (same bundles as start.sh) in an
 * Equinox inside the test JVM, with a fresh workspace, no application run. The test classes of one package (the job
 * code) are installed as a bundle that requires the designer's bundles, and their static methods are called by
 * reflection, passing and returning only JDK types. With the workbench, the IDE application runs as start.sh runs it
 * (needs a DISPLAY). One Designer per JVM (surefire forks one JVM per test class); a later start of the same workspace
 * runs in a JVM of its own, as a second start of the designer does ({@link #startAgain}).
 */
public final class Designer implements AutoCloseable {

	/**
	 * This resolves against the working directory at class load; all areas and bundles live under
	 * it.
	 */
	private static final Path TARGET = Paths.get("target").toAbsolutePath();

	/** The package of the job code, and its class for the start's dialogs and licence. */
	private static final String JOBS = "com.jaltatia.sce.designer.jobs";
	private static final String START_JOBS = JOBS + ".StartJobs";

	/** Marks the lines of {@link #main} that carry a result. */
	private static final String RESULT = "start job: ";

	private final Bundle jobs;
	private final Path workspace;
	private final boolean workbench;

	private Designer(Bundle jobs, Path workspace, boolean workbench) {
		this.jobs = jobs;
		this.workspace = workspace;
		this.workbench = workbench;
	}

	/**
	 * @param name names the configuration area and workspace under target/osgi-tests
	 * @param jobsPackage package of the test classes that run inside the platform
	 * @param workbench whether the IDE workbench runs too
	 */
	public static Designer start(String name, String jobsPackage, boolean workbench) throws Exception {
		// The whole area, configuration and workspace alike, is deleted, so every start is fresh.
		delete(area(name));
		return start(name, area(name).resolve("workspace"), jobsPackage, workbench);
	}

	/**
	 * Starts the workbench on a fresh workspace and closes the start's dialogs (licence agreement, evaluation licence
	 * welcome) as the user does.
	 */
	public static Designer startPastLicence(String name) throws Throwable {
		Designer designer = start(name, JOBS, true);
		// Blocks for up to 60 s until the dialogs up to the one named "evaluation license" are
		// closed.
		designer.call(START_JOBS, "dialogsUntil", "evaluation license", 60000L);
		return designer;
	}

	/**
	 * Ends this start (the workbench application stops, which closes the workbench as File > Exit does, then the
	 * platform, whose bundles save their preferences as they stop), then starts again on the same workspace.
	 *
	 * @see #startAgain
	 */
	public List<String> restart(String name, String... startJobs) throws Exception {
		// The platform is closed first, so the second JVM starts on a workspace this one no longer
		// runs.
		close();
		return startAgain(name, workspace, startJobs);
	}

	/**
	 * Starts the workbench on the given workspace in a JVM of its own (an area named name), calls the given methods of
	 * StartJobs there in turn, then ends that start as {@link #restart} does.
	 *
	 * @return the text of each result
	 */
	public static List<String> startAgain(String name, Path workspace, String... startJobs) throws Exception {
		return startAgain(name, workspace, "new", startJobs);
	}

	/**
	 * Starts the installation that the start named name left (its configuration area, with the config.ini there) again
	 * on the given workspace, as File > Restart does, otherwise as {@link #startAgain}.
	 */
	public static List<String> restartAgain(String name, Path workspace, String... startJobs) throws Exception {
		return startAgain(name, workspace, "kept", startJobs);
	}

	private static List<String> startAgain(String name, Path workspace, String installation, String... startJobs) throws Exception {
		// The child uses the same java and class path with main as its entry. Arguments are name,
		// workspace and installation, then the job methods.
		List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Designer.class.getName(), name, workspace.toString(), installation));
		command.addAll(Arrays.asList(startJobs));
		// Errors go straight to this process's stderr. Stdout is read for result lines.
		Process start = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		List<String> results = new ArrayList<String>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(start.getInputStream()))) {
			// Stdout is read to its end before waitFor, so a full pipe cannot block the child.
			for (String line = out.readLine(); line != null; line = out.readLine()) {
				if (line.startsWith(RESULT)) {
					results.add(line.substring(RESULT.length()));
				}
			}
		}
		if (start.waitFor() != 0) {
			// Any non-zero exit throws, carrying the results read so far.
			throw new IllegalStateException("start " + name + " ended with " + start.exitValue() + ": " + results);
		}
		return results;
	}

	/** The JVM of {@link #startAgain}: arguments as there, the installation "new" or "kept" after the workspace. */
	public static void main(String[] args) {
		int status = 0;
		try {
			// With "kept", the area and its config.ini stay and are read again by start.
			if (args[2].equals("new")) {
				delete(area(args[0]));
			}
			try (Designer designer = start(args[0], Paths.get(args[1]), JOBS, true)) {
				for (String method : Arrays.copyOfRange(args, 3, args.length)) {
					// Newlines are replaced so each result stays on one RESULT line, which the
					// parent reads line by line.
					System.out.println(RESULT + String.valueOf(designer.call(START_JOBS, method)).replace('\n', ' '));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			status = 1;
		}
		// the platform's own non-daemon threads outlive it, as at the end of any Eclipse
		System.exit(status);
	}

	/** The folder under target/osgi-tests of the start named name. */
	public static Path area(String name) {
		return TARGET.resolve("osgi-tests").resolve(name);
	}

	private static Designer start(String name, Path workspace, String jobsPackage, boolean workbench) throws Exception {
		// This fails before any bundle starts when the workbench has no display.
		if (workbench && System.getenv("DISPLAY") == null) {
			throw new IllegalStateException("The workbench needs a display: run under Xvfb with DISPLAY set");
		}
		Path area = area(name);
		Properties config = new Properties();
		// assemble.sh's config.ini, then the one of the configuration area (a kept installation's), as the launcher reads it
		for (Path ini : List.of(TARGET.resolve("eclipse/configuration/config.ini"), area.resolve("configuration/config.ini"))) {
			if (Files.exists(ini)) {
				try (InputStream in = Files.newInputStream(ini)) {
					config.load(in);
				}
			}
		}
		Map<String, String> props = new HashMap<String, String>();
		config.stringPropertyNames().forEach(key -> props.put(key, config.getProperty(key)));
		// The properties set here override both ini files.
		props.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
		props.put("osgi.instance.area", workspace.toUri().toString());
		// This keeps the framework up after the application returns; close() shuts it down.
		props.put("osgi.noShutdown", "true");
		// When there is no workbench, no application runs at all.
		props.put("eclipse.ignoreApp", String.valueOf(!workbench));
		props.put("eclipse.consoleLog", "true");
		// as start.sh's `java -jar` (EclipseStarter.main) starts Equinox: no compatibility boot delegation
		props.putIfAbsent("osgi.compatibility.bootdelegation", "false");
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);

		// Each designer bundle is required as optional, so the jobs bundle still resolves when one
		// of them does not. The ";" after each name is matched below.
		String designerBundles = Stream.of(context.getBundles()).map(Bundle::getSymbolicName)
				.filter(bsn -> bsn.startsWith("com.jaltatia.") || bsn.startsWith("com.sysdeo."))
				.map(bsn -> bsn + ";resolution:=optional").collect(Collectors.joining(","));
		Bundle jobs = context.installBundle(jobsBundle(area, jobsPackage,
				"org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.ui,org.eclipse.ui.ide,org.eclipse.ui.navigator,org.eclipse.ui.views,"
				+ "org.eclipse.gef,org.eclipse.draw2d,org.eclipse.jdt.core,org.eclipse.debug.ui," + designerBundles)
				.toUri().toString());
		// All bundles are resolved before any is started.
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle bundle : context.getBundles()) {
			// a designer bundle left unresolved says why here (its classes are then missing in the jobs)
			if (bundle.getState() == Bundle.INSTALLED && designerBundles.contains(bundle.getSymbolicName() + ";")) {
				try {
					// The start is not persisted. Bundles with a lazy activation policy activate
					// only on their first class load.
					bundle.start(Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
				} catch (BundleException e) {
					System.err.println("not resolved: " + e.getMessage());
				}
			}
		}
		jobs.start();
		if (workbench) {
			// EclipseStarter.run blocks while the application lives. The thread is a daemon so it
			// never holds the JVM open.
			Thread app = new Thread(() -> {
				try {
					EclipseStarter.run(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, "workbench");
			app.setDaemon(true);
			app.start();
			// up once its first window is open
			Class<?> ui = jobs.loadClass("org.eclipse.ui.PlatformUI");
			Method windows = jobs.loadClass("org.eclipse.ui.IWorkbench").getMethod("getWorkbenchWindowCount");
			// 600 tries of 100 ms gives up to 60 s. After that it returns without error, window or
			// not.
			for (int i = 0; i < 600; i++) {
				if ((Boolean) ui.getMethod("isWorkbenchRunning").invoke(null)
						&& (Integer) windows.invoke(ui.getMethod("getWorkbench").invoke(null)) > 0) {
					break;
				}
				Thread.sleep(100);
			}
		}
		return new Designer(jobs, workspace, workbench);
	}

	/**
	 * Calls a public static method of a class of the jobs package inside the platform.
	 */
	public Object call(String className, String method, Object... args) throws Throwable {
		// Methods are matched by name and parameter count only; the first match is invoked.
		for (Method m : jobs.loadClass(className).getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					// The job's own exception is rethrown rather than the reflection wrapper.
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(className + "." + method);
	}

	/** Stops the platform, its workbench with it; open editors are closed unsaved first, so that none asks. */
	@Override
	public void close() throws Exception {
		try {
			if (workbench) {
				// Editors exist only with the workbench.
				call(JOBS + ".EditorJobs", "closeEditors");
			}
		} catch (Throwable e) {
			throw new Exception(e);
		} finally {
			// The platform shuts down even if closing the editors fails.
			EclipseStarter.shutdown();
		}
	}

	/** The Tomcat 9 that start.sh gives the designer (scripts/tomcat.sh home), its folder. */
	public static Path tomcatHome() throws Exception {
		Process home = new ProcessBuilder("sh", "../scripts/tomcat.sh", "home").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The script's trimmed stdout is the path. On failure, the message shows whatever it
		// printed.
		Path tomcat = Paths.get(new String(home.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		if (home.waitFor() != 0) {
			throw new IllegalStateException("scripts/tomcat.sh home: " + tomcat);
		}
		return tomcat;
	}

	/** Packs target/test-classes/<package>/** as a bundle requiring the given bundles. */
	private static Path jobsBundle(Path area, String pkg, String requires) throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		// The bundle's symbolic name is the package name.
		main.putValue("Bundle-SymbolicName", pkg);
		main.putValue("Bundle-Version", "1.0.0");
		main.putValue("Require-Bundle", requires);
		// These packages come from the system bundle rather than through Require-Bundle.
		main.putValue("Import-Package", "org.osgi.framework,org.w3c.dom,javax.xml.parsers");
		Path classes = TARGET.resolve("test-classes");
		Path jar = area.resolve(pkg + ".jar");
		Files.createDirectories(area);
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream zip = new JarOutputStream(out, manifest);
				Stream<Path> files = Files.walk(classes.resolve(pkg.replace('.', '/')))) {
			// Entry names are relative to test-classes, so the jar keeps the package path.
			// Backslashes become '/'.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, zip);
			}
		}
		return jar;
	}

	private static void delete(Path dir) throws Exception {
		if (Files.exists(dir)) {
			try (Stream<Path> files = Files.walk(dir)) {
				// Reverse order deletes children before their folders, since a folder must be
				// empty to delete.
				List<Path> all = files.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
				for (Path file : all) {
					Files.delete(file);
				}
			}
		}
	}
}

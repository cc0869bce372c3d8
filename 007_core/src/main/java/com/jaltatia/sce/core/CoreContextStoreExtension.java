/*
 * Prepares Eclipse projects for the runtime by keeping their logging and Tomcat settings current
 * and by filling in their web.xml. updateContext regenerates the runtime logging properties at
 * most once per marker value, gives the Tomcat project a web path if it has none, and refreshes
 * its context. create passes the remembered language to createInitParams, which checks each of
 * four project natures and calls the matching static builder. Each builder loads the project's
 * WebApp model from the workspace controller, adds context parameters through createParam, adds
 * servlet and servlet-mapping pairs, and writes the model back once at the end.
 */
package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.j2ee.IContextStoreExtension;
import com.jaltatia.ade.common.j2ee.webapp.ContextParam;
import com.jaltatia.ade.common.j2ee.webapp.Description;
import com.jaltatia.ade.common.j2ee.webapp.ParamName;
import com.jaltatia.ade.common.j2ee.webapp.ParamValue;
import com.jaltatia.ade.common.j2ee.webapp.Servlet;
import com.jaltatia.ade.common.j2ee.webapp.ServletClass;
import com.jaltatia.ade.common.j2ee.webapp.ServletMapping;
import com.jaltatia.ade.common.j2ee.webapp.ServletName;
import com.jaltatia.ade.common.j2ee.webapp.UrlPattern;
import com.jaltatia.ade.common.j2ee.webapp.WebApp;
import com.jaltatia.sce.core.internal.generators.RuntimeLoggingPropertyFileGenerator;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Has no instance fields, so every method works only on the project and the stores it is given.
 * The static builders can be called without an instance.
 */
public class CoreContextStoreExtension implements IContextStoreExtension,
		IWebXmlUpdater {

	/**
	 * Description stored with the runtime-Platform parameter by the message, data and web
	 * builders. The speech builder writes its own longer list of platforms instead.
	 */
	public static final String RUNTIME_PLATFORMS_DSKTOP_EP_OTHER = "Runtime Platform {Desktop|Experience Portal|Other}";
	/**
	 * Description shared by the runtime-nature parameter of all four builders, whose values are
	 * message, speech, data and web.
	 */
	public static final String RUNTIME_PLATFORM_DESCRIPTION = "Application nature, speech, message, data or web";

	/**
	 * Any exception in the body is logged and swallowed, so callers never see a failure, and every
	 * step after the failing one is skipped for that call.
	 */
	public void updateContext(IProject project)

	{
		try
		{
			// The workspace controller supplies the project's property store here and is used
			// again to write that store back.
			IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
			
	        
			IPropertyStore propStore = wkspaceCtrlr.getProjectPropertyStore(project);
			// A project that lacks this property is treated as older than the current level, so
			// its logging properties are regenerated and the Tomcat context is still updated.
			String updateLevel = propStore.getProperty("sage.general.project.logpropertiesupdated");
			// regenerate the runtime logging properties when they are older than the current level
			if(!"3.0.17x2".equalsIgnoreCase(updateLevel))
			{
				// Generation runs with no progress monitor. If it throws, the marker below is
				// never written, so the next call tries again, and the Tomcat context is not
				// refreshed on this call.
				IProjectFileGenerator gen = new RuntimeLoggingPropertyFileGenerator(project);
				gen.generate(null);
				// The marker is set only after generation succeeds. From then on the string
				// comparison above matches and regeneration is skipped.
				propStore.setProperty("sage.general.project.logpropertiesupdated",
						"3.0.17x2");
				// Writes the changed store back through the controller, again with no progress
				// monitor.
				wkspaceCtrlr.updateProjectPropertyStore(project, propStore, null);
			}
	        // Wraps the Eclipse project in its Tomcat project settings. The web path and context
	        // below are read and written through this object.
	        TomcatProject tomcatProject = TomcatProject.create(project);
	        String path = tomcatProject.getWebPath();
	        // A null or empty web path becomes the project name with a leading slash. For example,
	        // project "Banking" gets "/Banking". The path is saved straight away so it is stored
	        // before the context refresh.
	        if (path == null){
	        	tomcatProject.setWebPath("/" + project.getName());
	        	tomcatProject.saveProperties();
	        } else if (path.length() < 1){
	        	tomcatProject.setWebPath("/" + project.getName());
	        	tomcatProject.saveProperties();
	        }
	        // Runs on every call, whether or not the logging properties were regenerated or the
	        // path was changed.
	        tomcatProject.updateContext();
		}
		catch(Exception e)
		{
			// The plugin id tags the logged entry. No rethrow follows, so the caller carries on as
			// if the update worked.
			Log.logException(e, CorePlugin.getPluginId());
		}
			
	}

	/**
	 * The language comes from the last value stored in the plugin preferences. The VXML version is
	 * passed as null, so speech projects created here always get VXML 2.1. Any exception is
	 * wrapped in one generic CoreException with the original as its cause. This includes the
	 * CoreException that createInitParams throws for a project with none of the known natures.
	 */
	public void create(IProject project, IProgressMonitor monitor)
			throws CoreException {
		try {
			IPreferenceStore store = CorePlugin.getDefault()
					.getPreferenceStore();
			// IPreferenceStore.getString returns the store's default when the key was never set,
			// so a fresh workspace passes that default on as the language.
			String initLanguage = store
					.getString("jaltatia.com.sce.core.lastlanguage");
			createInitParams(project, monitor, initLanguage, null);
		} catch (Exception e) {
			String msg = "Problem creating new initial parameters in web.xml.";
			// The status carries code 0 and the plugin id, so callers can tell this failure apart
			// only by its message and cause.
			throw new CoreException(new Status(IStatus.ERROR, CorePlugin
					.getPluginId(), 0, msg, e));
		}
	}

	/**
	 * Builder for message-flow projects. It adds the start language, platform Desktop, nature
	 * message and the collection separator. It also adds three servlets: default exit, session
	 * termination and admin variable check. The model is written back only on the last line, so an
	 * exception partway through skips the write.
	 */
	public static void createWebXmlFileMessage(IProject project,
			String language, IProgressMonitor monitor) throws Exception {
		IWorkspaceController ctrl = CorePlugin.getDefault()
				.getWorkspaceController();
		WebApp webApp = ctrl.getProjectWebApp(project);
		createParam(webApp, "sage.startlanguage", language,
				"The starting language for the application.");
		createParam(webApp, "runtime-Platform",
				"Desktop",
				RUNTIME_PLATFORMS_DSKTOP_EP_OTHER);

		createParam(webApp, "runtime-nature",
				"message", RUNTIME_PLATFORM_DESCRIPTION);

		// Each servlet gets an id attribute, a name and a class. The mapping that follows repeats
		// the same servlet name, and that exact match is what ties the URL pattern to the servlet.
		// Renaming one side without the other breaks the link.
		Servlet servlet = webApp.addServlet(webApp
				.newObject(Servlet.class));
		servlet.setAttribute("id", "avayadefaultexithandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.DefaultExit");
		ServletMapping servletMapping = webApp
				.addServletMapping(webApp
						.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayadefaultexithandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaDefaultExitHandler");

		// Turns the character into the one-character string "|", the default value for the
		// CollectionSeparator parameter.
		Character c = new Character('|');
		String defaultCollectionSepChar = c.toString();
		createParam(webApp, "CollectionSeparator",
				defaultCollectionSepChar, "Collection Separator Char");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayasessiontermination-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue(
						"com.jaltatia.sce.runtime.JaltatiaSessionTerminationServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayasessiontermination-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaSessionTerminationServlet");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "CheckAdminVariableInfo-servlet");
		servlet.setServletName(webApp
				.newObject(ServletName.class)).setValue(
				"CheckAdminVariableInfoServlet");
		servlet.setServletClass(webApp
				.newObject(ServletClass.class)).setValue(
				"com.jaltatia.sce.runtimecommon.CheckAdminVariableInfo");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id", "CheckAdminVariableInfo-servletmapping");
		servletMapping.setServletName(webApp
				.newObject(ServletName.class)).setValue(
				"CheckAdminVariableInfoServlet");
		servletMapping.setUrlPattern(webApp
				.newObject(UrlPattern.class))
				.setValue("/CheckAdminVariableInfo");

		// Hands the whole modified model back to the controller. Nothing added above reaches the
		// project until this call returns.
		ctrl.updateProjectWebApp(project, webApp, monitor);
	}

	/**
	 * Builder for speech projects. It writes the most parameters and five servlets: disconnect
	 * handler, default exit, session termination, admin variable check, and the two return-error
	 * servlets. The last pair counts as one entry in that list, so the total is six servlet
	 * declarations.
	 */
	public static void createWebXMLSpeech(IProject project,
			IProgressMonitor monitor, String language, VXMLVersion vxmlVersion)
			throws Exception {
		IWorkspaceController ctrl = CorePlugin.getDefault()
				.getWorkspaceController();
		WebApp webApp = ctrl.getProjectWebApp(project);
		createParam(webApp, "sage.startlanguage", language,
				"The starting language for the application.");
		createParam(webApp, "sage.ic.throwexceptions", "true",
				"IC Throw Runtime Exception on Error{true|false}");
		createParam(webApp, "sage.cti.autoinvoke.callinfo", "true",
				"CTI Auto invoke CallInfo upon app start{true|false}");

		// Default recognizer value for runtime-ASR. The description next to it lists the other
		// accepted values.
		String defaultRecog = "Desktop Microsoft Speech SAPI";

		createParam(
				webApp,
				"runtime-ASR",
				defaultRecog,
				"Runtime ASR {SRGS-Literals|SRGS-SISR|Nuance OSR|IBM|...}");

		// String.valueOf(true) yields "true", so SSML generation is on by default.
		createParam(
				webApp,
				"runtime-SSML",
				String.valueOf(true),
				"Runtime SSML Generation {true|false} - \"true\" enables SSML generation, \"false\" disables.");
		createParam(webApp, "runtime-nature",
				"speech", RUNTIME_PLATFORM_DESCRIPTION);
		// A null version falls back to VXML_2_1. Any other value is used as given. create always
		// passes null, so only direct callers of createInitParams can choose another version.
		VXMLVersion vxmlCompat;
		if (vxmlVersion == null) {
			vxmlCompat = VXMLVersion.VXML_2_1;
		} else {
			vxmlCompat = vxmlVersion;
		}

		// Speech projects get a wider platform list in the description than the shared constant,
		// though the default is still Desktop.
		createParam(
				webApp,
				"runtime-Platform",
				"Desktop",
				"Runtime Platform {Desktop|Voice Portal|Experience Portal|Other|IR|MPS}");
		// getWebXmlValue supplies the string stored in web.xml for the chosen version, not the
		// enum constant's name.
		createParam(
				webApp,
				"runtime-VXML-Compatibility",
				vxmlCompat.getWebXmlValue(),
				"2.1 + IVVR, 2.1 Allows VXML 2.1 extensions, 2.0 Uses VXML 2.0 Only");

		// The DTMF default comes from the PlatformSettings enum. Changing that enum's toString
		// would change the value written here.
		createParam(
				webApp,
				"runtime-DTMF-Native",
				PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS.toString(),
				"(NATIVE|LOCAL_SRGS_SISR|LOCAL_SRGS_LITERALS, NATIVE means DTMF Grammars are in native asr format.");

		Character c = new Character('|');
		String defaultCollectionSepChar = c.toString();

		createParam(webApp, "CollectionSeparator",
				defaultCollectionSepChar, "Collection Separator Char");

		// The disconnect handler servlet is added only by this speech builder. None of the other
		// builders declare it.
		Servlet servlet = webApp.addServlet(webApp
				.newObject(Servlet.class));
		servlet.setAttribute("id", "avayadefaultdisconnecthandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultDisconnectHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.DefaultDisconnect");
		ServletMapping servletMapping = webApp
				.addServletMapping(webApp
						.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayadefaultdisconnecthandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultDisconnectHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaDefaultDisconnectHandler");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayadefaultexithandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.DefaultExit");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayadefaultexithandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaDefaultExitHandler");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayasessiontermination-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue(
						"com.jaltatia.sce.runtime.JaltatiaSessionTerminationServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayasessiontermination-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaSessionTerminationServlet");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "CheckAdminVariableInfo-servlet");
		servlet.setServletName(webApp
				.newObject(ServletName.class)).setValue(
				"CheckAdminVariableInfoServlet");
		servlet.setServletClass(webApp
				.newObject(ServletClass.class)).setValue(
				"com.jaltatia.sce.runtimecommon.CheckAdminVariableInfo");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id", "CheckAdminVariableInfo-servletmapping");
		servletMapping.setServletName(webApp
				.newObject(ServletName.class)).setValue(
				"CheckAdminVariableInfoServlet");
		servletMapping.setUrlPattern(webApp
				.newObject(UrlPattern.class))
				.setValue("/CheckAdminVariableInfo");

		// The return-error handler and return-error throw servlets are added by the speech and
		// data builders only. Message and web projects do not get them.
		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayareturnerrorhandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.ReturnErrorHandlerServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayareturnerrorhandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaReturnErrorHandler");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayareturnerrorthrow-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorThrow");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.ReturnErrorThrowServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayareturnerrorthrow-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorThrow");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaReturnErrorThrow");

		// Saves the speech model with every parameter and servlet above in one write.
		ctrl.updateProjectWebApp(project, webApp, monitor);
	}

	/**
	 * Builder for data projects. It matches the message builder's parameters with nature data,
	 * adds the same three servlets, and also adds the two return-error servlets.
	 */
	public static void createWebXmlFileData(IProject project, String language,
			IProgressMonitor monitor) throws Exception {
		IWorkspaceController ctrl = CorePlugin.getDefault()
				.getWorkspaceController();
		WebApp webApp = ctrl.getProjectWebApp(project);
		createParam(webApp, "sage.startlanguage", language,
				"The starting language for the application.");

		createParam(webApp, "runtime-Platform",
				"Desktop",
				RUNTIME_PLATFORMS_DSKTOP_EP_OTHER);
		createParam(webApp, "runtime-nature",
				"data", RUNTIME_PLATFORM_DESCRIPTION);

		Servlet servlet = webApp.addServlet(webApp
				.newObject(Servlet.class));
		servlet.setAttribute("id", "avayadefaultexithandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.DefaultExit");
		ServletMapping servletMapping = webApp
				.addServletMapping(webApp
						.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayadefaultexithandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaDefaultExitHandler");

		Character c = new Character('|');
		String defaultCollectionSepChar = c.toString();

		createParam(webApp, "CollectionSeparator",
				defaultCollectionSepChar, "Collection Separator Char");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayasessiontermination-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue(
						"com.jaltatia.sce.runtime.JaltatiaSessionTerminationServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayasessiontermination-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaSessionTerminationServlet");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "CheckAdminVariableInfo-servlet");
		servlet.setServletName(webApp
				.newObject(ServletName.class)).setValue(
				"CheckAdminVariableInfoServlet");
		servlet.setServletClass(webApp
				.newObject(ServletClass.class)).setValue(
				"com.jaltatia.sce.runtimecommon.CheckAdminVariableInfo");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id", "CheckAdminVariableInfo-servletmapping");
		servletMapping.setServletName(webApp
				.newObject(ServletName.class)).setValue(
				"CheckAdminVariableInfoServlet");
		servletMapping.setUrlPattern(webApp
				.newObject(UrlPattern.class))
				.setValue("/CheckAdminVariableInfo");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayareturnerrorhandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.ReturnErrorHandlerServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayareturnerrorhandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaReturnErrorHandler");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayareturnerrorthrow-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorThrow");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.ReturnErrorThrowServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayareturnerrorthrow-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaReturnErrorThrow");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaReturnErrorThrow");

		// Single write of the data project's model, as in the other builders.
		ctrl.updateProjectWebApp(project, webApp, monitor);
	}

	/**
	 * Builder for web projects. It adds the start language, platform, nature web, the collection
	 * separator and HideSessionIdOnURL. It also adds default exit, an init-app servlet and session
	 * termination. It does not add the admin variable check or the return-error servlets.
	 */
	public static void createWebXmlFileWeb(IProject project, String language,
			IProgressMonitor monitor) throws Exception {
		IWorkspaceController ctrl = CorePlugin.getDefault()
				.getWorkspaceController();
		WebApp webApp = ctrl.getProjectWebApp(project);

		createParam(webApp, "sage.startlanguage", language,
				"The starting language for the application.");

		createParam(webApp, "runtime-Platform",
				"Desktop",
				RUNTIME_PLATFORMS_DSKTOP_EP_OTHER);
		createParam(webApp, "runtime-nature",
				"web",
				RUNTIME_PLATFORM_DESCRIPTION);

		Servlet servlet = webApp.addServlet(webApp
				.newObject(Servlet.class));
		servlet.setAttribute("id", "avayadefaultexithandler-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.DefaultExit");
		ServletMapping servletMapping = webApp
				.addServletMapping(webApp
						.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayadefaultexithandler-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaDefaultExitHandler");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaDefaultExitHandler");

		Character c = new Character('|');
		String defaultCollectionSepChar = c.toString();
		// HideSessionIdOnURL defaults to "false", so the session id stays visible on URLs unless
		// the web.xml is edited.
		String defHideOd = "false";

		createParam(webApp, "CollectionSeparator",
				defaultCollectionSepChar, "Collection Separator Char");
		createParam(webApp, "HideSessionIdOnURL", defHideOd,
				"Set the parameter to true to NOT show the OD Session Id on the URL");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayainitapp-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaInitAppServlet");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue("com.jaltatia.sce.runtime.InitApp");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id", "avayainitapp-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaInitAppServlet");
		// The init-app servlet is mapped to "/InitApp" rather than to a path built from its
		// servlet name, unlike the other mappings in this file.
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/InitApp");

		servlet = webApp.addServlet(webApp.newObject(Servlet.class));
		servlet.setAttribute("id", "avayasessiontermination-servlet");
		servlet.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servlet
				.setServletClass(
						webApp.newObject(ServletClass.class))
				.setValue(
						"com.jaltatia.sce.runtime.JaltatiaSessionTerminationServlet");
		servletMapping = webApp.addServletMapping(webApp
				.newObject(ServletMapping.class));
		servletMapping.setAttribute("id",
				"avayasessiontermination-servletmapping");
		servletMapping.setServletName(
				webApp.newObject(ServletName.class))
				.setValue("JaltatiaSessionTerminationServlet");
		servletMapping.setUrlPattern(
				webApp.newObject(UrlPattern.class)).setValue(
				"/JaltatiaSessionTerminationServlet");

		// Writes the web project's model back through the controller.
		ctrl.updateProjectWebApp(project, webApp, monitor);
	}

	/**
	 * The natures are tested independently, in the order speech, message, data, web, so a project
	 * can match several. For example, a project with both speech and web natures runs the speech
	 * builder and then the web builder. Each loads and saves the model on its own, and both add
	 * entries such as sage.startlanguage and the default exit servlet. An exception from any
	 * builder stops the later ones.
	 */
	public void createInitParams(IProject project, IProgressMonitor monitor,
			String language, VXMLVersion vxmlVersion) throws Exception {
		boolean natureFound = false;
		if (project.hasNature("com.jaltatia.sce.core.speechnature")) {
			createWebXMLSpeech(project, monitor, language, vxmlVersion);
			natureFound = true;
		}
		if (project.hasNature("com.jaltatia.sce.core.messageflownature")) {
			createWebXmlFileMessage(project, language, monitor);
			natureFound = true;
		}
		if (project.hasNature("com.jaltatia.sce.core.datanature")) {
			createWebXmlFileData(project, language, monitor);
			natureFound = true;
		}
		if (project.hasNature("com.jaltatia.sce.core.webnature")) {
			createWebXmlFileWeb(project, language, monitor);
			natureFound = true;
		}
		// Returns as soon as at least one builder ran. Otherwise no builder touched web.xml and
		// the error below is raised.
		if (natureFound) {
			return;
		}

		// This CoreException reaches callers of create only wrapped inside create's own generic
		// error.
		String msg = "Problem parameters in web.xml invalid project nature";
		throw new CoreException(new Status(IStatus.ERROR, CorePlugin
				.getPluginId(), msg));
	}

	/**
	 * Builds one context-param entry from a name, value and description, and appends it to the
	 * model. All four child objects come from the same WebApp through newObject, so they belong to
	 * the model they are added to.
	 */
	private static void createParam(WebApp app, String name, String value,
			String description) throws Exception {
		ContextParam cp = app.newObject(ContextParam.class);
		ParamName paramName = app.newObject(ParamName.class);
		ParamValue paramValue = app.newObject(ParamValue.class);
		Description paramDescription = app
				.newObject(Description.class);
		paramName.setValue(name);
		paramValue.setValue(value);
		paramDescription.setValue(description);
		cp.setParamName(paramName);
		cp.setParamValue(paramValue);
		cp.setDescription(paramDescription);
		// Appends without looking for an existing parameter of the same name. Any deduplication is
		// left to the WebApp model.
		app.addContextParam(cp);
	}
}

/*
 * Upgrades an existing Eclipse project to a newer designer format, one target version per call.
 * Each check on toVersion does one kind of edit. Some edit the project's web.xml model: they fetch
 * a WebApp from the workspace controller, build elements with webApp.newObject, add them, and hand
 * the model back through updateProjectWebApp. Others add or rebuild fields of the "session" or
 * message variables through a variable resource provider, usually between beginTransaction and
 * commit. The rest regenerate compiler settings, change preferences, property-store entries, data
 * files, server libraries or the builder order. Most failures are rethrown as CoreException with
 * ERROR severity; a few steps only log, or return an ERROR or INFO status.
 */
package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.core.resources.IJaltatiaResourceProvider;
import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.core.utils.ItemDestination;
import com.jaltatia.ade.common.core.utils.TomcatUtil;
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
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IProjectFileGenerator;
import com.jaltatia.sce.core.IProjectUpgrade;
import com.jaltatia.sce.core.IWorkspaceController;
import com.jaltatia.sce.core.MessageFlowNature;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.SpeechNature;
import com.jaltatia.sce.core.VXMLVersion;
import com.jaltatia.sce.core.internal.generators.ProjectCompilerSettingPreferenceGenerator;
import com.jaltatia.sce.core.ui.wizards.NewSpeechProject;
import com.jaltatia.sce.core.utils.IPropertyStore;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;
import com.jaltatia.sce.core.variables.ISimpleVariableInfo;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.config.impl.ApplicationConfigurationImpl;
import com.jaltatia.sce.runtimecommon.config.impl.LicenseImpl;
import com.jaltatia.sce.runtimecommon.config.impl.ProxyImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Upgrading existing project
 */
public class ProjectUpgrade implements IProjectUpgrade {

	// legacy web.xml context parameter names
	public static final String PROP_GENERAL_USE_PROXY = "sage.general.project.useproxy";

	/**
	 * Legacy web.xml context parameter. The VERSION_11_09_06 step copies its value into the
	 * runtime proxy configuration and then removes it from web.xml.
	 */
	public static final String PROP_GENERAL_PROXY_HOST = "sage.general.project.proxyhost";

	public static final String PROP_GENERAL_PROXY_PORT = "sage.general.project.proxyport";

	public static final String PROP_GENERAL_IGNORE_HOSTS = "sage.general.project.ignore.hosts";

	public static final String PROP_GENERAL_USE_HTTPS_PROXY = "sage.general.project.useproxy.https";

	/**
	 * The four HTTPS names below are added to web.xml by the VERSION_04_21_06 step. The
	 * VERSION_11_09_06 step later migrates them and removes them again.
	 */
	public static final String PROP_GENERAL_PROXY_HOST_HTTPS = "sage.general.project.proxy.host.https";

	public static final String PROP_GENERAL_PROXY_PORT_HTTPS = "sage.general.project.proxy.port.https";

	public static final String PROP_GENERAL_IGNORE_HOSTS_HTTPS = "sage.general.project.ignore.hosts.https";

	/**
	 * Copied into the license configuration by the VERSION_11_09_06 step only when that
	 * configuration has no license server URL yet; removed from web.xml either way.
	 */
	public static final String PROP_GENERAL_LICENSE_SERVER_HOST = "sage.general.project.licenseserverhosturi";

	// workspace preference keys
	public static final String USE_PROXY = "com.jaltatia.sce.general.useproxy";
	public static final String PROXY_HOST = "com.jaltatia.sce.general.proxyhost";
	public static final String PROXY_PORT = "com.jaltatia.sce.general.proxyport";
	public static final String IGNORE_HOSTS = "com.jaltatia.sce.general.ignore.hosts";
	/**
	 * The four HTTPS keys are read from the plugin preference store in the VERSION_04_21_06 step
	 * to seed the matching web.xml parameters. IGNORE_HOSTS is written by the VERSION_03_31_06
	 * step.
	 */
	public static final String USE_HTTPS_PROXY = "com.jaltatia.sce.general.use.https.proxy";
	public static final String PROXY_HOST_HTTPS = "com.jaltatia.sce.general.proxy.host.https";
	public static final String PROXY_PORT_HTTPS = "com.jaltatia.sce.general.proxy.port.https";
	public static final String IGNORE_HOSTS_HTTPS = "com.jaltatia.sce.general.ignore.hosts.https";
	public static final String LICENSE_SERVER = "com.jaltatia.sce.general.licenseserver";

	/**
	 * Runs the step whose version constant equals toVersion. Steps that delegate to a private
	 * upgradeProject_ method return that method's status directly, which can be OK, INFO (the
	 * change was already present), ERROR, or a MultiStatus. Every other path, including a
	 * toVersion that matches no check, ends at the final return with OK_STATUS. Nature checks
	 * limit many steps to speech or message-flow projects. Monitor progress is reported in small
	 * units per step, so callers should not rely on exact totals.
	 */
	@Override
	public IStatus upgradingProject( IProject project, int toVersion, IProgressMonitor monitor ) throws CoreException {
		// Never reassigned below, so this OK status is what non-delegating steps return.
		IStatus status = Status.OK_STATUS;

		if ( toVersion == VERSION_03_31_06 ) {

			// Only projects carrying the speech nature id get the web.xml change. Other projects
			// pass through this version with no change.
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
				monitor.subTask( "Updating project web.xml file" );
				try {
					IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
					// All edits below are made on this model. They are handed back only by the
					// updateProjectWebApp call near the end of the block, so an exception before
					// that call leaves the project's web.xml as it was.
					WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
					IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
					ContextParam[] params = webApp.getContextParams();
					// Iterates over the array returned by getContextParams. Its length is fixed,
					// so removing params from webApp inside the loop does not shift the indices
					// being visited. Both listed names are removed wherever they occur, including
					// duplicates.
					for ( int i = 0 ; i < params.length ; i++ ) {
						if ( params[i].getParamName().getValue().equals( "runtime-TTS" ) ) {
							webApp.removeContextParam( params[i] );
						}
						else if ( params[i].getParamName().getValue().equals( "sage.general.project.bypassforlocalhost" ) ) {
							webApp.removeContextParam( params[i] );
						}
					}
					monitor.worked( 1 );

					// The new ignore-hosts param is added without looking for an existing one with
					// the same name. A project that already has one ends up with two entries.
					ContextParam cp = webApp.newObject( ContextParam.class );
					ParamName paramName = webApp.newObject( ParamName.class );
					ParamValue paramValue = webApp.newObject( ParamValue.class );
					Description paramDescription = webApp.newObject( Description.class );

					// This literal is the same name as PROP_GENERAL_IGNORE_HOSTS, which the
					// VERSION_11_09_06 step later migrates and removes.
					paramName.setValue( "sage.general.project.ignore.hosts" );
					paramValue.setValue( "localhost" );
					paramDescription.setValue( "Do not use proxy server for addresses begining with" );

					cp.setParamName( paramName );
					cp.setParamValue( paramValue );
					cp.setDescription( paramDescription );

					webApp.addContextParam( cp );
					monitor.worked( 1 );
					// Writes the edited model back. This is the only point where the removals and
					// the addition above take effect on the project.
					ctrl.updateProjectWebApp( project, webApp, monitor );
					monitor.worked( 1 );

					// Runs only after the web.xml write succeeds. If any earlier step throws, the
					// workspace preference keeps its old value.
					CorePlugin.getDefault().getPreferenceStore().setValue( IGNORE_HOSTS, "localhost" );
				}
				catch ( Exception e ) {
					String msg = "Error updating project web.xml file.  Failed to update \"ignore proxy\" list for servers.\nProject update to version: 3";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
				}
			}
		}

		// No nature check here, so every project passes through this step. If the plugin
		// preference store is null, the step is skipped silently and OK is returned.
		if ( toVersion == VERSION_04_21_06 ) {
			/*
			 * Introduces 4 new web.xml context parameters.  Migrate proxy metadata
			 */
			monitor.subTask( "Adding HTTPS proxy settings" );
			IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
			if ( store != null ) {
				String useHttpsProxy = store.getString( USE_HTTPS_PROXY );
				String httpsHost = store.getString( PROXY_HOST_HTTPS );
				String httpsPort = store.getString( PROXY_PORT_HTTPS );
				String ignoreHosts = store.getString( IGNORE_HOSTS_HTTPS );
				try {
					IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
					WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
					IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

					ContextParam cp = webApp.newObject( ContextParam.class );
					ParamName paramName = webApp.newObject( ParamName.class );
					ParamValue paramValue = webApp.newObject( ParamValue.class );
					Description paramDescription = webApp.newObject( Description.class );

					paramName.setValue( PROP_GENERAL_USE_HTTPS_PROXY );
					// Only a null from the store becomes "false"; an empty string is written
					// unchanged. The host, port and ignore-list values below fall back to "" the
					// same way.
					paramValue.setValue( useHttpsProxy == null ? "false" : useHttpsProxy );
					paramDescription.setValue( "Use HTTPS proxy server" );

					cp.setParamName( paramName );
					cp.setParamValue( paramValue );
					cp.setDescription( paramDescription );

					webApp.addContextParam( cp );
					monitor.worked( 1 );

					// Fresh ContextParam, ParamName, ParamValue and Description objects are made
					// for each of the four params. The local variables are reassigned rather than
					// changing the objects already added.
					cp = webApp.newObject( ContextParam.class );
					paramName = webApp.newObject( ParamName.class );
					paramValue = webApp.newObject( ParamValue.class );
					paramDescription = webApp.newObject( Description.class );

					paramName.setValue( PROP_GENERAL_PROXY_HOST_HTTPS );
					paramValue.setValue( httpsHost == null ? "" : httpsHost );
					paramDescription.setValue( "HTTPS proxy server" );

					cp.setParamName( paramName );
					cp.setParamValue( paramValue );
					cp.setDescription( paramDescription );

					webApp.addContextParam( cp );
					monitor.worked( 1 );

					cp = webApp.newObject( ContextParam.class );
					paramName = webApp.newObject( ParamName.class );
					paramValue = webApp.newObject( ParamValue.class );
					paramDescription = webApp.newObject( Description.class );

					paramName.setValue( PROP_GENERAL_PROXY_PORT_HTTPS );
					paramValue.setValue( httpsPort == null ? "" : httpsPort );
					paramDescription.setValue( "HTTPS proxy port" );

					cp.setParamName( paramName );
					cp.setParamValue( paramValue );
					cp.setDescription( paramDescription );

					webApp.addContextParam( cp );
					monitor.worked( 1 );

					cp = webApp.newObject( ContextParam.class );
					paramName = webApp.newObject( ParamName.class );
					paramValue = webApp.newObject( ParamValue.class );
					paramDescription = webApp.newObject( Description.class );

					paramName.setValue( PROP_GENERAL_IGNORE_HOSTS_HTTPS );
					paramValue.setValue( ignoreHosts == null ? "" : ignoreHosts );
					paramDescription.setValue( "HTTPS proxy server ignores these hosts" );

					cp.setParamName( paramName );
					cp.setParamValue( paramValue );
					cp.setDescription( paramDescription );

					webApp.addContextParam( cp );
					monitor.worked( 1 );

					// A single write after all four params are in the model. An exception on any
					// of them means none of the four reach web.xml.
					ctrl.updateProjectWebApp( project, webApp, monitor );
				}
				catch ( Exception e ) {
					String msg = "Error updating project web.xml file.  Failed to update setting for HTTPS Proxy Server.\nProject update to version: 6";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
				}
			}
		}
		// Applies to every project. Failures are logged, not thrown, so the upgrade carries on and
		// this version still reports OK. On success, progress adds up to 100 (90 for generation,
		// 10 for the charset).
		if ( toVersion == VERSION_05_20_06 ) {
			/*
			 * Regenerates compiler settings and sets the project charset to UTF-8
			 */
			monitor.subTask( "Generating runtime properties" );

			try {
				IProjectFileGenerator gen = new ProjectCompilerSettingPreferenceGenerator( project );
				gen.generate( monitor );

				monitor.worked( 90 );

				// Sets the project's default text encoding through the Eclipse resource API. Files
				// with their own explicit encoding keep it.
				project.setDefaultCharset( "UTF-8", monitor );
				monitor.worked( 10 );
			}
			catch ( CoreException e ) {
				Log.logException( e, CorePlugin.getPluginId() );
			}
		}

		// Runs for any project nature. The VERSION_02_13_09 step calls the same helper but only
		// for speech projects.
		if(toVersion == VERSION_10_06_06) {
			replaceFetchAudio(project, monitor);
		}

		if ( toVersion == VERSION_06_09_06 ) {
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {

				monitor.subTask( "Adding session.lasterror field" );

				// The provider is looked up by id and adapted to the write interface. Both are
				// assumed to be present, since neither result is checked for null.
				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
				IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );
				try {
					// Walks the project's variables until it reaches the one named "session". That
					// variable is cast to a complex variable, so it must be one or the cast
					// throws.
					Collection<IJaltatiaResource> variables = provider.getSortedResources( project );
					for ( IJaltatiaResource jaltatiaResource: variables ) {
						IVariableInfo var = jaltatiaResource.getAdapter( IVariableInfo.class );
						if ( var.getName().equals( "session" ) ) {
							IComplexVariableInfo sessionVar = (IComplexVariableInfo) var;
							// The field is added only when missing, so running this step twice
							// does not duplicate it. No transaction is opened here, unlike the
							// later session-field steps.
							if (sessionVar.getFieldAsVariable( "lasterror" ) == null) {
								varProvider.addVariableField( project, "session", "lasterror", "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor );
							}
							// only the session variable needs checking
							break;
						}
					}
					// Reported whether or not a session variable was found or changed.
					monitor.worked( 1 );
				}
				catch ( VariablesException ve ) {
					String msg = "Error updating project.  Failed to add lasterror to session variable\nProject update to version: 10";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, ve ) );
				}
			}
		}

		// Adds sage.ic.throwexceptions = "true" to speech projects. It does not check for an
		// existing param with that name.
		if ( toVersion == VERSION_07_05_06 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			monitor.subTask( "Adding throw IC exceptions" );
			try {
				IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
				WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
				IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

				ContextParam cp = webApp.newObject( ContextParam.class );
				ParamName paramName = webApp.newObject( ParamName.class );
				ParamValue paramValue = webApp.newObject( ParamValue.class );
				Description paramDescription = webApp.newObject( Description.class );

				paramName.setValue( "sage.ic.throwexceptions" );
				paramValue.setValue( "true" );
				paramDescription.setValue( "IC Throw Runtime Exception on Error{true|false}" );

				cp.setParamName( paramName );
				cp.setParamValue( paramValue );
				cp.setDescription( paramDescription );
				webApp.addContextParam( cp );
				monitor.worked( 1 );

				ctrl.updateProjectWebApp( project, webApp, monitor );
				monitor.worked( 1 );
			}
			catch ( Exception e ) {
				String msg = "Error updating project web.xml file.  Failed to update setting for HTTPS Proxy Server.\nProject update to version: 13";
				throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
			}
		}

		// Applies to every project. It moves proxy and license settings out of web.xml into the
		// shared runtime application configuration, then strips all nine legacy names from
		// web.xml.
		if ( toVersion == VERSION_11_09_06 ) {
			monitor.subTask( "Initializing runtimeconfig settings" );
			try {
				IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

				WebApp webApp = ctrl.getProjectWebApp( project );

				// The configuration and its proxy and license parts are cast to their Impl
				// classes. A different runtime type throws ClassCastException, which is wrapped by
				// the catch below.
				ApplicationConfigurationImpl config = ctrl.getConfig();
				ProxyImpl proxy = (ProxyImpl) config.getProxySettings();
				LicenseImpl license = (LicenseImpl) config.getLicenseConfig();

				// An empty license URL is taken to mean the configuration was never set up, so the
				// legacy values are copied into it. If a URL is already present, the configuration
				// is left untouched, though the legacy params are still removed below.
				// getLicenseServerURL must not return null here.
				if ( license.getLicenseServerURL().length() == 0 ) {
					ContextParam cp;
					/**
					 * Assuming license is not set, migrate settings from web.xml
					 */
					cp = webApp.getContextParam( PROP_GENERAL_LICENSE_SERVER_HOST );
					// Each legacy param is copied only if it exists. A missing one leaves the
					// configuration's current value in place.
					if ( cp != null ) {
						String value = cp.getParamValue().getValue();
						license.setLicenseServerURL( value );
					}
					cp = webApp.getContextParam( PROP_GENERAL_USE_PROXY );
					String value;
					// Assigns value inside the condition. Exactly "true" turns the proxy on; any
					// other value turns it off, including "TRUE" or "". A missing param, or one
					// with a null value, changes nothing.
					if ( cp != null && ( value = cp.getParamValue().getValue() ) != null ) {
						if ( value.equals( "true" ) ) {
							proxy.setUsePoxy( true );
						}
						else {
							proxy.setUsePoxy( false );
						}
					}

					cp = webApp.getContextParam( PROP_GENERAL_PROXY_HOST );
					if ( cp != null ) {
						// Host, port and ignore-list values are copied verbatim, empty strings
						// included. The port stays a string.
						String plainValue = cp.getParamValue().getValue();
						proxy.setProxyHost( plainValue );
					}

					cp = webApp.getContextParam( PROP_GENERAL_PROXY_PORT );
					if ( cp != null ) {
						String plainValue = cp.getParamValue().getValue();
						proxy.setProxyPort( plainValue );
					}

					cp = webApp.getContextParam( PROP_GENERAL_IGNORE_HOSTS );
					if ( cp != null ) {
						String plainValue = cp.getParamValue().getValue();
						proxy.setNonProxyHosts( plainValue );
					}

					cp = webApp.getContextParam( PROP_GENERAL_USE_HTTPS_PROXY );
					String plainFlag;
					// Same rule as the HTTP flag: only the exact text "true" enables the HTTPS
					// proxy.
					if ( cp != null && ( plainFlag = cp.getParamValue().getValue() ) != null ) {
						if ( plainFlag.equals( "true" ) ) {
							proxy.setSecureUsePoxy( true );
						}
						else {
							proxy.setSecureUsePoxy( false );
						}
					}

					cp = webApp.getContextParam( PROP_GENERAL_PROXY_HOST_HTTPS );
					if ( cp != null ) {
						String secureValue = cp.getParamValue().getValue();
						proxy.setSecureProxyHost( secureValue );
					}

					cp = webApp.getContextParam( PROP_GENERAL_PROXY_PORT_HTTPS );
					if ( cp != null ) {
						String secureValue = cp.getParamValue().getValue();
						proxy.setSecureProxyPort( secureValue );
					}

					cp = webApp.getContextParam( PROP_GENERAL_IGNORE_HOSTS_HTTPS );
					if ( cp != null ) {
						String secureValue = cp.getParamValue().getValue();
						proxy.setSecureNonProxyHosts( secureValue );
					}

					// The configuration is saved only in this migration branch. When a license URL
					// already existed, nothing is saved and only the web.xml cleanup below runs.
					// Progress then totals 50 instead of 100.
					config.save();
					monitor.worked( 50 );
				}

				// All nine legacy names are removed whether or not migration ran. After this step,
				// web.xml carries no proxy or license settings, and the runtime configuration is
				// the only place they live.
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_USE_PROXY ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_PROXY_HOST ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_PROXY_PORT ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_IGNORE_HOSTS ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_USE_HTTPS_PROXY ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_PROXY_HOST_HTTPS ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_PROXY_PORT_HTTPS ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_IGNORE_HOSTS_HTTPS ) );
				webApp.removeContextParam( webApp.getContextParam( PROP_GENERAL_LICENSE_SERVER_HOST ) );

				monitor.worked( 30 );

				// Persists the removals. If this throws after config.save succeeded, the
				// configuration holds the migrated values while web.xml still has the old params.
				ctrl.updateProjectWebApp( project, webApp, monitor );
				monitor.worked( 20 );

			}
			catch ( Exception e ) {
				String msg = "Error updating project web.xml file.  Failed to remove proxy settings.\nProject update to version: 20";
				throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
			}
		}

		// Creates a top-level complex variable "ddLastException" with the
		// SCE.FIELDS_LAST_EXCEPTION fields and LOCKED_VARIABLE policy. This happens only for
		// speech projects that do not already have a variable of that name.
		if ( toVersion == VERSION_12_08_06 ) {
			// Add "ddLastException" variable
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
				monitor.subTask( "Adding ddLastException variable" );

				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
				IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

				// Presence is tested by name alone. An existing "ddLastException" with different
				// fields is left as it is.
				Collection<String> variableNames = provider.getSortedResourceNames( project );

				if ( !variableNames.contains( "ddLastException" ) ) {
					try {
						varProvider.createComplexVariable( project, "ddLastException", 
								SCE.FIELDS_LAST_EXCEPTION, "com.jaltatia.sce.core", "com.jaltatia.sce.core.lastException", 
								null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor );
					}
					catch ( VariablesException e ) {
						throw new CoreException( new Status( IStatus.ERROR,
								CorePlugin.getPluginId(),
								0, "Error adding \"ddLastException\" project variable.", //$NON-NLS-1$
								e ) );
					}
				}
				// Reported whether or not the variable had to be created.
				monitor.worked( 1 );
			}
		}

		// Applies to every project. It changes the shared server installation rather than the
		// project: it removes four XML library jars from the common lib folder and copies
		// runtimeconfig.war from the plugin bundle into the webapps folder.
		if ( toVersion == VERSION_01_09_07 ) {
			monitor.subTask( "Updating Tomcat libraries" );
			try {
				// The server is stopped only when TomcatUtil.tomcatReady() returns true. Nothing
				// in this step restarts it.
				if ( TomcatUtil.tomcatReady() ) {
					TomcatUtil.stop( monitor );
				}
				// remove the XML library jars from Tomcat's common lib
				TomcatUtil.getTomcatUtil().removeFileFromTomcat( "serializer.jar", ItemDestination.TOMCAT_COMMON_LIB );
				TomcatUtil.getTomcatUtil().removeFileFromTomcat( "xalan.jar", ItemDestination.TOMCAT_COMMON_LIB );
				TomcatUtil.getTomcatUtil().removeFileFromTomcat( "xercesImpl.jar", ItemDestination.TOMCAT_COMMON_LIB );
				TomcatUtil.getTomcatUtil().removeFileFromTomcat( "xml-apis.jar", ItemDestination.TOMCAT_COMMON_LIB );
				monitor.worked( 4 );

				// Names of the files to copy from the bundle's "data" folder. The second and third
				// arguments of copyFileToTomcat are this list and a flag passed as true.
				String[] names = new String[] { "runtimeconfig.war" };

				TomcatUtil.getTomcatUtil().copyFileToTomcat( CorePlugin.getDefault().getBundle(), names, true, "data", ItemDestination.TOMCAT_WEBAPPS );
				monitor.worked( 5 );

			} catch ( Exception e ) {
				String msg = "Error updating tomcat libraries. \nProject update to version: 21";
				throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
			}
		}



		// Adds runtime-VXML-Compatibility = "2.1" only when a param with that name is absent. When
		// it is already there, web.xml is not written at all.
		if ( toVersion == VERSION_06_27_07 ) {
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
				monitor.subTask( "Updating project web.xml file with vxml version" );
				try {
					IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
					WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
					IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
					ContextParam[] params = webApp.getContextParams();
					boolean alreadyThere = false;
					// The scan does not break early. Any number of matches just sets the flag.
					for ( int i = 0 ; i < params.length ; i++ ) {
						if ( params[i].getParamName().getValue().equals( "runtime-VXML-Compatibility" ) ) {
							alreadyThere = true;
						}
					}
					monitor.worked( 1 );

					if ( !alreadyThere ) {
						ContextParam cp = webApp.newObject( ContextParam.class );
						ParamName paramName = webApp.newObject( ParamName.class );
						ParamValue paramValue = webApp.newObject( ParamValue.class );
						Description paramDescription = webApp.newObject( Description.class );

						paramName.setValue( "runtime-VXML-Compatibility" );
						paramValue.setValue( "2.1" );
						// The same description text is set again by the VERSION_11_05_08 and
						// VERSION_02_21_11 steps. Keep the three strings identical.
						paramDescription.setValue( "2.1 + IVVR Allows video extensions, 2.1 Allows VXML 2.1 extensions, 2.0 Uses VXML 2.0 Only" ); 
						cp.setParamName( paramName );
						cp.setParamValue( paramValue );
						cp.setDescription( paramDescription );

						webApp.addContextParam( cp );
						monitor.worked( 1 );
						ctrl.updateProjectWebApp( project, webApp, monitor );
						monitor.worked( 1 );
					}
				}
				catch ( Exception e ) {
					String msg = "Error updating project web.xml file.  Failed to add vxml compatibility.\nProject update to version: 104";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
				}
			}
		}

		// Regenerates only the compiler-setting preferences. As in VERSION_05_20_06, a
		// CoreException is logged and the step still reports OK.
		if ( toVersion == VERSION_07_20_07 ) {
			
			monitor.subTask( "Updating project compiler settings" );

			try {

				IProjectFileGenerator gen = new ProjectCompilerSettingPreferenceGenerator( project );
				gen.generate( monitor );
				monitor.worked( 90 );
			}
			catch ( CoreException e ) {
				Log.logException( e, CorePlugin.getPluginId() );
			}
		}
		
		// Adds the session field "sharedmode" and the top-level complex variable "shareduui" to
		// speech projects, each only if missing, within one variable transaction.
		if ( toVersion == VERSION_08_10_07 ) {
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {

				monitor.subTask( "Adding session.sharedmode" );

				IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
				IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );
				try {
					Collection<IJaltatiaResource> variables = provider.getSortedResources( project );
					// The two flags start from opposite defaults. sharedmode is added only when a
					// session variable is found without that field. shareduui is added unless a
					// variable with that name turns up. A project with no session variable
					// therefore gets shareduui but no sharedmode.
					boolean addSharedmode = false;
					boolean addSharedUUI = true;
					// No break in this loop: it has to visit every variable, because it looks for
					// both the session variable and a separate shareduui variable.
					for ( IJaltatiaResource jaltatiaResource: variables ) {
						IVariableInfo var = jaltatiaResource.getAdapter( IVariableInfo.class );
						if ( var.getName().equals( "session" ) ) {
							IComplexVariableInfo sessionVar = (IComplexVariableInfo) var;
							if (sessionVar.getFieldAsVariable( "sharedmode" ) == null) {

								addSharedmode = true;
							}
						}
						if (var.getName().equals( "shareduui" ) ) {
							// shareduui exists so we need to ignore it.
							addSharedUUI = false;
						}
					}
					// The transaction is opened even when neither flag calls for a change, so
					// commit below may run with nothing pending.
					varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
					if (addSharedmode) {
						varProvider.addVariableField( project, "session", "sharedmode", "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor );
					}
					if (addSharedUUI) {
						varProvider.createComplexVariable( project, "shareduui", SCERT.SHAREDUUI_FIELDS, "com.jaltatia.sce.core", "com.jaltatia.sce.core.shareduui", null, VariableEditPolicy.LOCKED_VARIABLE, null, monitor );						
					} else {
						// Records why shareduui was skipped. No change is made for it.
						Log.logInfoMessage( "Project upgrade was going to add \"shareduui\" variable, however project \"" + project.getName() + "\" the variable.", CorePlugin.getPluginId());						
					}
					varProvider.commit( project, monitor );   // commit transaction
					monitor.worked( 1 );
				}
				catch ( VariablesException ve ) {
					// Undoes any partial addition before rethrowing. It is called even if
					// beginTransaction itself was what failed.
					varProvider.rollback( project );          // roll back transaction
					String msg = "Error updating project.  Failed to add shareduui to session variable\nProject update to version: 10";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, ve ) );
				}
			}
		}

		if ( toVersion == VERSION_10_30_07 ) {
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
				monitor.subTask( "Updating ddlog4j.properties" );
				try {

					monitor.worked( 1 );
				}
				catch ( Exception e ) {
					String msg = "Error updating project.  Failed to update ddlog4j.properteis\nProject update to version: 109";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
				}
			}
		}

		// The speech-nature check is part of the condition. Non-speech projects fall through to
		// the remaining checks and end with OK_STATUS.
		if ( toVersion == VERSION_06_12_08 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			// Add Exit fields
			return upgradeProject_VERSION_06_12_08( project, monitor );
		}

		if ( toVersion == VERSION_04_06_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			// Add Video Session fields
			return upgradeProject_VERSION_04_06_09( project, monitor );
		}

		// Version 208 adds the JaltatiaDefaultDisconnectHandler servlet and its mapping under fixed
		// element ids. It does not check for an existing entry.
		if ( toVersion == VERSION_06_13_08 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			monitor.subTask( "Adding Servlet mapping" );
			try {
				IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

				WebApp webApp = ctrl.getProjectWebApp( project );

				// addServlet and addServletMapping return the element just added. setServletName,
				// setServletClass and setUrlPattern return the child element they were given,
				// which lets each chain end with setValue.
				Servlet servlet = webApp.addServlet( webApp.newObject( Servlet.class ) );
				servlet.setAttribute( "id", "avayadefaultdisconnecthandler-servlet" );
				servlet.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaDefaultDisconnectHandler" );
				servlet.setServletClass( webApp.newObject( ServletClass.class ) ).setValue( "com.jaltatia.sce.runtime.DefaultDisconnect" );

				// The mapping's servlet name must equal the servlet's name set just above, or the
				// URL pattern would point at no servlet.
				ServletMapping servletMapping = webApp.addServletMapping( webApp.newObject( ServletMapping.class ) );
				servletMapping.setAttribute( "id", "avayadefaultdisconnecthandler-servletmapping" );
				servletMapping.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaDefaultDisconnectHandler" );
				servletMapping.setUrlPattern( webApp.newObject( UrlPattern.class ) ).setValue( "/JaltatiaDefaultDisconnectHandler" );

				ctrl.updateProjectWebApp( project, webApp, monitor );
				monitor.worked( 1 );
			}
			catch ( Exception e ) {
				String msg = "Error updating project.  Failed to add servlet mapping\nProject update to version: 109";
				throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
			}
		}

		// Adds session field "mediatype" to speech projects when missing. The pattern matches the
		// sharedmode step: it scans all variables, then adds inside a transaction that is rolled
		// back on VariablesException.
		if ( toVersion == VERSION_10_22_08 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {

			monitor.subTask( "Adding session.mediatype" );

			IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
			IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );
			try {
				Collection<IJaltatiaResource> variables = provider.getSortedResources( project );
				boolean addMediaType = false;
				for ( IJaltatiaResource jaltatiaResource: variables ) {
					IVariableInfo var = jaltatiaResource.getAdapter( IVariableInfo.class );
					if ( var.getName().equals( "session" ) ) {
						IComplexVariableInfo sessionVar = (IComplexVariableInfo) var;
						if (sessionVar.getFieldAsVariable( "mediatype" ) == null) {
							addMediaType = true;
						}
					}
				}

				// Begins and commits even when addMediaType is false, in which case the
				// transaction carries no change.
				varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
				if (addMediaType) {
					varProvider.addVariableField( project, "session", "mediatype", "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor );
				}

				varProvider.commit( project, monitor );   // commit transaction
				monitor.worked( 1 );
			}
			catch ( VariablesException ve ) {
				varProvider.rollback( project );          // roll back transaction
				String msg = "Error updating project.  Failed to add mediatype to session variable\nProject update to version: 210";
				throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, ve ) );
			}
		}

		// Replaces the description of every runtime-VXML-Compatibility param. web.xml is written
		// even when no such param exists.
		if ( toVersion == VERSION_11_05_08 ) {
			if ( project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
				monitor.subTask( "Updating project web.xml file change to vxml version description" );
				try {
					IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
					WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
					IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
					ContextParam[] params = webApp.getContextParams();
					for ( int i = 0 ; i < params.length ; i++ ) {
						if ( params[i].getParamName().getValue().equals( "runtime-VXML-Compatibility" ) ) {
							// A new Description object is built for each match and set on the
							// param, rather than editing the value of the existing description.
							Description paramDescription = webApp.newObject( Description.class );
							paramDescription.setValue( "2.1 + IVVR Allows video extensions, 2.1 Allows VXML 2.1 extensions, 2.0 Uses VXML 2.0 Only" ); 
							params[i].setDescription( paramDescription );
						}
					}

					ctrl.updateProjectWebApp( project, webApp, monitor );
					monitor.worked( 1 );
				}
				catch ( Exception e ) {
					String msg = "Error updating project web.xml file.  Failed to add vxml compatibility.\nProject update to version: 104";
					throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
				}
			}
		}

		// Same helper as the VERSION_10_06_06 step, here limited to speech projects.
		if ( toVersion == VERSION_02_13_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			replaceFetchAudio( project, monitor );
		}

		// From here on, most steps return the helper's status directly. An INFO status saying the
		// fields already exist therefore reaches the caller unchanged.
		if ( toVersion == VERSION_05_19_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) { // Add UCID session field
			return upgradeProject_VERSION_05_19_09( project, monitor );
		}

		if ( toVersion == VERSION_06_05_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) { // Add default exit servlet mapping
			return upgradeProject_VERSION_06_05_09( project, monitor );
		}

		if ( toVersion == VERSION_07_24_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) { // Add exit session fields
			return upgradeProject_VERSION_07_24_09( project, monitor );
		}

		if ( toVersion == VERSION_09_23_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) { // Ensure session fields validate as Transparent
			return upgradeProject_VERSION_09_23_09( project, monitor );
		}

		if ( toVersion == VERSION_10_08_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) { // Add converse data to session
			return upgradeProject_VERSION_10_08_09( project, monitor );
		}

		if ( toVersion == VERSION_12_07_09 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			return upgradeProject_VERSION_12_07_09( project, monitor );
		}

		if ( toVersion == VERSION_11_02_10 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			return upgradeProject_VERSION_11_02_10( project, monitor );
		}

		if ( toVersion == VERSION_02_21_11 && project.hasNature( "com.jaltatia.sce.core.speechnature" ) ) {
			return upgradeProject_VERSION_02_21_11( project, monitor );
		}


		// Runs for speech and message-flow projects. The helper then decides which nature value to
		// write.
		if ( toVersion == VERSION_06_18_12 && (project.hasNature( "com.jaltatia.sce.core.speechnature" ) || project.hasNature( "com.jaltatia.sce.core.messageflownature" ))) {
			return upgradeProject_VERSION_06_18_12( project, monitor );
		}

		// Applies to every project that has a property store. It sets the small and large
		// application icon paths only where the stored value is empty, and saves the store only if
		// something changed.
		if (toVersion == VERSION_07_11_12) {
			try {
				IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
				IPropertyStore propStore = wkspaceCtrlr.getProjectPropertyStore(project);
				if (propStore != null) {
					boolean needsupdate = false;
					// getProperty must return a string for a missing key, since length() is called
					// on the result. Example: iconsm set and iconlg empty means only iconlg is
					// written, needsupdate becomes true, and the store is saved once.
					if (propStore.getProperty("sage.general.project.iconsm").length() == 0) {
						propStore.setProperty("sage.general.project.iconsm", "icons/defaultapplicationsm.gif");	//$NON-NLS-1$ 
						needsupdate = true;
					}
					if (propStore.getProperty("sage.general.project.iconlg").length() == 0) {
						propStore.setProperty("sage.general.project.iconlg", "icons/defaultapplicationlg.gif");	//$NON-NLS-1$ 
						needsupdate = true;
					}
					if (needsupdate) {
						// Passes a null progress monitor, so this save reports no progress.
						wkspaceCtrlr.updateProjectPropertyStore(project, propStore, null);
					}
				}
			} catch (Exception e) {
				String msg = "Error updating project propstore.  Failed to add icon references.\nProject update to version: 404";
				throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
			}
		}

		// Message-flow projects only. The helper makes the message variables' fields transparent.
		if ( toVersion == VERSION_09_13_13 && project.hasNature( "com.jaltatia.sce.core.messageflownature" ) ) { // Ensure message fields validate as Transparent
			return upgradeProject_VERSION_09_13_13( project, monitor );
		}

		if ( toVersion == VERSION_01_15_2015 && project.hasNature("com.jaltatia.sce.core.speechnature") ) {
			// Add Exit Parent id
			return upgradeProject_VERSION_01_15_15(project, monitor);
		}

		if (toVersion == VERSION_10_09_2015 && project.hasNature("com.jaltatia.sce.core.speechnature")){
			return upgradeProject_VERSION_10_09_2015(project,  monitor);
		}

		// Version 417 moves the designer's generating builders before the Java builder, so the Java
		// they write is compiled in the same build.
		if ( toVersion == VERSION_01_04_2016 ) {
			monitor.subTask( "Ordering the project builders" );
			// The two nature checks are independent. A project with both natures goes through
			// addNatureToProject twice, speech first, each time with that nature's BUILDERLIST.
			if ( project.hasNature( SpeechNature.NATURE ) ) {
				SCENature.addNatureToProject( project, SpeechNature.NATURE, SpeechNature.BUILDERLIST );
			}
			if ( project.hasNature( MessageFlowNature.NATURE ) ) {
				SCENature.addNatureToProject( project, MessageFlowNature.NATURE, MessageFlowNature.BUILDERLIST );
			}
		}
		// Also reached when toVersion matches no step, so unknown versions pass silently with OK.
		return status;
	}

	/**
	 * Maps a stored compatibility value of "3.0" to the web.xml value of VXMLVersion.VXML_2_1_IVVR
	 * and keeps any other value. It then resets the description whenever the param exists. web.xml
	 * is written even when the param is missing. The param must have a non-null value and
	 * description, or the NullPointerException is wrapped as a CoreException.
	 */
	private IStatus upgradeProject_VERSION_02_21_11( IProject project, IProgressMonitor monitor ) throws CoreException {
		monitor.subTask( "Updating project web.xml file update vxml version." );
		try {
			IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
			WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
			IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

			ContextParam cp = webApp.getContextParam( "runtime-VXML-Compatibility" );
			if ( cp != null ) {
				String value = cp.getParamValue().getValue();

				if(value.equalsIgnoreCase("3.0")) {
					cp.getParamValue().setValue(VXMLVersion.VXML_2_1_IVVR.getWebXmlValue());
				}
				cp.getDescription().setValue("2.1 + IVVR Allows video extensions, 2.1 Allows VXML 2.1 extensions, 2.0 Uses VXML 2.0 Only");
			}
			ctrl.updateProjectWebApp( project, webApp, monitor );
			monitor.worked( 1 );
		}
		catch ( Exception e ) {
			// This Status constructor carries no explicit code. Severity is ERROR and the project
			// name is included in the message.
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error updating web.xml file.  Project: " + project.getName(), e ) );
		}
		return Status.OK_STATUS;
	}

	/*
	 * Adds servlets and servlet mappings for the return error handler and the return error throw.
	 */
	private IStatus upgradeProject_VERSION_11_02_10( IProject project, IProgressMonitor monitor ) throws CoreException {
		// Both servlets and both mappings are added to the model first, then written back in a
		// single call. An exception at any point leaves web.xml without all four elements.
		monitor.subTask( "Adding Servlet mapping return error handler" );
		try {
			IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

			WebApp webApp = ctrl.getProjectWebApp( project );

			Servlet servlet = webApp.addServlet( webApp.newObject( Servlet.class ) );
			servlet.setAttribute( "id", "avayareturnerrorhandler-servlet" );
			servlet.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaReturnErrorHandler" );
			servlet.setServletClass( webApp.newObject( ServletClass.class ) ).setValue( "com.jaltatia.sce.runtime.ReturnErrorHandlerServlet" );

			ServletMapping servletMapping = webApp.addServletMapping( webApp.newObject( ServletMapping.class ) );
			servletMapping.setAttribute( "id", "avayareturnerrorhandler-servletmapping" );
			servletMapping.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaReturnErrorHandler" );
			servletMapping.setUrlPattern( webApp.newObject( UrlPattern.class ) ).setValue( "/JaltatiaReturnErrorHandler" );

			servlet = webApp.addServlet( webApp.newObject( Servlet.class ) );
			servlet.setAttribute( "id", "avayareturnerrorthrow-servlet" );
			servlet.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaReturnErrorThrow" );
			servlet.setServletClass( webApp.newObject( ServletClass.class ) ).setValue( "com.jaltatia.sce.runtime.ReturnErrorThrowServlet" );

			servletMapping = webApp.addServletMapping( webApp.newObject( ServletMapping.class ) );
			servletMapping.setAttribute( "id", "avayareturnerrorthrow-servletmapping" );
			servletMapping.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaReturnErrorThrow" );
			servletMapping.setUrlPattern( webApp.newObject( UrlPattern.class ) ).setValue( "/JaltatiaReturnErrorThrow" );


			ctrl.updateProjectWebApp( project, webApp, monitor );
			monitor.worked( 1 );
		}
		catch ( Exception e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding servlet mapping default exit.  Project: " + project.getName(), e ) );
		}
		return Status.OK_STATUS;
	}

	/**
	 * Adds the JaltatiaDefaultExitHandler servlet and its /JaltatiaDefaultExitHandler mapping. Both
	 * carry fixed element ids.
	 */
	private IStatus upgradeProject_VERSION_06_05_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		// Written back with one updateProjectWebApp call after the servlet and its mapping are
		// both in the model.
		monitor.subTask( "Adding Servlet mapping default exit" );
		try {
			IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

			WebApp webApp = ctrl.getProjectWebApp( project );

			Servlet servlet = webApp.addServlet( webApp.newObject( Servlet.class ) );
			servlet.setAttribute( "id", "avayadefaultexithandler-servlet" );
			servlet.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaDefaultExitHandler" );
			servlet.setServletClass( webApp.newObject( ServletClass.class ) ).setValue( "com.jaltatia.sce.runtime.DefaultExit" );

			ServletMapping servletMapping = webApp.addServletMapping( webApp.newObject( ServletMapping.class ) );
			servletMapping.setAttribute( "id", "avayadefaultexithandler-servletmapping" );
			servletMapping.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaDefaultExitHandler" );
			servletMapping.setUrlPattern( webApp.newObject( UrlPattern.class ) ).setValue( "/JaltatiaDefaultExitHandler" );

			ctrl.updateProjectWebApp( project, webApp, monitor );
			monitor.worked( 1 );
		}
		catch ( Exception e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding servlet mapping default exit.  Project: " + project.getName(), e ) );
		}
		return Status.OK_STATUS;
	}

	/**
	 * Adds session field "ucid" to a speech project. If the field already exists, it returns an
	 * INFO status without opening a transaction. Otherwise it adds the field inside a transaction
	 * and returns OK.
	 */
	private IStatus upgradeProject_VERSION_05_19_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		// add new ucid field to the session variable
		monitor.subTask( "Adding ucid field to Session variable." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		boolean fieldsExist = false;
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources( project );
		Iterator<IJaltatiaResource> iterator = vars.iterator();
		// Stops at the first variable named "session". If there is none, fieldsExist stays false
		// and the add below is attempted against "session" anyway.
		while ( iterator.hasNext() ) {
			IJaltatiaResource var = iterator.next();
			if ( var.getName().equals( "session" ) ) {
				IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );

				// Uses |= over a single field so the check matches the multi-field helpers below.
				fieldsExist |= sessionVar.getFieldAsVariable( "ucid" ) != null;
				break;
			}
		}

		if ( fieldsExist ) {
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" already has session:ucid field." );
		}

		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			varProvider.addVariableField( project, "session", "ucid", "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor );
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 );
		}
		catch ( VariablesException e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding ucid field to session variable.  Project: " + project.getName(), e ) );
		}

		return Status.OK_STATUS;
	}

	/**
	 * Replaces data/ddfetchAudio.wav in the project with the copy made by
	 * NewSpeechProject.copyFetchAudio from this plugin. Progress is split 50/50 between removal
	 * and copy.
	 */
	private void replaceFetchAudio( IProject project, IProgressMonitor monitor ) throws CoreException {
		monitor.subTask( "Replacing fetchaudio file" );
		IFolder dataFolder = project.getFolder( "data" );
		IFile f = dataFolder.getFile( "ddfetchAudio.wav" );
		if ( f.exists() ) {
			// force=true makes Eclipse delete the file even if the workspace copy is out of sync
			// with the file system.
			f.delete( true, monitor );
		}
		monitor.worked( 50 );
		NewSpeechProject.copyFetchAudio( project, CorePlugin.getDefault(), monitor );
		monitor.worked( 50 );
	}
	
	/**
	 * Adds exitCustomerId, exitPreferredPath and exitTopic as settable transparent session fields,
	 * all in one transaction.
	 */
	private IStatus upgradeProject_VERSION_07_24_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		// add new exit fields to the session variable
		monitor.subTask( "Adding exit custid, preferred path, and topic fields to Session variable." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		boolean fieldsExist = false;
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources( project );
		Iterator<IJaltatiaResource> iterator = vars.iterator();
		final String[] NEW_FIELDS = new String[] {"exitCustomerId", "exitPreferredPath", "exitTopic"};
		
		while ( iterator.hasNext() ) {
			IJaltatiaResource var = iterator.next();
			if ( var.getName().equals( "session" ) ) {
				IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );
				
				// fieldsExist becomes true if any one of the three fields is present. Example: a
				// session that already has exitTopic but not the other two gets none of them
				// added, and the call returns INFO.
				for ( String fieldName : NEW_FIELDS ) {
					fieldsExist |= sessionVar.getFieldAsVariable(fieldName) != null;
				}
				break;
			}
		}

		if ( fieldsExist ) {
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" already has new exit session fields." );
		}

		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			for ( String field : NEW_FIELDS ) {
				// LOCKED_TRANSPARENT_SETTABLE_VARIABLE here, while the video and converse fields
				// use LOCKED_TRANSPARENT_VARIABLE.
				varProvider.addVariableField( project, "session", field, "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_SETTABLE_VARIABLE, null, monitor );
			}
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 );
		}
		catch ( VariablesException e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding new exit fields to session variable.  Project: " + project.getName(), e ) );
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Adds exitReason, exitInfo1 and exitInfo2 as settable transparent session fields. Like the
	 * other multi-field helpers, it skips all three if any one already exists.
	 */
	private IStatus upgradeProject_VERSION_06_12_08( IProject project, IProgressMonitor monitor ) throws CoreException {
		// add exit reason fields to the session variable
		monitor.subTask( "Adding exit reason fields to Session variable." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		boolean fieldsExist = false;
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources( project );
		Iterator<IJaltatiaResource> iterator = vars.iterator();
		final String[] NEW_FIELDS = new String[] {"exitReason", "exitInfo1", "exitInfo2"};
		
		while ( iterator.hasNext() ) {
			IJaltatiaResource var = iterator.next();
			if ( var.getName().equals( "session" ) ) {
				IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );
				
				for ( String fieldName : NEW_FIELDS ) {
					fieldsExist |= sessionVar.getFieldAsVariable(fieldName) != null;
				}
				break;
			}
		}

		if ( fieldsExist ) {
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" already has exitReason session fields." );
		}

		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			for ( String field : NEW_FIELDS ) {
				varProvider.addVariableField( project, "session", field, "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_SETTABLE_VARIABLE, null, monitor );
			}
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 );
		}
		catch ( VariablesException e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding exit reason fields to session variable.  Project: " + project.getName(), e ) );
		}

		return Status.OK_STATUS;
	}

	/**
	 * Adds nine video fields to the session variable with LOCKED_TRANSPARENT_VARIABLE. If any one
	 * of the nine already exists, none are added and INFO is returned.
	 */
	private IStatus upgradeProject_VERSION_04_06_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		// add new video fields to the session variable
		monitor.subTask( "Adding Video variables to Session variable." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		boolean fieldsExist = false;
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources( project );
		Iterator<IJaltatiaResource> iterator = vars.iterator();
		final String[] NEW_FIELDS = new String[] {"videobitrate", "videocodec", "videoenabled", "videofarfmtp", "videoformat", "videofps", "videoheight", "videonearfmtp", "videowidth" };
		
		while ( iterator.hasNext() ) {
			IJaltatiaResource var = iterator.next();
			if ( var.getName().equals( "session" ) ) {
				IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );
				
				for ( String fieldName : NEW_FIELDS ) {
					fieldsExist |= sessionVar.getFieldAsVariable(fieldName) != null;
				}
				break;
			}
		}

		if ( fieldsExist ) {
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" already has video session fields." );
		}

		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			for ( String field : NEW_FIELDS ) {
				varProvider.addVariableField( project, "session", field, "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor );
			}
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 );
		}
		catch ( VariablesException e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding video fields to session variable.  Project: " + project.getName(), e ) );
		}

		return Status.OK_STATUS;
	}

	/**
	 * Uses the "silentvariables" provider. It finds the session variable and collects every field
	 * whose "opaque" edit policy is true. Each collected field is then deleted and re-added with
	 * the same policies, but with "opaque" set to false. Failures are returned as an ERROR status
	 * instead of thrown; a missing session variable throws.
	 */
	private IStatus upgradeProject_VERSION_09_23_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		monitor.subTask( "Validating session variable transparency." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.silentvariables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		Collection<IJaltatiaResource> variables = varProvider.getSortedResources( project );
		for ( IJaltatiaResource var : variables ) {
			if ( !var.getName().equals( "session" ) )
				continue;

			IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );

			// Each field name is looked up again as a variable, so its edit policies can be read.
			String[] fieldNames = sessionVar.getFieldNames();
			List<IVariableInfo> fixThese = new LinkedList<IVariableInfo>();

			for ( String fieldName : fieldNames ) {
				IVariableInfo field = sessionVar.getFieldAsVariable( fieldName );
				if ( field.getEditPolicyValue( "opaque" ) )
					fixThese.add( field );
			}

			// Nothing opaque means nothing to change. Full progress is reported and INFO is
			// returned without opening a transaction.
			if ( fixThese.isEmpty() ) {
				monitor.worked( 100 );
				return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" does not have any session variables with incorrect transparency settings." );
			}

			IStatus[] status = new IStatus[fixThese.size()];
			int idx = 0;

			// Progress per field. Example: 3 collected fields give 33 per field, and the 100 % 3 =
			// 1 reported after commit brings the total to 100.
			int work = 100 / fixThese.size();
			try {
				varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
				for ( IVariableInfo field : fixThese ) {
					// Checked only when assertions are enabled; otherwise the adapter call below
					// is relied on.
					assert ( field.isSimple() );

					ISimpleVariableInfo simple = field.getAdapter( ISimpleVariableInfo.class );

					Collection<String> names = simple.getEditPolicyNames();
					// Sized to the field's existing policy names and filled in the order
					// getEditPolicyNames yields them. Every value is copied except "opaque", which
					// is forced to false.
					VariableEditPolicy[] policies = new VariableEditPolicy[names.size()];
					int epIdx = 0;
					boolean fixed = false;

					for ( String epName : names ) {
						if ( epName.equals( "opaque" ) ) {
							policies[epIdx++] = new VariableEditPolicy( epName, false );
							fixed = true;
						}
						else {
							policies[epIdx++] = new VariableEditPolicy( epName, simple.getEditPolicyValue( epName ) );
						}
					}
					// Prepends an opaque=false entry when the field had no "opaque" policy name.
					// Example: names [a, b] become [opaque=false, a, b].
					if ( !fixed ) {
						// add the new policy setting and grow array
						VariableEditPolicy[] old = policies;
						policies = new VariableEditPolicy[old.length + 1];
						policies[0] = new VariableEditPolicy( "opaque", false );
						System.arraycopy( old, 0, policies, 1, old.length );
					}

					// The field is deleted and re-added under "session" with the rebuilt policies.
					// VariableName.getFieldName supplies the field part of the stored name. Both
					// calls are inside the transaction, so a failure rolls back the deletion too.
					varProvider.deleteVariable( project, field.getName(), "com.jaltatia.sce.core", monitor );
					varProvider.addVariableField( project, "session", VariableName.getFieldName( field.getName() ), "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, policies, null, monitor );

					// One INFO entry per changed field. idx ends at the collected count, so the
					// status array is always full when the MultiStatus is built.
					status[idx++] = new Status( IStatus.INFO, CorePlugin.getPluginId(), "Successfully corrected transparency on \"" + field.getName() + "\"." );
					monitor.worked( work );
				}
				varProvider.commit( project, monitor ); // commit transaction
				monitor.worked( 100 % fixThese.size() );
			}
			catch ( VariablesException e ) {
				// The transaction is rolled back and the error is returned rather than thrown,
				// leaving it to the caller how to report that manual steps may be needed.
				varProvider.rollback( project );
				String msg = "Error updating project \"" + project.getName() + "\". " +
						"One or more session variables are not transparent " +
						"which may be problematic for modules.  This update may require manual steps to resolve.";
				return new Status( IStatus.ERROR, CorePlugin.getPluginId(), msg, e );
			}

			// The second MultiStatus argument is the status code, not the severity. The severity
			// comes from the children, so this result has INFO severity.
			return new MultiStatus( CorePlugin.getPluginId(), IStatus.OK, status, "Updated session field transparency settings.", null );
		}

		// Reached only when no variable named "session" was found.
		throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "No changes to session variable made; session variable not found!  Project: " + project.getName() ) );
	}

	/**
	 * Adds conversefirst and conversesecond to the session variable in one transaction. If either
	 * already exists, neither is added and INFO is returned.
	 */
	private IStatus upgradeProject_VERSION_10_08_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		// add converse data fields to the session variable
		monitor.subTask( "Adding converse data fields to Session variable." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		boolean fieldsExist = false;
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources( project );
		Iterator<IJaltatiaResource> iterator = vars.iterator();
		final String[] NEW_FIELDS = new String[] {"conversefirst", "conversesecond"};
		
		while ( iterator.hasNext() ) {
			IJaltatiaResource var = iterator.next();
			if ( var.getName().equals( "session" ) ) {
				IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );
				
				for ( String fieldName : NEW_FIELDS ) {
					fieldsExist |= sessionVar.getFieldAsVariable(fieldName) != null;
				}
				break;
			}
		}

		if ( fieldsExist ) {
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" already has converse data fields." );
		}

		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			for ( String field : NEW_FIELDS ) {
				varProvider.addVariableField( project, "session", field, "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor );
			}
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 );
		}
		catch ( VariablesException e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding converse data to session variable.  Project: " + project.getName(), e ) );
		}

		return Status.OK_STATUS;
	}

	/**
	 * Adds the JaltatiaSessionTerminationServlet servlet and its mapping under fixed element ids. It
	 * does not check for existing entries.
	 */
	private IStatus upgradeProject_VERSION_12_07_09( IProject project, IProgressMonitor monitor ) throws CoreException {
		// Adds the servlet and its mapping to the model, then writes web.xml once.
		monitor.subTask( "Adding Servlet mapping session termination url exit" );
		try {
			IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

			WebApp webApp = ctrl.getProjectWebApp( project );

			Servlet servlet = webApp.addServlet( webApp.newObject( Servlet.class ) );
			servlet.setAttribute( "id", "avayasessiontermination-servlet" );
			servlet.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaSessionTerminationServlet" );
			servlet.setServletClass( webApp.newObject( ServletClass.class ) ).setValue( "com.jaltatia.sce.runtime.JaltatiaSessionTerminationServlet" );

			ServletMapping servletMapping = webApp.addServletMapping( webApp.newObject( ServletMapping.class ) );
			servletMapping.setAttribute( "id", "avayasessiontermination-servletmapping" );
			servletMapping.setServletName( webApp.newObject( ServletName.class ) ).setValue( "JaltatiaSessionTerminationServlet" );
			servletMapping.setUrlPattern( webApp.newObject( UrlPattern.class ) ).setValue( "/JaltatiaSessionTerminationServlet" );

			ctrl.updateProjectWebApp( project, webApp, monitor );
			monitor.worked( 1 );
		}
		catch ( Exception e ) {
			throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), "Error adding servlet mapping session termination url exit.  Project: " + project.getName(), e ) );
		}
		return Status.OK_STATUS;
	}

	/**
	 * Adds a runtime-nature context param whose value depends on the project's natures. The checks
	 * run in order and a later match overwrites an earlier one, so web beats message and message
	 * beats speech. Example: a project with both speech and message natures gets "message". With
	 * none of the three natures, the value stays "bad nature".
	 */
	private IStatus upgradeProject_VERSION_06_18_12( IProject project, IProgressMonitor monitor ) throws CoreException {
		monitor.subTask( "Adding default messagetype" );
		try {
			IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
			WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
			IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();

			String value = "bad nature";
			if(project.hasNature( "com.jaltatia.sce.core.speechnature" ))
				value = "speech";
			if(project.hasNature( "com.jaltatia.sce.core.messageflownature" ))
				value = "message";
			if(project.hasNature( "com.jaltatia.sce.core.webnature" ))
				value = "web";

			ContextParam cp = webApp.newObject( ContextParam.class );
			ParamName paramName = webApp.newObject( ParamName.class );
			ParamValue paramValue = webApp.newObject( ParamValue.class );
			Description paramDescription = webApp.newObject( Description.class );

			paramName.setValue( "runtime-nature" );
			paramValue.setValue( value );
			paramDescription.setValue( "Application nature, speech or message" );

			cp.setParamName( paramName );
			cp.setParamValue( paramValue );
			cp.setDescription( paramDescription );
			webApp.addContextParam( cp );
			monitor.worked( 1 );

			ctrl.updateProjectWebApp( project, webApp, monitor );
			monitor.worked( 1 );
		}
		catch ( Exception e ) {
			String msg = "Error updating project web.xml file.  Failed to update setting for HTTPS Proxy Server.\nProject update to version: 13";
			throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
		}
		return Status.OK_STATUS;
	}

	
	/**
	 * Makes message variables transparent, using the "silentvariables" provider. Fields of the
	 * complex "message" and "messageHeaders" variables are collected when their "opaque" policy is
	 * true, and so is the simple "messageAttachments" variable itself. Each collected entry is
	 * then rebuilt inside one transaction. Failures return an ERROR status after rollback.
	 */
	private IStatus upgradeProject_VERSION_09_13_13( IProject project, IProgressMonitor monitor ) throws CoreException {
		monitor.subTask( "Validating message variable transparency." );
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.silentvariables" );
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		Collection<IJaltatiaResource> variables = varProvider.getSortedResources( project );

		// Maps each collected variable or field to the name of its parent ("message" or
		// "messageHeaders"), or to "messageAttachments" for that variable. HashMap gives no
		// defined iteration order, so the rebuilds below run in no set sequence.
		Map<IVariableInfo,String> fixThese = new HashMap<IVariableInfo,String>();

		for ( IJaltatiaResource var : variables ) {
			String varName = var.getName();
			// Every other variable is skipped. "messageAttachments" is checked as a simple
			// variable, not as a complex one.
			if ( !varName.equals( "message" ) && !varName.equals( "messageHeaders" ) ) {
				// check to see if silent variables messageattachments is present
				if(varName.equals( "messageAttachments" )) {
					ISimpleVariableInfo sVar = var.getAdapter( ISimpleVariableInfo.class );
					if(sVar.getEditPolicyValue( "opaque" )) {
						fixThese.put(sVar, varName);
					}
				}
				continue;
			}
			//message
			IComplexVariableInfo cVar = var.getAdapter( IComplexVariableInfo.class );
			String[] fieldNames = cVar.getFieldNames();
			for ( String fieldName : fieldNames ) {
				IVariableInfo field = cVar.getFieldAsVariable( fieldName );
				if ( field.getEditPolicyValue( "opaque" ) ){
					fixThese.put(field, varName); 
				}
			}
		}

		if ( fixThese.isEmpty() ) {
			monitor.worked( 100 );
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" does not have any message variables with incorrect transparency settings." );
		}

		IStatus[] status = new IStatus[fixThese.size()];
		int idx = 0;

		// Same progress split as the session step. Example: 7 entries give 14 each, plus 100 % 7 =
		// 2 after commit, for a total of 100.
		int work = 100 / fixThese.size();
		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			Set<IVariableInfo> kSet = fixThese.keySet();
			for ( IVariableInfo field : kSet ) {
				ISimpleVariableInfo simple = field.getAdapter( ISimpleVariableInfo.class );

				Collection<String> names = simple.getEditPolicyNames();
				VariableEditPolicy[] policies = new VariableEditPolicy[names.size()];
				int epIdx = 0;
				boolean fixed = false;

				// Policies are rebuilt exactly as in the session step: "opaque" is forced to
				// false, other values are copied, and opaque=false is prepended when the name was
				// missing.
				for ( String epName : names ) {
					if ( epName.equals( "opaque" ) ) {
						policies[epIdx++] = new VariableEditPolicy( epName, false );
						fixed = true;
					}
					else {
						policies[epIdx++] = new VariableEditPolicy( epName, simple.getEditPolicyValue( epName ) );
					}
				}
				if ( !fixed ) {
					// add the new policy setting and grow array
					VariableEditPolicy[] old = policies;
					policies = new VariableEditPolicy[old.length + 1];
					policies[0] = new VariableEditPolicy( "opaque", false );
					System.arraycopy( old, 0, policies, 1, old.length );
				}

				varProvider.deleteVariable( project, field.getName(), "com.jaltatia.sce.core", monitor );
				// The parent name decides how the entry comes back. Fields are re-added under
				// "message" or "messageHeaders" with the rebuilt policies. "messageAttachments" is
				// recreated as a simple variable with LOCKED_TRANSPARENT_VARIABLE, so the rebuilt
				// array is not used for it.
				String vName = fixThese.get( field );
				if(!vName.equals( "messageAttachments" )) {
					varProvider.addVariableField( project, vName, VariableName.getFieldName( field.getName() ), "com.jaltatia.sce.core", "com.jaltatia.sce.core.message", null, policies, null, monitor );
				} else {
					// replace message attachments as a simple variable
					varProvider.createSimpleVariable(project, "messageAttachments", "com.jaltatia.sce.core", "com.jaltatia.sce.core.message", null, VariableEditPolicy.LOCKED_TRANSPARENT_VARIABLE, null, monitor);
				}

				status[idx++] = new Status( IStatus.INFO, CorePlugin.getPluginId(), "Successfully corrected transparency on \"" + field.getName() + "\"." );
				monitor.worked( work );
			}
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 % fixThese.size() );
		}
		catch ( VariablesException e ) {
			varProvider.rollback( project );
			String msg = "Error updating project \"" + project.getName() + "\". " +
					"One or more session variables are not transparent " +
					"which may be problematic for modules.  This update may require manual steps to resolve.";
			// Returned rather than thrown, after rollback, as in the session transparency step.
			return new Status( IStatus.ERROR, CorePlugin.getPluginId(), msg, e );
		}

		// As above, IStatus.OK is the code argument; the severity comes from the INFO children.
		return new MultiStatus( CorePlugin.getPluginId(), IStatus.OK, status, "Updated session field transparency settings.", null );

	}
	
	/**
	 * Upgrades project to version 412
	 * @param project Speech Project
	 * @param monitor Progress monitor
	 * @return Progress status
	 * @throws CoreException 
	 */
	private IStatus upgradeProject_VERSION_01_15_15( IProject project, IProgressMonitor monitor ) throws CoreException {
		// add exit parent id field
		monitor.subTask( "Adding exit parentid to Session variable." ); //$NON-NLS-1$
		IJaltatiaResourceProvider provider = ResourceProviders.getProviderById( "com.jaltatia.sce.variables" ); //$NON-NLS-1$
		IVariableResourceProvider varProvider = provider.getAdapter( IVariableResourceProvider.class );

		// Single-entry list, kept in the same shape as the multi-field helpers. The field is added
		// as settable and transparent only when the session variable does not already have it.
		boolean fieldsExist = false;
		Collection<IJaltatiaResource> vars = varProvider.getSortedResources( project );
		final String[] NEW_FIELDS = new String[] {"exitParentId"};
		
		for(IJaltatiaResource var: vars){
			if ( var.getName().equals( "session" ) ) {
				IComplexVariableInfo sessionVar = var.getAdapter( IComplexVariableInfo.class );
				for ( String fieldName : NEW_FIELDS ) {
					fieldsExist |= sessionVar.getFieldAsVariable(fieldName) != null;
				}
				break;
			}
		}
		if ( fieldsExist ) {
			return new Status( IStatus.INFO, CorePlugin.getPluginId(), "Project \"" + project.getName() + "\" already has exit parent id field." ); //$NON-NLS-1$  //$NON-NLS-2$
		}

		try {
			varProvider.beginTransaction( project, "com.jaltatia.sce.core" );   // begin transaction
			for ( String field : NEW_FIELDS ) {
				varProvider.addVariableField( project, "session", field, "com.jaltatia.sce.core", "com.jaltatia.sce.core.session", null, VariableEditPolicy.LOCKED_TRANSPARENT_SETTABLE_VARIABLE, null, monitor );
			}
			varProvider.commit( project, monitor ); // commit transaction
			monitor.worked( 100 );
		}
		catch ( VariablesException e ) {
			throw new CoreException( new Status( Status.ERROR, CorePlugin.getPluginId(), "Error adding exit parent id to session variable.  Project: " + project.getName(), e ) ); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Upgrades project to version 415
	 * @param project Speech Project
	 * @param monitor Progress monitor
	 * @return Progress status
	 * @throws CoreException
	 */
	private IStatus upgradeProject_VERSION_10_09_2015( IProject project, IProgressMonitor monitor ) throws CoreException {
		monitor.subTask( "Adding HTML Mode to web.xml file." );
		try {
			IWorkspaceController wkspaceCtrlr = CorePlugin.getDefault().getWorkspaceController();
			WebApp webApp = wkspaceCtrlr.getProjectWebApp( project );
			IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
			webApp.getContextParams();

			// Adds allow-html-mode = "false" to a speech project's web.xml without checking for an
			// existing param of that name.
			ContextParam cp = webApp.newObject( ContextParam.class );
			ParamName paramName = webApp.newObject( ParamName.class );
			ParamValue paramValue = webApp.newObject( ParamValue.class );
			Description paramDescription = webApp.newObject( Description.class );

			paramName.setValue( "allow-html-mode" );
			paramValue.setValue( "false" );
			paramDescription.setValue( "Allows html mode in speech applications." ); //$NON-NLS-1$ 

			cp.setParamName( paramName );
			cp.setParamValue( paramValue );
			cp.setDescription( paramDescription );

				webApp.addContextParam( cp );
				monitor.worked( 1 );
				// Single write of the model after the param is added. An exception is wrapped with
				// a message naming this step.
				ctrl.updateProjectWebApp( project, webApp, monitor );
				monitor.worked( 1 );
		
		}
		catch ( Exception e ) {
			String msg = "Error updating project web.xml file.  Failed to update allow html.\nProject update to version: 415";
			throw new CoreException( new Status( IStatus.ERROR, CorePlugin.getPluginId(), 0, msg, e ) );
		}
		return Status.OK_STATUS;
	}
}

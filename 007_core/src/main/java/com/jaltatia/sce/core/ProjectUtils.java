package com.jaltatia.sce.core;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * A utility class with various utility methods.
 *
 */
public class ProjectUtils {
    
    /**
     * Refreshes the current navigator view.
     */
    public static void refreshNavigatorView() {
        final IWorkbench workbench = CorePlugin.getDefault().getWorkbench();
        final IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IViewPart part = pages[j].findView(IPageLayout.ID_PROJECT_EXPLORER);
                if (part instanceof CommonNavigator && ((CommonNavigator) part).getCommonViewer() != null) {
                    ((CommonNavigator) part).getCommonViewer().refresh();
                }
            }
        }
    }
    
    /**
     * Configures the JVM proxy settings from the workspace configuration.
     * 
     * @throws Exception
     */
    public static void configureProxiesForUrl(IProject project, String host) throws Exception {

    	IWorkspaceController ctrl = CorePlugin.getDefault().getWorkspaceController();
        
        IApplicationConfiguration config = ctrl.getConfig();
        IProxySettings proxy = config.getProxySettings();

        setupProxy(proxy.useProxy(), proxy.getNonProxyHosts(), proxy.getProxyHost(), proxy.getProxyPort(), "http");
        setupProxy(proxy.useProxySecure(), proxy.getSecureNonProxyHosts(), proxy.getSecureProxyHost(), proxy.getSecureProxyPort(), "https");
    }
    
    /**
     * Sets or clears the JVM proxy system properties for the given protocol.
     */
    private static void setupProxy(boolean useProxy, String ignoreHosts, String proxyHost, String proxyPort, String protocol) {
        
        //Do the ignore hosts replacement
        ignoreHosts = ignoreHosts.replace(';',' ');
        ignoreHosts = ignoreHosts.replace(',',' ');
        
        StringTokenizer tokenizer = new StringTokenizer(ignoreHosts, " ");
        String ignoreHostsStr = null;        
        while (tokenizer.hasMoreTokens()) {
            if (ignoreHostsStr == null) {
                ignoreHostsStr = tokenizer.nextToken();
            } else {
                ignoreHostsStr = ignoreHostsStr + "|" + tokenizer.nextToken();
            }
        }
        
        // An empty host list sets nonProxyHosts to an empty string rather than leaving an earlier
        // value.
        if (useProxy) {
            System.setProperty(protocol + ".proxyHost", proxyHost);
            System.setProperty(protocol + ".proxyPort", proxyPort);
            System.setProperty(protocol + ".nonProxyHosts", ignoreHostsStr != null ? ignoreHostsStr : "");
        } else {
            // When disabled, nonProxyHosts is left as it was; only host and port are removed.
            Properties props = System.getProperties();
            props.remove(protocol + ".proxyHost");
            props.remove(protocol + ".proxyPort");
        }
    }
    
    
    /**
     * Tests whether more than one "scert" jar exists in the WEB-INF/lib directory of the project.
     * 
     * @param selectedProject The project to interrogate for too many jars.
     * @return True if too many existing jars are found.  
     * @throws CoreException May be thrown if resoures cannot be found.
     */
    public static boolean projectTooManyProjectJars(IProject selectedProject ) throws CoreException{
    	boolean result = false;  
    	// Throws CoreException if WEB-INF/lib does not exist, since members() needs an existing
    	// folder.
    	IFolder folder = selectedProject.getFolder("WEB-INF/lib");
    	IResource[] members = folder.members();
    	int count = 0;
    	
    	for (IResource res : members) {
			// Any member whose name starts with "scert" counts, folders included.
			if (res.getName().startsWith("scert")){
				count ++;
			}
		}
    	
    	if (count > 1){
    		result = true;
    	}
    	return result;
    }

    /**
     * Checks whether a project is a Call Control nature project.
     * 
     * @param project The project to test for the Call Control nature.
     * @return True if the project is a Call Control nature, false otherwise.
     */
    public static boolean isCallControlProject(IProject project) {
        try {
            // A closed project counts as not matching, because hasNature would throw on it.
            if ((project == null) || !project.isOpen() || !project.hasNature("com.jaltatia.sce.core.callcontrolnature")) {
                return false;
            }
            
            return true;
            
        } catch (Exception ex) {
            Log.logException(ex, "project nature", "Error examining selected project's nature", CorePlugin.getPluginId());
            return false;
        }
    }
    
    /**
     * Checks whether a project is a Speech nature project.
     * 
     * @param project The project to test for the Speech nature.
     * @return True if the project is a Speech nature, false otherwise.
     */
    public static boolean isSpeechProject(IProject project) {
        try {
            if ((project == null) || !project.isOpen() || !project.hasNature("com.jaltatia.sce.core.speechnature")) {
                return false;
            }
            
            return true;
            
        } catch (Exception ex) {
            Log.logException(ex, "project nature", "Error examining selected project's nature", CorePlugin.getPluginId());
            return false;
        }
    }
    
    /**
     * Checks to determine if an application is a flow project.  True if SPEECH, MESSAGE_FLOW, DATA, or WEB.
     */
    public static boolean isFlowProject(IProject project) {
    	
    	if (!isSpeechProject(project) && !isMessageFlowProject(project) && !isDataProject(project)
    			 && !isWebProject(project))
    		return false;
    	
    	return true;
        
    }
    
    /**
     * Shortcut for checking whether an application is "OD compatible".
     */
    public static boolean isODProject(IProject project) {
    	
    	if (!isSpeechProject(project) && !isMessageFlowProject(project) && !isDataProject(project) && !isCallControlProject(project)
    			&& !isWebProject(project))
    		return false;
    	
    	return true;
        
    }
    
    /**
     * Checks whether a project is a Message Flow nature project.
     * 
     * @param project The project to test for the Message Flow nature.
     * @return True if the project is a Message Flow nature, false otherwise.
     */
    public static boolean isMessageFlowProject(IProject project) {
        try {
            if ((project == null) || !project.isOpen() || !project.hasNature("com.jaltatia.sce.core.messageflownature")) {
                return false;
            }
            
            return true;
            
        } catch (Exception ex) {
            Log.logException(ex, "project nature", "Error examining selected project's nature", CorePlugin.getPluginId());
            return false;
        }
    }
    
    /**
     * Checks whether a project is a Data nature project.
     * 
     * @param project The project to test for the Data nature.
     * @return True if the project is a Data nature, false otherwise.
     */
    public static boolean isDataProject(IProject project) {
        try {
            if ((project == null) || !project.isOpen() || !project.hasNature("com.jaltatia.sce.core.datanature")) {
                return false;
            }
            
            return true;
            
        } catch (Exception ex) {
            Log.logException(ex, "project nature", "Error examining selected project's nature", CorePlugin.getPluginId());
            return false;
        }
    }
    
    /**
     * Checks whether a project is a Web nature project.
     * 
     * @param project The project to test for the Web nature.
     * @return True if the project is a Web nature, false otherwise.
     */
    public static boolean isWebProject(IProject project) {
        try {
            if ((project == null) || !project.isOpen() || !project.hasNature("com.jaltatia.sce.core.webnature")) {
                return false;
            }
            
            return true;
            
        } catch (Exception ex) {
            Log.logException(ex, "project nature", "Error examining selected project's nature", CorePlugin.getPluginId());
            return false;
        }
    }
	/**
	 * Check if all of the target project's natures are also natures of the source project
	 * 
	 * @param source
	 *            source project
	 * @param target
	 *            target application project
	 * @return true if every nature of the target project is found in the
	 *         source project, otherwise false
	 */
	public static boolean isProjectSameType(IProject source, IProject target) {
		// Returns true when the target has no natures, and false if either description cannot be
		// read.
		try {
			IProjectDescription sourceDescr = source.getDescription();
			ArrayList<String> natures = new ArrayList<String>(Arrays.asList(sourceDescr.getNatureIds()));
			for (String targetNature : target.getDescription().getNatureIds()) {
				if (!natures.contains(targetNature))
					return false;
			}
		}
		catch (CoreException ignore) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if the event's resource type is a variable.
	 */
	public static boolean isVariableChange(ProjectChangeEvent event) {
		String typeId = ProjectChangeEvent.getResourceTypeId(event);
		if ((typeId != null && (typeId.equals("com.jaltatia.sce.variables") || typeId.equals("com.jaltatia.sce.variable.field")))) {
			return true;
		}
		return false;
	}
}

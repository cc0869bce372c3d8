package com.jaltatia.sce.callflow;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.internal.BaseWorkspaceController;
import com.jaltatia.ade.common.core.resources.IJaltatiaResource;
import com.jaltatia.ade.common.variables.VariableEditPolicy;
import com.jaltatia.sce.callflow.internal.CallflowController;
import com.jaltatia.sce.core.IWorkspaceController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CallflowPlugin extends AbstractUIPlugin {

    /* CALLFLOW VARIABLE OWNER IDENTIFIER */
    /**
     * Variable Owner identifier
     */
    public static final String CALLFLOW_VARIABLE_OWNER = "com.jaltatia.sce.callflow";  
    /** Variable Type identifier */
    public static final String VAR_TYPE_FIELD = "com.jaltatia.sce.callflow.field";
    /** Variable Type identifier */
    public static final String VAR_TYPE_MENU = "com.jaltatia.sce.callflow.menu";
    /** Variable Type identifier */
    public static final String VAR_TYPE_BRIDGE_XFER = "com.jaltatia.sce.callflow.bridgedTransfer";
    /** Variable Type identifier */
    public static final String VAR_TYPE_CONSULT_XFER = "com.jaltatia.sce.callflow.consultationTransfer";
    public static final String VAR_TYPE_BLIND_XFER = "com.jaltatia.sce.callflow.ui.blindTransfer";
    /** Variable Type identifier */
    public static final String VAR_TYPE_RECORD = "com.jaltatia.sce.callflow.ui.record";    
	/** Variable type for input parameters */
	public static final String VAR_TYPE_INPUT_PARAM = "com.jaltatia.sce.callflow.ui.inputParam";	
	/** Variable type for output parameters */
	public static final String VAR_TYPE_OUTPUT_PARAM = "com.jaltatia.sce.callflow.ui.outputParam";	
	/** Variable type for 3rd party module output (get output from input) parameters */
	public static final String VAR_TYPE_MODULE_OUTPUT = "com.jaltatia.sce.callflow.ui.moduleOutput";
	/** Variable type for Extension output parameters */
	public static final String VAR_TYPE_EXTENSION_OUTPUT = "com.jaltatia.sce.callflow.ui.extensionOutput";				
    
    /** Variable edit policy which this is locked from further editing. */
    public static final VariableEditPolicy[] LOCKED_SETTABLE_VARIABLE = new VariableEditPolicy[] {
        new VariableEditPolicy("appendable", false),
        new VariableEditPolicy("deleteable", false),
        new VariableEditPolicy("renameable", false),
        new VariableEditPolicy("opaque", true) 
    };
    
	/** User options for validating callflows on startup */
	public enum StartupValidation {Always, Daily, Weekly, Never;
		/**
		 * Returns the constant names in declaration order, for example {"Always", "Daily",
		 * "Weekly", "Never"}. Each entry matches what valueOf accepts, so a stored choice can be
		 * read back into the enum.
		 */
		public static String[] stringValues(){
			StartupValidation[] values = values();
			String[] vals = new String[values.length];
			for(int i = 0; i < values.length; i++){
				vals[i] = values[i].toString();
			}
			return vals;
		}
	}
    
    /**
     * This is set by the constructor rather than by start(), so getDefault() returns null until
     * the framework has built the plugin.
     */
    private static CallflowPlugin plugin;

    // Controller object of Plugin
    private ICallflowController controller;

    // Resource bundle.
    private ResourceBundle resourceBundle;

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Returns the shared instance.
     */
    public static CallflowPlugin getDefault() {
        return CallflowPlugin.plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(final String key) {
        // This relies on the resource bundle being present. If the constructor could not load it,
        // the field is null and this call throws NullPointerException rather than returning the
        // key.
        ResourceBundle bundle = CallflowPlugin.getDefault()
                .getResourceBundle();
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the identifier for this plug-in.
     * 
     * @return The plug-in identifier.
     */
    public static String getPluginId() {
        return CallflowPlugin.getDefault().getBundle().getSymbolicName();
    }

    /**
     * The constructor.
     */
    public CallflowPlugin() {
        super();
        CallflowPlugin.plugin = this;
        try {
            // A missing bundle is tolerated here, but getResourceString then has nothing to look
            // the key up in.
            this.resourceBundle = ResourceBundle.getBundle("com.jaltatia.sce.callflow.CallflowPluginResources");
        } catch (MissingResourceException x) {
            this.resourceBundle = null;
        }

        this.controller = new CallflowController();
    }

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);

        // This runs after super.start so that the preference store and bundle are available. The
        // validation itself is deferred to a background job.
        this.validateWorkspaceCallflows();
    }

    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return this.resourceBundle;
    }

    /**
     * The lookup uses this class's own loader through Class.forName. Flow item classes must
     * therefore be visible to this bundle.
     */
    public Class lookupClass(final String className)
            throws ClassNotFoundException {
        return Class.forName(className);
    }

    public Object newInstance(final String className, final Class[] classTypes,
            final Object[] args) throws InvocationTargetException,
            NoSuchMethodException, ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        Object object = null;
        Class itemClass = this.lookupClass(className);
        // A null or empty type array selects the no-argument constructor and ignores args.
        // Otherwise args must match classTypes in count and order.
        if (classTypes == null || classTypes.length == 0) {
            object = itemClass.newInstance();
        } else {
            Constructor constructor = itemClass.getConstructor(classTypes);
            object = constructor.newInstance(args);
        }

        return object;
    }

    public ICallflowController getCallflowController() {
        return this.controller;
    }

    /**
     * Extract the slot name portion from a grammar slot resource.
     * 
     * @param slotResource
     *            a grammar slot resource of the form <grammar
     *            name>:<slot name>.
     * @return the slot name portion of the specified resource
     */
    public static String extractSlotName(final IJaltatiaResource slotResource) {
        // The name must look like "grammar:slot". For "g1:city" this returns "city"; for "g1:" it
        // returns an empty string, because the index check never reaches length.
        int index = slotResource.getName().indexOf(':');
        if (index == -1 || index >= slotResource.getName().length()) {
            throw new IllegalArgumentException(
                    "Invalid/malformed grammar slot resource: " + slotResource);
        }
        return slotResource.getName().substring(index + 1);
    }

    /**
     * Extract the grammar name portion from a grammar slot resource.
     * 
     * @param slotResource
     *            a grammar slot resource of the form <grammar
     *            name>:<slot name>.
     * @return the grammar name portion of the specified resource
     */
    public static String extractGrammarName(final IJaltatiaResource slotResource) {
        // For "g1:city" this returns "g1". Only the first colon splits the name, so "a:b:c" gives
        // the grammar "a" and, in extractSlotName, the slot "b:c".
        int index = slotResource.getName().indexOf(':');
        if (index == -1) {
            throw new IllegalArgumentException(
                    "Invalid/malformed grammar slot resource: " + slotResource);
        }
        return slotResource.getName().substring(0, index);
    }

    /**
     * Convert an array of strings to a set of strings. The set implementation
     * <i>may</i> retain the order the elements of the input array.
     * 
     * @param array
     *            an array of strings
     * @return a set of the strings in the specified array
     */
    public static Set<String> toSet(final String[] array) {
        // LinkedHashSet keeps first-seen order and drops duplicates, so {"a","b","a"} yields [a,
        // b]. A null array throws NullPointerException.
        Set<String> tmp = new LinkedHashSet<String>(array.length);
        for (String f : array) {
            tmp.add(f);
        }
        return tmp;
    }

    /**
     * This method checks the passed String and verifies if it is a valid DTMF
     * key or subset of it. As there is no valid spec Define, now we are
     * verifying if the string is combination of Alpha numaric(0-9), A,B,C, D,
     * * or # keys.
     * 
     * @param dtmf
     *            String of dtmf key
     * @return the invalid DTMF char or '\0' if valid IMPORTANT NOTE: In this
     *         implementation the empty string is considered valid.
     */
    public static char isValidDTMF(final String dtmf) {
        if (dtmf.length() == 0) {
            return '\0'; // empty is OK
        }
        for (int i = 0; i < dtmf.length(); i++) {
            // Letters are compared case-insensitively, so "a" is accepted. An invalid character is
            // returned in upper case.
            char c = Character.toUpperCase(dtmf.charAt(i));
            // Character.isDigit accepts any Unicode digit, not only ASCII 0-9.
            if (!Character.isDigit(c)) {
                switch (c) {
                case '*':
                case '#':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                    break;

                default:
                    return c;
                }
            }
        }
        return '\0';
    }

    /**
     * This method validates all callflows in all open speech projects on
     * Eclipse startup.
     * 
     */
    private void validateWorkspaceCallflows() {
        final Logger logger = Logger.getLogger(CallflowPlugin.class);

        final IProject[] projects = BaseWorkspaceController
                .getSupportedProjects(IWorkspaceController.SPEECH_NATURE);

        if (projects.length == 0) {
            logger
                    .debug("No open speech projects in the workspace; nothing to validate.");
            return;
        }

        IPreferenceStore store = this.getPreferenceStore();
        StartupValidation v = StartupValidation.Always;
        // An empty value means the preference was never set, which defaults to Always. An unknown
        // stored string makes valueOf throw and aborts plugin start.
        String tmp = store.getString(CallflowConstants.PREFKEY_VALIDATE_ONSTARTUP);
        if (tmp.length() != 0) {
            v = StartupValidation.valueOf(tmp);
        }
        logger.debug("Callflow validation on startup:  " + tmp);
        
        if(v == StartupValidation.Never){
        	return;
        }
        
        // A value of 0 means no previous run is recorded, so Daily and Weekly validate
        // immediately.
        long last = store.getLong(CallflowConstants.PREFKEY_LASTVALIDATE_TIME);
        if((v == StartupValidation.Weekly || v == StartupValidation.Daily) && last != 0){
        	Calendar date = GregorianCalendar.getInstance();
        	date.setTime(new Date(last));
        	
        	Calendar now = GregorianCalendar.getInstance();
        	if(v == StartupValidation.Weekly){
        		// roll wraps within the year without carrying into the year field. A last run in
        		// late December therefore yields an earlier date in the same year, and validation
        		// runs at once.
        		date.roll(Calendar.DAY_OF_YEAR, 7);
        	}else{
        		date.roll(Calendar.DAY_OF_YEAR, 1);
        	}
        	
        	// if the specific day has not passed, don't validate.
        	if(now.before(date)){
        		logger.debug("No callflow validation on startup.  Next validation will be after: " +
        				SimpleDateFormat.getInstance().format(date.getTime()));
        		return;
        	}
        }

        // This copy is final so that the anonymous job can read the frequency.
        final StartupValidation validFreq = v;
        Job j = new WorkspaceJob("Validate project callflows.") {

            @Override
            public IStatus runInWorkspace(final IProgressMonitor monitor)
                    throws CoreException {

                long start = System.currentTimeMillis();
                logger.debug("Starting automatic callflow validation on Eclipse start.");

                // already know this isn't zero, but just to be safe...
                if (projects.length == 0) {
                    return Status.OK_STATUS;
                }

                monitor.beginTask("Validating project callflows.",
                        projects.length);

                // Failures per file are collected as warnings so that one bad flow does not stop
                // the others from being validated.
                List<IStatus> errors = new LinkedList<IStatus>();
                for (IProject project : projects) {
                    Collection<IFile> flowFiles = CallflowPlugin.this.controller
                            .getProjectFlowFiles(project);
                    for (IFile flowFile : flowFiles) {
                        try {
                            IApplicationFlow flow = CallflowPlugin.this.controller
                                    .createApplicationFlow(flowFile);
                            ICallflowValidator validator = CallflowPlugin.this.controller
                                    .getCallflowValidator(flow, flowFile);
                            validator.validate();
                        } catch (Exception e) {
                            logger.error(
                                    "Error validating callflow file: "
                                            + flowFile.getFullPath().toString(),
                                    e);
                            errors.add(new Status(
                                    IStatus.WARNING,
                                    CallflowPlugin.getPluginId(),
                                    "Error validating flow file: "
                                            + flowFile.getFullPath().toString(),
                                    e));
                        }
                    }
                    // Progress advances once per project, matching the total passed to beginTask.
                    monitor.worked(1);
                }

                long time = System.currentTimeMillis() - start;
                logger.debug("Completed automatic callflow validation on Eclipse start.  Time to validate: "
                        + time + "ms");
                
                // At 1 minute or greater, it's getting bad....
                if (time > 60000 && validFreq == StartupValidation.Always) {
                    Log
                            .log(
                                    1,
                                    "Automatic callflow validation took over 1 minute; changing frequency to daily.",
                                    null, CallflowPlugin.getPluginId());
                    
                    store.setValue(CallflowConstants.PREFKEY_VALIDATE_ONSTARTUP,
                            StartupValidation.Daily.toString());
                }

                if (errors.isEmpty()) {
                    return Status.OK_STATUS;
                }
                
                // The severity given is OK, but MultiStatus takes on the worst child severity, so
                // the result reports WARNING.
                return new MultiStatus(CallflowPlugin.getPluginId(), IStatus.OK, errors.toArray(new IStatus[errors.size()]),
                        "Callflow startup validation status.", null);
            }
        };
        // The job starts about 10 seconds after scheduling so it does not compete with workbench
        // startup.
        j.schedule(10000);
        
        // The timestamp is written when the job is scheduled, not when it finishes. A run that
        // fails or is cancelled still counts as done for the Daily and Weekly checks.
        store.setValue(CallflowConstants.PREFKEY_LASTVALIDATE_TIME, System.currentTimeMillis());
    }
}

package com.jaltatia.sce.core.ui.simulation;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.simulation.DialPad;
import com.jaltatia.ade.common.core.ui.simulation.Simulation;
import com.jaltatia.ade.common.core.ui.simulation.TomcatLauncher;
import com.jaltatia.ade.common.core.ui.simulationprofile.CallProfileTab;
import com.jaltatia.ade.common.core.ui.simulationprofile.SimulationProfile;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.debug.DebugListener;
import com.sysdeo.eclipse.tomcat.TomcatProject;

import stubs.voicebrowser.VoiceBrowser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

/**
 * Simulation of a speech project: the project runs as its Tomcat context (started by the
 * Simulation view), and a VoiceBrowser places the call to its entry node with the profile's call
 * data. What the caller would hear goes to the call log, the dial pad sends DTMF to the waiting
 * field or menu, and End Application hangs up. A debug run also hands the runtime the flow
 * debugger's address (sagecfhhost, sagecfhport) and starts the flow debug launch.
 */
public class SpeechSimulation extends Simulation implements VoiceBrowser.CallListener {

	private static final String FLOW_LAUNCH_TYPE = "com.jaltatia.sce.core.flowLaunch";

	private DialPad dialPad;
	private Text callLog;
	private VoiceBrowser browser;
	/** Runs the call's steps (HTTP fetches) off the UI thread, one at a time. */
	private final ExecutorService calls = Executors.newSingleThreadExecutor();
	private SimulationProfile profile;

	public Composite createProjectSpecificContent(Composite composite) {
		Composite content = new Composite(composite, SWT.NONE);
		content.setLayout(new GridLayout(2, false));
		dialPad = new DialPad(content, false);
		dialPad.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		dialPad.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String digits = dialPad.getDigitString();
				// The call is copied into a local because cleanupFromApplicationRun may clear
				// browser before the task runs.
				final VoiceBrowser call = browser;
				// The pad stays cleared and disabled until inputRequested enables it for the next
				// field.
				dialPad.setDigitString("");
				dialPad.setEnabled(false);
				if (call != null) {
					log("> " + digits);
					// This runs on the call thread after any pending step, so input follows the
					// prompt it answers.
					calls.execute(new Runnable() {
						public void run() {
							call.input(digits);
						}
					});
				}
			}
		});
		callLog = new Text(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		callLog.setLayoutData(new GridData(GridData.FILL_BOTH));
		return content;
	}

	public void initiateApplication(TabFolder tabFolder, SimulationProfile simulationProfile, IProject selectedProject,
			RunType runType) {
		profile = simulationProfile;
		String ani = profile.getStringValue(CallProfileTab.CALL_KEY, CallProfileTab.CALLINGNUM);
		String dnis = profile.getStringValue(CallProfileTab.CALL_KEY, CallProfileTab.CALLEDNUM);
		StringBuilder url = new StringBuilder("http://localhost:").append(TomcatLauncher.getTomcatPort())
				.append(getWebPath(selectedProject)).append('/').append(SCE.DEFAULT_ENTRYPOINT)
				.append("?session___ani=").append(encode(ani)).append("&session___dnis=").append(encode(dnis));
		// Every run type other than RUN counts as a debug run.
		if (runType != RunType.RUN) {
			DebugListener debugger = DebugListener.getInstance();
			url.append("&___runindebug=true&sagecfhhost=").append(debugger.getLocalHost())
					.append("&sagecfhport=").append(debugger.getLocalPort());
			// The debug launch starts here, before the queued call fetches its first page.
			startDebugLaunch(selectedProject);
		}
		Map<String, String> session = VoiceBrowser.callData(ani, dnis);
		// the runtime's entry page reads the converse-on data from the platform's session object
		session.put("jaltatia.converse_data", profile.getStringValue(CallProfileTab.CALL_KEY, CallProfileTab.CONVERSONDATA));
		final VoiceBrowser call = new VoiceBrowser(this, session);
		final String start = url.toString();
		// browser is set before the start task is queued, so the dial pad and terminateApplication
		// reach this call.
		browser = call;
		callLog.setText("");
		log("Calling " + start);
		calls.execute(new Runnable() {
			public void run() {
				call.start(start);
			}
		});
	}

	/** @return the project's Tomcat context path, by default "/" and the project name */
	private static String getWebPath(IProject project) {
		TomcatProject tomcatProject = TomcatProject.create(project);
		String webPath = tomcatProject == null ? null : tomcatProject.getWebPath();
		if (webPath == null || webPath.length() == 0) {
			webPath = "/" + project.getName();
		}
		return webPath.startsWith("/") ? webPath : "/" + webPath;
	}

	private static String encode(String value) {
		// This is form encoding, so "+1 555" becomes "%2B1+555".
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** Launches the flow debugger, which shows the call in the Debug view and stops at breakpoints. */
	private static void startDebugLaunch(IProject project) {
		try {
			ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(FLOW_LAUNCH_TYPE);
			// The configuration is an unsaved working copy named after the project. A launch
			// failure is only logged, and the call still goes on.
			type.newInstance(null, project.getName()).launch(ILaunchManager.DEBUG_MODE, null);
		} catch (CoreException e) {
			Log.logException(e, CorePlugin.getPluginId());
		}
	}

	public void terminateApplication() {
		final VoiceBrowser call = browser;
		// The hang-up is queued behind any pending step; with no call, nothing happens.
		if (call != null) {
			calls.execute(new Runnable() {
				public void run() {
					call.hangup();
				}
			});
		}
	}

	public void projectSelectionChanged(IProject selectedProject) {
	}

	public void profileChanged(SimulationProfile simulationProfile) {
		profile = simulationProfile;
	}

	public void cleanupFromApplicationRun() {
		// Once browser is null, later dial pad input is dropped.
		browser = null;
		if (dialPad != null) {
			dialPad.setDigitString("");
			dialPad.setEnabled(false);
		}
	}

	@Override
	public boolean canDebug() {
		return true;
	}

	// - VoiceBrowser.CallListener: called on the call's thread ---------------------

	public void prompt(String text) {
		log(text);
	}

	public void inputRequested(final String itemName) {
		// Widgets may only be touched on the UI thread, and the view may have closed before this
		// runs.
		CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!callLog.isDisposed()) {
					dialPad.setEnabled(true);
				}
			}
		});
		log("(" + itemName + " waits for digits)");
	}

	public void callEnded(final String reason) {
		log("Call ended: " + reason);
		CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!callLog.isDisposed()) {
					dialPad.setEnabled(false);
					// The Simulation is told of the end on the UI thread.
					applicationEnded();
				}
			}
		});
	}

	private void log(final String line) {
		// The call thread never touches the widget directly; appends keep their order on the UI
		// thread.
		CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!callLog.isDisposed()) {
					callLog.append(line + "\n");
				}
			}
		});
	}
}

package com.jaltatia.ade.common.core.ui.simulation;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.ade.common.core.IExecutionListener;

/**
 * This class is responsible for delegating State Changes from
 * listeners to the Simulation view.
 * 
 */

public class SimulationViewStateChangeListener implements IExecutionListener {

	/**
	 * Notify the SimulationView of notification message State Changes.
	 * 
	 * @param event
	 *            ExecutionEvent
	 */
	public void stateChanged(final ExecutionEvent event) {
		// Only notification messages reach the view; every other state is ignored.
		switch (event.getState()) {
		case NOTIFICATION_MESSAGE: {
			// Forwarded on the UI thread because the view updates widgets. The view must be open
			// when the runnable runs.
			CorePlugin.getStandardDisplay().asyncExec(new Runnable() {
				public void run() {
					SimulationView.getInstance().stateChanged(event);
				}
			});
			break;
		}
		default: {
		}
		}

	}
}

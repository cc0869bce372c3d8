/*
 * Validates a subflow reference node. The flow id must be set and must name a flow file in the
 * same project other than the current one, and the node's SubExitPoint children must match the
 * exit points reported for that subflow. validate() runs three independent checks in order, each
 * adding its own marker to the current flow object, so one bad reference can collect several
 * markers. The last two checks return early when the flow id is empty, which leaves that case to
 * the first check's "must be selected" marker.
 */
package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.SubExitPoint;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Validator for subflow reference flow objects
 */
class SubFlowRefValidator extends AbstractFlowObjectValidator {
    @Override
    public void validate() {
        // Runs first but does not stop the later checks; they run even if this one adds a marker.
        validateSubFlowReferenceSet();
        validateExitPointsExist();
        validateExitPointsMatch();
    }

    /*
     * Verify that the exit point references match the exit points in the
     * subflow.
     */
    private void validateExitPointsMatch() {
        String flowId = getFlowObject().getProperty("flowID");
        if (flowId.length() == 0) {
            return;
        }

        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        Collection exitPoints = null;
        try {
            // Exit points are looked up in the project that holds the flow being validated; a null
            // result or a CoreException is logged and ends the check without a marker.
            Collection tmp = ctrl.getSubFlowExitPoints(getFlowResource().getProject(), flowId);
            if (tmp == null) {
                Log.log(IStatus.ERROR, "Unable to get exit points from subflow: " + flowId, null, CallflowPlugin.getPluginId());
                return;
            }

            // Copied into a HashSet so duplicate names collapse and entries can be removed during
            // the comparison below.
            exitPoints = new HashSet(tmp);
        } catch (CoreException e) {
            Log.log(e, CallflowPlugin.getPluginId());
            return;
        }

        // Get exit points in flow
        Collection refExitPoints = new HashSet();
        IFlowItem nodeDetails = ((IAppFlowNode) getFlowObject()).getNodeDetails();
        if (nodeDetails != null) {
            for (Iterator it = nodeDetails.childIterator(); it.hasNext();) {
                IFlowItem child = (IFlowItem) it.next();
                if (child instanceof SubExitPoint) {
                    // Reference exit points are matched by their Name property; duplicate names
                    // also collapse in this set.
                    refExitPoints.add(child.getProperty("Name"));
                }
            }
        }

        String errMsg = "The exit points for this subflow reference do not seem to "
                + "be in sync with the subflow. To correct, re-create the subflow reference item, "
                + "or change the subflow selection to force the" + "exit points to re-sync.";

        // the collections should be exactly identical.
        if (exitPoints.size() != refExitPoints.size()) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                    "Name"), errMsg, getFlowObject());
            return;
        }

        // Each subflow exit point is removed from both sets as it is matched, so with equal sizes
        // a name missing from the reference set means they differ. Example: subflow {A, B} and
        // reference {A, C} both have size 2, A matches, B is not found, and one marker is added.
        for (Iterator it = exitPoints.iterator(); it.hasNext();) {
            String name = (String) it.next();

            boolean removed = refExitPoints.remove(name);
            if (!removed) {
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                        "Name"), errMsg, getFlowObject());

                return;
            }
            it.remove();
        }

        // Both sets are empty once every name has matched, so this returns and the marker below is
        // not added in that case.
        if (exitPoints.isEmpty() && refExitPoints.isEmpty()) {
            return;
        }

        createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                "Name"), errMsg, getFlowObject());
    }

    /*
     * Ensure that there is at least one exit point in subflow
     */
    private void validateExitPointsExist() {
        String flowId = getFlowObject().getProperty("flowID");
        if (flowId.length() == 0) {
            return;
        }

        IFlowItem nodeDetails = ((IAppFlowNode) getFlowObject()).getNodeDetails();
        // A null node details object is treated like having no exit point children, so the marker
        // is added.
        if (nodeDetails != null) {
            // check for exit points
            boolean found = false;
            // The loop stops at the first SubExitPoint child found.
            for (Iterator it = nodeDetails.childIterator(); it.hasNext() && !found;) {
                found = (it.next() instanceof SubExitPoint);
            }

            if (found) {
                return;
            }
        }

        createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                "Name"), "Referenced subflow does not have any return points.",
                getFlowObject());
    }

    /*
     * Ensures a call flow is selected, exists in the project and is not
     * this flow itself
     */
    private void validateSubFlowReferenceSet() {
        String flowId = getFlowObject().getProperty("flowID");

        // check that a flow exists
        if (flowId.length() == 0) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                    "Name"), "A call flow must be selected.", getFlowObject());
            return;
        }

        boolean exists = false;
        IProject project = getFlowResource().getProject();
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        try {
            // Flow files are compared with the flow id by simple name; the loop stops at the first
            // match.
            Collection flowFiles = ctrl.getProjectFlowFiles(project);
            for (Iterator it = flowFiles.iterator(); !exists && it.hasNext();) {
                IFile f = (IFile) it.next();

                if (Resources.getSimpleName(f).equals(flowId)) {
                    exists = true;
                }
            }
        }
        catch (CoreException e) {
            // On a CoreException, exists stays false, so the reference is then reported as not
            // existing in the project.
            Logger.getLogger(SubFlowRefValidator.class).error("Error validing callflow reference",
                    e);
        }

        if (!exists) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                    "Name"), "Call flow \"" + flowId
                    + "\" does not exist in project \"" + project.getName() + "\"", getFlowObject());

            return;
        }

        // Checked only after the flow is found; the current flow resource is cast to IFile and its
        // simple name is compared with the flow id to reject a self-reference.
        if (Resources.getSimpleName((IFile) getFlowResource()).equals(flowId)) {
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getFlowObject().getProperty(
                    "Name"), "A subflow reference cannot reference itself.",
                    getFlowObject());

            return;
        }
    }
}

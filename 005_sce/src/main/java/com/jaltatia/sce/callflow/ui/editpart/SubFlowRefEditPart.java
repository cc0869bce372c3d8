/*
 * Provides the diagram edit part for a node that points at another flow in the same project. It
 * exposes a combo-box "flowID" property whose choices are the project's subflows, minus the flow
 * being edited. Choosing a value stores the name on the model node and passes a
 * SetSubFlowReferenceRequest to performRequest. The nested SubFlowRefEditPolicy answers that
 * request, and NavigatorCreateRequest, with a compound command that replaces the node's exit-point
 * children with one SubExitPoint per exit point of the chosen flow. It answers "open" requests by
 * opening the referenced flow file in an editor. flowRefLabelProvider is only set in
 * addPropertyDescriptors, so descriptors must be built before the property getter or setter runs.
 */
package com.jaltatia.sce.callflow.ui.editpart;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.eclipse.utils.Resources;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IConnection;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.appflow.commands.DeleteConnectionCommand;
import com.jaltatia.sce.callflow.internal.flowitem.SubExitPoint;
import com.jaltatia.sce.callflow.internal.flowitem.SubFlowRef;
import com.jaltatia.sce.callflow.internal.flowitem.commands.CreateCommand;
import com.jaltatia.sce.callflow.internal.flowitem.commands.DeleteChildCommand;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.ICallflowUIController;
import com.jaltatia.sce.callflow.ui.editor.AbstractFlowEditPart;
import com.jaltatia.sce.callflow.ui.editor.FlowNodeEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.FlowNodeItemEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.ui.ComboBoxPropertySourceLabelProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Edit part for subflow reference elements in a callflow
 * 
 */
public class SubFlowRefEditPart extends FlowNodeEditPart {
	/**
	 * Converts between the flow-name strings kept in the model and the integer indexes the
	 * combo-box descriptor works with; it is null until addPropertyDescriptors runs and is
	 * replaced on each run.
	 */
	private ComboBoxPropertySourceLabelProvider flowRefLabelProvider;

	/**
	 * Initialize a new instance of SubFlowRefEditPart.
	 * 
	 */
	public SubFlowRefEditPart() {
		super();
		// The flow choices are read from the project each time addPropertyDescriptors runs, so the
		// property list is not flagged static.
		setStaticPropertyList(false);
	}

	@Override
	protected String getImagePath() {
		return "subflowref.gif";
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy("FlowNodeRole",
				new FlowNodeItemEditPolicy(false));
		// This role key is the same string as SubFlowRefEditPolicy.SUBFLOW_REFERENCE_ROLE.
		installEditPolicy("SubFlowReference", new SubFlowRefEditPolicy());
	}

	/**
	 * Extend the new subflow reference node with a property allowing a flow to
	 * be selected from an available list of project flows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {
		super.addPropertyDescriptors(list);
		String[] subFlowNames = getProjectSubflows();
		flowRefLabelProvider = new ComboBoxPropertySourceLabelProvider(
				subFlowNames);
		String propDisplay = "Flow Name";

		// Define the target flow name property
		PropertyDescriptor descriptor = null;
		descriptor = new ComboBoxPropertyDescriptor("flowID",
				propDisplay, flowRefLabelProvider.getValues());
		descriptor.setLabelProvider(flowRefLabelProvider);
		// An always-incompatible descriptor is hidden when several elements are selected together,
		// so the flow can only be picked for one node at a time; the later insert at index 1 needs
		// super to have added at least one descriptor.
		descriptor.setAlwaysIncompatible(true);
		descriptor.setDescription("The name of the flow to invoke");

		// Add the target flow name property as the second descriptor
		list.add(1, descriptor);
	}

	/**
	 * Copies the controller's collection into a new ArrayList so the removal below does not touch
	 * it. For example, if the controller lists main and billing and the edited file's simple name
	 * is main, only billing is offered. ArrayList.remove drops just the first matching entry.
	 */
	private String[] getProjectSubflows() {
		ICallflowUIController ctrl = CallflowUiPlugin.getDefault()
				.getController();
		Collection<String> flows = new ArrayList<String>(
				ctrl.getProjectSubFlows(getProject()));

		// Don't allow the active flow to reference itself as a subflow.
		// Remove this flow from the list of available flows
		String flowName = Resources.getSimpleName(getFile());
		flows.remove(flowName);
		// An empty result returns the shared empty array; otherwise toArray allocates a new array
		// of the right size.
		return flows.isEmpty() ? SCE.EMPTY_STRING_ARRAY : flows
				.toArray(SCE.EMPTY_STRING_ARRAY);
	}

	@Override
	protected Object getItemPropertyValue(String propId) {
		// The model holds the flow name as a string, but the combo editor expects an index, so the
		// stored name is mapped through the label provider.
		if (propId.equals("flowID")) {
			IAppFlowNode node = (IAppFlowNode) getModel();
			return flowRefLabelProvider.propStringToInteger(node
					.getProperty(propId));
		} else {
			return super.getItemPropertyValue(propId);
		}
	}

	@Override
	protected void setItemPropertyValue(String propId, Object value) {
		// The chosen index is turned back into a name and written to the node before the request
		// is sent, so the exit-point rebuild reads the new flowID.
		if (propId.equals("flowID")) {
			IAppFlowNode node = (IAppFlowNode) getModel();
			String flowID = flowRefLabelProvider
					.propIntToString((Integer) value);
			node.setProperty("flowID", flowID);
			performRequest(new SetSubFlowReferenceRequest(getProject(), node,
					flowID));
		} else {
			super.setItemPropertyValue(propId, value);
		}
	}

	/**
	 * Builds the commands for opening the referenced flow and for rebuilding the node's exit-point
	 * children.
	 */
	static class SubFlowRefEditPolicy extends AbstractEditPolicy {
		private static final String SUBFLOW_REFERENCE_ROLE = "SubFlowReference";

		private SubFlowRefEditPolicy() {
		}

		@Override
		public boolean understandsRequest(Request req) {
			// Building the command is how "open" support is checked: an empty flowID yields
			// UnexecutableCommand, whose canExecute is false, so an unset reference refuses the
			// request.
			if (req.getType().equals("open")) {
				Command cmd = createOpenCallflowCommand();
				return cmd != null && cmd.canExecute();
			}
			return super.understandsRequest(req);
		}

		@Override
		public Command getCommand(Request request) {
			if (request.getType().equals("open")) {
				return createOpenCallflowCommand();
			}
			if (request.getType().equals(SetSubFlowReferenceRequest.REQ_SET_SUBFLOWREF)) {
				return createBuildExitPointCommand((SetSubFlowReferenceRequest) request);
			}
			// A navigator-created node already carries its flowID, so its exit points are built
			// from that stored value.
			if (request instanceof NavigatorCreateRequest) {
				IProject project = ((AbstractFlowEditPart) getHost())
						.getProject();
				IAppFlowNode subRef = (FlowNode) getHost().getModel();
				String flowID = subRef.getProperty("flowID");
				SetSubFlowReferenceRequest setRequest = new SetSubFlowReferenceRequest(
						project, subRef, flowID);
				return createBuildExitPointCommand(setRequest);
			}
			return super.getCommand(request);
		}

		/**
		 * The exit points are looked up when the command is built, not when it runs; on a
		 * CoreException the error is logged and an unexecutable command is returned. Step order
		 * is: reset object IDs, then for each old child delete its outgoing connection before the
		 * child itself, then create the new exit points. For example, old children A (connected)
		 * and B with new exits X, Y and Z give seven steps: reset, delete A's connection, delete
		 * A, delete B, create X, create Y, create Z.
		 */
		private Command createBuildExitPointCommand(
				SetSubFlowReferenceRequest request) {
			IAppFlowNode subRef = request.getSubFlowRefNode();
			Collection<String> exitPoints;

			try {
				ICallflowController ctrl = CallflowPlugin.getDefault()
						.getCallflowController();
				exitPoints = ctrl.getSubFlowExitPoints(request.getProject(),
						request.getFlowID());
			} catch (CoreException e) {
				Log.log(e, CallflowUiPlugin.getPluginId());
				return UnexecutableCommand.INSTANCE;
			}
			CompoundCommand command = new CompoundCommand(
					"Set Subflow Reference");

			// Reinitialize the object IDs of the node details
			Command cmd = new Command() {
				@Override
				public void execute() {
					// The host's model is fetched at execution time rather than captured when the
					// command is built.
					FlowNode model = (FlowNode) getHost().getModel();
					model.initializeNodeDetailObjectIDs();
				}
			};
			command.add(cmd);

			final IApplicationFlow flow = subRef.getFlow();
			IRootFlowItem root = subRef.getNodeDetails();
			// A node with no detail tree gets a new SubFlowRef that is attached only when the
			// compound runs; the create steps below target that same object, so the new exit
			// points land inside it.
			if (root != null) {
				for (IFlowItem item : root.getChildren()) {
					IConnection connection = flow
							.getConnectionFromSource((IFlowObjectReference) item);
					if (connection != null) {
						DeleteConnectionCommand delCon = new DeleteConnectionCommand();
						delCon.setFlow(flow);
						delCon.setConnection(connection);
						command.add(delCon);
					}
					DeleteChildCommand delChild = new DeleteChildCommand();
					delChild.setParent(root);
					delChild.setChild(item);
					command.add(delChild);
				}
			} else {
				root = new SubFlowRef();
				// A final copy lets the anonymous command capture the new root.
				final IRootFlowItem rootRef = root;
				command.add(new Command("Create item tree") {
					@Override
					public void execute() {
						subRef.setNodeDetails(rootRef);
					}
				});
			}

			// Each exit point is labelled through its "Name" property; an empty collection leaves
			// only the clearing steps.
			for (String pointName : exitPoints) {
				IFlowItem exitPoint = new SubExitPoint();
				exitPoint.setProperty("Name", pointName);
				CreateCommand create = new CreateCommand();
				create.setNewChild(exitPoint);
				create.setParent(root);
				command.add(create);
			}
			return command;
		}

		/**
		 * flowID is read when the command is built, not when it runs. At execution the project's
		 * flow files are searched and the first one whose simple name matches is opened in the
		 * active page; with no match nothing happens. Any exception is written to both the plugin
		 * log and log4j.
		 */
		private Command createOpenCallflowCommand() {
			String flowName = ((IAppFlowNode) getHost().getModel())
					.getProperty("flowID");
			if (flowName.length() == 0) {
				return UnexecutableCommand.INSTANCE;
			}
			return new Command() {
				@Override
				public void execute() {
					try {
						ICallflowController ctrl = CallflowPlugin.getDefault()
								.getCallflowController();
						IProject project = getHost().getAdapter(
								IProject.class);
						Collection<IFile> files = ctrl
								.getProjectFlowFiles(project);
						for (IFile file : files) {
							if (Resources.getSimpleName(file).equals(flowName)) {
								IWorkbenchWindow workbenchWindow = CorePlugin
										.getDefault().getWorkbench()
										.getActiveWorkbenchWindow();
								IDE.openEditor(workbenchWindow.getActivePage(),
										file);
								break;
							}
						}
					} catch (Exception e) {
						Log.log(IStatus.ERROR, "Error opening callflow: \""
								+ flowName + ".flow\"", e,
								CallflowUiPlugin.getPluginId());
						Logger.getLogger(SubFlowRefEditPart.class).error(
								"Error opening callflow: \"" + flowName
										+ ".flow\"", e);
					}
				}
			};
		}
	}

	/**
	 * Carries the project, the node and the chosen flow name from the property setter, or the
	 * navigator-create path, to createBuildExitPointCommand.
	 */
	static class SetSubFlowReferenceRequest extends Request {
		private static final Object REQ_SET_SUBFLOWREF = "SetSubflowReference";

		private final IProject project;
		private final IAppFlowNode subFlowRefNode;
		private final String flowID;

		public SetSubFlowReferenceRequest(IProject project,
				IAppFlowNode subFlowRefNode, String flowID) {
			super(REQ_SET_SUBFLOWREF);
			this.project = project;
			this.subFlowRefNode = subFlowRefNode;
			this.flowID = flowID;
		}

		public IProject getProject() {
			return project;
		}

		public IAppFlowNode getSubFlowRefNode() {
			return subFlowRefNode;
		}

		public String getFlowID() {
			return flowID;
		}
	}
}

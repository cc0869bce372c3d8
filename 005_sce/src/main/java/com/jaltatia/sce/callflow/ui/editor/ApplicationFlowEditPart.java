/*
 * Acts as the root edit part of a call-flow diagram: its model is an IApplicationFlow whose nodes
 * become child edit parts on a freeform layer. The container policy turns creation, highlight,
 * clear-highlight and project-change requests into commands, while the XY layout policy turns
 * moves and placements into SetFlowNodeConstraintCommand. Project changes arrive through the
 * IProjectChangeListener adapter, are wrapped in a ProjectResourceChangeRequest and go through
 * performRequest to the container policy, which hands them to ProjectChangeEventProcessor along
 * with the editor's command stack. After a node is created, chained commands find its edit part in
 * the viewer's registry by flow object ID and forward requests to it.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.IProjectChangeListener;
import com.jaltatia.ade.common.core.ProjectChangeEvent;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;
import com.jaltatia.sce.callflow.internal.projectevent.ProjectChangeEventProcessor;
import com.jaltatia.sce.callflow.ui.ICallflowConstants;
import com.jaltatia.sce.callflow.ui.cmd.CreateCommand;
import com.jaltatia.sce.callflow.ui.cmd.SetFlowNodeConstraintCommand;
import com.jaltatia.sce.callflow.ui.editpart.LabelEditPart;
import com.jaltatia.sce.callflow.ui.editpolicies.LabelResizableEditPolicy;
import com.jaltatia.sce.callflow.ui.editpolicies.PasteFlowNodesEditPolicy;
import com.jaltatia.sce.callflow.ui.requests.CreateTemplateNodeRequest;
import com.jaltatia.sce.callflow.ui.requests.HighlightRequest;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.GroupBoxBorder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.tools.MarqueeDragTracker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class ApplicationFlowEditPart extends AbstractFlowEditPart {
	
	private static final IPropertyDescriptor[] EMPTY_PROPERTY_DESCRIPTOR_ARRAY = new IPropertyDescriptor[0];
	private static final boolean ENABLE_ANTI_ALIAS = false; // Disable anti-aliasing by default.

	@Override
	protected IFigure createFigure() {
		Figure f = new FreeformLayer();
		f.setBorder(new GroupBoxBorder("Diagram"));
		f.setLayoutManager(new FreeformLayout());
		f.setBorder(new MarginBorder(5));		
		f.setOpaque(false);
		return f;
	}
	
	/**
	 * Returns a fresh list holding the flow's nodes, so GEF's child reconciliation does not work
	 * directly on the list the flow returns.
	 */
	protected List<IAppFlowNode> getModelChildren() {
		IApplicationFlow flow = (IApplicationFlow)getModel(); 
		return new ArrayList<IAppFlowNode>(flow.getNodes());
	}
	
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		
		// The container policy handles creation and the custom highlight and resource-change
		// request types; the layout policy handles placement and moves.
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new FlowContainerEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new FlowNodeXYLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		
        // Passing null reserves these roles with no policy installed.
        installEditPolicy("NodeEditPolicy", null);
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
        installEditPolicy(org.eclipse.gef.EditPolicy.SELECTION_FEEDBACK_ROLE, null);
                
        installEditPolicy(PasteFlowNodesEditPolicy.PASTE_FLOW_NODE_ROLE, new PasteFlowNodesEditPolicy());
	}
	
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IPropertySource.class)) {
            return getPropertySource();
        }
        if (adapter.equals(IProjectChangeListener.class))  {
        	return new IProjectChangeListener() {
				public void projectChanged(ProjectChangeEvent[] events) {					
					// Routing project events as a request lets them reach
					// FlowContainerEditPolicy.getCommand and run through executeCommand like any
					// other request.
					performRequest(new ProjectResourceChangeRequest(events));
				}
        	};
        } 
        if (adapter == SnapToHelper.class) {
        	// SnapToGrid is offered only while the viewer's grid-enabled property is true; an
        	// absent property counts as disabled.
        	Boolean val = (Boolean)getViewer().getProperty(SnapToGrid.PROPERTY_GRID_ENABLED);
        	if (val != null && val.booleanValue())
        		return new SnapToGrid(this);
        	return null;
        }
        return super.getAdapter(adapter);
    }

    public DragTracker getDragTracker(Request request) {
    	// Dragging on the empty diagram starts a marquee selection instead of moving the root.
    	return new MarqueeDragTracker();
    }
    	
    private IPropertySource getPropertySource() {
        IPropertySource propSrc = new IPropertySource() {
            private IApplicationFlow getFlow() {
                return (IApplicationFlow)ApplicationFlowEditPart.this.getModel();
            }

            public Object getEditableValue() {
                return this;
            }

            public IPropertyDescriptor[] getPropertyDescriptors() {
                // No descriptors are published, so the property sheet lists nothing, yet values
                // can still be read and written by string ID through getPropertyValue and
                // setPropertyValue.
                return EMPTY_PROPERTY_DESCRIPTOR_ARRAY;
            }

            public Object getPropertyValue(Object id) {
                return getFlow().getProperty((String)id);
            }

            public boolean isPropertySet(Object id) {
                Object value = getPropertyValue(id);
                
                // A null or empty-string value counts as unset, so a property stored as an empty
                // string reports false.
                if (value == null || value.equals("")) {
                    return false;
                }

                return true;
            }

            public void resetPropertyValue(Object id) {
                throw new UnsupportedOperationException("resetPropertyValue not currently supported");                
            }

            public void setPropertyValue(Object id, Object value) {
                // IDs and values must be Strings; other types fail the casts.
                getFlow().setProperty((String)id, (String)value);
            }
        };
        
        return propSrc;
    }
    
	static class FlowContainerEditPolicy extends ContainerEditPolicy {
		private FlowContainerEditPolicy() {
		}
		
		@Override
		public Command getCommand(Request request) {
			Object type = request.getType();
			// Request types are matched by string; the highlight types must arrive as
			// HighlightRequest and the resource-change type as ProjectResourceChangeRequest, or
			// the casts fail.
			if (type.equals("highlight flow object")) {
        		return createHighlightRequest((HighlightRequest)request);		
			} else if (type.equals("clear highlighted flow object")) {
        		return createClearHighlightRequest((HighlightRequest)request);		
			} else if (type.equals(ProjectResourceChangeRequest.CORE_RESOURCE_CHANGE_TYPE)) {	
				return createCoreResourceChangeCommands((ProjectResourceChangeRequest)request);
				
			}
			return super.getCommand(request);
		}
		
		private Command createCoreResourceChangeCommands(ProjectResourceChangeRequest request) {
			return new Command() {
				private CommandStack stack = null;
				@Override
				public void execute() {
					// Events are processed only on the first execute, with the editor's command
					// stack handed to ProjectChangeEventProcessor; that captured stack is what
					// undo and redo later step.
					if (stack == null) {
						IApplicationFlow flow = (IApplicationFlow)getHost().getModel();
						IFile file = ((ApplicationFlowEditPart)getHost()).getFile();
						stack = getHost().getViewer().getEditDomain().getCommandStack();
						ProjectChangeEventProcessor ep = new ProjectChangeEventProcessor(file, flow, stack);
						ep.processResourceChangeEvent(Arrays.asList(request.getEvents()));
					}
				};
				@Override
				public void redo() {
					if (stack.canRedo())
						stack.redo();
				};
				@Override
				public void undo() {
					if(stack.canUndo())
						stack.undo();
				}
			};
		}
	
		private Command createClearHighlightRequest(final HighlightRequest request) {
        	// An ID of -1 yields no command, so executeCommand does nothing.
        	if (request.getFlowObjectId() == -1)
				return null;
        	
			Command cmd = new Command("Clear Node Highlight") {
	    		@Override
				public boolean canUndo() {
	    			// Because canUndo is false, executeCommand runs this directly, keeping
	    			// highlight changes out of the undo history.
	    			return false;
	    		}
	    		
				@Override
				public boolean canExecute() {
					return (request.getFlowObjectId() != -1)? super.canExecute() : false;
				}
				@Override
				public void execute() {
					Integer id = new Integer(request.getFlowObjectId());
					GraphicalViewer viewer = (GraphicalViewer)getHost().getViewer();
					// The registry is queried with the flow object ID as an Integer key; a missing
					// or inactive part is skipped silently.
					GraphicalEditPart editPart = (GraphicalEditPart)viewer.getEditPartRegistry().get(id);
					if (editPart != null && editPart.isActive()) {
						IFigure figure = editPart.getFigure();
						// Clearing restores a white, transparent background, reversing the fill
						// applied by the highlight command.
						figure.setBackgroundColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
						figure.setOpaque(false);
						editPart.refresh();
					}
					
				};
			};
			
			return cmd;
		}
		
		private Command createHighlightRequest(final HighlightRequest request) {
        	if (request.getFlowObjectId() == -1)
				return null;
        	
			Command cmd = new Command("Highlight Node") {
	    		@Override
				public boolean canUndo() {
	    			return false;
	    		}
	    		
				@Override
				public boolean canExecute() {
					return (request.getFlowObjectId() != -1)? super.canExecute() : false;
				}
				@Override
				public void execute() {
					Integer id = new Integer(request.getFlowObjectId());
					GraphicalViewer viewer = (GraphicalViewer)getHost().getViewer();
					GraphicalEditPart editPart = (GraphicalEditPart)viewer.getEditPartRegistry().get(id);
					if (editPart != null && editPart.isActive()) {
						IFigure figure = editPart.getFigure();
						int colorId = request.getHighlightColorId();
						// A color ID of -1 selects yellow; any other value is passed to
						// getSystemColor as an SWT color constant, for example SWT.COLOR_GREEN.
						figure.setBackgroundColor(Display.getCurrent().getSystemColor((colorId != -1) ? colorId : SWT.COLOR_YELLOW));
						// Draw2D paints a figure's background only when it is opaque, so the
						// highlight color would not show without this.
						figure.setOpaque(true);
						editPart.refresh();
					}
					
				};
			};
			
			return cmd;
		}
		
		@Override
		protected Command getOrphanChildrenCommand(GroupRequest request) {
			// No command is offered when children are orphaned from the diagram.
			return null;
		}
		
		@Override
		protected Command getCreateCommand(CreateRequest request) {
			IApplicationFlow flow = (IApplicationFlow)getHost().getModel();
			IAppFlowNode newNode = (IAppFlowNode)request.getNewObject();
			// Nodes the flow rejects get UnexecutableCommand, whose canExecute is false, so the
			// creation is refused.
			if (!flow.acceptNewNode(newNode)) {
				return UnexecutableCommand.INSTANCE;
			}
			
			CreateCommand cmd = new CreateCommand();
			cmd.setFlow(flow);
			cmd.setNewNode(newNode);
			Command command = cmd;
			// Chained commands run after CreateCommand in chain order: template and navigator
			// requests are first forwarded to the new node's part as themselves, then every
			// creation sends it a REQ_POST_CREATE request.
			if (request instanceof CreateTemplateNodeRequest) {
				command = command.chain(createChildRetargetRequestCommand((CreateTemplateNodeRequest)request));
			}
			if (request instanceof NavigatorCreateRequest) {
				command = command.chain(createChildRetargetRequestCommand(request, request));
			}
			command = command.chain(createChildRetargetRequestCommand(request, new Request(ICallflowConstants.REQ_POST_CREATE)));
			
			return command;
		}
		
		/*
		 * Retarget the request to the child node recently added to this flow.
		 */
		private Command createChildRetargetRequestCommand(final CreateTemplateNodeRequest request) {
			return createChildRetargetRequestCommand(request, request);
		}
		
		private Command createChildRetargetRequestCommand(final CreateRequest createRequest, final Request forwardRequest) {
			Command cmd = new Command()  {
				@Override
				public void execute() {
					IFlowObject node = (IFlowObject)createRequest.getNewObject();
					// Only a node with a positive flow object ID is looked up; if no edit part is
					// registered under it, the forwarded request is dropped.
					if (node != null && node.getFlowObjectId() > 0) {
						Integer id = new Integer(node.getFlowObjectId());
						GraphicalViewer viewer = (GraphicalViewer)getHost().getViewer();
						EditPart ep = (EditPart)viewer.getEditPartRegistry().get(id);
						if (ep != null)
							ep.performRequest(forwardRequest);
					}
				}
			};
			
			return cmd;
		}
	}
	
	private static class FlowNodeXYLayoutEditPolicy extends XYLayoutEditPolicy {
		@Override
		protected Command createAddCommand(EditPart child, Object constraint) {
			// No command is given for adding parts moved in from another container.
			return null;
		}
		
		@Override
		protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
			SetFlowNodeConstraintCommand sfnccmd = new SetFlowNodeConstraintCommand();
			sfnccmd.setFlowNode((IAppFlowNode)child.getModel());
			// The constraint rectangle from the move or resize becomes the node's new bounds in
			// the command.
			sfnccmd.setLocation((Rectangle)constraint);
			return sfnccmd;
		}
		
		protected Command getCreateCommand(CreateRequest request) {
			SetFlowNodeConstraintCommand cmd = new SetFlowNodeConstraintCommand();
			Rectangle constraint = (Rectangle)getConstraintFor(request);
			// getConstraintFor gives the drop bounds; a size of -1 by -1 keeps only the position,
			// and in Draw2D's XY layouts a -1 width or height means the figure's preferred size.
			constraint.setSize(-1, -1);
			cmd.setFlowNode((IAppFlowNode)request.getNewObject());
			cmd.setLocation(constraint);
			return cmd;
		}
		@Override
		protected EditPolicy createChildEditPolicy(EditPart child) {
			EditPolicy policy = null;
			boolean resizable = false;
			// Labels get LabelResizableEditPolicy; other children get a selection policy chosen by
			// the resizable flag.
			if (child instanceof LabelEditPart) {
				policy =  new LabelResizableEditPolicy();
			} else {
				if (resizable) 
					policy = new ResizableEditPolicy();
				else 
					policy = new NonResizableEditPolicy();
			}
			return policy;
		}
		@Override
		protected Command getDeleteDependantCommand(Request request) {
			// No extra command is added for dependants of deleted children.
			return null;
		}
	}
	
	/**
	 * Custom Request class for passing project change events from core to ui
	 */
	final static class ProjectResourceChangeRequest extends Request {
		
		/**
		 * FlowContainerEditPolicy.getCommand compares request types against this string to pick
		 * the resource-change command.
		 */
		static final String CORE_RESOURCE_CHANGE_TYPE = "core.resource.change.event";
		private ProjectChangeEventEx[] events = null;
		
		ProjectResourceChangeRequest(ProjectChangeEvent[] events) {
			super(CORE_RESOURCE_CHANGE_TYPE);
			// Each core event is wrapped in a ProjectChangeEventEx, keeping the original order,
			// for example three events give three wrappers at indices 0 to 2.
			this.events = new ProjectChangeEventEx[events.length];
			for(int i = 0; i < events.length; i++) {
				this.events[i] = new ProjectChangeEventEx(events[i]);
			}	
		}
		
		public ProjectChangeEventEx[] getEvents() {
			return this.events;
		}
	}
}

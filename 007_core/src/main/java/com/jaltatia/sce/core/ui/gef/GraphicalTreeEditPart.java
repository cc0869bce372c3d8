package com.jaltatia.sce.core.ui.gef;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * An edit part, which uses a model of IGraphicalTreeItem type and is
 * notified of its property changes using the PropertyChangeSupport
 * mechanism.
 */
public abstract class GraphicalTreeEditPart extends AbstractTreeEditPart
        implements PropertyChangeListener {
    /**
     * A flag that subclasses set and read through setRenaming and isRenaming; this class does not
     * act on it.
     */
    private boolean isRenaming = false;

    /**
     * Construct a new instance with the associated model (IGraphicalTreeItem).
     * @param model
     */
    public GraphicalTreeEditPart(Object model) {
        super(model);
    }

    /**
     * Construct a new instance with no associated model.
     */
    public GraphicalTreeEditPart() {
        super();
    }

    /**
     * Subclasses are required to implement this method and add the
     * property descriptors shown for the tree item to the list.
     * 
     * @param descriptors
     */
    protected abstract void addPropertyDescriptors(
            List<IPropertyDescriptor> descriptors);

    /**
     * Returns the value of the tree item property with the given id.
     */
    protected abstract Object getItemPropertyValue(String id);

    protected abstract void setItemPropertyValue(String id, Object value);

    /**
     * {@inheritDoc}
     */
    protected abstract void createEditPolicies();

    /**
     * Return the tree item that the edit part is currently bound to.
     * 
     * @return the tree item that the edit part is currently bound to.
     */
    protected abstract IGraphicalTreeItem getTreeItem();

    public void activate() {
        // The guard keeps the model from receiving this listener twice if activate is called
        // again.
        if (isActive()) {
            return;
        }
        super.activate();

        // Registers only after super.activate, so property changes arrive once the part is fully
        // active.
        addListenerToTreeItem();
    }

    /**
     * Attach a PropertyChangeListener to the model (IGraphicalTreeItem) that
     * the edit part is heeding.
     */
    protected void addListenerToTreeItem() {
        getTreeItem().getPropertyChangeSupport().addPropertyChangeListener(
                this);
    }

    /**
     * Detach a PropertyChangeListener from the model (IGraphicalTreeItem) that
     * the edit part is heeding.
     */
    protected void removeListenerFromTreeItem() {
        getTreeItem().getPropertyChangeSupport()
                .removePropertyChangeListener(this);
    }

    public void deactivate() {
        // The guard avoids removing a listener that was never added.
        if (!isActive()) {
            return;
        }
        super.deactivate();

        removeListenerFromTreeItem();
    }

    /**
     * Cause this edit part to be registered as a property source delivering
     * values specific to the IGraphicalTreeItem property.
     * 
     * @return a property source for the tree tree item on Property view
     */
    public IPropertySource getPropertySource() {
        IPropertySource propSource = new IPropertySource() {
            public Object getEditableValue() {
                // Returns the anonymous property source itself, not the model, as the editable
                // value.
                return this;
            }

            public IPropertyDescriptor[] getPropertyDescriptors() {
                // A new list is built on every call, so the descriptors always reflect the current
                // subclass output.
                ArrayList<IPropertyDescriptor> list = new ArrayList<IPropertyDescriptor>(
                        10);
                addPropertyDescriptors(list);
                return list.toArray(new IPropertyDescriptor[0]);
            }

            public Object getPropertyValue(Object id) {
                // Property ids are assumed to be Strings; any other id type throws
                // ClassCastException.
                return getItemPropertyValue((String) id);
            }

            public boolean isPropertySet(Object id) {
                // Always reports that no property is set, so the Properties view never offers a
                // reset.
                return false;
            }

            public void resetPropertyValue(Object id) {
                // this feature is not currently supported
                throw new UnsupportedOperationException(
                        "resetPropertyValue not currently supported");
            }

            public void setPropertyValue(Object id, Object value) {
                setItemPropertyValue((String) id, value);
            }
        };

        return propSource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IPropertySource.class)) {
            return getPropertySource();
        }
        return super.getAdapter(adapter);
    }

    protected void setRenaming(boolean rename) {
        isRenaming = rename;
    }

    protected boolean isRenaming() {
        return isRenaming;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.EditPart#performRequest(org.eclipse.gef.Request)
     */
    public void performRequest(Request request) {
        // A null or non-executable command is silently ignored.
        executeCommand(getCommand(request));
    }

    /**
     * Executes the given command if it is non-null and can be executed.
     * 
     * @param cmd
     *            the command to execute
     */
    protected void executeCommand(Command cmd) {
        if (cmd != null && cmd.canExecute()) {
            // If the command can be undone then execute it from the
            // command stack in order to support undo of the operation.
            // Otherwise just execute the command directly.
            if (cmd.canUndo()) {
                // Going through the command stack marks the editor dirty and makes undo possible;
                // direct execution does neither.
                getViewer().getEditDomain().getCommandStack().execute(cmd);
            } else {
                cmd.execute();
            }
        }
    }

}

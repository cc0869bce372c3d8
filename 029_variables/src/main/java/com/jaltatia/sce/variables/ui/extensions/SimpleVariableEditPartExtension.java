package com.jaltatia.sce.variables.ui.extensions;

import com.jaltatia.ade.common.core.resources.impl.ResourceProviders;
import com.jaltatia.ade.common.variables.VariablesException;
import com.jaltatia.sce.core.variables.IVariableInfo;
import com.jaltatia.sce.core.variables.IVariableResourceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Base of the edit part a variable type contributes to the variables editor for a simple
 * variable (the model is its IVariableInfo). The subclass lists the extra properties the type
 * keeps on the variable; the property sheet reads and writes them through the project's
 * variable provider. Enumerated properties are shown by index and stored as the chosen string.
 */
public abstract class SimpleVariableEditPartExtension extends AbstractTreeEditPart implements IPropertySource {

    private static final String VARIABLES_RESOURCE_TYPE = "com.jaltatia.sce.variables"; //$NON-NLS-1$

    // values of the enumerated properties, by property id
    private Map<String, String[]> enumValues = new HashMap<String, String[]>();

    /**
     * Adds the descriptors of the properties this variable type keeps.
     */
    public abstract void addExtensionPropertyDescriptors(List<IPropertyDescriptor> list);

    /**
     * @return the variable whose properties are edited
     */
    protected IVariableInfo getVariableInfo() {
        return (IVariableInfo) getModel();
    }

    /**
     * @return the name under which the variable provider knows the edited variable
     */
    protected String getVariableName() {
        return getVariableInfo().getName();
    }

    public IProject getProject() {
        return getVariableInfo().getProject();
    }

    protected void addTextPropertyDescriptor(List<IPropertyDescriptor> list, String id, String displayName) {
        list.add(new TextPropertyDescriptor(id, displayName));
    }

    protected void addEnumPropertyDescriptor(List<IPropertyDescriptor> list, String id, String[] values,
            String displayName) {
        // enumValues is filled only here. getPropertyDescriptors clears and refills it, so
        // enumerated properties are read by index only after the descriptors have been built.
        enumValues.put(id, values);
        list.add(new ComboBoxPropertyDescriptor(id, displayName, values));
    }

    /**
     * @return the stored value; for an enumerated property the index of the stored string
     */
    protected Object getItemPropertyValue(String propId) {
        String value = getVariableInfo().getProperty(propId);
        String[] values = enumValues.get(propId);
        if (values != null) {
            // A stored string that is not among the values, or a null one, shows as index 0, the
            // first value. For example, values {"a","b"} with "c" stored shows "a". Nothing is
            // written until the user sets the property.
            int index = Arrays.asList(values).indexOf(value);
            return Integer.valueOf(index < 0 ? 0 : index);
        }
        // A text property that was never set shows as an empty string.
        return (value == null ? "" : value); //$NON-NLS-1$
    }

    /**
     * Stores the value on the variable; an enumerated property's index is stored as its string.
     */
    protected void setItemPropertyValue(String propId, Object value) {
        String[] values = enumValues.get(propId);
        // For an enumerated property the value must be an Integer within the bounds of values. For
        // example, index 1 of {"yes","no"} stores "no". Any other property is stored as its
        // String.valueOf.
        String strValue = (values != null ? values[((Integer) value).intValue()] : String.valueOf(value));

        IProject project = getProject();
        // The owner stored on the variable is passed both to the transaction and to the property
        // write.
        String owner = getVariableInfo().getProperty(IVariableInfo.PROPERTY_ID_VARIABLE_OWNER);
        IVariableResourceProvider provider = ResourceProviders
                .getProviderById(VARIABLES_RESOURCE_TYPE).getAdapter(IVariableResourceProvider.class);
        try {
            // Begin, set and commit form one transaction. On VariablesException it is rolled back
            // and the failure is rethrown unchecked, so the property sheet sees it.
            provider.beginTransaction(project, owner);
            provider.setVariableProperty(project, getVariableName(), propId, strValue, owner, null);
            provider.commit(project, new NullProgressMonitor());
        } catch (VariablesException e) {
            provider.rollback(project);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Object getEditableValue() {
        return getModel();
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        List<IPropertyDescriptor> list = new ArrayList<IPropertyDescriptor>();
        // Cleared before the subclass adds its descriptors, so enumerated ids from an earlier call
        // do not linger.
        enumValues.clear();
        addExtensionPropertyDescriptors(list);
        return list.toArray(new IPropertyDescriptor[list.size()]);
    }

    public Object getPropertyValue(Object id) {
        return getItemPropertyValue((String) id);
    }

    public boolean isPropertySet(Object id) {
        // No default is kept for these properties. They always count as not set, and a reset does
        // nothing.
        return false;
    }

    public void resetPropertyValue(Object id) {
    }

    public void setPropertyValue(Object id, Object value) {
        setItemPropertyValue((String) id, value);
    }
}

/*
 * Validates a data connector flow item in two stages. The final validate method looks up the
 * item's extension by its type id and adds a warning marker if that extension's pluggable
 * connector is disabled for the project. It then calls validateData, which subclasses supply.
 * Subclasses can call validateVariableProperties to mark a missing variable, or a complex variable
 * whose field is empty or unknown.
 */
package com.jaltatia.sce.callflow.extension;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;
import com.jaltatia.sce.core.variables.IVariableInfo;

/**
 * Base class for all data connector validators.
 * 
 */
public abstract class DataConnectorValidator extends AbstractFlowObjectValidator {
    /**
     * aggregates the call to {@link #validateData()}
     */
    @Override
    public final void validate() {
        // The cast assumes the validated object is a DataConnectorFlowItem. getExtensionId throws
        // IllegalStateException when the type id property is empty.
        DataConnectorFlowItem item = (DataConnectorFlowItem)getFlowObject();
        String extId = item.getExtensionId();
        DataConnectorExtension ext = DataConnectorExtension.getDataConnectorExtension(extId);

        if (ext == null) {
            // sanity check... extension shouldn't be null if the flow item exists!
            throw new AssertionError("Sanity check... extension shouldn't be null if the flow item exists!");
        }
        // A disabled connector only adds a warning, and validateData still runs below.
        boolean isPDCEnabled = ext.isPluggableConnectorEnabled(getFlowResource().getProject());
        if (!isPDCEnabled){
            // create warning that the PDC is disabled.
            String flowName = item.getRoot().getFlowNode().getProperty(IFlowItem.PROP_NAME);
            createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker", flowName, "Pluggable connector is disabled.", item);
        }

        validateData();
    }

    /**
     * Implement this method to validate the data provider field of the concrete flow item
     */
    public abstract void validateData();

    /**
     * Builds a location such as "Main->Lookup: account" from the root flow node's name, the
     * operation description and the field description.
     */
    public String getLocationString(String fieldDesc, String opDesc) {
        return ((IFlowItem) getFlowObject()).getRoot().getFlowNode().getProperty(IFlowItem.PROP_NAME) + "->" + opDesc + ": " + fieldDesc;
    }

    /**
     * Checks that a variable is selected. Only when that variable is complex and propField is
     * non-null does it also check that a field is set and exists. Each call adds at most one
     * validation marker.
     */
    protected void validateVariableProperties(String propVar, String propField, String variableDesc, String itemDesc) {
        IVariableInfo var = getVariable(getFlowObject().getProperty(propVar));
        if(var == null) {
            String prob = "No variable has been selected for the '" + variableDesc + "' property.";
            createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(variableDesc, itemDesc), prob, getFlowObject());
        } else if( var.isComplex() && propField != null) {
            String fieldName = getFlowObject().getProperty(propField);
            // An empty or unknown field is reported with propField as the location's field part,
            // not variableDesc.
            if(fieldName.length() == 0) {
                String prob = "The selected variable is complex, so a field must be selected to provide the '" + variableDesc + "' data.";
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(propField, itemDesc), prob, getFlowObject());
            } else if(!fieldExists(var, fieldName)) {
                String prob = "The field selected as the '" + variableDesc + "' data does not exist in the selected variable";
                createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", getLocationString(propField, itemDesc), prob, getFlowObject());
            }
        }
    }

}

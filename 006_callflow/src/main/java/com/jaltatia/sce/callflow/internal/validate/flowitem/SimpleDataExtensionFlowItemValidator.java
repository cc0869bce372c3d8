/*
 * Checks a flow item defined by a simple data connector extension. Each test depends on the one
 * before it: the extension id must be known, the connector must be enabled for the project, and
 * then the item's "Name" must be set and name an existing resource. The first two tests return on
 * failure, so a run creates at most one marker.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataConnectorExtension;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

/**
 * Simple Data Connector Extension flow item validator.
 */
class SimpleDataExtensionFlowItemValidator extends AbstractFlowObjectValidator {
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator
     */
    public void validate() {
        // The cast assumes this validator is paired only with SimpleDataExtensionFlowItem objects.
        SimpleDataExtensionFlowItem item =
            (SimpleDataExtensionFlowItem) this.getFlowObject();
        // check the extension is able to support the item

        String extId = item.getExtensionId();

        // An unknown extension id ends validation, since the later tests rely on that extension.
        if (!SimpleDataConnectorExtension.isExtensionValid(extId)) {
            String location =
                ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty(
                    "Name");
            String problemMsg =
                "Call flow item is not valid.  Either the type no longer"
                    + " exists, or the plug-ins that define the item type are"
                    + " not installed.  Type: " + item.getExtensionId(); 
            this.createMarkerForFlowObject(
                "com.jaltatia.sce.core.validmarker", location,
                problemMsg, item);
            return;
        }

        // The enabled test is made against the project of the flow resource being validated. A
        // disabled connector gives a warning, not an error, and stops further tests.
        if (!SimpleDataConnectorExtension.isPluggableConnectorEnabled(
                getFlowResource().getProject(), extId)) { 
            String location = item.getRoot().getFlowNode().getProperty("Name");
            this.createMarkerForFlowObject("com.jaltatia.sce.core.warnmarker",
                location, "Pluggable connector is disabled.", item); 
            return;
        }
        
        // check the value of the "name" property of the item
        String name = item.getProperty("Name");

        // An empty "Name" means no connector item was chosen. The resource lookup is skipped then.
        if (name.length() == 0) {
            // property not set
            String location =
                    ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty(
                        "Name");
                String problemMsg = "Connector item has not been selected.";
                this.createMarkerForFlowObject(
                    "com.jaltatia.sce.core.validmarker", location,
                    problemMsg, item);
        }
        else {
            // The message names the project, taken from the flow resource, in which the resource
            // was looked for.
            if (!resourceExist(name, extId)) {
                String location =
                    ((IFlowItem) this.getFlowObject()).getRoot().getFlowNode().getProperty(
                        "Name");
                String problemMsg =
                    "Resource \"" + name
                        + "\" does not exist in project: "
                        + this.getFlowResource().getProject().getName(); 
                this.createMarkerForFlowObject(
                    "com.jaltatia.sce.core.validmarker", location,
                    problemMsg, this.getFlowObject());
            }
        }
    }
}

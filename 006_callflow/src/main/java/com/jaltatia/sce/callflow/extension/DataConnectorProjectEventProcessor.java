/*
 * Adds nothing to its base, so data connector processors inherit all their behavior.
 */
package com.jaltatia.sce.callflow.extension;

import com.jaltatia.sce.callflow.internal.projectevent.flowitem.BaseFlowItemPCEProcessor;

public class DataConnectorProjectEventProcessor extends BaseFlowItemPCEProcessor {
}

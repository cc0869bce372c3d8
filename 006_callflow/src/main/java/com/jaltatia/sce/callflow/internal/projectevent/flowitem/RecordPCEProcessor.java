/*
 * Inherits all slot change handling unchanged from SlotChangePCEProcessor.
 */
package com.jaltatia.sce.callflow.internal.projectevent.flowitem;

class RecordPCEProcessor extends SlotChangePCEProcessor
{
}

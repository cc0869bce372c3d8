package com.jaltatia.sce.callflow.internal.validate.flowitem;

/**
 * Validates a no-input event handler
 */
class NoInputValidator extends EventHandlerValidator {

}

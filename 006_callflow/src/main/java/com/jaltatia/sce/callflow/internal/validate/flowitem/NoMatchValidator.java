package com.jaltatia.sce.callflow.internal.validate.flowitem;

/**
 * Validates a no-match event handler
 */
class NoMatchValidator  extends EventHandlerValidator {
	
}

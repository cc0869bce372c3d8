/*
 * Abstract base for validating event handler items: it inspects the handler's direct children and
 * reports a repeated GoTo or Throw with validity markers. Messages name the handler by its flow
 * object's simple class name. The location is the root flow node's name, which subclasses may
 * override.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

import java.util.Iterator;

/**
 * Represents a EventHandlerValidator validator. <br/><br/>
 *
 * This is an internal SCE API, it should never be called by clients directly. <br/>
 *
 */
abstract class EventHandlerValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		this.validateHasPromptOrGotoOrThrow();
	}

	private void validateHasPromptOrGotoOrThrow() {
		int gotoCount = 0;
		int throwCount = 0;

		IFlowItem field = (IFlowItem)this.getFlowObject();
		field.getChildren();
		Iterator it = field.getChildren().iterator();

		// Each GoTo or Throw past the first adds its own marker, so three GoTo children produce
		// two markers.
		while(it.hasNext()) {
			IFlowItem child = (IFlowItem)it.next();

			if(child instanceof GoTo) {
				gotoCount++;
				if(gotoCount != 1) {
					String problem = "Only one GoTo is allowed per "+ this.getEventHandlerTypeName()+" handler";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), problem, this.getFlowObject());
				}
			}

			if(child instanceof Throw) {
				throwCount++;
				if(throwCount != 1) {
					String problem = "Only one Throw is allowed per "+ this.getEventHandlerTypeName()+" handler";
					this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), problem, this.getFlowObject());
				}
			}
		}
		if(gotoCount != 0 && throwCount != 0) {
			String problem = "A " + this.getEventHandlerTypeName()+ " handler must specify either a GoTo or a Throw";
			this.createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", this.getLocationString(), problem, this.getFlowObject());
		}
	}

	protected String getLocationString() {
		return ((IFlowItem)this.getFlowObject()).getRoot().getFlowNode().getProperty("Name");
	}
	
	/**
	 * Strips the package from the flow object's class name, so "a.b.Handler" gives "Handler". A
	 * name with no dot is returned whole, because lastIndexOf yields -1 and the substring starts
	 * at 0.
	 */
	private String getEventHandlerTypeName() {
		String name = this.getFlowObject().getClass().getName();
		return name.substring(name.lastIndexOf('.')+1);
	}

}

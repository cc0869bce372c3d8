/*
 * Supplies validators for flow items through one lazily created shared instance. getValidator
 * gives a data connector item the validator of the DataConnectorExtension whose model ID matches
 * the item's extension ID. Any other object, or a connector with no matching extension, goes to
 * the ValidatorFactory base. createNewValidator builds a validator by reflection from its class,
 * for the base factory to use.
 */
package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflow.extension.DataConnectorValidator;
import com.jaltatia.sce.callflow.internal.validate.IFlowObjectValidator;
import com.jaltatia.sce.callflow.internal.validate.ValidatorFactory;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Factory for creating validators for flow items.
 *
 */
public class FlowItemValidatorFactory extends ValidatorFactory {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static FlowItemValidatorFactory _instance = null;

	/**
	 * Return a instance of itself
	 * @return the shared factory instance
	 */
	public static final FlowItemValidatorFactory getInstance() {
		if (_instance == null) {
			_instance = new FlowItemValidatorFactory();
		}
		return _instance;
	}
	
	
	/**
	 * Create a validator
	 * @param validatorClass
	 * @return IFlowObjectValidator
	 * @throws Exception
	 */
	@Override
	protected IFlowObjectValidator createNewValidator(Class validatorClass) throws Exception{
		
		// The class needs an accessible no-argument constructor; any reflection failure propagates
		// to the caller as the declared Exception.
		return (IFlowObjectValidator)validatorClass.newInstance();		
	}
	
	
	/**
	 * @see com.jaltatia.sce.callflow.internal.validate.ValidatorFactory#getValidator(com.jaltatia.sce.callflow.IFlowObject)
	 */
	@Override
	public IFlowObjectValidator getValidator(IFlowObject flowObject) {
		if (flowObject instanceof DataConnectorFlowItem) {
			DataConnectorFlowItem dcfi = (DataConnectorFlowItem) flowObject;
			// Extensions are loaded on every call and scanned in order; the first one with a
			// matching model ID decides the result.
			for (Iterator iterator = DataConnectorExtension.loadExtensions().iterator(); iterator.hasNext();) {
				DataConnectorExtension dce = (DataConnectorExtension) iterator.next();
				if (dce.getModelID().equals(dcfi.getExtensionId())) {
					try {
						DataConnectorValidator dcv = dce.createValidator();
						
						// An extension that supplies no validator gets one whose validateData does
						// nothing, so the caller still receives a non-null validator.
						if (dcv == null) {
							dcv = new DataConnectorValidator() {
								@Override
    							public void validateData()
								{
								}
							};
						}
						
						return dcv;
					} catch (CoreException e) {
						// A creation failure is logged and returns null instead of falling back to
						// the base factory.
						Log.log(IStatus.ERROR, "Error creating validator for connector extension", e, CallflowPlugin.getPluginId());
						return null;
					}
				}
			}
		}

		return super.getValidator(flowObject);
	}
}

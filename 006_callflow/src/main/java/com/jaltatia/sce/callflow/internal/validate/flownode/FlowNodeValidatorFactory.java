package com.jaltatia.sce.callflow.internal.validate.flownode;

import com.jaltatia.sce.callflow.internal.validate.IFlowObjectValidator;
import com.jaltatia.sce.callflow.internal.validate.ValidatorFactory;

/**
 * Class for creating flow object validators
 * for flow nodes.  A flow object validator
 * is a class that runs various operations against
 * a flow object to verify that it's in a valid state.
 */
public class FlowNodeValidatorFactory extends ValidatorFactory {

    /*
     * singleton instance
     */
    private static FlowNodeValidatorFactory _instance = null;

    /**
     * Retrieves the singleton instance
     * 
     * @return instance
     */
    public static final FlowNodeValidatorFactory getInstance() {
        // Lazy creation without synchronization: concurrent first calls can build more than one
        // instance.
        if (_instance == null) {
            _instance = new FlowNodeValidatorFactory();
        }
        return _instance;
    }

    @Override
    protected IFlowObjectValidator createNewValidator(Class validatorClass) throws Exception {
        // Needs a public or reachable no-argument constructor; validators in this package keep
        // theirs package-visible for this.
        return (IFlowObjectValidator) validatorClass.newInstance();
    }
}

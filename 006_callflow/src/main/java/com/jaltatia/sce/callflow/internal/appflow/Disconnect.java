package com.jaltatia.sce.callflow.internal.appflow;

/**
 * This class models the Disconnect connector.
 */
public class Disconnect extends FlowNode
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Constructor.
     */
    public Disconnect() { 
        // Relies on the inherited defaults; no state of its own.
        super(); 
    } //end constructor    
    
} //end class Disconnect

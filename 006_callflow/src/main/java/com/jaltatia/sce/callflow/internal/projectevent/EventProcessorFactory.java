/*
 * Maps a flow object to the factory that builds its change-event processor, and names that
 * processor by convention. getFactory picks one of two shared factories by the object's interface.
 * newObject derives the processor class name and passes it, with optional constructor arguments,
 * to the subclass's instantiation methods.
 */
package com.jaltatia.sce.callflow.internal.projectevent;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.internal.projectevent.flowitem.FlowItemEventProcessorFactory;
import com.jaltatia.sce.callflow.internal.projectevent.flownode.FlowNodeEventProcessorFactory;

public abstract class EventProcessorFactory {

    /**
     * Each one is created on its first request and reused for every later request of that kind.
     */
    private static EventProcessorFactory flowItemFactory;
    private static EventProcessorFactory flowNodeFactory;

    static EventProcessorFactory getFactory( IFlowObject flowObject ) {

        if( flowObject instanceof IFlowItem ) {
            if( flowItemFactory == null ) {
                flowItemFactory = new FlowItemEventProcessorFactory();
            }
            return flowItemFactory;
        }
        if( flowObject instanceof IAppFlowNode ) {
            if( flowNodeFactory == null ) {
            	flowNodeFactory = new FlowNodeEventProcessorFactory();
            }
            return flowNodeFactory;
        }

        // Objects that are neither flow items nor app flow nodes get no factory, and callers skip
        // them.
        return null;
    }

    private String getObjectClassName( IFlowObject flowObject ) {

        // Example: for a flow object of class a.b.Foo and a factory class in package p.q, this
        // returns p.q.FooPCEProcessor. The package comes from the concrete factory class, so each
        // factory looks up processors in its own package.
        String itemType = flowObject.getClass().getName();
        itemType = itemType.substring( itemType.lastIndexOf( '.' ) + 1 );
        StringBuilder sb = new StringBuilder( getClass().getPackage().getName() );
        sb.append( '.' );
        sb.append( itemType );
        sb.append( "PCEProcessor" );

        return sb.toString();
    }

    protected abstract Object newObject( String className, Class[] paramTypes, Object[] params );

    protected abstract Object newObject( String className );

    public Object newObject( IFlowObject flowObject, Object[] params ) {

        String className = getObjectClassName( flowObject );
        if( params != null ) {
            // Entries are the arguments' runtime classes, not their declared types; with null
            // params the no-argument variant is used instead.
            Class[] paramClass = new Class[params.length];
            for( int i = 0; i < params.length; i++ ) {
                paramClass[i] = params[i].getClass();
            }
            return newObject( className, paramClass, params );
        }
        return newObject( className );
    }
}

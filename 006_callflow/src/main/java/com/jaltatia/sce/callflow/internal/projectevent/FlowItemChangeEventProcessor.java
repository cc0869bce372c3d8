/*
 * Applies resource change events to the items below one flow item. For each event it walks the
 * item's children and asks the factory for a processor for each visited object. It collects the
 * commands that processor returns for the event's change kind into one compound command. That
 * compound is then executed directly, without a command stack, so it does not enter undo history.
 */
package com.jaltatia.sce.callflow.internal.projectevent;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

public class FlowItemChangeEventProcessor {

    protected final static Logger LOGGER = Logger.getLogger( FlowItemChangeEventProcessor.class );

    private IFlowItem flowItem;
    /**
     * Handed to every processor, which attaches its markers to this resource.
     */
    private IResource flowResource;

    public FlowItemChangeEventProcessor( final IResource flowResource, final IFlowItem flowItem ) {

        this.flowResource = flowResource;
        this.flowItem = flowItem;
    }

    public void processResourceChangeEvent( Collection<ProjectChangeEventEx> events ) {

        for( ProjectChangeEventEx event : events ) {

            // Each event gets its own compound, which runs before the next event is visited, so
            // later events see the model already changed by earlier ones.
            CompoundCommand commands = new CompoundCommand( "Flow Node Changes" );
            processEvent( event, commands );

            if( commands.isEmpty() ) {
                LOGGER.debug( "no commands to process; nothing changed" );
            } else {
                LOGGER.debug( "Flow item event processor generated " + commands.size() + " commands to process the event.  Executing now." );
                commands.execute();

            }
        }
    }

    private void processEvent( final ProjectChangeEventEx event, final CompoundCommand commands ) {

        // visit all children, their children, etc.
        flowItem.visitChildren( new IFlowItem.IFlowItemVisitor() {

            public void visit( IFlowItem flowObject ) {

                final EventProcessorFactory factory = EventProcessorFactory.getFactory( flowObject );
                if( factory != null ) {

                    // newObject is called for every visited object on every event, and the
                    // processor is configured just before its hook is called.
                    AbstractFlowObjectEventProcessor processor = (AbstractFlowObjectEventProcessor)factory.newObject( flowObject, null );

                    if( processor != null ) {
                        processor.setFlowObject( flowObject );
                        processor.setFlowResource( flowResource );
                        switch( event.getChange() ) {
                        // A move is handled like a delete, so processors need only the deleted,
                        // renamed and added hooks.
                        case RESOURCE_MOVED:
                        case RESOURCE_DELETED:
                            addCommand( commands, processor.resourceDeleted( event ) );
                            break;
                        case RESOURCE_RENAMED:
                            addCommand( commands, processor.resourceRenamed( event ) );
                            break;
                        case RESOURCE_NEW_OR_COPIED:
                            addCommand( commands, processor.resourceAdded( event ) );
                            break;
                        default:
                            LOGGER.error( "Flow item - unhandled change event: " + event );
                        }
                    }
                }
            }
        } );
    }

    private void addCommand( CompoundCommand commands, Command cmd ) {

        if( cmd == null ) {
            return;
        }

        // An empty compound returned by a processor is dropped like null, so it cannot make the
        // collected compound look non-empty.
        if( cmd instanceof CompoundCommand ) {
            CompoundCommand tmp = (CompoundCommand)cmd;
            if( tmp.size() == 0 ) {
                return;
            }
        }

        // Throwing here ends the visit before any command of the current event has run, and the
        // exception also stops the remaining events.
        if( !cmd.canExecute() ) {
            throw new IllegalArgumentException( "Command must be able to execute." );
        }

        commands.add( cmd );
    }
}

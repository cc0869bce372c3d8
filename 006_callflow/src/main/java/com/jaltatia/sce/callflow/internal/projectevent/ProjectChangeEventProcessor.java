/*
 * Applies resource change events to a whole application flow. For each event it visits every flow
 * object of the flow and builds a processor for each object that has a factory. It gathers the
 * commands returned for the event's change kind into one compound command. That compound goes
 * through the editor's command stack when one is given and it can be undone; otherwise it is
 * executed directly.
 */
package com.jaltatia.sce.callflow.internal.projectevent;

import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectVisitor;
import com.jaltatia.sce.callflow.IProjectChangeEventProcessor;
import com.jaltatia.sce.callflow.internal.ProjectChangeEventEx;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;

public class ProjectChangeEventProcessor implements IProjectChangeEventProcessor {

    public final static Logger LOGGER = Logger.getLogger( ProjectChangeEventProcessor.class );

    private IApplicationFlow flow;
    private IResource flowResource;
    /**
     * May be null; then every compound is executed directly and never appears in the stack's undo
     * history.
     */
    private final CommandStack commandStack;

    public ProjectChangeEventProcessor( final IResource flowResource, final IApplicationFlow flow, CommandStack commandStack ) {
        this.commandStack = commandStack;
        this.flowResource = flowResource;
        this.flow = flow;
    }

    public void processResourceChangeEvent( Collection<ProjectChangeEventEx> events )
    {
        for( ProjectChangeEventEx event : events ) {

            // One compound per event, executed before the next event is visited, so each event is
            // processed against the model as changed by the previous ones.
            CompoundCommand commands = new CompoundCommand( "Core Resource Changes" );
            processEvent( event, commands );

            if( commands.isEmpty() ) {
                LOGGER.debug( "Callflow event processing generated no commands to process--aparently callflow was not affected." );
            } else {
                LOGGER.debug( "Callflow event processor generated " + commands.size() + " commands to process the event.  Executing now." );
                // GEF's CompoundCommand.canUndo is true only when every contained command can
                // undo. If any cannot, the compound runs outside the stack, so no undo entry is
                // recorded that could not be reversed.
                if( commandStack != null && commands.canUndo() ) {
                    commandStack.execute( commands );
                } else {
                    commands.execute();
                }
            }
        }
    }

    private void processEvent( final ProjectChangeEventEx event, final CompoundCommand commands )
    {
        // visit all flow nodes, children, their children, etc.
        flow.visitAllFlowObjects( new IFlowObjectVisitor() {
            public boolean visit( IFlowObject flowObject ) {

                final EventProcessorFactory factory = EventProcessorFactory.getFactory( flowObject );
                if( factory != null )
                {

                    AbstractFlowObjectEventProcessor processor = (AbstractFlowObjectEventProcessor)factory.newObject( flowObject, null );

                    if( processor != null ) {
                        processor.setFlowObject( flowObject );
                        processor.setFlowResource( flowResource );
                        switch( event.getChange() ) {
                        // Moves are handled like deletes.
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
                            LOGGER.error( "Callflow - unhandled change event: " + event );
                        }
                    }
                }

                // The visitor returns true for every object, including those with no factory, no
                // processor or an unhandled change kind.
                return true;
            }
        } );
    }

    /**
     * Null commands and empty compounds are skipped, so the collected compound stays empty when
     * nothing changed. This lets processResourceChangeEvent log the event and skip execution. A
     * command that cannot execute throws instead, which aborts the current event before any of its
     * commands run and also stops the remaining events.
     */
    private void addCommand( CompoundCommand commands, Command cmd ) {

        if( cmd == null ) {
            return;
        }

        if( cmd instanceof CompoundCommand ) {
            CompoundCommand tmp = (CompoundCommand)cmd;
            if( tmp.size() == 0 ) {
                return;
            }
        }

        if( !cmd.canExecute() ) {
            throw new IllegalArgumentException( "Command must be able to execute." );
        }

        commands.add( cmd );
    }
}

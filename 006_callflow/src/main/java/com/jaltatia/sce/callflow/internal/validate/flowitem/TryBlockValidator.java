package com.jaltatia.sce.callflow.internal.validate.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.CatchBlock;
import com.jaltatia.sce.callflow.internal.validate.AbstractFlowObjectValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A validator for the SCE TryBlockItems.  The validator will complain if:
 * <ul>
 * <li> The try item does not have at least one catch child </li>
 * <li> There is more than one Catch(all exceptions) </li>
 * <li> The Catch(all exceptions) is not the last Catch </li>
 * <li> An exception duplicates one caught by a previous Catch</li>
 * </ul>
 */
public class TryBlockValidator extends AbstractFlowObjectValidator {

	@Override
	public void validate() {
		validateExceptionHandlers();
	}

    /**
     * Catches are checked in child order, which decides which duplicate is flagged and whether a
     * catch-all is last.
     */
    private void validateExceptionHandlers() {
        IFlowItem tryItem = (IFlowItem)this.getFlowObject();
        String locStr = tryItem.getRoot().getFlowNode().getProperty("Name"); //$NON-NLS-1$
        // create temporary list to contain the catch items
        List<IFlowItem> catches = new ArrayList<IFlowItem>(5);

        // walk the try item's children placing all catch items into the list
        Iterator<IFlowItem> it = tryItem.childIterator();
        while(it.hasNext()) {
            IFlowItem item = it.next();
            if (item instanceof CatchBlock) {
                catches.add(item);
            }
        }

        // there must be one (or more) catches in the try item
        if( catches.isEmpty()) {
            // create marker notifying user of no catches
            this.createMarkerForFlowObject(
                    "com.jaltatia.sce.core.validmarker", //$NON-NLS-1$
                    locStr,
                    "A Try item must have one or more Catch Exception child items", //$NON-NLS-1$
                    getFlowObject());
            // With no catches there is nothing to compare, so the ordering and duplicate checks
            // are skipped.
            return;
        }
        // create a temporary set to contain the exception names for
        // tracking the exception types already caught
        Set<String> caught = new TreeSet<String>();
        // walk the catch items
        Iterator<IFlowItem> it1 = catches.iterator();
        while (it1.hasNext()) {
            IFlowItem item = it1.next();
            String exStr[] = ((CatchBlock)item).getExceptions();
            
            // check for catch all exceptions
            if( exStr.length == 0) {
                // check and add the Exception type
                if( !caught.add( "Exception")) //$NON-NLS-1$
                {
                    // create marker notifying user that the catch all
                    // exception is duplicated
                    this.createMarkerForFlowObject(
                            "com.jaltatia.sce.core.validmarker", //$NON-NLS-1$
                            locStr,
                            "Only one Catch(all exceptions) is allowed per Try", //$NON-NLS-1$
                            item);
                }
                    
                // check if this catch all is not the last one in the list
                if (it1.hasNext()) { 
                    // create a marker notifying user of out of position catch
                    this.createMarkerForFlowObject(
                            "com.jaltatia.sce.core.validmarker", //$NON-NLS-1$
                            locStr,
                            "Catch(all exceptions) must be the last Catch for the Try item", //$NON-NLS-1$
                            item);
                }
            }
            else {
                // walk each caught exception name
                for( String tmp: exStr) {
                    // check for duplication
                    if( !caught.add( tmp)) {
                        // create a marker notifying user that the exception
                        // is already caught by a previous catch
                        this.createMarkerForFlowObject(
                                "com.jaltatia.sce.core.validmarker", //$NON-NLS-1$
                                locStr,
                                "The exception \"" + tmp + //$NON-NLS-1$
                                "\" has already been caught by another Catch for the Try item", //$NON-NLS-1$
                                item);
                    }
                }
            }
        }
    }
}

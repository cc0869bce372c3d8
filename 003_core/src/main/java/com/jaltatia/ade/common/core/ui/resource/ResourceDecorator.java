/*
 * Puts error and warning overlays on workspace resource icons according to the markers found under
 * each resource, and pushes label refreshes for a resource and every ancestor. getDecorator
 * returns the workbench-registered instance only while it is enabled, and callers such as
 * ResourceMarker use it to call refresh(IResource). That refresh builds the chain up to the
 * workspace root and fires one change event on the UI thread. The marker queries search the whole
 * subtree, so a folder shows overlays for anything beneath it, which is why ancestors are
 * refreshed as well.
 */
package com.jaltatia.ade.common.core.ui.resource;

import com.jaltatia.ade.common.core.CorePlugin;
import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.DecoratingImageDescriptor;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;

public class ResourceDecorator extends LabelProvider implements ILabelDecorator {

	/**
	 * Identifier under which getDecorator asks the workbench decorator manager for this decorator.
	 */
	private static final String DECORATOR_ID = "com.jaltatia.ade.common.core.decorator";
        


	/**
	 * @return the decorator if it is enabled, otherwise null
	 */
    public static ResourceDecorator getDecorator() {
    	IDecoratorManager decoratorManager = CorePlugin.getDefault().getWorkbench().getDecoratorManager();
    	// When the decorator is disabled, null is returned, so every caller must check before
    	// refreshing.
    	if (decoratorManager.getEnabled( DECORATOR_ID )) { 
            return (ResourceDecorator) decoratorManager.getLabelDecorator( DECORATOR_ID );
    	}
        return null;
    }
    
    /**
     * @param resourcesToBeUpdated
     */
    private void refresh( ArrayList resourcesToBeUpdated) {
        // One event carries every element in the list, so viewers update them all from a single
        // notification.
        fireLabelEvent( new LabelProviderChangedEvent( this, resourcesToBeUpdated.toArray() ) );
    }
    
    /**
     * Refreshes the resource and all of its parents up to the workspace root.
     * @param resource
     */
    public void refresh( IResource resource ) {
    	ArrayList<IResource> list = new ArrayList<IResource>();
    	list.add(resource);
    	while (resource.getType() != IResource.ROOT) {
    		resource = resource.getParent();
        	list.add(resource);
    	}
    	refresh(list);
    }
    
    /**
     * @param event
     */
    private void fireLabelEvent( final LabelProviderChangedEvent event ) {
        // asyncExec queues the notification on the display thread and returns at once, so refresh
        // can be called from any thread without waiting for viewers.
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                fireLabelProviderChanged( event );
            }
        } );
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image, java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {
        // Non-resources and inaccessible resources are returned undecorated.
        if( element instanceof IResource == false ) {
            return image;
        }

        IResource res = (IResource)element;

        if( res.isAccessible() == false ) {
            return image;
        }

        // Overlay bit flags; both may be set, e.g. a resource with an invalid marker and a warn
        // task gets ERROR | WARNING.
        int ovr = 0;
        try {
 		  	if (ResourceMarker.resourceHasMarkers(ResourceMarker.INVALIDMARKER, res)) {
	            ovr |= DecoratingImageDescriptor.ERROR;
	        }
 		  	if (ResourceMarker.resourceHasMarkers(ResourceMarker.WARNMARKER, res) ||
 		  		ResourceMarker.resourceHasMarkers(ResourceMarker.WARNTASK, res)) {
	            ovr |= DecoratingImageDescriptor.WARNING;
	        }
		    // A new image is created on every call, even when ovr is 0.
		    ImageDescriptor id = new DecoratingImageDescriptor( CorePlugin.getDefault().getBundle(), ovr, image );
		    return id.createImage();
        } catch( Exception e ) {
	        // Any failure is logged and the undecorated image is used instead.
	        Log.logException( e, CorePlugin.getPluginId() );
        }
	    return image;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
	 */
	public String decorateText(String text, Object element) {
		// Labels keep their text; only the icon is decorated.
		return text;
	}
}

package com.jaltatia.sce.callflowitem.ui.editor;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.extensions.DataConnectorUIExtension;
import com.jaltatia.sce.callflow.ui.extensions.SimpleDataConnectorUIExtension;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Internal implementation class of the palette extension point for data flow items.
 */
class DataPaletteExtension extends PaletteExtension
{

	/**
	 * The default category name for data connectors that don't
	 * explicitly declare which category they should be in.
	 */
	private static final String DEFAULT_EXTENSION_CATEGORY = "Extensions"; //$NON-NLS-1$
	
	/**
	 * Default constructor.
	 */
	DataPaletteExtension()
	{
		super();
	}

	/**
	 * Utility method to add palette for the extension points for this flow item.
	 *
	 * @param root
	 *            PaletteRoot on which the new items need to be added
	 * @param toolEditor
	 *            The flow item editor for which we are adding items to the palette
	 */
	@Override
	void addExtensionPaletteItems(PaletteRoot root, FlowItemEditor toolEditor)
	{
	    IProject project = (IProject) toolEditor.getAdapter(IProject.class);
        
	    // A TreeMap keeps the drawers sorted by category name, so the palette order is the same on
	    // every load no matter how the extensions are ordered.
	    Map<String, PaletteDrawer> drawers = 
	        new TreeMap<String, PaletteDrawer>();
	    
		for(DataConnectorUIExtension ext : DataConnectorUIExtension
				.loadExtensions())
		{
		    // Connectors turned off for this editor's project get no palette entry.
		    if(!ext.isPluggableConnectorEnabled(project))
		    {
		        continue;
		    }
		    
			// The constructor throws IllegalArgumentException when the extension returns a null
			// connector, and that aborts building the rest of the palette.
			CreationFactory factory = new ExtensionCreationFactory(ext.getDataConnectorExtension());

			ImageDescriptor image = ext.getPaletteItemImage();
			CombinedTemplateCreationEntry entry = new CombinedTemplateCreationEntry(ext
					.getPaletteItemName(), ext.getPaletteItemDescription(), factory, image, image);
			
			String category = ext.getPaletteItemCategory();
			if (category == null)
			{
				//Safe fallback in case an extension
				//doesn't declare a category for themselves
				category = DEFAULT_EXTENSION_CATEGORY;
			}
			// Entries from both extension points share one drawer per category, and a drawer is
			// only created when its first entry arrives.
			PaletteDrawer paletteDrawer = drawers.get (category);
			if (paletteDrawer == null)
			{
			    paletteDrawer = new PaletteDrawer (category);
			    drawers.put (category, paletteDrawer);
			}
			paletteDrawer.add (entry);
		}
		//Load up the simple data connector extension point
		for(SimpleDataConnectorUIExtension ext : SimpleDataConnectorUIExtension
				.loadExtensions())
		{
		    // The same project check applies to simple connectors.
		    if(!ext.isPluggableConnectorEnabled(project))
		    {
		        continue;
		    }
		    
		    CreationFactory factory = new SimpleExtensionCreationFactory (ext);
		    
		    ImageDescriptor image = ext.getPaletteItemImage();
			CombinedTemplateCreationEntry entry = new CombinedTemplateCreationEntry(ext
					.getPaletteItemName(), ext.getPaletteItemDescription(), factory, image, image);
			
			String category = ext.getPaletteItemCategory();
			if (category == null)
			{
				//Safe fallback in case an extension
				//doesn't declare a category for themselves
				category = DEFAULT_EXTENSION_CATEGORY;
			}
			PaletteDrawer paletteDrawer = drawers.get (category);
			if (paletteDrawer == null)
			{
			    paletteDrawer = new PaletteDrawer (category);
			    drawers.put (category, paletteDrawer);
			}
			paletteDrawer.add (entry);
		}
		//Finally, add the categories to the palette
		for (PaletteDrawer d : drawers.values())
		{
			root.add (d);
		}
	}
	
	/**
	 * Tags every created model with its extension's model id, which the edit part factory later
	 * reads back to choose the edit part.
	 */
	private class ExtensionCreationFactory implements CreationFactory
	{
		private final DataConnectorExtension ext;
		
		public ExtensionCreationFactory(DataConnectorExtension ext)
		{
			// The field is assigned before the null check, but a null still aborts construction.
			this.ext = ext;
			if (ext == null)
			{
				throw new IllegalArgumentException("Extension point cannot be null!"); //$NON-NLS-1$
			}
		}
		
		@Override
		public Object getNewObject()
		{
			try
			{
				// The id must be set on every new item, or the edit part factory sees an empty id
				// and uses the default edit part.
				DataConnectorFlowItem item = ext.createModel();
				item.setProperty("ext.type.id", //$NON-NLS-1$
						ext.getModelID());
				return item;
			}
			catch (CoreException e)
			{
				//Log this error and return no object.
				//The user is going to get a weird error, but at least
				//we'll know that something went wrong.
				Log.logException(e, 
						"Error", //$NON-NLS-1$
						"Error creating new instance of connector item", //$NON-NLS-1$
						CallflowUiPlugin.getPluginId());
				// On failure the creation request gets null instead of a model.
				return null;
			}
		}

		@Override
		public Object getObjectType()
		{
			try
			{
				//Return the model class object itself, not its name
				return ext.getModelClass();
			}
			catch (Exception e)
			{
				//Log this error and return no type.
				//The user is going to get a weird error, but at least
				//we'll know that something went wrong.
				Log.logException(e, 
						"Error", //$NON-NLS-1$
						"Error creating new instance of connector item", //$NON-NLS-1$
						CallflowUiPlugin.getPluginId());
				return null;
			}
		}
	}
	
	/**
	 * Every item is a SimpleDataExtensionFlowItem, and only the "ext.type.id" property tells the
	 * connectors apart.
	 */
	private class SimpleExtensionCreationFactory extends SimpleFactory
	{
	    private final SimpleDataConnectorUIExtension ext;
	    
		public SimpleExtensionCreationFactory(SimpleDataConnectorUIExtension ext)
		{
			super(SimpleDataExtensionFlowItem.class);
			this.ext = ext;
		}
		
		@Override
		public Object getNewObject()
		{
			IFlowItem item = (IFlowItem) super.getNewObject();
			item.setProperty("ext.type.id", ext.getId()); //$NON-NLS-1$
			return item;
		}
	}

}

package com.jaltatia.sce.callflowitem.ui.editpart;

import com.jaltatia.sce.callflow.internal.flowitem.TakePicture;
import com.jaltatia.sce.callflowitem.ui.editor.FlowItemTreeEditPart;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * This class handles the items fields for take picture
 * item in the property sheet
 * 
 */

public class TakePictureEditPart extends WebInputFieldImplicitVariableEditPart
{
	public TakePictureEditPart(Object model)
	{
		super(model);		
	}

	/**
	 * Note that the textset properties are defined after the parent
	 * so that these properties will always be displayed on the end
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) 
	{
		// The parent descriptors come first so the textset pair always appears last in the
		// property sheet.
		super.addPropertyDescriptors(list);
		
		addTextsetPropertyDescriptors(list,
									  new FlowItemTreeEditPart.PropDescData("textset", //$NON-NLS-1$
									                         "Textset for Label", //$NON-NLS-1$
									                         "The name of the textset for the Label" //$NON-NLS-1$
									                         ),
									  new FlowItemTreeEditPart.PropDescData("textsettext", //$NON-NLS-1$
									                         "Label ID", //$NON-NLS-1$
									                         "The name of the text in the textset for the Label" //$NON-NLS-1$
									                         ) 
									  );
	} 
	
	@Override    
	public String getText()
	{
		StringBuffer sb = new StringBuffer();
		TakePicture item = (TakePicture)getModel();

		// add the label to the tree node according to the selected type
		//
		// The camera type is also used when no type is set.
		if (item.getProperty("type").equals("type_camera") || //$NON-NLS-1$ //$NON-NLS-2$
			item.getProperty("type").equals("")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			sb.append("Picture Input"); //$NON-NLS-1$
			sb.append(" <name=\""); //$NON-NLS-1$
		}
		// If the type is video append the label to tree node image.
		if (item.getProperty("type").equals("type_video")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			sb.append("Video Input"); //$NON-NLS-1$
			sb.append(" <name=\""); //$NON-NLS-1$
		}
		// If the type is voice append the label to tree node image.
		if (item.getProperty("type").equals("type_voice")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			sb.append("Voice Input"); //$NON-NLS-1$
			sb.append(" <name=\""); //$NON-NLS-1$
		}

		// append the name to tree node image.
		if (item.getName().length() != 0)
		{
			sb.append(item.getName());
		}
		else
		{
			sb.append("not set"); //$NON-NLS-1$
		}
		sb.append("\">"); //$NON-NLS-1$

		return sb.toString();
	}

	@Override
	protected String getImagePath()
	{
		TakePicture item = (TakePicture)getModel();
		// Return camera.png if the take_picture type is camera.
		if (item.getProperty("type").equals("type_camera")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return "camera.png"; //$NON-NLS-1$
		}
		// Return video.png if the take_picture type is video
		if (item.getProperty("type").equals("type_video")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return "video.png"; //$NON-NLS-1$
		}
		// Return voice.png if the take_picture type is voice
		if (item.getProperty("type").equals("type_voice")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return "voice.png"; //$NON-NLS-1$
		}
		
		return "camera.png"; //$NON-NLS-1$
	}

}

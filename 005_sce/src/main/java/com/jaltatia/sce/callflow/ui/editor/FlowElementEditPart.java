/*
 * Stores a flow element's diagram position and size as string properties on its IFlowObject, and
 * reads them back as draw2d geometry, with -1 marking a missing value. The edit part uses those
 * bounds as its layout constraint in the parent whenever visuals refresh. For the Properties View
 * it lazily builds one IPropertySource, reached through getAdapter, that passes descriptors and
 * values to protected hooks for subclasses to override.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.sce.callflow.IFlowObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base class for Visual Flow elements.
 * Supports Properties View display.
 */

public abstract class FlowElementEditPart extends AbstractFlowEditPart
{
	public static final String PROP_WIDGET_X		= "FlowNodeEditPart.WidgetX"; //$NON-NLS-1$
	public static final String PROP_WIDGET_Y		= "FlowNodeEditPart.WidgetY"; //$NON-NLS-1$
	public static final String PROP_WIDGET_HEIGHT	= "FlowNodeEditPart.Height"; //$NON-NLS-1$
	public static final String PROP_WIDGET_WIDTH	= "FlowNodeEditPart.Width"; //$NON-NLS-1$
	
	/**
	 * Returns false only when both coordinate properties are empty; either one alone counts as a
	 * stored location.
	 */
	public static boolean hasLocationSet(IFlowObject obj)
	{
		String tmp = obj.getProperty(PROP_WIDGET_X);
		if(tmp.length()==0)
		{
			tmp = obj.getProperty(PROP_WIDGET_Y);
			if(tmp.length()==0)
				return false;
		}
		return true;
	}
	
	public static Point getFlowObjectLocation(IFlowObject obj)
	{
		// A coordinate whose property is empty stays -1; non-numeric text makes Integer.parseInt
		// throw NumberFormatException.
		int x = -1, y= -1;
		// get the widget location
		String tmp = obj.getProperty(PROP_WIDGET_X);
		if(tmp.length()!=0)
			x = Integer.parseInt(tmp);

		tmp = obj.getProperty(PROP_WIDGET_Y);
		if(tmp.length()!=0)
			y = Integer.parseInt(tmp);
		
		return new Point(x, y);
	}

	public static void setFlowObjectLocation(IFlowObject obj, Point p)
	{
		obj.setProperty(PROP_WIDGET_X, Integer.toString(p.x));
		obj.setProperty(PROP_WIDGET_Y, Integer.toString(p.y));
	}
	
	public static Rectangle getFlowObjectBounds(IFlowObject obj)
	{
		// For example, X "40" with Y, height and width all empty gives Rectangle(40, -1, -1, -1).
		return new Rectangle(getFlowObjectLocation(obj), getFlowObjectSize(obj));
	}

	public static Dimension getFlowObjectSize(IFlowObject obj)
	{
		Dimension d = new Dimension();
		// get the widget size
		String tmp = obj.getProperty(PROP_WIDGET_HEIGHT);
		d.height = (tmp.length()!=0) ? Integer.parseInt(tmp) : -1;

		tmp = obj.getProperty(PROP_WIDGET_WIDTH);
		d.width = (tmp.length()!=0) ? Integer.parseInt(tmp) : -1;
		
		return d;
	}

	public static void setFlowObjectSize(IFlowObject obj, Dimension size)
	{
		// Only positive values are written, so a -1 from getFlowObjectSize or a zero size never
		// overwrites a stored dimension.
		if(size.height > 0)
			obj.setProperty(PROP_WIDGET_HEIGHT, Integer.toString(size.height));
		if(size.width > 0)
			obj.setProperty(PROP_WIDGET_WIDTH, Integer.toString(size.width));
	}
	
	public Object getAdapter(Class adapter)
	{
		if (adapter.equals(IPropertySource.class))
			return getPropertySource();
		
		return super.getAdapter(adapter);
	}
	
	private IPropertySource propertySource = null;
	private boolean contributePropertySource = true;
	private boolean staticPropertyList = true;
	public IPropertySource getPropertySource()
	{
		// Built on the first call only; if contribution was switched off before then, this returns
		// null.
		if(contributePropertySource && propertySource == null)
		{
			propertySource = new IPropertySource() {
				private IPropertyDescriptor[] propertyDescriptors = null;
				
				public Object getEditableValue() {
					return this;
				}

				public IPropertyDescriptor[] getPropertyDescriptors() {
					// With a static list the descriptors are built once and cached; otherwise they
					// are rebuilt on every call, so a subclass can change them.
					if(!staticPropertyList || propertyDescriptors == null)
					{
						ArrayList<IPropertyDescriptor> list = new ArrayList<IPropertyDescriptor>(5);
						addPropertyDescriptors(list);
						propertyDescriptors = list.toArray(new IPropertyDescriptor[0]);
					}
					return propertyDescriptors;
				}

				public Object getPropertyValue(Object id) {
					return getItemPropertyValue((String)id);
				}

				public boolean isPropertySet(Object id) {
					Object ret = getPropertyValue(id);
					// An empty string counts as unset, the same as null.
					return ret != null && !ret.equals("");
				}

				public void resetPropertyValue(Object id) {
					throw new UnsupportedOperationException("resetPropertyValue not currently supported");
				}

				public void setPropertyValue(Object id, Object value) {
					setItemPropertyValue((String)id, value);
				}
			};
		}
		return propertySource;
	}

	protected void refreshVisuals()
	{
		GraphicalEditPart parent = (GraphicalEditPart)getParent();
		// The parent's layout places the figure from this constraint, so it is updated before the
		// inherited refresh.
		parent.setLayoutConstraint(this, getFigure(), getLayoutConstraint());
		
		super.refreshVisuals();
	}
	
	protected Rectangle getLayoutConstraint()
	{
		Rectangle r = getFlowObjectBounds((IFlowObject)getModel());
		
		// default position if the model has no stored location
		if( (r.x==-1) && (r.y==-1) && !hasLocationSet((IFlowObject)getModel()) )
		{
			r.translate(11, 11);
		}
		
		return r;
	}
	
	/**
	 * Defaults contribute no descriptors, values or writes, so a subclass that overrides none of
	 * these shows an empty property sheet.
	 */
	protected void addPropertyDescriptors(List<IPropertyDescriptor> list) {}
	protected Object getItemPropertyValue(String propId) { return null; }
	protected void setItemPropertyValue(String propId, Object value) {}

	/**
	 * Checked only while no property source exists, so it has no effect after the first
	 * getPropertySource call.
	 */
	protected void setContributePropertySource(boolean val) { contributePropertySource = val; }
	protected void setStaticPropertyList(boolean val) { staticPropertyList = val; }
}

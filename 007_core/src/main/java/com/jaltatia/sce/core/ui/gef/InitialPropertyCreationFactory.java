/*
 * Creates new objects of a given class through SimpleFactory, then sets each configured name/value
 * pair on every new object as a property.
 */
package com.jaltatia.sce.core.ui.gef;

import com.jaltatia.ade.common.core.utils.IPropertyProvider;

import java.util.Map;

import org.eclipse.gef.requests.SimpleFactory;

/**
 * Creation factory for creating instances of {@link IPropertyProvider}.
 */
public class InitialPropertyCreationFactory extends SimpleFactory {
	private final Map<String,String> initProps;
	
	public InitialPropertyCreationFactory(Class itemClass, Map<String,String> initProps) {
		super(itemClass);
		
		// Rejects non-IPropertyProvider classes at construction, so the cast in getNewObject
		// matches the class.
		if(!IPropertyProvider.class.isAssignableFrom(itemClass)) {
			throw new IllegalArgumentException("This factory can only create instances of IPropertyProvider objects!  Type was: " + itemClass.getName());
		}
		
		this.initProps = initProps;
	}
	
	public Object getNewObject() {
		IPropertyProvider obj = (IPropertyProvider)super.getNewObject();
		
		for(Map.Entry<String, String> prop : initProps.entrySet()) {
			obj.setProperty(prop.getKey(), prop.getValue());
		}
		
		return obj;
	}
}

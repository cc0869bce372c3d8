package com.jaltatia.sce.core.ui.gef;

import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.sce.core.ui.AbstractScePlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.PaletteStack;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the Palette model based on a XML description.
 */
public class XMLPalette {
    public static final String NODE_PALETTE_ITEM      = "PaletteItem"; //$NON-NLS-1$
    public static final String NODE_PALETTE_SEPARATOR = "PaletteSeparator"; //$NON-NLS-1$
    public static final String NODE_PALETTE_STACK     = "PaletteStack"; //$NON-NLS-1$;
    public static final String NODE_PALETTE_DRAWER    = "PaletteDrawer"; //$NON-NLS-1$
    public static final String NODE_PALETTE_GROUP     = "PaletteGroup"; //$NON-NLS-1$
    public static final String NODE_INIT_PROPERTY = "InitProperty"; //$NON-NLS-1$
    
    public static final String ATTR_NAME              = "name"; //$NON-NLS-1$
    public static final String ATTR_IMG               = "img"; //$NON-NLS-1$
    public static final String ATTR_IMGLG               = "imgLg"; //$NON-NLS-1$
    public static final String ATTR_IMGSM             = "imgSm"; //$NON-NLS-1$
    public static final String ATTR_CLASS             = "class"; //$NON-NLS-1$
    public static final String ATTR_ID                = "id"; //$NON-NLS-1$
    public static final String ATTR_DESCRIPTION       = "description"; //$NON-NLS-1$
    public static final String ATTR_VALUE = "value"; //$NON-NLS-1$
    
    /**
     * Creates a palette tool template based on a {@link #NODE_PALETTE_ITEM} xml element.
     * 
     * @param plugin
     * @param element A {@link #NODE_PALETTE_ITEM} element
     * @return
     * @throws ClassNotFoundException
     */
    public CreationToolEntry createPaletteToolEntry(AbstractScePlugin plugin, Element element) throws ClassNotFoundException {
        // Each create method checks the element name first, so passing the wrong node fails with
        // an IllegalArgumentException.
        if(!element.getNodeName().equals(NODE_PALETTE_ITEM))
            throw new IllegalArgumentException("Expects \"" + NODE_PALETTE_ITEM + "\" node"); //$NON-NLS-1$ //$NON-NLS-2$
        
        //TODO Need an error message and image for when creating the palette tool entry fails
        
        String imgSm   = element.getAttribute(ATTR_IMGSM);
        // A missing attribute comes back as an empty string from getAttribute, not null, and is
        // used as given.
        String imgLg   = element.getAttribute(ATTR_IMGLG);
        String name   = element.getAttribute(ATTR_NAME);
        String desc = element.getAttribute(ATTR_DESCRIPTION);
        
        ImageDescriptor toolImgSm = Images.getImageDescriptor(plugin,imgSm);
        ImageDescriptor toolImgLg = Images.getImageDescriptor(plugin,imgLg);
        
        CreationToolEntry paletteTool = new CombinedTemplateCreationEntry(
                      name,
                      desc,
                      getToolCreationFactory(plugin, element),
                      toolImgSm,
                      toolImgLg);
        return paletteTool;
    }

    /**
     * Creates a palette entry creation factory based on a {@link #NODE_PALETTE_ITEM} xml element.
     * 
     * @param plugin
     * @param element
     * @return
     * @throws ClassNotFoundException
     */
    protected CreationFactory getToolCreationFactory(AbstractScePlugin plugin, Element element) throws ClassNotFoundException {
        if(!element.getNodeName().equals(NODE_PALETTE_ITEM))
            throw new IllegalArgumentException("Expects \"" + NODE_PALETTE_ITEM + "\" node"); //$NON-NLS-1$ //$NON-NLS-2$
        
        String itemClassNm = element.getAttribute(ATTR_CLASS);
        Class itemClass    = plugin.lookupClass(itemClassNm);
        
        //See if we should use an InitialPropertyCreationFactory, or just a normal SimpleFactory
        if(element.hasChildNodes()) {
            return getInitialPropertyCreationFactory(itemClass, element);            	
        } else {
            return new SimpleFactory(itemClass);
        }
    }
    
    /**
     * Builds a creation factory for {@link IPropertyProvider} classes with
     * initial properties set on the model.
     * 
     * @see InitialPropertyCreationFactory
     * @param itemClass
     * @param element An {@linkplain #NODE_PALETTE_ITEM} element
     * @return
     */
    protected CreationFactory getInitialPropertyCreationFactory(Class itemClass, Element element) {
        Map<String,String> initProps = new HashMap<String, String>();
        // Only InitProperty child elements are read; any other node is skipped. If a name is
        // repeated, the last value wins.
        for(Iterator iterator = new NodeListIterator(element.getChildNodes()).iterator(); iterator.hasNext();) {
            Node n = (Node)iterator.next();
            if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(NODE_INIT_PROPERTY)) {
            	Element e = (Element) n;
            	initProps.put(e.getAttribute(ATTR_NAME), e.getAttribute(ATTR_VALUE));
            }
        }
        return new InitialPropertyCreationFactory(itemClass, initProps);        	
    }

    /**
     * Creates a palette separator based on a xml {@link #NODE_PALETTE_SEPARATOR} element.
     *
     * @param element A {@link #NODE_PALETTE_SEPARATOR} element
     * @return
     */
    public PaletteSeparator createPaletteSeparator(Element element) {
        if(!element.getNodeName().equals(NODE_PALETTE_SEPARATOR))
            throw new IllegalArgumentException("Expects \"" + NODE_PALETTE_SEPARATOR + "\" node"); //$NON-NLS-1$ //$NON-NLS-2$
        
        return new PaletteSeparator(element.getAttribute(ATTR_ID));
    }
    
    /**
     * Creates palette stack based on a XML {@link #NODE_PALETTE_STACK} element.
     * 
     * @param plugin
     * @param element A {@link #NODE_PALETTE_STACK}
     * @return
     * @throws ClassNotFoundException
     */
    public PaletteStack createPaletteStack(AbstractScePlugin plugin, Element element) throws ClassNotFoundException {
        if(!element.getNodeName().equals(NODE_PALETTE_STACK))
            throw new IllegalArgumentException("Expects \"" + NODE_PALETTE_STACK + "\" element"); //$NON-NLS-1$ //$NON-NLS-2$
        
        String name = null, desc = null;
        ImageDescriptor img = null;
        
        String tmp;
        // Empty attributes become null here, unlike in createPaletteToolEntry, where empty strings
        // are passed on as they are.
        if((tmp = element.getAttribute(ATTR_NAME)).length() != 0) name = tmp;
        if((tmp = element.getAttribute(ATTR_DESCRIPTION)).length() != 0) desc = tmp;
        if((tmp = element.getAttribute(ATTR_IMG)).length() != 0) img = Images.getImageDescriptor(plugin,tmp);
        
        PaletteStack stack = new PaletteStack(name, desc, img);
        // getElementsByTagName searches every depth under the element, so nested PaletteItem
        // elements are added flat to the stack.
        for(Iterator iterator = new NodeListIterator(element.getElementsByTagName(NODE_PALETTE_ITEM)); iterator.hasNext();) {
            stack.add(createPaletteToolEntry(plugin,(Element)iterator.next()));
        }
        
        return stack;
    }
    
    /**
     * Builds a palette drawer object from a {@link #NODE_PALETTE_DRAWER} XML element.
     * 
     * @param plugin
     * @param element A {@link #NODE_PALETTE_DRAWER} XML element
     * @return
     * @throws ClassNotFoundException
     */
    public PaletteDrawer createPaletteDrawer(AbstractScePlugin plugin, Element element) throws ClassNotFoundException {
        if(!element.getNodeName().equals(NODE_PALETTE_DRAWER))
            throw new IllegalArgumentException("Expects \"" + NODE_PALETTE_DRAWER + "\" element"); //$NON-NLS-1$ //$NON-NLS-2$

        ImageDescriptor img = null;
        String imgpath = element.getAttribute(ATTR_IMG);
        if(imgpath.length() != 0) 
            img = Images.getImageDescriptor(plugin,imgpath);

        PaletteDrawer drawer = new PaletteDrawer(
                element.getAttribute(ATTR_NAME),
                img);

        buildPaletteContainer(drawer, plugin, element);
    
        return drawer;
        
    }
    
    /**
     * Builds a palette group object from a {@link #NODE_PALETTE_GROUP} XML element.
     * 
     * @param plugin
     * @param element
     * @return
     * @throws ClassNotFoundException
     */
    public PaletteGroup createPaletteGroup(AbstractScePlugin plugin, Element element) throws ClassNotFoundException {
        if(!element.getNodeName().equals(NODE_PALETTE_GROUP))
            throw new IllegalArgumentException("Expects \"" + NODE_PALETTE_GROUP + "\" element"); //$NON-NLS-1$ //$NON-NLS-2$
        PaletteGroup group = new PaletteGroup(element.getAttribute(ATTR_NAME));
        buildPaletteContainer(group, plugin, element);
        return group;
    }
    
    /**
     * Builds the contents of a XML element into a container PaletteContainer. Used internally to
     * populate a drawer or group with the child elements.
     * @param container The container.
     * @param plugin 
     * @param element
     * @throws ClassNotFoundException
     */
    public void buildPaletteContainer(PaletteContainer container, AbstractScePlugin plugin, Element element) throws ClassNotFoundException {
        // Child elements are added in document order, and unknown element names are skipped
        // without error. Groups and drawers nest through recursion.
        for(Iterator iterator = new NodeListIterator(element.getChildNodes()); iterator.hasNext();) {
            Node child = (Node)iterator.next();
            if(child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            
            String name = child.getNodeName();
            if(name.equals(NODE_PALETTE_GROUP))
                container.add(createPaletteGroup(plugin, (Element)child));
            else if(name.equals(NODE_PALETTE_DRAWER))
                container.add(createPaletteDrawer(plugin,(Element)child));
            else if(name.equals(NODE_PALETTE_STACK))
                container.add(createPaletteStack(plugin,(Element)child));
            else if(name.equals(NODE_PALETTE_ITEM))
                container.add(createPaletteToolEntry(plugin, (Element)child));
            else if(name.equals(NODE_PALETTE_SEPARATOR))
                container.add(createPaletteSeparator((Element)child));
        }
    }
}

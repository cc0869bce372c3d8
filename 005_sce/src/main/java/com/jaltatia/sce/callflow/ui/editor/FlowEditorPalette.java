/*
 * Builds and maintains the GEF palette of the call flow editor: a control group with selection,
 * connection, label and bookmark tools, a Templates drawer read from config/templates.xml, entries
 * read from the XML file at configPath, and one drawer per module category taken from the module
 * manager. The palette stays empty until reloadPalette runs, and every reload refills the same
 * PaletteRoot and fires PALETTE_CONTENTS_CHANGE so that listeners read getPaletteRoot again. The
 * constructor registers a module change listener that triggers a reload, and dispose must remove
 * it. Each parsed template also registers a creation factory in a static map keyed by template
 * name, and the drop listener uses that map for objects dragged in from outside the palette. The
 * nested classes supply factories for modules and templates, a connection tool that passes key
 * releases on, and a context menu action that deletes a module.
 */
package com.jaltatia.sce.callflow.ui.editor;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.images.Images;
import com.jaltatia.ade.common.utils.xml.NodeListIterator;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IRootFlowItem;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.Bookmark;
import com.jaltatia.sce.callflow.internal.appflow.Label;
import com.jaltatia.sce.callflow.internal.appflow.Module;
import com.jaltatia.sce.callflow.ui.CallflowUiPlugin;
import com.jaltatia.sce.callflow.ui.config.FlowNodeItemMap;
import com.jaltatia.sce.callflow.ui.requests.CreateTemplateNodeRequest;
import com.jaltatia.sce.callflow.ui.requests.NavigatorCreateRequest;
import com.jaltatia.sce.callflow.ui.templates.IItem;
import com.jaltatia.sce.callflow.ui.templates.ITemplate;
import com.jaltatia.sce.callflow.ui.templates.TemplateDescriptor;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.IPaletteProvider;
import com.jaltatia.sce.core.ProjectUtils;
import com.jaltatia.sce.core.internal.BundleMgr;
import com.jaltatia.sce.core.internal.Channel;
import com.jaltatia.sce.core.modules.IModuleDescriptor;
import com.jaltatia.sce.core.modules.IModuleManager;
import com.jaltatia.sce.core.ui.NavigatorDragDropData;
import com.jaltatia.sce.core.ui.gef.PaletteEntryComparator;
import com.jaltatia.sce.core.ui.gef.XMLPalette;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.Tool;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.internal.ui.palette.editparts.ToolEntryEditPart;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteStack;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.tools.ConnectionCreationTool;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.PartInitException;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class FlowEditorPalette
{
    // Property name for palette change events; listeners should compare against this constant,
    // since the event carries no old or new value.
    public static final String  PALETTE_CONTENTS_CHANGE           = "paletteContents";

    // Drawer label for modules whose category string is empty.
    private static final String DEFAULT_MODULE_CATEGORY_LABEL     = "Modules";

    // Stays null until the first reloadPalette creates it; later reloads clear and refill this
    // same object, so a viewer that already holds the root sees the new entries.
    private PaletteRoot         paletteRoot                       = null;
    // Reassigned by addControlGroup on every reload, so a caller gets the current entry only if it
    // asks again after the change event.
    private ToolEntry           connectionTool                    = null;
    // Set to null by dispose, so no listener may be added or removed and no reload may run after
    // dispose.
    private PropertyChangeSupport paletteListeners;
    // Path inside the chosen bundle for the XML palette definition read by addXmlPaletteItems.
    private final String                configPath;
    // When not null, its bundle and project nature take precedence over those derived from the
    // project, both for config lookup and for module filtering.
    private Channel                     channel                   = null;
    // Kept in a field so dispose can unregister the same instance the constructor registered.
    private IModuleManager.IModuleChangeListener moduleChangeListener;
    // Static, so one map serves every palette instance; each template parsed by any palette adds a
    // factory here, and every drop listener reads from it.
    private static NavigatorDNDCreationFactoryMap navDND = new NavigatorDNDCreationFactoryMap();

    // Does not build the palette, so callers must call reloadPalette before getPaletteRoot returns
    // anything but null. The project given here is captured for all reloads triggered by module
    // changes.
    public FlowEditorPalette( String path, Channel channel, final IProject fProject )
    {
        super();

        this.configPath = path;
        this.channel = channel;

        paletteListeners = new PropertyChangeSupport( this );

        // Rebuilds the whole palette on any module addition or removal rather than patching single
        // entries. A PartInitException from the reload is dropped here, and in that case no change
        // event reaches the listeners.
        moduleChangeListener = new IModuleManager.IModuleChangeListener()
        {
            public void modulesChanged( List addedModules, List removedModules )
            {
                try
                {
                    reloadPalette( fProject );
                }
                catch ( PartInitException e )
                {
                }
            }
        };

        IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
        mgr.addModuleChangeListener( moduleChangeListener );
    }

    // Must be called when the editor closes; until then the module manager holds the anonymous
    // listener, which references this palette and keeps rebuilding it on module changes.
    void dispose()
    {
        IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
        mgr.removeModuleChangeListener( moduleChangeListener );

        paletteListeners = null;
    }

    public ToolEntry getConnectionTool()
    {
        return connectionTool;
    }

    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        // Guard against duplicate listener entries
        removePropertyChangeListener( listener );
        // PropertyChangeSupport keeps duplicate registrations and would notify such a listener
        // once per copy, which the removal above prevents.
        paletteListeners.addPropertyChangeListener( listener );
    }

    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        paletteListeners.removePropertyChangeListener( listener );
    }

    // Notifies client (flow editor) that palette has changed.
    // Client should update flow editor's palette by calling getPaletteRoot.
    private void firePaletteChangeEvent()
    {
        // Both values are null on purpose: PropertyChangeSupport skips an event only when both
        // values are non-null and equal, so this event always reaches the listeners.
        paletteListeners.firePropertyChange( PALETTE_CONTENTS_CHANGE, null,
                null );
    }

    /**
     * Reloads palette; fires PropertyChangeEvent on property
     * PALETTE_CONTENTS_CHANGE.
     * 
     * @param project
     *            - the project container for this palette
     * @throws PartInitException
     */
    public void reloadPalette( IProject project ) throws PartInitException
    {
        // Clearing the existing root instead of making a new one keeps the root identity that
        // viewers already hold.
        if ( paletteRoot != null )
        {
            // Null out root's default entry before clearing children.
            // Otherwise clearing may invalidate default entry.
            paletteRoot.setDefaultEntry( null );

            // The children are copied first because remove changes the list that would otherwise
            // be iterated.
            List<PaletteEntry> children = new ArrayList<PaletteEntry>(
                    paletteRoot.getChildren() );

            for ( PaletteEntry entry : children )
                paletteRoot.remove( entry );
        }
        else
        {
            paletteRoot = new PaletteRoot();
        }

        // Build palette groups
        try
        {
            // The call order sets the order of groups on the palette: control group, Templates
            // drawer, XML entries, then module drawers. addControlGroup casts its container to
            // PaletteRoot, so it must receive the root.
            addControlGroup( paletteRoot );
            addTemplatePaletteItems( paletteRoot, project );
            addXmlPaletteItems( paletteRoot, project );
            addModulePaletteItems( paletteRoot, project );
        }
        catch ( Exception e )
        {
            // Entries added before a failing step stay in the root, and because this throws before
            // firePaletteChangeEvent, listeners are not told about that partial palette.
            throw new PartInitException( "Error loading palette." , e );
        }

        firePaletteChangeEvent();
    }

    private void addXmlPaletteItems( PaletteContainer container,
            IProject project ) throws Exception
    {

        // Bundle choice, where later checks win: the call flow UI plugin by default, then the data
        // nature bundle for data projects, then the web nature bundle for web projects, then the
        // channel's bundle when a channel is set. Example: a web project with a channel reads from
        // the channel's bundle.
        Bundle bundle = CallflowUiPlugin.getDefault().getBundle();
        if ( ProjectUtils.isDataProject( project ) )
        {
            bundle = BundleMgr
                    .lookupBundle( "com.jaltatia.sce.core.datanature" );
        }
        if ( ProjectUtils.isWebProject( project ) )
        {
            bundle = BundleMgr
            .lookupBundle( "com.jaltatia.sce.core.webnature" );
        }
        if ( channel != null )
            bundle = channel.getBundle();
        // FileLocator.find returns null when the path is absent from the bundle; openStream then
        // fails and reloadPalette reports the failure as a PartInitException.
        URL url = FileLocator.find( bundle, new Path( configPath ), null );
        Document dom = XML.getDocument( url.openStream() );

        XMLPalette xmlPalette = new XMLPalette();
        // Entries built from the document element are added straight into the given container,
        // after the Templates drawer.
        xmlPalette.buildPaletteContainer( container, CallflowUiPlugin
                .getDefault(), dom.getDocumentElement() );
    }

    /**
     * Add template palette entries. This will add a "Templates" category if
     * there are any templates defined for the current nature.
     * 
     * @param container
     * @param project
     */
    private void addTemplatePaletteItems( PaletteContainer container,
            IProject project )
    {
        // Unlike the other steps, a failure here is printed and swallowed, so the rest of the
        // palette still loads without a Templates drawer.
        TemplatePaletteMgr mgr = new TemplatePaletteMgr();
        List<PaletteEntry> templatePaletteItems;
        try
        {
            templatePaletteItems = mgr.getTemplatePaletteEntries( channel, project );
        }
        catch ( Exception e )
        {
            // Printing the stack trace for debug purposes.
            e.printStackTrace();
            return;
        }
        // The manager returns null for data projects and an empty list when templates.xml has no
        // Template or StackedTemplates elements; either way no drawer is added.
        if ( templatePaletteItems != null && templatePaletteItems.size() > 0 )
        {
            PaletteDrawer templateDrawer = new PaletteDrawer( "Templates",
                    Images.getImageDescriptor( CallflowUiPlugin.getDefault(),
                    "ddcomponent.gif" ) );
            templateDrawer.addAll( templatePaletteItems );
            container.add( templateDrawer );
        }
    }

    // Returns true when a module of nature modNature may appear in this palette. An empty nature
    // counts as the speech nature, modules of the data nature fit every project, and any other
    // nature must equal the channel's nature ID, ignoring case, or, without a channel, the nature
    // derived from the project. Example: a module with an empty nature in a web project with no
    // channel becomes the speech nature, is compared with the web nature and is left out.
    private boolean isCompatibleNature( String modNature, IProject project )
    {
        if ( modNature.equals( "" ) )
        {
            modNature = "com.jaltatia.sce.core.speechnature";
        }

        // Data modules are always available
        if ( modNature.equals( "com.jaltatia.sce.core.datanature" ) )
            return true;

        String channelNature;
        if ( channel == null )
        {
            // Here the data check comes before the web check, the opposite precedence from
            // addXmlPaletteItems, so a project that is both counts as a data project.
            if ( ProjectUtils.isDataProject( project ) )
            {
                channelNature = "com.jaltatia.sce.core.datanature";
            }
            else if ( ProjectUtils.isWebProject( project ) )
            {
                channelNature = "com.jaltatia.sce.core.webnature";
            }
            else
            {
                channelNature = "com.jaltatia.sce.core.speechnature";
            }
        }
        else
            channelNature = channel.getProjectNature().getInstanceNatureID();

        return modNature.equalsIgnoreCase( channelNature );
    }

    protected void addModulePaletteItems( PaletteContainer container,
            IProject project )
    {
        final IModuleManager mgr = CorePlugin.getDefault().getModuleManager();

        // Sorting by module ID sets the order of entries inside each drawer, since entries are
        // appended in iteration order.
        List<IModuleDescriptor> descriptors = (List<IModuleDescriptor>) mgr.getDescriptors();
        Collections.sort( descriptors, new Comparator<IModuleDescriptor>()
                {
            public int compare( IModuleDescriptor d1, IModuleDescriptor d2 )
            {
                return d1.getModuleId().compareTo( d2.getModuleId() );
            }
                } );

        // Maps each category name to its drawer, so all compatible modules of one category share a
        // drawer; HashMap order is arbitrary, hence the sort of drawers at the end.
        HashMap<String, PaletteContainer> categoryMap = new HashMap<String, PaletteContainer>();

        Iterator it = descriptors.iterator();
        while ( it.hasNext() )
        {
            IModuleDescriptor descriptor = ( IModuleDescriptor ) it.next();

            if ( isCompatibleNature( descriptor.getNature(), project ) == false )
                continue;

            String categoryName = descriptor.getModuleCategory();
            // The category must not be null, as length is called on it; only the empty string
            // falls back to the default label.
            if ( categoryName.length() == 0 )
            {
                categoryName = DEFAULT_MODULE_CATEGORY_LABEL;
            }

            PaletteContainer categoryContainer = categoryMap
            .get( categoryName );
            if ( categoryContainer == null )
            {
                categoryContainer = new PaletteDrawer( categoryName,
                        Images.getImageDescriptor( CallflowUiPlugin
                                .getDefault(), "flow.gif" ) );
                // Drawers are created only on demand, so a category whose modules are all filtered
                // out by nature gets no drawer.
                categoryMap.put( categoryName, categoryContainer );

            }

            ImageDescriptor moduleImgDescriptor = mgr
            .getModuleIconSmall( descriptor );
            // The module ID is used as the entry label, which DeleteModuleAction relies on to know
            // which module to delete. The ModuleFactory also serves as the drag template, so a
            // dragged module reaches the drop listener as a plain CreationFactory.
            ToolEntry paletteTool = new CombinedTemplateCreationEntry(
                    descriptor.getModuleId(), descriptor.getDescription(),
                    new ModuleFactory( descriptor ), moduleImgDescriptor,
                    moduleImgDescriptor );
            categoryContainer.add( paletteTool );
        }

        // Add the module categories to the main palette
        List<PaletteEntry> moduleCategories = new ArrayList<PaletteEntry>(
                categoryMap.values() );
        // Drawers are ordered by PaletteEntryComparator, independent of the order in which
        // categories were first met.
        Collections.sort( moduleCategories, PaletteEntryComparator._INSTANCE );
        container.addAll( moduleCategories );
    }

    // Creation factory for module entries; DeleteModuleAction uses this class to tell module
    // entries apart from other creation entries.
    private class ModuleFactory implements CreationFactory
    {
        private IModuleDescriptor moduleDescriptor;

        ModuleFactory( IModuleDescriptor descriptor )
        {
            this.moduleDescriptor = descriptor;
        }

        public Object getNewObject()
        {
            // Each call returns a new Module with only its module ID set.
            Module module = new Module();
            module.setModuleID( moduleDescriptor.getModuleId() );
            return module;
        }

        public Object getObjectType()
        {
            return Module.class;
        }
    }

    // The Select tool becomes the root's default entry, which reloadPalette clears before removing
    // children. Label and Bookmark share one stack, whose icon is the bookmark image. Their
    // SimpleFactory instances create objects from the given class.
    protected void addControlGroup( PaletteContainer container )
    {
        ToolEntry tool;

        PaletteGroup controlGroup = new PaletteGroup( "Control" );

        tool = new SelectionToolEntry( "Select", "Select flow items" );
        controlGroup.add( tool );
        ( ( PaletteRoot ) container ).setDefaultEntry( tool );

        tool = new ConnectionCreationToolEntry( "Connection",
                "Create connection between nodes",
                null,
                Images.getImageDescriptor( CallflowUiPlugin.getDefault(),
                "connection.gif" ),
                Images.getImageDescriptor( CallflowUiPlugin.getDefault(),
                "connection.gif" ) );
        // GEF builds the tool from this class, so the connection tool on the palette is the
        // key-aware subclass rather than the plain ConnectionCreationTool.
        tool.setToolClass( KeyEnabledConectionCreationTool.class );
        // store this entry for later (when we process key presses in the palette/editor)
        controlGroup.add( tool );
        // Stores the entry that was just added, which is the same object as the one in the
        // palette.
        connectionTool = tool;

        PaletteStack stack = new PaletteStack( "Utils",
                "Utilities for managing your callflow.", Images
                .getImageDescriptor( CallflowUiPlugin.getDefault(),
                "bookmark.gif" ) );
        // The stack is added to the group before its tools; the entries still appear because
        // PaletteStack is a container that holds them.
        controlGroup.add( stack );

        tool = new CombinedTemplateCreationEntry( "Label", "Create label",
                new SimpleFactory( Label.class ), Images.getImageDescriptor(
                        CallflowUiPlugin.getDefault(), "label16.gif" ), Images
                        .getImageDescriptor( CallflowUiPlugin.getDefault(),
                        "label16.gif" ) );
        stack.add( tool );

        tool = new CombinedTemplateCreationEntry(
                "Bookmark",
                "Create a bookmark that can be used to place locator points for large call flows.",
                new SimpleFactory( Bookmark.class ),
                Images.getImageDescriptor( CallflowUiPlugin.getDefault(),
                "bookmark.gif" ),
                Images.getImageDescriptor( CallflowUiPlugin.getDefault(),
                "bookmark.gif" ) );

        stack.add( tool );

        container.add( controlGroup );
    }

    public PaletteRoot getPaletteRoot()
    {
        return paletteRoot;
    }

    // The listener turns a dragged TemplateTransfer object into a GEF request. A
    // TemplateCreationFactory, which a template palette entry carries as its drag template, gives
    // a CreateTemplateNodeRequest. An object that is no CreationFactory, such as navigator data,
    // is looked up in the shared factory map; a SimpleFactory result gives a
    // NavigatorCreateRequest and any other result a CreateTemplateNodeRequest. A plain
    // CreationFactory such as ModuleFactory, or a failed lookup, falls through to the default
    // request.
    public TransferDropTargetListener createDropTargetListener(
            EditPartViewer viewer )
    {
        return new TemplateTransferDropTargetListener( viewer )
        {
            protected Request createTargetRequest()
            {
                if ( getTransfer() instanceof TemplateTransfer )
                {
                    Object tmp = ( ( TemplateTransfer ) getTransfer() )
                    .getObject();

                    if ( tmp instanceof TemplateCreationFactory )
                    {
                        TemplateCreationFactory factory = ( TemplateCreationFactory ) tmp;

                        CreateTemplateNodeRequest request = new CreateTemplateNodeRequest();
                        request.setTemplateDescriptor( factory.getTemplate() );
                        request.setFactory( factory );
                        return request;
                    }
                    else if ( !( tmp instanceof CreationFactory ) )
                    {
                        // appFlow stays null when the viewer's root model is not an
                        // ApplicationFlow and is passed to the lookup anyway.
                        Object flow = getViewer().getContents().getModel();
                        ApplicationFlow appFlow = null;

                        if ( flow instanceof ApplicationFlow )
                        {
                            appFlow = ( ApplicationFlow ) flow;
                        }

                        CreationFactory factory = navDND.getCreationFactory(
                                tmp, appFlow );

                        if ( factory != null )
                        {
                            if ( factory instanceof SimpleFactory )
                            {
                                NavigatorCreateRequest request = new NavigatorCreateRequest();
                                request.setFactory( factory );
                                return request;
                            }
                            else
                            {
                                // Any factory from the map that is not a SimpleFactory is cast to
                                // TemplateCreationFactory, so the map may hold only those two
                                // kinds.
                                CreateTemplateNodeRequest request = new CreateTemplateNodeRequest();
                                request
                                .setTemplateDescriptor( ( ( TemplateCreationFactory ) factory )
                                        .getTemplate() );
                                request.setFactory( factory );
                                return request;
                            }
                        }
                    }
                }

                return super.createTargetRequest();
            }

            // String drop data is read as NavigatorDragDropData, and every selection is copied
            // into the flow's project before the default drop creates the node. targetProject
            // stays null when the root model is not an ApplicationFlow.
            protected void handleDrop()
            {
                Object dropData = ( ( TemplateTransfer ) getTransfer() )
                .getObject();

                if ( dropData instanceof String )
                {
                    IProject targetProject = null;
                    Object flow = getViewer().getContents().getModel();

                    if ( flow instanceof ApplicationFlow )
                    {
                        targetProject = ( ( ApplicationFlow ) flow )
                        .getProject();
                    }

                    NavigatorDragDropData data = new NavigatorDragDropData();
                    data.load( ( String ) dropData );

                    Object selections[] = data.getSelections();

                    for ( Object selection : selections )
                    {
                        NavigatorDragDropData.copyResources( targetProject,
                                selection );
                    }
                }

                // Runs for every payload, after the resource copy when there is one.
                super.handleDrop();
            }
        };
    }

    /**
     * Helper class for handling templates. This can initialize templates from
     * the XML config and can create palette entries.
     */
    @SuppressWarnings( "deprecation" )
	static class TemplatePaletteMgr
    {
        /**
         * Private, yet usable from FlowEditorPalette because a nested class's private members are
         * open to its enclosing class.
         */
        private TemplatePaletteMgr()
        {

        }

        /**
         * Create a list of palette entries (or stacked palette entries)
         * 
         * @param channel
         * @param project
         * @return
         * @throws Exception
         */
        public List<PaletteEntry> getTemplatePaletteEntries( Channel channel, IProject project )
        throws Exception
        {
            // First load the com.jaltatia.sce.core.paletteProvider
            // extension points. This will ensure that we cause the nature
            // bundles to get started.

            registerPaletteProviders();

            // The palette providers are registered first, even for data projects, which get null
            // and thus no templates. Otherwise the bundle is the call flow UI plugin, the web
            // nature bundle for web projects, or the channel's bundle when a channel is set, and
            // templates always come from config/templates.xml in it.
            Bundle bundle = CallflowUiPlugin.getDefault().getBundle();
            if ( ProjectUtils.isDataProject( project ) )
            {
                return null;
            }
            if ( ProjectUtils.isWebProject( project ) )
            {
                bundle = BundleMgr
                .lookupBundle( "com.jaltatia.sce.core.webnature" );
            }
            if ( channel != null )
            {
                bundle = channel.getBundle();
            }
            URL url = FileLocator.find( bundle, new Path( "config/templates.xml" ), null );
            Document dom = XML.getDocument( url.openStream() );

            Element rootElement = dom.getDocumentElement();
            List<PaletteEntry> list = new ArrayList<PaletteEntry>();

            // Only direct children named Template or StackedTemplates count; text, comments and
            // other elements are skipped. Each StackedTemplates becomes an unlabeled PaletteStack
            // holding its Template children, and a nested StackedTemplates throws, which
            // addTemplatePaletteItems catches, so the whole Templates drawer is then omitted.
            for (Iterator it = new NodeListIterator( rootElement.getChildNodes() ).iterator(); it.hasNext();)
            {
                Node node = (Node) it.next();
                if ( node.getNodeName().equals( "Template" ) )
                {
                    list.add( parseTemplateXML( ( Element ) node ) );
                }
                else if ( node.getNodeName().equals( "StackedTemplates" ) )
                {
                    // StackedTemplates
                    PaletteStack stack = new PaletteStack( null, null, null );
                    list.add( stack );

                    for (Iterator stackIterator = new NodeListIterator( node.getChildNodes() ).iterator(); stackIterator.hasNext();)
                    {
                        Node stackedNode = (Node) stackIterator.next();
                        if ( stackedNode.getNodeName().equals( "Template" ) )
                        {
                            stack.add( parseTemplateXML( ( Element ) stackedNode ) );
                        }
                        else if ( stackedNode.getNodeName().equals( "StackedTemplates" ) )
                        {
                            throw new IllegalStateException(
                            "Cannot have nested stacked items!" );
                        }
                    }
                }
            }
            return list;
        }

        /**
         * Loads all plugins for the com.jaltatia.sce.core.paletteProvider
         * extension point.
         */
        void registerPaletteProviders()
        {
            // Runs on every template load. Each provider element with a non-empty classname is
            // instantiated and asked to register its bundle; a provider whose creation throws
            // CoreException is skipped and the loop goes on.
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint extensionPoint = registry
            .getExtensionPoint( "com.jaltatia.sce.core.paletteProvider" );

            IExtension[] extensions = extensionPoint.getExtensions();
            for ( IExtension extension : extensions )
            {
                IConfigurationElement[] elements = extension
                .getConfigurationElements();
                for ( IConfigurationElement element : elements )
                {
                    try
                    {
                        if ( element.getName().equals( "provider" ) )
                        {
                            String value = element.getAttribute( "classname" );
                            if ( value != null && value.length() > 0 )
                            {
                                IPaletteProvider provider = ( IPaletteProvider ) element
                                .createExecutableExtension( "classname" );
                                provider.registerBundle();
                            }
                        }
                    }
                    catch ( CoreException e )
                    {
                        // Providers that fail to load are skipped
                    }
                }
            }
        }

        private ToolEntry parseTemplateXML( Element template ) throws Exception
        {
            // The description falls back to a built sentence; for a template named Menu it reads
            // "Creates a new Menu node.".
            final ITemplate descriptor = TemplateDescriptor.getTemplateDescriptor( template );
            String name = descriptor.getTemplateName();
            String description;
            if ( descriptor.getDescription() == null ) {
                description = new StringBuilder()
                .append( "Creates a new " ).append( name ).append( " node." )
                .toString();
            } else {
                description = descriptor.getDescription();
            }
            ImageDescriptor imgDescriptor = Images.getImageDescriptor(
                    CallflowUiPlugin.getDefault(),
                    descriptor.getIconPath() );
            final CreationFactory f = new TemplateCreationFactory( descriptor );

            // Use a separate copy of the descriptor for drag and drop.
            final ITemplate descriptor2 = TemplateDescriptor.getTemplateDescriptor( template );
            // The factory is keyed by template name, which is the key the drop listener looks up
            // with dragged navigator objects.
            navDND.addCreationFactory( descriptor.getTemplateName(), new TemplateCreationFactory( descriptor2 ));

            // This constructor uses f both as creation factory and as drag template, which is why
            // a dragged template entry reaches the drop listener as a TemplateCreationFactory.
            CombinedTemplateCreationEntry drawerEntry = new CombinedTemplateCreationEntry(
                    name, description, f, imgDescriptor, imgDescriptor )
                    {
                public Tool createTool()
                    {
                    // The tool swaps GEF's default create request for a CreateTemplateNodeRequest
                    // carrying this entry's descriptor, so clicking to place a template and
                    // dropping one produce the same kind of request.
                    return new CreationTool( f )
                    {
                        protected Request createTargetRequest()
                        {
                            CreateTemplateNodeRequest req = new CreateTemplateNodeRequest();
                            req.setTemplateDescriptor( descriptor );
                            req.setFactory( getFactory() );
                            return req;
                        }
                    };
                  }
                    };

            return drawerEntry;
        }

    }
    

    /**
     * This implements CreationFactory. This is used to actually create new
     * objects in the model.
     * 
     */
    public static class TemplateCreationFactory implements CreationFactory
    {
        /**
         * Supplies both the node class reported by getObjectType and the structure built by
         * getNewObject.
         */
        private ITemplate template;

        public TemplateCreationFactory( ITemplate template )
        {
            this.template = template;
        }

        /**
         * Any failure while building the node is logged and null is returned, so callers must be
         * ready for a null object.
         */
        public Object getNewObject()
        {
            Object newObject = null;

            try
            {
                newObject = createNewTemplateObject( getTemplate() );
            }
            catch ( Exception e )
            {
                Log.logException( e, CallflowUiPlugin.getPluginId() );
            }
            return newObject;
        }

        public Object getObjectType()
        {
            // Reports the template's base node class, not a fixed class, so requests see the node
            // type the template will create.
            return template.getBaseNodeClass();
        }

        /**
         * Get the template this factory creates nodes from.
         * 
         * @return The template of this factory.
         */
        public ITemplate getTemplate()
        {
            return template;
        }

        /**
         * Creates a new flow node from the template, including the nested
         * items the template describes.
         * 
         * @param template
         *            The template to create the node from.
         * @return The new node.
         * @throws Exception
         */
        private Object createNewTemplateObject( ITemplate template )
        throws Exception
        {
            // The node class comes from the template and the matching root item class from
            // FlowNodeItemMap; both are instantiated through the plugin. The node gets its name
            // and widget icon properties and the root item as its details before the child items
            // are built under that root.
            String flowNodeClassName = template.getBaseNodeClass().getName();
            String flowItemClassName = FlowNodeItemMap.getInstance()
            .getItemClassName( flowNodeClassName );

            IAppFlowNode node = (IAppFlowNode) CallflowUiPlugin
            .getDefault().newInstance( flowNodeClassName, null, null );
            IRootFlowItem rootItem = (IRootFlowItem) CallflowUiPlugin
            .getDefault().newInstance( flowItemClassName, null, null );

            node.setProperty( "Name", template
                    .getInitialName()
                    );
            node.setProperty( "FlowNodeEditPart.WidgetIcon", template
                    .getIconPath()
                    );
            node.setNodeDetails( rootItem );

            for ( IItem child : template.getChildItems() )
                createItems( rootItem, child );

            return node;
        }

        /**
         * Builds the item tree depth first; each item is attached to its parent before its own
         * children are created under it.
         */
        private void createItems( IFlowItem parent, IItem itemTemplate )
        throws Exception
        {
            String flowItemClassName = itemTemplate.getItemClass().getName();

            IFlowItem item = (IFlowItem) CallflowUiPlugin.getDefault()
            .newInstance( flowItemClassName, null, null );

            parent.addChild( item );

            for ( IItem child : itemTemplate.getChildItems() )
                createItems( item, child );
        }
    }
    

    /**
     * Connection creation tool that enables tracking the activation key
     * (CONNECTION_TOOL_ACTIVATE_KEY_CODE).
     */
    public static class KeyEnabledConectionCreationTool extends
            ConnectionCreationTool
    {
        // We watch for keyups and forward to the key handler's
        // keyReleased method (so that GEF figures out to switch
        // from the connection tool to the selection tool).
        protected boolean handleKeyUp( KeyEvent keyEvent )
        {
            // Compared with the raw keyCode. The viewer's key handler is checked for null because
            // a viewer need not have one, and the base handling runs in every case.
            if ( keyEvent.keyCode == CONNECTION_TOOL_ACTIVATE_KEY_CODE )
            {
                if ( getCurrentViewer().getKeyHandler() != null )
                    getCurrentViewer().getKeyHandler().keyReleased( keyEvent );
            }
            return super.handleKeyUp( keyEvent );
        }
    }
    

    // Key code the connection tool watches for on key-up, matched exactly against
    // KeyEvent.keyCode.
    public static final int CONNECTION_TOOL_ACTIVATE_KEY_CODE = 131072;

    /**
     * Custom PaletteContextMenuProvider to support deleting modules
     */
    public static class MyPaletteContextMenuProvider extends
            PaletteContextMenuProvider
    {
        /**
         * Package-private, so only code in this package can install this menu.
         */
        MyPaletteContextMenuProvider( PaletteViewer paletteViewer )
        {
            super( paletteViewer );
        }

        public void buildContextMenu( IMenuManager menu )
        {
            super.buildContextMenu( menu );

            // A new action is made each time the menu is built, and its enablement is computed
            // from the selection when asked. The base menu must provide an "additions" group for
            // this to succeed.
            menu.appendToGroup( "additions", new DeleteModuleAction(
                    getPaletteViewer() ) );
        }
    }
    

    static class DeleteModuleAction extends Action
    {
        private PaletteViewer paletteViewer;

        /**
         * Computed from the current selection on every query instead of stored, so the menu item
         * follows the selection.
         */
        public boolean isEnabled()
        {
            return getSelectedModuleEntry() != null;
        }

        DeleteModuleAction( PaletteViewer palette )
        {
            setText( "Delete (Module)" );
            this.paletteViewer = palette;
        }

        /**
         * Returns an entry only when exactly one ToolEntryEditPart is selected, its model is a
         * CombinedTemplateCreationEntry and its creation factory is a ModuleFactory. Example: a
         * selected template entry holds a TemplateCreationFactory and the Label entry a
         * SimpleFactory, so both give null.
         */
        private CombinedTemplateCreationEntry getSelectedModuleEntry()
        {
            ISelection selection = paletteViewer.getSelection();

            if ( selection != null && selection instanceof IStructuredSelection )
            {
                List selections = ( ( IStructuredSelection ) selection )
                .toList();

                if ( selections.size() == 1
                        && selections.get( 0 ) instanceof ToolEntryEditPart )
                {
                    ToolEntryEditPart toolEntryEditPart = ( ToolEntryEditPart ) selections
                    .get( 0 );
                    // Other tool entries (e.g. Select, Connection) are not modules
                    if ( !( toolEntryEditPart.getModel() instanceof CombinedTemplateCreationEntry ) )
                        return null;
                    CombinedTemplateCreationEntry moduleEntry = (CombinedTemplateCreationEntry) toolEntryEditPart
                    .getModel();

                    if ( moduleEntry
                            .getToolProperty( CreationTool.PROPERTY_CREATION_FACTORY ) instanceof ModuleFactory )
                    {
                        // Selected moduleEntry
                        return moduleEntry;
                    }
                }
            }
            return null;
        }

        public void run()
        {
            CombinedTemplateCreationEntry moduleEntry = getSelectedModuleEntry();
            if (moduleEntry != null)
            {
                // The label equals the module ID because addModulePaletteItems uses the ID as the
                // entry label.
                String moduleId = moduleEntry.getLabel();

                if ( MessageDialog.openConfirm( null, "Delete Module",
                        "Are you sure you want to remove this module ("
                        + moduleId + ")?" ) == false )
                    return;

                IModuleManager mgr = CorePlugin.getDefault().getModuleManager();
                // The palette entries are not changed here; they change only when the palette is
                // reloaded, for example by the module change listener set up in the constructor.
                mgr.deleteModule( moduleId );
            }
        }
    }
}

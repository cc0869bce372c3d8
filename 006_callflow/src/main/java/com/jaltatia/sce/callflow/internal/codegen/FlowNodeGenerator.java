/*
 * Builds the Java source text for one call-flow node. Each generate method returns a StringBuilder
 * holding one method, constructor or code fragment of the generated class, and getSourceFile names
 * the Java file the node maps to. A caller must set the node with setFlowNode before generation,
 * and may set the flow file with setAppFlowFile; nearly every method reads
 * getFlowNode().getNodeDetails() and walks its direct children by type through getChildrenOfType.
 * The generated methods declare local variables such as mySession, ___tempGrammarName,
 * ___tempPromptName and eventPromptNames, and the fragment helpers emit code that uses them, so a
 * fragment only compiles inside the matching generated method. A static per-project cache records
 * whether the main flow's root node handles disconnects, so form and menu nodes can inherit that
 * handler without reloading the main flow for every node. Validation problems raise
 * CodeGenException, which generate turns into a marker on the flow file.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.ade.common.core.ui.resource.ResourceMarker;
import com.jaltatia.ade.common.variables.VariableName;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IApplicationFlow;
import com.jaltatia.sce.callflow.ICallflowController;
import com.jaltatia.sce.callflow.IEventHandler;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IFlowObject;
import com.jaltatia.sce.callflow.IFlowObjectReference;
import com.jaltatia.sce.callflow.internal.Generator;
import com.jaltatia.sce.callflow.internal.appflow.AppRoot;
import com.jaltatia.sce.callflow.internal.appflow.ApplicationFlow;
import com.jaltatia.sce.callflow.internal.appflow.FlowNode;
import com.jaltatia.sce.callflow.internal.flowitem.CaptureExpression;
import com.jaltatia.sce.callflow.internal.flowitem.Catch;
import com.jaltatia.sce.callflow.internal.flowitem.Exit;
import com.jaltatia.sce.callflow.internal.flowitem.ExternalProperty;
import com.jaltatia.sce.callflow.internal.flowitem.FlushPromptQueue;
import com.jaltatia.sce.callflow.internal.flowitem.GoTo;
import com.jaltatia.sce.callflow.internal.flowitem.Grammar;
import com.jaltatia.sce.callflow.internal.flowitem.Link;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.callflow.internal.flowitem.OnDisconnect;
import com.jaltatia.sce.callflow.internal.flowitem.OnSessionTimeout;
import com.jaltatia.sce.callflow.internal.flowitem.OutputParameter;
import com.jaltatia.sce.callflow.internal.flowitem.Prompt;
import com.jaltatia.sce.callflow.internal.flowitem.Property;
import com.jaltatia.sce.callflow.internal.flowitem.Report;
import com.jaltatia.sce.callflow.internal.flowitem.ReportAlarm;
import com.jaltatia.sce.callflow.internal.flowitem.ReturnEvent;
import com.jaltatia.sce.callflow.internal.flowitem.Submit;
import com.jaltatia.sce.callflow.internal.flowitem.Throw;
import com.jaltatia.sce.callflow.internal.flowitem.Trace;
import com.jaltatia.sce.callflow.internal.flowitem.TransferOnError;
import com.jaltatia.sce.core.codegen.CodeGen;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The FlowNodeGenerator is an abstract generator that forms the baseclass
 * for generating source code for one or more flow nodes of an application.
 * Concrete generator implementations that actually generate the form/menu/root
 * nodes should extend this base class.
 */
abstract class FlowNodeGenerator extends AbstractCodeGenerator {

    /**
     * Type list handed to getChildrenOfType by generateGetAutoFlush; one FlushPromptQueue child
     * anywhere among the node's direct children is enough to emit the getAutoFlush method.
     */
    private static final Class[] FLUSH_PROMPTS = { FlushPromptQueue.class };

    /**
     * A Catch handler counts as a disconnect handler only when its event.name equals one of these
     * strings exactly, character for character; any other event name, however related, is not
     * matched.
     */
    private static final String VXML_DISCONNECT_EVENT[] = new String[] {
        "connection.disconnect",
        "connection.disconnect.hangup"
     };

    /**
     * Both handler types are collected by nodeHasDisconnectHandler: an OnDisconnect child matches
     * outright, while a Catch child matches only through the event names in VXML_DISCONNECT_EVENT.
     */
    private static final Class[] DISCONNECT_HANDLER_TYPES =
        new Class[] {Catch.class, OnDisconnect.class };

     /**
      * Holds a data item together with the time it was last accessed
      */
    private static class DataHolder<E> {
        /**
         * Cached value; set once in the constructor and never replaced, so a changed result is
         * stored by putting a new holder into the map.
         */
        private E data;
        /**
         * Last access time in epoch milliseconds, set on creation and refreshed by every cache hit
         * through touch, so age is measured from the last use, not from when the value was
         * computed.
         */
        private long timestamp;

        public DataHolder(E data) {
            this.data = data;
            touch();
        }

        /**
         * Updates the timestamp to now
         */
        public void touch() {
            timestamp = System.currentTimeMillis();
        }

        /**
         * Tests if the data has expired, based on a maximum time-to-live
         * @param timeout the time to wait (in milliseconds) before an object is considered stale
         * @return true if stale; false otherwise
         */
        public boolean isExpired(long timeout) {
            // Elapsed time at or beyond the limit counts as stale, so a timeout of zero makes
            // every entry expire at once; e.g. with a timeout of 60000 an entry last touched
            // exactly 60000 ms ago is already expired.
            if ((System.currentTimeMillis() - timestamp) >= timeout) return true;
            else return false;
        }

        public E getData() {
            return data;
        }
    }

    /**
     * Keyed by project and holding whether the main flow's AppRoot has a disconnect handler.
     * Entries are only replaced, never removed, so a change to the root's handlers is seen only
     * once the entry has gone unused for ROOT_DISCONNECT_MAP_STALE_TIME.
     */
    private static final Map<IProject, DataHolder<Boolean>> ROOT_DISCONNECT_MAP =
        new HashMap<IProject, DataHolder<Boolean>>();
    /**
     * Maximum idle age in milliseconds for ROOT_DISCONNECT_MAP entries; it is read once in the
     * static block below, so later changes to the preference are not seen by this class.
     */
    private static final long ROOT_DISCONNECT_MAP_STALE_TIME;
    static {
        // Runs when the class loads and so needs the plugin instance to exist by then. For an
        // unset key, JFace's getLong returns its default of zero, which makes every cache lookup
        // count as stale and reload the main flow.
        IPreferenceStore store = CallflowPlugin.getDefault().getPreferenceStore();
        ROOT_DISCONNECT_MAP_STALE_TIME = store.getLong("com.jaltatia.sce.callflow.rootDisconnectCacheMaxStale");
    }


    /**
     * Searches the immediate children of the item for child items that are an object
     * or interface of the type passed in.
     * @param parent the parent
     * @param types the types that are to be tested (i.e. type.isAssignableFrom(child.getClass()))
     * @return A List of IFlowItems
     */
    protected static List<IFlowItem> getChildrenOfType(IFlowItem parent, Class... types) {
        // Created lazily so the common no-match case returns the shared immutable empty list
        // instead of allocating; callers must treat the result as read-only.
        List<IFlowItem> children = null;
        if (parent != null) {
            for (Iterator<IFlowItem> it = parent.childIterator(); it.hasNext();) {
                IFlowItem child = it.next();
                // Each type is tested on its own, so a child matching two of the listed types is
                // added twice; with one type, or types no child shares, each child appears at most
                // once, in the parent's child order.
                for (Class type : types) {
                    if (type.isAssignableFrom(child.getClass())) {
                        if (children == null) children = new LinkedList<IFlowItem>();
                        children.add(child);
                    }
                }
            }
        }
        if (children == null) children = Collections.emptyList();
        return children;
    }

    /**
     * Searches the application flow specified, and, if necessary, the main application flow to check
     * if it contains a disconnect handler.  This is used to allow app root disconnect handlers to be inherited
     * by form/menu nodes of the application.
     * @param flow the application flow to search in
     * @return true if it contains a disconnect handler; false otherwise
     */
    private static boolean hasRootDisconnectHandler(IApplicationFlow flow) throws Exception {
        //check the disconnect cache for this project so that the
        // main flow doesn't have to be loaded for every node
        IProject project = ((ApplicationFlow) flow).getProject();
        // A missing entry and a stale entry both lead to the recompute branch; only a fresh entry
        // is returned from the cache.
        DataHolder<Boolean> data = ROOT_DISCONNECT_MAP.get(project);

        Generator.LOGGER.debug("Testing app root for disconnect handler.  Project: " + project.getName());
        if (data == null || data.isExpired(ROOT_DISCONNECT_MAP_STALE_TIME)) {

            Generator.LOGGER.debug("Disconnect handler data doesn't exist in cache or is stale.");
            //Now find the main flow to get the AppRoot node...
            ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
            // The root node lives in the project's flow named main, so when a secondary flow is
            // generated that flow is loaded through the controller. The local flow variable is
            // reassigned and from here on refers to the main flow.
            if (!ctrl.isProjectMainFlow(flow)) {
                Generator.LOGGER.debug("Flow is not main flow.  Loading main flow to get AppRoot data.");
                IFile mainFlowFile = ctrl.getProjectFlowFile(project, "main");
                flow = ctrl.createApplicationFlow(mainFlowFile);
            }
            // Node id 1 is taken to be the app root. Any other node type fails the sanity check
            // with IllegalStateException, which hasDisconnectHandler wraps into a CodeGenException
            // tied to the node being generated.
            IAppFlowNode root = flow.getNode(1);
            if (!(root instanceof AppRoot)) {
                Generator.LOGGER.error("Unable to find root node in flow! Node is: " + root);
                throw new IllegalStateException("Sanity check failure - node is not the app root!");
            }

            // Only the root's direct children are checked, with the same rules as any other node.
            boolean hasHandler = nodeHasDisconnectHandler(root);
            Generator.LOGGER.debug("Tested root node - has handler: " + hasHandler + ".  Caching data.");
            //cache data for later
            ROOT_DISCONNECT_MAP.put(project, new DataHolder<Boolean>(Boolean.valueOf(hasHandler)));
            return hasHandler;
        }
        else {
            Generator.LOGGER.debug("Found cached disconnect handler data");
            // Refreshing the timestamp on a hit makes expiry sliding: an entry read at least once
            // per stale period never expires and is never recomputed.
            data.touch();
            return data.getData().booleanValue();
        }
    }

    /**
     * Tests if the node has a disconnect handler
     * @param node the node to test for handlers
     * @param testRoot whether to test if the app root contains a disconnect handler
     * @return true if it has a disconnect handler, false otherwise
     * @throws CodeGenException
     */
    protected static boolean hasDisconnectHandler(IAppFlowNode node, boolean testRoot) throws CodeGenException {
        // The node's own handlers are checked first, so the root cache and the main flow are
        // consulted only when the node has none of its own.
        if (nodeHasDisconnectHandler(node)) {
            return true;
        }
        else {
            try {
                // With testRoot false the root is never consulted and the answer is false. With
                // testRoot true the root decides; e.g. a form without handlers whose root has an
                // OnDisconnect falls through to the final return true.
                if (!(testRoot && hasRootDisconnectHandler(node.getFlow()))) {
                    return false;
                }
            }
            catch (Exception e) {
                // Any failure while loading or checking the main flow, including the root sanity
                // check, is logged and rethrown as a CodeGenException whose problem item is this
                // node, so generate can place a marker for it.
                Generator.LOGGER.error("Error testing node for disconnect handlers!", e);
                CodeGenException ex = new CodeGenException(e);
                ex.setProblemItem(node);
                throw ex;
            }
        }
        return true;
    }

    /**
     * Tests if the node specified contains a disconnect handler
     * @param node the node to test
     * @return true if it has a handler, false otherwise
     */
    private static boolean nodeHasDisconnectHandler(IAppFlowNode node) {
        // Only direct children of the node details are examined; handlers nested deeper in the
        // node are not found.
        IFlowItem flowItem = node.getNodeDetails();
        List<IFlowItem> list = getChildrenOfType(flowItem, DISCONNECT_HANDLER_TYPES);
        for (IFlowItem item : list) {
            // OnDisconnect children count regardless of any event name property they carry.
            if (item instanceof OnDisconnect) {
              return true;
            }
            else {
                // a catch handler counts if it catches one of the disconnect events
                String evt = item.getProperty("event.name");
                for (int i = 0; i < VXML_DISCONNECT_EVENT.length; ++i) {
                   if (evt.equals(VXML_DISCONNECT_EVENT[i])) {
                       return true;
                   }
                }
            }
        }
        return false;
    }

    /**
     * Node whose class is being generated; every generate method dereferences it, so it must be
     * set before generation starts.
     */
    private IAppFlowNode flowNode = null;

    /**
     * Flow file that markers are attached to; when it is null, problems caught by generate produce
     * no marker at all.
     */
    private IResource appFlowFile;

    /**
     * Returns the flow node being generated by this generator
     * @return the flowNode
     */
    public IAppFlowNode getFlowNode() {
        return flowNode;
    }

    /**
     * Sets the flow node to be generated
     * @param flowNode the flowNode to set
     */
    public void setFlowNode(IAppFlowNode flowNode) {
        this.flowNode = flowNode;
    }

    /**
     * Returns the app flow file containing the flow object being generated
     * @return the appFlowFile
     */
    public IResource getAppFlowFile() {
        return appFlowFile;
    }

    /**
     * Sets the app flow file containing the flow object to be generated
     * @param appFlowFile the appFlowFile to set
     */
    public void setAppFlowFile(IResource appFlowFile) {
        this.appFlowFile = appFlowFile;
    }

    /** {@inheritDoc}
     */
    @Override
    protected String[] getImports() {
        // No import list is supplied; every type referenced by the generated code is written with
        // its fully qualified name instead.
        return null;
    }

    /** {@inheritDoc}
     */
    @Override
    protected String getClassName() {
        // The class name is the dereferenced node's Name property, the same value
        // generateNewConstructor writes as the constructor name, so the two always agree.
        return getFlowNodeName();
    }

    /** {@inheritDoc}
     */
    @Override
    protected String getFlowPackage() {
        // Generated classes go into the package named by the application flow's Package property.
        return getApplicationFlow().getProperty("Package");
    }

    /**
     * Builds a URL mapping string for a given node.
     * If the item passed in is a "shadow" node, then this method will dereference the node
     * and build the mapping string for the "base" node that gets executed at runtime.
     * @param node the node to build the URL mapping string for.  If this is a reference
     * node (shadow) then this will dereference to get the mapping string for the actual
     * node that gets executed at runtime
     * @return the URL mapping string for the item passed in, without its first character
     */
    protected StringBuilder buildUrlMapping(IAppFlowNode node) {
        //if item is reference item, dereference item to get it's name...
      while (node!=null && (node instanceof IFlowObjectReference)) {
        // Follows reference chains until a non-reference node is reached, so a shadow of a shadow
        // resolves to the base node that runs at runtime; a reference pointing to nothing ends the
        // loop with null.
        node = (IAppFlowNode)((IFlowObjectReference)node).getReferenceObject();
      }
      // A null node or broken reference yields null; StringBuilder.append writes such a null as
      // the four characters null in the caller's buffer.
      if (node == null) return null;
      ICallflowController ctrlr = CallflowPlugin.getDefault().getCallflowController();
      // The controller's URL pattern loses its first character; e.g. a pattern /Menu1 comes back
      // as Menu1. An empty pattern would make deleteCharAt throw StringIndexOutOfBoundsException.
      return new StringBuilder(ctrlr.getURLPattern(node)).deleteCharAt(0);
    }

    /** Helper method to get the name of the node passed in, dereferencing
     * reference nodes
     */
    protected String getFlowNodeName(IAppFlowNode node) {
      if (node == null) return null;
      // Recursion resolves chains of references in the same way buildUrlMapping's loop does; a
      // reference to nothing reaches the null check and returns null.
      if (node instanceof IFlowObjectReference) return getFlowNodeName(
          (IAppFlowNode)((IFlowObjectReference)node).getReferenceObject());
      else return node.getProperty("Name");
    }

    /** Helper method to get the name of the node associated with the source
     * file being generated
     */
    protected String getFlowNodeName() {
      // Used as both class name and constructor name, so it must be a valid Java identifier for
      // the generated file to compile.
      return getFlowNodeName(getFlowNode());
    }

    /** {@inheritDoc}
     */
    @Override
    protected IFile getSourceFile() {
        ICallflowController ctrl = CallflowPlugin.getDefault().getCallflowController();
        // The Java file a node maps to is decided by the controller, not derived here from the
        // class name or package.
        return ctrl.getFlowNodeJavaFile(getFlowNode());
    }

    /** Generates the body of the source file
     * @param monitor a progress monitor
     */
    @Override
    protected final void generateFileContents(IProgressMonitor monitor) throws CodeGenException {
      try {
        // Only runtime exceptions are rewrapped; a CodeGenException passes through unchanged so
        // generate can still turn it into a marker.
        super.generateFileContents(monitor);
      }
      catch (RuntimeException e) {
        Generator.LOGGER.error("Error generating callflow node: " + getFlowNode(), e);
        // Rethrown as IllegalStateException whose message names the node, with the original
        // exception kept as the cause for the stack trace.
        throw new IllegalStateException("Error generating callflow node: " + getFlowNode()
            + ".  See cause exception for error details.", e);
      }
    }

    /** {@inheritDoc}
     */
    @SuppressWarnings("boxing")
    @Override
    protected StringBuilder generateNewClassFields() {
        //The class fields section is generated empty
        StringBuilder sb = new StringBuilder();
        // The START and END marker comments delimit the fields region of the generated class,
        // which starts empty.
        sb.append('\t');
        sb.append("//{{START:CLASS:FIELDS");
        sb.append("\n\t");
        sb.append("//}}END:CLASS:FIELDS");
        return sb;
    }

    /** {@inheritDoc}
     */
    @SuppressWarnings("boxing")
    @Override
    protected StringBuilder generateNewConstructor() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("\t");
        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Default constructor");
        sb.append("\n\t");
        sb.append(" * ");
        // The constructor's javadoc carries the generation timestamp from the superclass, like the
        // other generated methods.
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append("public ");
        // The constructor name comes from the same getFlowNodeName call that getClassName uses, so
        // it always matches the class.
        sb.append(getFlowNodeName());
        sb.append("() {");

        sb.append("\n\t\t");

        // Everything between the constructor markers comes from generateConstructorContents, so
        // replaceConstructor can later regenerate exactly that region without touching the javadoc
        // or signature.
        sb.append(generateConstructorContents());

        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    private StringBuilder generateConstructorContents() throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        // These marker strings must match the ones replaceConstructor searches for; changing one
        // without the other leaves existing files unable to have their constructor updated.
        sb.append("//{{START:CLASS:CONSTRUCTOR");
        sb.append("\n\t\t");
        // super() is emitted first because subclass body code is appended after it and a Java
        // constructor must call super before any other statement.
        sb.append("super();");
        // Subclass code goes after super() and before the end marker, so it lies inside the region
        // replaced on regeneration and is rebuilt each time.
        generateConstructorBody(sb);
        sb.append("\n\t\t");
        sb.append("//}}END:CLASS:CONSTRUCTOR");
        return sb;
    }

    /**
     * This method is provided so that subclasses can generate code into the
     * constructor, after the call to super().
     * @param sb a string buffer
     */
    protected void generateConstructorBody(StringBuilder sb) throws CodeGenException {
      //to be implemented by subclasses to insert code into the constructor
    }

    /**
     * Replaces the constructor contents in the current generated code source file
     * (if the constructor contents exist)
     */
  protected void replaceConstructor() throws CodeGenException {
    // The block between the two markers in the existing file is replaced with freshly generated
    // contents; when replaceFileBlock returns false only a warning is logged and generation
    // continues.
    if (!replaceFileBlock("//{{START:CLASS:CONSTRUCTOR",
        "//}}END:CLASS:CONSTRUCTOR", generateConstructorContents(), false)) {
      Log.logWarningMessage("Unable to update constructor contents of file " + getSourceFile().toString(),
          CallflowPlugin.getPluginId());
    }
  }

  /**
     * Called to generate/redefine the getLinks() method
     * @throws CodeGenException
     */
    protected StringBuilder generateGetLinks() throws CodeGenException {
        // Emits getLinks: for each Link child it builds a grammar list, optional capture
        // expressions and one runtime Link constructor call, then returns the list.
        StringBuilder sb = new StringBuilder();
        Collection<IFlowItem> itemLinks;

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically and should not be manually edited.");
        sb.append("\n\t");
        sb.append(" * To manually edit the links for the node, override:");
        sb.append("\n\t");
        sb.append(" *     void updateLinks(Collection links, SCESession mySession)");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" * @return a collection of links");
        sb.append("\n\t");
        sb.append(" */");

        //get the links for item
        itemLinks = getItemLinks();
        sb.append("\n\t");
        // The generated method declares link, list, grammarInfo and captureExpr once, and each
        // link below reassigns them; mySession is the parameter that runtime variable lookups in
        // the grammar code read from.
        sb.append("public java.util.Collection getLinks(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\t");
        sb.append("com.jaltatia.sce.runtime.Link link;");
        sb.append("\n\t\t");
        sb.append("java.util.List list;");
        sb.append("\n\t\t");
        sb.append("java.util.Collection grammarInfo = null;");
        sb.append("\n\t\t");
        sb.append("java.util.Collection<com.jaltatia.sce.runtime.CaptureExpression> captureExpr = null;");

        // Initial capacity equals the number of Link children; e.g. three links give new
        // java.util.ArrayList(3).
        if (itemLinks.size() > 0) {
            //OK, we have some links, generate code for them
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList(");
            sb.append(itemLinks.size());
            sb.append(");");
        }
        else {
            //No links, indicate this, and generate an empty list
            sb.append("\n\t\t");
            sb.append("// This item does not have any defined links");
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList();");
        }

        sb.append("\n\t\t");
        // Declared here because generateGrammarList emits code that stores variable-named grammars
        // in ___tempGrammarName.
        sb.append("String ___tempGrammarName = null;");

        for (IFlowItem item : itemLinks) {
            GoTo goTo = null;
            Throw event = null;
            // The cast holds because getItemLinks only returns Link children.
            Link linkItem = (Link)item;

            String dtmf = linkItem.getProperty("ActivateDTMF");
            String dtmfVar = getVariableName(linkItem.getProperty("dtmf.var"), linkItem.getProperty("dtmf.field"));

            // If a link has several GoTo or several Throw children, the last one of each type
            // wins, since later matches overwrite earlier ones.
            for (Iterator iter = linkItem.childIterator(); iter.hasNext();) {
                IFlowItem child = (IFlowItem)iter.next();
                if (child instanceof GoTo) goTo = (GoTo) child;
                if (child instanceof Throw) event = (Throw) child;
            }


            //now generate grammar list
            sb.append("\n");
            sb.append("\n\t\t");
            sb.append("// build the list of grammar information objects for the link");
            //Generate code for the grammar list
            sb.append(generateGrammarList(linkItem, "grammarInfo"));

            // Every branch below assigns captureExpr, so a capture list built for an earlier link
            // never carries over to this link in the generated code.
            if (goTo != null) {
                //now generate the capture expressions if any
                List<IFlowItem> exprs = getChildrenOfType(goTo, new Class[] {CaptureExpression.class});
                if (!exprs.isEmpty()) {
                    sb.append("\n");
                    sb.append("\n\t\t");
                    sb.append("// build the list of expressions to capture.");
                    sb.append("\n\t\t");
                sb.append("captureExpr = new java.util.ArrayList" +
                        "<com.jaltatia.sce.runtime.CaptureExpression>(");
                    sb.append(exprs.size());
                    sb.append(");");

                    for (IFlowItem capture : exprs) {
                        sb.append("\n\t\t");
                        sb.append("captureExpr.add(");
                        generateNewCaptureExpression((CaptureExpression)capture, sb);
                        sb.append(");");
                    }//end capture
                }
                else {
                  //no capture expressions, so captureExpr is set to null
                    sb.append("\n\t\t");
                    sb.append("captureExpr = null;");
                }
            }
            else {
              //no goto, so captureExpr is set to null
                sb.append("\n\t\t");
                sb.append("captureExpr = null;");
            }

            //now generate link code..
            sb.append("\n");
            sb.append("\n\t\t");
            sb.append("link = new com.jaltatia.sce.runtime.Link(\"");
            // The link name is escaped for a Java string literal; the URL, event name and DTMF
            // values appended below are written as they are.
            sb.append(CodeGen.escapeJavaStringContents(linkItem.getName()));
            sb.append("\", ");
            //get the url mapping pattern for the "to" operand
            if (goTo != null) {
             // A GoTo without a target node stops generation for the whole node, with the error
             // attached to the GoTo item.
             IAppFlowNode nextNode = (IAppFlowNode)goTo.getReferenceObject();
             if (nextNode == null) {
               //Invalid link "To" connection
               throw new CodeGenException(goTo, "The next form has not been set.");
              }
             sb.append('"');
             // Target is the dereferenced node's URL pattern minus its first character.
             sb.append(buildUrlMapping(nextNode));
             sb.append("\", ");
            }
            else {
                sb.append("null, ");
            }
            if (event != null) {
              String eventName = event.getProperty("event.name");
                // A Throw with an empty event.name also stops generation rather than producing an
                // empty event name.
                if (eventName.length()==0) {
                    throw new CodeGenException(event, "Event type has not been set.");
                }
                sb.append('"');
                sb.append(eventName);
                sb.append("\", ");
            }
            else {
                sb.append("null, ");
            }
            // DTMF source is picked in order: constant key with flag true, then variable name with
            // flag false, else null with flag true. E.g. ActivateDTMF 5 gives "5", true; an empty
            // key with a variable set gives the variable name and false.
            if (dtmf.length() > 0) {
                sb.append('"');
                sb.append(dtmf);
                sb.append("\", true");
            } else if (dtmfVar.length() > 0) {
                sb.append('"');
                sb.append(dtmfVar);
                sb.append("\", false");
             } else {
                sb.append("null, true");
            }
            // The trailing true is the same for every link; grammarInfo and captureExpr are the
            // values just assigned for this link.
            sb.append(", grammarInfo, true, captureExpr);");

            sb.append("\n\t\t");
            sb.append("list.add(link);");  //generate links add
        } //end foreach IFlowItem in itemLinks

        sb.append("\n");
        sb.append("\n\t\t");
        sb.append("return(list);");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Generates code to instantiate an array list of grammars
     * @param item the item to build the list for
     * @param listName the variable name to refer to the list as
     * @return a buffer containing the generated code
     * @throws CodeGenException if an error occurs
     */
    protected StringBuilder generateGrammarList(IFlowItem item, String listName) throws CodeGenException {
        // Emits an assignment of listName followed by one add per grammar; the output is a
        // fragment that belongs inside a generated method that declares listName,
        // ___tempGrammarName and mySession.
        StringBuilder sb = new StringBuilder();

        // Only direct Grammar children of the item are used, in child order.
        List grammars = getChildrenOfType(item, new Class[] {Grammar.class });
        sb.append("\n\t\t");
        sb.append(listName);
        sb.append(" = ");
        // Capacity equals the grammar count; an item without grammars still gets an empty list,
        // never null.
        if (!grammars.isEmpty()) {
            sb.append("new java.util.ArrayList(");
            sb.append(grammars.size());
            sb.append(");");
            for (Iterator it2 = grammars.iterator(); it2.hasNext();) {
                Grammar grammar = (Grammar) it2.next();

                String nameConst = grammar.getProperty("Name");

                String nameVar = grammar.getProperty("VariableId");
                String nameField = grammar.getProperty("VariableFieldId");

                String weight = grammar.getProperty("gram.weight");

                String language = grammar.getProperty("language");

                    // A constant Name wins. Only when it is empty is the variable used, and a
                    // grammar with neither fails generation, with the error attached to the
                    // grammar's parent item.
                    if (nameConst.length() == 0) {
                        if (nameVar.length() != 0) {
                            sb.append("\n\t\t");
                            // At runtime the variable's string value becomes the grammar name, and
                            // validateResource checks it against the grammar finder type with a
                            // message naming the variable.
                            sb
                                    .append("___tempGrammarName = mySession.getVariableField(new com.jaltatia.sce.runtimecommon.VariableName(\"");
                            sb.append(FlowNodeGenerator.getVariableName(nameVar, nameField));
                            sb.append("\")).getStringValue();");
                            sb.append("\n\t\t");
                            String message = "Invalid Grammar Name in variable ["
                                    + FlowNodeGenerator.getVariableName(nameVar,
                                            nameField) + "]";
                            sb
                                    .append(
                                            "validateResource(mySession, ")
                                            .append(
                                                            "com.jaltatia.sce.runtime.internal.GrammarFinder")
                                            .append(
                                                            ".TYPE, ___tempGrammarName,")
                                            .append(" \"")
                                            .append(
                                                            message)
                                            .append('\"')
                                            .append(");");
                            sb.append("\n\t\t");
                            sb.append(listName);
                            sb
                                    .append(
                                            ".add(new com.jaltatia.sce.runtime.GrammarInfo(___tempGrammarName, \"");
                            // Weight defaults to 1.0 when unset; e.g. a weight of 0.5 is written
                            // as the string "0.5".
                            sb.append((weight.length() != 0) ? weight : "1.0");
                            sb.append("\"");
                            // Language is passed as a third argument only when set, so both the
                            // two- and three-argument GrammarInfo constructors appear in generated
                            // code.
                            if (language.length() > 0) {
                                sb.append(", \"")
                                        .append(language)
                                        .append("\"");
                            }
                            sb.append("));");
                        } else {
                            // Grammar list not set
                            throw new CodeGenException(grammar.getParent(),
                                    "Grammar has not been set");
                        }

                    } else {
                        //add the grammar to the list that is contant
                        sb.append("\n\t\t");
                        sb.append(listName);
                        sb.append(".add(new com.jaltatia.sce.runtime.GrammarInfo(\"");
                        // The constant grammar name is written unescaped into the string literal.
                        sb.append(nameConst);
                        sb.append("\", \"");
                        sb.append((weight.length() != 0) ? weight : "1.0");
                        sb.append("\"");
                        if (language.length() > 0) {
                            sb.append(", \"").append(language).append("\"");
                        }
                        sb.append("));");
                    }

            }
        } else {
            // No grammars means an empty list, so the generated Link always receives a non-null
            // grammar list.
            sb.append("new java.util.ArrayList();");
        }

        sb.append("\n");
        return sb;
    }

    /**
     * Returns a list of the links for the flow node
     * @return a Collection of FlowItems for the links of the node
     */
    private Collection<IFlowItem> getItemLinks() {
        // The cast assumes the node is a FlowNode; only direct Link children are returned, in
        // child order.
        IFlowItem nodeItem = ( (FlowNode)getFlowNode() ).getNodeDetails();
        return getChildrenOfType(nodeItem, new Class[] {Link.class});
    }

    protected void addExternalPropertyToList(
      StringBuilder sb, String listName, String propertyObjectName, ExternalProperty property) {
      String propName = property.getProperty("Name");
      String tmp = property.getProperty("prop.value");

      // A non-empty prop.value becomes a constant property through addPropertyToList, which passes
      // false as the third argument; otherwise the property refers to a variable and true is
      // passed instead.
      if (tmp.length() != 0)
        addPropertyToList(sb, listName, propertyObjectName, propName, tmp, property.getProperty("prop.hex.encode"));
      else {
        sb.append("\n\n\t\t");
        sb.append(propertyObjectName);
        sb.append(" = new com.jaltatia.sce.runtime.Property(\"");
          sb.append(CodeGen.escapeJavaStringContents(propName));
        sb.append("\", \"");
        // The variable name is built from prop.varname and prop.varfield and written unescaped.
        sb.append(
            getVariableName(
                property.getProperty("prop.varname"),
                property.getProperty("prop.varfield")));
        sb.append("\", true, ");
        // Boolean.parseBoolean gives true only for the text true in any case; anything else,
        // including an empty value, becomes false.
        sb.append(Boolean.parseBoolean(property.getProperty("prop.hex.encode")));
        sb.append(");");
        sb.append("\n\t\t");
        sb.append(listName);
        sb.append(".add(");
        sb.append(propertyObjectName);
        sb.append(");");
        return;
      }
    }

    protected void addPropertyToList(
        StringBuilder sb,
        String listName,
        String propObjectName,
        String propName,
        String propValue) {

        // An empty value emits nothing, so unset properties are left out of the generated list
        // rather than added with empty text.
        if (propValue.length() != 0) {

            sb.append("\n\n\t\t");
            sb.append(propObjectName);
            sb.append(" = new com.jaltatia.sce.runtime.Property(\"");
            sb.append( CodeGen.escapeJavaStringContents(propName));
            sb.append("\", \"");
            // Both name and value are escaped, so quotes or backslashes in either cannot break the
            // generated literal.
            sb.append( CodeGen.escapeJavaStringContents(propValue));
            sb.append("\");");
            sb.append("\n\t\t");
            sb.append(listName);
            sb.append(".add(");
            sb.append(propObjectName);
            sb.append(");");
        }
    }

    protected void addPropertyToList(
        StringBuilder sb,
        String listName,
        String propObjectName,
        String propName,
        String propValue,
        String hexEncodeValue) {

        if (propValue.length() != 0) {
            // An empty hex flag becomes false; any other text is inserted raw as the fourth
            // constructor argument, so for the generated code to compile it must be a Java boolean
            // literal.
            if (hexEncodeValue.length() == 0) {
                hexEncodeValue = "false";
            }
            sb.append("\n\n\t\t");

            sb.append(propObjectName);
            sb.append(" = new com.jaltatia.sce.runtime.Property(\"");
            sb.append( CodeGen.escapeJavaStringContents(propName));
            sb.append("\", \"");
            sb.append( CodeGen.escapeJavaStringContents(propValue));
            // false marks the value as a literal, in contrast to the true that
            // addExternalPropertyToList passes for variable-backed properties.
            sb.append("\", false, ");
            sb.append(hexEncodeValue);
            sb.append(");");
            sb.append("\n\t\t");
            sb.append(listName);
            sb.append(".add(");
            sb.append(propObjectName);
            sb.append(");");
        }
    }

    protected StringBuilder generateBuiltinPropertyList(
        String listName,
        String propObjectName,
        Property prop) {
        // Checks sixteen fixed property names in a fixed order and emits an entry only for those
        // set on the Property item; e.g. a Property with only fetchtimeout set adds a single list
        // entry.
        StringBuilder sb = new StringBuilder(1024);

        addPropertyToList(sb, listName, propObjectName, "fetchtimeout", prop.getProperty("fetchtimeout"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "confidencelevel",
            prop.getProperty("confidencelevel"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "sensitivity",
            prop.getProperty("sensitivity"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "speedvsaccuracy",
            prop.getProperty("speedvsaccuracy"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "completetimeout",
            prop.getProperty("completetimeout"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "incompletetimeout",
            prop.getProperty("incompletetimeout"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "maxspeechtimeout",
            prop.getProperty("maxspeechtimeout"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "interdigittimeout",
            prop.getProperty("interdigittimeout"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "termtimeout",
            prop.getProperty("termtimeout"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "termchar",
            prop.getProperty("termchar"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "fetchaudio",
            prop.getProperty("fetchaudio"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "fetchaudiodelay",
            prop.getProperty("fetchaudiodelay"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "fetchaudiominimum",
            prop.getProperty("fetchaudiominimum"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "grammarmaxage",
            prop.getProperty("grammarmaxage"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "grammarmaxstale",
            prop.getProperty("grammarmaxstale"));

        addPropertyToList(
            sb,
            listName,
            propObjectName,
            "private",
            prop.getProperty("private"));

        return sb;
    }

    /**
     * Generates a getProperties() method for the source
     */
    protected StringBuilder generateGetProperties() throws CodeGenException {
        StringBuilder sb = new StringBuilder();
        Collection itemProperties;

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically and should not be manually edited.");
        sb.append("\n\t");
        sb.append(" * To manually edit the properties for the node, override:");
        sb.append("\n\t");
        sb.append(" *     void updateProperties(Collection properties, SCESession mySession)");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" * @return a collection of properties");
        sb.append("\n\t");
        sb.append(" */");

        // Property and ExternalProperty children both count toward the list capacity, although one
        // Property may emit anywhere from zero to sixteen entries.
        itemProperties = this.getItemProperties();

        sb.append("\n\t");
        sb.append(
            "public java.util.Collection getProperties(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\t");
        sb.append("com.jaltatia.sce.runtime.Property property;");
        sb.append("\n\t\t");
        sb.append("java.util.List list;");

        if (itemProperties.size() > 0) {
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList(");
            sb.append(itemProperties.size());
            sb.append(");");
        }
        else {
            sb.append("\n\t\t");
            sb.append("// This item does not have any defined properties");
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList();");
        }

        Iterator it = itemProperties.iterator();
        while (it.hasNext()) {
            Object x = it.next();
            // Built-in Property items expand to several entries and ExternalProperty items to one;
            // the generated local named property is reassigned for each entry.
            if (x instanceof Property) {
                sb.append(
                    generateBuiltinPropertyList("list", "property", (Property) x));
            }
            else if (x instanceof ExternalProperty) {
                addExternalPropertyToList(
                  sb, "list", "property", (ExternalProperty)x);
            }
        }

        sb.append("\n");
        sb.append("\n\t\t");
        sb.append("return(list);");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Returns the properties for the flow node
     * @return a Collection of IFlowObject items that is the properties for the node
     *
     */
    private Collection getItemProperties() {
        IFlowItem nodeItem = ( (FlowNode)getFlowNode() ).getNodeDetails();
        // Collects direct Property and ExternalProperty children in child order; the caller tells
        // them apart with instanceof.
        return getChildrenOfType(nodeItem, new Class[]{Property.class, ExternalProperty.class});
    }

    /**
     * Generates a getEvents() method for the source
     */
    protected StringBuilder generateGetEvents() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically and should not be manually edited.");
        sb.append("\n\t");
        sb.append(" * To manually edit the event handlers for the node, override:");
        sb.append("\n\t");
        sb.append(" *    void updateEvents(Collection events, SCESession mySession)");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" * @return a collection of Events");
        sb.append("\n\t");
        sb.append(" */");

        sb.append("\n\t");
        sb.append("public java.util.Collection getEvents(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\t");
        sb.append("java.util.List list;");

        sb.append("\n\t\t");
        sb.append("com.jaltatia.sce.runtime.Event event;");

        // Every direct child implementing IEventHandler becomes one generated Event, in child
        // order.
        Collection eventHandlers = getItemEvents(getFlowNode().getNodeDetails());

        if (eventHandlers.size() > 0) {
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList(");
            sb.append(eventHandlers.size());
            sb.append(");");
        }
        else {
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList();");
        }
        sb.append("\n\t\t");
        // eventPromptNames and ___tempPromptName are declared once because each handler's code
        // from generateNewEvent reassigns and reads them in turn.
        sb.append("java.util.List eventPromptNames = null;");
        sb.append("\n\t\t");
        sb.append("String ___tempPromptName = null;");

        Iterator it = eventHandlers.iterator();
        while (it.hasNext()) {
           sb.append(
               generateNewEvent((IFlowItem) it.next(), "list"));
        }

        sb.append("\n\t\t");
        sb.append("return(list);");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Creates a new Event object that maps to it's runtime analog
     * @param itemEvent the event definition to generate a new Event object for
     * @param listName the list to add the Event to
     * @return a buffer containing the generated code
     * @throws CodeGenException if an error occurs generating code
     */
    protected StringBuilder generateNewEvent(
        IFlowItem itemEvent, String listName) throws CodeGenException {

        // Items that are not event handlers stop generation with an error attached to the item.
        if (itemEvent instanceof IEventHandler) {

          if (itemEvent instanceof OnDisconnect) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n\t\t");
            sb.append("event = ");
            // The OnDisconnect text already ends with its own semicolon, so none is appended here.
            sb.append(generateNewOnDisconnect((OnDisconnect) itemEvent));
            sb.append("\n\t\t");
            sb.append(listName);
            sb.append(".add(event);");
            return sb;
          }

          else if (itemEvent instanceof OnSessionTimeout) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n\t\t");
            sb.append("event = ");
            // Same shape as the OnDisconnect branch: the session timeout text supplies its own
            // semicolon.
            sb.append(generateNewOnSessionTimeout((OnSessionTimeout) itemEvent));
            sb.append("\n\t\t");
            sb.append(listName);
            sb.append(".add(event);");
            return sb;
          }

          else {
            // Other handlers take their action from direct GoTo, Throw, ReturnEvent, Exit or
            // TransferOnError children; where one type appears more than once the last one wins.
            List<IFlowItem> children = getChildrenOfType(itemEvent, new Class[] {
                GoTo.class, Throw.class, ReturnEvent.class, Exit.class, TransferOnError.class});
            Collection<Prompt> prompts = getItemPrompts(itemEvent);
            Throw throwItem = null;
            GoTo gotoItem = null;
            ReturnEvent returnEvent = null;
            Exit exit = null;
            TransferOnError xferOnErr = null;

            for (IFlowItem element : children) {
            if (element instanceof Throw) throwItem = (Throw)element;
            else if (element instanceof GoTo) gotoItem = (GoTo)element;
              else if (element instanceof ReturnEvent) returnEvent = (ReturnEvent)element;
              else if (element instanceof Exit) exit = (Exit)element;
              else if (element instanceof TransferOnError) xferOnErr = (TransferOnError)element;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            // generatePromptList assigns eventPromptNames on both of its branches, so the toArray
            // call below never sees a null list.
            generatePromptList(sb, "\t\t", prompts, "eventPromptNames");

            sb.append("\n");
            sb.append("\n\t\t");
            sb.append("event = ");
            sb.append(
                "new com.jaltatia.sce.runtime.Event(");
            // First constructor argument is either a quoted Catch event name or an SCERT.EVENT_
            // constant chosen by getEventTypeName.
            sb.append(getEventTypeName(itemEvent));
            sb.append(", ");
            sb.append("(com.jaltatia.sce.runtime.PromptRefInfo[])eventPromptNames.toArray(new com.jaltatia.sce.runtime.PromptRefInfo[0])");
            sb.append(", ");

            // Only one action is emitted, picked in the order GoTo, Throw, ReturnEvent, Exit,
            // TransferOnError; e.g. a handler with both a GoTo and an Exit gets only the Goto.
            // With none of these the action argument is null.
            if (gotoItem != null) generateNewGoto(gotoItem, sb);
            else if (throwItem != null) generateNewThrow(throwItem, sb);
            else if (returnEvent != null) generateNewReturnError(returnEvent, sb);
            else if (exit != null) generateNewExit(exit, sb);
            else if (xferOnErr != null) generateNewTransferOnError(xferOnErr, sb);
            else sb.append("null");

            sb.append(");"); //generate our create call to Event
            sb.append("\n\t\t");
            sb.append(listName);
            sb.append(".add(event);");
            return sb;
          }
      }
      else throw new CodeGenException(itemEvent, "Item is not an event handler");
    }

    /**
     * Creates code to build an OnDisconnect handler.
     * @param onDisconnect the disconnect handler to generate code for
     */
    protected StringBuilder generateNewOnDisconnect(OnDisconnect onDisconnect) {
      StringBuilder sb = new StringBuilder();
      // Target URL comes from the referenced node and is followed by the submit flag; unlike the
      // Goto and Throw fragments this returns a full statement ending in a semicolon.
      sb.append("new com.jaltatia.sce.runtime.OnDisconnect(\"");
      sb.append(buildUrlMapping(
          (IAppFlowNode)onDisconnect.getReferenceObject()));
      sb.append("\", ");
      sb.append(onDisconnect.getIsSubmit());
      sb.append(");");
      return sb;
    }

    /**
     * Creates code to build an OnSessionTimeout handler.
     * @param onSessionTimeout the session timeout handler to generate code for
     */
    protected StringBuilder generateNewOnSessionTimeout(OnSessionTimeout onSessionTimeout) {
      StringBuilder sb = new StringBuilder();
      // Same shape as generateNewOnDisconnect, built for the session timeout handler.
      sb.append("new com.jaltatia.sce.runtime.OnSessionTimeout(\"");
      sb.append(buildUrlMapping(
          (IAppFlowNode)onSessionTimeout.getReferenceObject()));
      sb.append("\", ");
      sb.append(onSessionTimeout.getIsSubmit());
      sb.append(");");
      return sb;
    }

    /**
     * Generates the source needed to create a transfer on error object
     * @param xferOnErr the error node from the callflow
     * @param sb the source buffer
     * @throws CodeGenException
     */
    private void generateNewTransferOnError(TransferOnError xferOnErr, StringBuilder sb) throws CodeGenException {
      boolean destIsVariable = false;
      boolean aaiIsVariable = false;
      // A constant destination wins; otherwise the variable is required, and with neither the node
      // fails generation with the error on the transfer item.
      String dest = xferOnErr.getProperty("DestinationNumberConst");
      if (dest.length() == 0) {
        destIsVariable = true;
        dest = getVariableName(
            xferOnErr.getProperty("DestinationNumberVarID"),
            xferOnErr.getProperty("DestinationNumberVarFieldID"));
        if (dest.length() == 0) throw new CodeGenException(xferOnErr,
            "The Transfer node does not have a destination number specified");
      }

      // AAI is optional: a constant first, else a variable, else an empty string marked as a
      // constant.
      String aai = xferOnErr.getProperty("xfer.aai.const");
      if (aai.length() == 0) {
        aai = getVariableName(
            xferOnErr.getProperty("xfer.aai.var"),
            xferOnErr.getProperty("xfer.aai.var.field"));
        if (aai.length() != 0) {  //the AAI comes from a variable
          aaiIsVariable = true;
        }
      }

      sb.append("new com.jaltatia.sce.runtime.TransferOnError(");

      //emit maximum iterations
      String tmp = xferOnErr.getProperty("ActivateIteration");
      // Iteration limit: a constant ActivateIteration is written as a bare literal, a variable
      // name as a quoted string, and neither gives 0. E.g. 3 gives 3; an empty value with
      // threshold variable counter gives "counter".
      String varName = getVariableName(
          xferOnErr.getProperty("threshold.var"),
          xferOnErr.getProperty("threshold.field"));
      if (tmp.length() == 0 && varName.length() != 0) {
        sb.append('"');
        sb.append(varName);
        sb.append('"');
      }
      else {
        sb.append((tmp.length() != 0) ? tmp : "0");
      }
      sb.append(", \"xferOnError");
      // The runtime identifier is xferOnError followed by the flow object id; e.g. id 42 gives
      // xferOnError42.
      sb.append(xferOnErr.getFlowObjectId());
      sb.append("\", \"");

      //Emit the destination
      sb.append(CodeGen.escapeJavaStringContents(dest));
      // The constant after the destination tells the runtime whether the text is a variable name
      // or a literal number.
      if (destIsVariable) {
        sb.append("\", com.jaltatia.sce.runtime.TransferOnError.VARIABLE, ");
      }
      else sb.append("\", com.jaltatia.sce.runtime.TransferOnError.CONSTANT, ");

      // Only each prompt's Name property is used, so prompts named through a variable contribute
      // an empty string; with no prompts the argument is null.
      List<IFlowItem> prompts = getChildrenOfType(xferOnErr, new Class[] {Prompt.class});
      if (!prompts.isEmpty()) {
        sb.append("java.util.Arrays.asList(new String[] {");
        boolean genComma = false;
        for (IFlowItem prompt : prompts) {
          if (genComma) sb.append(", ");
          sb.append('"');
          sb.append(prompt.getProperty("Name"));
          sb.append('"');
          genComma = true;
        }
        sb.append("}), ");
      }
      else sb.append("null, ");

      sb.append('"');
      sb.append(CodeGen.escapeJavaStringContents(aai));
      //emit AAI
      if (aaiIsVariable) {
        // As with the destination, this flag tells the runtime how to read the AAI text.
        sb.append("\", com.jaltatia.sce.runtime.TransferOnError.VARIABLE");
      }
      else {
        sb.append("\", com.jaltatia.sce.runtime.TransferOnError.CONSTANT");
      }
      sb.append(")");
    }

    /**
     * Generates source needed to define an exit action
     * @param exit the exit node to generate source data for
     * @param sb the output buffer to append this data to
     */
    private void generateNewExit(Exit exit, StringBuilder sb) {
      sb.append("new com.jaltatia.sce.runtime.ExitAction(");
      // Same iteration rule as the other actions: a constant literal, else a quoted variable name,
      // else 0.
      String tmp = exit.getProperty("ActivateIteration");
      String varName = getVariableName(
          exit.getProperty("threshold.var"), exit.getProperty("threshold.field"));
      if (tmp.length() == 0 && varName.length() != 0) {
        sb.append('"');
        sb.append(varName);
        sb.append('"');
      }
      else {
        sb.append((tmp.length() != 0) ? tmp : "0");
      }
      sb.append(")");
    }

    /**
     * Generates the source needed to create a return error object
     * @param returnEvent the return event node from the callflow
     * @param sb the source buffer
     * @throws CodeGenException
     */
    private void generateNewReturnError(ReturnEvent returnEvent, StringBuilder sb) throws CodeGenException {
      sb.append("new com.jaltatia.sce.runtime.ReturnError(");
      // With children, the first child is cast to Throw and generated as the nested event; with
      // none, null is passed.
      if (returnEvent.getNumChildren() == 0) sb.append("null");
      else {
        generateNewThrow((Throw)returnEvent.getChildren().get(0), sb);
      }

      sb.append(", ");
      // Same iteration rule as generateNewExit, written as the second constructor argument.
      String tmp = returnEvent.getProperty("ActivateIteration");
      String varName = getVariableName(
          returnEvent.getProperty("threshold.var"), returnEvent.getProperty("threshold.field"));
      if (tmp.length() == 0 && varName.length() != 0) {
        sb.append('"');
        sb.append(varName);
        sb.append('"');
      }
      else {
        sb.append((tmp.length() != 0) ? tmp : "0");
      }
      sb.append(")");
    }

    /**
     * Dereferences an event item and returns a string representing the event
     * @param itemEvent the event to get the name for
     * @return a StringBuilder containing the full event type
     */
  private StringBuilder getEventTypeName(IFlowItem itemEvent) throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        // Catch items store the event name itself, which is generated as a string literal;
        // other handlers map to an SCERT.EVENT_ constant named after their class
        if (itemEvent instanceof Catch) {
          String eventName = itemEvent.getProperty("event.name");
          // A Catch without an event name stops generation rather than emitting an empty string
          // literal.
          if (eventName.length()==0) throw new CodeGenException(itemEvent, "Event type has not been set!");
            sb.append('"');
            sb.append(eventName);
            sb.append('"');
        }
        else {
          sb.append("com.jaltatia.sce.runtimecommon.SCERT.EVENT_");
          String tmp = itemEvent.getClass().getName();
          // The simple class name is upper-cased; e.g. a handler class a.b.Foo gives
          // com.jaltatia.sce.runtimecommon.SCERT.EVENT_FOO, so that constant must exist for the
          // generated code to compile.
          sb.append(tmp.substring(tmp.lastIndexOf('.') + 1).toUpperCase());
        }
        return sb;
    }

    /**
     * Generates a "Throw" object for the event node
     * @param throwEvent the Throw item to generate
     * @param sb the source buffer
     */
    protected void generateNewThrow(Throw throwEvent, StringBuilder sb)
        throws CodeGenException {
      String eventName = throwEvent.getProperty("event.name");
      // An empty event.name stops generation before any text is appended, so the buffer is left
      // unchanged on failure.
      if (eventName.length() == 0) {
        throw new CodeGenException(throwEvent, "Event type has not been set.");
      }
        sb.append("new com.jaltatia.sce.runtime.Throw(\"");
        sb.append(eventName);
        sb.append("\", ");
        //emit maximum iterations
        String tmp = throwEvent.getProperty("ActivateIteration");
        String varName = getVariableName(
          throwEvent.getProperty("threshold.var"), throwEvent.getProperty("threshold.field"));
        if (tmp.length() == 0 && varName.length() != 0) {
          sb.append('"');
          sb.append(varName);
          sb.append('"');
        }
        else {
          sb.append((tmp.length() != 0) ? tmp : "0");
        }
        sb.append(", ");
        // Message source is a constant with flag false, else a variable name with flag true, else
        // null with false; e.g. message busy gives "busy", false.
        tmp = throwEvent.getProperty("message");
        varName = getVariableName(
          throwEvent.getProperty("message.var"), throwEvent.getProperty("message.field"));
        if (tmp.length() == 0 && varName.length() == 0) {
          sb.append("null, false");
        }
        else {
          sb.append('"');
          if (tmp.length() != 0) {
            sb.append(tmp);
            sb.append("\", false");
          }
          else {
            sb.append(varName);
            sb.append("\", true");
          }
        }
        sb.append(")");
    }

    /**
     * Generates a Goto object for the flow item
     * @param go the goto item to generate code for
     * @param sb the buffer to append the call constructing a new Goto object to
     */
    protected void generateNewGoto(GoTo go, StringBuilder sb) throws CodeGenException {
        sb.append("new com.jaltatia.sce.runtime.Goto(\"");
        // Target URL, iteration limit, a fixed true and the GoTo's Name form the first four
        // constructor arguments.
        sb.append(buildUrlMapping((IAppFlowNode)go.getReferenceObject()));
        sb.append("\", ");
        //emit maximum iterations
        String tmp = go.getProperty("ActivateIteration");
        String varName = getVariableName(
            go.getProperty("threshold.var"), go.getProperty("threshold.field"));
        if (tmp.length() == 0 && varName.length() != 0) {
          sb.append('"');
          sb.append(varName);
          sb.append('"');
        }
        else {
          sb.append((tmp.length() != 0) ? tmp : "0");
        }
        sb.append(", true, \"");
        sb.append(go.getProperty("Name"));
        sb.append('"');

        // A capture list is added as a fifth argument only when captures exist, so generated code
        // uses both four- and five-argument Goto constructors.
        List<IFlowItem> captures = getChildrenOfType(go, new Class[] {CaptureExpression.class });
        if (!captures.isEmpty()) {
          sb.append(", java.util.Arrays.asList(new com.jaltatia.sce.runtime.CaptureExpression[] {");
          boolean genComma = false;

          for (IFlowItem capture : captures) {
            if (genComma) sb.append(", ");
            generateNewCaptureExpression((CaptureExpression)capture, sb);
            genComma = true;
          }
          sb.append("})");
        }

        sb.append(")");
    }

    /**
     * Emits an assignment of listName and one add per prompt; the fragment relies on the enclosing
     * generated method declaring listName, ___tempPromptName and mySession.
     */
    protected void generatePromptList(
      StringBuilder sb,
      String indent,
      Collection<Prompt> prompts,
      String listName) throws CodeGenException {
      // listName is assigned on both branches, so code emitted after this fragment can rely on it
      // being non-null.
      if (!prompts.isEmpty()) {//items prompts
        sb.append('\n');
        sb.append(indent);
        sb.append("// build the list of prompt names");
        sb.append('\n');
        sb.append(indent);
        sb.append(listName);
        sb.append(" = new java.util.ArrayList(");
        sb.append(prompts.size());
        sb.append(");");
        sb.append('\n');
        sb.append(indent);

        for (Prompt prompt : prompts) {

          String nameConst = prompt.getProperty("Name");

          String nameVar = prompt.getProperty("VariableId");
          String nameField = prompt.getProperty("VariableFieldId");

        String language = prompt.getProperty("language");

            // A constant Name wins; otherwise the prompt name is read at runtime from the variable
            // and checked by validateResource, and a prompt with neither stops generation with the
            // error on its parent item.
            if (nameConst.length() == 0) {
                if (nameVar.length() != 0) {
                    sb.append('\n');
                    sb.append(indent);
                    sb
                            .append("___tempPromptName = mySession.getVariableField(new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(FlowNodeGenerator.getVariableName(nameVar, nameField));
                    sb.append("\")).getStringValue();");
                    sb.append('\n');
                    sb.append(indent);
                    String message = "Invalid Prompt Name in variable ["
                            + FlowNodeGenerator.getVariableName(nameVar,
                                    nameField) + "]";
                    sb
                            .append(
                                    "validateResource(mySession, ")
                            .append(
                                    "com.jaltatia.sce.runtime.internal.PromptFinder")
                            .append(
                                    ".TYPE, ___tempPromptName,")
                            .append(" \"")
                            .append(
                                    message).append('\"')
                            .append(");");
                    sb.append('\n');
                    sb.append(indent);
                    sb.append(listName);
                    sb
                            .append(".add(new com.jaltatia.sce.runtime.PromptRefInfo(___tempPromptName, \"");
                    // Language is always passed, even when empty, unlike grammars where it is
                    // added only when set.
                    sb.append(language).append("\"));");
                } else {
                    // Prompt list not set
                    throw new CodeGenException(prompt.getParent(),
                            "Prompt has not been set");
                }
            } else {
                sb.append('\n');
                sb.append(indent);
                sb.append(listName);
                sb.append(".add(new com.jaltatia.sce.runtime.PromptRefInfo(\"");
                sb.append(nameConst).append("\", \"").append(language);
                sb.append("\"));");
            }
          }
        } else {
            sb.append('\n');
            sb.append(indent);
            sb.append("// Item has no prompts associated");
            sb.append('\n');
            sb.append(indent);
            sb.append(listName);
            sb.append(" = new java.util.ArrayList();");
        }
    }

    /**
     * Generates a getPrompts() method for the source
     */
    protected StringBuilder generateGetPrompts() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Builds the list of prompts that are used by this flow item<br>");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically and changes to it may");
        sb.append("\n\t");
        sb.append(" * be overwritten next time code is generated.  To modify the list");
        sb.append("\n\t");
        sb.append(" * of prompts for the flow item, override:");
        sb.append("\n\t");
        sb.append(" *     updatePrompts(Collection prompts, SCESession mySession)");
        sb.append("\n\t");
        sb.append(" * @return list of prompts for the menu");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append("public java.util.Collection getPrompts(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\t");
        // list starts as null but generatePromptList always assigns it before the return.
        sb.append("java.util.List list = null;");
        sb.append("\n\t\t");
        sb.append("String ___tempPromptName = null;");
        // Only direct Prompt children of the node details are used, in child order.
        Collection<Prompt> prompts = getItemPrompts(getFlowNode().getNodeDetails());

        generatePromptList(sb, "\t\t", prompts, "list");

        sb.append("\n");
        sb.append("\n\t\t");
        sb.append("return(list);");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Returns the events for the item
     * @param nodeItem the item to get events for
     * @return a Collection of IFlowItems
     */
    protected Collection getItemEvents(IFlowItem nodeItem) {
        Collection<IFlowItem> events = null;
        if (nodeItem != null) {
          for (Iterator it = nodeItem.childIterator(); it.hasNext();) {
            IFlowItem child = (IFlowItem)it.next();
            if (child instanceof IEventHandler) {
              if (events == null) events = new LinkedList<IFlowItem>();
              events.add(child);
            }
          }
        }
        // Without any handler child the raw shared empty list is returned, which callers must not
        // modify.
        return (events != null) ? events : Collections.EMPTY_LIST;
    }

    /**
     * Returns the prompts for the application model element passed in
     * @param parent FlowObject
     * @return a Collection of Prompt items that are the child prompts of the parent
     * object passed in
     */
    protected Collection<Prompt> getItemPrompts(IFlowItem parent) {
        Collection<Prompt> prompts = null;
        if (parent != null) {
          for (Iterator<IFlowItem> it = parent.childIterator(); it.hasNext();) {
            IFlowItem item = it.next();
            if (item instanceof Prompt) {
                if (prompts == null) prompts = new LinkedList<Prompt>();
                prompts.add((Prompt) item);
            }
          }
        }
        // The shared empty list is returned when there are no prompts, so callers can test isEmpty
        // without a null check.
        if (prompts == null) return Collections.emptyList();
        return prompts;
    }

    protected static String getVariableName(String varname, String fieldname) {
        // Variable and field are combined into the runtime's VariableName text form, the one
        // format used for every variable reference written into generated code.
        VariableName var_name = new VariableName(varname, fieldname);
        return var_name.toString();
    }


    /**
     * Generates code to return a next object for the form
     */
    protected StringBuilder generateGetNext() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Returns the Next item which will forward application execution");
        sb.append("\n\t");
        sb.append(" * to the next form in the call flow.");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append("public com.jaltatia.sce.runtime.Next getNext(com.jaltatia.sce.runtimecommon.SCESession mySession) {");

        IFlowItem item = getFlowNode().getNodeDetails();
        List nextItems = getChildrenOfType(item, new Class[] { Next.class});

        if (!nextItems.isEmpty()) {
            // Only the first Next child is used; any further Next children are ignored.
            Next next = (Next)nextItems.get(0);
            sb.append("\n\t\t");
            sb.append("com.jaltatia.sce.runtime.Next next = ");
            sb.append(generateNewNextItem(next));
            sb.append(";");
            sb.append("\n\t\t");
            // The debug id is the Next item's flow object id, tying the runtime object back to the
            // editor item.
            sb.append("next.setDebugId(").append(next.getFlowObjectId()).append(");");
        }
        else {
            sb.append("\n\t\t");
            // A node without a Next child gets a generated method that returns null.
            sb.append("com.jaltatia.sce.runtime.Next next = null;");
        }
        sb.append("\n\t\t");
        sb.append("return next;");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Creates a getTrackingActions() method listing the tracking items of the node
     * @return StringBuilder containing Java source code
     */
    protected StringBuilder generateGetTrackingActions() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Builds the list of tracking items that are generated by this flow item<br>");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically and changes to it may");
        sb.append("\n\t");
        sb.append(" * be overwritten next time code is generated.");
        sb.append("\n\t");
        sb.append(" * @return list of tracking items for the item");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append("public java.util.Collection getTrackingActions(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\t");
        sb.append("java.util.List list = null;");

        // Report, Trace and ReportAlarm children are collected in child order and each becomes one
        // list entry.
        List items = getChildrenOfType(getFlowNode().getNodeDetails(),
                                       new Class[] { Report.class, Trace.class, ReportAlarm.class });

        if (!items.isEmpty()) {
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList(");
            sb.append(items.size());
            sb.append(");");
            sb.append('\n');
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                IFlowItem item = (IFlowItem)it.next();
                sb.append("\n\t\t");
                sb.append("list.add(");
                sb.append(generateNewTrackingItem(item));
                sb.append(");");
            }
        }
        else {
            sb.append("\n");
            sb.append("\n\t\t");
            sb.append("// Item has no tracking items.");
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList();");
        }
        sb.append("\n\t\t");
        sb.append("return(list);");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Creates the code to generate a new tracking item
     * @param item the tracking item to create
     * @return a buffer containing the source used to create the item
     */
    protected StringBuilder generateNewTrackingItem(IFlowItem item) {
        // Each branch completes the class name started here; the method is only called with the
        // three tracking types collected by generateGetTrackingActions.
        StringBuilder sb = new StringBuilder("new com.jaltatia.sce.runtime.tracking.");
        if (item instanceof Trace) {
          sb.append("TraceInfo(com.jaltatia.sce.runtimecommon.ITraceInfo.");
          String tmp = item.getProperty("trace.priority");
            // Unknown or empty priority text falls back to debug level.
            if (tmp.equals("fatal")) sb.append("TRACE_LEVEL_FATAL");
            else if (tmp.equals("error")) sb.append("TRACE_LEVEL_ERROR");
            else if (tmp.equals("warn")) sb.append("TRACE_LEVEL_WARN");
            else if (tmp.equals("info")) sb.append("TRACE_LEVEL_INFO");
            else sb.append("TRACE_LEVEL_DEBUG");
            sb.append(", \"");
            sb.append(CodeGen.escapeJavaStringContents(item.getProperty("trace.text")));
            sb.append("\", \"");
            tmp = getVariableName(item.getProperty("trace.varId"), item.getProperty("trace.fieldId"));
            sb.append(tmp != null ? tmp : "");
            sb.append("\")");
        }
        else if (item instanceof Report) {
          sb.append("ReportInfo(com.jaltatia.sce.runtimecommon.IReportInfo.");
          String tmp = item.getProperty("report.type");
          // Report type text is matched against the Report constants, with anything unmatched
          // becoming PROGRESS; the level below likewise falls back to INFO.
          if (tmp.equals(Report.REPORT_TYPE_START_TRANS))
              sb.append("REPORT_TYPE_START_TRANS");
          else if (tmp.equals(Report.REPORT_TYPE_END_TRANS))
              sb.append("REPORT_TYPE_END_TRANS");
          else if (tmp.equals(Report.REPORT_TYPE_CANCEL_TRANS))
              sb.append("REPORT_TYPE_CANCEL_TRANS");
          else if (tmp.equals(Report.REPORT_TYPE_CANCELALL_TRANS))
              sb.append("REPORT_TYPE_CANCELALL_TRANS");
          else sb.append("REPORT_TYPE_PROGRESS");
          sb.append(", com.jaltatia.sce.runtimecommon.IReportInfo.");
          tmp = item.getProperty("report.level");
          if (tmp.equals(Report.REPORT_LEVEL_CRITICAL))
              sb.append("ALARM_LEVEL_CRITICAL");
          else if (tmp.equals(Report.REPORT_LEVEL_MAJOR))
              sb.append("ALARM_LEVEL_MAJOR");
          else if (tmp.equals(Report.REPORT_LEVEL_MINOR))
              sb.append("ALARM_LEVEL_MINOR");
          else sb.append("ALARM_LEVEL_INFO");
          sb.append(", \"");
          sb.append(CodeGen.escapeJavaStringContents(item.getProperty("report.trans.name")));
          sb.append("\", \"");
          sb.append(CodeGen.escapeJavaStringContents(item.getProperty("report.reason")));
          sb.append("\", \"");
          tmp = getVariableName(item.getProperty("report.varId"), item.getProperty("report.fieldId"));
          sb.append(tmp != null ? tmp : "");
          sb.append("\")");
        }
        else if (item instanceof ReportAlarm) {
          sb.append("ReportAlarmInfo(com.jaltatia.sce.runtimecommon.IReportInfo.");
          String tmp = item.getProperty("alarm.level");
            // Alarm levels map fatal to critical and error to major; any other text becomes minor.
            if (tmp.equals(ReportAlarm.ALARM_LEVEL_FATAL)) sb.append("ALARM_LEVEL_CRITICAL");
            else if (tmp.equals(ReportAlarm.ALARM_LEVEL_ERROR)) sb.append("ALARM_LEVEL_MAJOR");
            else sb.append("ALARM_LEVEL_MINOR");
            sb.append(", \"");
            sb.append(CodeGen.escapeJavaStringContents(item.getProperty("alarm.message")));
            sb.append("\", \"");
            tmp = getVariableName(item.getProperty("alarm.varId"), item.getProperty("alarm.fieldId"));
            sb.append(tmp != null ? tmp : "");
            sb.append("\", ");
            // The log flag is true only when alarm.log reads true in any case.
            sb.append(Boolean.parseBoolean(item.getProperty("alarm.log")));
            sb.append(")");
        }
        return sb;
    }

    /**
     * Generates a getSubmit() method for the source
     */
    protected StringBuilder generateGetSubmit() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Returns the submit item that identifies the next form to transition to.");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically by the code generator");
        sb.append("\n\t");
        sb.append(" * and should not be manually edited.  Manual edits may be overwritten");
        sb.append("\n\t");
        sb.append(" * by the code generator.");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append("public com.jaltatia.sce.runtime.Submit getSubmit(com.jaltatia.sce.runtimecommon.SCESession mySession) {");

        IFlowItem item = ((FlowNode)getFlowNode()).getNodeDetails();
            List list = getChildrenOfType(item, new Class[] {Submit.class});

        sb.append("\n\t\t");
        sb.append("com.jaltatia.sce.runtime.Submit submit = null;");

        // Only the first Submit child is used and it must reference a node; without any Submit
        // child the generated method returns null.
        if (list.size() > 0) {
            Submit submit = (Submit)list.get(0);
            if (submit.getReferenceObject() == null) {
                throw new CodeGenException(submit,
                        "Next form has not been set.");
            }
            sb.append("\n\t\t");
            sb.append("submit = new com.jaltatia.sce.runtime.Submit(\"");
            sb.append(buildUrlMapping((IAppFlowNode)submit.getReferenceObject()));
            sb.append("\");");
        }
        sb.append("\n\t\t");
        sb.append("return submit;");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    /**
     * Generate the code needed to create a Next object
     * @param next the next item to create source code for
     * @return a buffer containing the source used to create the next object
     */
    protected StringBuilder generateNewNextItem(Next next) throws CodeGenException {
        IAppFlowNode nextNode = (IAppFlowNode)next.getReferenceObject();
        // A Next without a target node stops generation with the error on the Next item.
        if (nextNode == null) throw new CodeGenException(next, "The next form has not been set.");
        String name = next.getName();
        StringBuilder sb = new StringBuilder(128);

        sb.append("new com.jaltatia.sce.runtime.Next(\"");
        sb.append(buildUrlMapping(nextNode));

        // The Next name is an optional second argument, so an unnamed Next produces a one-argument
        // constructor call.
        if (name.length()!=0) {
          sb.append("\", \"");
          sb.append(CodeGen.escapeJavaStringContents(name));
        }
        sb.append("\")");
        return sb;
    }

    /**
     * Generate method to determine if the prompt queue should be automatically flushed
     * when the application transitions to this node.
     * @return the method used to determine if the prompt queue should be flushed.  If there
     * are no "Flush Prompt" objects associated with the node, this method returns a zero-length
     * buffer.
     */
    protected StringBuilder generateGetAutoFlush() {
      List<IFlowItem> children = getChildrenOfType(getFlowNode().getNodeDetails(), FLUSH_PROMPTS);
      // A zero-length buffer means no getAutoFlush method is generated at all; when generated it
      // simply returns true.
      if (children.isEmpty()) return new StringBuilder(0);

      StringBuilder sb = new StringBuilder();

      sb.append("/**");
      sb.append("\n\t");
      sb.append(" * Returns true if a \"Flush Prompts\" item is placed on a form/menu/root.");
      sb.append("\n\t");
      sb.append(" * If true, then the framework will generate the \"flushaudio\" properties, which");
      sb.append("\n\t");
      sb.append(" * forces the voice browser to flush the prompt queue and play prompts in \"real-time\".");
      sb.append("\n\t");
      sb.append(" * For information about prompt queueing in VoiceXML, see:");
      sb.append("\n\t");
      sb.append(" * Prompt Queueing and InputCollection (http://www.w3.org/TR/voicexml20/#dml4.1.8)");
      sb.append("\n\t");
      sb.append(" * ");
      sb.append("\n\t");
      sb.append(" * This method is generated automatically by the code generator");
      sb.append("\n\t");
      sb.append(" * and should not be manually edited.  Manual edits may be overwritten");
      sb.append("\n\t");
      sb.append(" * by the code generator.");
      sb.append("\n\t");
      sb.append(" * ");
      sb.append(getGeneratedTimestampString());
      sb.append("\n\t");
      sb.append(" */");
      sb.append("\n\t");
      sb.append("public boolean getAutoFlush() {");
      sb.append("\n\t\t");
      sb.append("return true;");
      sb.append("\n\t");
      sb.append("}");
      return sb;
    }

    /**
     * Generates a getOutputParams() method for the source
     */
    protected StringBuilder generateGetOutputParams() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Builds the list of output parameters that are returned by this application");
        sb.append("\n\t");
        sb.append(" * This list is built automatically by defining Output Parameter nodes in the");
        sb.append("\n\t");
        sb.append(" * call flow editor.<BR>");
        sb.append("\n\t");
        sb.append(" *");
        sb.append("\n\t");
        sb.append(" * This method is generated automatically and changes to it may");
        sb.append("\n\t");
        sb.append(" * be overwritten next time code is generated.");
        sb.append("\n\t");
        sb.append(" *");
        sb.append("\n\t");
        sb.append(" * @return a Collection of <code>com.jaltatia.sce.runtime.Parameter</code>");
        sb.append("\n\t");
        sb.append(" * objects that the runtime will return to the calling application.");
        sb.append("\n\t");
        sb.append(" * If the node does not have any output parameters, then ");
        sb.append("\n\t");
        sb.append(" * this returns an empty list");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append(
            "public java.util.Collection getOutputParams(com.jaltatia.sce.runtimecommon.SCESession mySession) {");
        sb.append("\n\t\t");
        sb.append("java.util.List list = null;");
        sb.append("\n\t\t");
        sb.append("com.jaltatia.sce.runtime.Parameter param = null;");
        IFlowItem item = getFlowNode().getNodeDetails();

        List params = getChildrenOfType(item, new Class[] { OutputParameter.class });

        // Capacity equals the number of OutputParameter children, each of which adds exactly one
        // entry.
        if (!params.isEmpty()) {
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList(");
            sb.append(params.size());
            sb.append(");");
        }
        else {
            sb.append("\n\t\t");
            sb.append("list = new java.util.ArrayList();");
        }

        for (Iterator it = params.iterator(); it.hasNext(); ) {
            OutputParameter item2 = (OutputParameter)it.next();
            String name = item2.getProperty("Name");
            String varName = item2.getProperty("OutputVariableID");
            String fieldName = item2.getProperty("OutputVariableFieldID");
            String expression = item2.getProperty("expr");

            // Each parameter needs a name and either a variable or an expression, otherwise
            // generation stops with the error on that parameter.
            if (name.length() == 0) {
                throw new CodeGenException(item2, "Output parameter name not set");
            }

            if (varName.length() == 0 && expression.length() == 0) {
                throw new CodeGenException(item2,
                                          "Return Variable not set for output parameter");
            }

            sb.append("\n");
            sb.append("\n\t\t");
            sb.append("param = new com.jaltatia.sce.runtime.Parameter(\"");
            sb.append(name);
            sb.append("\", \"");

            // A variable takes priority over an expression; the expression is escaped, while the
            // name and variable are written as they are.
            if (varName.length() != 0) {
                sb.append(getVariableName(varName, fieldName));
                sb.append("\", com.jaltatia.sce.runtime.Parameter.VARIABLE);");
            }
            else {
                sb.append(CodeGen.escapeJavaStringContents(expression));
                sb.append("\", com.jaltatia.sce.runtime.Parameter.EXPRESSION);");
            }
            sb.append("\n\t\t");
            sb.append("list.add(param);");
        }

        sb.append("\n");
        sb.append("\n\t\t");
        sb.append("return list;");
        sb.append("\n\t");
        sb.append("}");
        return sb;
    }

    protected void generateNewCaptureExpression(CaptureExpression item, StringBuilder sb)
        throws CodeGenException {
        String varName = item.getProperty("varname");
        String fieldName = item.getProperty("varfield");
        // The variable name is required; the field part is optional and passed to getVariableName
        // as is.
        if (varName.length() == 0) {
            throw new CodeGenException(item, "capture expression variable name not set");
        }
        sb.append("new com.jaltatia.sce.runtime.CaptureExpression(\"");
        sb.append(getVariableName(varName, fieldName));
        sb.append("\", \"");
        // The expression is escaped so that quotes in it do not break the generated source.
        sb.append(CodeGen.escapeJavaStringContents(item.getProperty("expr")));
        sb.append("\")");
    }


    /**
     * Generates a method to return 'preferred' path info for this form/menu/root.
     * @return a method returning the preferred path status for this root/menu/form.
     */
    protected StringBuilder generateIsPreferredPath() {
      StringBuilder sb = new StringBuilder();
      // Emitted only when preferredPath equals false exactly; any other value, including empty,
      // yields an empty buffer and no method.
      if (getFlowNode().getProperty("preferredPath").equals("false")) {
        sb.append("/**");
        sb.append("\n\t");
        sb.append(" * Returns the preferred path information for this node. This is generated");
        sb.append("\n\t");
        sb.append(" * automatically by the code generator and should not be edited");
        sb.append("\n\t");
        sb.append(" * manually.  Future code generation may overwrite any changes");
        sb.append("\n\t");
        sb.append(" * to this method.<br>");
        sb.append("\n\t");
        sb.append(" * ");
        sb.append(getGeneratedTimestampString());
        sb.append("\n\t");
        sb.append(" */");
        sb.append("\n\t");
        sb.append("public String isPreferedPath() {");
        sb.append("\n\t\t");
        sb.append("return(com.jaltatia.sce.runtimecommon.SCERT.NOT_PREFERRED_PATH);");
        sb.append("\n\t");
        sb.append("}");
      }
      return sb;
    }

    protected StringBuilder generateIsSecureFetch() {
        StringBuilder sb = new StringBuilder();
        // Emitted only when secureFetch equals true exactly; otherwise the buffer stays empty and
        // no method is generated.
        if (getFlowNode().getProperty("secureFetch").equals("true")) {
          sb.append("/**");
          sb.append("\n\t");
          sb.append(" * Returns the secure fetch information for this node. This is generated");
          sb.append("\n\t");
          sb.append(" * automatically by the code generator and should not be edited");
          sb.append("\n\t");
          sb.append(" * manually.  Future code generation may overwrite any changes");
          sb.append("\n\t");
          sb.append(" * to this method.<br>");
          sb.append("\n\t");
          sb.append(" * ");
          sb.append(getGeneratedTimestampString());
          sb.append("\n\t");
          sb.append(" */");
          sb.append("\n\t");
          sb.append("public boolean isSecureFetch() {");
          sb.append("\n\t\t");
          sb.append("return(true);");
          sb.append("\n\t");
          sb.append("}");
        }
        return sb;
    }

    @Override
    public void generate(IProgressMonitor monitor)
        throws CoreException, IOException, CodeGenException {
      try {
        // A CodeGenException becomes a validation marker instead of propagating, so the caller
        // sees the generate call return normally; other exceptions still propagate.
        super.generate(monitor);
      }
      catch (CodeGenException e) {
        // The marker is placed for the generated node, using the node's Name as its location,
        // whichever item the exception names.
        createMarkerForFlowObject("com.jaltatia.sce.core.validmarker", e.getMessage(), getFlowNode());
      }
    }

  private void createMarkerForFlowObject(String type, String problem, IFlowObject flowObject) {
      // Without a flow file there is nothing to attach a marker to, so the problem is not
      // recorded.
      if (getAppFlowFile() == null) return;//if the flow file isn't available do nothing
      String location = flowObject.getProperty("Name");
      IMarker marker = ResourceMarker.createMarkerForResource(type, getAppFlowFile(), problem, location);
        try {
            // The flow object id is stored on the marker so it can be related back to the node; a
            // failure to set it is only logged.
            marker.setAttribute("com.jaltatia.sce.callflow.validator.FlowObjectId", flowObject.getFlowObjectId());
        }
        catch (CoreException e) {
          Log.logException(e, CallflowPlugin.getPluginId());
        }
    }
}

/*
 * Generates the Java source of a callflow Data node: a class extending the runtime Data class,
 * whose methods build the operations configured on the node's flow items in order and pass them to
 * evaluateActions at runtime. generateUpdatedFile drives the work by replacing the generated
 * method bodies one by one. generateExecuteDataActions hands the node's child items to the
 * recursive generateDataActions. Plain items become actions.add(...) statements through
 * generateAction, while If, Switch, Try and iterator items flush the pending action list and wrap
 * their recursively generated children in Java control structures. Instance counters shared across
 * these methods name the generated conditions, expressions, boolean operations, exceptions and
 * loop variables, and track the indentation depth.
 */
package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.callflow.CallflowPlugin;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.extension.DataConnectorCodeGenerator;
import com.jaltatia.sce.callflow.extension.DataConnectorExtension;
import com.jaltatia.sce.callflow.extension.DataConnectorFlowItem;
import com.jaltatia.sce.callflow.extension.SimpleDataConnectorExtension;
import com.jaltatia.sce.callflow.extension.SimpleDataExtensionFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.Alarm;
import com.jaltatia.sce.callflow.internal.flowitem.Assignment;
import com.jaltatia.sce.callflow.internal.flowitem.BooleanExpression;
import com.jaltatia.sce.callflow.internal.flowitem.BooleanOperator;
import com.jaltatia.sce.callflow.internal.flowitem.CTIBlindCall;
import com.jaltatia.sce.callflow.internal.flowitem.CTICallInfo;
import com.jaltatia.sce.callflow.internal.flowitem.CTIConference;
import com.jaltatia.sce.callflow.internal.flowitem.CTIConferenceParty;
import com.jaltatia.sce.callflow.internal.flowitem.CTIConsultationCall;
import com.jaltatia.sce.callflow.internal.flowitem.CTIDial;
import com.jaltatia.sce.callflow.internal.flowitem.CTIDisconnect;
import com.jaltatia.sce.callflow.internal.flowitem.CTIHold;
import com.jaltatia.sce.callflow.internal.flowitem.CTIRemoveConferenceParty;
import com.jaltatia.sce.callflow.internal.flowitem.CTIRetrieve;
import com.jaltatia.sce.callflow.internal.flowitem.CTITransfer;
import com.jaltatia.sce.callflow.internal.flowitem.CatchBlock;
import com.jaltatia.sce.callflow.internal.flowitem.Data;
import com.jaltatia.sce.callflow.internal.flowitem.DatabaseOperation;
import com.jaltatia.sce.callflow.internal.flowitem.DatabaseTransaction;
import com.jaltatia.sce.callflow.internal.flowitem.Datetime;
import com.jaltatia.sce.callflow.internal.flowitem.ElseCondition;
import com.jaltatia.sce.callflow.internal.flowitem.ElseIfCondition;
import com.jaltatia.sce.callflow.internal.flowitem.FlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.GetVDU;
import com.jaltatia.sce.callflow.internal.flowitem.IfCondition;
import com.jaltatia.sce.callflow.internal.flowitem.InvokeWorkflow;
import com.jaltatia.sce.callflow.internal.flowitem.Next;
import com.jaltatia.sce.callflow.internal.flowitem.PrepareAAI;
import com.jaltatia.sce.callflow.internal.flowitem.ReplaceAAIData;
import com.jaltatia.sce.callflow.internal.flowitem.Report;
import com.jaltatia.sce.callflow.internal.flowitem.ReportAlarm;
import com.jaltatia.sce.callflow.internal.flowitem.SetVDU;
import com.jaltatia.sce.callflow.internal.flowitem.SetWebError;
import com.jaltatia.sce.callflow.internal.flowitem.SwitchCase;
import com.jaltatia.sce.callflow.internal.flowitem.SwitchDefault;
import com.jaltatia.sce.callflow.internal.flowitem.SwitchItem;
import com.jaltatia.sce.callflow.internal.flowitem.Trace;
import com.jaltatia.sce.callflow.internal.flowitem.TransferCall;
import com.jaltatia.sce.callflow.internal.flowitem.TryBlock;
import com.jaltatia.sce.callflow.internal.flowitem.VarCollIterator;
import com.jaltatia.sce.callflow.internal.flowitem.WebServiceOperation;
import com.jaltatia.sce.core.codegen.CodeGen;
import com.jaltatia.sce.core.internal.LanguageAndNaming;
import com.jaltatia.sce.core.variables.IComplexVariableInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The counters and the indentation depth are instance state that every generate method changes.
 * The exact output therefore depends on the order in which generateUpdatedFile and
 * generateExecuteDataActions call the helpers. The statements written for IC, CTI and transaction
 * items also depend on local variables that executeDataActions declares only after
 * containsItemType has found matching items.
 */
class DataCodeGenerator extends FlowNodeGenerator {
    /**
     * Item classes whose generated statements use the inputList and outputList locals.
     * containsItemType checks the node against this array to decide whether executeDataActions
     * declares those two locals. Matching is by exact class, so a subclass of one of these would
     * not count.
     */
    @Deprecated
    private static final Class[] IC_TYPES = new Class[] {InvokeWorkflow.class, GetVDU.class, SetVDU.class};

    /**
     * Item classes whose generated statements assign the shared VariableName locals. When any of
     * them is present in the node, executeDataActions declares all seven locals (addr, uui,
     * callid1, callid2, calldata1, calldata2, partyNum) up front, initialised to null. Every CTI
     * statement then reuses them without declaring them again.
     */
    @Deprecated
    private static final Class[] CTI_TYPES = new Class[] {CTICallInfo.class, CTIConference.class,
        CTIDial.class, CTIDisconnect.class, CTIHold.class, CTIRetrieve.class,
        CTITransfer.class, CTIConferenceParty.class, CTIRemoveConferenceParty.class,
        CTIBlindCall.class, CTIConsultationCall.class};

    /**
     * Fully qualified runtime superclass that is written after extends in the generated class
     * header. The constructor stores it through setParentClassName.
     */
    private static String PARENT_CLASS_NAME = "com.jaltatia.sce.runtime.Data";

    public DataCodeGenerator() {
        super();
        // This is set before any generation, so generateNewClassDecl, which reads
        // getParentClassName, emits the matching extends clause.
        setParentClassName(PARENT_CLASS_NAME);
    }

    /**
     * Counts the action items from the given index up to the next If, Try or Switch
     * item, which starts a new block.  Else and Catch items are skipped and not counted.
     *
     * @param children the items to scan
     * @param index the index to start counting from
     * @return the number of action items before the next block
     */
    private static int getItemCountBeforeIf(List<IFlowItem> children, int index) {
        int length = children.size();
        // Callers keep to this precondition. generateDataActions returns early on an empty list,
        // and it asks for index i + 1 only when i + 1 < size.
        if (index >= length) {
            throw new IllegalArgumentException("Index out of bounds: "+index);
        }
        // Example: for [Assignment, Trace, IfCondition, Assignment] starting at 0, the loop counts
        // 2 and stops at the IfCondition. The result is used as the initial ArrayList capacity in
        // the generated code. It is also the flag that decides whether the pending list must be
        // flushed before the next block.
        int count = 0;
        IFlowItem tmp;
        for (int i = index; i < length; i++) {
            tmp = children.get(i);
            if (tmp instanceof IfCondition) return count;
            // Else items are consumed together with the If before them in generateDataActions, so
            // they neither end the run nor add to it. CatchBlock items are written as catch
            // clauses by their TryBlock and are skipped in the same way.
            if (tmp instanceof ElseCondition) continue;
            if (tmp instanceof TryBlock) return count;
            if (tmp instanceof CatchBlock) continue;
            if (tmp instanceof SwitchItem) return count;
            if (tmp instanceof SwitchCase) return count;
            if (tmp instanceof SwitchDefault) return count;
            count ++;
        }
        // Reached when no block item follows, so the count covers every remaining item that is
        // neither an Else nor a Catch.
        return count;
    }

    /**
     * Pre-incremented in generateNewIfCondition, so the first named condition is condition1.
     * Unlike indentCount, booleanOperationCount and expressionCount, it is not reset in
     * generateExecuteDataActions. Numbering therefore continues across calls on the same instance.
     */
    private int conditionID = 0;
    /**
     * Pre-incremented for each catch clause to name the caught variable e1, e2 and so on. Distinct
     * names keep nested catch clauses from redeclaring the same local name, which Java rejects.
     */
    private int exceptionID = 0;
    /**
     * Current nesting depth passed to CodeGen.indent. generateDataActions raises it on entry and
     * lowers it on exit, so each recursion level is written one step deeper than its parent.
     */
    private int indentCount = 0;
    /**
     * Suffix for the bo<n> BooleanOperation locals. It is post-incremented and restarts from 1
     * when generateExecuteDataActions resets it, so bo1 is the first name in each generated
     * method.
     */
    private int booleanOperationCount = 0;
    /**
     * Shared by two methods. buildBooleanOperation names the be<n> local with the current value.
     * generateNewIfCondition writes the same value into the expression<n> name and then increments
     * it, which keeps the local and its expression name in step.
     */
    private int expressionCount = 0;
    /**
     * Post-incremented suffix for the loop variable of each VarCollIterator, so the first one is
     * varCollIterator0. Nested loops get different variable names, which Java requires.
     */
    private int varColIteratorCount = 0;

    /**
     * Each call must be matched by an indentLeft, as generateDataActions and
     * generateIfEvaluateActions do. Otherwise every line written afterwards sits at the wrong
     * depth.
     */
    private void indentRight() { indentCount++;}
    private void indentLeft() {indentCount--;}

    /**
     * Writes emit at the current depth by delegating to CodeGen.indent. Nearly every generated
     * statement goes through this helper, so nesting follows indentCount.
     */
    private void indent(StringBuilder sb, String emit) {
        CodeGen.indent(sb, indentCount, emit);
    }

    /**
     * Builds the Javadoc and the header of the generated class. The header ends with the opening
     * brace; no closing brace is added here.
     */
    @Override
    protected StringBuilder generateNewClassDecl() throws CodeGenException {

        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n * The ").append("Data class handles many types of server-side operations including data");
        sb.append("\n * collection (from a data sources such as a database, or web service), variable");
        sb.append("\n * assignments and operations (like copying variable values, performing mathematic");
        sb.append("\n * operations, and collection iteration), conditional evaluation to control callflow");
        sb.append("\n * execution based on variable values, and logging/tracing statements.");
        sb.append("\n * ");
        sb.append("\n * Items created in the getDataActions() method are executed/evaluated in order");
        sb.append("\n * and if a condional branch condition evaluates to \"true\" then the branch is");
        sb.append("\n * activated and the execution of data actions is halted.  If no \"true\" conditions");
        sb.append("\n * are encountered, then all data actions will be executed/evaluated and the ");
        sb.append("\n * application will proceed to the \"Default\" servlet.");
        sb.append("\n * ");
        sb.append(this.getGeneratedTimestampString());
        sb.append("\n */");

        // The class name is the flow node name, and the superclass is whatever setParentClassName
        // stored, which the constructor sets to PARENT_CLASS_NAME.
        sb.append("\npublic class ").append(this.getFlowNodeName()).append(" extends ").append(this.getParentClassName()).append(" {");

        return sb;
    }



    @Override
    protected void generateUpdatedFile(IProgressMonitor monitor) throws CodeGenException {

        //Generate the following methods:
        //          getNext()
        //          getDataActions()
        //          getLocalVariables()
        //          executeDataActions()
        //          isPreferedPath()

        int numTasks = 3;

        // beginTask declares three units, and exactly three worked(1) calls follow. The first
        // comes after getNext, the second after the group of three data methods, and the third
        // after isPreferedPath.
        monitor.beginTask("Updating "+this.getFlowNodeName()+" contents", numTasks);

        StringBuilder methodBody = this.generateGetNext();
        // Each replaceMethod call identifies its target by modifier, return type and name strings.
        // Those strings must match the signature text that the corresponding generator writes.
        this.replaceMethod("public", "com.jaltatia.sce.runtime.Next", "getNext", methodBody);
        monitor.worked(1);

        // generateGetDataActions yields an empty body, and that empty builder is still passed to
        // replaceMethod for getDataActions.
        methodBody = this.generateGetDataActions();
        this.replaceMethod("public", "java.util.Collection", "getDataActions", methodBody);
        methodBody = this.generateGetLocalVariables();
        this.replaceMethod("public", "java.util.Collection<VariableInfo>", "getLocalVariables", methodBody);
        methodBody = this.generateExecuteDataActions();
        // The return type string boolean matches the signature written by
        // generateExecuteDataActions.
        this.replaceMethod("public", "boolean", "executeDataActions", methodBody);
        monitor.worked(1);

        methodBody = this.generateIsPreferredPath();
        // The generated method is located by the exact string isPreferedPath, so this spelling has
        // to match the method name in the generated class.
        this.replaceMethod("public", "String", "isPreferedPath", methodBody);
        monitor.worked(1);
    }

    /**
     * Returns an empty body for the getDataActions() method.
     */
    @Deprecated
    private StringBuilder generateGetDataActions() throws CodeGenException {
        return new StringBuilder(0);
    }

    /**
     * Emits getLocalVariables(), which returns one VariableInfo for each local variable of the
     * Data node, carrying its default value. For any other node-details type the result is an
     * empty builder, with neither Javadoc nor signature.
     */
    private StringBuilder generateGetLocalVariables() {
        StringBuilder sb = new StringBuilder();

        // This guard must come before the cast to Data a few statements below.
        if (!(getFlowNode().getNodeDetails() instanceof Data)) return sb;

        sb.append("/**");
        sb.append("\n\t * Create a list of local variables used by items in the data node.");
        sb.append("\n\t * ");
        sb.append("\n\t * This method is generated automatically by the code generator");
        sb.append("\n\t * and should not be manually edited.  Manual edits may be overwritten");
        sb.append("\n\t * by the code generator.");
        sb.append("\n\t * ");
        sb.append(this.getGeneratedTimestampString());
        sb.append("\n\t */");

        sb.append("\n\tpublic java.util.Collection<VariableInfo> getLocalVariables(){");
        sb.append("\n\t\tjava.util.Collection<VariableInfo> variables = new java.util.ArrayList<VariableInfo>();");

        Data root = (Data) getFlowNode().getNodeDetails();

        // Iterates the node's local variable names in the order getLocalVariables returns them.
        // Simple variables become createSimpleVariable(name, default). All others become
        // createComplexVariable with parallel arrays of field names and default values.
        for (String variable : root.getLocalVariables()) {
            String value = root.getVariable(variable).getProperty("defaultvalue");
            boolean isSimple = root.getVariable(variable).isSimple();

            if (isSimple) {
                // Only the default value is escaped for use inside a Java string literal; the
                // variable name is inserted as it stands.
                sb.append("\n\t\tvariables.add(VariableInfo.createSimpleVariable(\"").append(variable).append("\", \"")
                  .append(CodeGen.escapeJavaStringContents(value)).append("\"));");
            }
            else {
                sb.append("\n\t\tvariables.add(VariableInfo.createComplexVariable(\"").append(variable).append("\", ");

                // Any variable that reports isSimple() as false is cast here, so a non-simple
                // variable that does not implement IComplexVariableInfo would throw
                // ClassCastException.
                IComplexVariableInfo cplxVarInfo = (IComplexVariableInfo) root.getVariable(variable);
                String fieldNames = "";
                String fieldValues = "";

                // With zero fields both strings stay empty, and the output becomes new String[]{},
                // new String[]{}.
                if (cplxVarInfo.getFieldNames().length > 0 ) {
                    String fieldName = cplxVarInfo.getFieldNames()[0];
                    fieldNames = new StringBuilder("\"").append(fieldName).append("\"").toString();
                    fieldValues = new StringBuilder("\"").append(CodeGen.escapeJavaStringContents(cplxVarInfo.getFieldAsVariable(fieldName)
                               .getProperty("defaultvalue"))).append("\"").toString();

                    // Fields after the first are prefixed with a comma. For fields a and b with
                    // defaults 1 and empty, this gives "a", "b" and "1", "". The two arrays stay
                    // index-aligned, so each default pairs with its field.
                    for (int fieldIndex=1; fieldIndex<cplxVarInfo.getFieldNames().length; fieldIndex++) {
                        fieldName = cplxVarInfo.getFieldNames()[fieldIndex];
                        fieldNames = new StringBuilder(fieldNames).append(", \"").append(fieldName).append("\"").toString();
                        fieldValues = new StringBuilder(fieldValues).append(", \"")
                                  .append(CodeGen.escapeJavaStringContents(cplxVarInfo.getFieldAsVariable(fieldName).getProperty("defaultvalue"))).append("\"").toString();
                    }
                }
                sb.append("new String[]{");
                sb.append(fieldNames);
                sb.append("}, ");
                sb.append("new String[]{");
                sb.append(fieldValues);
                sb.append("}));");
            }
        } 
        sb.append('\n');
        sb.append("\n\t\treturn variables;").append("\n\t}");

        return sb;
    }

    /**
     * Emits executeDataActions(SCESession). The method declares the helper locals that the node's
     * items need and generates the action statements for the children. It ends with return false
     * when no evaluation forwarded the request.
     */
    private StringBuilder generateExecuteDataActions() throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        sb.append("/**");
        sb.append("\n\t * Creates and conditionally executes operations that have been configured");
        sb.append("\n\t * in the Callflow.  This method will build a collection of operations and");
        sb.append("\n\t * have the framework execute the operations by calling evaluateActions().");
        sb.append("\n\t * If the evaluation causes the framework to forward to a different servlet");
        sb.append("\n\t * then execution stops.");
        sb.append("\n\t * Returning true from this method means that the framework has forwarded the");
        sb.append("\n\t * request to a different servlet.  Returning false means that the default");
        sb.append("\n\t * Next will be invoked.");
        sb.append("\n\t * ");
        sb.append("\n\t * This method is generated automatically by the code generator");
        sb.append("\n\t * and should not be manually edited.  Manual edits may be overwritten");
        sb.append("\n\t * by the code generator.");
        sb.append("\n\t * ");
        sb.append(this.getGeneratedTimestampString());
        sb.append("\n\t */");

        sb.append("\n\tpublic boolean executeDataActions(com.jaltatia.sce.runtimecommon.SCESession mySession) throws Exception {");

        // actions is declared once and then reassigned for each run of plain items.
        // generateNewActionList creates each list, and generateIfEvaluateActions sets it back to
        // null after the flush.
        sb.append("\n\t\tjava.util.Collection actions = null;");

        // The IC and CTI helper locals are declared only when the node contains such items,
        // because the statements generated for those items assign the locals without declaring
        // them.
        if (containsItemType(IC_TYPES)) {
            sb.append("\n\n\t\t// These lists are used for IC operations");
            sb.append("\n\t\tjava.util.List inputList = null;");
            sb.append("\n\t\tjava.util.List outputList = null;");
        }

        if (containsItemType(CTI_TYPES)) {
            sb.append("\n\n\t\t// These objects are used for CTI operations");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName addr = null;");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName uui = null;");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName callid1 = null;");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName callid2 = null;");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName calldata1 = null;");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName calldata2 = null;");
            sb.append("\n\t\tcom.jaltatia.sce.runtimecommon.VariableName partyNum = null;");
        }

        // dbTransaction is declared only when a DatabaseTransaction exists somewhere in the tree,
        // because generateNewDbTransaction assigns it without a declaration.
        if ( containsItemType ( new Class[] { DatabaseTransaction.class } ) ) {
            sb.append("\n\t\tcom.jaltatia.sce.runtime.connectivity.db.DbTransaction dbTransaction = null;");
        }

        sb.append("\n");
        List<IFlowItem> children = getFlowNode().getNodeDetails().getChildren();

        // remove the "next" if it is present in the model; getNext() is generated separately
         for (Iterator<IFlowItem> it = children.iterator(); it.hasNext();) {
            IFlowItem tmp = it.next();
            if (tmp instanceof Next) {
                it.remove();
                // The loop breaks after the first Next. A second Next would stay in the list, and
                // generateAction would then write it as an ordinary action.
                break;
            }

        }

        // indentCount starts at 1, and generateDataActions raises it on entry, so top-level
        // statements sit two levels deep inside the generated method. booleanOperationCount and
        // expressionCount restart at 1. conditionID, exceptionID and varColIteratorCount keep
        // their current values.
        indentCount = 1;
        booleanOperationCount = 1;
        expressionCount = 1;
        generateDataActions(sb, children);

        // Reached in the generated code when every evaluateActions flush returned false, which
        // means the default Next will be used.
        sb.append('\n');
        sb.append("\n\t\t// return false if the evaluation of actions did not cause a servlet forward or redirect");
        sb.append("\n\t\treturn false;");

        sb.append("\n\t}");

        return sb;
    }

    /**
     * Filters through the flow items and adds the boolean operator (and/or) expressions
     *
     * This method generated the boolean logic to be used for evaluation in the
     * if items - this does not generate the if statements, just the boolean
     * operators to be used for each of the conditions of an if
     *
     * @param sb output
     * @param items filer list for boolean operators
     * @return a list of expressions which are aligned with the if items of the flow list
     * @throws CodeGenException
     */
    private List<String> generateBooleanOperations(StringBuilder sb, List<IFlowItem> items) throws CodeGenException {
        // Holds one entry for each item that passes the IfCondition test, in list order, including
        // any ElseIfCondition handled in that branch of generateDataActions. The entry is null
        // where the If has no boolean operator. generateDataActions can therefore consume the list
        // with a single running index.
        List<String> boRefs = new ArrayList<String>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            IFlowItem dataItem = items.get(i);

            if (dataItem instanceof IfCondition) {
                BooleanOperator booleanOperator = ((IfCondition) dataItem).getBooleanOperatorItem();
                if (booleanOperator != null) {
                    // Declarations are written into sb immediately, before any if statement of
                    // this list, so the bo<n> locals are in scope for every condition that uses
                    // them. Items inside the children are handled by the recursive call for that
                    // child list.
                    String objRef = buildBooleanOperation(sb, booleanOperator, null);
                    boRefs.add(objRef);
                }
                else boRefs.add(null);
            }
        }
        return boRefs;
    }

    /**
     * Generates the actions of the given items; recurses for If/Case, iterator and try blocks.
     *
     * @param sb output
     * @param items the items to generate
     * @throws CodeGenException
     */
    private void generateDataActions(StringBuilder sb, List<IFlowItem> items) throws CodeGenException {

        // An empty child list emits nothing and leaves indentCount untouched. This also keeps
        // getItemCountBeforeIf from being called with index 0 on an empty list.
        if (items.isEmpty()) {
            return;
        }

        // The depth rises for this level and is restored by indentLeft at the end, so the children
        // of a block appear one level inside it.
        indentRight();
        // Opens the first action list, sized by the number of plain items before the first block.
        // With zero plain items, no list is created and the flush below is skipped.
        int numActions = getItemCountBeforeIf(items, 0);
        generateNewActionList(sb, numActions);

        // All boolean operation locals for this level are declared here, after the first list is
        // opened and before any if statement that uses them.
        List<String> boRefs = generateBooleanOperations(sb, items);
        int boRefIndex = 0;

        int size = items.size();
        for (int i = 0; i < size; i++) {
            IFlowItem dataItem = items.get(i);

            // These item types end the current run of plain actions. The pending list is evaluated
            // first, so the actions that come before a block run before its condition or loop is
            // tested.
            if (dataItem instanceof IfCondition ||
                dataItem instanceof TryBlock ||
                dataItem instanceof SwitchCase ||
                dataItem instanceof SwitchItem ||
                dataItem instanceof SwitchDefault ||
                dataItem instanceof VarCollIterator) {

                // The flush writes if(evaluateActions(actions, mySession)) return true; followed
                // by actions = null;. numActions is then set to zero so the flush at the end of
                // this level is not written a second time.
                if (numActions > 0) {
                    generateIfEvaluateActions(sb);
                    numActions = 0;
                }

                if (dataItem instanceof IfCondition) {
                    String boRef = boRefs.get(boRefIndex++);

                    // Without a boolean operator the condition is evaluated on its own. With one,
                    // such as the reference bo1, the call becomes evaluate(mySession, bo1).
                    String evalCall = "evaluate(mySession)";
                    if (boRef != null) {
                        evalCall = new StringBuilder("evaluate(mySession, ").append(boRef).append(")").toString();
                    }

                    if (dataItem instanceof ElseIfCondition) {
                        // The previous branch ended with a closing brace followed by one newline
                        // added at the end of the previous iteration. No action list was opened in
                        // between, because the item count before an If is 0. Deleting that newline
                        // joins the else if to the brace.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(" else if(((com.jaltatia.sce.runtime.Condition)");
                        // The cast wraps the result of setDebugId, so evaluate can be called on it
                        // as a Condition.
                        sb.append(generateNewIfCondition((BooleanExpression) dataItem));
                        sb.append(new StringBuilder(".setDebugId(").append(dataItem.getFlowObjectId()).append(")).").append(evalCall).append(") {").toString());

                        // The recursion generates the branch body one level deeper, with its own
                        // action lists and its own boolean operation declarations.
                        generateDataActions(sb, dataItem.getChildren());
                        sb.append('\n');
                        indent(sb, "}");
                    }
                    else {
                        sb.append('\n');
                        indent(sb, "if(((com.jaltatia.sce.runtime.Condition)");
                        sb.append(generateNewIfCondition((BooleanExpression) dataItem));
                        sb.append(new StringBuilder(".setDebugId(").append(dataItem.getFlowObjectId()).append(")).").append(evalCall).append(") {").toString());
                        generateDataActions(sb, dataItem.getChildren());
                        sb.append('\n');
                        indent(sb, "}");
                    }
                    // An Else directly after the If is consumed here together with it, and i is
                    // advanced past it so the outer loop does not visit the Else again.
                    int elseIndex = i + 1;
                    if (elseIndex < size) {
                        if (items.get(elseIndex) instanceof ElseCondition) {
                            sb.append(" else {");
                            i++;
                            generateDataActions(sb, items.get(i).getChildren());
                            indent(sb, "}");
                            sb.append('\n');
                        }
                    }
                }
                else if (dataItem instanceof VarCollIterator) {
                    // varid names the collection variable. The generated loop calls
                    // hasNext(mySession, varid) before each pass and next() after it, using a
                    // uniquely numbered loop variable such as varCollIterator0.
                    String varName = dataItem.getProperty("varid");
                    sb.append('\n');
                    String varCollIteratorName = new StringBuilder("varCollIterator").append(varColIteratorCount++).toString();
                    indent(sb, new StringBuilder("for(com.jaltatia.sce.runtime.VarCollIterator ").append(varCollIteratorName).append("=(com.jaltatia.sce.runtime.VarCollIterator)new com.jaltatia.sce.runtime.VarCollIterator()").toString());
                    sb.append(new StringBuilder(".setDebugId(").append(dataItem.getFlowObjectId()).append(");").append(varCollIteratorName).append(".hasNext(mySession, \"").append(varName).append("\");").append(varCollIteratorName).append(".next()){").toString());
                    generateDataActions(sb, dataItem.getChildren());
                    indent(sb, "}");
                    sb.append('\n');
                }
                else if (dataItem instanceof TryBlock) {
                    // The try body is generated from all children of the TryBlock.
                    // getItemCountBeforeIf skips the CatchBlock children, and generateAction has
                    // no branch for CatchBlock, so those children are written only as the catch
                    // clauses below.
                    indent(sb, "try {");
                    generateDataActions(sb, dataItem.getChildren());
                    // Each catch item yields one clause for each exception class it lists; with an
                    // empty list, a single catch (Exception eN) is written. For example, a catch
                    // item listing two classes produces two clauses, and each gets its own copy of
                    // the generated body.
                    List<IFlowItem> exceptions = getChildrenOfType (dataItem, new Class[] { CatchBlock.class });
                    for (IFlowItem ex : exceptions) {
                        String[] exStrings = ((CatchBlock) ex).getExceptions();

                        if (exStrings.length == 0) {
                            generateCatchException(sb, "Exception", ex.getChildren());
                            continue;
                        }
                        for (int j = 0; j < exStrings.length;) generateCatchException(sb, exStrings[j++], ex.getChildren());
                    }
                    indent(sb, "}");
                }
                else if (dataItem instanceof SwitchItem) {
                    // the switch itself generates nothing; its children are the cases,
                    // which the SwitchCase/SwitchDefault items generate
                    indentLeft();
                    // The indentLeft before and the indentRight after cancel the depth increase of
                    // the recursive call, so the if-chain of the cases lines up with the siblings
                    // of the switch.
                    generateDataActions(sb, dataItem.getChildren());
                    indentRight();
                }
                else if (dataItem instanceof SwitchCase) {
                    // A case takes the switch variable and field from its parent, so it cannot be
                    // generated without a Switch parent.
                    IFlowItem parent = dataItem.getParent();
                    if (!(parent instanceof SwitchItem)) {
                        throw new CodeGenException(dataItem, "Switch Case expects a Switch item to be the parent!");
                    }

                    // build a "fake" if item object to pass into the generator
                    IfCondition fake = new IfCondition();
                    fake.setFlowObjectId(dataItem.getFlowObjectId());
                    fake.setProperty("Operator", "Equal");
                    fake.setProperty("LeftOperandID", parent.getProperty("switch.var"));
                    fake.setProperty("LeftOperandFieldID", parent.getProperty("switch.field"));
                    // A case with no constant value compares against the case variable and its
                    // field instead.
                    if (dataItem.getProperty("case.val").length() == 0) {
                        fake.setProperty("RightVarOperandID", dataItem.getProperty("case.var"));
                        fake.setProperty("RightVarOperandFieldID", dataItem.getProperty("case.field"));
                    }
                    else {
                        fake.setProperty("RightConstOperand", dataItem.getProperty("case.val"));
                    }

                    // The first child of the switch opens the if-chain. Every later case is
                    // attached as an else if, which relies on the previous case's trailing newline
                    // being the last character written.
                    if (parent.getIndexOfChild(dataItem) == 0) {
                        sb.append('\n');
                        indent(sb, new StringBuilder("// switch start (").append(dataItem.getFlowObjectId()).append(")").toString());
                        indent(sb, "if(((com.jaltatia.sce.runtime.Condition)");
                        sb.append(generateNewIfCondition(fake));
                        sb.append(new StringBuilder(".setDebugId(").append(dataItem.getFlowObjectId()).append(")).evaluate(mySession)) {").toString());
                        generateDataActions(sb, dataItem.getChildren());
                        sb.append('\n');
                        indent(sb, "}");
                    }
                    else {
                        // This is the same newline removal as for an else if: the preceding case
                        // ended with a closing brace and one newline.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(" else if(((com.jaltatia.sce.runtime.Condition)");
                        sb.append(generateNewIfCondition(fake));
                        sb.append(new StringBuilder(".setDebugId(").append(dataItem.getFlowObjectId()).append(")).evaluate(mySession)) {").toString());
                        generateDataActions(sb, dataItem.getChildren());

                        sb.append('\n');
                        indent(sb, "}");
                    }
                }
                else if (dataItem instanceof SwitchDefault) {
                    // The default is joined as a plain else to the closing brace of the preceding
                    // case, so it runs when none of the case conditions matched.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(" else {");
                    generateDataActions(sb, dataItem.getChildren());
                    indent(sb, "}");
                    sb.append('\n');
                }
                // After any block, a new list is opened, sized by the plain items up to the next
                // block. Actions that follow the block therefore collect separately from those
                // before it. After the last item, nothing is opened.
                if ((i + 1) < size) {
                    // generate the next set of actions before we recurse any further
                    sb.append('\n');
                    numActions = getItemCountBeforeIf(items, i + 1);
                    generateNewActionList(sb, numActions);
                }

            }
            else {
                // A plain item is written as a statement that adds to the current actions list.
                generateAction(sb, dataItem);
            }

        }
        // Final flush for the plain actions that trail the last block at this level.
        if (numActions > 0) {
            generateIfEvaluateActions(sb);
            numActions = 0;
        }
        indentLeft();
    }

    /**
     * This is used to generate the catch items in the try/catch block.
     * An item that captures the exception is added in front of the children.
     *
     * @param sb output
     * @param exceptionClass the exception class to catch
     * @param children may not be modifiable if it is the current list of the flow item children
     */
    private void generateCatchException(StringBuilder sb, String exceptionClass, List<IFlowItem> children) throws CodeGenException {
        // Pre-incrementing gives e1 for the first catch clause this generator writes. Numbers keep
        // rising across the whole run.
        String exName = new StringBuilder("e").append(++exceptionID).toString();
        // The brace at the start of this text closes the previous try body or catch clause, so
        // clauses chain as } catch (...) {. The TryBlock branch writes the final closing brace.
        indent(sb, "} catch (");
        sb.append(exceptionClass);
        sb.append(' ');
        sb.append(exName);
        sb.append(") {");

        // add the capture of the exception to the list of children
        try {
            // Being at index 0, the capture is counted among the plain items of the clause's first
            // run. It is therefore evaluated before any other action in the catch body.
            children.add(0, new CaptureException(exName));
        }
        catch (UnsupportedOperationException e) {
            // the children are empty
            Assert.isTrue(children.isEmpty());

            // Reached when the list rejects the insertion. The assertion requires that list to be
            // empty, and a new one-item list then carries the capture on its own.
            children = new ArrayList<IFlowItem>(1);
            children.add(new CaptureException(exName));
        }
        generateDataActions(sb, children);
    }

    /**
     * Writes actions = new java.util.ArrayList(n), where n is only the initial capacity. For n of
     * zero nothing is written. Callers track the same count in numActions so that they also skip
     * the matching flush.
     */
    private void generateNewActionList(StringBuilder sb, int numActions) {
        if (numActions == 0) {
            //no new actions
            return;
        }
        indent(sb, "actions = new java.util.ArrayList(");
        sb.append(numActions);
        sb.append(");");
    }

    /**
     * Emits the flush of the pending list. When evaluateActions reports true, the generated method
     * returns true immediately; otherwise actions is set to null until the next list is opened.
     */
    private void generateIfEvaluateActions(StringBuilder sb) {
        indent(sb, "if(evaluateActions(actions, mySession)) {");
        indentRight();
            indent(sb, "return true;");
        indentLeft();
        indent(sb, "}");
        indent(sb, "actions = null;");

    }

     /**
     * generate ReplaceAAIData Operation
     *
     * @param replaceAAIData
     * @throws CodeGenException
     */
    private String generateReplaceAAIDataAction(ReplaceAAIData replaceAAIData) throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        //get the OrgiAAIVarId and FieldId
        String origAAIVar = replaceAAIData.getProperty("orgiaaivarid");
        // Each operand is a variable name with an optional field joined by a colon; for example,
        // variable aai with field data gives aai:data. String.valueOf writes the text null when
        // the variable property is null.
        String origAAIField = replaceAAIData.getProperty("origaaifieldid");
        if ( origAAIField != null && origAAIField.length() > 0 ) {
            origAAIVar = new StringBuilder(String.valueOf(origAAIVar)).append(":").append(origAAIField).toString();
        }

        //get the CollDigitsVarId and FieldId
        String collDigitsVar = replaceAAIData.getProperty("collDigitsVarId");
        String collDigitsField = replaceAAIData.getProperty("collDigitsFieldId");
        if ( collDigitsField != null && collDigitsField.length() > 0 )
            collDigitsVar = new StringBuilder(String.valueOf(collDigitsVar)).append(":").append(collDigitsField).toString();


        //get the asaiVarId and FieldId
        String asaiVar = replaceAAIData.getProperty("asaiVarId");
        String asaiField = replaceAAIData.getProperty("asaiFieldId");
        if ( asaiField != null && asaiField.length() > 0 )
            asaiVar = new StringBuilder(String.valueOf(asaiVar)).append(":").append(asaiField).toString();

        //get the aairesultVarId and FieldId
        String resultVar = replaceAAIData.getProperty("aairesultVarId");
        String resultField = replaceAAIData.getProperty("aairesultFieldId");
        if ( resultField != null && resultField.length() > 0 )
            resultVar = new StringBuilder(String.valueOf(resultVar)).append(":").append(resultField).toString();


        // The arguments are written in the order original AAI, ASAI, collected digits, result.
        // This differs from the order in which the properties are read above.
        sb.append("new com.jaltatia.sce.runtime.varoperations.ReplaceAAIData(");
        sb.append(new StringBuilder("\"").append(origAAIVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(asaiVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(collDigitsVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(resultVar).append("\"").toString());
        sb.append(")");
        return sb.toString();
    }

    /**
     * generate PrepareAAI Operation
     *
     * @param prepareAAI
     * @throws CodeGenException
     */
    private String generatePrepareAAIAction(PrepareAAI prepareAAI) throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        //get the Mode Constant
        String mode = prepareAAI.getProperty("mode");

        //get the UcidVarId and FieldId
        String ucidVar = prepareAAI.getProperty("ucidVarId");
        // Same variable:field joining as in generateReplaceAAIDataAction. An empty or null field
        // leaves the bare variable name.
        String ucidField = prepareAAI.getProperty("ucidFieldId");
        if ( ucidField != null && ucidField.length() > 0 )
            ucidVar = new StringBuilder(String.valueOf(ucidVar)).append(":").append(ucidField).toString();

        //get the VdnNamelVarId and FieldId
        String vdnNameVar = prepareAAI.getProperty("vdnNameVarId");
        String vdnNameField = prepareAAI.getProperty("vdnNameFieldId");
        if ( vdnNameField != null && vdnNameField.length() > 0 )
            vdnNameVar = new StringBuilder(String.valueOf(vdnNameVar)).append(":").append(vdnNameField).toString();

        //get the CollDigitsVarId and FieldId
        String collDigitsVar = prepareAAI.getProperty("collDigitsVarId");
        String collDigitsField = prepareAAI.getProperty("collDigitsFieldId");
        if ( collDigitsField != null && collDigitsField.length() > 0 )
            collDigitsVar = new StringBuilder(String.valueOf(collDigitsVar)).append(":").append(collDigitsField).toString();


        //get the asaiVarId and FieldId
        String asaiVar = prepareAAI.getProperty("asaiVarId");
        String asaiField = prepareAAI.getProperty("asaiFieldId");
        if ( asaiField != null && asaiField.length() > 0 )
            asaiVar = new StringBuilder(String.valueOf(asaiVar)).append(":").append(asaiField).toString();

        //get the aairesultVarId and FieldId
        String resultVar = prepareAAI.getProperty("aairesultVarId");
        String resultField = prepareAAI.getProperty("aairesultFieldId");
        if ( resultField != null && resultField.length() > 0 )
            resultVar = new StringBuilder(String.valueOf(resultVar)).append(":").append(resultField).toString();


        // The mode is written first as a quoted constant. It is followed by the UCID, VDN name,
        // collected digits, ASAI and result names, each quoted.
        sb.append("new com.jaltatia.sce.runtime.varoperations.PrepareAAI(");
        sb.append(new StringBuilder("\"").append(mode).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(ucidVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(vdnNameVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(collDigitsVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(asaiVar).append("\"").toString());
        sb.append(", ");
        sb.append(new StringBuilder("\"").append(resultVar).append("\"").toString());
        sb.append(")");
        return sb.toString();
    }

    /**
    *
    * generate Datetime Operation
    *
    * @param datetime
    * @throws CodeGenException
    */
    private String generateDatetimeAction(Datetime datetime) throws CodeGenException {
        StringBuilder sb = new StringBuilder();

        //get the root datetime type
        String type = datetime.getProperty("type");

        // The type property selects one of three converters. For any other value nothing is
        // appended, and an empty string is returned.
        if(type.equals("varToDate")) {
            //get the variables
            String srcDateVar = datetime.getProperty("sourceDateVarId");
            String srcTimeVar = datetime.getProperty("sourceTimeVarId");
            String destVarField = datetime.getProperty("destVarId");
            String destField = datetime.getProperty("destFieldId");

            if(destField != null && destField.length() > 0)
                destVarField = new StringBuilder(String.valueOf(destVarField)).append(":").append(destField).toString();

            boolean hasSrcVar = false;

            // varToDate: the date and time source variables are each optional, but at least one is
            // required, and a missing one is written as the literal null. The destination, with an
            // optional field, is required.
            sb.append("new com.jaltatia.sce.runtime.datetime.ConvertDatetimeVar(");
            // append the variable name for time and date
            if(srcDateVar != null && srcDateVar.length() > 0) {
                sb.append(new StringBuilder("\"").append(srcDateVar).append("\"").toString());
                hasSrcVar = true;
            } else
                sb.append("null");

            sb.append(", ");

            if(srcTimeVar !=null && srcTimeVar.length() > 0) {
                sb.append(new StringBuilder("\"").append(srcTimeVar).append("\"").toString());
                hasSrcVar = true;
            } else
                sb.append("null");

            sb.append(", ");

            // if no source variable for datetime, throw code generator exception
            if(!hasSrcVar)
                throw new CodeGenException (datetime, "Either source DD date variable or time variable must be set for datetime conversion.");

            // if no destination variable for datetime, throw code generator exception
            if(destVarField == null || destVarField.length() == 0)
                throw new CodeGenException (datetime, "Destination variable property must be set for datetime conversion.");

            // append the variable name for output date
            sb.append(new StringBuilder("\"").append(destVarField).append("\"").toString());
            sb.append(")");
        }

        // setdatevar splits a date object variable, with an optional field, into a date variable,
        // a time variable or both; at least one destination is required.
        if(type.equals("setdatevar")) {
            //get the variables
            String srcDateObjVar = datetime.getProperty("sourceVarId");
            String srcDateObjField = datetime.getProperty("sourceFieldId");
            String destDateVar = datetime.getProperty("destDateVarId");
            String destTimeVar = datetime.getProperty("destTimeVarId");

           // if no source variable for datetime, throw code generator exception
           if(srcDateObjVar == null || srcDateObjVar.length() == 0)
               throw new CodeGenException (datetime, "Source variable/field that contains the date object must be set.");

           if(srcDateObjField != null && srcDateObjField.length() > 0)
               srcDateObjVar = new StringBuilder(String.valueOf(srcDateObjVar)).append(":").append(srcDateObjField).toString();

           sb.append("new com.jaltatia.sce.runtime.datetime.SetDatetimeVar(");
           // append the variable that contains DateTime to be split
           sb.append(new StringBuilder("\"").append(srcDateObjVar).append("\"").toString());
           sb.append(", ");

           boolean hasDestVar = false;

           // append the variable to which date part is set
           if(destDateVar != null && destDateVar.length() > 0) {
               sb.append(new StringBuilder("\"").append(destDateVar).append("\"").toString());
               hasDestVar = true;
           } else
               sb.append("null");

           sb.append(", ");

           // append the variable to which time part is set
           if(destTimeVar != null && destTimeVar.length() > 0) {
               sb.append(new StringBuilder("\"").append(destTimeVar).append("\"").toString());
               hasDestVar = true;
           } else
               sb.append("null");

           sb.append(")");

           // throw exception if either date or time variable is not set
           if(!hasDestVar)
               throw new CodeGenException (datetime, "Either destination DD date variable or time variable must be set.");

        }

        // strToDate takes the date string from a variable (with optional field), a constant, or
        // both, and the format is required. Example: variable s, no constant, format yyyyMMdd and
        // destination d give ConvertDatetimeString("s", null, "yyyyMMdd", "d").
        if(type.equals("strToDate")) {
            //get the variables
            String srcDateStrVar = datetime.getProperty("sourceVarId");
            String srcDateStrField = datetime.getProperty("sourceFieldId");

            String dateFormat = datetime.getProperty("datetimeformat");

            String srcDateStr = datetime.getProperty("sourceConstant");

            String destDateObjVar = datetime.getProperty("destVarId");
            String destDateObjField = datetime.getProperty("destFieldId");

            sb.append("new com.jaltatia.sce.runtime.datetime.ConvertDatetimeString(");

            boolean hasDateString = false;
            // append the source variable that contains date string
            if(srcDateStrVar != null && srcDateStrVar.length() > 0) {
                hasDateString = true;
                // get the field Id if has
                if(srcDateStrField != null && srcDateStrField.length() > 0)
                    srcDateStrVar = new StringBuilder(String.valueOf(srcDateStrVar)).append(":").append(srcDateStrField).toString();
                sb.append(new StringBuilder("\"").append(srcDateStrVar).append("\"").toString());
            }
            else
                sb.append("null");

            sb.append(", ");

            // append the source constant that contains date string
            if(srcDateStr != null && srcDateStr.length() > 0) {
                hasDateString = true;
                sb.append(new StringBuilder("\"").append(srcDateStr).append("\"").toString());
            }
            else
                sb.append("null");

            sb.append(", ");

            // if neither variable or constant used for date string, throw exception
            if(!hasDateString)
                throw new CodeGenException (datetime, "Date string either constant or variable must be set.");

            // if no date format set, throw exception
            if(dateFormat == null || dateFormat.length() == 0)
                throw new CodeGenException (datetime, "Date/time format must be set.");

            sb.append(new StringBuilder("\"").append(dateFormat).append("\"").toString());
            sb.append(", ");

            if(destDateObjVar != null && destDateObjVar.length() > 0) {
                // if on destination field name, append field name
                if(destDateObjField != null && destDateObjField.length() > 0)
                    destDateObjVar = new StringBuilder(String.valueOf(destDateObjVar)).append(":").append(destDateObjField).toString();

                sb.append(new StringBuilder("\"").append(destDateObjVar).append("\"").toString());
            }
            else
                sb.append("null");

            sb.append(")");

        }

        return sb.toString();
    }



    /**
     * Dispatches one non-block item to the generator for its type. Each branch writes one or more
     * statements that add an operation to actions, tagged with the item's flow object ID through
     * setDebugId. An item that matches no branch writes nothing.
     */
    private void generateAction(StringBuilder sb, IFlowItem actionItem) throws CodeGenException {
        if (actionItem instanceof WebServiceOperation) {
            // Web service and database operations are emitted as classes named by the item's Name
            // property, in the connectivity.ws.operations or connectivity.db.operations package,
            // and constructed with the session. An empty name stops generation with a
            // CodeGenException.
            String exeResourceName = actionItem.getProperty("Name");

            if(exeResourceName.length() == 0) {
                throw new CodeGenException(actionItem, "The executable resource has not been selected.");
            }

            indent(sb, "actions.add(new connectivity.ws.operations.");
            sb.append(exeResourceName).append(new StringBuilder("(mySession).setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof DatabaseOperation) {

            String exeResourceName = actionItem.getProperty("Name");

            if(exeResourceName.length() == 0) {
                throw new CodeGenException(actionItem, "The executable resource has not been selected.");
            }
            indent(sb, "actions.add(new connectivity.db.operations.");
            sb.append(exeResourceName).append(new StringBuilder("(mySession).setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());

        }
        else if (actionItem instanceof DatabaseTransaction) {
            // A transaction writes its own statements, ending with actions.add(dbTransaction).
            generateNewDbTransaction(sb, (DatabaseTransaction)actionItem);
        }
        else if (actionItem instanceof Assignment) {
            indent(sb, "actions.add(");
            sb.append(generateNewAssignment((Assignment) actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());

        }
        else if(actionItem instanceof Trace) {
            // Trace, Report and ReportAlarm share generateNewTrackingItem for their constructor
            // expression and differ only in the item passed.
            indent(sb, "actions.add(");
            sb.append(generateNewTrackingItem(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if(actionItem instanceof Report){
            indent(sb, "actions.add(");
            sb.append(generateNewTrackingItem(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if(actionItem instanceof ReportAlarm) {
            indent(sb, "actions.add(");
            sb.append(generateNewTrackingItem(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if(actionItem instanceof Next) {
            indent(sb, "actions.add(");
            sb.append(generateNewNextItem((Next)actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof CaptureException) {
            // The instance name is written without quotes, so the generated constructor receives
            // the caught exception variable eN itself rather than a string.
            indent(sb, "actions.add(");
            sb.append("new com.jaltatia.sce.runtime.varoperations.CaptureException(");
            sb.append(((CaptureException) actionItem).getInstanceName()).append(new StringBuilder(").setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if(actionItem instanceof Datetime) {
            indent(sb, "actions.add(");
            sb.append(generateDatetimeAction((Datetime)actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof PrepareAAI) {
            indent(sb, "actions.add(");
            sb.append(generatePrepareAAIAction((PrepareAAI) actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof ReplaceAAIData) {
            indent(sb, "actions.add(");
            sb.append(generateReplaceAAIDataAction((ReplaceAAIData)actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof Alarm) {
            indent(sb, "actions.add(");
            sb.append(generateNewICOperation(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof InvokeWorkflow) {
            // InvokeWorkflow, GetVDU and SetVDU get no actions.add( prefix here, because
            // generateNewICOperation writes their list-building statements and then the prefix
            // itself. Alarm and TransferCall return a bare expression, so they get the prefix
            // here.
            sb.append(generateNewICOperation(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof TransferCall) {
            indent(sb, "actions.add(");
            sb.append(generateNewICOperation(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof GetVDU) {
            sb.append(generateNewICOperation(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof SetVDU) {
            sb.append(generateNewICOperation(actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
        else if (actionItem instanceof CTICallInfo) {
            // Every CTI type goes to generateNewCTIOperation, which writes complete statements
            // including actions.add.
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIDial) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIConference) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIConferenceParty) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIRemoveConferenceParty) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTITransfer) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIDisconnect) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIHold) {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIRetrieve)  {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIBlindCall)  {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof CTIConsultationCall)  {
            generateNewCTIOperation(sb, actionItem);
        }
        else if (actionItem instanceof DataConnectorFlowItem) {
            // Extension items write their code through the extension's own generator or its
            // registry, not through the runtime classes used above.
            generateDataConnectorExtension(sb, (DataConnectorFlowItem) actionItem);
        }
        else if (actionItem instanceof SimpleDataExtensionFlowItem) {
            generateSimpleConnectorExtension(sb, (SimpleDataExtensionFlowItem) actionItem);
        }
        else if (actionItem instanceof SetWebError) {
            indent(sb, "actions.add(");
            sb.append(generateSetWebError((SetWebError)actionItem)).append(new StringBuilder(".setDebugId(").append(actionItem.getFlowObjectId()).append("));").toString());
        }
    }

    /**
     * Builds a new Condition(...) for an IfCondition, or a new Expression(...) for any other
     * BooleanExpression. The arguments are the name, the left operand and the operator constant.
     * For binary operators they continue with the right operand and a flag that is false for a
     * constant and true for a variable.
     */
    private StringBuilder generateNewIfCondition(BooleanExpression booleanExpression) throws CodeGenException  {
        String leftVarName = booleanExpression.getProperty("LeftOperandID");
        String leftFieldName = booleanExpression.getProperty("LeftOperandFieldID");

        String rightVarName = booleanExpression.getProperty("RightVarOperandID");
        String rightFieldName = booleanExpression.getProperty("RightVarOperandFieldID");

        // A non-empty RightConstOperand takes precedence over any right-hand variable.
        boolean useRightConstant = (booleanExpression.getProperty("RightConstOperand").length() != 0);

        String operator = booleanExpression.getProperty("Operator");
        boolean isUniary = LanguageAndNaming.isUniaryOperator(operator);
        boolean isDateTime = LanguageAndNaming.isDateTimeOperator(operator);
        boolean isCollectionOperator = LanguageAndNaming.isCollectionOperator(operator);

        // if the operator is date time or a collection operator then the field name is not used
        // at all because all of these assume that the variables themselves are collections.
        if (isDateTime || isCollectionOperator) {
            leftFieldName = null;
            rightFieldName = null;
        }

        // do some checking to make sure that all of the variables have been selected
        if (operator.length() > 0) {
            // Operand validation runs only when an operator has been chosen. An If with no
            // operator is allowed and is turned into a bare named Condition below.
            if (leftVarName.length() == 0) {
                throw new CodeGenException(booleanExpression, "Left operand variable has not been set");

            } else if (useRightConstant && booleanExpression.getProperty("RightConstOperand").length() == 0) {
                throw new CodeGenException(booleanExpression, "Right operand (constant value or variable) has not been set");
            }
        }

        StringBuilder sb = new StringBuilder(512);

        // write out the variable declaration
        if (booleanExpression instanceof IfCondition) {
            sb.append("new com.jaltatia.sce.runtime.Condition(\"condition");
        }
        else {
            sb.append("new com.jaltatia.sce.runtime.Expression(\"expression");
        }

        // if this is an empty condition then none of the other items need be set.  This traps
        // the condition where a new if is inserted, but the user hasn't specified any of the
        // property fields yet.
        if ((booleanExpression instanceof IfCondition) && operator.length() == 0) {
            sb.append("\")");
            return sb;
        }

        if (booleanExpression instanceof IfCondition) {
            // Conditions take the next conditionID. Expressions take expressionCount, which
            // buildBooleanOperation has already used for the matching be<n> local.
            sb.append(++conditionID);
        }
        else {
            sb.append(expressionCount++);
        }
        sb.append("\", \"");

        // write out the left operand -- variable, and field
        sb.append(getVariableName(leftVarName, leftFieldName));
        // Example: operator = with left variable x and constant 5, written as the first condition,
        // yields new com.jaltatia.sce.runtime.Condition("condition1", <name of x>,
        // com.jaltatia.sce.runtime.Expression.INT_EQUAL, "5", false).
        sb.append("\", ").append("com.jaltatia.sce.runtime.").append(getOperationString(operator));

        // if this is  not a uniary operator then then we have to write out the second operand
        // to the evaluation -- which may be a constant value or a variable, or a variable field
        if (!isUniary) {
            sb.append(", \"");

            if (useRightConstant) {
                // Constants are escaped for a Java string literal. Variable names are written as
                // getVariableName builds them.
                sb.append(CodeGen.escapeJavaStringContents(booleanExpression.getProperty("RightConstOperand")));
                sb.append("\", false");
            }
            else {
                sb.append(getVariableName(rightVarName, rightFieldName));
                sb.append("\", true");
            }
        }
        sb.append(')');

        return sb;
    }

    /**
     * Recursively writes declarations for an operator tree: a BooleanOperation local for each
     * operator, an Expression local for each leaf, and an addExpression call linking each child to
     * its parent operator. It returns the local name of the given item, so the top-level caller
     * can pass it to evaluate.
     */
    private String buildBooleanOperation(StringBuilder sb, IFlowItem flowItem, String parent) throws CodeGenException {
        String objectRef = "";

        if (flowItem instanceof BooleanOperator) {
            // Example with both counters at 1: an operator over two expressions writes bo1, then
            // be1 = new Expression("expression1", ...), bo1.addExpression(be1), then be2 with
            // expression2 and bo1.addExpression(be2). The method returns bo1.
            objectRef = new StringBuilder("bo").append(booleanOperationCount++).toString();
            BooleanOperator bo = (BooleanOperator) flowItem;

            // The Operator property is used directly as the name of a static member of
            // BooleanOperation.
            indent(sb, new StringBuilder("com.jaltatia.sce.runtime.BooleanOperation ").append(objectRef).append(" = new com.jaltatia.sce.runtime.BooleanOperation(com.jaltatia.sce.runtime.BooleanOperation.").append(bo.getProperty("Operator")).append(");").toString());

            List<IFlowItem> flowItems = flowItem.getChildren();

            // Each child is declared before it is linked, because each recursive call ends by
            // writing parent.addExpression(child).
            for (IFlowItem childItem: flowItems) {
                buildBooleanOperation(sb, childItem, objectRef);
            }
        }
        if (flowItem instanceof BooleanExpression) {
           // be<n> reads expressionCount before generateNewIfCondition increments it, so the local
           // and its expression<n> name carry the same number.
           objectRef = new StringBuilder("be").append(expressionCount).toString();
           indent(sb, new StringBuilder("com.jaltatia.sce.runtime.Expression ").append(objectRef).append(" = ").toString());
           sb.append(generateNewIfCondition((BooleanExpression) flowItem));
           sb.append(";");
        }

        // The top-level call passes null, so the root is declared but not added to any parent.
        if (parent != null) {
            indent(sb, new StringBuilder(parent).append(".addExpression(").append(objectRef).append(");").toString());
        }
        return objectRef;
    }

    /**
     * Static, so it reads no generator state. It returns the constructor expression for one
     * Assignment, chosen by its type property, after validating the properties that type needs.
     * Callers append .setDebugId and the surrounding statement text.
     */
    static StringBuilder generateNewAssignment(Assignment assignment) throws CodeGenException {
        final String assignmentType = assignment.getProperty("type");
        String destVarId = assignment.getProperty("destVarId");
        String destFieldId = assignment.getProperty("destFieldId");

        String sourceVarId = assignment.getProperty("sourceVarId");
        String sourceFieldId = assignment.getProperty("sourceFieldId");
        String sourceConstant = assignment.getProperty("sourceConstant");

        String op1VarId = assignment.getProperty("op1VarId");
        String op1FieldId = assignment.getProperty("op1FieldId");
        String op1Constant = assignment.getProperty("op1Constant");

        String op2VarId = assignment.getProperty("op2VarId");
        String op2FieldId = assignment.getProperty("op2FieldId");
        String op2Constant = assignment.getProperty("op2Constant");

        String separatorChar = assignment.getProperty("separatorChar");
        String charToRemove = assignment.getProperty("removeChar");
        String sortOrder = assignment.getProperty("sortOrder");

        String searchString = assignment.getProperty("searchString");
        String searchVar = assignment.getProperty("searchVar");
        String searchField = assignment.getProperty("searchField");

        String startFromVarId = assignment.getProperty("startFromVar");
        String startFromFieldId = assignment.getProperty("startFromField");
        String startIndex = assignment.getProperty("start");

        String numChars = assignment.getProperty("numChars");
        String numCharsVarId = assignment.getProperty("numCharsVar");
        String numCharsFieldId = assignment.getProperty("numCharsField");

        String index = assignment.getProperty("indexConst");
        String indexVar = assignment.getProperty("indexVar");
        String indexField = assignment.getProperty("indexField");


        // determine if this is a math function or not
        boolean isMath = assignmentType.equals("add") ||
                         assignmentType.equals("subtract") ||
                         assignmentType.equals("multiply") ||
                         assignmentType.equals("divide") ||
                         assignmentType.equals("modulus");

        // these are used to determine if the source Id is used or not.  If it is an
        // operator that only checks existing destination data, then the source data is not used
        // at all.  The same is true for math functions, and for source constant data.
        boolean ignoreSource = isMath ||
                               assignmentType.equals("collection.next") ||
                               assignmentType.equals("collection.prev") ||
                               assignmentType.equals("collection.reset") ||
                               assignmentType.equals("collection.delete") ||
                               assignmentType.equals("collection.empty") ||
                               assignmentType.equals("sort") ||
                               assignmentType.equals("increment") ||
                               assignmentType.equals("decrement") ||
                               assignmentType.equals("setnull") ||
                               assignmentType.equals("setdatetime") ||
                               assignmentType.equals("capture.lastNodeData") ||
                               sourceConstant.length() != 0;


        // these are the ones where ONLY the collection has the data.  Setting a field only imposes
        // that the item be treated as a complex type so that its fields can be accessed.
        boolean ignoreDestField = assignmentType.equals("collection.next") ||
                                  assignmentType.equals("collection.prev") ||
                                  assignmentType.equals("collection.reset") ||
                                  assignmentType.equals("parse") ||
                                  assignmentType.equals("collection.append") ||
                                  assignmentType.equals("collection.insert") ||
                                  assignmentType.equals("collection.delete") ||
                                  assignmentType.equals("collection.empty");


        // in these the source is NOT set into the destination field.  The source becomes and entry in
        // the collection itself.  Received data fields are only imposed to make the source variable a complex
        // type.
        boolean ignoreSourceField = assignmentType.equals("size") ||
                                    assignmentType.equals("collection.append") ||
                                    assignmentType.equals("collection.insert");

        if (ignoreDestField) {
            destFieldId = null;
        }

        if (ignoreSourceField) {
            sourceFieldId = null;
        }

        // The destination is required for every assignment type.
        String destinationVarName = getVariableName(destVarId, destFieldId);
        if (destinationVarName == null) {
            throw new CodeGenException(assignment, "Destination Variable has not been set");

        }

        String sourceVarName = getVariableName(sourceVarId, sourceFieldId);
        // The source is required unless the type ignores it or a source constant is given; a
        // non-empty constant alone sets ignoreSource.
        if (sourceVarName == null && !isMath && !ignoreSource) {
            throw new CodeGenException(assignment, "Source Variable has not been set");

        }

        String op1VarName = getVariableName(op1VarId, op1FieldId);
        // Each math operand needs a variable or a constant. Non-math types skip these two checks.
        if (op1VarName == null && isMath && op1Constant.length() == 0) {
            throw new CodeGenException(assignment, "Left operand has not been set");

        }

        String op2VarName = getVariableName(op2VarId, op2FieldId);
        if (op2VarName == null && isMath && op2Constant.length() == 0) {
            throw new CodeGenException(assignment, "Right operand has not been set");

        }

        if (separatorChar.length() == 0 && assignmentType.equals("parse")) {
            throw new CodeGenException(assignment, "Parse separator charactor has not been set");
        }

        // removechar needs exactly one character, because that character is written between single
        // quotes as a Java char literal.
        if (charToRemove.length() != 1 && assignmentType.equals("removechar")) {
            throw new CodeGenException(assignment, "Character to remove has not been set");
        }

        // These optional names are built up front for the types that may use them. None of them is
        // validated here.
        String startFromVarName = getVariableName(startFromVarId, startFromFieldId);
        String numCharsVarName = getVariableName(numCharsVarId, numCharsFieldId);
        String indexVarName = getVariableName(indexVar, indexField);
        String searchVarName = getVariableName(searchVar, searchField);



        StringBuilder sb = new StringBuilder();

        if (assignmentType.equals("assign")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Assign(\"");
            sb.append(destinationVarName).append("\", \"");
            if (sourceVarName.length() != 0) {
                sb.append(sourceVarName).append("\", false)");
            } else {
                sb.append(CodeGen.escapeJavaStringContents(sourceConstant)).append("\", true)");
            }
        }
        else if (assignmentType.equals("concatenate")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Concatenate(\"");
            sb.append(destinationVarName).append("\", \"");
            // concatenate checks the constant first, so a non-empty constant is used even when a
            // source variable is also set.
            if (sourceConstant.length() != 0) {
                sb.append(CodeGen.escapeJavaStringContents(sourceConstant)).append("\", true)");
            } else {
                sb.append(sourceVarName).append("\", false)");
            }
        }
        else if (assignmentType.equals("insertstring")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.InsertString(\"");
            sb.append(destinationVarName).append("\", \"");


            if (sourceConstant.length() != 0) {
                sb.append(CodeGen.escapeJavaStringContents(sourceConstant)).append("\", true, \"");
            } else {
                sb.append(sourceVarName).append("\", false, \"");
            }

            // The index constant wins. The index variable is used when the constant is empty and
            // the variable name is not; with neither, the constant 0 is written. Example: an empty
            // indexConst with index variable i gives ..., "i", false).
            if ( index.length() == 0 && indexVarName.length() != 0 ) {
                sb.append(indexVarName).append("\", false)");
            }
            else {
                sb.append(index.length() != 0 ? index: "0").append("\", true)");
            }
        }
        else if (assignmentType.equals("length")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Length(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("size")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Size(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("sort")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Sort(\"");
            sb.append(destinationVarName).append("\", ");
            // Only the exact value descending gives true; any other sortOrder writes false.
            sb.append(sortOrder.equals("descending") ? "true" : "false").append(")");
        }
        else if (assignmentType.equals("decrement")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Decrement(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("increment")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Increment(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("setnull")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.SetNull(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("setdatetime")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.SetDateTime(\"");
            sb.append(destinationVarName).append("\", ");

            // An empty operand name is written as the literal null rather than as an empty string.
            if (op1VarName.equals("") == true) {
                sb.append("null");
            }
            else {
                sb.append("\"").append(op1VarName).append("\"");
            }
            sb.append(", ");

            if (op2VarName.equals("") == true) {
                sb.append("null");
            }
            else {
                sb.append("\"").append(op2VarName).append("\"");
            }

            sb.append(")");
        }
        else if (assignmentType.equals("collection.next")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.NextInCollection(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("collection.prev")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.PreviousInCollection(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("collection.reset")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.ResetCollection(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("collection.append")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.AppendToCollection(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("collection.insert")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.InsertIntoCollection(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("collection.delete")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.DeleteFromCollection(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("collection.empty")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.EmptyCollection(\"");
            sb.append(destinationVarName).append("\")");
        }
        else if (assignmentType.equals("removechar")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.RemoveChar(\"");
            sb.append(destinationVarName).append("\", \"");

            sb.append(sourceVarName).append("\", '");
            sb.append(CodeGen.escapeJavaStringContents(charToRemove)).append("')");
        }
        else if (assignmentType.equals("parse")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.Parse(\"");
            sb.append(destinationVarName).append("\", \"");

            sb.append(sourceVarName).append("\", \"");
            // Boolean.parseBoolean turns incl.emptystr into true only for the text true, in any
            // letter case; anything else writes false.
            sb.append(CodeGen.escapeJavaStringContents(separatorChar)).append("\", ").append(Boolean.parseBoolean(assignment.getProperty("incl.emptystr"))).append(")");
        }
        else if (assignmentType.equals("substring")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.SubString(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\", ");

            // determine the numbers for start index, and string length
            if ( startIndex.length() == 0 && startFromVarName.length() != 0 ) {
                // Start and length are written unquoted as numbers when given as constants, and
                // quoted when taken from variables; the defaults are 0 and -1. Example: an empty
                // start with variable s and numChars 3 gives ..., "s", 3).
                sb.append('"').append(startFromVarName).append('"');
            } else {
                sb.append(startIndex.length() != 0 ? startIndex : "0");
            }

            sb.append(", ");

            if ( numChars.length() == 0 && numCharsVarName.length() != 0 ) {
                sb.append('"').append(numCharsVarName).append('"');
            } else {
                sb.append(numChars.length() != 0 ? numChars : "-1");
            }

            sb.append(")");
        }
        else if (assignmentType.equals("toupper")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.ToUpper(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("tolower")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.ToLower(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("indexof")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.IndexOf(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\", \"");

            // A search constant is preferred over a search variable. For the start position the
            // variable wins when its name is non-empty; otherwise the constant or 0 is used. Each
            // choice is followed by a flag that is true for a constant.
            if ( searchString.length() != 0 ) {
                sb.append(CodeGen.escapeJavaStringContents(searchString)).append("\", true, \"");
            }
            else {
                sb.append(searchVarName).append("\", false, \"");
            }

            if ( startFromVarName.length() == 0 ) {
                sb.append(startIndex.length() != 0? startIndex: "0").append("\", true)");
            }
            else {
                sb.append(startFromVarName).append("\", false)");
            }
        }
        else if (assignmentType.equals("trim")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.TrimChar(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("strToAsciiHex")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.StringToHexCharCodes(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("asciiHexToStr")) {
            sb.append("new com.jaltatia.sce.runtime.varoperations.HexToStringDecoder(\"");
            sb.append(destinationVarName).append("\", \"");
            sb.append(sourceVarName).append("\")");
        }
        else if (assignmentType.equals("add")  ||
                 assignmentType.equals("subtract") ||
                 assignmentType.equals("multiply") ||
                 assignmentType.equals("divide") ||
                 assignmentType.equals("modulus"))  {
            // math operation -- allow the destination variable to also be used as an operand
            // determine if one of the operands is a constant value... if so, set the constant flag to true

            sb.append("new ");
            if (assignmentType.equals("add")) {
                sb.append("com.jaltatia.sce.runtime.varoperations.Add(");
            }
            else if (assignmentType.equals("subtract")) {
                sb.append("com.jaltatia.sce.runtime.varoperations.Subtract(");
            }
            else if (assignmentType.equals("multiply")) {
                sb.append("com.jaltatia.sce.runtime.varoperations.Multiply(");
            }
            else if (assignmentType.equals("divide")) {
                sb.append("com.jaltatia.sce.runtime.varoperations.Divide(");
            }
            else if (assignmentType.equals("modulus")) {
                sb.append("com.jaltatia.sce.runtime.varoperations.Mod(");
            }

            // The destination comes first, then op1 and op2, each followed by true for a constant
            // or false for a variable. Example: add with op1 variable a and op2 constant 1 writes
            // new ...Add(<dest>, <name of a>, false, "1", true).
            sb.append("\"");
            sb.append(destinationVarName).append("\", \"");

            if (op1Constant.length() != 0) {
                sb.append(op1Constant).append("\", true, \"");
            }
            else {
                sb.append(op1VarName).append("\", false, \"");
            }

            if (op2Constant.length() != 0) {
                sb.append(op2Constant).append("\", true");
            }
            else {
                sb.append(op2VarName).append("\", false");
            }

            sb.append(')');
        }
        else if (assignmentType.equals("set.language")) {
            String lang = assignment.getProperty("lang");
            String langVar = getVariableName(assignment.getProperty("lang.var"), assignment.getProperty("lang.field"));

            // A language constant takes precedence over a variable, and the flag records which of
            // the two was written.
            boolean langConst = lang.length() != 0;

            if (lang.length() == 0 && langVar == null) {
                // no language var or constant
                throw new CodeGenException(assignment, "No language or variable selected for changing current language.");
            }

            sb.append("new com.jaltatia.sce.runtime.varoperations.SetCurrentLanguage(\"");
            sb.append(langConst ? lang : langVar);
            sb.append("\", ").append(langConst).append(")");
        }
        else if (assignmentType.equals("capture.lastNodeData")) {

            String nodeCount = assignment.getProperty("capture.nodeCount");

            sb.append("new com.jaltatia.sce.runtime.varoperations.CaptureLastNodeInfo(\"");
            sb.append(destinationVarName);

            // With no node count, the one-argument form is written; otherwise the count and the
            // makeCollection flag follow. Example: capture.nodeCount of -3 or abc becomes 0, so
            // the call ends with , 0, false unless capture.makeCollection is true.
            if (nodeCount.length() == 0) {
                sb.append('"');
            }
            else {

                sb.append("\", ");

                int count = 0;
                try {
                     count = Integer.parseInt(nodeCount);
                     if (count < 0) count = 0;
                }
                catch (NumberFormatException e) {
                    count = 0;
                }
                sb.append(count);
                sb.append(", ").append(Boolean.parseBoolean(assignment.getProperty("capture.makeCollection")));

            }
            sb.append(")");
        }

        return sb;
    }

    /**
     * Maps the operator property to a constant of the runtime Expression class. Symbols such as =
     * and <= map to INT_* comparisons, and word operators such as Equal or LessThan map to
     * STRING_* comparisons or to collection, date and type checks. generateNewIfCondition adds the
     * com.jaltatia.sce.runtime. prefix.
     */
    private String getOperationString(String operator) {
        String opStr = "-1"; // this should never be used
        if (operator.equals("=")) {
            opStr = "Expression.INT_EQUAL";
        }
        else if (operator.equals("!=")) {
            opStr = "Expression.INT_NOT_EQUAL";
        }
        else if (operator.equals("<")) {
            opStr = "Expression.INT_LESS_THAN";
        }
        else if (operator.equals("<=")) {
            opStr = "Expression.INT_LESS_THAN_EQUAL";
        }
        else if (operator.equals(">")) {
            opStr = "Expression.INT_GREATER_THAN";
        }
        else if (operator.equals(">=")) {
            opStr = "Expression.INT_GREATER_THEN_EQUAL";
        }
        else if (operator.equals("GreaterThan")) {
            opStr = "Expression.STRING_GREATER_THAN";
        }
        else if (operator.equals("LessThan")) {
            opStr = "Expression.STRING_LESS_THAN";
        }
        else if (operator.equals("EqualsIgnoreCase")) {
            opStr = "Expression.STRING_EQUAL_IGNORE";
        }
        else if (operator.equals("NotEqualsIgnoreCase")) {
            opStr = "Expression.STRING_NOT_EQUAL_IGNORE";
        }
        else if (operator.equals("Equal")) {
            opStr = "Expression.STRING_EQUAL";
        }
        else if (operator.equals("NotEqual")) {
            opStr = "Expression.STRING_NOT_EQUAL";
        }
        else if (operator.equals("HasMore")) {
            opStr = "Expression.HAS_MORE";
        }
        else if (operator.equals("HasNoMore")) {
            opStr = "Expression.HAS_NO_MORE";
        }
        else if (operator.equals("HasPrevious")) {
            opStr = "Expression.HAS_PREVIOUS";
        }
        else if (operator.equals("HasNoPrevious")) {
            opStr = "Expression.HAS_NO_PREVIOUS";
        }
        else if (operator.equals("IsEmpty")) {
            opStr = "Expression.IS_EMPTY";
        }
        else if (operator.equals("NotEmpty")) {
            opStr = "Expression.NOT_EMPTY";
        }
        else if (operator.equals("IsCollection")) {
            opStr = "Expression.IS_COLLECTION";
        }
        else if (operator.equals("IsTrue")) {
            opStr = "Expression.IS_TRUE";
        }
        else if (operator.equals("IsFalse")) {
            opStr = "Expression.IS_FALSE";
        }
        else if (operator.equals("IsAfter")) {
            opStr = "Expression.IS_AFTER";
        }
        else if (operator.equals("IsBefore")) {
            opStr = "Expression.IS_BEFORE";
        }
        else if (operator.equals("IsDigits")) {
            opStr = "Expression.IS_DIGITS";
        }
        else if (operator.equals("IsNull")) {
            opStr = "Expression.IS_NULL";
        }
        return opStr;
    }
    /**
     *
     * Generates IC framework objects for Alarm, TransferCall, InvokeWorkflow, GetVDU and SetVDU
     *
     * @param flow
     * @return the generated code
     */
    @Deprecated
    private StringBuilder generateNewICOperation(IFlowItem flow) throws CodeGenException {
        boolean useVOX = true;
        final String ICPkgName = useVOX ? "com.jaltatia.sce.runtime.connectivity.ic." :
                                          "com.jaltatia.sce.runtime.connectivity.ic.web.";

        int i = 0;
        StringBuilder sb = new StringBuilder();

        // Alarm and TransferCall return a bare constructor expression. InvokeWorkflow, GetVDU and
        // SetVDU write list-building statements, then actions.add( and the constructor, and leave
        // the closing parenthesis to the caller's setDebugId suffix.
        if (flow instanceof Alarm) {
            sb = new StringBuilder();
            sb.append(new StringBuilder("new ").append(ICPkgName).append("Alarm(\"").toString());
            sb.append(CodeGen.escapeJavaStringContents(flow.getProperty("Name")));
            sb.append("\", \"");
            sb.append(CodeGen.escapeJavaStringContents(flow.getProperty("Alarm.Description")));
            sb.append("\", false, \"");
            // The priority is written as the type string of the alarm's priority type.
            sb.append(((Alarm) flow).getPriorityType().getTypeString());
            sb.append("\")");

        } else if (flow instanceof TransferCall) {
            sb = new StringBuilder();
            sb.append(new StringBuilder("new ").append(ICPkgName).append("TransferCall(\"").toString());
            final String destVariable = flow.getProperty("TransferCall.VAR");
            // A transfer variable, with an optional field joined by a colon, wins over the
            // constant. The trailing flag is true for a variable and false for a constant.
            if (destVariable.length() > 0) {
                final String destField = flow.getProperty("TransferCall.FIELD");
                if (destField != null && destField.length() > 0) {
                    sb.append(CodeGen.escapeJavaStringContents(new StringBuilder(destVariable).append(":").append(destField).toString()));
                }
                else {
                    sb.append(CodeGen.escapeJavaStringContents(destVariable));
                }
                sb.append("\", ").append("true");
            }
            else {
                String destconst = flow.getProperty("TransferCall.CONSTANT");
                sb.append(CodeGen.escapeJavaStringContents(destconst));
                sb.append("\", ").append("false");
            }
            sb.append(")");
        }
        else if (flow instanceof InvokeWorkflow) {
            boolean hasInput = false;
            String[] inputs = new String[4];
            int numInputs = 0;

            // Up to four numbered input slots, INPUT1 to INPUT4, are read and compacted in order.
            // If only slots 2 and 4 are set, inputs[0] and inputs[1] hold them, and two
            // inputList.add lines are written.
            for (i = 1; i < 5; i++) {
                String inputVariable = flow.getProperty(new StringBuilder("InvokeWorkflow.INPUT").append(Integer.toString(i)).append("_").append("VAR").toString());
                if (inputVariable.length() > 0) {
                    String inputField = flow.getProperty(new StringBuilder("InvokeWorkflow.INPUT").append(Integer.toString(i)).append("_").append("FIELD").toString());
                    if (inputField != null && inputField.length() > 0) {
                        inputs[numInputs] = new StringBuilder(inputVariable).append(":").append(inputField).toString();
                    }
                    else {
                        inputs[numInputs] = inputVariable;
                    }
                    numInputs++;
                    hasInput = true;
                }
            }

            if (numInputs > 0) {
                indent(sb, "inputList = new java.util.ArrayList();");
                int cnt = 0;
                while (numInputs > 0) {
                    indent(sb, new StringBuilder("inputList.add(\"").append(inputs[cnt++]).append("\");").toString());
                    numInputs--;
                }
            }

            boolean hasOutput = false;
            String[] outputs = new String[4];
            int numOutputs = 0;

            for (i = 1; i < 5; ++i) {
                String outputVariable = flow.getProperty(new StringBuilder("InvokeWorkflow.OUTPUT").append(Integer.toString(i)).append("_").append("VAR").toString());

                if (outputVariable.length() > 0)  {
                    String outputField = flow.getProperty(new StringBuilder("InvokeWorkflow.OUTPUT").append(Integer.toString(i)).append("_").append("FIELD").toString());
                    if (outputField != null && outputField.length() > 0) {
                        outputs[numOutputs] = new StringBuilder(outputVariable).append(":").append(outputField).toString();
                    }
                    else {
                        outputs[numOutputs] = outputVariable;
                    }
                    numOutputs++;
                    hasOutput = true;
                }
            }

            if (numOutputs > 0) {
                indent(sb, "outputList = new java.util.ArrayList();");

                int cnt = 0;
                while (numOutputs > 0)  {
                    indent(sb, new StringBuilder("outputList.add(\"").append(outputs[cnt++]).append("\");").toString());
                    numOutputs--;
                }
            }

            indent(sb, "actions.add(");
            sb.append(new StringBuilder("new ").append(ICPkgName).append("InvokeWorkflow(\"").toString());
            sb.append(CodeGen.escapeJavaStringContents(flow.getProperty("InvokeWorkflow.WORKFLOW")));
            sb.append("\", ");

            String timeoutProperty = flow.getProperty("InvokeWorkflow.MAX_TIMEOUT");
            String returnImmediately = flow.getProperty("InvokeWorkflow.RETURN_IMMEDAITELY");

            // The timeout defaults to 8000. A return-immediately value of true forces 0. Otherwise
            // a non-empty MAX_TIMEOUT must parse as an int, or generation fails with a
            // CodeGenException.
            int timeout = 8000;
            if (returnImmediately.equals("true")) {
                timeout = 0;

            }
            else if (timeoutProperty != null && timeoutProperty.length() > 0) {
                try {
                    timeout = Integer.parseInt(flow.getProperty("InvokeWorkflow.MAX_TIMEOUT"));
                }
                catch (NumberFormatException e) {
                    // error parsing timeout from the UI
                    throw new CodeGenException(flow, new StringBuilder("Error parsing timeout value: ").append(e.getMessage()).toString());
                }
            }

            sb.append(timeout);

            // The lists are passed by their local names, so executeDataActions must declare
            // inputList and outputList; containsItemType(IC_TYPES) makes sure it does.
            if (hasInput) {
                sb.append(",inputList");
            }
            else {
                sb.append(", null");
            }

            if (hasOutput) {
                sb.append(",outputList");
            }
            else {
                sb.append(", null");
            }
            sb.append(")");
        } else if(flow instanceof GetVDU) {
            indent(sb, "inputList = new java.util.ArrayList();");
            // GetVDU and SetVDU read up to twenty field slots, FIELD1 to FIELD20, and skip empty
            // ones. A new inputList is created even when no slot is set.
            for (i = 1; i < 21; ++i) {
                String inputField = flow.getProperty(new StringBuilder("GetVDU.FIELD").append(Integer.toString(i)).toString());
                if (inputField.length() > 0) {
                    indent(sb, new StringBuilder("inputList.add(\"").append(inputField).append("\");").toString());
                }
            }
            indent(sb, "actions.add(");
            sb.append(new StringBuilder("new ").append(ICPkgName).append("GetVDU(").toString());
            sb.append("inputList");
            sb.append(")");
        } else if(flow instanceof SetVDU) {
            indent(sb, "inputList = new java.util.ArrayList();");
            for (i = 1; i < 21; ++i) {
                String inputField = flow.getProperty(new StringBuilder("SetVDU.FIELD").append(Integer.toString(i)).toString());
                if (inputField.length() > 0) {
                    indent(sb, new StringBuilder("inputList.add(\"").append(inputField).append("\");").toString());
                }
            }
            indent(sb, "actions.add(");
            sb.append(new StringBuilder("new ").append(ICPkgName).append("SetVDU(").toString());
            sb.append("inputList");
            sb.append(")");
        }
        return sb;
    }

    /**
     *
     * Generate a new DB transaction object that has a collection of operations
     * and/or assignments.
     *
     * @param sb output
     * @param databaseTransaction
     * @throws CodeGenException
     */
    @Deprecated
    private void generateNewDbTransaction(StringBuilder sb, DatabaseTransaction databaseTransaction) throws CodeGenException {

        // Each transaction assigns a new DbTransaction to the shared local, so operations from
        // different transactions are collected in separate objects.
        indent(sb, "dbTransaction = new com.jaltatia.sce.runtime.connectivity.db.DbTransaction(mySession);");

        List<IFlowItem> flowItems = databaseTransaction.getChildren();

        // Only database operations and assignments become transaction operations; other child
        // types write nothing. Database operations are checked for a selected resource name in the
        // same way as in generateAction.
        for (IFlowItem flowItem : flowItems) {

            if (flowItem instanceof DatabaseOperation) {
                DatabaseOperation action = (DatabaseOperation) flowItem;

                String exeResourceName = action.getProperty("Name");

                if(exeResourceName.length() == 0) {
                    throw new CodeGenException(flowItem, "The executable resource has not been selected.");
                }

                indent(sb, "dbTransaction.addOperation(new connectivity.db.operations.");
                sb.append(exeResourceName).append("(mySession));");
            }   else if (flowItem instanceof Assignment) {
                indent(sb, "dbTransaction.addOperation(");
                sb.append(generateNewAssignment((Assignment) flowItem)).append(new StringBuilder(").setDebugId(").append(flowItem.getFlowObjectId()).append(");").toString());
            }
        }

        // The transaction is added to actions as a single operation after all of its parts.
        indent(sb, "actions.add(dbTransaction);");


    }

    /**
     * Generate the new CTI operations
     *
     * @param sb output
     * @param childItem
     * @throws CodeGenException
     */
    @Deprecated
    private void generateNewCTIOperation(StringBuilder sb, IFlowItem childItem) throws CodeGenException {
            if (childItem instanceof CTICallInfo) {
                // With a call ID variable, the call-info operation reads that call through
                // callid1. Without one, the initial-call variant is used.
                String callid = generateVariableName("callid.callid.var.id", "callid.callid.var.field.id", childItem);
                if (callid != null)  {
                    indent(sb, "callid1 = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(callid).append("\");");
                    indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                    sb.append("createCallInfoOperation(");
                    sb.append(new StringBuilder("\"").append(childItem.getProperty("Name")).append("\", ").toString());
                    sb.append("mySession, callid1));");
                }
                else  {
                    indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                    sb.append("createCallInfoInitialCallOperation(");
                    sb.append("mySession));");
                }
            }

            else if (childItem instanceof CTIDial) {
                indent(sb, "addr = new com.jaltatia.sce.runtimecommon.VariableName(");

                // dial requires an address variable. The UUI is optional, and uui is set to null
                // when no UUI variable is given.
                String addrVar = generateVariableName("dial.address.var.id", "dial.address.var.field.id", childItem);

                if (addrVar == null) {
                    throw new CodeGenException(childItem, "No variable name specified for dial address");
                }

                sb.append(new StringBuilder("\"").append(addrVar).append("\"").toString());
                sb.append(");");

                String uuiVar = generateVariableName("dial.uui.var.id", "dial.uui.var.field.id", childItem);

                if (uuiVar != null) {
                    indent(sb, "uui = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(uuiVar).append("\");");
                } else {
                    indent(sb, "uui = null;");
                }

                // An empty dial.ring.max gives 0. The value is written as the Integer argument
                // that follows the flag true.
                int ringMaxVal = 0;
                String tmp = childItem.getProperty("dial.ring.max");
                if (tmp.length() != 0) {
                    ringMaxVal = Integer.parseInt(tmp);
                }
                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createDialOperation(");
                sb.append(new StringBuilder("\"").append(childItem.getProperty("Name")).append("\", ").toString());
                sb.append("mySession, addr, null, uui, true, new Integer(");
                sb.append(ringMaxVal).append(")));");
            }
            else if (childItem instanceof CTIBlindCall)  {
                // Blind and consultation calls take the held call ID from held.callid.var.id with
                // no field part. When that property is null, calldata1 is set to null.
                String callData = childItem.getProperty("held.callid.var.id");

                if (callData != null) {
                    indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(callData).append("\");");
                }
                else  {
                    indent(sb, "calldata1 = null;");
                }
                indent(sb, "addr = new com.jaltatia.sce.runtimecommon.VariableName(");

                String addrVar = generateVariableName("dial.address.var.id", "dial.address.var.field.id", childItem);

                if (addrVar == null) {
                    throw new CodeGenException(childItem, "No variable name specified for dial address");
                }
                sb.append(new StringBuilder("\"").append(addrVar).append("\"").toString());
                sb.append(");");

                String uuiVar = generateVariableName("dial.uui.var.id", "dial.uui.var.field.id", childItem);

                if (uuiVar != null)  {
                    indent(sb, "uui = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(uuiVar).append("\");");
                } else {
                    indent(sb, "uui = null;");
                }

                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createBlindCallOperation(");
                sb.append(new StringBuilder("\"").append(childItem.getProperty("Name")).append("\", ").toString());
                sb.append("mySession, calldata1, addr, uui, true));");
            }
            else if (childItem instanceof CTIConsultationCall)  {
                String callData = childItem.getProperty("held.callid.var.id");

                if (callData != null)  {
                    indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(callData).append("\");");
                }
                else  {
                    indent(sb, "calldata1 = null;");
                }
                indent(sb, "addr = new com.jaltatia.sce.runtimecommon.VariableName(");

                String addrVar = generateVariableName("dial.address.var.id", "dial.address.var.field.id", childItem);
                if (addrVar == null) {
                    throw new CodeGenException(childItem, "No variable name specified for dial address");
                }
                sb.append(new StringBuilder("\"").append(addrVar).append("\"").toString());
                sb.append(");");

                String uuiVar = generateVariableName("dial.uui.var.id", "dial.uui.var.field.id", childItem);
                if (uuiVar != null) {
                    indent(sb, "uui = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(uuiVar).append("\");");
                }
                else  {
                    indent(sb, "uui = null;");
                }
                // When transfer-on-ring is set, the ring count is forced to 0; otherwise it is
                // dial.ring.max, or 2 when that is empty. Example: transfer false with an empty
                // ring max writes new Integer(2), false.
                boolean transferOnRing = Boolean.parseBoolean(childItem.getProperty("dial.transfer.on.ring"));

                String tmp = childItem.getProperty("dial.ring.max");

                int ringMaxVal = 0;
                if (transferOnRing == false) {
                    ringMaxVal = tmp.length() != 0 ? Integer.parseInt(tmp) : 2;
                }
                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createConsultationCallOperation(");
                sb.append(new StringBuilder("\"").append(childItem.getProperty("Name")).append("\", ").toString());
                sb.append("mySession, calldata1, addr, uui, true, new Integer(");
                sb.append(ringMaxVal).append("), ");
                sb.append(transferOnRing).append("));");
            }
            else if (childItem instanceof CTIConference)  {
                // Conference and transfer need both the held and the active call IDs, which are
                // assigned to calldata1 and calldata2.
                indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(");

                String callData1 = childItem.getProperty("held.callid.var.id");

                if (callData1 == null) {
                    throw new CodeGenException(childItem, "No variable name specified for held number callid");
                }
                sb.append(new StringBuilder("\"").append(callData1).append("\"").toString());
                sb.append(");");
                indent(sb, "calldata2 = new com.jaltatia.sce.runtimecommon.VariableName(");

                String callData2 = childItem.getProperty("active.callid.var.id");

                if (callData2 == null) {
                    throw new CodeGenException(childItem, "No variable name specified for active number callid");
                }
                sb.append(new StringBuilder("\"").append(callData2).append("\"").toString());
                sb.append(");");
                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createConferenceOperation(mySession, calldata1, calldata2));");
            }
            else if (childItem instanceof CTIRemoveConferenceParty)  {
                indent(sb, "partyNum = new com.jaltatia.sce.runtimecommon.VariableName(");

                String varName = childItem.getProperty("party.number.var.id");
                String fieldName = childItem.getProperty("party.number.var.field.id");

                // The party number uses getVariableName for the variable and its optional field.
                // The generated call passes calldata2, which holds whatever an earlier conference
                // or transfer statement in the same method assigned, or null from its declaration.
                sb.append(new StringBuilder("\"").append(getVariableName(varName, fieldName)).append("\");").toString());

                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.removeConferencePartyOperation(mySession, calldata2, partyNum));");
            }
            else if (childItem instanceof CTIConferenceParty)  {
                indent(sb, "partyNum = new com.jaltatia.sce.runtimecommon.VariableName(");

                String varName = childItem.getProperty("party.number.var.id");
                String fieldName = childItem.getProperty("party.number.var.field.id");

                sb.append(new StringBuilder("\"").append(getVariableName(varName, fieldName)).append("\");").toString());

                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.addConferencePartyOperation(mySession, calldata2, partyNum));");
            }
            else if (childItem instanceof CTITransfer)  {
                indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(");

                String callData1 = childItem.getProperty("held.callid.var.id");
                if (callData1 == null) {
                    throw new CodeGenException(childItem, "No variable name specified for held number callid");
                }
                sb.append(new StringBuilder("\"").append(callData1).append("\"").toString());
                sb.append(");");
                indent(sb, "calldata2 = new com.jaltatia.sce.runtimecommon.VariableName(");

                String callData2 = childItem.getProperty("active.callid.var.id");

                if (callData2 == null) {
                    throw new CodeGenException(childItem, "No variable name specified for active number callid");
                }
                sb.append(new StringBuilder("\"").append(callData2).append("\"").toString());
                sb.append(");");
                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createTransferOperation(mySession, calldata1, calldata2));");
            }
            else if (childItem instanceof CTIDisconnect)  {
                // Disconnect, hold and retrieve each read their own call ID property, and each
                // sets calldata1 to null when that property is null.
                String callData = childItem.getProperty("disconnect.callid.var.id");

                if ((callData != null)) {
                    indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(callData).append("\");");
                }
                else  {
                    indent(sb, "calldata1 = null;");
                }
                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createDisconnectOperation(mySession, calldata1));");
            }
            else if (childItem instanceof CTIHold)  {
                 String callData = childItem.getProperty("hold.callid.var.id");

                if (callData != null) {
                     indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                     sb.append(callData).append("\");");
                }
                else  {
                    indent(sb, "calldata1 = null;");
                }
                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createHoldOperation(mySession, calldata1));");
            }
            else if (childItem instanceof CTIRetrieve)  {
                String callData = childItem.getProperty("retrieve.callid.var.id");

                if (callData != null) {
                    indent(sb, "calldata1 = new com.jaltatia.sce.runtimecommon.VariableName(\"");
                    sb.append(callData).append("\");");
                }
                else  {
                    indent(sb, "calldata1 = null;");
                }

                indent(sb, "actions.add(com.jaltatia.sce.runtime.connectivity.cti.CTIOpFactory.");
                sb.append("createRetrieveOperation(mySession, calldata1));");
            }
    }

    /**
     * Helper method to get the variable name (with or without an attached field name).
     * If no variable name is set, this returns null.
     * If the user specified only a variable name, then only the variable name is returned, but
     * if the user specifies a variable name AND a field name of that variable, then the
     * two items are combined using a ":" separator.
     *
     * @param varPropId property holding the variable name
     * @param fieldPropId property holding the field name
     * @param item the flow item to read the properties from
     * @return null if no variable name, otherwise the var name, or the var name:field name
     */
    @Deprecated
    private String generateVariableName(String varPropId, String fieldPropId, IFlowItem item) {
        String varName = item.getProperty(varPropId);
        String fieldName = item.getProperty(fieldPropId);

        // Example: variable dest with field num gives dest:num, and variable dest with an empty
        // field gives dest.
        if (varName.length() == 0) return null;

        StringBuilder buffer = new StringBuilder(varName);

        if (fieldName.length() != 0)  {
            buffer.append(":");
            buffer.append(fieldName);
        }
        return buffer.toString();
    }


    /**
     * Reports whether any item in the node's tree has exactly one of the given classes. The
     * one-element array lets the anonymous visitor record a result that the method can read
     * afterwards.
     */
    private boolean containsItemType(final Class[] cl) {
        final boolean[] sawItem = new boolean[1];

        getFlowNode().getNodeDetails().visitChildren(new IFlowItem.IFlowItemVisitor() {
            public void visit(IFlowItem flowItem) {
                // Once a match is found, later visits return at once, although the visitor is
                // still called for the remaining items.
                if (sawItem[0]) return;
                for (Class c: cl) {
                    // The comparison is exact class equality, not instanceof, so subclasses of the
                    // listed classes are not matched.
                    if (flowItem.getClass().equals(c))  {
                    	sawItem[0] = true;
                        return;
                    }
                }
            }
        });
        return sawItem[0];
    }

    /**
     * Generates a pluggable data connector item. The extension is looked up by the item's
     * extension ID, and its own generator writes the statements between START and END marker
     * comments. When the extension is missing, disabled, or cannot create its generator, a comment
     * line is written instead and generation continues.
     */
    private void generateDataConnectorExtension(StringBuilder sb, DataConnectorFlowItem actionItem) throws CodeGenException {
        String type = actionItem.getExtensionId();
        DataConnectorExtension ext = DataConnectorExtension.getDataConnectorExtension(type);
    
        if (ext == null) {
            indent(sb, new StringBuilder("// WARNING:  Unable to load code generator for data extension item: ").append(actionItem).toString());
            // The failure is also logged as a warning under this plugin's ID, with no exception
            // attached.
            Log.log(IStatus.WARNING, new StringBuilder("Unable to load code generator for data extension class: ").append(type).toString(), null, CallflowPlugin.getPluginId());
            return;
        }
        if (!ext.isPluggableConnectorEnabled(getProject())) {
            indent(sb, new StringBuilder("// NOTE:  Pluggable connector is disabled for item: ").append(actionItem).toString());
            return;
        }
        DataConnectorCodeGenerator gen;
        try {
            gen = ext.createCodeGenerator();
        }
        catch (CoreException e) {
            indent(sb, new StringBuilder("// WARNING:  Error loading code generator for data extension item: ").append(actionItem).toString());
            // Logged under the contributing plugin's name, with the CoreException attached.
            Log.log(IStatus.WARNING, new StringBuilder("Error creating code generator for data extension class: ").append(type).toString(), e, ext.getContributorName());
            return;
        }
        // The current depth is passed so the extension can indent its lines to match the
        // surrounding code.
        StringBuilder tmp = gen.generateConnectorItem(actionItem, indentCount);
        sb.append('\n');
    
        // The marker comments carry the extension's model ID, which ties each generated block to
        // its extension.
        indent(sb, new StringBuilder("//{{START:CODEGEN:EXTENSIONPOINT:").append(ext.getModelID()).toString());
        sb.append(tmp);
        indent(sb, new StringBuilder("//}}END:CODEGEN:EXTENSIONPOINT:").append(ext.getModelID()).toString());
        sb.append('\n');
    }
    
    /**
     * Simple connectors need no generator. A connector item named by the Name property becomes new
     * <package>.<Name>(mySession) inside START and END markers, using the runtime package
     * registered for the extension ID.
     */
    private void generateSimpleConnectorExtension(StringBuilder sb, SimpleDataExtensionFlowItem item)throws CodeGenException {
        String extId = item.getExtensionId();
        if (!SimpleDataConnectorExtension.isPluggableConnectorEnabled(getProject(), extId)) {
            indent(sb, new StringBuilder("// NOTE:  Pluggable connector is disabled or not valid for item: ").append(extId).toString());
            return;
        }
    
        String name = item.getProperty("Name");
        String pkg = SimpleDataConnectorExtension.getConnectorRuntimeClassPackage(extId);
        // A disabled connector only writes a note, but a missing runtime package stops generation
        // with a CodeGenException.
        if (pkg == null) {
            throw new CodeGenException(item, new StringBuilder("No class package defined for data connector: ").append(extId).toString());
        }
    
        sb.append('\n');
        indent(sb, new StringBuilder("//{{START:CODEGEN:EXTENSIONPOINT:").append(extId).toString());
        
        if (name.length() != 0) {
            indent(sb, "actions.add(new ");
            sb.append(pkg).append('.').append(name).append(new StringBuilder("(mySession).setDebugId(").append(item.getFlowObjectId()).append("));").toString());
        }
        else {
            indent(sb, new StringBuilder("// TODO: Select the connector item to invoke!.  Connector ID: ").append(extId).toString());
        }
        indent(sb, new StringBuilder("//}}END:CODEGEN:EXTENSIONPOINT:").append(extId).toString());
    
        sb.append('\n');
    }

    /**
     * Placeholder item that generates the capture of a caught exception
     *
     */
    private static class CaptureException extends FlowItem {
        /**
         * Name of the catch variable, such as e1, that the generated CaptureException action
         * receives as its argument.
         */
        private final String instanceName;

        public CaptureException(String instanceName) {
            super();
            this.instanceName = instanceName;
        }

        String getInstanceName() {
            return instanceName; }
    }



    /**
     * Builds new SetWebError(name, message, flag), where the flag is useTextSet(). When it is true
     * the localized message is written, otherwise the plain error message. Both strings are
     * escaped for a Java literal.
     */
    private StringBuilder generateSetWebError(SetWebError flowItem) {
        StringBuilder sb = new StringBuilder();

        sb.append("new com.jaltatia.sce.runtime.varoperations.SetWebError(\"");
        sb.append(CodeGen.escapeJavaStringContents(flowItem.getErrorName()));
        sb.append("\", \"");

        if (flowItem.useTextSet()) {
            sb.append(CodeGen.escapeJavaStringContents(flowItem.getLocalizedErrorMessage()));
        }
        else {
            sb.append(CodeGen.escapeJavaStringContents(flowItem.getErrorMessage()));
        }

        sb.append("\", ");
        sb.append(Boolean.toString(flowItem.useTextSet()));
        sb.append(")");

        return sb;
    }



 }

package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.IAppFlowNode;
import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.internal.flowitem.SubExitPoint;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class that generates code for a servlet that forwards calls to the entry
 * point of a project/sub flow.
 */
class SubFlowRefCodeGenerator extends FlowNodeGenerator {

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.jaltatia.sce.callflow.internal.codegen.FlowNodeGenerator#generateNewClassDecl
   * ()
   */
  @Override
  protected StringBuilder generateNewClassDecl() throws CodeGenException {
    // The generated class extends com.jaltatia.sce.runtime.Subflow, so the methods replaced in
    // generateUpdatedFile must match what that base class declares.
    StringBuilder sb = new StringBuilder();

    sb.append("/**");
    sb.append("\n * This servlet is used to forward the request to the entry point of a");
    sb.append("\n * project callflow (subflow).");
    sb.append("\n * ");
    sb.append(getGeneratedTimestampString());
    sb.append("\n */");
    sb.append("\npublic class ");
    sb.append(getFlowNodeName());
    sb.append(" extends com.jaltatia.sce.runtime.Subflow {");

    return sb;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.jaltatia.sce.callflow.internal.codegen.FlowNodeGenerator#generateUpdatedFile
   * ()
   */
  @Override
  protected void generateUpdatedFile(IProgressMonitor monitor)
                                                              throws CodeGenException {
    // Must equal the number of monitor.worked(1) calls below, or the progress bar never reaches or
    // overruns its total.
    int numTasks = 3;
    monitor.beginTask("Updating " + getFlowNodeName() + " contents", numTasks);

    // Each replaceMethod call swaps the named method body in the existing generated file, so the
    // signature strings here must match the emitted declaration exactly.
    replaceMethod("protected", "String", "getSubflowName", //$NON-NLS-1$

    generateGetSubflowName());
    monitor.worked(1);

    replaceMethod("protected", "java.util.Map<String,String>", "getExitPoints", //$NON-NLS-1$

    generateGetExitPoints());
    monitor.worked(1);

    // The misspelling "isPreferedPath" is the method name the generated code uses; correcting it
    // here alone would no longer match the existing method.
    replaceMethod("public", "String", "isPreferedPath", //$NON-NLS-1$

    generateIsPreferredPath());
    monitor.worked(1);

  }

  /**
   * Generate code for the getSubflowName() method.
   * 
   * @return buffer containing the method code
   * @throws CodeGenException
   */
  private StringBuilder generateGetSubflowName() throws CodeGenException {
    StringBuilder sb = new StringBuilder();

    // Comments for the method
    sb.append("/**");

    sb
      .append("\n\t * Returns the name of the subflow that is being invoked.  This name is used for");
    sb.append("\n\t * determining the URL mapping for the the entry point of the subflow..");
    sb.append("\n\t *");
    sb.append("\n\t * @return the name of the subflow");
    sb.append("\n\t * ");
    sb.append(getGeneratedTimestampString());
    sb.append("\n\t */");

    // Method declaration
    sb.append("\n\tprotected String getSubflowName() {");

    // Method body
    sb.append("\n\t\treturn(\"");
    // grab the name of the referenced subflow
    String flowRef = getFlowNode().getProperty("flowID"); //$NON-NLS-1$
    // An empty flowID would emit return("") and point the call at no subflow, so generation fails
    // early instead.
    if (flowRef.length() != 0) {
      // The flow ID is written into a Java string literal unescaped, so a quote or backslash in it
      // would break the generated source.
      sb.append(flowRef);
    } else {
      throw new CodeGenException(getFlowNode(), "Subflow reference not set!"); //$NON-NLS-1$
    }

    sb.append("\");");
    sb.append("\n\t}");

    return sb;
  }

  /**
   * Generate code for the getExitpoints() method.
   * 
   * @return buffer containing the method code
   * @throws CodeGenException
   */
  private StringBuilder generateGetExitPoints() throws CodeGenException {
    // Read before the loop so every map key shares the same prefix; unlike getSubflowName, an
    // empty value is not rejected here.
    String subflowName = getFlowNode().getProperty("flowID");
    StringBuilder sb = new StringBuilder();

    // Comments for the method
    sb.append("/**");

    sb
      .append("\n\t * Returns the name of the mapping of sub flow exit points to the URL mappings");
    sb.append("\n\t * of the servlets to return back to in the calling flow.");
    sb.append("\n\t *");
    sb
      .append("\n\t * @return map of sub flow exit points to servlets in the calling flow.");
    sb.append("\n\t * ");
    sb.append(getGeneratedTimestampString());
    sb.append("\n\t */");

    // Method declaration
    sb.append("\n\tprotected java.util.Map<String,String> getExitPoints() {");

    // Map declaration
    sb
      .append("\n\t\tjava.util.Map<String, String> exitPoints;"); //$NON-NLS-1$

    // Get list of exit points on the subflow
    List<IFlowItem> exitPts = getChildrenOfType(getFlowNode().getNodeDetails(),
                                                SubExitPoint.class);
    // A subflow with no exit points would never return to the caller, so it is treated as a
    // generation error.
    if (exitPts.isEmpty()) {
      throw new CodeGenException(getFlowNode(),
                                 "No exit points on the sub flow!");
    }

    sb
      .append("\n\t\texitPoints = new java.util.HashMap<String, String>();");
    // One put per exit point; two exit points with the same Name yield the same key, and the later
    // one wins in the HashMap.
    for (IFlowItem item : exitPts) {
      sb.append("\n\t\texitPoints.put(\"");

      // Key for the map is <Servlet Mapping Name>-<Exit Point Mapping Name>
      sb.append(subflowName + "-" + item.getProperty("Name"));

      sb.append("\", \"");
      // get the servlet that is being called back to for the exit
      // point
      sb.append(buildUrlMapping((IAppFlowNode) ((SubExitPoint) item)
        .getReferenceObject()));
      sb.append("\");");
    }

    // close the map
    sb.append("\n\t\treturn exitPoints;");
    // close the method
    sb.append("\n\t}"); //$NON-NLS-1$

    return sb;
  }
}

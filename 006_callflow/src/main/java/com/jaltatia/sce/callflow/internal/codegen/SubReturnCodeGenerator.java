package com.jaltatia.sce.callflow.internal.codegen;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Code generator implementation responsible for generating the code for the
 * subflow return (exit point) servlet.
 */
class SubReturnCodeGenerator extends FlowNodeGenerator {

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.jaltatia.sce.callflow.internal.codegen.FlowNodeGenerator#generateNewClassDecl
   * ()
   */
  @Override
  protected StringBuilder generateNewClassDecl() throws CodeGenException {
    // The generated class extends com.jaltatia.sce.runtime.SubflowReturn, so only isPreferedPath is
    // regenerated; forwarding to the next servlet lives in the base class.
    StringBuilder sb = new StringBuilder();

    sb.append("/**");
    sb.append("\n * This servlet is the exit point of a subflow.  The base class handles");
    sb.append("\n * the logic for forwarding to the next servlet.");
    sb.append("\n * ");
    sb.append(getGeneratedTimestampString());
    sb.append("\n */");
    sb.append("\npublic class ");
    sb.append(getFlowNodeName());
    sb.append(" extends com.jaltatia.sce.runtime.SubflowReturn {");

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
    // One unit of work for the single replaceMethod call below; keep these counts in step if more
    // methods are regenerated.
    int numTasks = 1;
    monitor.beginTask("Updating " + getFlowNodeName() + " contents", numTasks);

    // The method name keeps the same spelling as in SubFlowRefCodeGenerator so both generators
    // replace the same method that the generated code declares.
    replaceMethod("public", "String", "isPreferedPath",  //$NON-NLS-1$//$NON-NLS-2$

    generateIsPreferredPath());

    monitor.worked(1);
  }
}

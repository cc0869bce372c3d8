package com.jaltatia.sce.core.snippets;

import java.util.List;

/**
 * 
 *         Utility interface for snippet node. Any XMLSnippet node, which
 *         contains an operation, should implement this interface
 */
public interface ISnippetOperation {

    /**
     * @return list of variable names containing the input
     */
    List<String> getInputVariables();

    /**
     * @return list of variable names containing the output
     */
    List<String> getOutputVariables();

    /**
     * @return a human readable representation of the operation
     */
    String getDisplayText();

}

package com.jaltatia.sce.core.search.internal;

import com.jaltatia.sce.core.search.TreeMatchElement;

public class Match extends org.eclipse.search.ui.text.Match {
    /**
     * Constructor.
     * 
     * @param element the matched tree element
     */
    public Match(TreeMatchElement element) {
        // Offset 0 and length 0: a match marks a whole tree node, not a text range.
        super(element, 1, 0, 0);
    }
}

/*
 * Tree node that can hold children; addChild sets each child's parent link, which
 * TreeMatchElement.findResource later walks to resolve files.
 */
package com.jaltatia.sce.core.search;

import java.util.ArrayList;
import java.util.List;

public class TreeParentMatchElement extends TreeMatchElement {
    private List<TreeMatchElement> children = new ArrayList<TreeMatchElement>();

    public TreeParentMatchElement(String name, int type) {
        // Every parent node gets id 0, the PROJECT value; its tree level is held in type.
        super(PROJECT, name, type);
    }

    public void addChild(TreeMatchElement matchElement) {
        matchElement.setParent(this);
        children.add(matchElement);
    }

    public TreeMatchElement[] getChildren() {
        return children.toArray(new TreeMatchElement[0]);
    }
}

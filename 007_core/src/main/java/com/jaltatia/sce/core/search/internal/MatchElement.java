/*
 * Immutable holder of the four names that locate a match, one per tree level: project, file, node
 * and item; no checks are made, so any of them may be null.
 */
package com.jaltatia.sce.core.search.internal;

public class MatchElement {
    private String projectName;
    private String fileName;
    private String nodeName;
    private String itemName;

    public MatchElement(String projectName, String fileName, String nodeName, String itemName) {
        this.projectName = projectName;
        this.fileName = fileName;
        this.nodeName = nodeName;
        this.itemName = itemName;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getItemName() {
        return itemName;
    }
}

package com.jaltatia.sce.core;

/**
 * Resource copy processor interface for implementing resource
 * specific copy proecssing.
 */
public interface IResourceCopyProcessor {

    /**
     * String ("{@value}") representing the unique identifier of the copy operation extension point.
     */
    String EXTENSION_POINT_ID = "com.jaltatia.sce.core.resourceCopyMgr";

    /**
     * String ("{@value}") representing the unique identifier of the executable attribute
     * specified in the extension point.
     */
    String ATTRIB_EXECUTABLE = "class";

    /**
     * String ("{@value}") representing the unique identifier of the resource kind attribute
     * specified in the extension point.
     */
    String ATTRIB_RESOURCE_KIND = "kind";

    /**
     * String ("{@value}") representing the unique identifier of the copy manager element
     * specified in the extension point.
     */
    String ELEM_COPY_MGR = "copyMgr";

    /**
     * Invoke copy processing preparation phase.
     * @param operation the PasteOperation instance.
     */
    public void preparePasteOperation(PasteOperation operation);

    /**
     * Invoke custom paste job.
     * @param operation the PasteOperation instance.
     */
    public void createPasteJob(PasteOperation operation);

    /**
     * Invoke post copy handling, cleanup, reports etc.
     * @param operation the PasteOperation instance.
     */
    public void postPasteOperation(PasteOperation operation);
}

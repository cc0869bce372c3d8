package com.jaltatia.sce.core.internal;

/**
 * A resource builder for Message Flow projects, as they have a different nature
 * associated with them.
 */
public class MsgFlowResourceBuilder extends ResourceBuilder {

    /**
     * This overrides the nature the base builder targets, so the builder applies to Message Flow
     * projects.
     */
    @Override
    protected String getNature() {
        return "com.jaltatia.sce.core.messageflownature";
    }


}

/*
 * A GEF creation request that also carries the template descriptor a handler needs to build a node
 * from that template.
 */
package com.jaltatia.sce.callflow.ui.requests;

import com.jaltatia.sce.callflow.ui.templates.ITemplate;

import org.eclipse.gef.requests.CreateRequest;

/// <summary>
/// 
/// Template related - Request object
/// </summary>


public class CreateTemplateNodeRequest extends CreateRequest {
    /**
     * Null until setTemplateDescriptor is called, since no constructor sets it.
     */
    private ITemplate templateDescriptor;

    public ITemplate getTemplateDescriptor() {
        return this.templateDescriptor;
    }

    public void setTemplateDescriptor(ITemplate templateDescriptor) {
        this.templateDescriptor = templateDescriptor;
    }
}

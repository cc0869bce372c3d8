package com.jaltatia.sce.callflow.internal.appflow;

import com.jaltatia.sce.callflow.ICacheablePage;

/**
 * This class models Form objects.
 */
public class Form extends FlowNode implements ICacheablePage {
}

package com.jaltatia.sce.callflow.internal.flowitem;

/**
 * An else-if branch of a condition.
 * 
 */
public class ElseIfCondition extends IfCondition {

}

package com.jaltatia.sce.callflow.internal.codegen;

/**
 * <code>ApplicationTrackingCodeGenerator.java</code>
 * 
 * This class manages the generation for the class which defines the application
 * tracking values.
 * 
 */
class ApplicationTrackingCodeGenerator extends DataCodeGenerator {

}

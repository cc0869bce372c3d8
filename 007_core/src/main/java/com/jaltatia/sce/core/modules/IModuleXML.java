package com.jaltatia.sce.core.modules;

/**
 * Element and attribute names used in the module XML descriptor. Renaming any of them breaks
 * reading descriptors that were written earlier.
 */
public interface IModuleXML {
    
    // Main Tag Name
    public final static String ELEM_MODULE = "module";
    
    // Sub-Tags Names
    public final static String ELEM_DESCRIPTION = "description";
    /**
     * Each of these sub-elements sits under the module element.
     */
    public final static String ELEM_INPUT = "input";
    public final static String ELEM_OUTPUT = "output";
    public final static String ELEM_LANGUAGE = "language";
    public final static String ELEM_DEPENDENCIES = "dependencies";
    public final static String ELEM_MODULEREF = "moduleref";
    public final static String ELEM_META = "meta";
    
    // Main Tag Attributes
    public final static String ATTR_ICON_SM = "iconsmall";
    /**
     * These attributes go on the module element itself.
     */
    public final static String ATTR_ICON_LG = "iconlarge";
    public final static String ATTR_WEBNAME = "webname";
    public final static String ATTR_ENTRY_POINT = "entrypoint";
    
    // Sub-Tags Attributes
    public final static String ATTR_NAME = "name";
    /**
     * These attributes go on sub-elements such as input, output and language.
     */
    public final static String ATTR_DESCRIPTION = "description";
    public final static String ATTR_DEFAULT_VALUE = "defaultvalue";
    public final static String ATTR_ROOT = "root";

    // Meta Tag Attributes
    public final static String ATTR_PROVIDER = "provider";
    /**
     * These attributes go on the meta element.
     */
    public final static String ATTR_MODULE_VERSION = "version";
    public final static String ATTR_FRAMEWORK_VERSION = "frameworkversion";
    public final static String ATTR_DESCRIPTOR_VERSION = "descriptorversion";
    public final static String ATTR_CATEGORY = "category";

    // Moduleref Tag Attributes
    public final static String ATTR_PRIVATE = "private";
    
    // Input Tag Attributes
    public final static String ATTR_MODIFY_INPUTS = "modifyInputs";

    // Output Tag Attributes
    public final static String ATTR_MODIFY_OUTPUTS = "modifyOutputs";
    
    // Variable Reference Tag Attributes
    public final static String ATTR_REF_TYPE_SIMPLE = "varreftypesimple";
    /**
     * These attributes record whether a parameter is simple and, if it is complex, its list of
     * fields.
     */
    public final static String ATTR_REF_FIELDLIST = "varreffieldlist";
    
    // Submit method Tag Attribute in main tag
    public final static String ATTR_SUBMIT_METHOD = "submitmethod";
    
    // Name list Tag Attribute in Output variable and main tag
    public final static String ATTR_PARAM_AS_NAMELIST = "paramasnamelist";
    
    // Should subdialog be forced Tag Attribute in main tag
    public final static String ATTR_FORCE_SUBDIALOG = "forcesubdialogcall";
    
    // Module nature Tag Attribute in main tag
    public final static String ATTR_NATURE = "nature";
    
    // Output type
    public final static String ATTR_OUTPUT_MULTIPART = "outputmultipart";
}

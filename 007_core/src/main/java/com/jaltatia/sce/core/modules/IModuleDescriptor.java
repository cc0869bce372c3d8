package com.jaltatia.sce.core.modules;

import com.jaltatia.ade.common.core.utils.IXMLSerializable;

import java.util.Collection;

/**
 * Describes a module: its identity, parameters, languages, dependencies and metadata.
 */
public interface IModuleDescriptor extends IXMLSerializable {
    
    /**
     * Values for getSubmitMethod and setSubmitMethod.
     */
    public final static String SUBMIT_METHOD_GET = "get";
    public final static String SUBMIT_METHOD_POST = "post";
    
    /**
     * <p>Returns module description. For modules modification or creation this method is not used. 
     * The method shall be used to get data only.</p>
     * 
     * @return The description of module.
     */
    public String getDescription();
    
    /**
     * <p>Returns input parameters. For modules modification or creation this method is not used. The method 
     * shall be used to get data only.</p>
     * 
     * @return The input parameters of a module.
     */
    public Collection<IModuleParam> getInputParameters();
    
    /**
     * <p>Returns the languages which are currently associated with the module. A module may be located in one ore
     * several languages. Module languages are returned. For modules modification or creation this method is not used. 
     * The method shall be used to get data only.</p>
     * 
     * @return The associated languages.
     */
    public Collection<IModuleLanguage> getLanguages();
    
    /**
     * <p>Returns module references used by the currently editing module. For modules modification or creation this method is not used. 
     * The method shall be used to get data only.</p>
     * 
     * @return The module references.
     */
    public Collection<IModuleRef> getModuleDependancies();
    
    /**
     * <p>Returns module ID for the current module.</p>
     * 
     * @return The module ID.
     */
    public String getModuleId();
    
    /**
     * <p>Returns the first vxml file in the module package. For modules modification or creation this method is not used. 
     * The method shall be used to get data only.</p>
     * 
     * @return The entry point into the module.
     */
    public String getModuleEntryPoint();
    
    /**
     * <p>Returns the returned parameters for the current module. For modules modification or creation this method is not used. 
     * The method shall be used to get data only.</p>
     * 
     * @return The module return parameters.
     */
    public Collection<IModuleParam> getOutputParameters();
    
    /**
     * <p>Defines module description. For modules modification or creation this method shall be used.</p>
     * 
     * @param description module description
     */
    public void setDescription(String description);

    /**
     * <p>Defines module ID. For modules modification or creation this method shall be used.</p>
     * 
     * @param id The new module ID
     */
    public void setModuleId(String id);
    
    /**
     * <p>Defines module entry point. For modules modification or creation this method shall be used.</p>
     * This method defines the first vxml file in the module package.
     * 
     * @param entryPoint The new module entry point.
     */
    public void setModuleEntryPoint(String entryPoint);
    
    /**
     * <p>Adds module input parameter. For modules modification or creation this method shall be used.</p>
     * 
     * @param inputParameter The new module input parameter 
     */
    public void addInputParameter(IModuleParam inputParameter);
    
    /**
     * <p>Adds module language to the languages which are already associated with the module. For modules 
     * modification or creation this method shall be used.</p>
     * 
     * @param language The new module language
     */
    public void addModuleLanguage(IModuleLanguage language);
    
    /**
     * <p>Adds the new module dependency.</p>
     * 
     * @param dependency The module reference
     */
    public void addDependancy(IModuleRef dependency);
    
    /**
     * <p>Adds the module output parameter.</p>
     * 
     * @param outParam The output parameter for adding to the module
     */
    public void addOutputParameter(IModuleParam outParam);
    
    /**
     * <p>Removes the module input parameter.</p>
     * 
     * @param inParam The input parameter for removing
     */
    public void removeInputParameter(IModuleParam inParam);
    
    /**
     * <p>Removes module language from the list of all module languages.</p>
     * 
     * @param language The module language for removing
     */
    public void removeModuleLanguage(IModuleLanguage language);
    
    /**
     * <p>Removes module dependency from the list of all dependencies.</p>
     * 
     * @param reference The reference to the module, which is used by the the current module
     */
    public void removeDependancy(IModuleRef reference);
    
    /**
     * <p>Removes the module output parameter.</p>
     * 
     * @param parameter The output parameter for removing
     */
    public void removeOutputParameter(IModuleParam parameter);
    
    /**
     * <p>Removes all module input parameters.</p>
     */
    public void removeAllInputParameters();
    
    /**
     * <p>Removes all module output parameters.</p>
     */
    public void removeAllOutputParameters();
    
    /**
     * <p>Removes all module languages which are associated with the current module.</p>
     */
    public void removeAllModuleLanguages();
    
    /**
     * <p>Removes all module dependencies.</p>
     */
    public void removeAllModuleDependancies();
    
    /**
     * <p>Returns path to the large icon, which is used for the module representation. 
     * For modules modification or creation this method is not used. The method shall 
     * be used to get data only.</p>
     * 
     * @return path to the large icon of the module
     */
    public String getIconLargePath();
    
    /**
     * <p>Returns path to the small icon, which is used for the module representation.
     * For modules modification or creation this method is not used. The method shall
     * be used to get data only.</p>
     * 
     * @return path to the small icon of the module
     */
    public String getIconSmallPath();
    
    /**
     * <p>Sets path to the large icon, which is used for the module representation.
     * For modules modification or creation this method shall be used.</p>
     * 
     * @param pathToIcon path to the large icon of the module
     */
    public void setIconLargePath(String pathToIcon);
    
    /**
     * <p>Sets path to the small icon, which is used for the module representation.
     * For modules modification or creation this method shall be used.</p>
     * 
     * @param pathToIcon path to the small icon of the module
     */
    public void setIconSmallPath(String pathToIcon);
    
    /**
     * <p>Returns the output parameter for the given name. If the parameter with 
     * the given name is not registered null is returned</p>
     * 
     * @param name name of the parameter, which should be found
     * @return the output parameter. null is returned if module has no parameter with the given name
     */
    public IModuleParam getOutputParameter(String name);
    
    /**
     * <p>Returns the input parameter for the given name. If the parameter with 
     * the given name is not registered null is returned</p>
     * 
     * @param name name of the parameter, which should be found
     * @return the input parameter. null is returned if module has no parameter with the given name
     */
    public IModuleParam getInputParameter(String name);
    
    /**
     * <p>Creates the new empty module language.</p>
     */
    public IModuleLanguage newModuleLanguage();
    
    /**
     * <p>Creates the new empty input parameter.</p>
     */
    public IModuleParam newModuleInput();
    
    /**
     * <p>Creates the new empty output parameter.</p>
     */
    public IModuleParam newModuleOutput();
    
    /**
     * <p>Creates the new empty module reference.</p>
     */
    public IModuleRef newModuleReference();

    /**
     * Gets the name of the provider.
     */
    public String getProviderName();
    
    /**
     * Sets the provider name.
     * @param providerName the provider name.
     */
    public void setProviderName(String providerName);
    
    /**
     * Gets the module version.
     */
    public String getModuleVersion();
    
    /**
     * Sets the module version.
     * @param version the module version.
     */
    public void setModuleVersion(String version);
    
    /**
     * Gets the module category.
     */
    public String getModuleCategory();
    
    /**
     * Sets the module category.
     * @param category the module category.
     */
    public void setModuleCategory(String category);
    
    /**
     * Gets the framework version.
     */
    public String getModuleFrameworkVersion();
    
    /**
     * Sets the framework version.
     * @param frameworkVersion the framework version.
     */
    public void setModuleFrameworkVersion(String frameworkVersion);
    
    /**
     * Returns whether the module inputs are editable.
     */
    public boolean canModifyInputs();
    
    /**
     * Returns whether the module outputs are editable.
     */
    public boolean canModifyOutputs();
    
    /**
     * Returns the submit method.
     */
    public String getSubmitMethod();
    
    /**
     * Sets the submit method.
     * @param submitMethod the submit method.
     */
    public void setSubmitMethod(String submitMethod);
    
    /**
     * Returns whether the param is a name list.
     */
    public boolean isParamAsNameList();
    
    /**
     * Sets whether the param is a name list.
     * @param paramAsNameList whether the param is a name list.
     */
    public void setParamAsNameList(boolean paramAsNameList);
    
    /**
     * Returns whether outputs from the module will be returned in multiparts.
     */
    public boolean outputMultipart();
    
    /**
     * Sets whether the outputs should be multipart.
     * @param outputMultipart whether output should be multipart
     */
    public void setOutputMultipart(boolean outputMultipart);
    
    /**
     * Returns whether a subdialog call should be forced for this module.
     */
    public boolean forceSubdialogCall();
    
    /**
     * Sets whether a subdialog call should be forced.
     * @param forceSubdialogCall whether a subdialog call should be forced.
     */
    public void setForceSubdialogCall(boolean forceSubdialogCall);
    
    /**
     * Returns the nature.
     */
    public String getNature();
    
    /**
     * Sets the nature.
     * @param nature the nature.
     */
    public void setNature(String nature);
    
}

package com.jaltatia.vp.admin.variables.runtime;

import javax.servlet.ServletException;

/**
 * The servlet that gives the configurable variables of an application and loads their meta info
 * when it starts.
 */
public interface IAdminVariableInfo {

    /**
     * A failed start is reported as ServletException, as servlet initialisation expects.
     */
    public void init() throws ServletException;
}

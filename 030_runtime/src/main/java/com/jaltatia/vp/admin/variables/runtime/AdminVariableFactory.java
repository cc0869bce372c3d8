package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.VariableField;
import com.jaltatia.sce.runtime.variablefactory.ISimpleVariableFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Date;

/**
 * Creates the configurable (admin) variables of an application; the generated code names this
 * class as their factory id. The value is the one the platform holds for the variable
 * (AdminVarCache, loaded again when the platform's time stamp changed), else the value given.
 */
public class AdminVariableFactory implements ISimpleVariableFactory {

    public IVariable createVariable(String name, String value, IRuntimeSession session) {
        // A session that is not an SCESession, such as MockSession, counts as the main
        // application.
        boolean isMainApp = !(session instanceof SCESession) || ((SCESession) session).isRootApplicaiton();
        // The time stamp string must parse as a long of epoch milliseconds, or
        // NumberFormatException is thrown.
        Date timeStamp = new Date(Long.parseLong(AdminVarCache.getTimeStamp(isMainApp, session)));
        AdminVarCache.loadAdminVarCache(AdminVarCache.getAppName(session), isMainApp, timeStamp, session);
        String adminValue = AdminVarCache.getAdminVarCache().getValue(session, name);
        // An empty platform value falls back to the value given. getValue must not return null
        // here, because length() is called on it.
        return new SimpleVariable(name, new VariableField(name, adminValue.length() > 0 ? adminValue : value));
    }
}

/*
 * Exposes ICVRUSM settings: default and ping timeouts, ping display, pool size, connector and
 * HTTPVox flags, and host entries.
 */
package com.jaltatia.sce.runtimecommon.config;

public interface IICVRUSMConfig {

    public int getDefaultTimeout();
    public int getPingTimeout();
    public boolean showPings();
    public int getPoolSize();
    public boolean getEnableVRUSMConnector();
    public boolean getUseHTTPVox();
    public IICVRUSMHostEntry[] getICVRUSMHosts();
}

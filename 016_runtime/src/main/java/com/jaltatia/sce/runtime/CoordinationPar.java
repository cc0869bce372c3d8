package com.jaltatia.sce.runtime;

/**
 * A media coordination &lt;par&gt; (VXML 2.1 + IVVR).
 */
public class CoordinationPar
{
    private String endSync;

    public CoordinationPar(String endSync)
    {
        // The value is stored as given and is not checked here.
        this.endSync = endSync;
    }

    public String getEndSync()
    {
        return endSync;
    }
}

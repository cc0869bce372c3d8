package com.jaltatia.sce.runtime;

/**
 * A hint on how a prompt element's value is to be rendered (for example a say-as type).
 */
public class RenderHint
{
    private String hint;

    public RenderHint(String hint)
    {
        this.hint = hint;
    }

    @Override
    public String toString()
    {
        // Returns the hint text unchanged, null if it was built with null.
        return hint;
    }
}

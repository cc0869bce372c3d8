package com.jaltatia.sce.runtime;

/**
 * Thrown by a locale formatter when a value cannot be converted to phrases.
 */
public class InputFormatException extends Exception
{
    /**
     * Fixed serial version, so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public InputFormatException(String message)
    {
        super(message);
    }
}

package com.jaltatia.sce.runtime;

/**
 * The default caller hang-up handler (servlet JaltatiaDefaultDisconnectHandler): ends the
 * application the way a Return node does.
 */
public class DefaultDisconnect extends Return
{
}

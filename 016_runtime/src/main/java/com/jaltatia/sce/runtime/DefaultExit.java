package com.jaltatia.sce.runtime;

/**
 * The default exit handler (servlet JaltatiaDefaultExitHandler), reached from the exit forms of
 * exit actions: ends the application the way a Return node does.
 */
public class DefaultExit extends Return
{
}

package com.jaltatia.sce.runtime;

/**
 * A media coordination &lt;seq&gt; (VXML 2.1 + IVVR).
 */
public class CoordinationSeq
{
}

/*
 * Trace sink whose constructor ignores the session and whose writeln and close do nothing, so
 * every trace line is dropped.
 */
package com.jaltatia.runtimecommon.platforms.other.tracking;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.FileNotFoundException;

public class TraceWriter implements ITraceInfo 
{
    
    public TraceWriter(SCESession mySession) throws FileNotFoundException {

    }

    public void writeln (int level, String value)
    {
    }

    public void close(){}
}

package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A set of texts of a web application (generated as &lt;language&gt;.textsets.&lt;Name&gt;), one
 * per label.
 */
public abstract class Textset
{
    /**
     * Null until setMySession is called.
     */
    private SCESession mySession;

    /**
     * The text of the given label, or null when the set has no such label.
     */
    public abstract TextsetText getTextsetText(String label);

    public SCESession getMySession()
    {
        return mySession;
    }

    public void setMySession(SCESession session)
    {
        this.mySession = session;
    }
}

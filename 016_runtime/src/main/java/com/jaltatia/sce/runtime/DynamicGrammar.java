package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.List;

/**
 * A grammar built at run time: its SRGS text is written into the document inline.
 */
public class DynamicGrammar implements IRuntimeGrammar
{
    private String mode;
    private String grammar;
    private boolean enabled = true;
    /**
     * Capture names are kept in the order added, and duplicates are kept. getColumnIds returns
     * this list itself.
     */
    private ArrayList<String> colIds = new ArrayList<String>();
    protected SCESession mySession;

    /**
     * @param mode "voice" or "dtmf"
     * @param grammar the SRGS grammar element, for example &lt;grammar ...&gt;...&lt;/grammar&gt;
     */
    public DynamicGrammar(String mode, String grammar)
    {
        this.mode = mode;
        this.grammar = grammar;
    }

    public void generate(IOutputGenerator generator)
    {
        // The session is taken from the generator even when the grammar is disabled, so it is set
        // however generate ends.
        this.mySession = generator.getMySession();
        if (!enabled)
            return;

        // Begin and end are written back to back. The grammar text comes from toString.
        generator.dynamicGrammarBegin(this);
        generator.dynamicGrammarEnd(this);
    }

    public String getMode()
    {
        return mode;
    }

    public void setSession(SCESession session)
    {
        this.mySession = session;
    }

    /**
     * Leaves the grammar unchanged.
     */
    public void updateGrammar(SCESession session)
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Adds a capture name returned by this grammar.
     */
    public void addColName(String colName)
    {
        colIds.add(colName);
    }

    public List<String> getColumnIds()
    {
        return colIds;
    }

    /**
     * The grammar text.
     */
    @Override
    public String toString()
    {
        return grammar;
    }
}

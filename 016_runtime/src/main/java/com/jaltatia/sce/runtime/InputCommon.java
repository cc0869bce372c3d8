package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Common part of input items (fields): the prompts and grammars named by the generated code are
 * loaded for each generate, updated, written and released again.
 */
public abstract class InputCommon
{
    private String name;

    // GrammarInfo objects, grammar names or grammar objects, as given by the generated code
    private Collection grammarInfos;

    // PromptRefInfo objects or prompt names
    private Collection promptNames;

    protected Collection<IRuntimeGrammar> grammars;
    protected Collection<IRuntimePrompt> prompts;

    /**
     * Starts empty, so getUniqueColNames gives an empty list, not null, before the first
     * updateGrammarSlots.
     */
    private Collection<String> uniqueColNames = new ArrayList<String>();

    public InputCommon(String name, Collection grammarInfos, Collection promptNames)
    {
        this.name = name;
        this.grammarInfos = grammarInfos;
        this.promptNames = promptNames;
    }

    public String getName()
    {
        return name;
    }

    public Collection<IRuntimeGrammar> getGrammars()
    {
        return grammars;
    }

    /**
     * The capture names of the enabled grammars, each once, as found by the last generate.
     */
    public Collection<String> getUniqueColNames()
    {
        return uniqueColNames;
    }

    /**
     * Loads the prompts (in their own or the session's language) and lets each update itself.
     */
    protected void loadPrompts(SCESession mySession)
    {
        // A new list on every call, so prompts from the last generate are not kept. With no prompt
        // names the list stays empty rather than null.
        prompts = new ArrayList<IRuntimePrompt>();
        if (promptNames == null)
            return;

        for (Object promptName : promptNames)
        {
            IRuntimePrompt prompt = PromptRefInfo.load(promptName, mySession);
            // Each prompt is updated as soon as it is loaded, before anything is generated.
            prompt.updatePrompt(mySession);
            prompts.add(prompt);
        }
    }

    /**
     * Loads the grammars (see GrammarInfo.load).
     */
    protected void loadGrammarsA(SCESession mySession)
    {
        // As with prompts, a new list each call, left empty when there are no grammar infos.
        grammars = new ArrayList<IRuntimeGrammar>();
        if (grammarInfos == null)
            return;

        for (Object info : grammarInfos)
        {
            IRuntimeGrammar grammar = GrammarInfo.load(info, mySession);
            grammar.setSession(mySession);
            grammars.add(grammar);
        }
    }

    /**
     * Lets each grammar update itself, after the form has updated the grammar list.
     */
    protected void loadGrammarsB(SCESession mySession)
    {
        for (IRuntimeGrammar grammar : grammars)
        {
            // Set again here because grammars the form put into the list after loadGrammarsA have
            // had no session set.
            grammar.setSession(mySession);
            grammar.updateGrammar(mySession);
        }
    }

    /**
     * Collects the capture names of the enabled grammars, each once, in grammar order.
     */
    protected void updateGrammarSlots(Collection<IRuntimeGrammar> grammars)
    {
        // Drops repeated capture names but keeps the order first seen. Grammars giving [a, b] and
        // [b, c] yield [a, b, c].
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (IRuntimeGrammar grammar : grammars)
        {
            if (grammar.isEnabled())
                names.addAll(grammar.getColumnIds());
        }
        // Replaces the names from the previous call; nothing is carried over.
        uniqueColNames = new ArrayList<String>(names);
    }

    protected void genPrompts(IOutputGenerator generator)
    {
        // Every loaded prompt must be a Prompt, since generate lives there. Any other
        // IRuntimePrompt fails the cast.
        for (IRuntimePrompt prompt : prompts)
        {
            ((Prompt) prompt).generate(generator);
        }
    }

    protected void genGrammars(IOutputGenerator generator)
    {
        for (IRuntimeGrammar grammar : grammars)
        {
            grammar.generate(generator);
        }
    }

    /**
     * Releases the prompts and grammars loaded for the last generate.
     */
    protected void cleanup()
    {
        // Until the next load, genPrompts, genGrammars and loadGrammarsB would throw
        // NullPointerException. Load before generating again.
        prompts = null;
        grammars = null;
    }
}

package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

/**
 * A prompt: one or more levels (prompt counts), each a list of prompt elements with its own
 * barge-in and timeout. Generated prompt classes (&lt;language&gt;.prompts.&lt;Name&gt;) fill the
 * levels in buildPrompt.
 */
public abstract class Prompt implements IRuntimePrompt
{
    /**
     * In generate, any order other than ORDER_RANDOM is handled as sequential.
     */
    public static final int ORDER_SEQUENTIAL = 1;
    public static final int ORDER_RANDOM = 2;

    protected SCESession mySession;

    private int order = ORDER_SEQUENTIAL;
    private String barginType;
    private boolean formPrompt;

    // Levels by count, in ascending order
    private TreeMap<Integer, Level> levels = new TreeMap<Integer, Level>();

    private static class Level
    {
        ArrayList<PromptElement> elements = new ArrayList<PromptElement>();
        /**
         * A level starts with barge-in on and timeout -1, the platform default.
         */
        boolean bargin = true;
        int timeout = -1;
    }

    /**
     * Elements added before this call kept the session current at that time, so each one is given
     * the new session.
     */
    public void setSession(SCESession session)
    {
        this.mySession = session;
        for (Level level : levels.values())
        {
            for (PromptElement element : level.elements)
            {
                element.setSession(session);
            }
        }
    }

    public abstract void buildPrompt();

    public void updatePrompt(SCESession session)
    {
    }

    /**
     * Generates the prompt: a random prompt plays one of its levels chosen at random, a form
     * prompt plays its first level once, any other prompt gives every level with its count.
     */
    public void generate(IOutputGenerator generator)
    {
        // A prompt with no levels writes nothing, even when its order is random.
        if (levels.isEmpty())
            return;

        if (order == ORDER_RANDOM)
        {
            // The generator writes the random choice, so the per-level loop below is skipped.
            generator.promptRandomize(this);
            return;
        }

        // A form prompt plays only its lowest count. Levels {1, 3} give just level 1.
        Collection<Integer> counts = formPrompt ? Collections.singleton(levels.firstKey()) : levels.keySet();
        // True for a form prompt, or for one level numbered 1. A single level 2, or levels {1, 2},
        // give false.
        boolean isSingle = formPrompt || (levels.size() == 1 && levels.firstKey().intValue() == 1);
        for (Integer count : counts)
        {
            generator.promptBegin(this, count.intValue(), isSingle);
            generator.promptMiddle(this, count.intValue(), isSingle, false);
            generator.promptEnd(this, count.intValue(), isSingle);
        }
    }

    /**
     * Adds an element to the given level (count), creating the level when needed.
     */
    protected void addElement(int count, PromptElement element)
    {
        // The element gets the session current now, which may be null before setSession.
        // setSession later updates it.
        element.setSession(mySession);
        getLevel(count).elements.add(element);
    }

    /**
     * Sets barge-in and timeout (milliseconds, -1 for the platform default) of a level.
     */
    protected void setLevelProperties(int count, boolean bargin, int timeout)
    {
        Level level = getLevel(count);
        level.bargin = bargin;
        level.timeout = timeout;
    }

    private Level getLevel(int count)
    {
        Level level = levels.get(count);
        if (level == null)
        {
            level = new Level();
            levels.put(count, level);
        }
        return level;
    }

    public Collection<Integer> getLevelNumbers()
    {
        // A copy in ascending order. Changing it does not change the levels.
        return new ArrayList<Integer>(levels.keySet());
    }

    /**
     * The elements of the given level; empty when the prompt has no such level.
     */
    public ArrayList<PromptElement> getElements(int count)
    {
        Level level = levels.get(count);
        // An existing level's list is live. The empty list for a missing level is new, so adding
        // to it creates no level.
        return level != null ? level.elements : new ArrayList<PromptElement>();
    }

    public int getNumLevels()
    {
        return levels.size();
    }

    public boolean isBargin(int count)
    {
        Level level = levels.get(count);
        // A missing level reports barge-in on and timeout -1, the same defaults a new level gets.
        return level == null || level.bargin;
    }

    public int getTimeout(int count)
    {
        Level level = levels.get(count);
        return level != null ? level.timeout : -1;
    }

    /**
     * The name of the prompt (its class name); a random prompt keeps its choice in a variable of
     * this name.
     */
    public String getName()
    {
        // The simple class name leaves out the package. The same prompt name under two languages
        // gives the same name and so the same variable.
        return getClass().getSimpleName();
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getBarginType()
    {
        return barginType;
    }

    public void setBarginType(String barginType)
    {
        this.barginType = barginType;
    }

    public void setFormPrompt(boolean formPrompt)
    {
        this.formPrompt = formPrompt;
    }
}

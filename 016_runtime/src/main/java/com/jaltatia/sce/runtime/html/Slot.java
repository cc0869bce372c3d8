package com.jaltatia.sce.runtime.html;

import java.util.ArrayList;

/**
 * A grammar slot (rule) shown in HTML mode, with the utterances the caller may pick.
 */
public class Slot
{
    public String name;

    /**
     * The utterances in the order they were added.
     */
    public ArrayList<UtterInfo> utternaces = new ArrayList<UtterInfo>();
}

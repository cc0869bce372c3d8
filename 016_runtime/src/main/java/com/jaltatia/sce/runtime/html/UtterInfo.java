package com.jaltatia.sce.runtime.html;

/**
 * One utterance of a grammar slot in HTML mode: the words, its semantic tag and input mode.
 */
public class UtterInfo
{
    public String utterance;

    public String tag;

    public String mode;
}

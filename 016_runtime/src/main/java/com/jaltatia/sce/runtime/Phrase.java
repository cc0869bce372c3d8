package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PhraseFinder;
import com.jaltatia.sce.runtime.internal.PhrasesetFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.net.URL;

/**
 * A Phrase corresponds to a single SCE prompt.  It is the parent
 * class for standalone prompts and phraseset prompts
 */
public class Phrase implements IGenerator, Cloneable
{
    public enum Type { STANDALONE, PHRASESET_PHRASE, MMF };

    // Enables the check that a phrase is never generated with a different session.
    static final boolean ENABLE_SANITY_CHECKS = true;

    // The base filename (without path or language or extension)
    private String     fileName;

    // The text for this phrase (to go along with the audio)
    private String    text;

    // Whether this is a standalone phrase or part of a phraseset
    private Type type = Type.STANDALONE;

    /** The current session, should be set by the module creator. */
    protected SCESession mySession;

    /**
     * Generates the phrase.
     *
     * @param generator The output generator.
     */
    public final void generate(IOutputGenerator generator)
    {
        // The first generate call binds the phrase to the generator's session, and later calls
        // must use that same session; a clone starts unbound.
        if(ENABLE_SANITY_CHECKS) {
            if((mySession != null) && (mySession != generator.getMySession())) {
                throw new IllegalStateException("Sanity check failure!  Session " +
                    "should be the same as the output generator session.");
            }
        }
        // Binding here is what lets getURL resolve language and file URLs, so getURL before any
        // generate (or explicit binding) dereferences a null session.
        mySession = generator.getMySession();

        // Begin and end are emitted back to back; the generator builds the phrase output from the
        // phrase itself.
        generator.phraseBegin(this);
        generator.phraseEnd(this);
    }

    /**
     * Generates the phrase as a media element.
     *
     * @param generator The output generator.
     */
    public final void generateAsMedia(IOutputGenerator generator)
    {
        // Same session rule as generate.
        if(ENABLE_SANITY_CHECKS) {
            if((mySession != null) && (mySession != generator.getMySession())) {
                throw new IllegalStateException("Sanity check failure!  Session " +
                    "should be the same as the output generator session.");
            }
        }
        mySession = generator.getMySession();

        // Identical to generate except that the media begin and end callbacks are used.
        generator.audioMediaPhraseBegin(this);
        generator.audioMediaPhraseEnd(this);
    }

    /**
     * Returns the URL for this phrase
     *
     * @return The url of this phrase
     */
    public String getURL()
    {
        String fileName;

        // Standalone phrases and phraseset phrases resolve their file names through different
        // finders, both keyed by the session's current language.
        if(type == Type.STANDALONE)
            fileName = PhraseFinder.getPhraseFinder(mySession.getCurrentLanguage()).
                resolveResourceName(getFileName());
        else
            fileName = PhrasesetFinder.getPhrasesetFinder(mySession.getCurrentLanguage()).
                resolveResourceName(getFileName());

        // The resolved resource name becomes a URL relative to the session.
        URL phraseUrl = mySession.getFileURL(fileName);

        return phraseUrl.toString();
    }

    /**
     * Returns the text for this phrase.
     *
     * @return null if for this implementation there is no text.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Sets the file name.
     * <p>
     * Should only be called from within generated code.
     *
     * @param fileName The file name.
     */
    public final void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Sets the text property
     * <p>
     * Should only be called from within generated code.
     *
     * @param text This phrase content.
     */
    public final void setText(String text)
    {
        this.text = text;
    }

    /**
     * Sets the type for this phrase
     */
    public final void setType(Type newType)
    {
        this.type = newType;
    }

    /**
     * Returns the type for this phrase
     */
    public final Type getType()
    {
        return type;
    }

    /**
     * Returns the standard file name.
     * <p>
     * Should only be called from within generated code.
     *
     * @return null if for this implementation there is no text.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Returns the current session. This should be used by the generator interface 
     * implementations only.
     */
    public SCESession getMySession()
    {
        return mySession;
    }
    
    /*
     * Returns a clone of this object.  This really should only be called
     * by the PhraseMap for internal purposes.
     *
     * @see java.lang.Object#clone()
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // A shallow copy shares fileName, text and type, which are immutable or enum values, but
        // must not inherit the session, or the sanity check would reject it in another session.
        Phrase clone = (Phrase)super.clone();
        // PhraseMap hands out clones so that each session binds its own copy and the stored
        // template stays unbound.
        clone.mySession = null;
        return clone;
    }
}

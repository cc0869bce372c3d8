package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.HashMap;

/**
 * A Phraseset allows you to define a set of output prompts.
 * This is primarily used by the Locale Bundle.
 */
public abstract class Phraseset
{
    private SCESession mySession;
    
    /**
     * Return the requested phrase object
     * 
     * @param id    The phrase id.
     * @return  The phrase object.
     */
    public abstract Phrase getPhrase(String id);
    
    /**
     * Internal use only.  Looks up a copy of the phrase in the map
     * and passes it through {@link #hookGetPhrase(String, Phrase)}.
     */
    protected final Phrase getPhrase(PhraseMap phrases, String id)
    {
        // PhraseMap returns a clone, or null for an unknown id, and the hook receives that null
        // unchanged.
        Phrase phrase = phrases.get(id);
        return hookGetPhrase(id,phrase);
    }

    /**
     * Used by code-generation for locale bundles.  This hook allows
     * localization and language filters to make modifications to
     * Phrase objects before they are played.
     */
    @SuppressWarnings("unused")
    public Phrase hookGetPhrase(String id, Phrase phrase)
    {
        // By default the phrase passes through unchanged; overrides may replace or modify it.
        return phrase;
    }
    
    /** 
     * returns the current session. This should be used by the generator interface 
     * implementations only.
     */
    public SCESession getMySession() { return mySession; }
    
    /** sets the current session */
    void setMySession(SCESession value) { mySession= value; }
    
    // ---------------------------------------------------
    //    Functions needed for initializing the phraseset
    // ---------------------------------------------------  
    
    /**
     * A phrase map is an internal class used by generated phrasesets.
     */
     protected static final class PhraseMap extends HashMap<String,Phrase>
     {
         /**
          * Fixed so that serialized maps stay compatible across builds of this class.
          */
         private static final long serialVersionUID = -4140923254757768612L;
     
         public PhraseMap(int initialCapacity)
         {
             super(initialCapacity);
         }
    
         /**
          * Returns a clone of the phrase object.
          */
         @Override
        public Phrase get(Object key)
         {
             Phrase phrase = null;
    
             // Clones are session-free copies, so the stored template is never bound to a session.
             Phrase tmp = super.get(key);
             if(tmp != null)
             {
                 try 
                 {
                     // Phrase overrides clone, so within this class the exception is not expected.
                     phrase = (Phrase) tmp.clone();
                 } 
                 catch (CloneNotSupportedException e) 
                 {
                     throw new SCERuntimeException("Error creating cloned Phrase object", e);
                 }
             }
    
             return phrase;
         }
     }
     
     protected static void addLocalPhrase(PhraseMap map, String id, String fileName, String text)
     {
         Phrase phrase = new Phrase();
         addPhraseToMap(map, phrase, id, fileName, text);
     }
     
     protected static void addExternalPhrase(PhraseMap map, String contextParamName, String id, String fileName, String text)
     {
         Phrase phrase = new ExternalPhrasesetPhrase(contextParamName);
         addPhraseToMap(map, phrase, id, fileName, text);
     }
     
     /**
      * Every phrase added to a phraseset gets the PHRASESET_PHRASE type, so getURL resolves it
      * through the phraseset finder.
      */
     private static void addPhraseToMap(PhraseMap map, Phrase phrase, String id, String fileName, String text)
     {
         phrase.setText(text);
         phrase.setFileName(fileName);
         phrase.setType(Phrase.Type.PHRASESET_PHRASE);
    
         // A duplicate id replaces the earlier phrase.
         map.put(id, phrase);
     }
}

/*
 * Turns a prompt element whose value names a session variable into playable Phrase objects.
 * getPhrase reads that variable's string value and, by varType, loads it as a "phraseset:id" pair,
 * loads it as a standalone phrase, or wraps it as an external audio URL. It then gives the phrase
 * this element's session and may replace its text from backupText or from the variable named by
 * backupVar. getPhrases calls getPhrase once per item when the variable is a collection, advancing
 * the collection cursors before each call. The inherited mySession must be set before either
 * method runs.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PhraseFinder;
import com.jaltatia.sce.runtime.internal.PhrasesetFinder;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.StringTokenizer;

public class PhraseVariableElement extends PromptElement {
    
    /**
     * DTMF_TONES has no case in getPhrase, so it reaches the default branch and throws.
     */
    public enum Type {  
        PHRASESET_PHRASE , 
        PHRASE , 
        AUDIO_URL,
        DTMF_TONES
    }
    
    
    // Without an isMedia argument the element is not rendered as media.
    public PhraseVariableElement(String value,Type varType) {
        // With null backupText and backupVar, the resolved phrase keeps the text it was loaded
        // with.
        this(value,varType,null,null,false);
    }
    
    public PhraseVariableElement(String value,Type varType,boolean isMedia) {
        this(value,varType,null,null,isMedia);
    }
    
    public PhraseVariableElement(String value,Type varType,String backupText,String backupvar) {
        super(VARIABLE_PHRASE, value);
        this.varType = varType;
        this.backupText = backupText;
        this.backupVar = backupvar;
    }
    
    public PhraseVariableElement(String value,Type varType,String backupText,String backupvar,boolean isMedia) {
        super(VARIABLE_PHRASE, value,isMedia);
        this.varType = varType;
        this.backupText = backupText;
        this.backupVar = backupvar;
    }
    
    public String getBackupText() {
        return backupText;
    }
    public void setBackupText(String backupText) {
        this.backupText = backupText;
    }
    public String getBackupVar() {
        return backupVar;
    }
    public void setBackupVar(String backupVar) {
        this.backupVar = backupVar;
    }
    public Type getVarType() {
        return varType;
    }
    public void setVarType(Type varType) {
        this.varType = varType;
    }

    private Type varType;
    private String backupText;
    private String backupVar;
    
    @Override
    public Phrase getPhrase()
    {
        // The element's value is the variable name; a missing field throws rather than returning
        // null.
        VariableName varName = new VariableName(getValue());
        IVariableField variableField = mySession.getVariableField(varName);
        if (variableField == null){
            // Throw not found exception if the variable doesn't exist.
            throw new SCERuntimeException("Unable to get session variable: " + getValue());
        }
        // How this string is read depends on varType: a "phraseset:id" pair, a phrase name or an
        // audio URL.
        String phraseName = variableField.getStringValue();

        Phrase phrase = null;
        
        switch(getVarType())
        {
        	case PHRASESET_PHRASE:
	        {
	            //TODO Cache phrasesets in the session
	            StringTokenizer st = new StringTokenizer(phraseName, ":");
	            // The identifier must split on ':' into exactly two tokens: "greetings:hello"
	            // gives phraseset "greetings" and id "hello", while "a" or "a:b:c" throw;
	            // StringTokenizer skips empty tokens, so "a::b" still counts as two.
	            if(st.countTokens() != 2)
	            {
	                throw new SCERuntimeException("Illegal phraseset phrase identifier: " + phraseName);
	            }
	            
	            Phraseset phraseset = PhrasesetFinder.load(st.nextToken(), mySession.getCurrentLanguage());
	            if(phraseset == null)
	            {
	                throw new SCERuntimeException("Unable to load phraseset: " + phraseName);
	            }
	            
	            // The session is set before the lookup so that a hookGetPhrase override can
	            // already use it.
	            phraseset.setMySession(mySession);
	            phrase = phraseset.getPhrase(st.nextToken());
        	}
            
            break;
        case PHRASE:
            phrase = PhraseFinder.load(phraseName,mySession.getCurrentLanguage());
            break;
        case AUDIO_URL:
           phrase = new ExternalPhrase(phraseName);
           // Set explicitly because a new Phrase defaults to STANDALONE.
           phrase.setType(Phrase.Type.PHRASESET_PHRASE);
           break;
        default:
           throw new SCERuntimeException("Illegal variable type for PhraseVariable: "+getVarType());
        }
        
        // Reached when a PHRASE load fails or the phraseset has no phrase with that id.
        if(phrase == null)
        {
            throw new SCERuntimeException("Unable to load phrase: " + phraseName);
        }
        
        // This overwrites any session without checking it; Phrase.generate later throws if the
        // output generator's session differs.
        phrase.mySession = mySession;
        // Non-empty backupText wins over backupVar, and empty strings count as absent. A missing
        // backup variable leaves the phrase text unchanged, whereas a missing main variable
        // throws.
        if (getBackupText() != null && getBackupText().length() != 0){
                phrase.setText(getBackupText());
        }else if(getBackupVar() != null && getBackupVar().length() != 0){
                varName = new VariableName(getBackupVar());
                variableField = mySession.getVariableField(varName);
                if (variableField != null){
                    phrase.setText(variableField.getStringValue());
                }
        }
        return phrase;
    }
    
	public Phrase[] getPhrases() {
        VariableName varNameForValue = new VariableName(getValue());
        // The base variable, not a field, is fetched so the code can test whether the whole
        // variable is a collection.
        IVariable variable = mySession.getVariable(varNameForValue.getVarName());
        if (variable == null){
            // Throw not found exception if the variable doesn't exist.
            throw new SCERuntimeException("Unable to get session variable: " + getValue());
        }

	    Phrase[] phrases = null;
	    if (variable.isCollection()){
	        ICollection c = variable.getCollection();
	        ICollection c2 = null;
	        int size = c.size();
	        // Get the clip collection
	        if (getBackupVar() != null){
	            VariableName varNameForClip = new VariableName(getBackupVar());
	            IVariable clipvariable = mySession.getVariable(varNameForClip.getVarName());
	            // A backup variable that does not exist is ignored and c2 stays null. One that
	            // exists must also be a collection of the same size: a main size of 3 with a
	            // backup size of 2 throws.
	            if (clipvariable != null && (clipvariable.isCollection() == false || (c2=clipvariable.getCollection()).size() != size)){
	                throw new SCERuntimeException("Incompatible collection variables are used for the Phrase Variable and the backup text variable. The variables must both be collections with the same size in order to use with a collection.");
	            }
	        }
	        
	        phrases = new Phrase[size];
	        // If both names yield the same collection object, it is advanced only once per item;
	        // calling next on it twice would skip every other item.
	        boolean areTheyDifferent = (c != c2);
	        
	        int index = 0;
	        // Resetting starts the walk at the first item whatever position an earlier walk left.
	        c.reset();
	        if (c2 != null && areTheyDifferent) c2.reset();
	        while(c.hasMore()) {
	            c.next();
                if (c2 != null && areTheyDifferent)	c2.next();
                // Each getPhrase call re-reads the variable fields after the cursors move; the
                // array assumes hasMore yields exactly size items.
                phrases[index++] = getPhrase();
	        }
	        
	    }else{
	        // A scalar variable gives a one-element array.
	        phrases = new Phrase[]{getPhrase()};
	    }
        
        return phrases;
    }

}

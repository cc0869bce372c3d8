package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

/**
 * Callback set that turns document elements into output; calls in Begin and End pairs must be
 * matched and nested in order.
 */
public interface IOutputGenerator {

    /**
     * How a variable value is given out: as it is (NONE, ENCRYPT), or for logging, with the values
     * of private fields replaced (LOG).
     */
    public enum PrivacyKind {
        NONE,
        LOG,
        ENCRYPT
    }

		/**
     * returns the current session
     */
    public SCESession getMySession();

    /**
     * Sends a page composed of AppDocument elements to the client
     */

    public void send(AppDocument outPageElem);

    /**
     * returns the current variable value
     */
    public String getVariable(String varName);

    /**
     * Returns the value of the named variable for reporting, with privacy settings applied.
     */
    public String getVariableWithPrivacy(String colValue) ;

    /**
     * Resets the output. To be called when a servlet redirect is being performed.
     */

    public void reset();

    /* Abstract methods for top level elements */

    public void begin(AppDocument appDocument);

    public void end(AppDocument appDocument);

    /**
     * Sets the response content type.
     */

    public void setContentType(HttpServletResponse response);

    /* Abstract methods for grammar specific elements */

    /**
     * Abstract method for form specific element
     */
    public void formBegin(Form form);

    public void formEnd(Form form);

    /**
     * Abstract method for mixed initiative form
     */
    public void mixedInitiativeFormBegin(MixedInitiativeForm form);

    public void mixedInitiativeFormEnd(MixedInitiativeForm form);

    /* Abstract methods for form-children elements */

    /**
     * Abstract method for menu
     */
    public void menuBegin(Menu menuElem, Collection prompts, Collection choices);

    public void menuEnd(Menu menuElem, Collection choices);

    /**
     * Abstract method for link
     */
    public void linkBegin(Link linkElem);

    public void linkEnd(Link linkElem);

    /**
     * Abstract method for link-post
     */

    public void linkPostBegin(Link linkElem);

    public void linkPostEnd(Link linkElem);

    /**
     * Abstract method for choice, child of menu
     */

    public void choiceBegin(Choice choiceElem);

    public void choiceEnd(Choice choiceElem);

    /**
     * Abstract method for field
     */
    public void fieldBegin(Field fieldElem, Collection prompts);

    public void fieldEnd(Field fieldElem);

    /**
     * Abstract method for grammar
     */
    public void grammarBegin(Grammar dictElem);

    public void grammarEnd(Grammar dictElem);

    /**
     * Abstract method for dynamic grammar
     */
    public void dynamicGrammarBegin(DynamicGrammar dictElem);

    public void dynamicGrammarEnd(DynamicGrammar dictElem);

    /* Abstract methods for prompt-children */

    /**
     * Abstract method for phrase child of audio
     */

    public void audioMediaPhraseBegin(Phrase phrase);

    public void audioMediaPhraseEnd(Phrase phrase);

    /**
     * Abstract method for phrase child of prompt
     */

    public void phraseBegin(Phrase phrase);

    public void phraseEnd(Phrase phrase);

    /**
     * Abstract method for goto element.
     */

    public void gotoBegin(Goto gotoElem);

    public void gotoEnd(Goto gotoElem);

    /**
     * Abstract method for prompt
     */
    public void promptBegin(IRuntimePrompt promptElem, int i, boolean lastElem);

    /**
     * Overload that also passes the total prompt count and whether this is the last prompt for a
     * property.
     */
    public void promptBegin(IRuntimePrompt promptElem, int i, boolean lastElem, int totalCount, boolean lastPromptOnGivenProperty);

    public void promptMiddle(IRuntimePrompt promptElem, int i, boolean lastElem, boolean isComplexPrompt);
    
    public void promptRandomize(IRuntimePrompt promptElem);

    public void promptEnd(IRuntimePrompt promptElem, int i, boolean lastElem);

    public void rootBegin(Root rootElem);

    public void rootEnd(Root rootElem);

    /* Methods for element with name | value attributes */

    /**
     * Abstract method for property
     */

    public void propertyBegin(Property propertyElem);

    public void propertyEnd(Property propertyElem);

    /**
     * Abstract method for block
     */
    public void blockBegin();

    public void blockEnd();

    /**
     * Abstract method for disconnect
     */

    public void disconnectBegin(Disconnect disconnectElem, Collection events);

    public void disconnectEnd(Disconnect disconnectElem);

    /**
     * Abstract method for submit
     */

    public void submitBegin(Submit submitElem, Collection names);

    public void submitEnd(Submit submitElem);
    
    /**
     * Abstract method for platform object
     */

    public void platformObjectBegin(PlatformObject object, Collection shadowVars);

    public void platformObjectEnd(PlatformObject object);
    
    /**
     * Abstract method for record
     */

    public void recordBegin(Record recordElem, Collection names);

    public void recordEnd(Record recordElem);

    public void transferBegin(Transfer transferElem, Collection grammars);

    public void transferEnd(Transfer transferElem);

    /**
     * Abstract method for event
     */

    public void eventBegin(Event eventElem, int i, boolean lastElem);

    public void eventMiddle(Event eventElem);

    public void eventEnd(Event eventElem);

    /**
     * Abstract method for program errors
     */
    public void programmErrorBegin(String type, Throwable error);

    public void programmErrorEnd(String type, Throwable error);

    /**
     * Abstract method for return
     */

    public void completeBegin(Return returnElem, boolean nameListExists, Collection nameList);

    public void completeEnd(Return returnElem, boolean nameListExists);

    /**
     * Abstract method for throw
     */

    public void throwBegin(Throw throwElem);

    public void throwEnd(Throw throwElem);

    /**
     * Abstract method for Invoke
     */

    public void invocationBegin(Invoke invocationElem, Collection inputParams, Collection outputParams);

    public void invocationEnd(Invoke invocationElem);

    /**
     * Abstract method for Entry
     */

    public void entryBegin(Entry entryElem, boolean nameListExists);

    public void entryEnd(Entry entryElem, boolean nameListExists);

    /**
     * Abstract method for returnError
     */

    public void returnErrorBegin(ReturnError returnErrorElem, Throw throwElem,
            boolean logOccurred, boolean countOccurred);

    public void returnErrorEnd(ReturnError returnErrorElem, Throw throwElem,
            boolean logOccurred, boolean countOccurred);

    /**
     * Abstract method for ExitAction
     */
    public void exitActionBegin(ExitAction entryElem, boolean nameListExists);

    public void exitActionEnd(ExitAction entryElem, boolean nameListExists);

    /**
     * Abstract method for CaptureExpression
     */
    public void captureExpressionBegin(CaptureExpression captureExpElem);

    public void captureExpressionEnd(CaptureExpression captureExpElem);

    /**
     * Abstract method for handler
     */
    public void handlerBegin(Handler handlerElem);

    public void handlerEnd(Handler handlerElem);

    /**
     * Abstract method for transferonerror
     */
    public void transferOnErrorBegin(TransferOnError transferOnErrElem,
            Collection names, boolean isNamelistNull);

    public void transferOnErrorEnd(TransferOnError transferOnErrElem,
            boolean isNamelistNull);
    /**
     * Abstract methods for media elements
     */
    
    public void mediaPageBegin(MediaPage mediaPagElem);
    
    public void mediaPageEnd(MediaPage mediaPageElem);
    
    public void mediaRegionBegin(MediaRegion mediaRegion);
    
    public void mediaBegin(MediaInfo mediaInfo);
    
    public void mediaParBegin(MediaPar mediaPar);
    
    public void mediaParEnd(MediaPar mediaPar);
    
    public void mediaSeqBegin(MediaSeq mediaSeq);
    
    public void mediaSeqEnd(MediaSeq mediaSeq);

    public void SMILLinkBegin(SMILLink smilLink);
    
    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock);
    
    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock);
    
    public void mediaTextBegin(MediaText mediaText);
    
    public void coordinationParBegin(CoordinationPar coordPar);
    
    public void coordinationParEnd(CoordinationPar coordPar);
    
    public void coordinationSeqBegin(CoordinationSeq coordSeq);
    
    public void coordinationSeqEnd(CoordinationSeq coordSeq);

}

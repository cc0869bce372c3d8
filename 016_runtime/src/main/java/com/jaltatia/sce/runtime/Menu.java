package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Class Menu - an application document that does contain a menu
 * containing speech/dtmf targets. This object can only be extended to provide
 * data for phrases, choices & properties.
 *
 */
public class Menu extends AppDocument {
    private String accept = null;
    private boolean recordUtterance,collectMark;
    // where the recognizer looks (SCERT.RECTARG_*_GEN), for message applications
    private String recognitionTarget;
    public Menu() {
        this.setRecordUtterance(false);
        this.setCollectMark(false);
    }
    
    /**
     * Gets a collection of tracking items
     * */
    public java.util.Collection getTrackingActions(
        com.jaltatia.sce.runtimecommon.SCESession mySession) {
        return null;
    }
    
    /**
     * Overwrite to provide a collection with the appropriate Prompts for the
     * menu.
     */
    public java.util.Collection getPrompts(
        com.jaltatia.sce.runtimecommon.SCESession mySession) {
        return null;
    }

    /**
     * Overwrite to provide a collection with the appropriate Choices for the
     * menu.
     */
    public Collection getChoices(SCESession mySession) {
        return null;
    }

    /**
     * Overwrite to update the Choices before they are generated.
     */
    public void updateChoices(Collection choices, SCESession mySession) {
    }
    
    /**
     * Overwrite to update the Prompts before they are generated.
     */
    public void updatePrompts(Collection prompts, SCESession mySession) {
    }

    /**
     * Handle Menu request. Delegate to class that extends AppDocument for data
     * retrieval. Load Choices and Prompts and call menuBegin() on the
     * appropriate generator.
     *
     * @param generator
     *            a <code>IOutputGenerator</code> value
     */
    void handleRequest(IOutputGenerator generator, SCESession mySession)
        throws ServletException, IOException {
        //  Pull data from app data class into Prompts and Choices objects
        ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
        
        /* Save runtimeproperty for recording utterance */
        mySession.setProperty("___sagerecordutterancenameinfo",this.getName());
       
        // Each prompt is loaded in the generator's session language, its own update runs and is
        // timed, and it is flagged as a menu prompt rather than a form prompt.
        Collection promptNames = getPrompts(mySession);
        if (promptNames != null) {
            Iterator iter = promptNames.iterator();
            while (iter.hasNext()) {
                IRuntimePrompt prompt = PromptRefInfo.load(iter.next(), generator.getMySession());
                prompts.add(prompt);
                long start = System.currentTimeMillis();
                prompt.updatePrompt(mySession);
                long stop = System.currentTimeMillis();
                Performance.update("_jaltatia-update-prompt|Update Prompt", stop -
                                   start,
                                   mySession.getServlet().getServletName());
                // The cast assumes every IRuntimePrompt returned by PromptFinder is a Prompt.
                Prompt p = (Prompt)prompt;
                p.setFormPrompt(false);
            }
        }

        // update the prompts
        long start = System.currentTimeMillis();
        // The menu-level update runs after every prompt's own update, so it sees prompts that are
        // already updated.
        updatePrompts(prompts, mySession);
        long stop = System.currentTimeMillis();
        Performance.update("_jaltatia-update-prompt|Update Prompt", stop -
                           start,
                           mySession.getServlet().getServletName());
        
        // collect the choices
        Collection choices = getChoices(mySession);
        // A menu that provides no choices generates with an empty list.
        if (choices == null) {
            choices = new ArrayList<Object>();
        }
        if (choices != null) {
            // a web-nature menu lists MenuChoiceInputs: each becomes a choice of its name and next
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : choices) {
                MenuChoiceInput web = item instanceof MenuChoiceInput ? (MenuChoiceInput) item : null;
                list.add(web == null ? item : new Choice(web.getName(), null, true, "exact", web.getNext(), null, true));
            }
            choices = list;
            // Choice ids follow iteration order starting at 0, and each grammar is loaded before
            // updateChoices runs.
            int i = 0;
            Iterator iter = choices.iterator();
            while (iter.hasNext()) {
                Choice choice = (Choice)iter.next();
                choice.setId(i++);
                choice.loadGrammar(mySession);
            }
        }

        start = System.currentTimeMillis();
        updateChoices(choices, mySession);
        stop = System.currentTimeMillis();
        Performance.update("_jaltatia-update-choice|Update Choice", stop -
                           start,
                           mySession.getServlet().getServletName());
        
        // Output order is menu start, then properties, prompts, enabled choices, completed events,
        // then menu end. The generator relies on this nesting.
        generator.menuBegin(this, prompts, choices);

        // wave out properties if any
        Collection properties = getProperties(mySession);
        start = System.currentTimeMillis();
        updateProperties(properties, mySession);
        stop = System.currentTimeMillis();
        Performance.update("_jaltatia-update-props|Update Props", stop -
                           start,
                           mySession.getServlet().getServletName());
        
        if (properties != null) {
            Iterator iter = properties.iterator();
            while (iter.hasNext()) {
                Property property = (Property)iter.next();
                property.generate(generator);
            }
        }

        // wave out the prompts
        for (int i = 0; i < prompts.size(); i++) {
            Prompt prompt = (Prompt)prompts.get(i);
            prompt.generate(generator); 
        }

        // wave out the choices
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            if (choice.isEnabled())
                choice.generate(generator);
        }
        
        /* Event generation */
        Collection<Event> events = (Collection<Event>)mySession.getProperty(
                "dd.appdoc.completedevents");
        if (events != null) {
            // These are the root events stored in the session by OutputGenerator.generateRoot.
            // They are adjusted for the session before being written inside the menu.
            Event.updateForThresholdOne(events, generator.getMySession());
            for (Event event : events) {
                event.generate(generator);
            }
        }

        generator.menuEnd(this, choices);
        // The accept mode is cleared after output, so it has to be set again for each request.
        accept = null;
        
        // track items
        Collection trackingActions = getTrackingActions(mySession);
        if(trackingActions != null){
            Iterator iter1 = trackingActions.iterator();
            while(iter1.hasNext()){
                Object item = iter1.next();
                // Any tracking item that is not Trackable is reported through the session as a
                // runtime error.
                if(item instanceof Trackable){
                    Trackable trackable = (Trackable)item;
                    trackable.trackItems(mySession);
                } else{
                    mySession.throwRTException("Invalid Tracking item in Form " + 
                                               this.getClass().getName());
                }
            }
        }
        // Enabled choices are cleaned up, then the collection is cleared. A subclass must
        // therefore not hand back a shared collection it expects to keep.
        if(choices != null)
        {
            iter = choices.iterator();
            while(iter.hasNext()) {
                Choice choice = (Choice)iter.next();
                if(choice.isEnabled())
                   choice.cleanup();
            }
            choices.clear();
        }
        
        trackingActions = null;
    }

   /**
     * Set the 'accept' mode for the menu. Valid values are nothing or
     * none, approximate, exact. Approximate and exact only differ on DTMF
     * keypad input where exact acceptance requirs the caller to either
     * input a valid digit or hit the terminating character.
     *
     * @param accept a <code>String</code> value
     */
    public final void setAccept(String accept) {
        this.accept = accept;
    }

    /**
     * Get the menu accept mode
     *
     * @return a <code>String</code> value
     */
    public final String getAccept() {
        return accept;
    }
    
    /**
     * Get the unique list of columns for all enabled choices.
     *
     * @return list of unique column names
     */
    public final ArrayList<String> getColumns(Collection choices) {
        ArrayList<String> cols = new ArrayList<String>();
        // The map drops duplicate column names across choices. The order of the result follows
        // HashMap iteration, not choice order.
        HashMap<String, String> uniqueCols = new HashMap<String, String>();

        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            if (choice.isEnabled()) {
                Collection <String> names = choice.getUniqueColNames();
                for (String name : names)
                    uniqueCols.put(name, name);
            }
        }
       
        cols.addAll(uniqueCols.values());

        return cols;
    }

    /**
     * Get a list of the grammars from all the enabled choices.
     *
     * @return list of grammars
     */
    public final ArrayList<IRuntimeGrammar> getGrammars(Collection choices) {
        ArrayList<IRuntimeGrammar> grammars = new ArrayList<IRuntimeGrammar>();

        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            if (choice.isEnabled()) {
                // Grammars are added in choice order, and duplicates are kept.
                Collection<IRuntimeGrammar> choiceGrammars = choice.getGrammars();
                grammars.addAll(choiceGrammars);
            }
        }

        return grammars;
    }

    /**
     * Returns <code>true</code> if menu has recordUtterance property set.
     *
     * @return <code>true</code> if menu has recordUtterance property set.
     */
    public boolean isRecordUtterance() {
        return recordUtterance;
    }

    /**
     * Sets the recordUtterance property.
     *
     * @param recordUtterance recordUtterance property to set.
     */
    public void setRecordUtterance(boolean recordUtterance) {
        this.recordUtterance = recordUtterance;
    }

    public String getRecognitionTarget() {
        return recognitionTarget;
    }

    public void setRecognitionTarget(String recognitionTarget) {
        this.recognitionTarget = recognitionTarget;
    }

    /**
     * Returns <code>true</code> if collection of grammar mark is enabled.
     *
     * @return <code>true</code> if collection of grammar mark is enabled.
     */
    public boolean isCollectMark() {
        return collectMark;
    }

    /**
     * Sets property for collection of grammar marks.
     *
     * @param collectMark set to <code>true</code> to collect grammar marks.
     */
    public void setCollectMark(boolean collectMark) {
        this.collectMark = collectMark;
    }
}

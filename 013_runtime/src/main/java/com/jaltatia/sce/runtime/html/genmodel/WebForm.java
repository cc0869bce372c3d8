package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtime.Textset;
import com.jaltatia.sce.runtime.TextsetText;
import com.jaltatia.sce.runtime.internal.TextsetFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Basic POJO for containing model data for a single web form.
 * Provides appropriate levels of assessor methods to all all additonal
 * processor classes, interfaces and classes to modify and extend the 
 * model as needed.
 * 
 */
public class WebForm implements IForm 
{
    /**
     * Constant used in calls to setProperty(...) for defining the
     * graphic for the form.  example:  <graphic class='IMG'>..image..</graphic>
     */
    public final static String PROP_GRAPHIC = "graphic";

    /**
     * Constant used in calls to setProperty(...) for defining the
     * title message text.  
     * example:  <title messagestyle="style-name">title message text</title message>
     */
    public final static String PROP_TITLE_MSG = "title message";

    /**
     * Constant used in calls to setProperty(...) for defining the
     * style for the graphic element.  
     * example:  <graphic class='graphicstyle-name'> 
     */
    public final static String PROP_GRAPHIC_STYLE = "graphicstyle";

    /**
     * Constant used in calls to setProperty(...) for defining the
     * style for the title message element.  
     * example:  <title messagestyle="style-name">
     */
    public final static String PROP_TITLE_MSG_STYLE = "title messagestyle";


    /**
     * Language to use with all string processing
     */
    public String languageCode = null;

    private HashMap<String, Object> properties = new HashMap<String, Object>();
    private List<IElement> elements = new ArrayList<IElement>();

    /**
     * Adds a model input element to the form
     * 
     * @param element A WebForm element type
     */
    public void addElement(final IElement element)
    {
        elements.add(element);
    }


    /**
     * Returns an array of all model elements to be processed
     * 
     * @return Array items of type 
     */
    public IElement[] getElements()
    {
        // This returns a new array, so changing it does not change the form's element list.
        return elements.toArray(new IElement[0]);
    }


    /**
     * Sets a named property to a value by this object.   
     * 
     * @param name key
     * @param value value
     */
    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    /**
     * Returns a property value for the given name
     * 
     * @param name of the property
     * @return property value
     */
    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    /*
     * Given an element name and a default label, returns the
     * translation from a textset (which the default label represents)
     * @param name
     * @param session Runtime session
     * @param defaultLabel 
     * @return
     */
    public String getL18nLabel(final String name, final SCESession session, final String defaultLabel)
    {
        TextsetText label = null;
        // The name argument is ignored, and the default label is taken as the "textset:label" key
        // to translate.
        label = getLabelText(session, defaultLabel);
        return label.getText();
    }

    /**
     * Gets a Textset text from the textset name
     * 
     * @param mySession
     * @param tsetName
     * @return
     */
    public TextsetText getLabelText( SCESession mySession,  String tsetName)
    {
        //  could be of the form tset:label
        TextsetText textsetText;

        // The lookup uses the session's language, not languageCode.
        String language = mySession.getCurrentLanguage();

        // tsetName must hold a colon; a missing label token makes nextToken() throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(tsetName,":");
        Textset tset = TextsetFinder.load(st.nextToken(), language);
        tset.setMySession(mySession);
        textsetText=tset.getTextsetText(st.nextToken());

        return textsetText;
    }


}

package com.jaltatia.sce.runtime;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.internal.PhraseFinder;
import com.jaltatia.sce.runtime.internal.PhrasesetFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Represents one part of a prompt
 */
public class PromptElement
{
    public static final int TEXT = 1;
    public static final int PHRASE = 2;
    public static final int VARIABLE_TEXT = 3;
    public static final int VARIABLE_AUDIO = 4;
    public static final int XML_TAG_BEGIN = 5;
    public static final int XML_TAG_END = 6;
    public static final int XML_TAG_FULL = 7;
    public static final int EXPRESSION = 8;
    public static final int PHRASESET = 9;
    public static final int VARIABLE_PHRASE = 10;
    public static final int MEDIA = 11;
    public static final int CONSTANT_AUDIO = 12;
    
    // One of the type constants above
    private int  type;
    private boolean enabled;
    protected SCESession mySession;

    // Contents of the element
    private String value;
    private Format formats;
    private RenderHint hint;
    private boolean isWaveFile;
    
    //isMedia flag is used to indicate that this prompt element needs 
    //to be rendered as media element
    private boolean asMedia; 

    // Label and input type of a web element of a web application
    private String label;
    private String webElemType;
    
    
    public PromptElement(int type, String value){
        this(type,value,null,null,false);
    }
    
    public PromptElement(int type, String value, boolean isMedia){
        this(type,value,null,null,isMedia);
    }
    
    public PromptElement(int type, String value, Format formats) {
        this(type, value, formats,null,false);
    }
    
    public PromptElement(int type, String value, Format formats,boolean isMedia) {
        this(type, value, formats,null,isMedia);
    }
    
    /**
     * This constructor never renders as media.
     */
    public PromptElement(int type, String value, Format formats,RenderHint hint) {
        this.type    = type;
        this.value   = value;
        this.formats = formats;
        this.hint	 = hint;
        this.enabled = true;
        this.isWaveFile = false;
        this.asMedia = false;
    }
    
    public PromptElement(int type, String value, Format formats,RenderHint hint,boolean asMedia) {
        this.type    = type;
        this.value   = value;
        this.formats = formats;
        this.hint	 = hint;
        this.enabled = true;
        this.isWaveFile = false;
        this.asMedia = asMedia;
    }
    
    /**
     * Is this PromptElement enabled?
     * @return true is enabled.
     */
    public boolean isEnabled() {
		return enabled;
	}

    /**
     * Enable / disable this PromptElement
     * @param enabled set true to enable
     */
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

    /**
     * The type of this object
     */
    public int getType()
    {
        return type;
    }

    /**
     * called by generated code, not intended for use by developers
     */
    protected void setSession(SCESession session)
    {
        this.mySession = session;
    }

    /**
     * If this PromptElement is a phrase or phraseset it
     * will return the phrase, otherwise it returns null.
     *
     * @return A Phrase or null
     */
    public Phrase getPhrase()
    {
        Phrase phrase = null;

        if(type == PHRASE)
        {
            phrase = PhraseFinder.load(value, mySession.getCurrentLanguage());
        }

        if(type == PHRASESET)
        {
            // Unlike PhraseVariableElement, a value with no colon throws NoSuchElementException
            // here, and an unknown phraseset gives a null pointer.
            StringTokenizer st = new StringTokenizer(value, ":");

            Phraseset phraseset = PhrasesetFinder.load(st.nextToken(), mySession.getCurrentLanguage());
            phraseset.setMySession(mySession);
            phrase = phraseset.getPhrase(st.nextToken());
        }

        if(phrase != null)
        {
            // A phrase already bound to another session is rejected, even though the clones from
            // PhraseMap arrive unbound.
            if(phrase.mySession != null && phrase.mySession != mySession)
            {
                throw new IllegalStateException("Sanity check failure--sessions do not match!");
            }

            phrase.mySession = mySession;
        }

        return phrase;
    }

    /**
     * If this PromptElement is text it returns a string
     * of the element otherwise null.
     *
     * @return A String or null.
     */
    public String getText() {
        switch (type) {
        case TEXT:
        case XML_TAG_BEGIN:
        case XML_TAG_END:
        case XML_TAG_FULL:
            return value;
        }
        return null;
    }

    // True if the file name has the given extension after its last dot.
    private static boolean checkExt( String fileName, String ext)
    {
		// Matching is case sensitive: "a.TXT" fails for "txt", and a name ending in a dot yields
		// an empty extension.
		int i= fileName.lastIndexOf('.');
		if ( i != -1) {
			String fileExt= fileName.substring(i + 1);
			return fileExt.equals(ext);
		}

		return false;
    }
    
    /**
     * Returns formatted text for this PromptElement, will return null if this is not text
     * @return formatted text a string or null
     */
	public String getFormattedVariableText()
    {
		if (type != VARIABLE_TEXT)
		    return null;

		VariableName varName = new VariableName(value);
		IVariableField variableField = mySession.getVariableField(varName);

        if(variableField == null) {
            mySession.throwRTException("Variable " + value + " does not exist");
        }

		String varValue = variableField.getStringValue();
        if(varValue == null)
        {
        	varValue = "";
        }

        // The "__DD_NULL" marker value is spoken as empty text, like a null.
        if(varValue.equals("__DD_NULL")) {
            varValue = "";
        }
        if (formats != null)
        {
			// A Format without a "format" key gives a null pointer here.
			String fmt = formats.get("format");

			if (fmt.equals("filename"))
            {
				// A .txt value is a temp file whose lines are joined without separators, so "a\nb"
				// becomes "ab"; anything else is treated as a wave file and turned into a URL.
				if ( checkExt(varValue,"txt") )
                {
					isWaveFile = false;
                    try{
                        // TODO : Why are we loading and rendering all of the text here... It should get flushed right? Can we just stream it?
                        StringBuffer buf = new StringBuffer();
                        String line = null;
                        varValue = mySession.getAbsoluteTempFilePath(varValue);
                        BufferedReader reader = new BufferedReader(new FileReader(varValue),65536);
                        try
                        {
                            do
                            {
                                line = reader.readLine();
                                if (line != null) {
                                    buf.append(line);
                                }
                            }while (line != null);
                        }
                        finally
                        {
                            reader.close();
                        }
                        varValue = buf.toString();
                        
                    } catch (Exception e) {
                        // On a read error the alarm is raised and varValue keeps the absolute
                        // path, which is then returned as text.
                        ReportInfo.alarm("Warning", "Error reading message file :"+varValue,e,mySession);
                    }
				}
                else
                {
					isWaveFile = true;
					varValue = mySession.getTempFileURL(varValue).toString();
				}
			}
            else if (fmt.equals("digits"))
            {
				// Separate each character with a space so it is read out one by one
				StringBuffer buf = new StringBuffer(varValue.length() * 2);

				for (int i=0; i<varValue.length(); i++) {
					buf.append(varValue.charAt(i));
					buf.append(' ');
				}

				varValue = buf.toString();
			}
            else if (fmt.equals("text"))
            {
				// Nothing to do ...
			}
            else if (fmt.equals("fileurl"))
            {
                if ( checkExt(varValue,"txt") )
                {
                    isWaveFile = false;
                    try{
                        // TODO : Why are we loading and rendering all of the text here... It should get flushed right? Can we just stream it?
                        StringBuffer buf = new StringBuffer();
                        String line = null;
                        // Here the value is already a URL, so it is read directly and not mapped
                        // through the temp directory.
                        URL fileUrl = new URL(varValue);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fileUrl.openStream()),65536);
                        do
                        {
                            line = reader.readLine();
                            if (line != null) {
                                buf.append(line);
                            }
                        }while (line != null);
                        reader.close();
                        varValue = buf.toString();
                        
                    } catch (Exception e) {
                        ReportInfo.alarm("Warning", "Error reading message file :"+varValue,e,mySession);
                    }
                }
                else
                {
                    // A non-text URL is returned unchanged as the wave location.
                    isWaveFile = true;
                }
            }
            else
            {
                // An unknown format yields null, as for non-text elements.
                return null;
            }
        }

        return varValue;
    }

    /**
     * calling this for a PromptElement of type VARIABLE_AUDIO or CONSTANT_AUDIO will attempt to resolve the value
     * to the correct locale and return appropriate phrases for this.  In other cases it returns an empty array.
     * A runtime exception is raised when the required localization has not been installed in the app.
     * @return Phrase objects 
     */
    public Phrase[] getFormattedVariableAudio()
    {
        if ( type != VARIABLE_AUDIO && type != CONSTANT_AUDIO )
        {
            return new Phrase[0];
        }
        
        String varValue = null;
        if (type == VARIABLE_AUDIO) {

	        VariableName varName = new VariableName(value);
	        IVariableField variableField = mySession.getVariableField(varName);

	        if(variableField == null) {
	            mySession.throwRTException("Variable " + value + " does not exist");
	        }

	        varValue = variableField.getStringValue();
	        if(varValue == null)
	        {
	        	varValue = "";
	        }
	
	        if(varValue.equals("__DD_NULL")) {
	            varValue = "";
	        }
        }
        else {
        	// Constant audio formats the literal value without a variable lookup.
        	varValue = value;
        }

        ILocaleFormatter formatter = Toolkit.getFormatter(mySession);
        if (formatter == null) {
        	mySession.throwRTException("Unable to format variable data to audio clips because localization bundle for language \"" + 
        			Toolkit.getCurrentLanguageLocalization(mySession) + "\" has not been installed for this project.");
        }
        
        String[] values = null;
        
        try {
	    	LocaleResults message = new LocaleResults();
	        values = formatter.formatTextToAudio(varValue, formats, message);
	        if (message.getMessages().size() > 0)
	        {
	        	for (int i =0; i < message.getMessages().size(); i++)
	        	{
	        		ReportInfo.alarm("Warning", "Problem formatting variable : "+value.toString() + " : " +message.getMessages().get(i), this.mySession);
	        	}
	        }
    	}
    	catch (InputFormatException ife) {
    		ReportInfo.alarm("Warning", "Error formatting variable : "+value.toString() + " : " +ife, this.mySession);
    	}
        // Formatter errors are only alarmed, so the prompt plays nothing instead of failing.
        if (values == null) values = new String[0];
        
        ArrayList<Phrase> list = new ArrayList<Phrase>(values.length);

        // The standard phraseset name is built from the localization, for example "en-US" gives
        // "std_en_US".
        String phraseSetName = "std_"+
                Toolkit.getCurrentLanguageLocalization(mySession).replace('-','_');
                
        Phraseset set = null;

        // If the phraseset cannot be loaded, each clip falls back to a standalone phrase lookup.
        try
        {
            set = PhrasesetFinder.load(phraseSetName, mySession.getCurrentLanguage());
            set.setMySession(mySession);
        }
        catch(Exception e)
        {
            // Do nothing
        }

        for (int i=0; i<values.length; i++) {
            Phrase phrase;
            if(set != null)
            {
                phrase = set.getPhrase(values[i]);
            }
            else
            {
                phrase = PhraseFinder.load(values[i], mySession.getCurrentLanguage());
            }

            // Unknown clip ids add null entries; they are not filtered out.
            list.add(phrase);
        }

        return list.toArray(new Phrase[0]);
    }

	/**
	 * Get the Format object for this PromptElement
	 * @return Format object
	 */
	public Format getFormats() {
		return formats;
    }
    
    /**
     * Get the render hint for this PromptElement
     * @return hint
     */
    public RenderHint getRenderHint()
    {
        return this.hint;
    }
    
    /**
     * Indicates if the text variable is set to a wave filename
     */
    public boolean isWaveFile() {
        return isWaveFile;
    }
    /**
     * Returns the hint associated with this prompt element
     * @return hint The Hint
     */
    public RenderHint getHint() {
    	return hint;
    }

	/**
	 * Set the Hint for this PromptElement
	 * @param hint A RenderHint object.
	 */
	public void setHint( RenderHint hint )
	{
		this.hint = hint;
	}

	/**
	 * Returns the Value associated with this prompt prompt element
	 * @return value The Value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the Value for this PromptElement
	 * @param value A String
	 */
	public void setValue( String value )
	{
		this.value = value;
	}

	/**
	 * Sets the Formats for this PromptElement
	 * @param formats A Format object.
	 */
	public void setFormats( Format formats )
	{
		this.formats = formats;
	}

	/**
	 * Sets the isWaveFile for this PromptElement
	 * @param val true if the value is a wave file
	 */
	public void setWaveFile(boolean val) {
		this.isWaveFile = val;		
	}

	/**
	 * Sets the type for this PromptElement
	 * @param type one of the type constants
	 */
	public void setType(int type) {
		this.type = type;		
	}

	public void setAsMedia(boolean asMedia) {
		this.asMedia = asMedia;
	}

	public boolean getAsMedia() {
		return this.asMedia;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getWebElemType() {
		return webElemType;
	}

	public void setWebElemType(String webElemType) {
		this.webElemType = webElemType;
	}
}

package com.jaltatia.sce.runtime;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Grammar element; when disabled it writes nothing, and its URL comes either from an init
 * parameter (external) or from a resolved grammar file name.
 */
public class Grammar implements IRuntimeGrammar {

    private static final String EXTRNGRAMVAR = "DDVAR_";

    private String fileName;

    private String mode;

    private String builtinMode;

    private String type;

    private String options;

    private String weight = "1.0";

    private boolean builtin;

    private String rootLanguage;

    private String compatibility;

    private String mediaType;

    protected SCESession mySession;

    private boolean external;

    private boolean enabled = true;
    
    private ArrayList<String> colIds; // category ids colIds


    /**
     * Clearing weight here overrides its field default of "1.0", so a new grammar has no weight
     * until setWeight is called.
     */
    public Grammar() {
        this.fileName = null;
        this.type = null;
        this.mode = null;
        this.weight = null;
        this.options = null;
        this.builtin = false;
        this.compatibility = null;
        this.mediaType = "application/srgs+xml";
        this.colIds = new ArrayList<String>();
        this.external = false;
    }

    /*
     * This method checks if the grammar is enabled and that is determined by a
     * property of the grammar.
     */
    public final void generate(IOutputGenerator currentGenerator) {
        // The session is kept from the generator because getURL and getMediaType read it later.
        this.mySession = currentGenerator.getMySession();

        // In case that this grammar is not enabled, we just plain return since
        // we know that it
        // does not need to be generated.
        if (!this.enabled) {
            return;
        }

        // If grammar is not disabled, we go on with the normal call.
        currentGenerator.grammarBegin(this);
        currentGenerator.grammarEnd(this);
    }

    /**
     * Returns the first %...% span with both percent signs, or null if there is none; for "a%X%b"
     * it gives "%X%".
     */
    private String getToken(String value) {

        int start = -1;
        int end = -1;
        String token = null;

        start = value.indexOf('%');

        if (start != -1) {
            end = value.indexOf('%', start + 1);
            if (end != -1) {
                token = value.substring(start, end + 1);
            }
        }

        return token;
    }

    private String resolveParameters(String value) {
        String token = null;
        String paramValue;

        // Text before an unresolved token, kept as it is.
        String done = "";

        // Replaces tokens until none is left. A token with no replacement is kept as it is.
        while ((token = this.getToken(value)) != null) {

            paramValue = null;
            String paramName = token.substring(1, token.length() - 1);

            if (paramName.equals("runtime-ASR")) {
                paramValue = this.mySession.getPlatformSettings().getASR();
            } else if (paramName.equals("runtime-Platform")) {
                paramValue = this.mySession.getPlatformSettings().getPlatform();
            } else if (paramName.startsWith(EXTRNGRAMVAR)) {
                // The name after the DDVAR_ prefix is a session variable name; "%DDVAR_lang%"
                // becomes the string value of variable "lang".
                String varName = paramName.substring(EXTRNGRAMVAR.length());
                IVariableField field = this.mySession.getVariableField(
                        new VariableName(varName));

                paramValue = field.getStringValue();
            }

            if (paramValue == null) {
                int cut = value.indexOf(token) + token.length() - 1;
                done = done + value.substring(0, cut);
                value = value.substring(cut);
                continue;
            }

            value = value.replace(token, paramValue);
        }

        return done + value;

    }

    public String getURL() {
        if (this.isExternal()) {
            ServletContext context = mySession.getServlet().getServletContext();
            String className = this.getClass().getName();
            // An external grammar's URI is a servlet init parameter keyed by this class's full
            // name, resolved against the request URL.
            String uri = context.getInitParameter(className);
            uri = this.resolveParameters(uri);
            URL url = null;
            try {
                url = new URL(new URL(mySession.getRequestCopyURL()), uri);
                return url.toString();
            } catch (Exception e) {
                ReportInfo.alarm("Error",
                        "Error constructing url for external grammar :" + uri, e, mySession);
                // If the URL cannot be built, an alarm is raised and the resolved but unjoined URI
                // is returned.
                return uri;
            }
        } else {

            String name = IO.getSimpleName(this.getFileName());
            String rtAsr = this.mySession.getPlatformSettings().getASR();
            String rtGenType = SCERT.ASR_TYPES_MAP.get(rtAsr);

            // For DTMF grammars the platform's native DTMF setting overrides the generation type
            // taken from the ASR.
            if (this.mode.equals("dtmf")) {
                PlatformSettings.DTMFMode dtmfMode = this.mySession.getPlatformSettings().getDTMFNative();
                if (dtmfMode == PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS) {
                    rtGenType = "SRGS-Literals";
                } else if (dtmfMode == PlatformSettings.DTMFMode.LOCAL_SRGS_SISR) {
                    rtGenType = "SRGS-SISR";
                }
            }
            String rtAsrExt = SCERT.ASR_FILE_TYPES_MAP.get(rtGenType);
            // The file name becomes the simple name, a dash, the ASR file type and ".grxml"; for
            // example "menu-X.grxml" when the type maps to "X".
            name = name + "-" + rtAsrExt + "." + "grxml";
            name = GrammarFinder.getGrammarFinder(mySession.getCurrentLanguage()).resolveResourceName(name);
            URL url = mySession.getFileURL(name);
            return url.toString();
        }
    }

    /**
     * True when the query string of the grammar URL must be written as it is (not URL-encoded
     * again); a grammar whose URI already carries an encoded query overrides this.
     */
    public boolean doNotEncodeQueryString() {
        return false;
    }

    public final void setCompatibility(String value) {
        this.compatibility = value;
    }

    public final String getCompatibility() {
        return this.compatibility;
    }


    public final String getWeight() {
        return this.weight;
    }

    public final void setFileName(String value) {
        this.fileName = value;
    }

    public final void setWeight(String value) {
        this.weight = value;
    }

    public String getMode() {
        return this.mode;
    }

    public String getOptions() {
        return this.options;
    }

    public String getType() {
        return this.type;
    }

    public void setMode(String value) {
        this.mode = value;
    }

    public void setOptions(String value) {
        this.options = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isBuiltin() {
        return builtin;
    }

    public void setBuiltin(boolean builtin) {
        this.builtin = builtin;
    }

    /**
     * Returns the language (en-US, fr.ca, es.br, gb.uk, ...) of the root rule of the grammar.
     * NULL if unspecified.
     */
    public String getRootLanguage() {
        return this.rootLanguage;
    }

    /**
     * Sets the language (en-US, fr.ca, es.br, gb.uk, ...) of the root rule.
     */
    public void setRootLanguage(String rootLanguage) {
        this.rootLanguage = rootLanguage;
    }

    public String getBuiltinMode() {
        return builtinMode;
    }

    public void setBuiltinMode(String builtinMode) {
        this.builtinMode = builtinMode;
    }

    public String getFileName() {
        return fileName;
    }
    
    public String getMediaType() {
    	// The media type may contain % tokens, so mySession must be set before this is called.
    	return resolveParameters(this.mediaType);
    }
    
    public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setSession(SCESession mySession) {
        this.mySession = mySession;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    /*
     * Checks if this Grammar instance is enabled or not. This method does not
     * care if form is dynamic or static, it just checks the enabled property of
     * the grammar, and assumes that the property has been set correctly before
     * this it is called.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets the enabled property of this grammar, prior to the generate method being called. Valid values that can be
     * passed is true|false.
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void updateGrammar(SCESession mySession) {

    }


    /**
     * Add a capture alias. This adds the capture alias to <code>cetegory ids</code>.
     * Each of these represents a capture statement.
     */
	public void addColName(String colName) {
		this.colIds.add(colName);
	}
	
	public ArrayList<String> getColIds() {
		return colIds;
	}

	public void setColIds(ArrayList<String> colIds) {
		this.colIds = colIds;
	}

	/**
	 * Returns the same list that addColName fills, not a copy.
	 */
	public List<String> getColumnIds() {
		return this.colIds;
	}
}

package com.jaltatia.sce.runtime.html;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.sce.runtime.AppDocument;
import com.jaltatia.sce.runtime.CaptureExpression;
import com.jaltatia.sce.runtime.Choice;
import com.jaltatia.sce.runtime.CoordinationPar;
import com.jaltatia.sce.runtime.CoordinationSeq;
import com.jaltatia.sce.runtime.Disconnect;
import com.jaltatia.sce.runtime.DynamicGrammar;
import com.jaltatia.sce.runtime.Entry;
import com.jaltatia.sce.runtime.Event;
import com.jaltatia.sce.runtime.ExitAction;
import com.jaltatia.sce.runtime.Field;
import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.Grammar;
import com.jaltatia.sce.runtime.Handler;
import com.jaltatia.sce.runtime.IRuntimeGrammar;
import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Invoke;
import com.jaltatia.sce.runtime.Link;
import com.jaltatia.sce.runtime.MediaElement;
import com.jaltatia.sce.runtime.MediaInfo;
import com.jaltatia.sce.runtime.MediaPage;
import com.jaltatia.sce.runtime.MediaPar;
import com.jaltatia.sce.runtime.MediaRegion;
import com.jaltatia.sce.runtime.MediaSeq;
import com.jaltatia.sce.runtime.MediaText;
import com.jaltatia.sce.runtime.MediaTextBlock;
import com.jaltatia.sce.runtime.Menu;
import com.jaltatia.sce.runtime.MixedInitiativeForm;
import com.jaltatia.sce.runtime.Parameter;
import com.jaltatia.sce.runtime.Phrase;
import com.jaltatia.sce.runtime.PhraseVariableElement;
import com.jaltatia.sce.runtime.PlatformObject;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;
import com.jaltatia.sce.runtime.Property;
import com.jaltatia.sce.runtime.Record;
import com.jaltatia.sce.runtime.Return;
import com.jaltatia.sce.runtime.ReturnError;
import com.jaltatia.sce.runtime.Root;
import com.jaltatia.sce.runtime.RuntimeVersion;
import com.jaltatia.sce.runtime.SMILLink;
import com.jaltatia.sce.runtime.SessionVarField;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.TransferOnError;
import com.jaltatia.sce.runtime.html.genmodel.IElement;
import com.jaltatia.sce.runtime.html.genmodel.WebForm;
import com.jaltatia.sce.runtime.internal.IconFinder;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtime.varoperations.SetWebError;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * HTML counterpart of the runtime's base output generator. The base class supplies the out writer,
 * mySession, getVariable, getVariableWithPrivacy and generateRoot used throughout. The generator
 * keeps no state of its own between callbacks, so whatever one callback opens must be closed by a
 * later one.
 */
public class OutputGenerator extends com.jaltatia.sce.runtime.OutputGenerator {

    /**
     * The session is handed to the base class, which exposes it as mySession and through
     * getMySession; every URL, variable and property lookup here goes through it.
     */
    public OutputGenerator(SCESession mySession) {
        super(mySession);
    }

    /**
     * Picks the separator for the next query parameter: "?" when the URL has no query yet and "&"
     * otherwise. For example "Start" gives "?", while "Start?x=1" gives "&".
     */
    private String getQSConnector(String next) {
        if (next.indexOf('?') == -1)
            return "?";

        return "&";
    }

    /**
     * Percent-encodes characters that could end an attribute or script string, or break a URL:
     * both quote marks, angle brackets, backslash, backtick, every character up to and including
     * space, and DEL. Each becomes "%" plus two upper-case hex digits, so a space becomes %20 and
     * a double quote %22. Every other character, including non-ASCII letters, is copied unchanged.
     */
    private static String encodeUrlChars(String url) {
        StringBuilder buf = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            // The test ch <= ' ' covers both the control characters and the space itself.
            if (ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch == '\\' || ch == '`' || ch <= ' '
                    || ch == 0x7f) {
                buf.append(String.format("%%%02X", (int) ch));
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Replaces the five characters that are special in HTML text and attribute values with entity
     * references, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input gives null, and
     * callers then concatenate it as the text "null". Callers use it on variable values before
     * writing them into the page.
     */
    private static String escapeHtml(String value) {
        if (value == null)
            return null;
        StringBuilder buf = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '"':
                buf.append("&quot;");
                break;
            case '\'':
                buf.append("&#39;");
                break;
            default:
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Builds the target URL for the next dialog step, keeping the current request's query string
     * and adding the ___DDSESSIONID parameter when the query does not already hold it. With next
     * "Form2" and no query the result is "Form2?___DDSESSIONID=<id>". With the query "a=1" it is
     * "Form2?___DDSESSIONID=<id>&a=1". Because a "?" or "&" and a parameter are always appended,
     * the result always contains "?", which invocationBegin relies on. The whole result is passed
     * through encodeUrlChars last.
     */
    private String getNextUrl(String next) {
        // get the query string if any
        String qs = getMySession().getRequest().getQueryString();
        if (qs != null) {
            // if there is a qs then add the session id, but check to make
            // sure that the encoded one isn't already in the QS Also check if
            // the QS has any sagecall in it if so remove it from the QS list
            int index = qs.indexOf("sagecall");
            // Cuts the query at the character before "sagecall", dropping that separator and every
            // parameter after it. For example "a=1&sagecall=x&b=2" becomes "a=1". This keeps an
            // earlier module call's sagecall value from being carried into every later URL;
            // invocationBegin adds a fresh one where needed.
            if (index != -1) {
                qs = qs.substring(0, index - 1);
            }

            // The session id is added only when the query does not already contain it, so the
            // parameter is never repeated.
            if (qs.indexOf("___DDSESSIONID") == -1) {
                next = next + getQSConnector(next)
                        + "___DDSESSIONID" + "=" + mySession.getEncodedSessionId();
                // A query that already begins with "&" is appended directly, so no doubled
                // separator is produced.
                if (qs.startsWith("&")) {
                    return encodeUrlChars(next + qs);
                }

                return encodeUrlChars(next + "&" + qs);
            }
            // The query already carries the session id, so it is appended as it is after the right
            // separator.
            return encodeUrlChars(next + getQSConnector(next) + qs);
        }

        // No query string on the request, so only the session id parameter is added.
        next = next + getQSConnector(next) + "___DDSESSIONID" + "="
                + mySession.getEncodedSessionId();
        return encodeUrlChars(next);
    }

    /**
     * Opens the page with the html tag and identifying meta tags. The head and body are written
     * later by formBegin or menuBegin. When the application has auto flush set, the fetchaudio
     * property is shown, resolved to the session's file URL for the bundled wave file.
     */
    public void begin(AppDocument app) {
        out.println("<html>");
        out.println("<meta name=\"author\" content=\"Jaltatia Dialog Designer\"/>");
        out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
        out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2010 Jaltatia\"/>");

        // A null application document is allowed and only skips the fetchaudio line.
        if (app != null) {
            if (app.getAutoFlush()) {
                URL fetchAudioURL = mySession.getFileURL("/data/ddfetchAudio.wav");
                out.println("<b>Property :</b> fetchaudio = " + fetchAudioURL.toString());
            }
        }
    }

    /**
     * Closes the html tag opened by begin; the body was already closed by formEnd or menuEnd.
     */
    public void end(AppDocument app) {
        out.println("</html>");
    }

    /**
     * The page is always declared as UTF-8 HTML.
     */
    public void setContentType(HttpServletResponse response) {
        response.setContentType("text/html; charset=UTF-8");
    }

    /**
     * Writes the right-aligned header image and a horizontal rule. The image file name is resolved
     * for the session's current language, so each language can supply its own header graphic.
     */
    public void generateHeader() {

        IconFinder finder = IconFinder.getIconFinder(mySession.getCurrentLanguage());
        String name = finder.resolveName("header.gif");
        URL imageURL = mySession.getFileURL(name);

        out.println("<p align=\"right\">");
        out.print("<img src=\"");
        out.print(imageURL.toString());
        out.print("\">");
        out.print("&nbsp;&nbsp;");
        out.println("</p><hr>");
    }

    /**
     * Starts a form page: a head with the title "Form <name>", the body, the header image and the
     * root document's output. It then writes the opening form tag only when the form has a Submit,
     * so formEnd must use the same test to close it. Last it embeds the web form model, if the
     * form has one.
     */
    public void formBegin(Form f) {
        String name = f.getName();

        out.print("<head><title>");
        out.print("Form ");
        // A form without a name still gets a title, just "Form ".
        if (name != null) {
            out.print(name);
        }
        out.println("</title></head>");

        out.println("<body>");
        // add the page header
        generateHeader();
        // add in the root text
        generateRoot();

        // get the submit item to see if there need to
        // be javascript functions to call to do
        // field validations
        Submit s = f.getSubmit(mySession);

        // Without a Submit no form tag is opened, and any inputs written later are not inside a
        // form.
        if (s != null) {
            // A form that is an Invoke gets an onClick handler calling changeFormAction.
            // invocationBegin defines that function, and it points the action at the invoked
            // module's entry URL with its sagecall parameter.
            if ( f instanceof Invoke ) {
                out.print("<form method=\"POST\"");
                Collection c = f.getFields(mySession);
                out.print(" onClick=\"return changeFormAction();\"");
                // The empty onSubmit attribute is added only when the invoke has at least one
                // field; a null or empty field collection leaves it out.
                if (c != null && c.size() > 0) {
                    out.print(" onSubmit=\"\"");
                }
                out.print(" action=\"\"");
                out.print(getNextUrl(s.getNext()));
                out.println("\">");                
            } else {
                out.print("<form method=\"POST\"");
                Collection c = f.getFields(mySession);
                Transfer t = f.getTransfer(mySession);
    
                // The onSubmit hook is added when the form has a transfer or at least one field.
                // The fields' grammar code, or the transfer code, then defines assignFields. When
                // the collection is null but a transfer exists, the inner test is decided by t !=
                // null alone, so c.size() is never called on null.
                if (c != null || t != null) {
                    if (t != null || c.size() > 0) {
                        out.print(" onSubmit=\"return assignFields();\"");
                    }
                }
    
                out.print(" action=\"");
                out.print(getNextUrl(s.getNext()));
                out.println("\">");
            }
        }
        // The JSON model follows the opening form tag; generateWebForm writes nothing when the
        // form has no web form.
        generateWebForm(f.getWebForm(mySession));
    }

    /**
     * Hands the model of a web-nature form to the page as JSON: the form's elements and the web
     * errors set since the last form (see varoperations.SetWebError), which are then cleared.
     */
    private void generateWebForm(WebForm webForm) {
        if (webForm == null) {
            return;
        }
        // Builds a JSON object of the form {"elements":[...],"errors":{...}} by hand, joining each
        // element's own JSON text with commas.
        StringBuilder json = new StringBuilder("{\"elements\":[");
        IElement[] elements = webForm.getElements();
        for (int i = 0; i < elements.length; i++) {
            // Each element must be a genmodel.Element, because only that class supplies
            // toJsonString; it receives the whole web form and the session to produce its text.
            json.append(i > 0 ? "," : "").append(((com.jaltatia.sce.runtime.html.genmodel.Element) elements[i]).toJsonString(webForm, mySession));
        }
        Map errors = (Map) mySession.getProperty(SetWebError.WEB_ERRORS);
        // With no errors stored in the session, the errors member becomes an empty JSON object, so
        // the page script can always read it.
        json.append("],\"errors\":").append(new JSONObject(errors != null ? errors : Collections.EMPTY_MAP)).append("}");
        // Removing the errors after reading them means each error set appears on only one page.
        mySession.removeProperty(SetWebError.WEB_ERRORS);
        // A script block of type application/json is not run by the browser; page code can find it
        // by the id "webform" and parse its text.
        out.println("<script type=\"application/json\" id=\"webform\">" + json + "</script>");
    }

    /**
     * Writes two buttons that open popup windows showing the VoiceXML the runtime would produce:
     * one for the current document and one for the application root. The document URL is the
     * encoded request URI. The root URL replaces its last path segment with "AppRoot", so
     * "/app/Form1" gives "/app/AppRoot". Both URLs get a fixed query parameter set to true.
     */
    private void genVXMLShow() {
        // add in javascript to show the VXML
        String uri = encodeUrlChars(mySession.getRequestCopyURI());
        // The encoded URI is searched for its last slash; a URI with no slash leaves the root URL
        // at the placeholder text.
        int index = uri.lastIndexOf('/');
        String vxmlAppRootURI = "BAD URI";
        if (index != -1) {
            vxmlAppRootURI = uri.substring(0, index + 1) + "AppRoot";
        }

        out.println("<Script language=\"JavaScript\">");
        out.println("    function displayDocVXML() {");
        out.println("        var mywin;");
        // The URI already went through encodeUrlChars, so it cannot contain a double quote that
        // would end this script string.
        out.println("        mywin = window.open(\"" + uri + "?" + "__Dialog__Designer__VXMLINHTML" + "=true" + "\");");
        out.println("        mywin.focus();");
        out.println("        return true;");
        out.println("    }");

        out.println("    function displayRootVXML() {");
        out.println("        var mywin;");
        out.println("        mywin = window.open(\"" + vxmlAppRootURI + "?" + "__Dialog__Designer__VXMLINHTML" + "=true"
                + "\");");
        out.println("        mywin.focus();");
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");

        // Both buttons only open windows and return true; they do not submit the form.
        out.print("<input type=\"button\" onClick=\"return displayDocVXML();\" value=\"Show Doc VXML\" /input>&nbsp;&nbsp;");
        out.print("<input type=\"button\" onClick=\"return displayRootVXML();\" value=\"Show Root VXML\" /input>");
        out.println("<br>");
    }

    /**
     * Closes the form page. The VXML buttons and closing form tag are written only when a Submit
     * exists, matching the test in formBegin that opened the form tag. The body is always closed.
     */
    public void formEnd(Form f) {
        // generate the submit item
        Submit s = f.getSubmit(mySession);

        if (s != null) {
            genVXMLShow();
            out.println("</form>");
        }
        out.println("</body>");
    }

    /**
     * Starts a menu page with the same head, body, header and root output as formBegin. It then
     * writes the setAction script and opens a form whose action stays empty until a choice is
     * picked. menuEnd closes the form, and generateMenuJS, called from menuEnd, defines the
     * assignMenuFields function named in onSubmit.
     */
    public void menuBegin(Menu menu, Collection promptList, Collection choices) {
        String name = menu.getName();

        out.print("<head><title>");
        out.print("Menu ");
        if (name != null) {
            out.print(name);
        }
        out.println("</title></head>");

        out.println("<body>");
        // add the page header
        generateHeader();
        // add in the root text
        generateRoot();

        out.print("<br>");

        out.println("<Script language=\"JavaScript\">");
        // setAction receives a choice id from the radio buttons written by choiceBegin. One if
        // block is generated per choice.
        out.println("    function setAction( index) {");

        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice) iter.next();
            // A match points the form at that choice's next URL and stores the id in the hidden
            // selchoice input, which assignMenuFields later reads.
            out.println("    if ( index == " + choice.getId() + " ) {");
            out.println("        document.forms[0].action = \"" + getNextUrl(choice.getNext()) + "\";");
            out.println("        document.forms[0].selchoice.value = \"" + choice.getId() + "\";");
            out.println("        return  true ;");
            out.println("    }");
        }
        // An id that matches no choice clears the action and returns false.
        out.println("    document.forms[0].action = \"\";");
        out.println("    return false;");
        out.println("    }");
        out.println("</Script>");

        // The scripts refer to the form as document.forms[0], so this form must be the first one
        // on the page.
        out.println("<form method=\"POST\" onSubmit=\"return assignMenuFields();\" action=\"\">");

        // Filled by setAction and read by assignMenuFields to know which choice's select lists to
        // combine.
        out.println("<input type=\"hidden\" name=\"selchoice\" value=\"\"/>");

    }

    /**
     * Finishes the menu page: generateMenuJS writes assignMenuFields and the hidden inputs it
     * fills, then the Continue button and the closing form tag. The VXML buttons come after the
     * form here, unlike formEnd, which writes them inside it.
     */
    public void menuEnd(Menu menu, Collection choices) {
        generateMenuJS(menu, choices);
        out.println("<br><input name=\"submit\" type=\"submit\" value=\"Continue\">");
        out.println("</form>");
        // add in javascript to show the VXML
        genVXMLShow();

        out.println("</body>");
    }

    /**
     * Writes a link as an anchor to its next target, then its DTMF value. The anchor is written
     * only when the link has a next target. A link with an empty name shows the text "unnamed
     * link".
     */
    public void linkBegin(Link link) {
        if (link.getNext() != null) {
            out.print("<a href=\"");
            out.print(getNextUrl(link.getNext()));
            out.print("\">");
            if (link.getName().length() == 0)
                out.print("unnamed link");
            else
                out.print(link.getName());
            out.print("</a>");
        }

        String dtmf = link.getDtmf();

        // A null or empty DTMF value prints nothing. A non-constant value holds a variable name,
        // which is resolved through getVariable and escaped; a constant value is printed as it is.
        if (dtmf != null && link.getDtmf().length() > 0) {
            if (!link.isDtmfConstant()) {
                // resolve the variable
                dtmf = escapeHtml(getVariable(dtmf));
            }
            // generate the dtmf
            out.print(" <b>DTMF :</b> " + dtmf);
        }
        out.println();
    }

    public void linkPostBegin(Link link) {
        // noting to do in this case
    }

    public void linkPostEnd(Link link) {
        //nothing to do
    }

    public void linkEnd(Link link) {
        out.println("<br>");
    }

    /**
     * Each choice becomes a radio button. All of them share one name, so the browser allows only
     * one to be checked. The value is the choice id, and onChange calls setAction from menuBegin
     * with that id.
     */
    public void choiceBegin(Choice choice) {
        out.print("<input name=\"choice" + "Select input for grammar opt"
                + "\" type=\"radio\" value=\"" + choice.getId() + "\" onChange=\"setAction(" + choice.getId() + ");\"/>\n");
        // The choice name is followed directly by the DTMF value, if any, with no separator.
        out.print(choice.getName());

        // As in linkBegin, a non-constant DTMF value names a variable, which is resolved and
        // escaped before being shown.
        if (choice.getDtmf() != null) {
            if (choice.isDtmfConstant()) {
                out.print(choice.getDtmf());
            } else {
                out.print(escapeHtml(getVariable(choice.getDtmf())));
            }
        }

        out.print("&nbsp;");
        out.print("&nbsp;");
        out.print("&nbsp;");
        out.println("&nbsp;");
    }

    /**
     * The choice's grammar inputs follow the radio button, then a line break ends the row.
     */
    public void choiceEnd(Choice choice) {
        generateChoiceGrammar(choice);
        out.println("<br>");
    }

    /**
     * Describes a grammar. A builtin grammar is shown as text, for example mode "m", builtin mode
     * "b", type "t" and options "o" give "builtin:b/t?o". Without options the "?o" part is left
     * off. Any other grammar gets a script function and a button that opens the grammar's URL in a
     * new window.
     */
    public void grammarBegin(Grammar grammar) {
        if (grammar.isBuiltin()) {
            out.print("<b>Builtin grammar</b> ");
            out.print("[mode:" + grammar.getMode() + "] : ");
            String buildIn = "builtin:" + grammar.getBuiltinMode() + "/" + grammar.getType();

            if (grammar.getOptions() != null && grammar.getOptions().length() > 0)
                buildIn = buildIn + "?" + grammar.getOptions();

            out.println(buildIn);
        } else {
            // The function name uses the simple class name of the grammar, from the text after the
            // last dot in the full class name.
            String name = grammar.getClass().getName();
            int index = name.lastIndexOf(".");

            if (index != -1) {
                name = name.substring(index + 1);
            }

            // add javascript to display the grammar
            out.println("<Script language=\"JavaScript\">");
            out.println("    function displayGrammar" + name + "() {");
            out.println("        var mywin;");
            out.println("        mywin = window.open(\"" + grammar.getURL() + "\");");
            out.println("        mywin.focus();");
            out.println("        return true;");
            out.println("    }");
            out.println("</Script>");

            out.print("<b>Display grammar</b> ");
            out.print("[mode:" + grammar.getMode() + "] : ");
            out.print("<input type=\"button\" onClick=\"return displayGrammar" + name + "();\" value=\"");
            // An external grammar's button label is read from the servlet context init parameter
            // keyed by the grammar's full class name; other grammars show their file name.
            if (grammar.isExternal()) {
                ServletContext sc = mySession.getServlet().getServletContext();
                String classname = grammar.getClass().getName();

                String uri;
                uri = sc.getInitParameter(classname);
                out.print(uri);
            } else
                out.print(grammar.getFileName());

            out.println("\" /input>");
            out.println("<br>");
        }

    }

    /**
     * Builds the select lists for one menu choice. Each grammar is turned into slots, each holding
     * a list of utterances. External grammars that are not SRGS XML are only reported. A builtin
     * grammar is remembered for a text input. Any other grammar is parsed from its URL, or from
     * its own text when it is dynamic. Select and input names start with "choice<id>___select",
     * which generateMenuJS reads back. Example: choice 2 with slot "size" gives a select named
     * "choice2___selectsize".
     */
    private void generateChoiceGrammar(Choice choice) {
        ArrayList<Slot> utteranceList = new ArrayList<Slot>();
        Grammar builtInList = null;
        Collection c = choice.getGrammars();

        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            IRuntimeGrammar g = (IRuntimeGrammar) iter.next();
            // Only the two grammar classes below can be read; any other IRuntimeGrammar is
            // reported by class name and adds no slots.
            if (g instanceof com.jaltatia.sce.runtime.Grammar) {
                com.jaltatia.sce.runtime.Grammar grammar = (com.jaltatia.sce.runtime.Grammar) g;

                // An external grammar whose media type is not application/srgs+xml is not opened;
                // only a notice is printed.
                if (grammar.getFileName() != null && grammar.isExternal()
                        && !grammar.getMediaType().equals("application/srgs+xml")) {
                    out.println("<b>External Grammar :</b>" + grammar.getFileName() + ":" + grammar.getMediaType()
                            + "is not yet supported in html mode<br>");
                } else if (grammar.isBuiltin()) {
                    // When several builtin grammars are present, the last one seen is the one used
                    // for the text input.
                    builtInList = grammar;
                } else {
                    // A failed fetch or parse adds nothing here, because getUtterancesFromUrl
                    // returns an empty list.
                    utteranceList.addAll(getUtterancesFromUrl(grammar.getURL(), grammar.getMode()));
                }
            } else if (g instanceof DynamicGrammar) {
                DynamicGrammar grammar = (DynamicGrammar) g;
                utteranceList.addAll(getUtterancesFromString(grammar.toString(), grammar.getMode()));
            } else {
                out.print("<b>Unknown grammar :</b>" + g.getClass().getName());
            }
        }

        // The choice's DTMF value gets its own slot named "ddbuiltindtmf<id>". Its single option
        // uses the DTMF string as both utterance and tag, with mode "dtmf". generateMenuJS pushes
        // the same slot name, and its column loop skips names containing "ddbuiltindtmf".
        if (choice.getDtmf() != null) {
            UtterInfo info = new UtterInfo();
            info.utterance = choice.getDtmf();
            info.mode = "dtmf";
            info.tag = choice.getDtmf();

            Slot slot = new Slot();
            slot.name = "ddbuiltindtmf" + choice.getId();

            slot.utternaces.add(info);

            utteranceList.add(slot);
        }

        // The label is printed even when no slots were found, in which case no select follows.
        out.println("<b>&nbsp;&nbsp;&nbsp;&nbsp;Select input for grammar :</b>&nbsp;");

        Iterator<Slot> slotIter = utteranceList.iterator();
        while (slotIter.hasNext()) {
            Slot slot = slotIter.next();
            ArrayList<UtterInfo> utterances = slot.utternaces;
            out.print("<select name=\"");

            out.print("choice" + choice.getId() + "___select" + slot.name);
            out.println("\" >");

            // Each select starts with an empty option, so nothing is chosen by default. Its value
            // "" splits into one item, and checkValue then turns the missing parts into defaults.
            out.print("<option value=\"");
            out.println("\">");

            iter = utterances.iterator();
            while (iter.hasNext()) {
                UtterInfo iutter = (UtterInfo) iter.next();
                out.print("<option value=\"");
                // Option values pack three parts joined by "~": utterance, tag and mode. The tag
                // is first cut to the text inside double quotes, then inside single quotes. For
                // example, utterance "large" with tag out="big" in mode "voice" gives
                // "large~big~voice". The script splits this on "~", so a "~" inside an utterance
                // or tag would shift the parts.
                out.print(iutter.utterance + "~" + cleanTag('\'', cleanTag('\"', iutter.tag)) + "~" + iutter.mode);
                out.print("\">");
                out.println(iutter.utterance);
            }
            out.println("</select>");
        }
        // With a builtin grammar the choice also gets a free text input. Its confidence is fixed
        // at .90 and its input mode is the grammar's mode. The field names use the "ddbigram"
        // slot, which assignMenuFields checks before the select lists.
        if (builtInList != null) {
            out.print("<input type=\"hidden\" name=\"");

            out.print("choice" + choice.getId() + "___select" + "ddbigram" + "___confidence");

            out.println("\" value=\".90\"/>");

            out.println("<b>type \"" + builtInList.getType() + "\":</b>&nbsp;");
            out.print("<input type=\"text\" name=\"");

            out.print("choice" + choice.getId() + "___select" + "ddbigram" + "___utterance");

            out.println("\" value=\"\"/>");

            out.print("<input type=\"hidden\" name=\"");
            out.print("choice" + choice.getId() + "___select" + "ddbigram" + "___inputmode");
            out.println("\" value=\"" + builtInList.getMode() + "\"/>");
        }

    }

    /**
     * Writes assignMenuFields and the hidden menu inputs it fills. The function runs on submit and
     * uses the choice stored in selchoice. If that choice's builtin text input holds text, it is
     * copied into all menu fields. Otherwise the selected options of the choice's slots are
     * joined: utterances and interpretations with spaces, input mode from the slots. Then each
     * column field gets a slot interpretation.
     */
    private void generateMenuJS(Menu menu, Collection choices) {
        // The column names decide both the extra script assignments and the extra hidden inputs,
        // so both loops below must use this same list.
        ArrayList<String> columns = menu.getColumns(choices);

        out.println("<Script language=\"JavaScript\">");

        // Removes leading spaces only, for example "  large" becomes "large". A value without
        // charAt, such as undefined, makes it return the input unchanged.
        out.println("    function trimString( value ) {");
        out.println("        var origvalue = value;");
        out.println("        try {");
        out.println("            while ( value.charAt(0) == ' ' ) {");
        out.println("                value = value.slice(1);");
        out.println("            }");
        out.println("            return(value);");
        out.println("        } catch (errMsg) {");
        out.println("            return(origvalue);");
        out.println("        }");
        out.println("    }");

        // Returns the default when the value's text contains "undefined", which is what a missing
        // split part becomes. For example, the empty option's value "" splits into [""], so
        // items[1] becomes the default "" and items[2] becomes the given input mode.
        out.println("    function checkValue( value, defvalue ) {");
        out.println("        try {");
        out.println("            var str = new String(value);");
        out.println("            var index = str.indexOf( \"undefined\" );");
        out.println("            if (index == -1 ) {");
        out.println("                return( value );");
        out.println("            } else {");
        out.println("                return( defvalue );");
        out.println("            }");
        out.println("        } catch (errMsg) {");
        out.println("            return(value);");
        out.println("        }");
        out.println("    }");

        // Script variables start empty. Names collects the slot names of the selected choice only.
        out.println("    function assignMenuFields() {");
        out.println("        var inputmode = \"\";");
        out.println("        var utterance = \"\";");
        out.println("        var interpretation = \"\";");
        out.println("        var names = new Array();");

        out.println("        var choice =  document.forms[0].selchoice.value;");
        out.println("        ");

        // One block per choice, so only the block whose id equals selchoice pushes names and
        // checks its builtin text input.
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice) iter.next();
            out.println("        if (choice == " + choice.getId() + ") {");
            Collection names = choice.getUniqueColNames();

            Iterator iter2 = names.iterator();
            while (iter2.hasNext()) {
                String name = (String) iter2.next();
                out.println("            names.push('" + name + "');");
            }

            // The DTMF slot from generateChoiceGrammar is included whenever the choice has a DTMF
            // value.
            if (choice.getDtmf() != null) {
                out.println("            names.push('ddbuiltindtmf" + choice.getId() + "');");
            }

            // The try block absorbs the error thrown when this choice has no builtin text input,
            // so the script continues with the select lists.
            out.println("            try {");
            out.println("                if (document.forms[0].choice" + choice.getId() + "___select" + "ddbigram"
                    + "___utterance" + ".value.length > 0 ) {");
            out.println("                    var utter = document.forms[0].choice" + choice.getId() + "___select"
                    + "ddbigram" + "___utterance" + ".value;");
            out.println("                    var mode = document.forms[0].choice" + choice.getId() + "___select"
                    + "ddbigram" + "___inputmode" + ".value;");

            out.println("                    document.forms[0]." + menu.getName() + "___utterance" + ".value = utter;");
            out.println("                    document.forms[0]." + menu.getName() + "___interpretation" + ".value = utter;");
            out.println("                    document.forms[0]." + menu.getName() + "___inputmode" + ".value = mode;");
            out.println("                    document.forms[0]." + menu.getName() + "___value" + ".value = utter;");
            // Text typed into the builtin input is used as utterance, interpretation and value all
            // at once, with mode taken from the hidden inputmode field and a fixed confidence. The
            // early return skips the select lists.
            out.println("                    document.forms[0]." + menu.getName() + "___confidence" + ".value = '.90';");

            out.println("                    return true;");
            out.println("                }");
            out.println("            } catch (bigmsg) {");
            out.println("            } ");
            out.println("        }");
        }

        out.println("        ");
        // The field path is built as a string and run with eval. A slot with no select for this
        // choice throws, and the empty catch skips it.
        out.println("        for ( var i = 0; i < names.length; i++ ) {");
        out.println("            try {");
        out.println("                var fieldname = \"document.forms[0].choice\" + choice +"
                + "\"___select\" + names[i] + \".value\";");
        out.println("                var values = eval(fieldname);");
        out.println("                var items = values.split(\"~\");");
        out.println("            ");
        // The first slot sets the values and later slots append with a space. The input mode
        // defaults to "voice" for the first slot, and later slots keep the previous mode when
        // theirs is missing. With slots "size" = "large~big~voice" and "topping" =
        // "ham~ham~voice", utterance becomes "large ham" and interpretation becomes "big ham".
        out.println("                if ( i == 0 ) {");
        out.println("                    utterance = checkValue(items[0], \"\");");
        out.println("                    interpretation = checkValue(items[1], \"\");");
        out.println("                    inputmode = checkValue(items[2], \"voice\");");
        out.println("                } else {");
        out.println("                    utterance += \" \" + checkValue(items[0], \"\");");
        out.println("                    interpretation += \" \" + checkValue(items[1], \"\");");
        out.println("                    inputmode = checkValue(items[2], inputmode);");
        out.println("                }");
        out.println("            } catch (errMsg) {");
        out.println("            } ");
        out.println("        }");
        // Trimming removes the leading space left when the first slot's option was the empty one.
        out.println("        utterance = trimString( utterance );");
        out.println("        interpretation = trimString( interpretation );");
        out.println("        ");
        out.println("        document.forms[0]." + menu.getName() + "___utterance" + ".value = utterance;");
        out.println("        document.forms[0]." + menu.getName() + "___interpretation" + ".value = interpretation;");
        out.println("        document.forms[0]." + menu.getName() + "___inputmode" + ".value = inputmode;");
        out.println("        document.forms[0]." + menu.getName() + "___value" + ".value = interpretation;");
        out.println("        var val, item, valname;");

        // One loop is written per column. Each pass assigns every non-DTMF slot's interpretation
        // in turn to that column's hidden field, so the field ends with the value from the last
        // such slot that exists.
        for (String name : columns) {
            out.println("        for ( var i = 0; i < names.length; i++ ) {");
            out.println("            try {");
            out.println("                if ( names[i].indexOf('ddbuiltindtmf') == -1 ) {");
            out.println("                    valname = \"document.forms[0].choice\" + choice +"
                    + "\"___select\" + names[i] + \".value\";");
            out.println("                    val = eval(valname);");
            out.println("                    item = val.split(\"~\");");
            out.println("                    document.forms[0]." + menu.getName() + "___" + name
                    + ".value = checkValue(item[1], \"undefined\");");
            out.println("                } ");
            out.println("            } catch (errMsg) {");
            out.println("            } ");
            out.println("        } ");
        }

        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");

        // Hidden menu inputs whose names match the assignments in assignMenuFields; confidence is
        // preset to .90 because no recognizer score exists here.
        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___confidence");
        out.println("\" value=\".90\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___value");
        out.println("\" value=\"\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___utterance");
        out.println("\" value=\"\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___inputmode");
        out.println("\" value=\"\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___interpretation");
        out.println("\" value=\"\"/>");
        out.println("<br>");

        // One hidden input per column, matching the column assignments in the script above.
        for (String name : columns) {
            out.print("<input type=\"hidden\" name=\"");

            out.print(menu.getName() + "___" + name);
            out.println("\" value=\"\"/>");
            out.println("<br>");
        }
    }

    public void grammarEnd(Grammar grammar) {
        out.println("<br>");
    }

    /**
     * A phrase becomes a link to its audio URL. The link text is the phrase text, or a fixed
     * placeholder when the text is null or empty, so the anchor is never blank.
     */
    public void phraseBegin(Phrase p) {
        out.print("<a href=\"");
        out.print(p.getURL());
        // need to ensure there is at least some text
        if (p.getText() != null && p.getText().length() != 0)
            out.print("\">" + p.getText() + "</a>");
        else
            out.print("\">No text for this phrase</a>");
    }

    public void phraseEnd(Phrase p) {
        out.println("<br>");
    }

    /**
     * Audio media phrases are shown the same way as ordinary phrases.
     */
    public void audioMediaPhraseBegin(Phrase p) {
        phraseBegin(p);
    }

    public void audioMediaPhraseEnd(Phrase p) {
        phraseEnd(p);
    }

    /**
     * A goto becomes a link to its next target, labelled with its name, or with the raw next value
     * when the name is null.
     */
    public void gotoBegin(Goto t) {
        out.print("<a href=\"");
        out.print(getNextUrl(t.getNext()));
        out.print("\">");

        if (t.getName() != null) {
            out.print(t.getName());
        } else {
            // suppose to have a name
            out.print(t.getNext());
        }
        out.print("</a>");
    }

    public void gotoEnd(Goto t) {
        out.println("<br>");
    }

    /**
     * Prompts print nothing when they begin; promptMiddle writes the content.
     */
    public void promptBeginStd(Prompt prompt, int count, boolean isRandom, int randomIndex, boolean isEvt) {
        // nothing to do here
    }

    /**
     * Shows one level of a prompt. It takes the element list for level count and prints each
     * enabled element by type: text as is, phrases and audio sets through their generate
     * callbacks, expressions labelled, and variable text escaped. A null prompt still prints the
     * label and the closing line break.
     */
    public void promptMiddle(IRuntimePrompt promptIn, int count, boolean isEvt, boolean isErrPrompt) {
        // this is used for both regular prompts and event prompts

        out.print("<b>Prompt :</b> ");

        if (promptIn != null) {
            Prompt prompt = (Prompt) promptIn;
            ArrayList list = null;
            // The element list is chosen by count, so each prompt level can show different
            // content.
            list = prompt.getElements(count);

            for (int i = 0; i < list.size(); i++) {
                PromptElement element = (PromptElement) list.get(i);

                // Disabled elements are skipped entirely.
                if (element.isEnabled()) {

                    // text
                    if (element.getType() == PromptElement.TEXT) {
                        // Prompt text is written without escaping, so markup in it reaches the
                        // page as markup.
                        out.println(element.getText());
                    }
                    // audio
                    else if (element.getType() == PromptElement.PHRASE) {
                        // The phrase is given this generator, so its own output comes back through
                        // the phrase callbacks of this class.
                        Phrase audioInfo = element.getPhrase();

                        audioInfo.generate(this);
                    }
                    else if (element.getType() == PromptElement.PHRASESET) {
                        Phrase audioInfo = element.getPhrase();

                        audioInfo.generate(this);
                    }// expression text
                    else if (element.getType() == PromptElement.EXPRESSION) {
                        // Expressions are not evaluated here; the expression text is shown in
                        // place of a value.
                        out.println("<i>Expression:</i>" + element.getValue());
                    }
                    // variable
                    else if (element.getType() == PromptElement.VARIABLE_TEXT) {
                        // get the formatting
                        Format formats = element.getFormats();

                        // The "format" entry picks the display. File names and URLs may become
                        // links, digits and text are escaped text, and any other format value
                        // prints nothing.
                        if (formats != null) {
                            // have formats so do something special with the
                            // variable
                            String format = formats.get("format");

                            if (format.equals("filename") || format.equals("fileurl")) {
                                String text = escapeHtml(element.getFormattedVariableText());

                                // only wave files are shown as links
                                if (element.isWaveFile()) {
                                    // Only wave files become links; other file values are shown as
                                    // plain escaped text.
                                    out.print("<a href=\"");
                                    out.print(text);
                                    out.print("\">" + text + "</a>");
                                } else {
                                    out.println(text);
                                }
                            } else if (format.equals("digits")) {
                                out.println(escapeHtml(element.getFormattedVariableText()));
                            } else if (format.equals("text")) {
                                out.println(escapeHtml(element.getFormattedVariableText()));
                            }

                        } else {
                            // With no formats the variable's formatted text is simply escaped and
                            // printed.
                            out.println(escapeHtml(element.getFormattedVariableText()));
                        }

                    } else if (element.getType() == PromptElement.VARIABLE_AUDIO) {
                        // Variable audio expands into an array of phrases, each shown through its
                        // own generate callback; constant audio below is handled the same way.
                        Phrase[] phrases = element.getFormattedVariableAudio();

                        for (int j = 0; j < phrases.length; j++) {
                            phrases[j].generate(this);
                        }
                    } else if (element.getType() == PromptElement.CONSTANT_AUDIO) {
                        Phrase[] phrases = element.getFormattedVariableAudio();

                        for (int j = 0; j < phrases.length; j++) {
                            phrases[j].generate(this);
                        }
                    } else {
                        if (element.getType() == PromptElement.VARIABLE_PHRASE) {

                            // A variable phrase element of the wrong class is reported through the
                            // session as a runtime error.
                            if (!(element instanceof PhraseVariableElement)) {
                                mySession.throwRTException("Phrase Variable types must be instance of PhraseVariableElement");
                            }

                            PhraseVariableElement phraseVarElement = (PhraseVariableElement) element;

                            Phrase[] phrases = phraseVarElement.getPhrases();

                            for (int j = 0; j < phrases.length; j++) {
                                phrases[j].generate(this);
                            }

                        } else if (element.getType() == PromptElement.MEDIA) {
                            ((MediaElement) element).generate(this);
                        }
                    }
                }

            }
        }

        // The line break is written in every case, including a null prompt.
        out.println("<br>");

    }

    /**
     * Accepts only the runtime Prompt class. Any other non-null prompt type is reported through
     * the session as not implemented. Null is passed on as null.
     */
    public void promptBegin(IRuntimePrompt promptIn, int count, boolean isRandom, int randomIndex, boolean isEvt) {
        if (!(promptIn instanceof com.jaltatia.sce.runtime.Prompt) && promptIn != null)
            mySession.throwRTException("Prompt type not implemented");
        else {
            com.jaltatia.sce.runtime.Prompt prompt = (com.jaltatia.sce.runtime.Prompt) promptIn;

            promptBeginStd(prompt, count, isRandom, randomIndex, isEvt);
        }
    }

    /**
     * Variant for prompts that are not randomised: it forwards with isRandom false and random
     * index -1.
     */
    public void promptBegin(IRuntimePrompt promptIn, int count, boolean isEvent) {
        if (!(promptIn instanceof Prompt) && promptIn != null)
            mySession.throwRTException("Prompt type not implemented");
        else {
            com.jaltatia.sce.runtime.Prompt prompt = (com.jaltatia.sce.runtime.Prompt) promptIn;

            // promptBeginStd writes nothing, so this call only keeps the begin/middle/end sequence
            // the same as for other prompts.
            promptBeginStd(prompt, count, false, -1, isEvent);
        }
    }

    public void promptEnd(IRuntimePrompt prompt, int count, boolean isEvt) {
        out.println("<br>");
    }

    /**
     * Shows every level of a random prompt one after another, instead of picking one. Each level
     * gets the full begin, middle and end sequence. The random index passed is 1-based in
     * iteration order, so levels [1, 3] are shown as level 1 with index 1, then level 3 with index
     * 2.
     */
    public void promptRandomize(IRuntimePrompt prompt) {
        // generate every prompt level in order
        Collection levels = prompt.getLevelNumbers();
        int i = 0;

        Iterator iter = levels.iterator();
        while (iter.hasNext()) {
            Integer count = (Integer) iter.next();

            // isRandom is passed as true here; the isEvt flags are always false on this path.
            promptBegin(prompt, count.intValue(), true, i + 1, false);
            promptMiddle(prompt, count.intValue(), false, false);
            promptEnd(prompt, count.intValue(), false);
            i++;
        }

    }

    /**
     * Handlers are shown by their type only; their content comes through the other callbacks.
     */
    public void handlerBegin(Handler h) {
        out.println("<b>Handler :</b> " + h.getType());

    }

    public void handlerEnd(Handler h) {
        out.println("<br>");
    }

    public void rootBegin(Root r) {
        // nothing to do here
    }

    public void rootEnd(Root r) {
        out.println("<hr><br>");
    }

    /**
     * A variable property holds a variable name, which is resolved through getVariable and
     * escaped. A constant value is printed as it is.
     */
    public void propertyBegin(Property p) {
        out.println("<b>Property :</b> " + p.getName() + " = "
                + (p.isVariable() ? escapeHtml(getVariable(p.getValue())) : p.getValue()));
    }

    public void propertyEnd(Property p) {
        out.println("<br>");
    }

    public void blockBegin() {
        // noting to do for this now
    }

    public void blockEnd() {
        out.println("<br>");
    }

    /**
     * Shows a disconnect and its output parameters. Each parameter value is treated as a variable
     * name, resolved and escaped. A null or empty parameter list prints only the heading.
     */
    public void disconnectBegin(Disconnect d, Collection outParams) {
        out.println("<b>Disconnect</b>");

        if (outParams != null && outParams.size() > 0) {
            out.println("<b>Output Parameters :</b> <br>");

            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter par = (Parameter) iter.next();
                out.print("&nbsp;&nbsp;");
                out.println(par.getName());
                // Unlike completeBegin, this resolves with plain getVariable for every parameter,
                // whatever its mode.
                out.println(" = ["+escapeHtml(getVariable(par.getValue())) +"]<br>");

            }
        }
    }

    public void disconnectEnd(Disconnect d) {
        out.println("<br>");
    }

    /**
     * Writes the dynamic grammar to "dyngram.txt" in the session's temporary directory, with an
     * XML declaration first, and adds a button that opens that file through its temporary URL.
     * Each call reuses the same file name, so the file holds the most recent dynamic grammar.
     */
    public void dynamicGrammarBegin(DynamicGrammar dg) {
        String output = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + dg.toString();
        try {
            // The temporary directory may not exist yet, so its directory structure is created
            // first.
            String path = mySession.getAbsoluteTempDirPath();
            SCESession.createDirectoryStructure(new File(path));

            path = path + File.separator + "dyngram.txt";
            File f = new File(path);
            // overwrite any existing file
            FileOutputStream os = new FileOutputStream(f, false);
            // The text is converted with getBytes() and no charset, so the bytes use the platform
            // default charset.
            os.write(output.getBytes());
            os.close();
        } catch (Exception e) {
            // Any failure while creating or writing the file is reported through the session as a
            // runtime error, with the exception as its cause.
            mySession.throwRTException("Error creating grammar temp file", e);
        }

        // The URL is resolved from the same file name that was just written, so the button opens
        // this grammar.
        String dynGramURL = mySession.getTempFileURL("dyngram.txt").toString();

        // add javascript to display the grammar
        out.println("<Script language=\"JavaScript\">");
        out.println("    function displayDynamicGrammar() {");
        out.println("        var mywin;");
        out.println("        mywin = window.open(\"" + dynGramURL + "\");");
        out.println("        mywin.focus();");
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");
        out.println("<input type=\"button\" onClick=\"return displayDynamicGrammar();\" value=\"Display dynamic grammar\" /input><br>");
    }

    public void dynamicGrammarEnd(DynamicGrammar dg) {
        out.println("<br>");
    }

    /**
     * Joins the data of the element's direct text children and trims the result. Text inside child
     * elements is left out. For <item> large <tag>big</tag></item> the result is "large".
     */
    private String getText(Element item) {
        NodeList children = item.getChildNodes();
        String utterance = "";

        for (int j = 0; j < children.getLength(); j++) {
            Node child = children.item(j);

            // Non-text children, such as nested tag elements, contribute nothing.
            if (child instanceof Text) {
                Text textnode = (Text) child;
                if (textnode.getData() != null) {
                    utterance = utterance + textnode.getData();
                }
            }
        }

        utterance = utterance.trim();
        return utterance;
    }

    /**
     * Turns an SRGS document into slots. Each one-of element becomes one slot, named by the id
     * attribute of its parent element. Each item inside it becomes one utterance in the given
     * mode, with its text and the text of its first tag. For <rule
     * id="size"><one-of><item>large<tag>big</tag></item></one-of></rule> the result is slot "size"
     * holding "large" with tag "big".
     */
    private Collection<Slot> parseGrammar(Document doc, String mode) {
        ArrayList<Slot> utteranceList = new ArrayList<Slot>();

        NodeList oneof = XML.getList(doc, "one-of");

        for (int i = 0; i < oneof.getLength(); i++) {
            Element oneOfElem = (Element) oneof.item(i);
            // The parent is cast to an Element and its id read, so the one-of is expected to sit
            // directly inside a rule.
            Element ruleElement = (Element) oneOfElem.getParentNode();

            NodeList itemElements = XML.getList(oneOfElem, "item");
            Slot slot = new Slot();
            slot.name = ruleElement.getAttribute("id");

            utteranceList.add(slot);

            for (int j = 0; j < itemElements.getLength(); j++) {
                UtterInfo utterInfo = new UtterInfo();

                utterInfo.mode = mode;

                Element item = (Element) itemElements.item(j);

                utterInfo.utterance = getText(item);

                // An item without a tag makes tags.item(0) null, and getText on null throws. The
                // catch then uses the utterance itself as the tag, so <item>yes</item> gives tag
                // "yes".
                try {
                    NodeList tags = XML.getList(item, "tag");
                    utterInfo.tag = getText((Element) tags.item(0));
                } catch (Exception ignore) {
                    utterInfo.tag = new String(utterInfo.utterance);
                }

                slot.utternaces.add(utterInfo);
            }
        }
        return utteranceList;
    }

    /**
     * Fetches and parses a grammar from a URL into slots. Any failure, whether a bad URL, a fetch
     * error or a parse error, is logged as a warning when trace is enabled. Its stack trace is
     * also printed into the page, and an empty list is returned, so the grammar adds no select
     * lists.
     */
    private Collection<Slot> getUtterancesFromUrl(String urlName, String mode) {
        try {
            URL grammarURL = new URL(urlName);
            InputStream is = grammarURL.openStream();
            Document doc = XML.getDocument(is);

            Collection<Slot> utterances = parseGrammar(doc, mode);
            // The stream is closed only after parsing has finished.
            is.close();

            return utterances;
        } catch (Exception e) {
            if (mySession.isDDTraceEnabled()) {
                StringBuffer buf = new StringBuffer();
                Trackable.formatException(e, buf);
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Get Utterances From URL " + buf.toString());
            }
            // The stack trace goes to the page output, so the failure is visible in the generated
            // HTML.
            e.printStackTrace(out);
        }

        return Collections.emptyList();
    }

    /**
     * Same as getUtterancesFromUrl, but parses grammar text held in memory, used for dynamic
     * grammars.
     */
    private Collection<Slot> getUtterancesFromString(String data, String mode) {
        try {
            Document doc = XML.getDocumentFromXMLString(data);

            return parseGrammar(doc, mode);
        } catch (Exception e) {
            if (mySession.isDDTraceEnabled()) {
                StringBuffer buf = new StringBuffer();
                Trackable.formatException(e, buf);
                mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Get Utterances From String " + buf.toString());
            }
            e.printStackTrace(out);
        }

        return Collections.emptyList();
    }

    /**
     * Returns the text between the first and second occurrence of ch. For example, with ch '"',
     * x="big" gives big. With no ch the tag comes back unchanged, and with one ch everything after
     * it is returned, so "big becomes big. Any exception returns the tag as given.
     */
    private String cleanTag(char ch, String tag) {
        try {
            String temp = new String(tag);
            // now remove the quotes if there are any
            int index = temp.indexOf(ch);

            if (index == -1)
                return tag;

            temp = temp.substring(index + 1);

            // now remove the ending tag
            index = temp.indexOf(ch);

            if (index == -1)
                return temp;

            temp = temp.substring(0, index);
            return temp;
        } catch (Exception e) {
            return tag;

        }
    }

    /**
     * Renames slots whose names repeat, in place, and returns the distinct original names. The
     * first slot with a name keeps it. Later ones get "_DUPLICATE_" plus a random number below
     * 10000000, so slots [size, size, topping] become size, size_DUPLICATE_<n> and topping, and
     * the result holds size and topping. The result comes from a HashMap, so its order is not
     * defined.
     */
    private Collection<String> makeUtteranceListUnique(ArrayList<Slot> utteranceList) {
        HashMap<String, String> unique = new HashMap<String, String>();
        Iterator iter = utteranceList.iterator();
        while (iter.hasNext()) {
            Slot slot = (Slot) iter.next();
            // The map is keyed by the names seen so far; renamed slots are not added to it, so
            // only original names are returned.
            if (unique.get(slot.name) != null) {
                // duplicate found replace the slot name
                slot.name = slot.name + "_DUPLICATE_" + (int) (Math.random() * 10000000);
            } else {
                unique.put(slot.name, slot.name);
            }
        }

        return unique.values();
    }

    // given a list of grammars generate HTML and JS to create one or more
    // select input items for the form. The
    // field name is needed so each of the select items can have JS methods
    // associated to create
    // the appropriate interpretation and utterence information for each of the
    // select list based grammar
    // opts.
    //
    // if the grammars consists of a single builtin grammar then generate a text
    // input element so the grammar can
    // be supported.
    private void generateGrammarJSHTML(Collection grammars, String fieldName) {
        ArrayList<Slot> utteranceList = new ArrayList<Slot>();
        Grammar builtInList = null;

        // Grammars are sorted into the same three kinds as in generateChoiceGrammar, but here
        // disabled grammars are skipped.
        Iterator iter = grammars.iterator();
        while (iter.hasNext()) {
            IRuntimeGrammar g = (IRuntimeGrammar) iter.next();

            if (g.isEnabled()) {
                if (g instanceof Grammar) {
                    Grammar grammar = (Grammar) g;

                    if (grammar.getFileName() != null && grammar.isExternal()
                            && !grammar.getMediaType().equals("application/srgs+xml")) {
                        out.println("<b>External Grammar :</b>" + grammar.getFileName() + ":"
                                + grammar.getMediaType() + "is not yet supported in html mode<br>");
                    } else if (grammar.isBuiltin()) {
                        // If several builtin grammars are enabled, the last one is kept.
                        builtInList = grammar;
                    } else {
                        utteranceList.addAll(getUtterancesFromUrl(grammar.getURL(), grammar.getMode()));
                    }
                } else if (g instanceof DynamicGrammar) {
                    DynamicGrammar grammar = (DynamicGrammar) g;
                    utteranceList.addAll(getUtterancesFromString(grammar.toString(), grammar.getMode()));
                } else {
                    out.print("<b>Unknown grammar :</b>" + g.getClass().getName());
                }
            }
        }

        // Must run before any markup is written, because it renames duplicate slots and the new
        // names are used for both the select names and the script.
        Collection<String> uniqueSlotNames = this.makeUtteranceListUnique(utteranceList);

        // a lone builtin grammar gets a plain text input
        if (builtInList != null && grammars.size() == 1) {
            // The size test counts every grammar, disabled ones included. When other grammars are
            // present as well, the builtin grammar gets no text input and only the slots from the
            // others are shown.
            this.generateBuiltinGrammarJSHTML(builtInList, fieldName);
        } else {
            // The helper functions below match those in generateMenuJS; they are written again
            // because a field page does not contain the menu script.
            out.println("<Script language=\"JavaScript\">");
            out.println("    function trimString( value ) {");
            out.println("        var origvalue = value;");
            out.println("        try {");
            out.println("            while ( value.charAt(0) == ' ' ) {");
            out.println("                value = value.slice(1);");
            out.println("            }");
            out.println("            return(value);");
            out.println("        } catch (errMsg) {");
            out.println("            return(origvalue);");
            out.println("        }");
            out.println("    }");

            out.println("    function checkValue( value, defvalue ) {");
            out.println("        try {");
            out.println("            var str = new String(value);");
            out.println("            var index = str.indexOf( \"undefined\" );");
            out.println("            if (index == -1 ) {");
            out.println("                return( value );");
            out.println("            } else {");
            out.println("                return( defvalue );");
            out.println("            }");
            out.println("        } catch (errMsg) {");
            out.println("            return(value);");
            out.println("        }");
            out.println("    }");

            // assignFields runs on submit, called from the onSubmit set in formBegin. It reads
            // each slot's selected option, joins utterances and interpretations with spaces, picks
            // the input mode, fills the field's hidden inputs, and then adds each interpretation
            // to the hidden input for its slot.
            out.println("    function assignFields() {");
            out.println("        var inputmode = \"\";");
            out.println("        var utterance = \"\";");
            out.println("        var interpretation = \"\";");
            out.println("        var names = new Array();");
            out.println("        ");

            // Names are pushed in slot order, which is also the order the select lists are written
            // below.
            Iterator<Slot> slotIter = utteranceList.iterator();
            while (slotIter.hasNext()) {
                Slot slot = slotIter.next();

                out.println("        names.push('" + slot.name + "');");
            }
            out.println("        ");

            // The loop bound is the slot count fixed at generation time, and each slot here has a
            // select, so the eval finds every field.
            out.println("        for ( var i = 0; i < " + utteranceList.size() + "; i++ ) {");
            out.println("            var fieldname = \"document.forms[0]." + fieldName
                    + "___select\" + names[i] + \".value\";");
            out.println("            var values = eval(fieldname);");
            out.println("            var items = values.split(\"~\");");
            out.println("            ");
            out.println("            if ( i == 0 ) {");
            out.println("                utterance = checkValue(items[0], \"\");");
            out.println("                interpretation = checkValue(items[1], \"\");");
            out.println("                inputmode = checkValue(items[2], \"voice\");");
            out.println("            } else {");
            out.println("                utterance += \" \" + checkValue(items[0], \"\");");
            out.println("                interpretation += \" \" + checkValue(items[1], \"\");");
            out.println("                inputmode = checkValue(items[2], inputmode);");
            out.println("            }");
            out.println("        }");
            out.println("        utterance = trimString( utterance );");
            out.println("        interpretation = trimString( interpretation );");
            out.println("        ");
            // The interpretation is also used as the field's value.
            out.println("        document.forms[0]." + fieldName + "___utterance" + ".value = utterance;");
            out.println("        document.forms[0]." + fieldName + "___interpretation" + ".value = interpretation;");
            out.println("        document.forms[0]." + fieldName + "___inputmode" + ".value = inputmode;");
            out.println("        document.forms[0]." + fieldName + "___value" + ".value = interpretation;");
            out.println("        var val, item;");
            
            // Duplicate slots are added into the hidden input of their original name. For two
            // "size" slots set to "big" and "small", the input fieldName___size gets " big" and
            // then " big small", which the trim below turns into "big small".
            slotIter = utteranceList.iterator();
            while (slotIter.hasNext()) {
                Slot slot = slotIter.next();

                String realSlotName = null;
                String uniqueSlotName = null;

                // Only slots renamed by makeUtteranceListUnique contain this marker; for others
                // the real and unique names are the same.
                int index = slot.name.indexOf("_DUPLICATE");
                realSlotName = slot.name;
                uniqueSlotName = slot.name;
                if (index != -1) {
                    // strip off the _DUPLICATE name so the slots can be sum'd
                    // correctly
                    realSlotName = realSlotName.substring(0, index);
                }

                // The select is looked up by its unique name, as written below, and its value
                // split on "~" to get the interpretation.
                out.println("        val = document.forms[0]." + fieldName + "___select" + uniqueSlotName + ".value;");
                out.println("        item = val.split(\"~\");");
                out.println("        document.forms[0]." + fieldName + "___" + realSlotName
                        + ".value += \" \" + checkValue(item[1], \"\");");
            }

            out.println("        ");
            
            // Removes the leading space left by the first += on each slot input.
            Iterator<String> iter2 = uniqueSlotNames.iterator();
            while (iter2.hasNext()) {
                String name = iter2.next();

                out.println("        document.forms[0]." + fieldName + "___" + name + ".value = trimString(document.forms[0]."
                        + fieldName + "___" + name + ".value);");
            }

            out.println("        return true;");
            out.println("    }");
            out.println("</Script>");

            // The select lists are written in the same slot order and with the same unique names
            // that the script uses.
            out.println("<b>Select input for grammar :</b>&nbsp;");

            slotIter = utteranceList.iterator();
            while (slotIter.hasNext()) {
                Slot slot = slotIter.next();

                ArrayList<UtterInfo> utterances = slot.utternaces;
                out.print("<select name=\"");
                // The name is fieldName + "___select" + slot name, for example
                // "pizza___selectsize" or "pizza___selectsize_DUPLICATE_<n>".
                out.print(fieldName + "___select" + slot.name);
                out.println("\" >");

                out.print("<option value=\"");
                out.println("\">");

                iter = utterances.iterator();
                while (iter.hasNext()) {
                    UtterInfo iutter = (UtterInfo) iter.next();

                    out.print("<option value=\"");
                    out.print(iutter.utterance + "~" + cleanTag('\'', cleanTag('\"', iutter.tag)) + "~" + iutter.mode);
                    out.print("\">");
                    out.println(iutter.utterance);
                }
                out.println("</select>");
            }

            // Hidden inputs filled by assignFields; confidence is preset to .90 because no
            // recognizer score exists here.
            out.print("<input type=\"hidden\" name=\"");

            out.print(fieldName + "___confidence");

            out.println("\" value=\".90\"/>");

            out.print("<input type=\"hidden\" name=\"");

            out.print(fieldName + "___value");

            out.println("\" value=\"\"/>");


            out.print("<input type=\"hidden\" name=\"");
            out.print(fieldName + "___utterance");
            out.println("\" value=\"\"/>");

            out.print("<input type=\"hidden\" name=\"");
            out.print(fieldName + "___inputmode");
            out.println("\" value=\"\"/>");

            out.print("<input type=\"hidden\" name=\"");
            out.print(fieldName + "___interpretation");
            out.println("\" value=\"\"/>");
            out.println("<br>");

            // One hidden input per distinct slot name, so duplicate slots share one input.
            iter2 = uniqueSlotNames.iterator();
            while (iter2.hasNext()) {
                String name = iter2.next();

                out.print("<input type=\"hidden\" name=\"");

                out.print(fieldName + "___" + name);
                out.println("\" value=\"\"/>");
                out.println("<br>");
            }
        }
    }

    /**
     * Writes a free text input for a single builtin grammar, plus an assignFields function that
     * copies the typed text into the interpretation and value inputs. A disabled grammar writes
     * nothing at all, including no assignFields.
     */
    private void generateBuiltinGrammarJSHTML(com.jaltatia.sce.runtime.Grammar builtInList, String fieldName) {
        // the builtin item is a text field so create that text area for input

        if (!builtInList.isEnabled())
            return;

        // This assignFields replaces the select-based version, because this branch is taken only
        // when the builtin grammar is the only grammar.
        out.println("<Script language=\"JavaScript\">");

        out.println("    function assignFields() {");
        out.println("        document.forms[0]." + fieldName + "___interpretation" + ".value = document.forms[0]."
                + fieldName + "___utterance" + ".value;");

        out.println("        document.forms[0]." + fieldName + "___value" + ".value = document.forms[0]."
                + fieldName + "___utterance" + ".value;");

        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");

        // Confidence is fixed at .90, as for the select lists.
        out.print("<input type=\"hidden\" name=\"");
        out.print(fieldName + "___confidence");
        out.println("\" value=\".90\"/>");

        out.print("<input type=\"hidden\" name=\"");

        out.print(fieldName + "___value");

        out.println("\" value=\"\"/>");

        out.println("<b>Enter input for grammar type \"" + builtInList.getType() + "\":</b>&nbsp;");
        // The text input itself is the utterance field that assignFields reads.
        out.print("<input type=\"text\" name=\"");

        out.print(fieldName + "___utterance");

        out.println("\" value=\"\"/>");
        out.print("<input type=\"hidden\" name=\"");
        out.print(fieldName + "___inputmode");
        // The input mode is preset to the grammar's mode instead of being derived from a
        // selection.
        out.println("\" value=\"" + builtInList.getMode() + "\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(fieldName + "___interpretation");
        out.println("\" value=\"\"/>");
        out.println("<br>");
    }

    /**
     * Fields show only their record-utterance setting here; prompts come through the prompt
     * callbacks and grammar inputs come in fieldEnd.
     */
    public void fieldBegin(Field f, Collection prompts) {
        if ( f.isRecordUtterance()) {
            out.println("<b>Property :</b> RecordUtterance = true<br>");
            out.println("<br>");
        }
    }

    /**
     * The grammar inputs come at the end of the field, after its prompts.
     */
    public void fieldEnd(Field f) {
        // generate the grammar inputs for the field
        Collection c = f.getGrammars();

        // The field name is the prefix for every select and hidden input the grammar code writes.
        this.generateGrammarJSHTML(c, f.getName());
    }

    /**
     * The submit item is shown as a Continue button, which is the only way the form is posted.
     */
    public void submitBegin(Submit s, Collection c) {
        out.println("<br><input name=\"submit\" type=\"submit\" value=\"Continue\">");
    }

    public void submitEnd(Submit s) {
        out.println("<br>");
    }

    /**
     * Platform objects and records print only a notice that they are not shown in HTML.
     */
    public void platformObjectBegin(PlatformObject po, Collection c) {
    	out.println("<i><b>Platform Object HTML generation not implemented</b></i>");
    }

    public void platformObjectEnd(PlatformObject po) {
        out.println("<br>");
    }
    
    public void recordBegin(Record rec, Collection c) {
    	out.println("<i><b>Record HTML generation not implemented</b></i>");
    }

    public void recordEnd(Record rec) {
        out.println("<br>");
    }

    /**
     * Gets the URL of the transfer audio. It reads the first element of prompt level 1 and that
     * element's phrase. A null prompt gives null. Any exception, such as an empty level or an
     * element without a phrase, is reported through the session as a runtime error.
     */
    private String getAudioURLFromAudioPrompt(Prompt audioPrompt) {
        String audioURL = null;
        try {
            if (audioPrompt != null) {

                ArrayList list = audioPrompt.getElements(1);
                PromptElement promptElement = (PromptElement) list.get(0);
                Phrase phrase = promptElement.getPhrase();
                audioURL = phrase.getURL();
            }
        } catch (Exception e) {
            mySession
                    .throwRTException(
                            "Invalid transfer audio, must be a prompt with one prompt level and one element that is a phrase",
                            e);
        }
        return audioURL;
    }

    /**
     * Transfers print nothing when they begin; transferEnd writes the whole display.
     */
    public void transferBegin(Transfer transfer, Collection c) {
    }

    /**
     * Shows a transfer. The destination and AAI are either constants or variable names, which are
     * resolved and escaped; any other type is reported as a runtime error. The transfer type
     * decides the inputs: bridged gets grammar inputs and a duration field, consultation gets
     * grammar inputs, and any other type is shown as blind. Last come the connect timeout, the
     * maximum time and the transfer audio link.
     */
    public void transferEnd(Transfer transfer) {
        String destNumber = null;
        String aai = null;

        // evaluate the destination number
        if (transfer.getDestType() == Transfer.CONSTANT) {
            // Destinations are shown with a "tel:" prefix, so constant "5551234" is shown as
            // "tel:5551234".
            destNumber = "tel:" + transfer.getDestNumber();
        } else if (transfer.getDestType() == Transfer.VARIABLE) {
            destNumber = "tel:" + escapeHtml(getVariable(transfer.getDestNumber()));
        } else {
            mySession.throwRTException("Invalid transfer phone number type");
        }

        // evaluate the AAI either as text or variabe if necessary

        if (transfer.getAaiType() == Transfer.CONSTANT) {
            aai = transfer.getAai();
        } else if (transfer.getAaiType() == Transfer.VARIABLE) {
            aai = escapeHtml(getVariable(transfer.getAai()));
        } else {
            mySession.throwRTException("Invalid transfer aai type");
        }

        if (transfer.getTransferType() == Transfer.TransferType.BRIDGED ) {
            out.println("<b>Bridged Transfer to : </b>" + destNumber + "<br>");
            out.println("<b>AAI : </b>" + aai + "<br>");

            Collection grammars = transfer.getGrammars();
    
            // Grammar inputs are named after the transfer, as fields are named after the field.
            this.generateGrammarJSHTML(grammars, transfer.getName());
    
            // The duration text input starts at 0 and is named "<transfer>___duration".
            out.print("&nbsp;&nbsp;&nbsp;&nbsp;<b>Duration : </b><input type=\"text\" name=\"");
            out.print(transfer.getName() + "___duration");
            out.println("\" value=\"0\"/><br>");
        } else if ( transfer.getTransferType() == Transfer.TransferType.CONSULTATION ) {
            // A consultation transfer gets grammar inputs but no duration input.
            out.println("<b>Consultation  Transfer to : </b>" + destNumber + "<br>");
            out.println("<b>AAI : </b>" + aai + "<br>");

            Collection grammars = transfer.getGrammars();
    
            this.generateGrammarJSHTML(grammars, transfer.getName());
    
            out.println("<br>");
        } else  {
            // Any type other than bridged or consultation is shown as a blind transfer.
            out.println("<b>Blind Transfer to : </b>" + destNumber + "<br>");

            // formBegin adds onSubmit="return assignFields();" whenever the form has a transfer. A
            // blind transfer writes no grammar inputs, so this stub defines the function and lets
            // the form submit.
            out.println("<Script language=\"JavaScript\">");
            out.println("    function assignFields() {");

            out.println("        return true;");
            out.println("    }");
            out.println("</Script>");
        } 
        
        // transfer the audio information
        String audioURL = getAudioURLFromAudioPrompt(transfer.getXferAudio());

        // transfer the connect timeout values
        String connectTimeout = "";
        // Unlike the destination and AAI, an unknown timeout type is not reported as an error; its
        // type number is shown in the page instead.
        if (transfer.getTimeoutType() == Transfer.CONSTANT) {
            connectTimeout = transfer.getConnectTimeout();
        } else if (transfer.getTimeoutType() == Transfer.VARIABLE) {
            connectTimeout = escapeHtml(getVariable(transfer.getConnectTimeout()));
        } else {
            connectTimeout = "Invalid timeout type: " + transfer.getTimeoutType();
        }

        out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>Connect timeout : </b>" + connectTimeout);

        out.println("<br>");
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>Maxtime </b>: " + transfer.getMaxTime());

        out.println("<br>");

        // The audio link is written only when the transfer has an audio prompt.
        if (audioURL != null) {
            out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>Transferaudio : </b>"
                    + "<a href=\"" + audioURL + "\">" + audioURL + "</a>");
        }
        out.println("<br>");
    }

    /**
     * Events show only their type here; eventMiddle adds the reprompt note.
     */
    public void eventBegin(Event e, int eventCount, boolean isErr) {
        out.println("<b>Event :</b>" + e.getType() +" - ");
    }

    public void eventEnd(Event e) {
        out.println("<br>");
    }

    public void mixedInitiativeFormBegin(MixedInitiativeForm mif) {
        out.println("<i><b>Mixed Initiative Form HTML generation not implemented</b></i>");
    }

    public void mixedInitiativeFormEnd(MixedInitiativeForm mif) {
        out.println("<br>");
    }

    /**
     * Only the throwable's toString text is shown in the page.
     */
    public void programmErrorBegin(String msg, Throwable e) {
        out.println("<b>Runtime Error : </b><br>");
        out.println(e.toString());
    }

    public void programmErrorEnd(String msg, Throwable e) {
        out.println("<br>");
    }

    /**
     * The count and message value are read through the session, so they show the values current
     * for this call.
     */
    public void throwBegin(Throw t) {
        out.println("<b>Throw : </b>" + t.getName() + " <b>count : </b>"
                + t.getCount(getMySession()));

        // The message line is written only when the throw has a message.
        if (t.getMessage() != null) {
            out.println("<b>message : </b>" + t.getMessageValue(getMySession()));
        }
    }

    public void throwEnd(Throw t) {
        out.println("<br>");
    }

    /**
     * Printed to mark that the event reprompts.
     */
    public void eventMiddle(Event e) {
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;reprompt<br>");
    }

    /**
     * The first entry into an application also writes a table of text inputs, one per session
     * variable field registered on Submit. Each input is named by the field's DD variable, so
     * start-up values can be typed in and posted. Entering a later module prints only its name.
     */
    public void entryBegin(Entry entry, boolean isInitialApp) {
        if (isInitialApp) {
            out.println("<b>Starting application :</b> " + entry.getEntryName());

            out.print("<br><br>Application Startup Parameters<br><table>");

            Iterator iter = Submit.sessionVarFields.iterator();
            while (iter.hasNext()) {
                SessionVarField svf = (SessionVarField) iter.next();

                out.print("<tr><td>" + svf.getDescription()
                        + "</td><td><input type=\"text\" name=\"");
                out.print(svf.getDDVar());
                out.println("\" value=\"\"/></td></tr>");
            }

            out.print("</table>");

        } else {
            out.println("<b>Entering module :</b> " + entry.getEntryName());
        }
    }

    public void entryEnd(Entry entry, boolean isInitialApp) {
        out.println("<br>");
    }

    /**
     * Prepares a module call. It writes changeFormAction, which formBegin's onClick uses to point
     * the form at the invoked module's entry URL. It also writes the input parameters as hidden
     * inputs, and a hidden sagecall input naming the return point and the calling item.
     */
    public void invocationBegin(Invoke invoke, Collection inParms,
            Collection outParms) {

        // getNextUrl adds the session id and query, and always leaves a "?" in the URL, so a
        // sagecall can be appended below with "&".
        String action = getNextUrl(invoke.getWebAppEntryPoint(mySession));
        // Anything not starting with "http", which also covers "https", is made root-relative, so
        // "Sub?___DDSESSIONID=<id>" becomes "/Sub?___DDSESSIONID=<id>".
        if (!action.startsWith("http")) {
            action = "/" + action;
        }

        String value = action;

        // The sagecall value is three parts joined by "~": the current language, "<app>/<next>" as
        // the return point, and the invoke's name. For example, language "en", application "Main",
        // next "After" and name "Sub1" give "en~Main/After~Sub1". completeBegin and
        // returnErrorBegin split it in this order.
        value = value + "&"
                + "sagecall" + "=" + mySession.getCurrentLanguage() + "~"
                + mySession.getAppName() + "/" + invoke.getNext() + "~" + invoke.getName();

        // The script sets the action at click time rather than writing it into the form tag.
        out.println("<Script language=\"JavaScript\">");
        out.println("    function changeFormAction() {");
        out.println("        document.forms[0].action =\"" + value + "\";");
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");

        out.println("<b>Invoking Module :</b> " + invoke.getName());

        // A null parameter collection writes only the sagecall input.
        if (inParms != null) {
            Iterator iter = inParms.iterator();
            while (iter.hasNext()) {
                Parameter par = (Parameter) iter.next();

                out.print("<input type=\"hidden\" name=\"");
                out.print(par.getName());
                out.print("\" ");

                // Constant and expression values are written as they are. A variable parameter
                // holds a variable name, which is resolved and escaped. Any other mode writes no
                // value attribute.
                int mode = par.getMode();
                if (mode == Parameter.CONSTANT) {
                    out.print("value =\"");
                    out.print(par.getValue());
                } else if (mode == Parameter.VARIABLE) {
                    out.print("value=\"");
                    out.print(escapeHtml(getVariable(par.getValue())));
                } else if (mode == Parameter.EXPRESSION) {
                    out.print("value=\"");
                    out.print(par.getValue());
                }
                out.println("\" />");
            }
        }

        // Sent as a normal posted field with the same three-part value as in the action URL.
        out.println("<input type=\"hidden\" name=\"" + "sagecall" + "\" value =\""
                + mySession.getCurrentLanguage() + "~" + mySession.getAppName()
                + "/" + invoke.getNext() + "~" + invoke.getName() + "\" />");

    }

    public void invocationEnd(Invoke invoke) {
        out.println("<br>");
    }

    /**
     * Shows a module return. With an empty stack, the application has finished, so a restart link
     * to "Start" is written and the session is marked for removal. Otherwise the return point and
     * caller name are read from the ___sagecall variable, and a form posting to the return point
     * is opened; completeEnd closes it under the same test. The output parameters are then listed,
     * and for a caller they are also passed back as hidden inputs.
     */
    public void completeBegin(Return complete, boolean emptyStack,
            Collection outParms) {
        String returnName = "";
        String callerName = "";
        out.print("<br>");
        // if the last app on the stack return to start
        if (emptyStack) {
            // The restart link goes through getNextUrl, so it keeps the session id and query
            // string.
            out.print("<a href=\"");
            out.print(getNextUrl("Start"));
            out.print("\">");
            out
                    .print(" Application has ended click the here to restart");
            out.println("</a><br>");
            // mark the session for removal be cause the return has reached the
            // end of the world
            mySession.setRemoveSessionPending();
        } else {

            // the sagecall value holds "~" separated tokens: the language,
            // the return point in the calling application and the name of
            // the calling item
            IVariableField field = mySession.getVariableField("___sagecall");

            // At least three "~"-separated parts are needed; with fewer, nextToken throws
            // NoSuchElementException.
            StringTokenizer temp = new StringTokenizer(field.getStringValue(),
                    "~");
            // The first part, the language, is not used here.
            temp.nextToken();
            returnName = temp.nextToken();
            callerName = temp.nextToken();

            // The return point is escaped before display because it comes from a session variable.
            out.println(" <b>Returning to calling application :</b> "
                    + escapeHtml(returnName));

            // The form posts the hidden output inputs below to the calling application's return
            // point.
            out.print("<form method=\"POST\"");
            out.print(" action=\"");
            out.print(getNextUrl(returnName));
            out.println("\">");
        }

        // Only variable and expression parameters show a value; a parameter in any other mode
        // shows only its name.
        if (outParms != null && outParms.size() > 0) {
            out.println("<b>Output Parameters :</b> <br>");

            Iterator iter = outParms.iterator();
            while (iter.hasNext()) {
                Parameter par = (Parameter) iter.next();
                out.print("&nbsp;&nbsp;");
                out.println(par.getName());

                // if the variable is private do not dump the
                // data
                if ( par.getMode() == Parameter.VARIABLE ) {
                    // A variable parameter is resolved with the privacy-aware lookup and escaped;
                    // an expression parameter is shown as its raw text.
                    out.println( " = ["+escapeHtml(getVariableWithPrivacy( par.getValue())) + "]<br>");
                } else if ( par.getMode() == Parameter.EXPRESSION ) {
                    out.println( " = [" + par.getValue() + "]<br>");
                } 

                // generate to the calling
                // application the data to be returned
                if (!emptyStack) {

                    out.print("<input type=\"hidden\" name=\"");
                    out.print(escapeHtml(callerName) + "___" + par.getName());

                    if ( par.getMode() == Parameter.VARIABLE ) {
                        out.println("\" value=\"" + escapeHtml(getVariableWithPrivacy(par.getValue())) + "\"/>");
                    } else if ( par.getMode() == Parameter.EXPRESSION ) {
                        out.println("\" value=\"" + par.getValue() + "\"/>");
                    }
                }
            }
        }

    }

    /**
     * Closes the form that completeBegin opened for a non-empty stack; with an empty stack no form
     * was opened.
     */
    public void completeEnd(Return complete, boolean emptyStack) {
        if (!emptyStack) {
            out.println("<br><input name=\"submit\" type=\"submit\" value=\"Continue\">");
            out.println("</form>");
        }
        out.println("<br>");
    }

    /**
     * Shows an error return. With an empty stack it writes the restart link and marks the session
     * for removal, as completeBegin does. Otherwise it links back to the return point taken from
     * ___sagecall. No form is opened and no parameters are passed.
     */
    public void returnErrorBegin(ReturnError returnErr, Throw t,
            boolean emptyStack, boolean transferedOnError) {

        String returnName = "";

        out.print("<br>");
        // if the last app on the stack return to start
        if (emptyStack) {
            out.print("<a href=\"");
            out.print(getNextUrl("Start"));
            out.print("\">");
            out
                    .print(" Application has ended click the here to restart");
            out.println("</a><br>");
            // mark the session for removal be cause the return has reached the
            // end of the world
            mySession.setRemoveSessionPending();
        } else {

            // the sagecall value holds "~" separated tokens: the language,
            // the return point in the calling application and the name of
            // the calling item
            IVariableField field = mySession.getVariableField("___sagecall");

            // The same three-part sagecall value as in completeBegin is read; only the middle part
            // is used.
            StringTokenizer temp = new StringTokenizer(field.getStringValue(),
                    "~");
            temp.nextToken();
            returnName = temp.nextToken();
            // The caller name is read only to move past it.
            temp.nextToken();

            // The link goes through getNextUrl, so it keeps the session id.
            out.print("<a href=\"");
            out.print(getNextUrl(returnName));
            out.print("\">");
            out.print(" Returning to calling application " + escapeHtml(returnName)
                    + " On Error");
            out.println("</a><br>");
        }

    }

    public void returnErrorEnd(ReturnError returnErr, Throw t,
            boolean emptyStack, boolean transferedOnError) {
    }

    /**
     * An exit action becomes a link back to "Start", which keeps the session id.
     */
    public void exitActionBegin(ExitAction exitAction, boolean isEndField) {

        out.print("<a href=\"");
        out.print(getNextUrl("Start"));
        out.print("\">");
        out.print(" click the here to exit/restart");
        out.println("</a><br>");

    }

    public void exitActionEnd(ExitAction exitAction, boolean isEndField) {
    }

    /**
     * Each capture expression becomes a text input named after its variable and prefilled with the
     * expression text, so the value can be edited before it is posted.
     */
    public void captureExpressionBegin(CaptureExpression expr) {
        out.print("<br>" + expr.getVariableName() + ":<input type=\"text\" name=\"");
        out.print(expr.getVariableName());
        out.println("\" value=\"" + expr.getExpression() + "\"/>");
    }

    public void captureExpressionEnd(CaptureExpression expr) {
    }

    public void transferOnErrorBegin(TransferOnError transfer, Collection c,
            boolean isOnEvent) {
    }

    /**
     * Shows a transfer on error. The destination and AAI are resolved in the same way as in
     * transferEnd, but no grammar inputs, timeout or audio are shown.
     */
    public void transferOnErrorEnd(TransferOnError transfer, boolean isOnEvent) {
        String destNumber = null;
        String aai = null;

        // evaluate the destination number
        if (transfer.getDestType() == TransferOnError.CONSTANT) {
            destNumber = "tel:" + transfer.getDestNumber();
        } else if (transfer.getDestType() == TransferOnError.VARIABLE) {
            destNumber = "tel:" + escapeHtml(getVariable(transfer.getDestNumber()));
        } else {
            mySession.throwRTException("Invalid transfer phone number type");
        }

        // evaluate the AAI either as text or variabe if necessary

        if (transfer.getAaiType() == TransferOnError.CONSTANT) {
            aai = transfer.getAai();
        } else if (transfer.getAaiType() == TransferOnError.VARIABLE) {
            aai = escapeHtml(getVariable(transfer.getAai()));
        } else {
            mySession.throwRTException("Invalid transfer aai type");
        }

        out.println("<b>Transfer On Error to : </b>" + destNumber + "<br>");
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>AAI </b>: " + aai);
        out.println("<br>");

        out.println("<br>");

    }



    /**
     * The SMIL callbacks write the SMIL markup as escaped, visible text with non-breaking-space
     * indentation, so the page shows the media document rather than playing it. An attribute is
     * written only when its value is non-empty.
     */
    public void mediaParBegin(MediaPar mediaPar) {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;par");
        if ( mediaPar.getEndSync().length() > 0 ) out.print(" endsync=\"" + mediaPar.getEndSync() + "\"");
        if ( mediaPar.getFill().length() > 0 ) out.print(" fill=\"" + mediaPar.getFill() + "\"");
        out.print("&gt");
        out.println("<br>");
    }

    public void mediaSeqBegin(MediaSeq mediaSeq) {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;seq");
        if ( mediaSeq.getFill().length() > 0 ) out.print(" fill=\"" + mediaSeq.getFill() + "\"");
        out.print("&gt");
        out.println("<br>");
    }

    public void mediaParEnd(MediaPar mediaPar) {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/par&gt");
        out.println("<br>");
    }

    public void mediaSeqEnd(MediaSeq MediaSeq) {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/seq&gt");
        out.println("<br>");
    }

    /**
     * Shows a region tag. Numeric attributes are written only when greater than zero, so zero
     * counts as unset. top, bottom, left and right use the unit_tblr suffix, and width and height
     * the unit_hw suffix. Colours get a "#" prefix.
     */
    public void mediaRegionBegin(MediaRegion mediaRegion) {
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;region");
       out.print(" xml:id=\"" + mediaRegion.getName() + "\"");
       if ( mediaRegion.getBkgnColor().length() > 0 ) out.print(" backgroundColor=\"#" + mediaRegion.getBkgnColor() + "\"");
       // For example, top 10 with unit "px" is shown as top="10px".
       if ( mediaRegion.getTop() > 0 ) out.print(" top=\"" + mediaRegion.getTop() + mediaRegion.getUnit_tblr() + "\"");
       if ( mediaRegion.getBottom() > 0 ) out.print(" bottom=\"" + mediaRegion.getBottom() + mediaRegion.getUnit_tblr() + "\"");
       if ( mediaRegion.getLeft() > 0 ) out.print(" left=\"" + mediaRegion.getLeft() + mediaRegion.getUnit_tblr() + "\"");
       if ( mediaRegion.getRight() > 0 ) out.print(" right=\"" + mediaRegion.getRight() + mediaRegion.getUnit_tblr() + "\"");
       if ( mediaRegion.getWidth() > 0 ) out.print(" width=\"" + mediaRegion.getWidth() + mediaRegion.getUnit_hw() + "\"");
       if ( mediaRegion.getHeight() > 0 ) out.print(" height=\"" + mediaRegion.getHeight()+ mediaRegion.getUnit_hw() + "\"");
       if ( mediaRegion.getFit().length() > 0 ) out.print(" fit=\"" + mediaRegion.getFit() + "\"");
       if ( mediaRegion.getShowBkgn().length() > 0 ) out.print(" showBackground=\"" + mediaRegion.getShowBkgn() + "\"");
       if ( mediaRegion.getzIndex() > 0) out.print(" z-index=\"" + mediaRegion.getzIndex() + "\"");
       if ( mediaRegion.getFontFamily().length() > 0 ) out.print(" textFontFamily=\"" + mediaRegion.getFontFamily() + "\"");
       if ( mediaRegion.getFontSize().length() > 0) out.print(" textFontSize=\"" + mediaRegion.getFontSize()+ "\"");
       if ( mediaRegion.getFontColor().length() > 0 ) out.print(" textColor=\"#" + mediaRegion.getFontColor() + "\"");
       if ( mediaRegion.getFontBkgnColor().length() > 0 ) out.print(" textBackgroundColor=\"#" + mediaRegion.getFontBkgnColor() + "\"");
       out.print(" /&gt");
       out.println("<br>");

    }

    /**
     * The media source is chosen in order of precedence: the external URL, then the local URL when
     * a local name is set, then the value of the linked variable field.
     */
    public void SMILLinkBegin(SMILLink smilLink) {
       out.print("&lt;media");
       if ( smilLink.getExternal().length() > 0 ) out.print(" src=\"" + smilLink.getExternal()+"\"/");
       else if ( smilLink.getLocal().length() > 0 ) out.print(" src=\"" + smilLink.getLocalURL()+"\"/");
       else out.print(" src=\"" + smilLink.resolveVarField()+"\"/");
       out.print("&gt");
       out.println("<br>");
    }

    /**
     * Shows the opening of a SMIL page: the media wrapper, the XML declaration, the doctype and
     * the smil tag. A head with a layout is written only when there are regions or root-layout
     * settings. Within it, root-layout appears only when a background colour, width or height is
     * set. Each region is shown through its own generate callback, and the page ends with an
     * opening body tag.
     */
    public void mediaPageBegin(MediaPage mediaPage) {
       out.println("<br>");  
       out.print("&lt;media type=\"" + mediaPage.getSMILType() + "\"&gt");
       out.println("<br>");
       out.print("&nbsp;&nbsp;&lt;?xml version=\"1.0\" encoding=\"UTF-8\"?&gt");
       out.println("<br>");
       // The doctype is printed as it is, not escaped like the surrounding tags.
       out.print("\t"+ mediaPage.getDoctype()+"\n");
       out.print("&nbsp;&nbsp;&lt;smil xmlns=\"" + mediaPage.getNamespace() + "\"&gt");
       out.println("<br>");
       // A page with no regions, no colour and zero width and height gets no head section at all.
       if ( mediaPage.getRegions().size() > 0 || mediaPage.getBkgnColor().length() > 0 ||
            mediaPage.getWidth() > 0 || mediaPage.getHeight() > 0) {
          out.print("&nbsp;&nbsp;&nbsp;&lt;head&gt");
          out.println("<br>");
          out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;layout&gt");
          out.println("<br>");
          if ( mediaPage.getBkgnColor().length() > 0 || mediaPage.getWidth() > 0 || mediaPage.getHeight() > 0) {
              out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;root-layout"); 
              if ( mediaPage.getBkgnColor().length() > 0 ) out.print(" backgroundColor=\"#" + mediaPage.getBkgnColor() + "\"");
              if ( mediaPage.getWidth() > 0 ) out.print(" width=\"" + mediaPage.getWidth() + mediaPage.getUnit() + "\"");
              if ( mediaPage.getHeight() > 0 ) out.print(" height=\"" + mediaPage.getHeight()+ mediaPage.getUnit() + "\"");
              out.print("/&gt");
              out.println("<br>");
          }
          Iterator<MediaRegion> i = mediaPage.getRegions().iterator();
          while (i.hasNext()) {
                  MediaRegion region = i.next();
                  region.generate(this);
          }
          out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/layout&gt");
          out.println("<br>");
          out.print("&nbsp;&nbsp;&nbsp;&lt;/head&gt");
          out.println("<br>");
       }
       out.print("&nbsp;&nbsp;&nbsp;&lt;body&gt");
       out.println("<br>");
    }

    /**
     * Closes body, smil and the media wrapper, in the reverse order that mediaPageBegin opened
     * them.
     */
    public void mediaPageEnd(MediaPage transfer) {
        out.print("&nbsp;&nbsp;&nbsp;&lt/body&gt");
        out.println("<br>");  
        out.print("&nbsp;&nbsp;&lt/smil&gt");
        out.println("<br>");  
	out.print("&lt;/media&gt");
	out.println("<br>");  
    }

    /**
     * Shows one media item. The URL is taken first, then passed through hookGetMediaURL. The
     * hooked URL is then given to hookGetMediaType with the type, so a hook can change the type
     * based on the new URL. Types 1 to 4 become audio, video, img and text tags; any other type
     * keeps the generic "media" tag.
     */
    public void mediaBegin(MediaInfo mediaInfo) {
            String mediaOutputType = "media";
            String srcURL = mediaInfo.getMediaURL();
            
            srcURL = mediaInfo.hookGetMediaURL(srcURL);
            
            int mediaType = mediaInfo.getMediaType();
            
            mediaType = mediaInfo.hookGetMediaType(mediaType, srcURL);
            
            switch (mediaType) {
            case 1:
                    mediaOutputType = "audio";
                    break;
            case 2:
                    mediaOutputType = "video";
                    break;
            case 3:
                    mediaOutputType = "img";
                    break;
            case 4:
                    mediaOutputType = "text";
                    break;
            }
            
            out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;" + mediaOutputType + " ");
                       
            out.print("src=\"" + srcURL + "\"" );

            if ( mediaInfo.getRegion().length() > 0 ) out.print(" region=\"" + mediaInfo.getRegion() +"\"");
            // Timing values are written only when greater than zero, as in the region tag.
            if ( mediaInfo.getBegin() > 0) out.print(" begin=\"" + mediaInfo.getBegin() +"\"");			
            if ( mediaInfo.getEnd() > 0 ) out.print(" end=\"" + mediaInfo.getEnd() +"\"");
            if ( mediaInfo.getDuration() > 0 ) out.print(" dur=\"" + mediaInfo.getDuration() + "\"");
            if ( mediaInfo.getRepeatDuration() > 0 ) out.print(" repeatDur=\"" + mediaInfo.getRepeatDuration() +"\"");
            if ( mediaInfo.getRepeatCount() > 0 ) out.print(" repeatCount=\"" + mediaInfo.getRepeatCount() +"\"");
            if ( mediaInfo.getClipBegin() > 0 ) out.print(" clipBegin=\"" + mediaInfo.getClipBegin() +"\"");
            if ( mediaInfo.getClipEnd() > 0 ) out.print(" clipEnd=\"" + mediaInfo.getClipEnd() +"\"");
            if ( mediaInfo.getFill().length() > 0 ) out.print(" fill=\"" + mediaInfo.getFill() +"\"");
	    out.print(" /&gt");
	    out.println("<br>");
    }

    /**
     * Shows an opening smilText tag with its set attributes. The trailing indentation lines up the
     * text that mediaTextBegin prints next.
     */
    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock) {
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;smilText");
       if ( mediaTextBlock.getRegion().length() > 0 ) out.print(" region=\"" + mediaTextBlock.getRegion() +"\"");
       if ( mediaTextBlock.getBegin() > 0) out.print(" begin=\"" + mediaTextBlock.getBegin() +"\"");			
       if ( mediaTextBlock.getEnd() > 0 ) out.print(" end=\"" + mediaTextBlock.getEnd() +"\"");
       // Unlike the other timing values, the duration is cut to whole seconds and given an "s"
       // suffix, so 2.7 becomes dur="2s".
       if ( mediaTextBlock.getDuration() > 0 ) out.print(" dur=\"" + (int)mediaTextBlock.getDuration() + "s\"");
       if ( mediaTextBlock.getRepeatDuration() > 0 ) out.print(" repeatDur=\"" + mediaTextBlock.getRepeatDuration() +"\"");
       if ( mediaTextBlock.getRepeatCount() > 0 ) out.print(" repeatCount=\"" + mediaTextBlock.getRepeatCount() +"\"");
       if ( mediaTextBlock.getClipBegin() > 0 ) out.print(" clipBegin=\"" + mediaTextBlock.getClipBegin() +"\"");
       if ( mediaTextBlock.getClipEnd() > 0 ) out.print(" clipEnd=\"" + mediaTextBlock.getClipEnd() +"\"");
       if ( mediaTextBlock.getFontFamily().length() > 0 ) out.print(" textFontFamily=\"" + mediaTextBlock.getFontFamily() +"\"");
       if ( mediaTextBlock.getFontSize().length() > 0 ) out.print(" textFontSize=\"" + mediaTextBlock.getFontSize() +"\"");
       if ( mediaTextBlock.getFontColor().length() > 0 ) out.print(" textColor=\"#" + mediaTextBlock.getFontColor() +"\"");
       if ( mediaTextBlock.getFontBkgnColor().length() > 0 ) out.print(" textBackgroundColor=\"#" + mediaTextBlock.getFontBkgnColor() +"\"");
       if ( mediaTextBlock.getTextMode().length() > 0 ) out.print(" textMode=\"" + mediaTextBlock.getTextMode() +"\"");
       if ( mediaTextBlock.getTextWritingMode().length() > 0 ) out.print(" textWritingMode=\"" + mediaTextBlock.getTextWritingMode() +"\"");
       out.print("&gt");
       out.println("<br>");
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    }

    /**
     * The line break first ends the text line started after the opening tag.
     */
    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock) {
       out.println("<br>");
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/smilText&gt");
       out.println("<br>");
    }

    /**
     * The media text is printed raw, without escaping.
     */
    public void mediaTextBegin(MediaText mediaText) {
       String text = mediaText.getMediaText();
       out.print(text);
    }

    /**
     * Coordination blocks are shown as par and seq tags in the same visible form as media blocks;
     * par shows only endsync, and seq has no attributes.
     */
    public void coordinationParBegin(CoordinationPar coordinationPar) {
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;par");
       if ( coordinationPar.getEndSync().length() > 0 ) out.print(" endsync=\"" + coordinationPar.getEndSync() + "\"");
       out.print("&gt");
       out.println("<br>");
    }

    public void coordinationSeqBegin(CoordinationSeq coordinationSeq) {
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;seq");
       out.print("&gt");
       out.println("<br>");
    }

    public void coordinationParEnd(CoordinationPar coordinationPar) {
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/par&gt");
       out.println("<br>");
    }

    public void coordinationSeqEnd(CoordinationSeq coordinationSeq) {
       out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/seq&gt");
       out.println("<br>");
    }
}

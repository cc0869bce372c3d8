/*
 * Writes VoiceXML markup for the call-flow runtime. Each runtime element calls a begin method,
 * generates its children, then calls the matching end method, and every method prints tags to the
 * inherited out stream. State passes between calls through session properties: menuBegin and
 * fieldBegin store the current item name for recording and noinput/nomatch counts, gotoBegin reads
 * those names to choose between a plain goto and a submit, and formEnd and menuEnd clear them.
 * Many generated assignments call script functions and counters that rootBegin emits, directly or
 * through genCaptureScript, so those must belong to the same application. Output varies with the
 * platform's VXML level setting, and URLs for the next request go through getNextUrl to carry the
 * session id.
 */
package com.jaltatia.sce.runtime.vxml;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.runtimecommon.platforms.Toolkit;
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
import com.jaltatia.sce.runtime.IOutputGenerator;
import com.jaltatia.sce.runtime.IRuntimeGrammar;
import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Invoke;
import com.jaltatia.sce.runtime.Link;
import com.jaltatia.sce.runtime.MMFPhrasesetPhrase;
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
import com.jaltatia.sce.runtime.SCEServlet;
import com.jaltatia.sce.runtime.SMILLink;
import com.jaltatia.sce.runtime.SessionVarField;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.TransferOnError;
import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * Generate VXML 2.0 or 2.1 Output
 *
 */
public class OutputGenerator extends com.jaltatia.sce.runtime.OutputGenerator {

    /**
     * Set by promptPreGen and never cleared afterwards. promptRandomize reads it so that a
     * randomized prompt declares its own level variable only when no earlier begin method, such as
     * those for a menu, field, record, transfer or object, has already run promptPreGen for this
     * generator.
     */
    private boolean didPromptPregen;

    //------------------------------------------------------------------------------------------
    public OutputGenerator(SCESession mySession) {
        super(mySession);
        didPromptPregen = false;
    }

    /**
     *
     * @param next The untransformed URL
     *
     * @return The transformed URL
     */
    private String getNextUrl(String next) {

        // With secure fetch on, next is resolved into an absolute https URL on the host of the
        // current request and the secure fetch port. Otherwise it stays as given and only the
        // session id is appended below.
        if (isSecureFetch) {
            try {
                String requestUrlStr = mySession.getRequestCopyURL();
                if (requestUrlStr.startsWith("http://") == true)
                    requestUrlStr = "https://"+ requestUrlStr.substring(7);
                URL reqURL = new URL(requestUrlStr);
                IApplicationConfiguration config = Toolkit.getConfig();
                IProxySettings settings = config.getProxySettings();

                // Default to port 8443 unless a secure fetch port is configured
                int port = 8443;
                // An empty port setting means none is configured. A trace warning is written only
                // when the default port is used and tracing is on.
                if (settings.getSecureFetchPort().length() > 0) {
                	port = Integer.parseInt(settings.getSecureFetchPort());
                }
                else if (mySession.isDDTraceEnabled()) {
                	mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_WARN, "Secure Fetch enabled, using default port " + port);
                }
                
                // Only the port is replaced; getFile keeps the path and query of the request.
                reqURL = new URL(reqURL.getProtocol(), reqURL.getHost(), port, reqURL.getFile());
                URL nextURL = new URL(reqURL, next);
                next = nextURL.toString();
            } catch (MalformedURLException e) {
                mySession.throwRTException("MalformedURL generating secure fetch", e);
            }
        }
        
        // The session id always goes last. Without an existing query it starts one with '?', so
        // Menu1 becomes Menu1?___DDSESSIONID=<id>. Otherwise it is joined with the entity &amp;
        // because the URL is written into an XML attribute, so Menu1?a=1 becomes
        // Menu1?a=1&amp;___DDSESSIONID=<id>.
        if (next.indexOf('?') == -1) {            
            return next + "?" + "___DDSESSIONID" + "=" +
                    mySession.getEncodedSessionId();
        } else {
            return next + "&amp;" + "___DDSESSIONID" + "=" +
                mySession.getEncodedSessionId();
        }
    }
    
    /**
     * Encode query string by preserving ampersands, but escaping 
     * other characters as needed.
     * For example, search&next is not changed.
     * @param query
     * @return query with special characters escaped
     * @throws UnsupportedEncodingException
     */
    private static String encodeQueryString(String query) throws UnsupportedEncodingException {
        // A capacity of twice the input length leaves room for the growth that URL encoding
        // causes; it is only an initial size.
        StringBuilder sb = new StringBuilder(query.length() << 1);
        // Splits on raw ampersands. String.split drops trailing empty pieces, so a query ending in
        // '&' loses that separator.
        String[] params = query.split("&");
        for(int i = 0; i < params.length; i++) {
            if(i > 0) {
                // Separators are rewritten as &amp; because grammarBegin places the result in an
                // XML attribute.
                sb.append("&amp;");
            }
            int index = params[i].indexOf('=');
            // Only a name of at least one character keeps its '=' unencoded. A piece without '=',
            // or one starting with '=', is URL-encoded whole, so =x becomes %3Dx.
            if(index > 0) {
               sb.append(params[i].substring(0, index));
               sb.append("=");
               // The pre-increment skips the '=' so only the value is encoded, using UTF-8 form
               // encoding where a space becomes '+': q=a b&x yields q=a+b&amp;x.
               sb.append(URLEncoder.encode(params[i].substring(++index), "UTF-8"));
            }
            else {
                sb.append(URLEncoder.encode(params[i], "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     *
     * @param prompts
     */
    private void promptPreGen(Collection prompts) {
        // The flag is set even when no prompt in the collection is random, which stops
        // promptRandomize from declaring its own variable later.
        didPromptPregen = true;
        Iterator iter = prompts.iterator();
        while (iter.hasNext()) {
            Prompt prompt = (Prompt) iter.next();
            // random order
            if (prompt.getOrder() == Prompt.ORDER_RANDOM) {
                // Declares a script variable named after the prompt, holding a level picked at
                // random from 1 to getNumLevels. floor(random*100) gives 0 to 99, the modulo
                // reduces it, and +1 shifts it: with three levels, 0..99 % 3 gives 0..2, so the
                // variable gets 1..3. promptBeginStd then tests this variable in each level's
                // cond.
                out.println("<var name=\"" + prompt.getName() + "\" expr=\"((Math.floor(Math.random()*100))%" +
                     prompt.getNumLevels() + ")+1\"/>");
            }
        }
    }

    protected void generateExitInfo() {
        // Reads the six exit-info session variables. An absent variable contributes an empty
        // string rather than failing.
        IVariableField reasonField = mySession.getVariableField(new VariableName("session:exitReason"));
        IVariableField info1Field = mySession.getVariableField(new VariableName("session:exitInfo1"));
        IVariableField info2Field = mySession.getVariableField(new VariableName("session:exitInfo2"));
        IVariableField custidField = mySession.getVariableField(new VariableName("session:exitCustomerId"));
        IVariableField prefpathField = mySession.getVariableField(new VariableName("session:exitPreferredPath"));
        IVariableField topicField = mySession.getVariableField(new VariableName("session:exitTopic"));

        String reason = reasonField != null ? reasonField.getStringValue() : "";
        String info1 = info1Field != null ? info1Field.getStringValue() : "";
        String info2 = info2Field != null ? info2Field.getStringValue() : "";
        String custId = custidField != null ? custidField.getStringValue() : "";
        String prefPath = prefpathField != null ? prefpathField.getStringValue() : "";
        String topic = topicField != null ? topicField.getStringValue() : "";

        // Escaped as a VXML expression because each value goes inside a single-quoted script
        // literal, which itself sits in a double-quoted attribute. A value a"b is written as
        // a\&quot;b.
        reason = xmlEscapeString(reason, true, false);
        info1 = xmlEscapeString(info1, true, false);
        info2 = xmlEscapeString(info2, true, false);
        custId = xmlEscapeString(custId, true, false);
        prefPath = xmlEscapeString(prefPath, true, false);
        topic = xmlEscapeString(topic, true, false);
        // These six variable names form the namelist of the exit written by generateExitBlock, and
        // completeBegin adds them as parameters on the final exit, so the names must stay in step
        // with those methods.
        out.println("<var name=\"_jaltatiaExitReason\" expr=\"'" + reason + "'\"/>");
        out.println("<var name=\"_jaltatiaExitInfo1\" expr=\"'" + info1 + "'\"/>");
        out.println("<var name=\"_jaltatiaExitInfo2\" expr=\"'" + info2 + "'\"/>");
        out.println("<var name=\"_jaltatiaExitCustomerId\" expr=\"'" + custId + "'\"/>");
        out.println("<var name=\"_jaltatiaExitPreferredPath\" expr=\"'" + prefPath + "'\"/>");
        out.println("<var name=\"_jaltatiaExitTopic\" expr=\"'" + topic + "'\"/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#begin()
     */
    public void begin(AppDocument document) {
        // Both flags defer output until after the vxml start tag and the meta elements are
        // written, because inline root content and exit-info variables belong in the document
        // body.
        boolean genExitInfo = false;
        boolean genRoot = false;

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.print("<vxml");
        // Both 2.1 settings declare version 2.1, and anything else declares 2.0. Other methods
        // test for exactly "2.1", so the IVVR setting does not enable their 2.1-only output.
        if (mySession.getPlatformSettings().getVxml().equals("2.1 + IVVR")) {
            genAttr("version", "2.1");
        }
        else if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
            genAttr("version", "2.1");
        }
        else {
            genAttr("version", "2.0");
        }

        genAttr("xmlns", "http://www.w3.org/2001/vxml");
        // The document language comes from the session's current text-to-speech language.
        genAttr("xml:lang", com.jaltatia.runtime.platforms.Toolkit.getCurrentLanguageTTS(mySession));

        if (document != null) {
            // A Root document gets no application attribute because it is the root itself.
            if (document instanceof Root) {
                // nothing
            } else if (document instanceof Return) {
                // A Return inside a called module links the current root document. A Return in the
                // root application declares the exit-info variables in this document instead.
                if (mySession.isRootApplicaiton() == false) {
                    String rootDoc = mySession.getCurrentRootDoc();
                    if(rootDoc != null) {
                        // With the vxmlrootinline runtime property, the root content is generated
                        // into this document through generateRoot instead of being referenced by
                        // URL. Without a current root document, neither happens.
                        if (!mySession.getRuntimePropertyEnabled("vxmlrootinline")) {
                            genAttr("application", getNextUrl(rootDoc));
                        }
                        else {
                            genRoot = true;
                        }
                    }
                } else {
                    genExitInfo = true;
                }
            } else {
                // Every other document type links the current root document by the same rule.
                String rootDoc = mySession.getCurrentRootDoc();
                if(rootDoc != null) {
                    if (!mySession.getRuntimePropertyEnabled("vxmlrootinline")) {
                        genAttr("application", getNextUrl(rootDoc));
                    }
                        else {
                            genRoot = true;
                        }
                }
            }
        } else {
            // A null document is treated like an ordinary one and links the root document when
            // there is one.
            String rootDoc = mySession.getCurrentRootDoc();
            if(rootDoc != null) {
                if (!mySession.getRuntimePropertyEnabled("vxmlrootinline")) {
                    genAttr("application", getNextUrl(rootDoc));
                }
                else {
                    genRoot = true;
                }
            }
        }

        // Closes the start tag, so every attribute of vxml must be printed before this point.
        out.println(">");

        out.println("<meta name=\"author\" content=\"Jaltatia Aura Orchestration Designer\"/>");
        out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
        out.println("<meta name=\"runtimecommon-version\" content=\"" + RuntimeCommonVersion.getVersion() + "\"/>");
        // The hotfix meta element appears only when either version class reports patches. addComma
        // places the separator only between entries, across both arrays, so {A} and {B, C} print
        // A, B, C.
        if (RuntimeVersion.getPatchInfo().length > 0 ||
                RuntimeCommonVersion.getPatchInfo().length > 0) {
            String[][] patches = { RuntimeVersion.getPatchInfo(), RuntimeCommonVersion.getPatchInfo() };
            boolean addComma = false;
            out.print("<meta name=\"runtime-hotfixes\" content=\"");
            for (String[] mrs : patches) {
                for (String s : mrs) {
                    if (addComma)
                        out.print(", ");
                    out.print(s);
                    addComma = true;
                }
            }
            out.println("\"/>");
        }
        out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2011, Jaltatia\"/>");

        // Inline root content follows the meta elements and comes before fetch audio and exit
        // info.
        if (genRoot) {
            generateRoot();
        }

        // generateFetchAudio is inherited and receives the document, which may be null here.
        generateFetchAudio(document);
        
        // Exit-info variables come last, and only for a Return in the root application.
        if (genExitInfo) {
            generateExitInfo();
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#end()
     */
    public void end(AppDocument document) {
        out.println("</vxml>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#setContentType(javax.servlet.http.HttpServletResponse)
     */
    public void setContentType(HttpServletResponse response) {
        String showVXML = null;
        // The request parameter lets the VXML be served as HTML for viewing in a browser. The
        // value is compared ignoring case; any other value, or no parameter, gives the VoiceXML
        // media type.
        if ((showVXML = mySession.getRequest().getParameter("__Dialog__Designer__VXMLINHTML")) != null) {
            if (showVXML.equalsIgnoreCase("true")) {
                response.setContentType("text/html; charset=UTF-8");
                return;
            }
        }
        response.setContentType("application/voicexml+xml; charset=UTF-8");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#formBegin(com.jaltatia.sce.runtime.Form)
     */
    public void formBegin(Form form) {
        out.print("<form");
        genAttr("id", form.getName());
        out.println(">");

    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#formEnd(com.jaltatia.sce.runtime.Form)
     */
    public void formEnd(Form form) {

        // Clears the item names stored by menuBegin and fieldBegin, so a goto in a later form does
        // not submit the recording or noinput/nomatch variables of an item from this form.
        mySession.removeProperty("___sagerecordutterancenameinfo");
        mySession.removeProperty("___sagenomatchnoinputnameinfo");

        out.println("</form>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#menuBegin(com.jaltatia.sce.runtime.Menu, java.util.Collection,
     *      java.util.Collection)
     */
    public void menuBegin(Menu menu, Collection prompts, Collection choices) {
        // The recording name is stored only when the menu records utterances, while the
        // noinput/nomatch name is always stored. gotoBegin reads both, and formEnd or menuEnd
        // removes them.
        if (menu.isRecordUtterance()) {
            mySession.setProperty("___sagerecordutterancenameinfo", menu.getName());
        }
        mySession.setProperty("___sagenomatchnoinputnameinfo", menu.getName());
        // Random-level variables for the menu prompts must exist before the menu element that
        // plays them.
        promptPreGen(prompts);
        // A menu always uses an n-best of 1. Its shadow variables are declared outside the menu so
        // the ddfinish form written by menuEnd can fill and submit them.
        genVars(menu.getName(), 1, menu.getColumns(choices), menu.getGrammars(choices), menu.isCollectMark(), menu.isRecordUtterance());
        // Holds the target URL of the selected choice, set by the per-choice forms that menuEnd
        // writes.
        out.println("<var name=\"ddmenuchoice\"/>");
        // Unlike fieldBegin, this method writes the recordutterance property at any VXML level.
        if (menu.isRecordUtterance()) {
            out.print("<property");
            genAttr("name", "recordutterance");
            genAttr("value", "true");
            out.println(" />");
        }        
        out.print("<menu");
        genAttr("id", menu.getName());
        genAttr("accept", menu.getAccept());
        out.println(">");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#menuEnd(com.jaltatia.sce.runtime.Menu, java.util.Collection)
     */
    public void menuEnd(Menu menu, Collection choices) {

        // The names are cleared before the per-choice forms are written, so anything generated
        // after the menu, including events repeated in those forms, no longer sees this menu's
        // names.
        mySession.removeProperty("___sagerecordutterancenameinfo");
        mySession.removeProperty("___sagenomatchnoinputnameinfo");
        out.println("</menu>");

        // Each enabled choice gets a form whose id is "choice" plus the choice id, matching the
        // #choice<id> target written by choiceBegin. Its block stores the choice's target URL in
        // ddmenuchoice and jumps to ddfinish, so all choices share one submit. Disabled choices
        // get no form.
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {

            Choice choice = (Choice) iter.next();
            if (choice.isEnabled()) {
                out.print("<form id=\"");
                out.print("choice" + choice.getId());
                out.println("\">");
                out.println("<block>");
                out.println("<assign name=\"ddmenuchoice\" expr=\"'" + getNextUrl(choice.getNext()) + "'\"/>");
                out.println("<goto next=\"#ddfinish\"/>");
                out.println("</block>");

                // Completed events are read from a session property. Only those whose type
                // contains "connection" are repeated in each choice form, so such handlers still
                // apply while these forms run.
                Collection events = (Collection) mySession.getProperty("dd.appdoc.completedevents");
                if (events != null) {
                    for (Event event : (Collection<Event>)events) {
                       if (event.getType().indexOf("connection") != -1)
                            event.generate(this);
                    }
                }
                out.println("</form>");
            }
        }
        // ddfinish fills the menu's shadow variables from the last result and submits them to the
        // URL held in ddmenuchoice.
        out.println("<form id=\"ddfinish\">");
        out.println("<block>");

        ArrayList<String> cols = menu.getColumns(choices); //Is the var list
        genAssignsVars(menu.getName(), cols, menu.getGrammars(choices), menu.isCollectMark(), menu.isRecordUtterance());

        // The namelist holds the seven fixed shadow variables and one per column, plus the mark
        // and recording variables for exactly VXML 2.1. genVars declares the mark and recording
        // variables at any level, but only 2.1 output sends them.
        out.print("<submit expr=\"ddmenuchoice\" namelist=\"");
        out.print(menu.getName() + "___" + "value" + " ");
        out.print(menu.getName() + "___" + "confidence" + " ");
        out.print(menu.getName() + "___" + "utterance" + " ");
        out.print(menu.getName() + "___" + "inputmode" + " ");
        out.print(menu.getName() + "___" + "interpretation" + " ");
        out.print(menu.getName() + "___" + "noinputcount" + " ");
        out.print(menu.getName() + "___" + "nomatchcount" + " ");
        for (String col : cols) {
            out.print(menu.getName() + "___" + col + " ");
        }
        if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
            if (menu.isCollectMark()) {
                out.print(menu.getName() + "___" + "markname" + " ");
                out.print(menu.getName() + "___" + "marktime" + " ");
            }
            if (menu.isRecordUtterance()) {
                out.print(menu.getName() + "___" + "recording" + " ");
                out.print(menu.getName() + "___" + "recordingsize" + " ");
                out.print(menu.getName() + "___" + "recordingduration" + " ");                
            }
        }
        out.print("\"  method=\"post\"");
        // Multipart encoding is chosen whenever the menu records utterances, so the recording can
        // be sent as file data.
        if (menu.isRecordUtterance()) 
            out.print(" enctype=\"multipart/form-data\"");
        out.println("/>");
        out.println("</block>");

        // The same connection-type events are repeated inside ddfinish.
        Collection events = (Collection) mySession.getProperty("dd.appdoc.completedevents");
        if (events != null) {
            for (Event event : (Collection<Event>)events) {
                if (event.getType().indexOf("connection") != -1)
                    event.generate(this);
            }
        }

        out.println("</form>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#linkBegin(com.jaltatia.sce.runtime.Link)
     */
    public void linkBegin(Link link) {

        out.print("<link ");
        // A non-empty event takes precedence over navigation. Without capture expressions the link
        // goes straight to next. With them it targets the local form <name>Form that linkPostBegin
        // writes, which captures the values and submits them.
        if (link.getEvent() != null && link.getEvent().length() > 0) {
            genAttr("event", link.getEvent());
        } else {

            if (link.getExpressionList() == null) {
                genAttr("next", getNextUrl(link.getNext()));
            } else {
                genAttr("next", "#" + link.getName() + "Form");
            }

        }

        // A non-constant DTMF value names a session variable. Its current value is resolved now,
        // at generation time, and written as a literal.
        if (link.isDtmfConstant()) {
            genAttr("dtmf", link.getDtmf());
        } else {
            genAttr("dtmf", getVariable(link.getDtmf()));
        }

        out.println(">");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#linkEnd(com.jaltatia.sce.runtime.Link)
     */
    public void linkEnd(Link link) {
        out.println("</link>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#linkPostBegin(com.jaltatia.sce.runtime.Link)
     */
    public void linkPostBegin(Link link) {

        // Only links with capture expressions need this form, and its id must match the
        // #<name>Form target written by linkBegin.
        if (link.getExpressionList() != null) {

            out.print("<form id=\"");
            out.print(link.getName() + "Form");
            out.println("\">");
            out.println("<block>");

            // The Submit is built first but generated after the capture variables exist, so its
            // namelist can refer to them. It posts form-urlencoded data to the link's next.
            Submit submit = new Submit(link.getNext());
            submit.setEncodingType("application/x-www-form-urlencoded");
            submit.setPost(true);

            // Assign captured information to variables
            for (CaptureExpression expression : link.getExpressionList()) {
                // Each expression's generate calls back into captureExpressionBegin, which
                // declares a variable under the expression's submit name; that same name is then
                // added to the namelist.
                expression.generate(this);
                submit.addToSubmitList(expression.getSubmitName());
            }

            // Generate out submit for put the variables on the URL
            submit.generate(this);

            out.println("</block>");

            // All completed events are repeated in this form, not only the connection events that
            // menuEnd repeats.
            Collection events = (Collection) mySession.getProperty("dd.appdoc.completedevents");
            if (events != null) {
                for (Event event : (Collection<Event>)events) {
                        event.generate(this);
                }
            }

            out.println("</form>");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#linkPostEnd(com.jaltatia.sce.runtime.Link)
     */
    public void linkPostEnd(Link link) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#choiceBegin(com.jaltatia.sce.runtime.Choice)
     */
    public void choiceBegin(Choice choice) {

        out.print("<choice ");

        if (choice.isDtmfConstant()) {
            genAttr("dtmf", choice.getDtmf());
        } else {
            genAttr("dtmf", getVariable(choice.getDtmf()));
        }

        genAttr("accept", choice.getAccept());

        // The choice goes to its local form from menuEnd, which records the real target before the
        // shared submit.
        genAttr("next", "#" + "choice" + choice.getId());
        out.println(">");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#choiceEnd(com.jaltatia.sce.runtime.Choice)
     */
    public void choiceEnd(Choice choice) {
        out.println("</choice>");
    }


    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#grammarBegin(com.jaltatia.sce.runtime.Grammar)
     */
    public void grammarBegin(Grammar grammar) {

        // The grammar-caching context parameter controls caching. When it is absent it counts as
        // "none", which adds maxage="0" so grammars are fetched anew instead of served from cache.
        ServletContext context = mySession.getServlet().getServletContext();
        String cacheValue = context.getInitParameter("grammar-caching");

        if (cacheValue == null) {
            cacheValue = "none";
        }

        if (grammar.isBuiltin()) {

            out.print("<grammar ");

            genAttr("mode", grammar.getMode());

            genAttr("xml:lang", grammar.getRootLanguage());

            // Add the weight for the grammar
            genAttr("weight", grammar.getWeight());

            // Builtin grammars use src builtin:<builtin mode>/<type>, with any options after '?'.
            // Mode dtmf, type digits and options length=4 give builtin:dtmf/digits?length=4.
            String value = "builtin:" + grammar.getBuiltinMode() + "/" + grammar.getType();

            if (grammar.getOptions() != null && grammar.getOptions().length() > 0) {
                value += ("?" + grammar.getOptions());
            }

            genAttr("src", value);

            if (cacheValue.equals("none")) {
                genAttr("maxage", "0");
            }

            out.println("/>");

        } else {

            out.print("<grammar ");

            genAttr("mode", grammar.getMode());

            genAttr("xml:lang", grammar.getRootLanguage());

            if (cacheValue.equals("none")) {
                genAttr("maxage", "0");
            }

            // Add the weight for the grammar
            genAttr("weight", grammar.getWeight());

            try {
                String urlStr = grammar.getURL();
                // Unless the grammar opts out, the query after '?' is re-encoded by
                // encodeQueryString. The pre-increment keeps the '?' in the prefix, so g.grxml?a=x
                // y becomes g.grxml?a=x+y.
                int index = urlStr.indexOf('?');
                if(index != -1 && !grammar.doNotEncodeQueryString()) {
                    String query = urlStr.substring(++index);
                    urlStr = urlStr.substring(0, index);
                    urlStr += encodeQueryString(query);
                }
                genAttr("src", urlStr);
            }
            catch(Exception e) {
                genAttr("src", grammar.getURL()); //not encoding string
            }
            genAttr("type", grammar.getMediaType());

            out.println("/>");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#grammarEnd(com.jaltatia.sce.runtime.Grammar)
     */
    public void grammarEnd(Grammar grammar) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#dynamicGrammarBegin(com.jaltatia.sce.runtime.DynamicGrammar)
     */
    public void dynamicGrammarBegin(DynamicGrammar grammar) {
        // A dynamic grammar supplies its complete markup through toString, which is printed as it
        // is.
        out.println(grammar.toString());
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#dynamicGrammarEnd(com.jaltatia.sce.runtime.DynamicGrammar)
     */
    public void dynamicGrammarEnd(DynamicGrammar grammar) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#audioMediaPhraseBegin(com.jaltatia.sce.runtime.Phrase)
     */
    public void audioMediaPhraseBegin(Phrase phrase) {
        // Media output writes a media element with the phrase URL as given, without escaping.
        out.print("<media src=\"");
        out.print(phrase.getURL());
        out.println("\"/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#audioMediaPhraseEnd(com.jaltatia.sce.runtime.Phrase)
     */
    public void audioMediaPhraseEnd(Phrase phrase) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#phraseBegin(com.jaltatia.sce.runtime.Phrase)
     */
    public void phraseBegin(Phrase phrase) {
        out.print("<audio src=\"");
        // For an MMF phrase on the platform named in this check, the source is a builtin:
        // reference built from the parent MMF file name and the phrase file name. In every other
        // case it is the phrase URL.
        if (phrase.getType() == Phrase.Type.MMF &&
                mySession.getPlatformSettings().getPlatform().equals("MPS")) {
            String parentMMFFilename = ((MMFPhrasesetPhrase) phrase).getParentMMFFilename();
            String fileName = phrase.getFileName();
            out.print("builtin:" + parentMMFFilename + "/" + phrase.getFileName());
        } else {
            out.print(phrase.getURL());
        }
        // A null or empty text closes the audio element at once. phraseEnd applies the same tests,
        // so it writes the closing tag only when this method left the element open.
        String text = phrase.getText();
        if (text == null) {
            out.println("\"/>");
            return;
        } else if (text.length() == 0) {
            out.println("\"/>");
            return;
        }

        ServletContext context = mySession.getServlet().getServletContext();

        // When the runtime-Disable-TTS-Backup context parameter is true, the text is not used.
        // Boolean.parseBoolean returns false for a missing parameter, so fallback text is on by
        // default.
        boolean disableTTSBackup = Boolean.parseBoolean(context.getInitParameter("runtime-Disable-TTS-Backup"));
        if (disableTTSBackup) {
            out.println("\"/>");
            return;
        }

        // The text becomes the content of the audio element, which VXML renders when the audio
        // cannot be played. It is written without escaping.
        out.print("\">");
        out.print(text);
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#phraseEnd(com.jaltatia.sce.runtime.Phrase)
     */
    public void phraseEnd(Phrase phrase) {
        // Must repeat every early return of phraseBegin in the same order. If the tests differ, an
        // audio element is left open or is closed twice.
        String text = phrase.getText();
        if (text == null) {
            return;
        } else if (text.length() == 0) {
            return;
        }

        ServletContext context = mySession.getServlet().getServletContext();

        boolean disableTTSBackup = Boolean.parseBoolean(context.getInitParameter("runtime-Disable-TTS-Backup"));
        if (disableTTSBackup) {
            return;
        }

        out.println("</audio>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#gotoBegin(com.jaltatia.sce.runtime.Goto)
     */
    public void gotoBegin(Goto goTo) {

        // menuBegin or fieldBegin stored these names for the current item, and formEnd or menuEnd
        // removes them.
        String nmniVarName = (String)mySession.getProperty("___sagenomatchnoinputnameinfo");
        String recordUttervarName = (String)mySession.getProperty("___sagerecordutterancenameinfo");

        // A plain goto is used only when there is nothing to send: no capture expressions, no
        // recording item and no noinput/nomatch item. Otherwise the goto becomes a multipart POST
        // submit that carries those variables.
        if ((goTo.getExpressionList() == null) && (recordUttervarName == null) && (nmniVarName == null)) {
            out.print("<goto ");
            genAttr("next", getNextUrl(goTo.getNext()));
            out.println("/>");
        } else {
            Submit submit = new Submit(goTo.getNext());
            submit.setEncodingType("multipart/form-data");
            submit.setPost(true);

            // Recording details are read from application.lastresult$ inside try blocks, so a
            // missing property yields 'undefined' instead of an error event. objectToString comes
            // from genCaptureScript.
            if (recordUttervarName != null) {
                out.println("<var name=\"" + recordUttervarName + "___" + "recording" + "\" "
                        + "expr=\"try {application.lastresult$.recording} catch (errMsg) {'undefined'}\"/>");
                out.println("<var name=\"" + recordUttervarName + "___" + "recordingsize" + "\" "
                        + "expr=\"try {objectToString(application.lastresult$.recordingsize)} catch (errMsg) {'undefined'}\"/>");
                out.println("<var name=\"" + recordUttervarName + "___" + "recordingduration" + "\" "
                        + "expr=\"try {objectToString(application.lastresult$.recordingduration)} catch (errMsg) {'undefined'}\"/>");
                submit.addToSubmitList(recordUttervarName + "___" + "recording");
                submit.addToSubmitList(recordUttervarName + "___" + "recordingsize");
                submit.addToSubmitList(recordUttervarName + "___" + "recordingduration");
            }


            // Add captured expressions to the submit list
            if (goTo.getExpressionList() != null) {
                for (CaptureExpression expression : goTo.getExpressionList()) {
                    submit.addToSubmitList(expression.getSubmitName());
                }
            }

            // These are assigns, not vars, because genVars already declared the count variables
            // for the item. The try fallback gives '0' when the counters from rootBegin are not in
            // scope.
            if (nmniVarName != null) {
                out.println("<assign name=\"" + nmniVarName + "___" + "noinputcount" + "\" "
                        + "expr=\"try {" + "_jaltatiaNoinputCounter" + "} catch (errMsg) {'0'}\"/>");
                out.println("<assign name=\"" + nmniVarName + "___" + "nomatchcount" + "\" "
                        + "expr=\"try {" + "_jaltatiaNomatchCounter" + "} catch (errMsg) {'0'}\"/>");
                submit.addToSubmitList(nmniVarName + "___" + "noinputcount");
                submit.addToSubmitList(nmniVarName + "___" + "nomatchcount");
            }

            // Generating the submit calls submitBegin, which applies getNextUrl to the goto
            // target.
            submit.generate(this);
        } // else
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#gotoEnd(com.jaltatia.sce.runtime.Goto)
     */
    public void gotoEnd(Goto goTo) {
    }

    /**
     * Helper to generate prompt attributes used by all prompts
     *
     * @param prompt
     * @param count
     */
    private void prompStandardAttributes(Prompt prompt, int count) {

        // Barge-in is chosen per prompt level, and the barge-in type is written only when barge-in
        // is on.
        if (prompt.isBargin(count)) {
            genAttr("bargein", "true");
            genAttr("bargeintype", prompt.getBarginType());
        } else {
            genAttr("bargein", "false");
        }

        // A value of -1 means no timeout for this level. Any other value is written in
        // milliseconds, so 5000 gives timeout="5000ms".
        int timeout = prompt.getTimeout(count);
        if (timeout != -1) {
            genAttr("timeout", timeout + "ms");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#promptBeginStd(com.jaltatia.sce.runtime.Prompt, int, boolean, int, boolean)
     */
    public void promptBeginStd(Prompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {

        out.print("<prompt");
        prompStandardAttributes(prompt, count);

        // A randomized level uses a cond against the variable from promptPreGen, so prompt P1 at
        // iteration 2 gets cond="P1 == 2" and plays only when the random draw was 2. Otherwise a
        // multi-level prompt gets a count attribute, so the platform's prompt counter picks the
        // level, and a single-level prompt gets neither attribute.
        if (isRandomized) {
            genAttr("cond", "" + prompt.getName() + " == " + iteration);
        } else {
            if (!isSingle)
                genAttr("count", Integer.toString(count));
        }
        out.println(">");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#promptBegin(com.jaltatia.sce.runtime.Prompt, int, boolean, int)
     */
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {
        // Only the Prompt implementation is supported. Any other IRuntimePrompt type raises a
        // runtime exception through the session.
        if (prompt instanceof Prompt || prompt==null) {
            promptBeginStd((Prompt) prompt, count, isRandomized, iteration, isSingle);
        } else {
            mySession.throwRTException("Prompt type not implemented");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#promptBegin(com.jaltatia.sce.runtime.Prompt, int, boolean)
     */
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isSingle) {
        // Non-randomized variant: iteration -1 is passed but never read, because isRandomized is
        // false.
        if (prompt instanceof Prompt || prompt==null) {
            promptBeginStd((Prompt) prompt, count, false, -1, isSingle);
        } else {
            mySession.throwRTException("Prompt type not implemented");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#promptMiddle(com.jaltatia.sce.runtime.Prompt, int, boolean)
     */
    public void promptMiddle(IRuntimePrompt promptIn, int count, boolean isSingle, boolean forceTag) {
        // A null prompt writes nothing.
        if (promptIn != null) {
            Prompt prompt = (Prompt)promptIn;

            // With forceTag the elements are wrapped in their own prompt element with the standard
            // attributes. This serves callers that do not call promptBegin and promptEnd around
            // this method.
            if (forceTag) {
                out.print("<prompt");
                prompStandardAttributes(prompt, count);
                out.println(">");
            }

            ServletContext context = null;
            ArrayList list = null;

            // Elements come from the prompt level selected by count, and disabled elements are
            // skipped.
            list = prompt.getElements(count);

            for (int i = 0; i < list.size(); i++) {
                PromptElement element = (PromptElement) list.get(i);
                if (element.isEnabled()) {
                	switch(element.getType()) {
	                    // Text goes through the overridable generateTextContent hook, which here
	                    // prints it unchanged.
	                    case PromptElement.TEXT: { // text
	                        generateTextContent(element.getText());
	                        break;
	                    }
                    
	                    case PromptElement.PHRASE:
	                    case PromptElement.PHRASESET: { // phrase
	                        Phrase p = element.getPhrase();
	                        // getAsMedia selects a media element instead of an audio element for
	                        // the phrase.
	                        if (element.getAsMedia() == false) {
	                            p.generate(this);
	                        } else {
	                            p.generateAsMedia(this);
	                        }
	                        break;
	                    }
	                    
	                    // Formatted variable text depends on the format. filename or fileurl
	                    // prints the value inside an audio or media element when it is a wave
	                    // file, and bare otherwise. digits prints it bare. text goes through
	                    // generateTextContent. Any other format prints nothing. With no Format
	                    // object the value is printed bare.
	                    case PromptElement.VARIABLE_TEXT: { // formatted variable
	                        Format format = element.getFormats();
	                        if(format != null) {
		                        String fmt = format.get("format");
		                        if (fmt.equals("filename") || fmt.equals("fileurl")) {
		                            String value = element.getFormattedVariableText();
		                            if (element.isWaveFile()) {
		                                if (element.getAsMedia() == false)
		                                    out.print("<audio src=\"");
		                                else
		                                    out.print("<media src=\"");
		                                out.print(value);
		                                out.println("\"/>");
		                            } else {
		                                out.println(value);
		                            }
		                        } else if (fmt.equals("digits")) {
		                            out.println(element.getFormattedVariableText());
		                        } else if (fmt.equals("text")) {
		                            generateTextContent(element.getFormattedVariableText());
		                        } 
	                        } else {
	                            out.println(element.getFormattedVariableText());	                            
	                        }
	                        break;
	                    }
	                    
	                    // Variable and constant audio both expand to an array of phrases, and each
	                    // phrase is generated as audio or media according to getAsMedia.
	                    case PromptElement.VARIABLE_AUDIO:
	                    case PromptElement.CONSTANT_AUDIO: { // variable audio
	                    	Phrase[] values = element.getFormattedVariableAudio();
	                    		for (int ix=0; ix < values.length; ix++){
	                    			if(element.getAsMedia() == false){
                    		 						values[ix].generate(this);
	                    			}else {
	                    						values[ix].generateAsMedia(this);
	                    			}
	                    	}
	                    	break;
	                      }
	                    
	                    // SSML tags are written only when the runtime-SSML context parameter is
	                    // true. Boolean.valueOf returns false for a missing parameter, so by
	                    // default the tags are dropped and only their inner content remains.
	                    case PromptElement.XML_TAG_BEGIN: { // begin XML tag
	                        context = mySession.getServlet().getServletContext();
	                        if (Boolean.valueOf(context.getInitParameter("runtime-SSML"))) {
	                            generateXMLTagBegin(element);
	                        }
	                        break;
	                    }
	                    
	                    case PromptElement.XML_TAG_END: { // end XML tag
	                        context = mySession.getServlet().getServletContext();
	                        if (Boolean.valueOf(context.getInitParameter("runtime-SSML"))) {
	                            generateXMLTagEnd(element);
	                        }
	                        break;
	                    }
	                    
	                    case PromptElement.XML_TAG_FULL: { // full XML tag
	                        context = mySession.getServlet().getServletContext();
	                        if (Boolean.valueOf(context.getInitParameter("runtime-SSML"))) {
	                            generateXMLTagFull(element);
	                        }
	                        break;
	                    }
	                    
	                    // An expression is rendered at play time by the platform. Format "audio"
	                    // gives an audio element with expr; anything else, including no format,
	                    // gives a value element.
	                    case PromptElement.EXPRESSION: { // expression
	                        Format exFormat = element.getFormats();
	                        String exFmt = null;
	                        if(exFormat != null) {
	                            exFmt = exFormat.get("format");
	                        }
	                        generateExpressionContent(element.getValue(), exFmt);
	                        break;
	                    }
	                    
	                    // Media elements generate themselves, calling back into the media methods
	                    // further down.
	                    case PromptElement.MEDIA: { // media
	                        ((MediaElement) element).generate(this);
	                        break;
	                    } 
	                    
	                    // A phrase-variable element must be a PhraseVariableElement. Any other
	                    // class throws SCERuntimeException naming the actual class.
	                    case PromptElement.VARIABLE_PHRASE: { // phrase variable
	                    	if(!(element instanceof PhraseVariableElement)){
	                    		throw new SCERuntimeException
                        		("Prompt element must be type \"PhraseVariableElement\". " +
                        				"Element type: " + element.getClass().getName());
	                    		}
	                    	Phrase[] phrases = ((PhraseVariableElement) element).getPhrases();
	                    	for(Phrase phrase : phrases) {
		                            if (element.getAsMedia() == false) {
		                                phrase.generate(this);
		                            } else {
		                                phrase.generateAsMedia(this);
		                            }
	                    	}
	                    	break;
	                    }                    	
	                    default:
	                        break;
	                }
                }
            }
            // Closes only the element that forceTag opened above.
            if (forceTag) {
                out.println("</prompt>");
            }
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#promptEnd(com.jaltatia.sce.runtime.Prompt, int, boolean)
     */
    public void promptEnd(IRuntimePrompt prompt, int count, boolean isSingle) {
        out.println("</prompt>");
    }

    public void promptRandomize(IRuntimePrompt prompt) {
        // When no earlier begin method ran promptPreGen, this prompt alone gets its random-level
        // variable here.
        if (!didPromptPregen) {
            ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
            prompts.add(prompt);
            promptPreGen(prompts);
        }
        // One prompt element is written per level number, and its cond value is the 1-based
        // position in the collection, not the level number. Levels [1, 3] give iterations 1 and 2,
        // while promptPreGen draws from 1 to getNumLevels, so a level plays only when its position
        // falls inside that range.
        Collection counts = prompt.getLevelNumbers();
        int index = 0;
        Iterator iter = counts.iterator();
        while (iter.hasNext()) {
            Integer count = (Integer) iter.next();

            promptBegin(prompt, count.intValue(), true, index + 1, false /*single*/);
            promptMiddle(prompt, count.intValue(), false /*single*/, false);
            promptEnd(prompt, count.intValue(), false /*single*/);
            index++;
        }
    }

    /**
     * 
     * @param record
     */
    private void genRecordAssigns(Record record) {
        // Copies the record item's result into its shadow variables: the value from the item name,
        // and the rest from the item's $ properties. Each read is wrapped in try, so a missing
        // property gives 'undefined'. recordEnd and handlerBegin both call this.
        out.println("<assign name=\"" + record.getName() + "___" + "value" + "\" "
                        + "expr=\"try {" + record.getName() + "} catch (errMsg) {'undefined'}\"/>");

        // Assign the confidence score
        out.println("<assign name=\"" + record.getName() + "___" 
                + "confidence" + "\" " + "expr=\"try {" + record.getName() + "$.confidence" + "} catch (errMsg) {'undefined'}\"/>");

        // Assign the utterance
        out.println("<assign name=\"" + record.getName() + "___" 
                + "utterance" + "\" " + "expr=\"try {" + record.getName() + "$.utterance" + "} catch (errMsg) {'undefined'}\"/>");

        // Assign the duration
        out.println("<assign name=\"" + record.getName() + "___" 
                + "duration" + "\" " + "expr=\"try {" + record.getName() + "$.duration" + "} catch (errMsg) {'undefined'}\"/>");

        // Assign the size
        out.println("<assign name=\"" + record.getName() + "___" 
                + "size" + "\" " + "expr=\"try {" + record.getName() + "$.size" + "} catch (errMsg) {'undefined'}\"/>");

        // Assign the termchar
        out.println("<assign name=\"" + record.getName() + "___" 
                + "termchar" + "\" " + "expr=\"try {" + record.getName() + "$.termchar" + "} catch (errMsg) {'undefined'}\"/>");

        // Assign the maxtime
        out.println("<assign name=\"" + record.getName() + "___" 
                + "maxtime" + "\" " + "expr=\"try {" + record.getName() + "$.maxtime" + "} catch (errMsg) {'undefined'}\"/>");
    }
    
    /**
     *
     * @param transfer
     */
    private void genTransferAssigns(Transfer transfer, String value) {
        // Bridged transfers fill four shadow variables. value is an expression supplied by the
        // caller: the transfer name from transferEnd, or _event from the error catch.
        if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
            // assign the value
            out.println("<assign name=\"" + transfer.getName() + "___"
                    + "value" + "\" " + "expr=\"try {" + value + "} catch (errMsg) {'undefined'}\"/>");
    
            // Assign the duration
            out.println("<assign name=\"" + transfer.getName() + "___"
                    + "duration" + "\" " + "expr=\"try {" + transfer.getName() + "$.duration" + "} catch (errMsg) {'undefined'}\"/>");

            // Assign the utterance
            out.println("<assign name=\"" + transfer.getName() + "___"
                    + "utterance" + "\" " + "expr=\"try {" + transfer.getName() + "$.utterance" + "} catch (errMsg) {'undefined'}\"/>");

            // Assign the inputmode
            out.println("<assign name=\"" + transfer.getName() + "___"
                    + "inputmode" + "\" " + "expr=\"try {" + transfer.getName() + "$.inputmode" + "} catch (errMsg) {'undefined'}\"/>");
        }
        // A consultation transfer assigns the expression to the transfer item itself. Blind
        // transfers get no assignments here.
        if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) {
            // assign the value
            out.println("<assign name=\"" + transfer.getName() + "\" expr=\"try {" + value + "} catch (errMsg) {'undefined'}\"/>");
        }
    }

    /**
     *
     * @param submit
     * @param name
     */
    private void genRootAssigns(Submit submit, String name) {
            // Assign the noinputcount
            out.println("<var name=\"" + name + "___" + "noinputcount" + "\" "
                    + "expr=\"try {" + "_jaltatiaNoinputCounter" + "} catch (errMsg) {'0'}\"/>");

            // Assign the nomatchcount
            out.println("<var name=\"" + name + "___" + "nomatchcount" + "\" "
                    + "expr=\"try {" + "_jaltatiaNomatchCounter" + "} catch (errMsg) {'0'}\"/>");

            // Add the generated vars to the submit
            submit.addToSubmitList(name + "___" + "noinputcount");
            // Adds both count variables declared above to the namelist of the handler's submit,
            // under the given submit name.
            submit.addToSubmitList(name + "___" + "nomatchcount");
    }

    /**
     *
     * @param handler
     */
    public void handlerBegin(Handler handler) {

        // Opens a catch for the handler's event type. Recording and transfer results are copied
        // first, so the handler's submit can send them.
        out.println("<catch event=\"" + handler.getType() + "\">");

        if (handler.getRecord() != null) {
            genRecordAssigns(handler.getRecord());
        }

        if (handler.getTransfer() != null) {
            genTransferAssigns(handler.getTransfer(), handler.getValue());
        }

        // When no submit was pregenerated, one is created for the handler's next, attached to the
        // handler and marked as a submit under a fixed placeholder name. genRootAssigns then
        // declares the count variables under that name and adds them to the submit's list.
        if (handler.getSubmitObject() == null) {
            // Submit was not pregenerated, generate a dummy one
            Submit submit = new Submit(handler.getNext());
            handler.setSubmitObject(submit);
            handler.setSubmit(true);
            String name = "avayadonotsave";
            submit.setSubmitName(name);
            genRootAssigns(submit, name);
        } else {
            // With an existing submit, only the count variables are declared under its name; they
            // are not added to its list here.
            Submit submit = handler.getSubmitObject();
            String name = submit.getSubmitName();
            // Assign the noinputcount
            out.println("<var name=\"" + name + "___" + "noinputcount" + "\" "
                    + "expr=\"try {" + "_jaltatiaNoinputCounter" + "} catch (errMsg) {'0'}\"/>");

            // Assign the nomatchcount
            out.println("<var name=\"" + name + "___" + "nomatchcount" + "\" "
                    + "expr=\"try {" + "_jaltatiaNomatchCounter" + "} catch (errMsg) {'0'}\"/>");
        }
    }

    /**
     *
     * @param handler
     */
    public void handlerEnd(Handler handler) {
        out.println("</catch>");
    }

    /**
     * 
     * @param source
     * @param forVXMLExpression
     * @param valueIsExpression
     * @return
     */
    private String xmlEscapeString(String source, boolean forVXMLExpression, boolean valueIsExpression) {

        boolean removedSingleQuotes = false;
        
        // With valueIsExpression and a single-quoted literal, the quotes are removed before
        // escaping and restored afterwards. The expression 'a&b' therefore becomes 'a&amp;b'
        // instead of having its own quotes escaped.
        if (valueIsExpression && source.charAt(0) == '\'' && source.charAt(source.length() - 1) == '\'') {
            source = source.substring(1, source.length() - 1);

            removedSingleQuotes = true;
        }

        // Note: need to EscapeString twice for interplay of String and regex, 
        // based on how Java regex handle string escapes.

        source = source.replaceAll("&", "&amp;");

        // For script literals, quotes are first backslash-escaped and then entity-escaped below.
        // Example: O'Neil becomes O\&apos;Neil, which the XML parser turns into O\'Neil for the
        // script.
        if (forVXMLExpression) {
            source = source.replaceAll("'", "\\\\'");
            // Double quotes get the same backslash treatment, so a"b becomes a\&quot;b after the
            // entity step below.
            source = source.replaceAll("\"", "\\\\\"");
        }

        // Entity escaping runs after the ampersand and backslash steps, so the backslashes survive
        // and the ampersands added here are not escaped a second time.
        source = source.replaceAll("'", "&apos;");
        source = source.replaceAll("\"", "&quot;");
        source = source.replaceAll("<", "&lt;");
        source = source.replaceAll(">", "&gt;");

        if (removedSingleQuotes) {
            source = "\'" + source + "\'";
        }

        return source;
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#rootBegin(com.jaltatia.sce.runtime.Root)
     */
    public void rootBegin(Root root) {

        // Emits the shared script functions into the root document. The assignments written by
        // genAssignsVars, gotoBegin and genInterpForNonScriptedGrammars call these functions.
        out.println("<script>");

        // getnbest reads the property path item, such as interpretation.city, from at most nbest
        // entries of application.lastresult$. It flattens each entry with extractprops and joins
        // them with a space plus the collection separator: with separator ',' and confidences 0.8
        // and 0.6 the result is 0.8 ,0.6.
        out.println("function getnbest(  item, nbest ) {");
        out.println("    var len = application.lastresult$.length;");
        out.println("    var result = \"\";");
        out.println("    ");
        // Comparison operators are written as &gt; and &lt; because the script sits in an XML
        // document without a CDATA section.
        out.println("    if ( len &gt; nbest) {");
        out.println("        len = nbest;");
        out.println("    }");
        out.println("    for (var i = 0; i &lt; len; i++) {");
        out.println("        if (i &gt; 0) {");
        out.println("            result += \" " + mySession.getPlatformSettings().getCollectionSeparator() + "\";");
        out.println("        }");
        out.println("        var temp  =  \"application.lastresult$[\" + i + \"].\" + item;");
        out.println("        result += extractprops( \"\", eval(temp));");
        out.println("    }");
        out.println("    return result;");
        out.println("}");

        out.println("");
        
        // getnbestnmni repeats the given counter value once per n-best entry, with the same
        // separator, so a count of 2 with two results gives 2 ,2.
        out.println("function getnbestnmni(  item, nbest ) {");
        out.println("    var len = application.lastresult$.length;");
        out.println("    var result = \"\";");
        out.println("    ");
        out.println("    if ( len &gt; nbest) {");
        out.println("        len = nbest;");
        out.println("    }");
        out.println("    for (var i = 0; i &lt; len; i++) {");
        out.println("        if (i &gt; 0) {");
        out.println("            result += \" " + mySession.getPlatformSettings().getCollectionSeparator() + "\";");
        out.println("        }");
        out.println("        result += item;");
        out.println("    }");
        out.println("    return result;");
        out.println("}");

        out.println("");
        
        // extractprops flattens a value. A primitive first property replaces the result, each
        // later primitive is appended after a space, and nested objects are appended recursively
        // with a dotted parent prefix that is never printed. A non-object gives itself, or the
        // word undefined.
        out.println("function extractprops ( parent, obj ) {");
        out.println("    var prop, name, result = \"\";");
        out.println("    var count = 1;");
        out.println("    if ( typeof ( obj ) == \"object\" ) {");
        out.println("        for ( prop in obj ) {");
        out.println("            name = parent + prop;");
        out.println("            if ( typeof ( obj [ prop ] ) == \"object\" ) {");
        out.println("                result += extractprops( name+\".\", obj [ prop ] );");
        out.println("            } else {");
        out.println("                if (count == 1) {");
        out.println("                    result = obj [ prop ];");
        out.println("                } else {");
        out.println("                    result += \" \" + obj [ prop ];");
        out.println("                }");
        out.println("            }");
        out.println("            count = count + 1;");
        out.println("        }");
        out.println("    } else {");
        out.println("        if (obj == undefined ) {");
        out.println("            result +=  \"undefined\";");
        out.println("        } else {");
        out.println("            result +=  obj;");
        out.println("        }");
        out.println("    }");
        out.println("    return result;");
        out.println("}");

        out.println("");

        // The startswith function performs a case sensitive check and will return true if the value starts with
        // the startswith value.
        out.println("function startswith ( value, startwith ) {");
        out.println("    var index;");
        out.println("    index = value.indexOf(startwith, 0);");
        out.println("    if ( index == 0 ) {");
        out.println("       return true;"); 
        out.println("    } else {"); 
        out.println("       return false;");
        out.println("    }"); 
        out.println("}");

        out.println("");

        // containsUndefined is true when the text contains 'undefined' anywhere.
        // genInterpForNonScriptedGrammars uses it to skip grammars that have an unfilled slot.
        out.println("function containsUndefined ( value ) {");
        out.println("    var index;");
        out.println("    index = value.indexOf('undefined', 0);");
        out.println("    if ( index == -1 ) {");
        out.println("       return false;"); 
        out.println("    } else {"); 
        out.println("       return true;");
        out.println("    }"); 
        out.println("}");
        
        out.println("");
        out.println("</script>");

        // objectToString, which capture, recording and complex-parameter expressions use, comes
        // from genCaptureScript.
        genCaptureScript();

        // The root also declares the exit-info variables that every exit block names.
        generateExitInfo();

        // The counters start at zero once per root document. eventBegin increments them, and
        // genAssignsVars, gotoBegin and handlerBegin read them.
        out.println("<var name=\"" + "_jaltatiaNoinputCounter" + "\" expr=\"0\"/>");
        out.println("<var name=\"" + "_jaltatiaNomatchCounter" + "\" expr=\"0\"/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#rootEnd(com.jaltatia.sce.runtime.Root)
     */
    public void rootEnd(Root root) {
        out.println("<meta name=\"marker\" content=\"Jaltatia Aura Orchestration Designer Root End\"/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#propertyBegin(com.jaltatia.sce.runtime.Property)
     */
    public void propertyBegin(Property property) {

        String value;
        // fetchaudio names a prompt, and its value becomes the URL of that prompt's first phrase
        // through getAudioURLFromAudioPrompt.
        if (property.getName().equals("fetchaudio")) {
            Prompt fetchAudio = (Prompt)PromptFinder.load(property.getValue(), getMySession().getCurrentLanguage(), getMySession());
            value = getAudioURLFromAudioPrompt(fetchAudio);
        }
        
        else if (property.getName().equals("fetchtimeout")) {
        	// In debug runs fetchtimeout is fixed at 3600s regardless of configuration; otherwise
        	// it is resolved like any other property.
        	if (mySession.isRunInDebug()) {
        		value = "3600s";
        	} else {
        		value = property.getValue();
                if (property.isVariable())
                    value = getVariable(value);
                
        	}
            
        } else {
            // A variable property holds a variable name, whose value is resolved now and written
            // as a literal.
            value = property.getValue();
            if (property.isVariable())
                value = getVariable(value);
        }

        // Hex encoding applies to the final value, after variable resolution.
        if (property.isHexEncode())
            value = SCEServlet.bytesToHexString(value);
        out.print("<property");
        genAttr("name", property.getName());
        genAttr("value", value);
        out.println(" />");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#propertyEnd(com.jaltatia.sce.runtime.Property)
     */
    public void propertyEnd(Property property) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#blockBegin()
     */
    public void blockBegin() {
        out.println("<block>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#blockEnd()
     */
    public void blockEnd() {
        out.println("</block>");
    }

    /**
     * @param param
     */
    private void genVarForParam(Parameter param) {
        out.print("<var");
        genAttr("name", param.getName(), true);
        // A constant becomes a quoted script literal. A variable's current value is resolved at
        // generation time and also written as a literal. An expression is written for the platform
        // to evaluate and keeps its own quotes. Any other mode leaves the var without expr.
        if (param.getMode() == Parameter.CONSTANT) { // constant
            genAttr("expr", "'" + xmlEscapeString(param.getValue(), true, false) + "'", true);
        } else if (param.getMode() == Parameter.VARIABLE) { // variable
            genAttr("expr", "'" + xmlEscapeString(getVariable(param.getValue()), true, false)  + "'", true);            
        } else if (param.getMode() == Parameter.EXPRESSION) { // expression
            genAttr("expr", xmlEscapeString(param.getValue(), true, true), true);
        }
        out.println("/>");
    }

    /**
     *
     * @param param
     */
    private void genParamForParam(Parameter param) {
        out.print("<param");
        genAttr("name", param.getName(), true);
        if (param.getMode() == Parameter.CONSTANT) {
            // Constant and variable values go in a value attribute, which is not script, so only
            // entity escaping applies. Expressions go in expr and get script escaping.
            genAttr("value", xmlEscapeString(param.getValue(), false, false), true);
        } else if (param.getMode() == Parameter.VARIABLE) {
            genAttr("value", xmlEscapeString(getVariable(param.getValue()), false, false), true);          
        } else if (param.getMode() == Parameter.EXPRESSION) {
            genAttr("expr", xmlEscapeString(param.getValue(), true, true), true);
        }
        out.println("/>");
    }

        /**
      * @see com.jaltatia.sce.runtime.IOutputGenerator#disconnectBegin(com.jaltatia.sce.runtime.Disconnect)
      */
    public void disconnectBegin(Disconnect disconnect, Collection outParams) {

        // Output parameters are sent only at exactly VXML 2.1: each gets a var, then disconnect
        // lists their names. At any other level, or with no parameters, a bare disconnect is
        // written and the parameters are dropped.
        if (outParams != null && mySession.getPlatformSettings().getVxml().equals("2.1") ) {

            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                genVarForParam(param);
            } // While.

            // Generate the out parameters.
            out.print("<disconnect");

            // Names are joined with single spaces, so a and b give namelist="a b".
            StringBuffer sb = new StringBuffer();
            Iterator iter1 = outParams.iterator();
            while (iter1.hasNext()) {
                Parameter param = (Parameter) iter1.next();
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(param.getName());
            } // While.

            genAttr("namelist", sb.toString());
            out.println("/>");
        } // If.
        else {
            out.println("<disconnect/>");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#disconnectEnd(com.jaltatia.sce.runtime.Disconnect)
     */
    public void disconnectEnd(Disconnect disconnect) {
    }

    /**
     *
     * @param name
     * @param nBest
     * @param colNames
     * @param grammars
     * @param isMark
     * @param isRecording
     */
    private void genVars(String name, int nBest, Collection<String> colNames, Collection<IRuntimeGrammar> grammars, 
    		boolean isMark, boolean isRecording) {
        // maxnbest limits how many results the platform returns, and nbest tells getnbest how many
        // to join; both get the same count.
        out.print("<property");
        genAttr("name", "maxnbest");
        genAttr("value", Integer.toString(nBest));
        out.println("/>");
        out.print("<var");
        genAttr("name", "nbest");
        genAttr("expr", Integer.toString(nBest));
        out.println("/>");

        // Shadow variables are named <item>___<property>. interpretation starts as the string
        // 'undefined', so the startswith test in genAssignsVars can detect that it was never
        // filled, and the counts start as '0'.
        out.println("<var name=\"" + name + "___" + "value" + "\"/>");
        out.println("<var name=\"" + name + "___" + "confidence" + "\"/>");
        out.println("<var name=\"" + name + "___" + "utterance" + "\"/>");
        out.println("<var name=\"" + name + "___" + "inputmode" + "\"/>");
        out.println("<var name=\"" + name + "___" + "interpretation" + "\" expr=\"\'undefined'\"/>");
        out.println("<var name=\"" + name + "___" + "noinputcount" + "\" expr=\"\'0'\"/>");
        out.println("<var name=\"" + name + "___" + "nomatchcount" + "\" expr=\"\'0'\"/>");

        // One variable per column name, which genAssignsVars later fills from
        // interpretation.<column>.
        for(String slot : colNames) {
            out.println("<var name=\"" + name + "___" + slot + "\"/>");
        }
        
        // Shadow variables to save all the non-script interpretations here, the values will be assigned to the vars above later
        for(IRuntimeGrammar gram : grammars) {
            if(gram.isEnabled()) {
                // Shadow interpretations are keyed by the grammar's simple class name, so enabled
                // grammars of the same class share one variable.
                out.println("<var name=\"graminterp" + "___" + gram.getClass().getSimpleName() + "\" expr=\"\'undefined'\"/>");
            }
        }

        // Mark and recording variables are declared at any VXML level, though only 2.1 output
        // fills them.
        if (isMark) {
            out.println("<var name=\"" + name + "___" + "markname" + "\"/>");
            out.println("<var name=\"" + name + "___" + "marktime" + "\"/>");
        }
        
        if (isRecording) {
            out.println("<var name=\"" + name + "___" + "recording" + "\"/>");
            out.println("<var name=\"" + name + "___" + "recordingsize" + "\"/>");
            out.println("<var name=\"" + name + "___" + "recordingduration" + "\"/>");            
        }        
    }


    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#fieldBegin(com.jaltatia.sce.runtime.Field, java.util.Collection)
     */
    public void fieldBegin(Field field, Collection prompts) {
        // Same bookkeeping as in menuBegin: gotoBegin uses these names, and formEnd clears them.
        if (field.isRecordUtterance())
            mySession.setProperty("___sagerecordutterancenameinfo", field.getName());
        mySession.setProperty("___sagenomatchnoinputnameinfo", field.getName());
        promptPreGen(prompts);
        // The n-best, columns and grammars come from the field, so getnbest joins up to getNBest
        // results.
        genVars(field.getName(), field.getNBest(), field.getUniqueColNames(), field.getGrammars(), field.isCaptureMark(), field.isRecordUtterance());
        out.print("<field");
        genAttr("name", field.getName());
        genAttr("modal", field.isModal());
        out.println(">");
        // recordutterance is set inside the field, and only for exactly VXML 2.1.
        if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
            if (field.isRecordUtterance()) {
                out.print("<property");
                genAttr("name", "recordutterance");
                genAttr("value", "true");
                out.println(" />");
            }            
        }        
    }

    /**
     * Generate the interpretation variable assigns for the interpretations for specific tags
     * and grammars
     *
     * @param name
     * @param grammars
     */
    private void genInterpForNonScriptedGrammars(String name, Collection<IRuntimeGrammar> grammars) {
        ArrayList<IRuntimeGrammar> sortedGrammars;

        // First assign all the non-script interpretations to their shadow variables
        for(IRuntimeGrammar gram : grammars) {
            // For each enabled grammar with columns, the shadow variable is set to its slot values
            // joined by ' ': slots city and state of item F give F___city + ' ' + F___state. The
            // slot variables were filled from getnbest just before this call, so an unfilled slot
            // leaves 'undefined' in the joined text.
            if(gram.isEnabled()) {
                List<String> colNames = gram.getColumnIds();
                if(colNames.size() > 0) {
                    out.print("<assign name=\"" + "graminterp" + "___" +
                                gram.getClass().getSimpleName() +
                                "\" expr=\"");
                    boolean first = true;

                    for(String slot : colNames) {
                        if(first) {
                            out.print(name + "___" + slot);
                            first = false;
                        } else {
                            out.print(" + ' ' + " + name + "___" + slot);
                        }
                    }
                    out.println("\"/>");
                }
            }
        }
        // Sort the grammars by ascending number of slots so the one with the
        // greatest number of slots is assigned last
        sortedGrammars = new ArrayList<IRuntimeGrammar>(grammars);
        // Sorts by ascending column count. Collections.sort is stable, so grammars with equal
        // counts keep their order and the later one is assigned last.
        Collections.sort(sortedGrammars, new Comparator<IRuntimeGrammar>(){
            @Override
            public boolean equals(Object obj) {
                return false;
            }

            public int compare(IRuntimeGrammar g1, IRuntimeGrammar g2) {
                int n1 = g1.getColumnIds().size();
                int n2 = g2.getColumnIds().size();
                if(n1 == n2) {
                    return 0;
                } else if(n2 > n1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // After all the non-script vars have been assigned insert the logic to
        // save the one with the greatest number of slots
        for(IRuntimeGrammar gram : sortedGrammars) {
            // Each fully filled grammar overwrites the interpretation, so the last one in sorted
            // order wins. If a one-slot grammar and a two-slot grammar both contain no
            // 'undefined', the two-slot grammar's text is kept. Disabled grammars and those
            // without columns are skipped.
            if(gram.isEnabled() && gram.getColumnIds().size() > 0) {
                out.println("<if cond=\"containsUndefined(graminterp" + "___" +
                        gram.getClass().getSimpleName() +
                        ") == false\">");
                out.println("    <assign name=\"" + name + "___" + "interpretation" +
                        "\" " + "expr=\"" + "graminterp" + "___" +
                        gram.getClass().getSimpleName() + "\"/>");
                out.println("</if>");
            }
        }
    }

    /**
     *
     * @param name
     * @param uniqueColNames
     */
    private void genAssignsVars(String name, Collection<String> uniqueColNames,
            Collection<IRuntimeGrammar> grammars, boolean isMarking, boolean isRecordUtterance) {
        // The platform's ASR setting is mapped to a generation type; "SRGS-Literals" changes how
        // the interpretation is chosen below.
        String genType = SCERT.ASR_TYPES_MAP.get(mySession.getPlatformSettings().getASR());

        // With slot columns, confidence, utterance and input mode come from getnbest, and each
        // slot from interpretation.<slot> of each result.
        if (uniqueColNames != null && uniqueColNames.size() > 0) {
            out.println("<assign name=\"" + name + "___" + "confidence" + "\" " + "expr=\"getnbest('" +
                "confidence" + "', nbest)\"/>");

            out.println("<assign name=\"" + name + "___" + "utterance" + "\" " + "expr=\"getnbest('" +
                "utterance" + "', nbest)\"/>");

            out.println("<assign name=\"" + name + "___" + "inputmode" + "\" " + "expr=\"getnbest('" +
                "inputmode" + "', nbest)\"/>");

            for(String slot : uniqueColNames) {
                out.println("<assign name=\"" + name + "___" + slot + "\" " + "expr=\"getnbest('" +
                    "interpretation" + "." + slot + "', nbest)\"/>");
            }

            // For other ASR types only DTMF input uses the slot-joining logic, and spoken input
            // takes interpretation.cxtag from the results.
            if (genType.equals("SRGS-Literals")) {                 
                // With asr type SRGS-Literals we first check the non-scripted grammars
                genInterpForNonScriptedGrammars(name, grammars);
            } else {
                out.println("<if cond=\"" + name + "___" + "inputmode" + " == 'dtmf'\">");

                // Only dtmf input uses the non-scripted grammar interpretations here
                genInterpForNonScriptedGrammars(name, grammars);
                out.println("<else/>");
                out.println("    <assign name=\"" + name + "___" + "interpretation" +
                            "\" " + "expr=\"getnbest('" + "interpretation" + ".cxtag', nbest)\"/>");
                out.println("</if>");
            }
        } else {
            // Without columns the whole interpretation is used: as it is for SRGS-Literals, and
            // otherwise through the cxtag property. The exception is DTMF input under the local
            // SRGS literals DTMF mode, which takes the plain interpretation.
            out.println("<assign name=\"" + name + "___" + "confidence" + "\" " + "expr=\"getnbest('" +
                "confidence" + "', nbest)\"/>");
            out.println("<assign name=\"" + name + "___" + "utterance" + "\" " + "expr=\"getnbest('" +
                "utterance" + "', nbest)\"/>");
            out.println("<assign name=\"" + name + "___" + "inputmode" + "\" " + "expr=\"getnbest('" +
                "inputmode" + "', nbest)\"/>");
            if (genType.equals("SRGS-Literals")) {
                out.println("<assign name=\"" + name + "___" + "interpretation" + "\" " + "expr=\"getnbest('" +
                    "interpretation" + "', nbest)\"/>");
            } else {
                out.println("<if cond=\"" + name + "___" + "inputmode" + " == 'dtmf'\">");
                if (mySession.getPlatformSettings().getDTMFNative() == PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS) {
                    out.println("    <assign name=\"" + name + "___" + "interpretation" +
                                "\" " + "expr=\"getnbest('" + "interpretation" + "', nbest)\"/>");
                } else {
                    out.println("    <assign name=\"" + name + "___" + "interpretation" +
                                "\" " + "expr=\"getnbest('" + "interpretation" + ".cxtag', nbest)\"/>");
                }
                out.println("<else/>");
                out.println("    <assign name=\"" + name + "___" + "interpretation" +
                            "\" " + "expr=\"getnbest('" + "interpretation" + ".cxtag', nbest)\"/>");
                out.println("</if>");
            }
        }
        // Finally if we still have no interpretation play with the original interpretation.  This
        // could happen if A. dtmf and the platform uses SRGS.  Or B. when SRGS literal is an
        // ASR type and the grammar is a script grammar since the script grammar type is an
        // object not a literal string.
        out.println("<if cond=\"startswith(" + name + "___" + "interpretation" +
                    ", 'undefined') == true \">");
        out.println("    <assign name=\"" + name + "___" + "interpretation" +
                    "\" " + "expr=\"getnbest('" + "interpretation" + "', nbest)\"/>");
        out.println("</if>");

        // copy interpretation to value just in case the developer wants to use $.value or has
        // an old field that needs the value to be filed even with an object variable
        out.println("<assign name=\"" + name + "___" + "value" + "\" " + "expr=\"" +
                    name + "___" + "interpretation" + "\"/>");
        
        // Mark and recording results are copied only at exactly VXML 2.1, matching the submit
        // namelist in menuEnd.
        if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
            if (isMarking) {
                out.println("<assign name=\"" + name + "___" + "markname" + "\" " + "expr=\"application" +
                    ".lastresult$.markname" + "\"/>");
                out.println("<assign name=\"" + name + "___" + "marktime" + "\" " + "expr=\"application" +
                    ".lastresult$.marktime" + "\"/>");     
            }
            if (isRecordUtterance) {
                out.println("<assign name=\"" + name + "___" + "recording" + "\" " + 
                    "expr=\"try {application.lastresult$.recording} catch (errMsg) {'undefined'}\"/>");
                out.println("<assign name=\"" + name + "___" + "recordingsize" + "\" " + 
                    "expr=\"try {objectToString(application.lastresult$.recordingsize)} catch (errMsg) {'undefined'}\"/>"); 
                out.println("<assign name=\"" + name + "___" + "recordingduration" + "\" " + 
                    "expr=\"try {objectToString(application.lastresult$.recordingduration)} catch (errMsg) {'undefined'}\"/>"); 
            }
        }
        
        // getnbestnmni repeats each count once per n-best result, so with one result the noinput
        // count stays a single number.
        out.println("<assign name=\"" + name + "___" + "noinputcount" + "\" " + "expr=\"getnbestnmni(" +
            "_jaltatiaNoinputCounter" + ", nbest)\"/>");
        out.println("<assign name=\"" + name + "___" + "nomatchcount" + "\" " + "expr=\"getnbestnmni(" +
            "_jaltatiaNomatchCounter" + ", nbest)\"/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#fieldEnd(com.jaltatia.sce.runtime.Field)
     */
    public void fieldEnd(Field field) {

        // The shadow assignments run in filled, after the field has a result.
        out.println("<filled>");
        genAssignsVars(field.getName(), field.getUniqueColNames(), field.getGrammars(), field.isCaptureMark(), field.isRecordUtterance());
        out.println("</filled>");

        out.println("</field>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#submitBegin(com.jaltatia.sce.runtime.Submit,
     *      java.util.Collection)
     */
    public void submitBegin(Submit submit, Collection submitList) {

        out.print("<submit");
        // The target goes through getNextUrl, which adds the session id and, with secure fetch,
        // makes the URL absolute.
        genAttr("next", getNextUrl(submit.getNext()));
        // With an empty list no namelist, method or enctype is written, so the submit's method and
        // encoding type are ignored. With names a and b on a POST submit, the output has
        // namelist="a b" and method="post".
        if (!submitList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            Iterator iter = submitList.iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(name);
            }
            genAttr("namelist", sb.toString());
            genAttr("method", submit.isPost() ? "post" : "get");
            genAttr("enctype", submit.getEncodingType());
        }

        out.println("/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#submitEnd(com.jaltatia.sce.runtime.Submit)
     */
    public void submitEnd(Submit submit) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#objectBegin(com.jaltatia.sce.runtime.PlatformObject)
     */
    public void platformObjectBegin(PlatformObject platformObject, Collection prompts) {
        // Random-level variables are declared before the object element that plays the prompts.
        promptPreGen(prompts);

        // Each shadow variable <object>___<name> is declared outside the object, and
        // platformObjectEnd fills it from the object's result.
        Iterator iter = platformObject.getShadowVariables().iterator();
        while (iter.hasNext()) {
            String varName = (String) iter.next();
            out.println("<var name=\"" + platformObject.getName() + "___" + varName + "\"/>");
        }


        out.print("<object");
        genAttr("name", platformObject.getName());
        genAttr("classid", platformObject.getClassId());
        genAttr("data", platformObject.getData());
        genAttr("type", platformObject.getType());
        genAttr("codebase", platformObject.getCodeBase());
        genAttr("codetype", platformObject.getCodeType());
        genAttr("archive", platformObject.getArchive());
        out.println(">");

        // Parameters become param children through genParamForParam.
        Collection params = platformObject.getParams();
        Iterator iter1 = params.iterator();
        while (iter1.hasNext()) {

            Parameter param = (Parameter) iter1.next();
            genParamForParam(param);
        }

    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#objectEnd(com.jaltatia.sce.runtime.PlatformObject)
     */
    public void platformObjectEnd(PlatformObject platformObject) {
        out.println("<filled>");
        // Copies <object>.<name> into the matching shadow variable declared in
        // platformObjectBegin.
        Iterator iter = platformObject.getShadowVariables().iterator();
        while (iter.hasNext()) {
            String varName = (String) iter.next();
            out.println("<assign" + " name=\"" + platformObject.getName() + "___" + varName + "\"" + " expr=\""
                         + platformObject.getName() + "." + varName + "\"/>");
        }

        out.println("</filled>");

        out.println("</object>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#recordBegin(com.jaltatia.sce.runtime.Record,
     *      java.util.Collection)
     */
    public void recordBegin(Record record, Collection prompts) {

        promptPreGen(prompts);

        // Gen the variables
        out.println("<var name=\"" + record.getName() + "___" + "value" + "\"/>");
        out.println("<var name=\"" + record.getName() + "___" + "confidence" + "\"/>");
        out.println("<var name=\"" + record.getName() + "___" + "utterance" + "\"/>");
        out.println("<var name=\"" + record.getName() + "___" + "duration" + "\"/>");
        out.println("<var name=\"" + record.getName() + "___" + "size" + "\"/>");
        out.println("<var name=\"" + record.getName() + "___" + "termchar" + "\"/>");
        out.println("<var name=\"" + record.getName() + "___" + "maxtime" + "\"/>");

        // The record element's attributes come straight from the Record; genRecordAssigns fills
        // the seven shadow variables declared above.
        out.print("<record");
        genAttr("name", record.getName());
        genAttr("beep", record.isBeep());
        genAttr("maxtime", record.getMaxtime());
        genAttr("modal", record.isModal());
        genAttr("finalsilence", record.getFinalSilence());
        genAttr("dtmfterm", record.isDtfmTerm());
        genAttr("type", record.getType());
        // "recordmodes" is generated only for VXML versions other than 2.0 and 2.1
        if (!mySession.getPlatformSettings().getVxml().equals("2.0") && !mySession.getPlatformSettings().getVxml().equals("2.1"))
            genAttr("recordmodes", record.getMode());

        out.println(">");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#recordEnd(com.jaltatia.sce.runtime.Record)
     */
    public void recordEnd(Record record) {

        out.println("<filled>");
        // genRecordAssigns runs in filled and copies the recording result after it is captured.
        genRecordAssigns(record);
        out.println("</filled>");

        out.println("</record>");
    }

    private String getAudioURLFromAudioPrompt(Prompt audioPrompt) {
        // Returns null for a null prompt. Otherwise it takes level 1, its first element and that
        // element's phrase URL. Any failure, such as an empty level or an element without a
        // phrase, becomes a runtime exception with the transfer-audio message, even when the call
        // comes from fetchaudio.
        String audioURL = null;
        try {
            // there should be one level, use that as the audio information
            if (audioPrompt != null) {
                ArrayList list = audioPrompt.getElements(1);
                PromptElement promptElement = (PromptElement) list.get(0);
                Phrase phrase = promptElement.getPhrase();
                audioURL = phrase.getURL();
            }
        }
        catch (Exception e) {
            mySession.throwRTException("Invalid transfer audio, must be a prompt with one prompt level and one element that is a phrase", e);
        }
        return audioURL;
    }
    
    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#transferBegin(com.jaltatia.sce.runtime.Transfer,
     *      java.util.Collection)
     */
    public void transferBegin(Transfer transfer, Collection prompts) {
        promptPreGen(prompts);

        // Bridged transfers need the four shadow variables that genTransferAssigns fills.
        if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
            out.println("<var name=\"" + transfer.getName() + "___" + "value" + "\"/>");
            out.println("<var name=\"" + transfer.getName() + "___" + "duration" + "\"/>");
            out.println("<var name=\"" + transfer.getName() + "___" + "inputmode" + "\"/>");
            out.println("<var name=\"" + transfer.getName() + "___" + "utterance" + "\"/>");
        }

        out.print("<transfer");
        
        genAttr("name", transfer.getName());

        // 1: constant, 2: variable
        String destNumber = null;
        // A constant destination is used as written, and a variable one names a session variable
        // that is resolved now. Any other type raises a runtime exception.
        if (transfer.getDestType() == Transfer.CONSTANT) {
            destNumber = transfer.getDestNumber();
        }
        else if (transfer.getDestType() == Transfer.VARIABLE) {
            destNumber = getVariable(transfer.getDestNumber());
        } else {
            mySession.throwRTException("Invalid transfer phone number type");
        }
        
        // A destination without a tel:, sip: or sips: scheme, compared ignoring case, gets tel:
        // prepended: 5551234 becomes tel:5551234, while SIP:agent@host is kept.
        if (destNumber.toLowerCase().startsWith("tel:")==false &&
                destNumber.toLowerCase().startsWith("sip:")==false && 
                destNumber.toLowerCase().startsWith("sips:")==false) {
            destNumber = "tel:" + destNumber;
        }        
        
        // Transfer audio is the URL of the first phrase of the transfer audio prompt, or null when
        // there is none.
        String xferAudio = getAudioURLFromAudioPrompt(transfer.getXferAudio());
        
        genAttr("dest", destNumber);      
        // VXML 2.0 expresses the kind with the bridge attribute, which is true only for bridged.
        // Every other level uses the type attribute with bridge, blind or consultation.
        if (mySession.getPlatformSettings().getVxml().equals("2.0")) {
            if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
                genAttr("bridge", "true");
            } else if (transfer.getTransferType() == Transfer.TransferType.BLIND) {
                genAttr("bridge", "false");
            } else if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) { 
                genAttr("bridge", "false");
            }
        } else {
            if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
                genAttr("type", "bridge");
            } else if (transfer.getTransferType() == Transfer.TransferType.BLIND) {
                genAttr("type", "blind");
            } else if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) {
                genAttr("type", "consultation");
            }            
        }
        
        String timeout = null;
        // A constant timeout is used as written. A variable one gets 's' appended unless it
        // already ends in 's', then its number is checked. 10 becomes 10s, and 500ms stays and
        // yields 500. abc becomes abcs and fails, as does a negative value; both failures throw
        // SCERuntimeException.
        if (transfer.getTimeoutType() == Transfer.CONSTANT) {
            timeout = transfer.getConnectTimeout();
        }
        else if (transfer.getTimeoutType() == Transfer.VARIABLE) {
            timeout = getVariable(transfer.getConnectTimeout());
            if (timeout.endsWith("s") == false) {
                timeout = timeout + "s";
            }
            String tmp = null;
            if (timeout.endsWith("ms")) {
                tmp = timeout.substring(0, timeout.length() - 2);
            } else if (timeout.endsWith("s")) {
                tmp = timeout.substring(0, timeout.length() - 1);
            }      
            try {
                int ttemp = Integer.parseInt(tmp);
                if (ttemp < 0) {
                    throw new NumberFormatException("Timeout must be positive.");
                }
            } catch (NumberFormatException e) {
                throw new SCERuntimeException("Invalid connect timeout value: \"" + timeout + "\". Timeout must be a positive integer with an optional \"s\" or \"ms\" suffix, such as \"10s\".");
            }                        
        } else {
            mySession.throwRTException("Invalid transfer phone number type");
        }  
        genAttr("connecttimeout", timeout);
        
        // Consultation transfers get no maxtime attribute.
        if (transfer.getTransferType() != Transfer.TransferType.CONSULTATION) {
            genAttr("maxtime", transfer.getMaxTime());
        }

        genAttr("transferaudio", xferAudio);

        String aai = "";
        // AAI follows the same constant-or-variable rule and is hex-encoded when the transfer asks
        // for it.
        if (transfer.getAaiType() == Transfer.CONSTANT) {
            aai = transfer.getAai();
        }
        else if (transfer.getAaiType() == Transfer.VARIABLE) {
            aai = getVariable(transfer.getAai());
        } else {
            mySession.throwRTException("Invalid transfer aai type");
        }
        if (transfer.isHexEncode())
            aai = SCEServlet.bytesToHexString(aai);
        genAttr("aai", aai);

        out.println(">");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#transferEnd(com.jaltatia.sce.runtime.Transfer)
     */
    public void transferEnd(Transfer transfer) {
        out.println("<filled>");
        // In filled, the transfer's own result is passed as the expression for the shadow
        // variables.
        genTransferAssigns(transfer, transfer.getName());
        out.println("</filled>");
        if (transfer.isConvertErrors()) {
            // a transfer error becomes the transfer's value, and the form goes on to its submit
            out.println("<catch event=\"error.connection error.unsupported.transfer\">");
            // genTransferAssigns receives _event here, so the value shadow of a bridged transfer,
            // or the item of a consultation transfer, takes the error event name.
            genTransferAssigns(transfer, "_event");
            out.println("<assign name=\"" + transfer.getName() + "\" expr=\"_event\"/>");
            out.println("</catch>");
        }
        out.println("</transfer>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#eventBegin(com.jaltatia.sce.runtime.Event,
     *      int, boolean)
     */
    public void eventBegin(Event event, int count, boolean isSingle) {
        // The count attribute selects the catch for the nth occurrence of the event; single
        // catches omit it.
        out.print("<catch");
        String eventType = event.getType();
        genAttr("event", eventType);
        if (!isSingle)
            genAttr("count", Integer.toString(count));
        out.println(">");

        // Only nomatch and noinput events are counted.

        if (eventType.indexOf("nomatch") != -1) {
            // Matches by substring, so any event type containing nomatch increments the counter
            // that rootBegin declares. A catch listing both nomatch and noinput increments both
            // counters.
            out.println("<assign name=\"" + "_jaltatiaNomatchCounter" + "\" " + "expr=\"" +
                "_jaltatiaNomatchCounter" +
                " + 1\"/>");

        }
        if (eventType.indexOf("noinput") != -1) {
            out.println("<assign name=\"" + "_jaltatiaNoinputCounter" + "\" " + "expr=\"" +
                "_jaltatiaNoinputCounter" +
                " + 1\"/>");
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#eventMiddle(com.jaltatia.sce.runtime.Event)
     */
    public void eventMiddle(Event event) {
        out.println("<reprompt/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#eventEnd(com.jaltatia.sce.runtime.Event)
     */
    public void eventEnd(Event event) {
        out.println("</catch>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#mixedInitiativeFormBegin(com.jaltatia.sce.runtime.MixedInitiativeForm)
     */
    public void mixedInitiativeFormBegin(MixedInitiativeForm form) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#mixedInitiativeFormEnd(com.jaltatia.sce.runtime.MixedInitiativeForm)
     */
    public void mixedInitiativeFormEnd(MixedInitiativeForm form) {

    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#programmErrorBegin(java.lang.String,
     *      java.lang.Throwable)
     */
    public void programmErrorBegin(String message, Throwable e) {

        // The message is the given text, a comma, and the exception's string form cut before any
        // "**** Root Cause" marker.
        StringBuffer buf = new StringBuffer();
        
        buf.append(message);
        
        buf.append(", ");

        String exceptionStr = e.toString();
        int index = 0;
        if ((index = exceptionStr.indexOf("**** Root Cause")) != -1) {
            buf.append(exceptionStr.substring(0, index));
        } else {
            buf.append(exceptionStr);
        }
        
        out.println("<form>");
        out.println("<block>");
        out.println("<throw ");
        // The thrown event name is error.runtime plus the exception's canonical class name, for
        // example error.runtime.java.lang.NullPointerException, so catches for error or
        // error.runtime match it. The message passes through IO.sanitizeString with the characters
        // ./:?, as its second argument.
        genAttr("event", "error.runtime." + e.getClass().getCanonicalName());
        genAttr("message", IO.sanitizeString(buf.toString(), "./:?,"));
        out.println("/>");
        out.println("</block>");
        out.println("</form>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#programmErrorEnd(java.lang.String,
     *      java.lang.Throwable)
     */
    public void programmErrorEnd(String message, Throwable e) {

        try {
            boolean foundHandler = false;

            // Looks for a root-document handler whose type is error, starts with error.runtime in
            // any case, or is the catch-all '.'.
            Root root = (Root) FlowFinder.getFlowFinder(mySession.getCurrentLanguage()).getInstance(mySession.getCurrentRootDoc());
            Collection events = root.getEvents(mySession);
            Iterator iter = events.iterator();
            while (iter.hasNext()) {

                Event handler = (Event) iter.next();
                if (handler.getType().equalsIgnoreCase("error") ||
                        handler.getType().toLowerCase().startsWith("error" + ".runtime") ||
                        handler.getType().equalsIgnoreCase(".")) {
                    foundHandler = true;
                }
            }

            if (foundHandler == false) { // If there where no Root level handlers,
                // exit, destroy session.
            	
            	boolean rootInline = mySession.getRuntimePropertyEnabled("vxmlrootinline");

                // Nothing is scheduled when a termination URL is enabled.
                if ( ! mySession.isTerminationURLEnabled() ) {
                	// In root inline mode start the exit timer, otherwise mark the session for removal
                	if (rootInline)
                		mySession.setExitTimer();
                	else
                		mySession.setRemoveSessionPending();
                }
            }
        } catch (Exception ex) {
            // Any failure while checking is printed and swallowed, so the error form written by
            // programmErrorBegin remains the output.
            ex.printStackTrace();
        }
    }

    /**
     *
     */
    private void genCaptureScript() {
        // objectToString flattens a value into a separator-joined string. Each primitive property
        // is prefixed with the collection separator, and one leading separator character is then
        // removed, so with ',' the object {a:1, b:2} gives 1,2. Nested objects use extractprops
        // from rootBegin, and any script error returns 'undefined'.
        out.println("<script>");

        out.println("function objectToString(  obj ) {");
        out.println("    try {");
        out.println("    var result = \"\";");
        out.println("    result += getobjectprops( \"\", obj);");
        out.println("    if (result.charAt(0) == \'" + mySession.getPlatformSettings().getCollectionSeparator() + "\' ) {");
        out.println("        result = result.substring(1);");
        out.println("    } ");
        out.println("    } catch (errMsg) {");
        out.println("        return(\"undefined\");");
        out.println("    }");
        out.println("    return result;");
        out.println("}");

        out.println("");
        out.println("function getobjectprops ( parent, obj ) {");

        out.println("    var prop, name, result = \"\";");
        out.println("    if ( typeof ( obj ) == \"object\" ) { ");
        out.println("        for ( prop in obj ) { ");
        out.println("            name = parent + prop;");
        out.println("            if ( typeof ( obj [ prop ] ) == \"object\" ) {");
        out.println("                result += extractprops( name+\".\", obj [ prop ] );");
        out.println("            } else { ");
        out.println("                result +=   \"" + mySession.getPlatformSettings().getCollectionSeparator() + "\"" + " " + " + obj [ prop ]; ");
        out.println("            } ");
        out.println("        } ");
        out.println("    } else { ");
        out.println("        if (obj == undefined ) { ");
        out.println("           result +=  \"undefined\"; ");
        out.println("        } else { ");
        out.println("           result +=  obj; ");
        out.println("        } ");
        out.println("    } ");
        out.println("    return result;");
        out.println("}");

        out.println("</script>");
    }

    private void runAsSubdialogBegin(Entry entry) {

        // Each input parameter name gets a dialog-level var, which VXML fills from a param of the
        // same name passed by the calling subdialog.
        Collection inputParams = entry.getInputParams(getMySession());
        if (inputParams != null) {
            Iterator iter = inputParams.iterator();
            while (iter.hasNext()) {
                String param = (String) iter.next();
                out.print("<var");
                genAttr("name", param);
                out.println("/>");
            }
        }
    }

    private void runAsSubdialogEnd(Entry entry) {
    }

    private void runAsInitialAppBegin(Entry entry) {
        out.println("<script>");

        // getArray evaluates <arrayName>.length, then joins element[i].<item> for each entry with
        // a space and the collection separator; any error returns 'unknown'. getRedirect and
        // getShareduui apply it to fixed session arrays.
        out.println("function getArray( arrayName, item ) {");
        out.println("    try {");
        out.println("        var len = eval( arrayName +'.length;');");
        out.println("        var result = \"\";");
        out.println("    ");
        out.println("        for (var i = 0; i &lt; len; i++) {");
        out.println("            if (i &gt; 0) {");
        out.println("                result += \" " + mySession.getPlatformSettings().getCollectionSeparator() + "\";");
        out.println("            }");
        out.println("            var temp  =  arrayName + \"[\" + i + \"].\" + item;");
        out.println("            result += eval(temp);");
        out.println("        }");
        out.println("        return result;");
        out.println("    } catch (errMsg) {");
        out.println("            return('unknown');");
        out.println("    }");
        out.println("}");

        out.println("function getRedirect( item ) {");
        out.println("    return(getArray('session.connection.redirect', item));");
        out.println("}");

        out.println("function getShareduui( item ) {");
        out.println("    return(getArray('session.jaltatia.uui.shared', item));");
        out.println("}");

        // Returns 'unknown' when the item cannot be evaluated.
        out.println("function getScriptItem( item ) {");
        out.println("    try {");
        out.println("        var result = \"\";");
        out.println("        result += eval(item);");
        out.println("        return result;");
        out.println("    } catch (errMsg) {");
        out.println("        return('unknown');");
        out.println("    }");
        out.println("}");


        // Exactly one of getUUIName and getSIPCallID is written, chosen by whether the platform
        // setting equals the tested name.
        if (mySession.getPlatformSettings().getPlatform().equals("IR")) {
            // getUUIName builds the path session.connection.protocol.<value of
            // session___protocolname>.uui and evaluates it. It returns 'unknown' when the protocol
            // name is unknown or the evaluation fails.
            out.println("function getUUIName() {");

            out.println("    try {");
            out.print("        if ( ");
            out.print("session___protocolname");
            out.println(" != 'unknown' ) {");
            out.print("            var temp = '");
            out.print("session.connection.protocol" + ".");
            out.print("'+ ");
            out.print("session___protocolname");
            out.print(" +'");
            out.print(".uui");
            out.println("';");
            out.println("            return(eval(temp));");
            out.println("        } else {");
            out.println("            return('unknown');");
            out.println("        }");
            out.println("    } catch (errMsg) {");
            out.println("            return('unknown');");
            out.println("    }");
            out.println("}");
        }

        if (!mySession.getPlatformSettings().getPlatform().equals("IR")) {
            // getSIPCallID returns the SIP call id only when the protocol name is sip or SIP;
            // otherwise it returns 'unknown'.
            out.println("function getSIPCallID() {");

            out.println("    try {");
            out.println("        var protocol = getScriptItem( 'session." + "connection" + ".protocol.name' );");
            out.print("        if ( ");
            out.print("protocol");
            out.print(" == 'sip'  || ");
            out.print("protocol");
            out.println(" == 'SIP' ) {");
            out.print("            var temp = ");
            out.print("getScriptItem( 'session." +
                    "connection" + ".protocol.sip.callid' )");
            out.println(";");
            out.println("            return(temp);");
            out.println("        } else {");
            out.println("            return('unknown');");
            out.println("        }");
            out.println("    } catch (errMsg) {");
            out.println("            return('unknown');");
            out.println("    }");
            out.println("}");
        }

        out.println("</script>");

        // Declares one variable per entry of Submit.sessionVarFields, taking its expression from
        // the variant for the configured platform. Two platform names share the same expression
        // getter, and an unrecognised platform uses the other-expression variant.
        Iterator iter = Submit.sessionVarFields.iterator();
        while (iter.hasNext()) {
            SessionVarField field = (SessionVarField)iter.next();
            if (mySession.getPlatformSettings().getPlatform().equals("IR")) {
                out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getIRExpr() + "\"/>");
            }
            else if (mySession.getPlatformSettings().getPlatform().equals("Voice Portal")) {
                out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getVPExpr() + "\"/>");
            }
            else if (mySession.getPlatformSettings().getPlatform().equals("Experience Portal")) {
                out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getVPExpr() + "\"/>");
            }
            else if (mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
                out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getDesktopExpr() + "\"/>");
            }
            else if (mySession.getPlatformSettings().getPlatform().equals("MPS")) {
                out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getMPSExpr() + "\"/>");
            } else {
                out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getOtherExpr() + "\"/>");
            }
        }

    }

    private void runAsInitialAppEnd(Entry entry) {
    } 
    

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#throwBegin(com.jaltatia.sce.runtime.Throw)
     */
    public void throwBegin(Throw event) {
        out.print("    <throw");
        genAttr("event", event.getName());
        // The message comes from the Throw, evaluated against the session at generation time.
        genAttr("message", event.getMessageValue(getMySession()));
        out.println("/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#throwEnd(com.jaltatia.sce.runtime.Throw)
     */
    public void throwEnd(Throw event) {
    }

    /**
     *
     * @param outParams
     */
    private void genOutParmaVars(Collection outParams, boolean isLast) {
        boolean sawComplex = false;
        Iterator iter = outParams.iterator();
        while (iter.hasNext()) {
            Parameter param = (Parameter) iter.next();
            // First pass: a VARIABLE parameter whose session variable is complex, and which is
            // named without a field, is marked complex on the Parameter itself. The later passes
            // read that mark.
            if (param.getMode() == Parameter.VARIABLE) {
                VariableName varName = new VariableName(param.getValue());
                IVariable var = mySession.getVariable(varName.getVarName());
                if (var.isComplexVariable()) {
                    if (varName.getFieldName() == null) {
                        param.setComplex(true);
                        sawComplex = true;
                    }
                }
            }
        }

        if (sawComplex) {
            // Before the final exit the object is sent as text, so objectToString is emitted here;
            // at the final exit the object is passed unconverted.
            if (!isLast) {
                genCaptureScript();
            }

            out.println("<script>");

            Iterator iter1 = outParams.iterator();
            while (iter1.hasNext()) {
                Parameter param = (Parameter) iter1.next();
                if (param.getMode() == Parameter.VARIABLE && param.isComplex()) {
                    VariableName varName = new VariableName(param.getValue());
                    IVariable var = mySession.getVariable(varName.getVarName());
                    IComplexVariable cplxVar = var.getComplexVariable();
                    String[] names = cplxVar.getFieldNames();

                    // For each complex parameter, a script function get<paramName> returns an
                    // object whose fields hold their current values as string literals, captured
                    // at generation time. A parameter cust with fields name and id gives getcust()
                    // returning an object with name and id.
                    out.println("function get" + param.getName() + "() {");
                    out.println("    var temp = new Object();");
                    for (int i = 0; i < names.length; i++) {
                        IVariableField field = cplxVar.getField(names[i]);                        
                        out.println("    temp." + names[i] + " = '" + xmlEscapeString(field.getStringValue(), true, false) + "';");                        
                    }
                    out.println("return(temp);");
                    out.println("}");
                }
            }
            out.println("</script>");

        }

        Iterator iter1 = outParams.iterator();
        while (iter1.hasNext()) {
            Parameter param = (Parameter) iter1.next();
            out.print("<var");
            genAttr("name", param.getName(), true);
            if (param.getMode() == Parameter.CONSTANT) {
                genAttr("expr", "'" + xmlEscapeString(param.getValue(), true, false) + "'", true);
            } else if (param.getMode() == Parameter.VARIABLE) {
                // A complex parameter calls its generated function, wrapped in objectToString
                // unless this is the final exit.
                if (param.isComplex()) {
                    if (!isLast) {
                        genAttr("expr", "objectToString(get" + param.getName() + "())", true);
                    } else {
                        genAttr("expr", "get" + param.getName() + "()", true);
                    }
                } else {
                    // A simple variable is resolved now, with privacy kind ENCRYPT when returning
                    // to a caller and NONE at the final exit, then written as a script literal.
                    IOutputGenerator.PrivacyKind kind = isLast ? IOutputGenerator.PrivacyKind.NONE :
                            IOutputGenerator.PrivacyKind.ENCRYPT;
                    genAttr("expr",  "'" + xmlEscapeString(getVariableWithPrivacy(param.getValue(), kind), true, false) + "'", true);
                }
            } else if (param.getMode() == Parameter.EXPRESSION) {
                genAttr("expr", xmlEscapeString(param.getValue(), true, true), true);
            }
            out.println("/>");
        }
    } // GenOutParmaVars.

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#completeBegin(com.jaltatia.sce.runtime.Return)
     */
    public void completeBegin(Return complete, boolean isLast, Collection outParams) {

        // Parameter variables must be declared before the exit, goto or return that names them.
        if (outParams != null) {
            genOutParmaVars(outParams, isLast);
        }
        
        // The final exit also names the six exit-info variables. They are appended to the
        // collection passed in, so the caller's collection grows by six entries; a new list is
        // made when none was given.
        if (isLast) {
            out.print("<exit");

            if (outParams == null) {
                outParams = new java.util.ArrayList<Parameter>();
            }
            
            outParams.add(new Parameter("_jaltatiaExitReason", "", 1));
            outParams.add(new Parameter("_jaltatiaExitInfo1", "", 1));
            outParams.add(new Parameter("_jaltatiaExitInfo2", "", 1));
            outParams.add(new Parameter("_jaltatiaExitCustomerId", "", 1));
            outParams.add(new Parameter("_jaltatiaExitPreferredPath", "", 1));
            outParams.add(new Parameter("_jaltatiaExitTopic", "", 1));

        } else if (mySession.getTOSFrame().isLocalCall()) {
            // a module called locally goes on at the calling node, whose request pops the module's
            // frame and so copies the output parameters back
            out.print("<goto");
            genAttr("next", getNextUrl(mySession.getTOSFrame().getNextNodeOnReturn()));
            out.println("/>");
            return;
        } else {
            // Any other return goes back to the calling subdialog, with the parameter names in its
            // namelist.
            out.print("<return");
        }

        // Names are space-separated. On a plain return with no parameters, no namelist is written.
        if (outParams != null) {
            StringBuffer sb = new StringBuffer();
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(param.getName());
            }
            genAttr("namelist", sb.toString());
        }
        out.println("/>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#completeEnd(com.jaltatia.sce.runtime.Return)
     */
    public void completeEnd(Return complete, boolean isLast) {
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#entryBegin(com.jaltatia.sce.runtime.Entry,
     *     boolean)
     */
    public void entryBegin(Entry entry, boolean isInitialApp) {
        if (isInitialApp) {
            runAsInitialAppBegin(entry);
        } else {
            runAsSubdialogBegin(entry);
        }
    }

    public void entryEnd(Entry entry, boolean isInitialApp) {
        if (isInitialApp) {
            runAsInitialAppEnd(entry);
        } else {
            runAsSubdialogEnd(entry);
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#invocationBegin(com.jaltatia.sce.runtime.Invoke,
     *      java.util.Collection)
     */
    public void invocationBegin(Invoke invoke, Collection inParams, Collection outParams) {

        // Create the dd variables
        if (outParams != null) {
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                String param = (String) iter.next();
                out.print("<var");
                genAttr("name", invoke.getName() + "___" + param);
                out.println("/>");
            }
        }

        String entry = invoke.getWebAppEntryPoint(mySession);
        String anchor = "";        
        int index = -1;
        // The fragment is split off so getNextUrl adds the session id to the query, and it is
        // appended again at the end. Mod/Start#f becomes Mod/Start?___DDSESSIONID=<id>, then the
        // extra parameters, then #f.
        if ((index = entry.indexOf( '#' )) != -1) {
            anchor = entry.substring( index ) ;
            entry = entry.substring( 0, index );
        }
        String queryStr = getNextUrl(entry);
        // A relative result gets a leading '/'.
        if (!queryStr.startsWith("http"))
            queryStr = ("/" + queryStr);
        
        boolean isScanSoftOSDM = isScanSoftOSDM(invoke);
        
        String namelist = "";
        if (isScanSoftOSDM != true) {
            // Adds the current language and, when debug info with a port other than -1 is present,
            // the debug host and port.
            queryStr = queryStr + "&amp;sagecall=" + this.mySession.getCurrentLanguage();
            DebugInfo info = (DebugInfo)mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
            if (info != null && info.getRemotePort() != -1) {
                queryStr = queryStr + "&amp;sagecfhport=" + info.getRemotePort();
                queryStr = queryStr + "&amp;sagecfhhost=" + info.getRemoteHostName();
            }
        } else {
            
            // When getOSDMModuleID is non-null, the source is rebuilt from the raw entry point, so
            // no session id and no extra query parameters are added.
            queryStr = invoke.getWebAppEntryPoint(mySession);
            if (!queryStr.startsWith("http"))
                queryStr = ("/" + queryStr);
            
            
        }

        // In name-list mode each input parameter is declared as a var and its name is collected.
        // Otherwise the parameters become param children after the start tag.
        if (isScanSoftOSDM || invoke.passParamsAsNameList()) {
            if (inParams != null) {
                Iterator iter = inParams.iterator();
                while (iter.hasNext()) {
                    Parameter param = (Parameter) iter.next();
                    if (namelist.length() > 0)
                        namelist += " ";
                    namelist += (param.getName());
                    genVarForParam(param);
                }
            }
        }

        if (anchor.length() != 0) {
            queryStr = queryStr + anchor;
        }

        // Generate the subdialog
        out.print("<subdialog");
        genAttr("name", invoke.getName());
        genAttr("src", queryStr);
        genAttr("method", invoke.getSubmitMethod());

        if (isScanSoftOSDM || invoke.passParamsAsNameList()) {
            genAttr("namelist", namelist);           
        }

        out.println(">");

        if (inParams != null) {
            if (!isScanSoftOSDM && !invoke.passParamsAsNameList()) {
                Iterator iter = inParams.iterator();
                while (iter.hasNext()) {
                    Parameter param = (Parameter) iter.next();
                    genParamForParam(param);
                }
            }
        }

        // Generate out param filled
        out.println("<filled>");

        // On return, each out value invoke.<name> is copied into the matching shadow variable.
        if (outParams != null) {
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                String param = (String) iter.next();

                out.print("<assign");
                genAttr("name", invoke.getName() + "___" + param);
                genAttr("expr", invoke.getName() + "." + param);
                out.println("/>");
            }
        }

        out.println("</filled>");
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#invocationEnd(com.jaltatia.sce.runtime.Invoke)
     */
    public void invocationEnd(Invoke invoke) {
        out.println("</subdialog>");
    }


    /**
     * Overridable hook used by promptMiddle for text; here the text is printed unchanged.
     */
    protected void generateTextContent(String txt){
    	out.println(txt);
    }

	protected void generateExpressionContent(String expr, String fmt){
	    // Format "audio" gives an audio element evaluated at play time. Any other value, including
	    // null, gives a value element.
	    if("audio".equals(fmt)) {
            out.println("<audio expr= \"" + expr + "\"/>");
        }
        else {
            out.println("<value expr= \"" + expr + "\"/>");
        }				
		
	}

	protected void generateXMLTagBegin(PromptElement element){
        // Tags whose name starts with mark are written only at exactly VXML 2.1, and all other
        // tags are always written. The end and full tag methods follow the same rule, so a mark's
        // begin and end are dropped together.
        if (element.getText().startsWith("mark")) {
            if (mySession.getPlatformSettings().getVxml().equals("2.1"))
                out.print("<" + element.getText() + getValues(element) + ">");
        } else
            out.print("<" + element.getText() + getValues(element) + ">");		
	}
	
	protected void generateXMLTagEnd(PromptElement element){
        if (element.getText().startsWith("mark")) {
            if (mySession.getPlatformSettings().getVxml().equals("2.1"))
                out.print("</" + element.getText() + ">");
        } else
            out.print("</" + element.getText() + ">");  
	}

	protected void generateXMLTagFull(PromptElement element){
        if (element.getText().startsWith("mark")) {
            if (mySession.getPlatformSettings().getVxml().equals("2.1"))
                out.print("<" + element.getText() + getValues(element) + "/>");
        } else
            out.print("<" + element.getText() + getValues(element) + "/>");		
	}

    /**
     * Builds an attribute string from every key of the element's Format, quoted but not escaped:
     * key name with value m1 gives name="m1" with a leading space. No Format gives an empty
     * string.
     */
    protected String getValues(PromptElement element) {
        Format format = element.getFormats();
        String key;
        String values = "";
    
        if (format != null) {
            Iterator iter = format.iterator();
    
            while (iter.hasNext()) {
                key = (String) iter.next();
                values += (" " + key + "=" + "\"" + format.get(key) + "\"");
            }
        }
    
        return values;
    }
    
    protected boolean isScanSoftOSDM(Invoke invoke) {
        // True when the invoke has a module id from getOSDMModuleID. invocationBegin then skips
        // the session and debug parameters and passes inputs by name list.
        return (invoke.getOSDMModuleID() != null);
    }
    
    private void generateExitBlock(String formName) {
        
        // Generate code to handle exiting of the application
        out.print("<form");
        // The exit form first jumps to the default exit handler URL. Any event raised, including a
        // failed fetch of that handler, is caught by '.' and exits with the six exit-info
        // variables.
        genAttr("id", formName);
        out.println(">");

        out.println("<block>");        
        out.print("    <goto ");
        genAttr("next", getNextUrl("JaltatiaDefaultExitHandler"));            
        out.println("/>");
        out.println("</block>");
        
        // Events
        out.println("<catch event=\".\">");
        out.println("    <exit namelist=\"_jaltatiaExitReason _jaltatiaExitInfo1 _jaltatiaExitInfo2 _jaltatiaExitCustomerId _jaltatiaExitPreferredPath _jaltatiaExitTopic\"/>");
        out.println("</catch> ");
        out.println("</form>");        
    }    

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#returnErrorBegin(com.jaltatia.sce.runtime.ReturnError,
     *      com.jaltatia.sce.runtime.Throw, boolean, boolean)
     */
    public void returnErrorBegin(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGenerate) {
        // Called in two passes. The main pass (isPostGenerate false) writes the jump or return,
        // and the post pass writes the target form, which only the top-level application needs.
        if (isPostGenerate == false) {            
            if (isLast == false ) {
                // For a local call, the event and message are posted to the return-error handler
                // URL. The Throw, with its event set from the ReturnError, is saved in a session
                // list property that is created on first use.
                if (mySession.getTOSFrame().isLocalCall()) {
                    
                    Submit submit = new Submit("JaltatiaReturnErrorHandler");
                    submit.setEncodingType("application/x-www-form-urlencoded");                
                    submit.setPost(true);
                    
                    if (throwItem != null) {
                        ArrayList<Throw> items = (ArrayList)mySession.getProperty("___sagereturnerrorsavethrowitem");
                        
                        if (items == null) {
                            items = new ArrayList<Throw>();
                            mySession.setProperty("___sagereturnerrorsavethrowitem", items);
                        }

                        throwItem.setEvent(returnError.getEvent());
                        items.add(throwItem);
                    }

                    submit.addToSubmitList("_event");
                    submit.addToSubmitList("_message");
                    submit.generate(this);
                } else {
                    // No local frame: return the event directly
                    if (throwItem != null) {
                        // A known Throw returns its event name and message expression. Otherwise
                        // the caught _event is returned, with _message only when it is defined.
                        out.print("<return");
                        genAttr("event", throwItem.getName());
                        genAttr("messageexpr", throwItem.getMessageValue(getMySession()));
                        out.println("/>");
                    } else {
                        // if _message has no value return just the _event, if it
                        // does return _event and _message
                        out.println("<if cond=\"_message == undefined\">");
                        out.println("    <return eventexpr=\"_event\"/>");
                        out.println("<else/>");
                        out.println("    <return eventexpr=\"_event\" messageexpr=\"_message\"/>");
                        out.println("</if>");
                    }
                }

            } else {
                StringBuffer info;
                info = new StringBuffer();
                info.append("Generated a ReturnError from main application, application will exit when executed. ");

                if (throwItem != null) {
                    info.append("Returning event " + throwItem.getName() + 
                            " with message " + throwItem.getMessageValue(getMySession()) );
                } else {
                    info.append("Returning caughtEvent");
                }

                // In the top-level application there is no caller to return to, so a warning alarm
                // is reported and control jumps to the exit form written in the post pass.
                ReportInfo.alarm("Warning", info.toString(), mySession);

                out.print("<goto ");
                genAttr("next", "#" + returnError.getFormName());
                out.println("/>");
            }
        } else {
            // The post pass writes the exit form only for the top-level application, matching the
            // goto above.
            if (isLast == true ) {
                generateExitBlock(returnError.getFormName());
            }
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#returnErrorEnd(com.jaltatia.sce.runtime.ReturnError,
     *      com.jaltatia.sce.runtime.Throw, boolean, boolean)
     */
    public void returnErrorEnd(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGenerate) {


    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#exitActionBegin(com.jaltatia.sce.runtime.ExitAction,
     *      boolean)
     */
    public void exitActionBegin(ExitAction exitAction, boolean isPostGenerate) {
        // The main pass jumps to the named form; the post pass writes that form through
        // generateExitBlock.
        if (!isPostGenerate) {
            out.print("<goto ");
            genAttr("next", "#" + exitAction.getFormName());
            out.println("/>");
        } else {
            generateExitBlock(exitAction.getFormName());            
        }
    }

    /**
     * @see com.jaltatia.sce.runtime.IOutputGenerator#exitActionEnd(com.jaltatia.sce.runtime.ExitAction,
     *      boolean)
     */
    public void exitActionEnd(ExitAction exitAction, boolean isPostGenerate) {
    }

    public void captureExpressionBegin(CaptureExpression captureExpression) {
        // The captured value is the expression converted by objectToString at run time on the
        // platform, or 'undefined' when evaluation fails.
        out.println("<var name=\"" + captureExpression.getSubmitName() + "\" " + 
                "expr=\"try {" + "objectToString(" + captureExpression.getExpression() + ")} catch (errMsg) {'undefined'}\"/>");
    }

    public void captureExpressionEnd(CaptureExpression captureExpression) {
    }

    public void transferOnErrorBegin(TransferOnError transferOE, Collection prompts, boolean isPostGenerate) {
        // The main pass jumps to the named form. The post pass writes a form holding a blind
        // transfer, and transferOnErrorEnd closes that transfer element.
        if (!isPostGenerate) {
            out.print("<goto ");
            genAttr("next", "#" + transferOE.getFormName());
            out.println("/>");
        } else {
            out.print("<form");
            genAttr("id", transferOE.getFormName());
            out.println(">");

            promptPreGen(prompts);

            out.print("<transfer");

            genAttr("name", transferOE.getName());

            String destNumber = null;
            // Unlike transferBegin, this always prepends tel:, whatever scheme the number already
            // has.
            if (transferOE.getDestType() == TransferOnError.CONSTANT) {
                destNumber = "tel:" + transferOE.getDestNumber();
            }
            else if (transferOE.getDestType() == TransferOnError.VARIABLE) {
                destNumber = "tel:" + getVariable(transferOE.getDestNumber());
            } else {
                mySession.throwRTException("Invalid transfer phone number type");
            }
            genAttr("dest", destNumber);   

            // The blind transfer is written as bridge false at VXML 2.0 and as type blind
            // otherwise; the AAI is not hex-encoded here.
            if (mySession.getPlatformSettings().getVxml().equals("2.0")) {
                genAttr("bridge", "false");
            } else {
                genAttr("type", "blind");
            }

            if (transferOE.getAaiType() == TransferOnError.CONSTANT) {
                genAttr("aai", transferOE.getAai());
            }
            else if (transferOE.getAaiType() == TransferOnError.VARIABLE) {
                genAttr("aai", getVariable(transferOE.getAai()));
            } else {
                mySession.throwRTException("Invalid transfer aai type");
            }

            out.println(">");

        }
    }

    public void transferOnErrorEnd(TransferOnError transferOE, boolean isPostGenerate) {
        if (isPostGenerate) {
            // The exit form id is Exit plus the current time in milliseconds. Any event during the
            // transfer, and the block after it, both jump to that form, which generateExitBlock
            // writes right after this one.
            String formName = "Exit" + System.currentTimeMillis();

            // Events
            out.println("<catch event=\".\">");

            out.print("<goto ");
            genAttr("next", "#" + formName);
            out.println("/>");
            
            out.println("</catch> ");

            out.println("</transfer>");

            out.println("<block> ");
            out.print("<goto ");
            genAttr("next", "#" + formName); 
            out.println("/>");
            out.println("</block> ");
            
            out.println("</form>");
            

            generateExitBlock(formName);
        }
    }

    public void mediaParBegin(MediaPar mediaPar){
    	out.print ("\t\t\t<par");
    	// Optional attributes are written only when non-empty, and their values are not escaped.
    	if(mediaPar.getEndSync().length()>0){
    		out.print(" endsync=\""+mediaPar.getEndSync()+"\"");
    	}
    	if(mediaPar.getFill().length()>0){
    		out.print(" fill=\""+mediaPar.getFill()+"\"");
    	}
    	out.print (">\n");
    }
    
    public void mediaSeqBegin(MediaSeq mediaSeq){
    	out.print ("\t\t\t<seq");
    	if(mediaSeq.getFill().length()>0){
    		out.print(" fill=\""+mediaSeq.getFill()+"\"");
    	}
    	out.print (">\n");
    }

    public void mediaParEnd(MediaPar mediaPar){
    	out.print ("\t\t\t</par>\n");
    }

    public void mediaSeqEnd(MediaSeq mediaSeq){
    	out.print ("\t\t\t</seq>\n");
    }

    public void mediaRegionBegin(MediaRegion mediaRegion){
    	// The region id is always written, and each numeric attribute only when greater than zero,
    	// so zero means omitted. Sizes get their unit appended, so top 10 with unit px gives
    	// top="10px", and colours get a '#' prefix.
    	out.print ("\t\t\t\t<region");
    	out.print(" xml:id=\""+mediaRegion.getName()+"\"");
    	if(mediaRegion.getBkgnColor().length()>0){
    		out.print(" backgroundColor=\"#"+mediaRegion.getBkgnColor()+"\"");
    	}
    	if(mediaRegion.getTop()>0){
    		out.print(" top=\""+mediaRegion.getTop()+mediaRegion.getUnit_tblr()+"\"");
    	}
    	if(mediaRegion.getBottom()>0){
    		out.print(" bottom=\""+mediaRegion.getBottom()+mediaRegion.getUnit_tblr()+"\"");
    	}
    	if(mediaRegion.getLeft()>0){
    		out.print(" left=\""+mediaRegion.getLeft()+mediaRegion.getUnit_tblr()+"\"");
    	}
    	if(mediaRegion.getRight()>0){
    		out.print(" right=\""+mediaRegion.getRight()+mediaRegion.getUnit_tblr()+"\"");
    	}
    	if(mediaRegion.getWidth()>0){
    		out.print(" width=\""+mediaRegion.getWidth()+mediaRegion.getUnit_hw()+"\"");
    	}
    	if(mediaRegion.getHeight()>0){
    		out.print(" height=\""+mediaRegion.getHeight()+mediaRegion.getUnit_hw()+"\"");
    	}
    	if(mediaRegion.getFit().length()>0){
    		out.print(" fit=\""+mediaRegion.getFit()+"\"");
    	}
    	if(mediaRegion.getShowBkgn().length()>0){
    		out.print(" showBackground=\""+mediaRegion.getShowBkgn()+"\"");
    	}
    	if(mediaRegion.getzIndex()>0){
    		out.print(" z-index=\""+mediaRegion.getzIndex()+"\"");
    	}
    	if(mediaRegion.getFontFamily().length()>0){
    		out.print(" textFontFamily=\""+mediaRegion.getFontFamily()+"\"");
    	}
    	if(mediaRegion.getFontSize().length()>0){
    		out.print(" textFontSize=\""+mediaRegion.getFontSize()+"\"");
    	}
    	if(mediaRegion.getFontColor().length()>0){
    		out.print(" textColor=\"#"+mediaRegion.getFontColor()+"\"");
    	}
    	if(mediaRegion.getFontBkgnColor().length()>0){
    		out.print(" textBackgroundColor=\"#"+mediaRegion.getFontBkgnColor()+"\"");
    	}
    	out.print("/>\n");
    }

    public void SMILLinkBegin(SMILLink smilLink){
    	out.print ("<media");
    	// Source precedence is the external URL, then the local URL, then the resolved variable
    	// field. The '/' and the following '>' together close the tag.
    	if(smilLink.getExternal().length()>0){
    		out.print(" src=\""+smilLink.getExternal()+"\"/");
    	} else if(smilLink.getLocal().length()>0){
    		out.print(" src=\""+smilLink.getLocalURL()+"\"/");
    	} else {
    		out.print(" src=\""+smilLink.resolveVarField()+"\"/");
    	}
    	out.print(">\n");
    }

    public void mediaPageBegin(MediaPage mediaPage){
    	// SMIL media pages are allowed only at VXML levels other than 2.0 and 2.1; those two
    	// levels raise a runtime exception.
    	if(mySession.getPlatformSettings().getVxml().equals("2.0") == false &&
    			mySession.getPlatformSettings().getVxml().equals("2.1") == false){
    	
    		out.print ("<media type=\""+mediaPage.getSMILType()+"\">\n");
    		out.print ("\t<![CDATA["); //There can be no \n after this!!!!
    		out.print ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    		out.print ("\t"+mediaPage.getDoctype()+"\n");
    		out.print ("\t<smil xmlns=\""+mediaPage.getNamespace()+"\">\n");
    		// head and layout are written only when there are regions or root-layout settings, and
    		// root-layout only when a colour, width or height is set.
    		if((mediaPage.getRegions().size()>0)||(mediaPage.getBkgnColor().length()>0)||
    				(mediaPage.getWidth()>0)||(mediaPage.getHeight()>0)){
    				out.print ("\t\t<head>\n");
    			out.print ("\t\t\t<layout>\n");
    				if((mediaPage.getBkgnColor().length()>0)||
    				(mediaPage.getWidth()>0)||(mediaPage.getHeight()>0)){
    					out.print ("\t\t\t\t<root-layout");
    				if(mediaPage.getBkgnColor().length()>0){
    					out.print(" backgroundColor=\"#"+mediaPage.getBkgnColor()+"\"");
    				}
    				if(mediaPage.getWidth()>0){
    					out.print(" width=\""+mediaPage.getWidth()+mediaPage.getUnit()+"\"");
    				}
    				if(mediaPage.getHeight()>0){
    					out.print(" height=\""+mediaPage.getHeight()+mediaPage.getUnit()+"\"");
    				}
    				out.print("/>\n");
    			}
    			for(Iterator<MediaRegion> i = mediaPage.getRegions().iterator();
    				i.hasNext();){
    				MediaRegion region = i.next();
    				region.generate(this);
    			}
    			out.print ("\t\t\t</layout>\n");
    			out.print ("\t\t</head>\n");
    		}
    		// body stays open for the media children. mediaPageEnd closes it along with smil, the
    		// CDATA section and media.
    		out.print ("\t\t<body>\n");
    	} else {
    		mySession.throwRTException("<media> tag requires project to be VXML 2.1 + IVVR compatible or higher");
    	}
    }	

    public void mediaPageEnd(MediaPage mediaPage){
    	// Uses the same level test as mediaPageBegin, so the CDATA section and the media element
    	// are closed only when they were opened.
    	if(mySession.getPlatformSettings().getVxml().equals("2.0") == false &&
    			mySession.getPlatformSettings().getVxml().equals("2.1") == false){
    		out.print ("\t\t</body>\n");
    		out.print ("\t</smil>\n");
    		out.print ("\t]]>\n");
    		out.print ("</media>\n");
    	} else {
    		mySession.throwRTException("<media> tag requires project to be VXML 2.1 + IVVR compatible or higher");
    	}
    }	


    public void mediaBegin(MediaInfo mediaInfo){
    	
    	/*
    	 * mediaOutputType will have the value of the node type,
    	 * srcURL the value of the src,
    	 * mediaType the value of the type
    	 */
    	
    	String mediaOutputType="media";
    	int mediaType=0;
    	String srcURL="";
    	
       	srcURL = mediaInfo.getMediaURL();
       	// The hook may replace the URL, and the type hook receives the replaced URL.
       	srcURL = mediaInfo.hookGetMediaURL(srcURL);
   	
    	mediaType = mediaInfo.getMediaType();
    	mediaType = mediaInfo.hookGetMediaType(mediaType, srcURL);
    	
    	// Types 1 to 4 map to audio, video, img and text; any other value keeps the element name
    	// media.
    	switch(mediaType){
    		case 1:
    			mediaOutputType="audio";
    			break;
    		case 2:
    			mediaOutputType="video";
    			break;
    		case 3:
    			mediaOutputType="img";
    			break;
    		case 4:
    			mediaOutputType="text";
    			break;
    	}
    	out.print ("\t\t\t\t<"+mediaOutputType+" ");
    	out.print("src=\""+srcURL+"\"");
    	if(mediaInfo.getRegion().length()>0){
    		out.print(" region=\""+mediaInfo.getRegion()+"\"");
    	}
    	// Timing attributes are written only when greater than zero.
    	if(mediaInfo.getBegin()>0){
    		out.print(" begin=\""+mediaInfo.getBegin()+"\"");
    	}
    	if(mediaInfo.getEnd()>0){
    		out.print(" end=\""+mediaInfo.getEnd()+"\"");
    	}
    	if(mediaInfo.getDuration()>0){
    		out.print(" dur=\""+mediaInfo.getDuration()+"\"");
    	}
    	if(mediaInfo.getRepeatDuration()>0){
    		out.print(" repeatDur=\""+mediaInfo.getRepeatDuration()+"\"");
    	}
    	if(mediaInfo.getRepeatCount()>0){
    		out.print(" repeatCount=\""+mediaInfo.getRepeatCount()+"\"");
    	}
    	if(mediaInfo.getClipBegin()>0){
    		out.print(" clipBegin=\""+mediaInfo.getClipBegin()+"\"");
    	}
    	if(mediaInfo.getClipEnd()>0){
    		out.print(" clipEnd=\""+mediaInfo.getClipEnd()+"\"");
    	}
    	if(mediaInfo.getFill().length()>0){
    		out.print(" fill=\""+mediaInfo.getFill()+"\"");
    	}
    	out.print("/>\n");
    }

    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock){
    	out.print("\t\t\t\t<smilText");
    	if(mediaTextBlock.getRegion().length()>0){
    		out.print(" region=\""+mediaTextBlock.getRegion()+"\"");
    	}
    	if(mediaTextBlock.getBegin()>0){
    		out.print(" begin=\""+mediaTextBlock.getBegin()+"\"");
    	}
    	if(mediaTextBlock.getEnd()>0){
    		out.print(" end=\""+mediaTextBlock.getEnd()+"\"");
    	}
    	if(mediaTextBlock.getDuration()>0){
    		// Duration is truncated to whole seconds with an s suffix, so 2.7 becomes dur="2s".
    		out.print(" dur=\""+(int)mediaTextBlock.getDuration()+"s\"");
    	}
    	if(mediaTextBlock.getRepeatDuration()>0){
    		out.print(" repeatDur=\""+mediaTextBlock.getRepeatDuration()+"\"");
    	}
    	if(mediaTextBlock.getRepeatCount()>0){
    		out.print(" repeatCount=\""+mediaTextBlock.getRepeatCount()+"\"");
    	}
    	if(mediaTextBlock.getClipBegin()>0){
    		out.print(" clipBegin=\""+mediaTextBlock.getClipBegin()+"\"");
    	}
    	if(mediaTextBlock.getClipEnd()>0){
    		out.print(" clipEnd=\""+mediaTextBlock.getClipEnd()+"\"");
    	}
    	if(mediaTextBlock.getFontFamily().length()>0){
    		out.print(" textFontFamily=\""+mediaTextBlock.getFontFamily()+"\"");
    	}
    	if(mediaTextBlock.getFontSize().length()>0){
    		out.print(" textFontSize=\""+mediaTextBlock.getFontSize()+"\"");
    	}
    	if(mediaTextBlock.getFontColor().length()>0){
    		out.print(" textColor=\"#"+mediaTextBlock.getFontColor()+"\"");
    	}
    	if(mediaTextBlock.getFontBkgnColor().length()>0){
    		out.print(" textBackgroundColor=\"#"+mediaTextBlock.getFontBkgnColor()+"\"");
    	}
    	if(mediaTextBlock.getTextMode().length()>0){
    		out.print(" textMode=\""+mediaTextBlock.getTextMode()+"\"");
    	}
    	if(mediaTextBlock.getTextWritingMode().length()>0){
    		out.print(" textWritingMode=\""+mediaTextBlock.getTextWritingMode()+"\"");
    	}
    	// The start tag ends with a line break and indentation, so the text printed by
    	// mediaTextBegin falls inside smilText.
    	out.print(">\n\t\t\t\t\t");
    }

    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock){
    	out.print("\n");
    	out.print("\t\t\t\t</smilText>\n");
    }

    public void mediaTextBegin(MediaText mediaText){
    	String text = mediaText.getMediaText();
    	// The text is printed as given, without escaping.
    	out.print(text);
    }
    
    //CoordinationPar
    public void coordinationParBegin(CoordinationPar coordinationPar){
    	// Coordination par and seq, begin and end alike, are allowed only at VXML levels other
    	// than 2.0 and 2.1; those two levels raise a runtime exception.
    	if(mySession.getPlatformSettings().getVxml().equals("2.0") == false &&
    			mySession.getPlatformSettings().getVxml().equals("2.1") == false){
    		out.print ("<par");
    		if(coordinationPar.getEndSync().length()>0){
    			out.print(" endsync=\""+coordinationPar.getEndSync()+"\"");
    		}
    		out.print (">\n");

    	} else {
    		mySession.throwRTException("<par> tag requires project to be VXML 2.1 + IVVR compatible or higher");
    	}
    }	

    public void coordinationParEnd(CoordinationPar coordinationPar){
    	if(mySession.getPlatformSettings().getVxml().equals("2.0") == false &&
    			mySession.getPlatformSettings().getVxml().equals("2.1") == false){
    		out.print ("</par>\n");
    	} else {
    		mySession.throwRTException("<par> tag requires project to be VXML 2.1 + IVVR compatible or higher");
    	}
    }	
    
    //CoordinationSeq
    public void coordinationSeqBegin(CoordinationSeq coordinationSeq){
    	if(mySession.getPlatformSettings().getVxml().equals("2.0") == false &&
    			mySession.getPlatformSettings().getVxml().equals("2.1") == false){
    		out.print ("\t\t\t<seq>\n");
    	} else {
    		mySession.throwRTException("<seq> tag requires project to be VXML 2.1 + IVVR compatible or higher");
    	}
    }	

    public void coordinationSeqEnd(CoordinationSeq coordinationSeq){
    	if(mySession.getPlatformSettings().getVxml().equals("2.0") == false &&
    			mySession.getPlatformSettings().getVxml().equals("2.1") == false){
    		out.print ("\t\t\t</seq>\n");
    	} else {
    		mySession.throwRTException("<seq> tag requires project to be VXML 2.1 + IVVR compatible or higher");
    	}
    }	
    
}

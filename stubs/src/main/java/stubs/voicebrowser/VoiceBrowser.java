/*
 * Stand-in (stubs/, not part of the program) for the voice platform's VoiceXML browser during a simulation: the
 * designer's speech simulation (007 com.jaltatia.sce.core.ui.simulation.SpeechSimulation) places the call with it
 * against the project running in the designer's Tomcat.
 */
package stubs.voicebrowser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Plays the voice browser in a simulated call: it fetches the application's VoiceXML documents
 * over HTTP, runs them (ECMAScript through Rhino, scopes session, application, document and
 * dialog), reports what the caller would hear, takes DTMF for fields and menus, and follows
 * submit, goto and the catch handlers until exit or disconnect. start and input return once the
 * call waits for digits or has ended; the listener hears of prompts, input requests and the end.
 */
public class VoiceBrowser {

	private static final Logger LOGGER = Logger.getLogger(VoiceBrowser.class);

	/** A User-Agent without "Mozilla", so the runtime answers VoiceXML rather than HTML. */
	public static final String USER_AGENT = "VoiceBrowser/2.1 (simulation)";

	public interface CallListener {
		/** Text (or audio source) the caller hears. */
		void prompt(String text);

		/** A field or menu waits for DTMF. */
		void inputRequested(String itemName);

		/** The call ended: "exit", "disconnect" or an error. */
		void callEnded(String reason);
	}

	/** A transition out of the running content: goto, submit, exit, disconnect or a thrown event. */
	private static class Jump extends Exception {
		private static final long serialVersionUID = 1L;
		final String kind;
		final String target;
		final String method;
		final Map<String, String> params;

		Jump(String kind, String target, String method, Map<String, String> params) {
			super(kind + " " + target, null, false, false);
			this.kind = kind;
			this.target = target;
			this.method = method;
			this.params = params;
		}
	}

	private static final String GOTO = "goto", SUBMIT = "submit", EXIT = "exit", DISCONNECT = "disconnect",
			EVENT = "event";
	private static final int MAX_EVENTS = 50;
	private static final Pattern BUILTIN = Pattern.compile("builtin:(?:\\w+/)?(\\w+)(?:\\?(.*))?");

	private final CallListener listener;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();
	private final Map<String, String> sessionValues;
	private Scriptable sessionScope;
	private Scriptable appScope;
	private Scriptable docScope;
	private Scriptable dialogScope;
	private String rootUri;
	private URI documentUri;
	private Element document;
	private Element rootDocument;
	private Element dialog;
	private Element waiting;
	private final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
	private final Map<Element, Integer> promptCounts = new HashMap<Element, Integer>();
	private boolean disconnected = false;
	private boolean ended = false;
	private String terminationUri;

	/**
	 * @param sessionValues values of the ECMAScript session object by dotted path, e.g.
	 *            "connection.remote.uri" for the calling number
	 */
	public VoiceBrowser(CallListener listener, Map<String, String> sessionValues) {
		this.listener = listener;
		this.sessionValues = sessionValues;
	}

	/**
	 * Places the call: fetches url (the application's entry with its parameters) and runs it.
	 */
	public synchronized void start(String url) {
		Context cx = enter();
		try {
			sessionScope = cx.initStandardObjects();
			Scriptable session = cx.newObject(sessionScope);
			for (Map.Entry<String, String> value : sessionValues.entrySet()) {
				Scriptable object = session;
				String[] path = value.getKey().split("\\.");
				for (int i = 0; i < path.length - 1; i++) {
					Object child = object.get(path[i], object);
					if (!(child instanceof Scriptable)) {
						child = cx.newObject(sessionScope);
						object.put(path[i], object, child);
					}
					object = (Scriptable) child;
				}
				object.put(path[path.length - 1], object, value.getValue());
			}
			sessionScope.put("session", sessionScope, session);
			run(cx, new Jump(GOTO, url, "get", null));
		} finally {
			Context.exit();
		}
	}

	/**
	 * Hands the digits the caller keyed to the field or menu that waits for them; empty digits
	 * are no input.
	 */
	public synchronized void input(String digits) {
		if (ended || waiting == null) {
			return;
		}
		Context cx = enter();
		try {
			Element item = waiting;
			Jump next;
			try {
				if (digits.length() == 0) {
					throw event("noinput");
				}
				next = "menu".equals(item.getTagName()) ? choose(item, digits) : fill(cx, item, digits);
			} catch (Jump jump) {
				next = jump;
			}
			run(cx, next);
		} finally {
			Context.exit();
		}
	}

	/**
	 * The caller hangs up: the application's hang-up handler runs, then the call ends.
	 */
	public synchronized void hangup() {
		if (ended) {
			return;
		}
		Context cx = enter();
		try {
			disconnected = true;
			run(cx, event("connection.disconnect.hangup"));
		} finally {
			Context.exit();
		}
	}

	public boolean isEnded() {
		return ended;
	}

	/** @return the name of the field or menu waiting for input, or null */
	public String getWaitingItem() {
		return waiting == null ? null : itemName(waiting);
	}

	/** @return the runtime's session termination URL (header TerminationURL), or null */
	public String getTerminationUri() {
		return terminationUri;
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		return cx;
	}

	/** Follows transitions until the call waits for input or ends. */
	private void run(Context cx, Jump next) {
		while (next != null && !ended) {
			try {
				next = step(cx, next);
			} catch (Jump jump) {
				next = jump;
			} catch (Exception e) {
				LOGGER.error("Simulated call failed", e);
				end("error: " + e.getMessage());
				return;
			}
		}
		if (!ended && waiting != null) {
			if (disconnected) {
				end(DISCONNECT);
			} else {
				listener.inputRequested(itemName(waiting));
			}
		}
	}

	private Jump step(Context cx, Jump jump) throws Exception {
		if (jump.kind == EXIT) {
			end(EXIT);
			return null;
		}
		if (jump.kind == DISCONNECT) {
			disconnected = true;
			return event("connection.disconnect.hangup");
		}
		if (jump.kind == EVENT) {
			return handle(cx, jump.target);
		}
		if (jump.target.startsWith("#")) {
			Element target = findDialog(document, jump.target.substring(1));
			if (target == null) {
				throw event("error.badfetch");
			}
			return enterDialog(cx, target);
		}
		fetch(cx, documentUri == null ? URI.create(jump.target) : documentUri.resolve(jump.target), jump);
		String fragment = documentUri.getFragment();
		Element target = fragment != null ? findDialog(document, fragment) : findDialog(document, null);
		if (target == null) {
			end(EXIT);
			return null;
		}
		return enterDialog(cx, target);
	}

	private void fetch(Context cx, URI uri, Jump jump) throws Exception {
		Element fetched = get(uri, jump.method, jump.params);
		String application = fetched.getAttribute("application");
		if (application.length() > 0) {
			String root = documentUri.resolve(application).toString();
			if (!root.equals(rootUri)) {
				URI documentOfRoot = documentUri;
				rootDocument = get(URI.create(root), "get", null);
				documentUri = documentOfRoot;
				rootUri = root;
				appScope = newScope(cx, sessionScope, "application");
				runDeclarations(cx, rootDocument, appScope);
			}
		} else if (appScope == null) {
			appScope = newScope(cx, sessionScope, "application");
		}
		document = fetched;
		docScope = newScope(cx, appScope, "document");
		dialogScope = null;
		runDeclarations(cx, document, docScope);
	}

	private Element get(URI uri, String method, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
			}
		}
		HttpRequest.Builder request;
		if ("post".equalsIgnoreCase(method) && form.length() > 0) {
			request = HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString()));
		} else {
			String query = uri.toString();
			if (form.length() > 0) {
				query += (uri.getRawQuery() == null ? "?" : "&") + form;
			}
			request = HttpRequest.newBuilder(URI.create(query.replace("#" + uri.getRawFragment(), "")));
		}
		LOGGER.debug("Fetching " + uri + " " + form);
		HttpResponse<byte[]> response = client.send(request.header("User-Agent", USER_AGENT).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() >= 400) {
			throw new IOException("HTTP " + response.statusCode() + " from " + uri);
		}
		documentUri = uri.getRawFragment() == null ? response.uri() : response.uri().resolve("#" + uri.getRawFragment());
		if (terminationUri == null) {
			terminationUri = response.headers().firstValue("TerminationURL").orElse(null);
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body()))
				.getDocumentElement();
	}

	/** Runs the var and script elements of a document (or dialog) in its scope. */
	private void runDeclarations(Context cx, Element parent, Scriptable scope) throws Jump {
		for (Element child : children(parent)) {
			String tag = child.getTagName();
			if (tag.equals("var") || tag.equals("script")) {
				execute(cx, child, scope);
			}
		}
	}

	private Scriptable newScope(Context cx, Scriptable parent, String name) {
		Scriptable scope = cx.newObject(parent);
		scope.setPrototype(null);
		scope.setParentScope(parent);
		scope.put(name, scope, scope);
		return scope;
	}

	private static Element findDialog(Element doc, String id) {
		for (Element child : children(doc)) {
			if ((child.getTagName().equals("form") || child.getTagName().equals("menu"))
					&& (id == null || id.equals(child.getAttribute("id")))) {
				return child;
			}
		}
		return null;
	}

	private Jump enterDialog(Context cx, Element target) throws Jump {
		dialog = target;
		eventCounts.clear();
		promptCounts.clear();
		dialogScope = newScope(cx, docScope, "dialog");
		if (target.getTagName().equals("menu")) {
			playPrompts(cx, target);
			waiting = target;
			return null;
		}
		for (Element child : children(target)) {
			if (isFormItem(child)) {
				String expr = child.getAttribute("expr");
				dialogScope.put(itemName(child), dialogScope,
						expr.length() > 0 ? eval(cx, dialogScope, expr) : Undefined.instance);
			} else if (child.getTagName().equals("var") || child.getTagName().equals("script")) {
				execute(cx, child, dialogScope);
			}
		}
		return visitItems(cx);
	}

	/** The form interpretation: the first item whose variable is undefined runs. */
	private Jump visitItems(Context cx) throws Jump {
		for (Element item : children(dialog)) {
			if (!isFormItem(item) || dialogScope.get(itemName(item), dialogScope) != Undefined.instance) {
				continue;
			}
			String cond = item.getAttribute("cond");
			if (cond.length() > 0 && !Context.toBoolean(eval(cx, dialogScope, cond))) {
				continue;
			}
			String tag = item.getTagName();
			if (tag.equals("block")) {
				dialogScope.put(itemName(item), dialogScope, Boolean.TRUE);
				executeAll(cx, item, dialogScope);
			} else if (tag.equals("field")) {
				playPrompts(cx, item);
				waiting = item;
				return null;
			} else {
				dialogScope.put(itemName(item), dialogScope, Boolean.TRUE);
				// record, transfer, subdialog, object and initial items only throw
				// error.unsupported.<tag> in this stub, unlike a VoiceXML browser, which runs
				// them. The item is marked filled first, so the form goes on past it after the
				// handler.
				throw event("error.unsupported." + tag);
			}
		}
		// every item is filled and nothing moved on: the call ends
		return new Jump(EXIT, null, null, null);
	}

	private static boolean isFormItem(Element e) {
		String tag = e.getTagName();
		return tag.equals("block") || tag.equals("field") || tag.equals("record") || tag.equals("transfer")
				|| tag.equals("subdialog") || tag.equals("object") || tag.equals("initial");
	}

	private static String itemName(Element item) {
		String name = item.getAttribute("name");
		if (name.length() == 0) {
			name = item.getAttribute("id");
		}
		if (name.length() == 0) {
			// anonymous items (blocks) get a name from their place in the dialog
			int index = 0;
			for (Node n = item.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
				index++;
			}
			name = "_item" + index;
		}
		return name;
	}

	/** Plays the item's prompts of the highest count reached by its visits (tapered prompts). */
	private void playPrompts(Context cx, Element item) throws Jump {
		Integer visits = promptCounts.get(item);
		visits = visits == null ? 1 : visits + 1;
		promptCounts.put(item, visits);
		int level = 1;
		for (Element prompt : children(item)) {
			if (prompt.getTagName().equals("prompt") && count(prompt) <= visits) {
				level = Math.max(level, count(prompt));
			}
		}
		for (Element child : children(item)) {
			if ((child.getTagName().equals("prompt") && count(child) == level) || child.getTagName().equals("audio")) {
				execute(cx, child, dialogScope);
			}
		}
	}

	private static int count(Element e) {
		return e.getAttribute("count").length() > 0 ? Integer.parseInt(e.getAttribute("count")) : 1;
	}

	/** Takes the digits for a menu: the choice with these dtmf (or place, with dtmf="true"). */
	private Jump choose(Element menu, String digits) throws Jump {
		Context cx = Context.getCurrentContext();
		int place = 0;
		for (Element choice : children(menu)) {
			if (!choice.getTagName().equals("choice")) {
				continue;
			}
			place++;
			String dtmf = choice.getAttribute("dtmf");
			if (dtmf.length() == 0 && "true".equals(menu.getAttribute("dtmf")) && place <= 9) {
				dtmf = String.valueOf(place);
			}
			if (digits.equals(dtmf)) {
				waiting = null;
				setLastResult(cx, digits, digits);
				String next = choice.getAttribute("next");
				if (next.length() == 0) {
					next = Context.toString(eval(cx, dialogScope, choice.getAttribute("expr")));
				}
				return new Jump(GOTO, next, "get", null);
			}
		}
		throw event("nomatch");
	}

	/** Takes the digits for a field: checks them against its builtin grammars, fills it, runs its filled. */
	private Jump fill(Context cx, Element field, String digits) throws Jump {
		Object value = null;
		boolean builtins = false;
		List<String> sources = new ArrayList<String>();
		if (field.getAttribute("type").length() > 0) {
			sources.add("builtin:" + field.getAttribute("type"));
		}
		for (Element grammar : children(field)) {
			if (grammar.getTagName().equals("grammar")) {
				sources.add(grammar.getAttribute("src"));
			}
		}
		for (String source : sources) {
			Matcher builtin = BUILTIN.matcher(source);
			if (!builtin.matches()) {
				continue;
			}
			builtins = true;
			Map<String, String> options = new HashMap<String, String>();
			if (builtin.group(2) != null) {
				for (String option : builtin.group(2).split(";")) {
					String[] pair = option.split("=", 2);
					options.put(pair[0], pair.length > 1 ? pair[1] : "");
				}
			}
			if (value == null) {
				value = builtinValue(builtin.group(1), options, digits);
			}
		}
		if (value == null && builtins) {
			throw event("nomatch");
		}
		// other grammars are the application's own: their interpretation is the digits
		if (value == null) {
			// Digits are accepted whatever the application's own grammar says, so a field without
			// a builtin grammar never throws nomatch here. A VoiceXML browser throws nomatch for
			// digits that fit no active grammar.
			value = digits;
		}
		waiting = null;
		setLastResult(cx, digits, value);
		dialogScope.put(itemName(field), dialogScope, value);
		for (Element filled : children(field)) {
			if (filled.getTagName().equals("filled")) {
				executeAll(cx, filled, dialogScope);
			}
		}
		// In this stub every form-level filled runs after each field is filled, and its mode and
		// namelist are ignored. In VoiceXML, a form-level filled with the default mode all runs
		// only once all its named items are filled.
		for (Element filled : children(dialog)) {
			if (filled.getTagName().equals("filled")) {
				executeAll(cx, filled, dialogScope);
			}
		}
		return visitItems(cx);
	}

	/** @return the interpretation of the digits by the builtin DTMF grammar, null when they do not match */
	private static Object builtinValue(String type, Map<String, String> options, String digits) {
		if (type.equals("boolean")) {
			String yes = options.containsKey("y") ? options.get("y") : "1";
			String no = options.containsKey("n") ? options.get("n") : "2";
			return digits.equals(yes) ? Boolean.TRUE : digits.equals(no) ? Boolean.FALSE : null;
		}
		String pattern = type.equals("digits") ? "[0-9]+" : type.equals("number") || type.equals("currency")
				? "[0-9]+(\\*[0-9]+)?" : "[0-9*#]+";
		if (!digits.matches(pattern)) {
			return null;
		}
		int length = digits.length();
		if ((options.containsKey("length") && length != Integer.parseInt(options.get("length")))
				|| (options.containsKey("minlength") && length < Integer.parseInt(options.get("minlength")))
				|| (options.containsKey("maxlength") && length > Integer.parseInt(options.get("maxlength")))) {
			return null;
		}
		return type.equals("number") ? digits.replace('*', '.') : digits;
	}

	private void setLastResult(Context cx, String utterance, Object interpretation) {
		Scriptable result = cx.newObject(sessionScope);
		result.put("confidence", result, 1.0);
		result.put("utterance", result, utterance);
		result.put("inputmode", result, "dtmf");
		result.put("interpretation", result, interpretation);
		NativeArray lastResult = (NativeArray) cx.newArray(sessionScope, new Object[] { result });
		for (Object id : result.getIds()) {
			lastResult.put((String) id, lastResult, result.get((String) id, result));
		}
		appScope.put("lastresult$", appScope, lastResult);
	}

	private static Jump event(String name) {
		return new Jump(EVENT, name, null, null);
	}

	/**
	 * Runs the catch handler for the event: the innermost (waiting item, dialog, document, root
	 * document) whose event names a prefix of it, with the highest count reached. Without one,
	 * noinput and nomatch ask again, any other event ends the call.
	 */
	private Jump handle(Context cx, String name) throws Jump {
		Integer count = eventCounts.get(name);
		count = count == null ? 1 : count + 1;
		eventCounts.put(name, count);
		if (count > MAX_EVENTS) {
			// a handler that keeps throwing its own event would never give the caller a turn
			end("error: " + name);
			return null;
		}
		Element item = waiting;
		waiting = null;
		List<Element> places = new ArrayList<Element>();
		if (item != null) {
			places.add(item);
		}
		if (dialog != null) {
			places.add(dialog);
		}
		places.add(document);
		if (rootDocument != null) {
			places.add(rootDocument);
		}
		for (Element place : places) {
			Element best = null;
			int bestCount = 0;
			for (Element handler : children(place)) {
				int handlerCount = count(handler);
				// Among handlers with the same count, the last one in the element wins here,
				// because >= keeps replacing the choice. VoiceXML picks the first in document
				// order.
				if (catches(handler, name) && handlerCount <= count && handlerCount >= bestCount) {
					best = handler;
					bestCount = handlerCount;
				}
			}
			if (best != null) {
				Scriptable scope = newScope(cx, dialogScope != null ? dialogScope : docScope, "_handler");
				scope.put("_event", scope, name);
				scope.put("_message", scope, Undefined.instance);
				executeAll(cx, best, scope);
				return resume(cx, item);
			}
		}
		if (name.equals("noinput") || name.equals("nomatch")) {
			listener.prompt("[" + name + "]");
			return resume(cx, item);
		}
		if (!name.startsWith("connection.disconnect")) {
			listener.prompt("[" + name + "]");
		}
		end(name.startsWith("connection.disconnect") ? DISCONNECT : "error: " + name);
		return null;
	}

	/** After a handler without transition: the interrupted field or menu asks again, a form goes on. */
	private Jump resume(Context cx, Element item) throws Jump {
		if (item != null && item.getTagName().equals("menu")) {
			playPrompts(cx, item);
			waiting = item;
			return null;
		}
		return dialog == null ? new Jump(EXIT, null, null, null) : visitItems(cx);
	}

	private static boolean catches(Element handler, String name) {
		String tag = handler.getTagName();
		String events;
		if (tag.equals("catch")) {
			events = handler.getAttribute("event");
		} else if (tag.equals("noinput") || tag.equals("nomatch") || tag.equals("error") || tag.equals("help")) {
			events = tag;
		} else {
			return false;
		}
		if (events.trim().length() == 0 || events.trim().equals(".")) {
			return true;
		}
		for (String event : events.trim().split("\\s+")) {
			if (name.equals(event) || name.startsWith(event.endsWith(".") ? event : event + ".")) {
				return true;
			}
		}
		return false;
	}

	private void executeAll(Context cx, Element parent, Scriptable scope) throws Jump {
		for (Element child : children(parent)) {
			execute(cx, child, scope);
		}
	}

	/** Runs one element of executable content. */
	private void execute(Context cx, Element e, Scriptable scope) throws Jump {
		String tag = e.getTagName();
		if (tag.equals("var")) {
			String expr = e.getAttribute("expr");
			scope.put(e.getAttribute("name"), scope, expr.length() > 0 ? eval(cx, scope, expr) : Undefined.instance);
		} else if (tag.equals("assign")) {
			assign(cx, scope, e.getAttribute("name"), eval(cx, scope, e.getAttribute("expr")));
		} else if (tag.equals("clear")) {
			// An empty or missing namelist clears nothing in this stub, unlike VoiceXML, where
			// clear without a namelist resets every form item variable of the dialog.
			for (String name : e.getAttribute("namelist").trim().split("\\s+")) {
				if (name.length() > 0) {
					assign(cx, scope, name, Undefined.instance);
				}
			}
		} else if (tag.equals("script")) {
			String src = e.getAttribute("src");
			try {
				String text = src.length() > 0
						? new String(client.send(HttpRequest.newBuilder(documentUri.resolve(src)).header("User-Agent", USER_AGENT).build(),
								HttpResponse.BodyHandlers.ofByteArray()).body(), StandardCharsets.UTF_8)
						: e.getTextContent();
				cx.evaluateString(scope, text, "script", 1, null);
			} catch (IOException | InterruptedException ex) {
				throw event("error.badfetch");
			} catch (RuntimeException ex) {
				LOGGER.debug("Script failed", ex);
				throw event("error.semantic");
			}
		} else if (tag.equals("if")) {
			boolean run = Context.toBoolean(eval(cx, scope, e.getAttribute("cond")));
			boolean done = run;
			for (Element child : children(e)) {
				if (child.getTagName().equals("elseif") || child.getTagName().equals("else")) {
					run = !done && (child.getTagName().equals("else") || Context.toBoolean(eval(cx, scope, child.getAttribute("cond"))));
					done |= run;
				} else if (run) {
					execute(cx, child, scope);
				}
			}
		} else if (tag.equals("prompt") || tag.equals("audio") || tag.equals("value")) {
			String cond = e.getAttribute("cond");
			if (cond.length() == 0 || Context.toBoolean(eval(cx, scope, cond))) {
				String text = speech(cx, e, scope).trim().replaceAll("\\s+", " ");
				if (text.length() > 0) {
					listener.prompt(text);
				}
			}
		} else if (tag.equals("submit") || tag.equals("goto")) {
			String next = e.getAttribute("next");
			if (next.length() == 0 && e.getAttribute("expr").length() > 0) {
				next = Context.toString(eval(cx, scope, e.getAttribute("expr")));
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (String name : e.getAttribute("namelist").trim().split("\\s+")) {
				if (name.length() > 0) {
					Object value = eval(cx, scope, name);
					params.put(name, value == Undefined.instance || value == null ? "" : Context.toString(value));
				}
			}
			String method = e.getAttribute("method").length() > 0 ? e.getAttribute("method") : "get";
			throw new Jump(tag.equals("submit") ? SUBMIT : GOTO, next, method, params);
		} else if (tag.equals("exit") || tag.equals("return")) {
			// return ends the call here just as exit does, unlike VoiceXML, where it ends a
			// subdialog and hands control back to the calling dialog.
			throw new Jump(EXIT, null, null, null);
		} else if (tag.equals("disconnect")) {
			throw new Jump(DISCONNECT, null, null, null);
		} else if (tag.equals("throw")) {
			String name = e.getAttribute("event");
			throw event(name.length() > 0 ? name : Context.toString(eval(cx, scope, e.getAttribute("eventexpr"))));
		} else if (tag.equals("log")) {
			LOGGER.debug("VoiceXML log: " + speech(cx, e, scope));
		}
		// reprompt needs nothing: an unfilled field plays its prompts when it is visited again
	}

	/** The text of a prompt: its text, audio fallback text (or source) and values. */
	private String speech(Context cx, Element e, Scriptable scope) throws Jump {
		if (e.getTagName().equals("value")) {
			return Context.toString(eval(cx, scope, e.getAttribute("expr")));
		}
		StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			} else if (n instanceof Element) {
				String inner = speech(cx, (Element) n, scope);
				String src = ((Element) n).getAttribute("src");
				if (inner.trim().length() == 0 && src.length() > 0) {
					inner = "[" + src + "]";
				}
				text.append(' ').append(inner).append(' ');
			}
		}
		return text.toString();
	}

	private void assign(Context cx, Scriptable scope, String name, Object value) throws Jump {
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			Object owner = eval(cx, scope, name.substring(0, dot));
			if (!(owner instanceof Scriptable)) {
				throw event("error.semantic");
			}
			((Scriptable) owner).put(name.substring(dot + 1), (Scriptable) owner, value);
			return;
		}
		for (Scriptable s = scope; s != null; s = s.getParentScope()) {
			if (s.has(name, s)) {
				s.put(name, s, value);
				return;
			}
		}
		throw event("error.semantic");
	}

	private Object eval(Context cx, Scriptable scope, String expr) throws Jump {
		try {
			return cx.evaluateString(scope, expr, "expr", 1, null);
		} catch (RuntimeException e) {
			LOGGER.debug("Expression " + expr + " failed", e);
			throw event("error.semantic");
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private void end(String reason) {
		if (!ended) {
			ended = true;
			waiting = null;
			// after a hang-up the application's handler may still exit: the caller is gone all the same
			listener.callEnded(disconnected && reason == EXIT ? DISCONNECT : reason);
		}
	}

	/** @return the ECMAScript session object keys for the profile's call data */
	public static Map<String, String> callData(String callingNumber, String calledNumber) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("connection.remote.uri", callingNumber);
		values.put("connection.local.uri", calledNumber);
		values.put("sessionid", Long.toHexString(System.nanoTime()));
		return values;
	}
}

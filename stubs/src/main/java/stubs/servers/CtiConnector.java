/*
 * Stand-in (stubs/, not part of the program): the CTI connector web application /aesconnector that 020's ir.CTICommand
 * calls on the IR platform, at the request's host or at localhost:${sage.cti.localport} (web.xml context parameter).
 * The runtime URL-encodes each request's whole query (callid%3D77%26channel%3D12) and adds its key as &k=...; the
 * connector decodes the query before it reads the parameters. It keeps the calls of the switch it stands for: a
 * channel's initial call is made on its first CallInfoInitialCall, Dial/BlindCall/ConsultationCall make new calls,
 * Hold/Retrieve/Transfer/Conference/Disconnect change their state. Each reply is one line, the call's
 * callid=..&ani=..&dnis=..&channel=..&ucid=..&uui=..&state=.. (values URL-encoded, "unknown" where the switch knows
 * none), or "error <message>". A call id it has not seen yet is a call already established at the switch.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CtiConnector extends StubServer {

	private static final String UNKNOWN = "unknown";

	/** One call at the switch. */
	private static class Call {
		String id;
		String ani = UNKNOWN;
		String dnis = UNKNOWN;
		String channel = UNKNOWN;
		String uui = UNKNOWN;
		String state = "established";
		Set<String> parties = new HashSet<String>();
	}

	private final Map<String, Call> calls = new HashMap<String, Call>();

	/** The initial call of each channel. */
	private final Map<String, Call> initialCalls = new HashMap<String, Call>();

	private int lastCallId = 1000;

	public CtiConnector(int port) throws IOException {
		super(port);
		serve("/aesconnector/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String op = exchange.getRequestURI().getPath().substring("/aesconnector/".length());
				String query = exchange.getRequestURI().getRawQuery();
				query = query == null ? "" : query;
				int key = query.lastIndexOf("&k=");
				Map<String, String> params = params(URLDecoder.decode(key < 0 ? query : query.substring(0, key), "UTF-8"));
				String answer;
				try {
					answer = answer(op, params);
				} catch (IllegalArgumentException e) {
					answer = "error " + e.getMessage();
				}
				System.out.println("aes: " + op + " " + params + " -> " + answer);
				reply(exchange, 200, "text/plain", answer + "\n");
			}
		});
	}

	synchronized String answer(String op, Map<String, String> params) {
		String channel = params.containsKey("channel") ? params.get("channel") : params.get("extension");
		if (op.equals("CallInfoInitialCall")) {
			Call call = initialCalls.get(channel);
			// a call transferred or disconnected has left the channel: the next is a new call
			if (call == null || !(call.state.equals("established") || call.state.equals("held"))) {
				call = newCall(channel, UNKNOWN, UNKNOWN, UNKNOWN, "established");
				initialCalls.put(channel, call);
			}
			return line(call);
		} else if (op.equals("CallInfo")) {
			return line(call(params.get("callid"), channel));
		} else if (op.equals("Hold")) {
			return line(change(call(params.get("callid"), channel), "established", "held"));
		} else if (op.equals("Retrieve")) {
			return line(change(call(params.get("callid"), channel), "held", "established"));
		} else if (op.equals("Disconnect")) {
			Call call = call(params.get("callid"), channel);
			call.state = "disconnected";
			calls.remove(call.id);
			return line(call);
		} else if (op.equals("Transfer") || op.equals("Conference")) {
			Call active = call(params.get("activeCallId"), channel);
			Call held = change(call(params.get("heldcallid"), channel), "held", op.equals("Transfer") ? "transferred" : "conferenced");
			active.state = held.state;
			return line(held);
		} else if (op.equals("ConferenceParty") || op.equals("DisconnectParty")) {
			Call call = call(params.get("callid"), channel);
			String party = given(params.get("partyNumber"), "party number");
			boolean added = op.equals("ConferenceParty");
			if (added ? !call.parties.add(party) : !call.parties.remove(party)) {
				throw new IllegalArgumentException("Party " + party + (added ? " is already in" : " is not in") + " call " + call.id);
			}
			return line(call);
		} else if (op.equals("Dial") || op.equals("BlindCall") || op.equals("ConsultationCall")) {
			String callee = given(params.get("callee"), "callee");
			String uui = params.get("uui");
			String holdAddress = params.get("holdAddress");
			Call held = null;
			if (!op.equals("Dial") || (holdAddress != null && holdAddress.length() > 0)) {
				held = change(call(holdAddress, channel), "established", "held");
			}
			Call call = newCall(channel, channel, callee, uui == null || uui.length() == 0 || uui.equals("null") ? UNKNOWN : uui, "established");
			if (op.equals("BlindCall")) {
				held.state = "transferred";
			} else if (op.equals("ConsultationCall")) {
				return line(held) + "&" + line(call);
			}
			return line(call);
		} else if (op.equals("DisconnectUUI")) {
			Call call = call(params.get("callid"), channel);
			call.uui = given(params.get("UUI"), "UUI");
			return line(call);
		} else if (op.equals("End")) {
			Call call = initialCalls.remove(channel);
			if (call != null) {
				calls.remove(call.id);
			}
			return "ended " + channel;
		}
		throw new IllegalArgumentException("Unknown request " + op);
	}

	private static String given(String value, String name) {
		if (value == null || value.length() == 0 || value.equals("null")) {
			throw new IllegalArgumentException("No " + name);
		}
		return value;
	}

	private Call newCall(String channel, String ani, String dnis, String uui, String state) {
		Call call = new Call();
		call.id = Integer.toString(++lastCallId);
		call.channel = channel;
		call.ani = ani;
		call.dnis = dnis;
		call.uui = uui;
		call.state = state;
		calls.put(call.id, call);
		return call;
	}

	/** The call of the id; one not seen yet is taken as established on the channel. */
	private Call call(String callId, String channel) {
		Call call = calls.get(given(callId, "call id"));
		if (call == null) {
			call = new Call();
			call.id = callId;
			call.channel = channel;
			calls.put(callId, call);
		}
		return call;
	}

	private static Call change(Call call, String from, String to) {
		if (!call.state.equals(from)) {
			throw new IllegalArgumentException("Call " + call.id + " is " + call.state + ", not " + from);
		}
		call.state = to;
		return call;
	}

	private static String line(Call call) {
		try {
			return "callid=" + URLEncoder.encode(call.id, "UTF-8") + "&ani=" + URLEncoder.encode(call.ani, "UTF-8")
					+ "&dnis=" + URLEncoder.encode(call.dnis, "UTF-8") + "&channel=" + URLEncoder.encode(call.channel, "UTF-8")
					+ "&ucid=" + URLEncoder.encode(("00000000000000000000" + call.id).substring(call.id.length()), "UTF-8")
					+ "&uui=" + URLEncoder.encode(call.uui, "UTF-8") + "&state=" + URLEncoder.encode(call.state, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

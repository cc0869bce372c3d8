/*
 * Stand-in (stubs/, not part of the program): the IC connector web application /icconnector that 025's ICCommand and
 * web.ICCommand call, at the request's host or at localhost:${sage.ic.localport} (web.xml context parameter):
 * /icconnector/RequestID (a new request id a call), /icconnector/ICConnectorServer (the VOX server: the command
 * [VOX.<cmd>("arg",...)][reqid] in icconnectorMessage) and /icconnector/ICConnectorWebServer (the web server: cmdType
 * and its parameters). It keeps the VDUs (the call data) it makes on NewCall, sets and reads their fields, records
 * transfers and alarms, runs a workflow by keeping its inputs as the VOX variables param1..n, and answers each
 * command, URL-encoded, as the connector's servers do; an unknown VDU or a missing argument gets the server's error.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcConnector extends StubServer {

	private static final Pattern VOX = Pattern.compile("\\[VOX\\.(\\w+)\\((.*)\\)\\]\\[(.*)\\]");

	private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

	private static final Pattern FIELD = Pattern.compile("\"([^\"]*)\"\\|\"([^\"]*)\"");

	/** The fields of each VDU by its id. */
	private final Map<String, Map<String, String>> vdus = new HashMap<String, Map<String, String>>();

	/** The VOX variables that workflows set. */
	private final Map<String, String> voxVariables = new HashMap<String, String>();

	/** What the connector was asked to do besides the VDUs: "transfer vdu1 5000", "alarm Low name: text". */
	private final List<String> actions = new ArrayList<String>();

	private int lastRequestId;

	private int lastVduId;

	public IcConnector(int port) throws IOException {
		super(port);
		serve("/icconnector/RequestID", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, 200, "text/plain", requestId() + "\n");
			}
		});
		serve("/icconnector/ICConnectorServer", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String message = params(exchange.getRequestURI().getRawQuery()).get("icconnectorMessage");
				String answer = vox(message == null ? "" : message);
				System.out.println("ic: " + message + " -> " + answer);
				reply(exchange, 200, "text/plain", URLEncoder.encode(answer, "UTF-8") + "\n");
			}
		});
		serve("/icconnector/ICConnectorWebServer", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				try {
					answer = web(params(exchange.getRequestURI().getRawQuery()));
				} catch (IllegalArgumentException e) {
					answer = "errorMsg=" + e.getMessage();
				}
				System.out.println("ic web: " + exchange.getRequestURI().getRawQuery() + " -> " + answer);
				reply(exchange, 200, "text/plain", URLEncoder.encode(answer, "UTF-8") + "\n");
			}
		});
	}

	private synchronized String requestId() {
		return "req" + ++lastRequestId;
	}

	/** What the connector was asked besides the VDUs, in order. */
	public synchronized List<String> actions() {
		return new ArrayList<String>(actions);
	}

	/** The reply of the VOX server to one command. */
	synchronized String vox(String message) {
		Matcher m = VOX.matcher(message);
		if (!m.matches()) {
			return "ICC Error: not a VOX command: " + message;
		}
		String cmd = m.group(1);
		List<String> args = new ArrayList<String>();
		Matcher a = QUOTED.matcher(m.group(2));
		while (a.find()) {
			args.add(a.group(1));
		}
		try {
			StringBuilder answer = new StringBuilder("[VOX." + cmd + "(\"" + args.get(0) + "\"");
			if (cmd.equals("newcall")) {
				answer.append(",\"" + newVdu() + "\"");
			} else if (cmd.equals("alarm")) {
				actions.add("alarm " + args.get(1) + " " + args.get(0) + ": " + args.get(2));
			} else if (cmd.equals("getvox")) {
				String value = voxVariables.get(args.get(0));
				if (value == null) {
					return "ICC Error: no VOX variable " + args.get(0);
				}
				answer.append(",\"" + value + "\"");
			} else {
				Map<String, String> vdu = vdu(args.get(0));
				if (cmd.equals("setvdu")) {
					for (int i = 1; i + 1 < args.size(); i += 2) {
						vdu.put(args.get(i), args.get(i + 1));
					}
				} else if (cmd.equals("getvdu")) {
					for (String name : args.subList(1, args.size())) {
						answer.append(",\"" + value(vdu, name) + "\"");
					}
				} else if (cmd.equals("transfer")) {
					transfer(args.get(0), args.get(1));
				} else if (cmd.equals("callgone")) {
					vdus.remove(args.get(0));
				} else if (cmd.startsWith("tr1") || cmd.startsWith("tr2")) {
					workflow(cmd.substring(3), args.subList(1, args.size()));
				} else {
					return "ICC Error: unknown command " + cmd;
				}
			}
			return answer.append(")]").toString();
		} catch (IllegalArgumentException e) {
			return "ICC Error: " + e.getMessage();
		} catch (IndexOutOfBoundsException e) {
			return "ICC Error: missing argument to " + cmd;
		}
	}

	/** The reply of the web server to one command. */
	synchronized String web(Map<String, String> params) {
		String cmd = params.get("cmdType");
		if ("NewCall".equals(cmd)) {
			return "cmdType=NewCall&vdu_id=" + newVdu() + "&channel=" + params.get("channel");
		} else if ("Alarm".equals(cmd)) {
			actions.add("alarm " + params.get("alarmType") + " " + params.get("alarmName") + ": " + params.get("alarmDescription"));
			return "cmdType=Alarm&alarmName=" + params.get("alarmName");
		}
		String id = params.get("vdu_id");
		Map<String, String> vdu = vdu(id);
		StringBuilder answer = new StringBuilder("cmdType=" + cmd + "&vdu_id=" + id);
		if ("SetVDU".equals(cmd)) {
			Matcher f = FIELD.matcher(params.get("fields"));
			while (f.find()) {
				vdu.put(f.group(1), f.group(2));
			}
		} else if ("GetVDU".equals(cmd)) {
			answer.append("&field=");
			Matcher f = QUOTED.matcher(params.get("fields"));
			for (int i = 0; f.find(); i++) {
				answer.append(i == 0 ? "" : ",").append("\"" + f.group(1) + "\"|\"" + value(vdu, f.group(1)) + "\"");
			}
		} else if ("Transfer".equals(cmd)) {
			transfer(id, params.get("transferExt"));
		} else if ("TR1".equals(cmd) || "TR2".equals(cmd)) {
			List<String> inputs = new ArrayList<String>();
			Matcher f = FIELD.matcher(params.get("inputfields").replaceAll("param\\d+\\|", "\"\"|"));
			while (f.find()) {
				inputs.add(f.group(2));
			}
			workflow(params.get("workflowName"), inputs);
			answer.append("&outputfields=");
			Matcher o = QUOTED.matcher(params.get("outputfields"));
			for (int i = 0; o.find(); i++) {
				answer.append(i == 0 ? "" : ",").append("\"" + o.group(1) + "\"|\"" + voxVariables.get(o.group(1)) + "\"");
			}
		} else {
			throw new IllegalArgumentException("unknown command " + cmd);
		}
		return answer.toString();
	}

	private String newVdu() {
		String id = "vdu" + ++lastVduId;
		vdus.put(id, new LinkedHashMap<String, String>());
		return id;
	}

	private Map<String, String> vdu(String id) {
		Map<String, String> vdu = vdus.get(id);
		if (vdu == null) {
			throw new IllegalArgumentException("unknown VDU " + id);
		}
		return vdu;
	}

	private static String value(Map<String, String> vdu, String name) {
		String value = vdu.get(name);
		return value == null ? "" : value;
	}

	private void transfer(String vduId, String destination) {
		vdu(vduId);
		if (destination == null || destination.length() == 0) {
			throw new IllegalArgumentException("no transfer destination for " + vduId);
		}
		actions.add("transfer " + vduId + " " + destination);
	}

	/** A workflow keeps its inputs as the VOX variables param1..n and its name as workflow. */
	private void workflow(String name, List<String> inputs) {
		voxVariables.put("workflow", name);
		for (int i = 0; i < inputs.size(); i++) {
			voxVariables.put("param" + (i + 1), inputs.get(i));
		}
		actions.add("workflow " + name + " " + inputs);
	}
}

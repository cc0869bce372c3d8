/*
 * Stand-in (stubs/, not part of the program): the desktop CTI simulator that 020's desktop.CTICallOperation connects to
 * on localhost, port 5555 (CTICallOperation.CTI_SIMULATOR_PORT). A socket peer on loopback, not HTTP: each connection
 * carries one request line ("callinfoInitialCall", "callinfo:<id>", "dial:<address>", "hold:<id>", "retrieve:<id>",
 * "transfer:<held id>", "conference:<held id>|<active id>", "disconnect:<id>", ...) and gets one line back: the new
 * state of the call, kept in the simulator's table of calls, or the simulator's error reply ("Hold error", ...).
 * A call id the simulator has not seen yet is a call already established at the switch.
 */
package stubs.servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CtiSimulator {

	private final ServerSocket server;

	/** The state of each call by its id. */
	private final Map<String, String> calls = new HashMap<String, String>();

	/** The parties added to the conference. */
	private final Set<String> parties = new HashSet<String>();

	private int lastCallId;

	/** A simulator on the loopback port (0: a free one). */
	public CtiSimulator(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public CtiSimulator start() {
		new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						answerInTurn(server.accept());
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "cti-simulator").start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** Answers the connection on a thread of its own: the runtime opens a connection per operation before it sends. */
	private void answerInTurn(final Socket connection) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
					String line = in.readLine();
					if (line != null) {
						PrintWriter out = new PrintWriter(connection.getOutputStream(), true);
						String answer = answer(line);
						System.out.println("cti: " + line + " -> " + answer);
						out.println(answer);
					}
					connection.close();
				} catch (IOException e) {
					// the runtime went away
				}
			}
		}).start();
	}

	/** The reply to one request line. */
	synchronized String answer(String line) {
		int colon = line.indexOf(':');
		String op = colon < 0 ? line : line.substring(0, colon);
		String arg = colon < 0 ? "" : line.substring(colon + 1);
		if (op.equals("callinfoInitialCall")) {
			return state("0");
		} else if (op.equals("callinfo")) {
			return known(arg) ? state(arg) : "Callinfo error";
		} else if (op.equals("dial") || op.equals("blindcall")) {
			return known(arg) ? newCall() : "Dial error";
		} else if (op.equals("consultationcall")) {
			return known(arg) ? newCall() + ":held" : "Dial error";
		} else if (op.equals("hold")) {
			return change(arg, "established", "held", "Hold error");
		} else if (op.equals("retrieve")) {
			return change(arg, "held", "established", "Retrieve error");
		} else if (op.equals("transfer")) {
			return change(arg, "held", "transferred", "Transfer error");
		} else if (op.equals("conference")) {
			String[] ids = arg.split("\\|", 2);
			if (ids.length < 2 || !known(ids[1])) {
				return "Conference error";
			}
			String state = change(ids[0], "held", "conferenced", "Conference error");
			if (state.equals("conferenced")) {
				calls.put(ids[1], state);
			}
			return state;
		} else if (op.equals("conferenceparty")) {
			return known(arg) && parties.add(arg) ? "conferenced" : "Conference error";
		} else if (op.equals("disconnectconferenceparty")) {
			return parties.remove(arg) ? "disconnected" : "Disconnect error";
		} else if (op.equals("disconnect")) {
			if (!known(arg)) {
				return "Disconnect error";
			}
			calls.put(arg, "disconnected");
			return "disconnected";
		} else if (op.equals("setdisconnectUUIconference")) {
			return "uui " + arg;
		}
		return "Unknown request";
	}

	private static boolean known(String arg) {
		return arg.length() > 0 && !arg.equals("null");
	}

	private String state(String callId) {
		String state = calls.get(callId);
		if (state == null) {
			state = "established";
			calls.put(callId, state);
		}
		return state;
	}

	private String newCall() {
		calls.put(Integer.toString(++lastCallId), "connected");
		return "connected";
	}

	/** Moves the call from state from to state to; error when there is no such call in that state. */
	private String change(String callId, String from, String to, String error) {
		if (!known(callId) || !state(callId).equals(from)) {
			return error;
		}
		calls.put(callId, to);
		return to;
	}
}

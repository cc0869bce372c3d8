package com.jaltatia.sce.core.debug;

import com.jaltatia.ade.common.core.ExecutionEvent;
import com.jaltatia.sce.core.CorePlugin;
import com.jaltatia.sce.core.debug.model.FlowBreakpoint;
import com.jaltatia.sce.core.debug.model.FlowStackFrame;
import com.jaltatia.sce.core.debug.model.FlowThread;
import com.jaltatia.sce.core.debug.model.FlowVariable;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo.DebugConst;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.core.resources.IMarkerDelta;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The debug target of flow debugging: it listens on a loopback UDP port for the runtime's debug
 * messages (the port and host go to the application as the request parameters sagecfhport and
 * sagecfhhost) and answers them. Each message is a 10 digit length packet followed by data
 * packets; it names the session, project, node (servlet) and, for data node items, the item id,
 * and holds the variables. When the node or item has an enabled breakpoint, when the call is
 * stepping, or on an error, the call's thread is suspended and the answer waits for the user;
 * otherwise it is answered at once. An answer is any number of "SET name value" messages
 * followed by "RESUME".
 */
public class DebugListener extends DebugElement implements IDebugTarget, ILaunchListener {

	private static final Logger LOGGER = Logger.getLogger(DebugListener.class);

	/**
	 * Most node names kept in callPath; older ones drop off the end.
	 */
	private static final int MAX_PATH = 200;
	/**
	 * Characters per outgoing data packet; 4096 characters take at most 12288 bytes in UTF-8, well
	 * under one datagram.
	 */
	private static final int CHUNK_SIZE = 4096;

	/**
	 * One shared target, created on the first getInstance.
	 */
	private static DebugListener instance = null;

	private DatagramSocket socket;
	private ILaunch launch = null;
	private boolean terminated = false;
	private final Map<String, FlowThread> threads = new LinkedHashMap<String, FlowThread>();
	/**
	 * Keyed by sender, so messages from several calls arriving at once are assembled apart.
	 */
	private final Map<SocketAddress, StringBuilder> partialMessages = new HashMap<SocketAddress, StringBuilder>();
	private final Map<SocketAddress, Integer> partialSizes = new HashMap<SocketAddress, Integer>();
	/**
	 * Values at the last stop, compared by variableInCacheChanged to mark variables that changed.
	 */
	private final Map<String, String> variableCache = new HashMap<String, String>();
	private final LinkedList<String> callPath = new LinkedList<String>();
	private FlowThread currentThread = null;

	public static synchronized DebugListener getInstance() {
		if (instance == null) {
			instance = new DebugListener();
		}
		return instance;
	}

	private DebugListener() {
		super(null);
		try {
			// Port 0 lets the system pick a free port; it is bound to the loopback address only.
			socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			Thread reader = new Thread(new Runnable() {
				public void run() {
					readMessages();
				}
			}, "Flow debug listener");
			// Daemon, so the reader blocked in receive does not keep the JVM running.
			reader.setDaemon(true);
			reader.start();
			LOGGER.debug("Flow debugger listening on " + getLocalHost() + ":" + getLocalPort());
		} catch (IOException e) {
			// The socket stays null: getLocalPort then returns -1 and sendMessage sends nothing.
			LOGGER.error("Unable to open the flow debugger port", e);
		}
		// Without the debug plug-in no launch ever sets this target, so every message is answered
		// RESUME at once.
		if (DebugPlugin.getDefault() != null) {
			DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		}
	}

	/**
	 * @return the host the runtime sends its debug messages to (request parameter sagecfhhost)
	 */
	public String getLocalHost() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * @return the port the runtime sends its debug messages to (request parameter sagecfhport),
	 *         -1 when the port could not be opened
	 */
	public int getLocalPort() {
		return socket == null ? -1 : socket.getLocalPort();
	}

	public Logger getLog() {
		return LOGGER;
	}

	// - messages from the runtime ---------------------------------------------

	private void readMessages() {
		// 65536 bytes holds any datagram; the buffer is reused because each packet is copied into
		// a String before the next receive.
		byte[] buffer = new byte[65536];
		while (socket != null && !socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String data = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				String message = assemble(packet.getSocketAddress(), data);
				if (message != null) {
					handleMessage(message, packet.getSocketAddress());
				}
			} catch (Exception e) {
				// Closing the socket ends receive with an exception that is not logged, and the
				// loop then exits; other errors are logged and reading goes on.
				if (socket != null && !socket.isClosed()) {
					LOGGER.error("Error reading a flow debugger message", e);
				}
			}
		}
	}

	/**
	 * Adds a packet to the message being received from the sender.
	 *
	 * @return the whole message once its last packet arrived, else null
	 */
	private synchronized String assemble(SocketAddress from, String data) {
		StringBuilder message = partialMessages.get(from);
		if (message == null) {
			// With no message pending the packet must be the length header, e.g. "0000000123" for
			// 123 characters.
			int size = Integer.parseInt(data.trim());
			if (size <= 0) {
				// A length of 0 or less ends the message at once with empty text.
				return "";
			}
			partialMessages.put(from, new StringBuilder(size));
			partialSizes.put(from, Integer.valueOf(size));
			return null;
		}
		message.append(data);
		// The length counts characters, as sendMessage writes it; the message is complete once
		// that many have arrived.
		if (message.length() < partialSizes.get(from).intValue()) {
			return null;
		}
		partialMessages.remove(from);
		partialSizes.remove(from);
		return message.toString();
	}

	/**
	 * Handles one debug message of the runtime sent from the given address.
	 */
	void handleMessage(String message, SocketAddress from) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String event = root.getAttribute(DebugConst.EVENT.toString());
		String session = root.getAttribute(DebugConst.SESSION.toString());
		String project = root.getAttribute(DebugConst.PROJECT.toString());
		String node = root.getAttribute(DebugConst.NODE.toString());
		String kind = root.getAttribute(DebugConst.KIND.toString());
		// A missing or non-numeric ID marks a stop at a node, kept as -1.
		int id = -1;
		try {
			id = Integer.parseInt(root.getAttribute(DebugConst.ID.toString()));
		} catch (NumberFormatException e) {
			// a node, not an item
		}
		boolean error = DebugConst.ERROR.toString().equals(event);

		FlowThread thread;
		boolean newThread = false;
		synchronized (this) {
			// Only node messages, not items, go on the call path, newest first.
			if (id < 0) {
				callPath.addFirst(node);
				if (callPath.size() > MAX_PATH) {
					callPath.removeLast();
				}
			}
			// With no launch or after terminate no thread is made, and the call is answered RESUME
			// at once.
			if (launch == null || terminated) {
				thread = null;
			} else {
				// One thread per runtime session, created by its first message.
				thread = threads.get(session);
				if (thread == null) {
					thread = new FlowThread(this, session);
					threads.put(session, thread);
					newThread = true;
				}
			}
		}
		if (thread == null) {
			sendMessage(from, DebugConst.RESUME.toString());
			return;
		}
		if (newThread) {
			// The CREATE event is fired outside the lock.
			fireEvent(new DebugEvent(thread, DebugEvent.CREATE));
		}

		FlowBreakpoint breakpoint = findBreakpoint(project, node, id);
		// Without a breakpoint, an error or stepping, the call goes on at once and no frame is
		// built.
		if (breakpoint == null && !error && !thread.isStepping()) {
			sendMessage(from, DebugConst.RESUME.toString());
			return;
		}

		Element variables = null;
		// When several VARIABLES children exist, the last one is used.
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && DebugConst.VARIABLES.toString().equals(child.getNodeName())) {
				variables = (Element) child;
			}
		}
		FlowStackFrame frame = new FlowStackFrame(this, thread, project, node, id, kind, variables);
		synchronized (this) {
			// The last call to stop becomes current, the one sendSet and getStackFrames work on.
			currentThread = thread;
		}
		// The thread keeps the sender address for the later answer; the runtime waits until it
		// comes.
		thread.suspended(frame, breakpoint, from);

		// An error stop with no breakpoint posts an empty breakpoint id and class name.
		String breakpointId = breakpoint == null ? "" : breakpoint.getId();
		postExecutionEvent(new ExecutionEvent(project, node, classNameOf(breakpointId), id,
				error ? ExecutionEvent.ExecutionState.APPLICATION_ERROR : ExecutionEvent.ExecutionState.BREAKPOINT_HIT,
				breakpointId));
	}

	/**
	 * @return the enabled breakpoint on the node (id -1) or on the item of the node, or null
	 */
	private FlowBreakpoint findBreakpoint(String project, String node, int id) {
		if (DebugPlugin.getDefault() == null) {
			return null;
		}
		for (String breakpointId : BreakpointManager.getInstance().getBreakpointList()) {
			// Breakpoint ids are "project:class#item" with the item optional; "p:a.subflow.b.C#3"
			// is item 3 of servlet "b-C" in project p.
			StringTokenizer tokenizer = new StringTokenizer(breakpointId, ":#");
			// Fewer than two tokens or another project: not a breakpoint of this call.
			if (tokenizer.countTokens() < 2 || !tokenizer.nextToken().equals(project)) {
				continue;
			}
			String servletName = servletNameOf(tokenizer.nextToken());
			int breakpointItem = -1;
			if (tokenizer.hasMoreTokens()) {
				try {
					breakpointItem = Integer.parseInt(tokenizer.nextToken());
				} catch (NumberFormatException e) {
					// An item part that is not a number never matches.
					continue;
				}
			}
			// A node breakpoint (item -1) matches only a node message, an item breakpoint only
			// that item.
			if (servletName.equals(node) && breakpointItem == id) {
				return BreakpointManager.getInstance().findBreakPoint(breakpointId);
			}
		}
		return null;
	}

	/**
	 * The servlet of a flow class: "a.subflow.b.C" is servlet "b-C", "a.b.C" is servlet "C".
	 */
	private static String servletNameOf(String className) {
		String packageName = ".subflow.";
		int index = className.indexOf(packageName);
		if (index != -1) {
			// Everything after ".subflow." is kept, so deeper packages give more dashes:
			// "a.subflow.b.c.D" is "b-c-D".
			return className.substring(index + packageName.length()).replace(".", "-");
		}
		// With no dot, lastIndexOf gives -1 and the whole name is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * The class of a breakpoint id "project:class#item".
	 */
	private static String classNameOf(String breakpointId) {
		StringTokenizer tokenizer = new StringTokenizer(breakpointId, ":#");
		// An empty id gives no tokens and so an empty class name.
		if (tokenizer.countTokens() < 2) {
			return "";
		}
		tokenizer.nextToken();
		return tokenizer.nextToken();
	}

	private void postExecutionEvent(ExecutionEvent event) {
		CorePlugin plugin = CorePlugin.getDefault();
		// Without the core plug-in and its workspace controller the event is dropped.
		if (plugin != null && plugin.getWorkspaceController() != null) {
			plugin.getWorkspaceController().postExecutionStateChangedEvent(event);
		}
	}

	// - answers to the runtime -------------------------------------------------

	/**
	 * Sends a message the way the runtime reads it: the length as 10 digits, then the text in
	 * packets.
	 */
	private void sendMessage(SocketAddress to, String message) throws IOException {
		DatagramSocket sock = socket;
		if (sock == null) {
			return;
		}
		// The header counts characters, as assemble does: 42 characters go as "0000000042".
		byte[] length = String.format("%010d", Integer.valueOf(message.length())).getBytes(StandardCharsets.UTF_8);
		sock.send(new DatagramPacket(length, length.length, to));
		int pos = 0;
		// Each chunk is at most CHUNK_SIZE characters: 10000 characters go as 4096, 4096 and 1808.
		do {
			String chunk = message.substring(pos, Math.min(message.length(), pos + CHUNK_SIZE));
			byte[] bytes = chunk.getBytes(StandardCharsets.UTF_8);
			sock.send(new DatagramPacket(bytes, bytes.length, to));
			pos += CHUNK_SIZE;
		} while (pos < message.length());
	}

	/**
	 * Lets the suspended call waiting at the address go on from the frame it stopped at.
	 */
	public void resumeCall(FlowStackFrame frame, SocketAddress address) {
		try {
			sendMessage(address, DebugConst.RESUME.toString());
		} catch (IOException e) {
			LOGGER.error("Unable to resume the call", e);
		}
		// The resume event is posted even when the send failed.
		if (frame != null) {
			postExecutionEvent(new ExecutionEvent(frame.getProjectName(), frame.getServletName(), "", frame.getId(),
					ExecutionEvent.ExecutionState.BREAKPOINT_RESUME, ""));
		}
	}

	/**
	 * Sets a variable (field) of the current suspended call.
	 *
	 * @param expression "name=value", the name qualified with ":" for fields
	 */
	public void sendSet(String expression) {
		int index = expression.indexOf('=');
		FlowThread thread;
		synchronized (this) {
			thread = currentThread;
		}
		SocketAddress address = thread == null ? null : thread.getReplyAddress();
		// Needs a name before '=' (index at least 1) and a stopped call with an address to answer.
		if (index < 1 || address == null) {
			LOGGER.warn("No suspended call to set " + expression);
			return;
		}
		try {
			// The value is URL-encoded so spaces cannot split the "SET name value" text: "a b"
			// goes as "a+b".
			sendMessage(address, DebugConst.SET.toString() + " " + expression.substring(0, index) + " "
					+ URLEncoder.encode(expression.substring(index + 1), "UTF-8"));
		} catch (IOException e) {
			LOGGER.error("Unable to set " + expression, e);
		}
	}

	// - variables and call path -------------------------------------------------

	public synchronized void addToVariableCache(String qualifiedName, String value) {
		variableCache.put(qualifiedName, value);
	}

	/**
	 * @return true when the variable had another value at the last stop
	 */
	public synchronized boolean variableInCacheChanged(String qualifiedName, String value) {
		String cached = variableCache.get(qualifiedName);
		// A variable seen for the first time is not reported as changed.
		return cached != null && !cached.equals(value);
	}

	public void contentChanged(FlowVariable variable) {
		fireEvent(new DebugEvent(variable, DebugEvent.CHANGE, DebugEvent.CONTENT));
	}

	/**
	 * @return the nodes the calls went through, the latest first
	 */
	public synchronized Object getCallPath() {
		return callPath.toArray(new String[callPath.size()]);
	}

	/**
	 * @return the frames of the call that stopped last
	 */
	public IStackFrame[] getStackFrames() {
		FlowThread thread;
		synchronized (this) {
			thread = currentThread;
		}
		try {
			return thread == null ? new IStackFrame[0] : thread.getStackFrames();
		} catch (DebugException e) {
			// Frames that cannot be read show as no frames.
			return new IStackFrame[0];
		}
	}

	// - IDebugTarget -------------------------------------------------------------

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public String getModelIdentifier() {
		return IFlowDebugConstants.ID_DEBUG_MODEL;
	}

	public IProcess getProcess() {
		return null;
	}

	public synchronized IThread[] getThreads() {
		return threads.values().toArray(new IThread[threads.size()]);
	}

	public synchronized boolean hasThreads() {
		return !threads.isEmpty();
	}

	public String getName() {
		return "Call Flow Debugger (" + getLocalHost() + ":" + getLocalPort() + ")";
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return IFlowDebugConstants.ID_DEBUG_MODEL.equals(breakpoint.getModelIdentifier());
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	/**
	 * Lets every suspended call go on and ends the debug session; calls are answered at once until
	 * the next launch.
	 */
	public void terminate() throws DebugException {
		List<FlowThread> ended;
		synchronized (this) {
			// A second terminate does nothing.
			if (terminated) {
				return;
			}
			terminated = true;
			// Threads are copied and cleared under the lock and told outside it.
			ended = new ArrayList<FlowThread>(threads.values());
			threads.clear();
			currentThread = null;
		}
		for (FlowThread thread : ended) {
			thread.terminated();
		}
		fireTerminateEvent();
	}

	public boolean canResume() {
		for (IThread thread : getThreads()) {
			if (thread.canResume()) {
				return true;
			}
		}
		return false;
	}

	public boolean canSuspend() {
		// Calls cannot be stopped on request; they stop only at breakpoints, on errors or when
		// stepping.
		return false;
	}

	public boolean isSuspended() {
		for (IThread thread : getThreads()) {
			if (thread.isSuspended()) {
				return true;
			}
		}
		return false;
	}

	public void resume() throws DebugException {
		for (IThread thread : getThreads()) {
			if (thread.canResume()) {
				thread.resume();
			}
		}
	}

	public void suspend() throws DebugException {
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}

	// - ILaunchListener ---------------------------------------------------------

	public void launchAdded(ILaunch added) {
		launchChanged(added);
	}

	/**
	 * A launch that took this target on starts a new debug session.
	 */
	public void launchChanged(ILaunch changed) {
		boolean started = false;
		synchronized (this) {
			// Starts a session for a new launch, or the same launch after terminate, only when it
			// carries this target.
			if (changed != launch || terminated) {
				for (IDebugTarget target : changed.getDebugTargets()) {
					if (target == this) {
						launch = changed;
						terminated = false;
						started = true;
					}
				}
			}
		}
		if (started) {
			fireCreationEvent();
		}
	}

	public void launchRemoved(ILaunch removed) {
		synchronized (this) {
			// Removing any other launch leaves the session alone.
			if (removed != launch) {
				return;
			}
			// Cleared before terminate, so messages that follow are answered RESUME at once.
			launch = null;
		}
		try {
			terminate();
		} catch (DebugException e) {
			LOGGER.error("Error ending the flow debug session", e);
		}
	}
}

/*
 * Exchanges string messages with one remote peer over UDP. The constructor binds a socket to a
 * random local port and sets both buffer sizes. The peer's host name and port are set separately;
 * once both are set and the socket is open, ready() is true and each registered listener is told.
 * sendMessage sends the character count as a ten-digit packet, then the text in chunks of sendSize
 * characters; receiveMessage reads that count and collects packets until it is used up. Logging
 * goes to the session trace when a session was given, otherwise to log4j.
 */
package com.jaltatia.sce.runtimecommon.debug;

import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DebugConnection 
 *
 * UDP connection for debugger messages. A message is sent as a
 * 10 digit, zero filled length packet followed by data packets
 * of at most the send buffer size.
 */
public class DebugConnection {

	private SCESession mySession = null;
	private DatagramSocket sock = null;
	private int remoteHostPort = -1;
	private String remoteHostName = null;
	private String localHostName = null;
	private int localHostPort = -1;
	private int receiveSize = -1;
	private int sendSize = -1;
	
	// Listeners
	private ArrayList<IConnectionListener> listeners = new ArrayList<IConnectionListener>();

	// Tags used for debug 
	private String sendTag;
	private String receiveTag;

	/**
	 * The maximum length of a DebugConnection message 
	 */
	public static int MAX_MESSAGE_LENGTH = 50000;
	
	public DebugConnection(SCESession mySession) {
		this.mySession = mySession;

		try {
			InetAddress localhost = InetAddress.getLocalHost();
			localHostName = localhost.getHostName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Open debug port and create socket connection
		boolean successfullyBound = false;
		int numTries = 100;
		// Math.random() is below 1, so the port falls between 35000 and 64999.
		int bindingPort = (int) (30000 * Math.random()) + 35000;

		while (!(successfullyBound) && numTries > 0) {
			try {
				if (bindingPort == localHostPort) {
					throw new Exception(); // ensure new port
				}
				sock = new DatagramSocket(bindingPort,InetAddress.getByName(localHostName));			
				sock.setReceiveBufferSize(MAX_MESSAGE_LENGTH);
				sock.setSendBufferSize(MAX_MESSAGE_LENGTH);
				
				sendSize = sock.getSendBufferSize();
				receiveSize = sock.getReceiveBufferSize();
				
				successfullyBound = true;
				localHostPort = bindingPort;
			} catch (final Exception e) {
				bindingPort = (int) (30000 * Math.random()) + 35000;
				numTries = numTries - 1;
			}
		}

		// After 100 failed binds the socket stays null, so ready() is false for the life of the
		// object, and the tags and log lines below are never set or written.
		if (numTries == 0) {
			sock = null;
			doReportException("Opening debug port, could not find a port", new Exception());
			return;
		}
		
		
        // The tag direction depends on whether a session was given, so the logs at the two ends
        // point in opposite directions.
        if (mySession != null){
        	sendTag = "<<";
			receiveTag = ">>";
        } else {
        	sendTag = ">>";
			receiveTag = "<<";
        }
			
		doLog("Created Debug Connection");
		doLog("Receive buffer : " + receiveSize);
		doLog("Send buffer : " + sendSize);
	}

	public boolean debuggerTraceEnabled() {
		if (mySession == null) {
			return (false);
		}

		if (mySession.isSessionRemoved()) {
			return (false);
		}

		if (mySession.isDDTraceEnabled() == false) {
			return (false);
		}

		// Tracing needs a live session with DD trace on and the "debuggertrace" runtime property
		// enabled.
		return (mySession.getRuntimePropertyEnabled("debuggertrace"));
	}

	private String getPacket() throws Exception {
		byte message[] = new byte[receiveSize];
		DatagramPacket packet = new DatagramPacket(message, receiveSize);
		sock.receive(packet);
		byte[] b = packet.getData();
		
		// Only packet.getLength() bytes are decoded, so leftover buffer bytes are not appended.
		final String data = new String(b, 0, packet.getLength(),"UTF-8");

		doLog("Receive " + receiveTag + " " + data);
		return (data);
	}

	public String receiveMessage() throws Exception {
		String data = getPacket();
		// The first packet must be the ten-digit count; any other text throws
		// NumberFormatException. Example: "0000000007" followed by packets "abc" and "defg" leaves
		// size 7, then 4, then 0, giving "abcdefg".
		int size = Integer.parseInt(data);
		doLog("Received Message Size " + receiveTag + " " + size);

		StringBuffer sb = new StringBuffer();
		// A count of zero reads no further packets and returns an empty string.
		while (size > 0){
			data = getPacket();
			sb.append(data);
			size = size - data.length();
		}
		
		final String result = sb.toString();
		doLog("Received Message " + receiveTag + " " + result);
		return (result);
	}

	/**
	 * Being synchronized keeps the count packet and the chunks of one message from interleaving
	 * with another send on this object.
	 */
	public synchronized void sendMessage(final String msg) throws Exception {
		
		doLog("Sending " + sendTag + " " + msg);
		doLog("To : " + remoteHostName + ":" + remoteHostPort);
		
		// Get the length of the message as a 10 digit left zero filled string
		final ByteArrayOutputStream ba = new ByteArrayOutputStream(20);
		final PrintStream ps = new PrintStream(ba, true, "UTF-8");
		// Zero-pads the length to ten digits, e.g. 42 becomes "0000000042". The length counts Java
		// chars, not UTF-8 bytes.
		ps.printf("%1$010d",msg.length());
		String lengthStr = ba.toString();
		
		try { ba.close(); } catch(final IOException ignore) {}
				
		byte bytes[] = lengthStr.getBytes("UTF-8");
		DatagramPacket message = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(remoteHostName),remoteHostPort);
		sock.send(message);
		doLog("Send " + sendTag + " " + lengthStr);
		
		// Send out the message as chunks of length sendSize
		int cur = 0;
		final int totalSize = msg.length();
		// The do-while always sends at least one chunk. Example with sendSize 50 and 120 chars:
		// the chunks are [0,50), [50,100) and [100,120), and cur ends at 150.
		do {
			String str = null;
			if ((cur + sendSize) > totalSize){
				str = msg.substring(cur);
 			} else {
 				str = msg.substring(cur,cur+sendSize);
 			}					
			cur += sendSize;
				
			// Chunks are cut by characters, so a chunk with non-ASCII text can encode to more than
			// sendSize bytes.
			bytes = str.getBytes("UTF-8");
			final DatagramPacket chunkMessage = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(remoteHostName),remoteHostPort);
			sock.send(chunkMessage);
			doLog("Send " + sendTag + " " + str);
			
			try { Thread.sleep(50); } catch (final Exception e) {}; // pause between chunks
			
		} while (cur < totalSize);
		
	}

	public void close() {
		if (sock != null){
			doLog("************ Debug Connection Closed ************");
			sock.close();
			// Setting sock to null makes ready() false and a repeated close() does nothing.
			sock = null;
		}
	}

	public boolean ready() {
		if (sock == null) {
			return (false);
		}

		if (remoteHostPort == -1) {
			return (false);
		}

		if (remoteHostName == null) {
			return (false);
		}

		// All set
		return (true);
	}

	public int getRemoteHostPort() {
		doLog("Returning remoteHostPort : " + remoteHostPort);
		return (remoteHostPort);
	}

	public void setRemoteHostPort(int remoteHostPort) {
		doLog("Setting remoteHostPort : " + remoteHostPort);
		this.remoteHostPort = remoteHostPort;
        // Listeners are notified on every setter call made while ready, so setting either value
        // again notifies them again.
        if (ready()) {
    		fireReady();
        }
	}

	public String getRemoteHostName() {
		doLog("Returning remoteHostName : " + remoteHostName);
		return (remoteHostName);
	}

	public void setRemoteHostName(String remoteHostName) {
		doLog("Setting remoteHostName : " + remoteHostName);
		this.remoteHostName = remoteHostName;
        if (ready()) {
    		fireReady();
        }
	}
	
	private void doLog(String msg){
		if (mySession != null) {
			if (debuggerTraceEnabled()) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_DEBUG, msg);
			}
		}else {
			Logger log = LogManager.getLogger(DebugConnection.class);
			log.debug(msg);
		}
	}
	
	private void doReportException(String msg, Exception e){
		if (mySession != null) {
			mySession.reportException(msg, "Warning", e);
		}else {
			e.printStackTrace();
		}
	}

	public String getLocalHostName() {
		doLog("Returning localHostName : " + localHostName);
		return (localHostName);
	}

	public int getLocalHostPort() {
		doLog("Returning localHostPort : " + localHostPort);
		return (localHostPort);
	}
	
	/**
	 * Add listener for when connection is ready, all required properties set.
	 * 
	 * @param listener
	 */
	public void addConnectionListener(final IConnectionListener listener){
		listeners.add(listener);
	}

	/**
	 * Remove listener 
	 * 
	 * @param listener
	 */
	public void removeConnectionListener(final IConnectionListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Inform all listeners that the debug connection is ready 
	 */
	public void fireReady(){
        // Listeners run on the calling thread, in the order they were added; if one throws, the
        // rest are skipped.
        Iterator<IConnectionListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
        	final IConnectionListener listener = iterator.next();
        	listener.connectionReady();
        }      
	}
}

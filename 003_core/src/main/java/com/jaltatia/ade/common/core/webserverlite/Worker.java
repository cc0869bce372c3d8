/*
 * Pooled HTTP worker thread: it waits until a socket arrives through setSocket, reads one request,
 * passes GET or POST to a worker from the factory, writes the reply and closes the connection. The
 * shared workers vector holds idle workers, and after each request a worker adds itself back
 * unless the vector already holds maxWorkers entries, in which case its thread ends. The socket
 * field passes from the setSocket caller to the run loop under this object's monitor.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

class Worker extends Thread {
	private Logger log;
	static final int  BUF_SIZE = 2048;
	static final byte EOL[] = {(byte)'\r', (byte)'\n' };
	byte[] buf; 
    private Socket socket; 
	private int timeout;
	private int maxWorkers;
	private Vector<Worker> workers;
	private boolean running = true;
	private IWebServerWorkerFactory factory;

    Worker(Vector<Worker> workers, int maxWorkers, int timeout, IWebServerWorkerFactory factory) { 
		this.workers = workers;
		this.maxWorkers = maxWorkers;
		this.timeout = timeout;
		this.factory = factory;
		buf = new byte[BUF_SIZE];
	  	socket = null; 
		log = Logger.getLogger(this.getClass());
    } 

	/** 
	  * Sets socket connection and informs the Worker to 
	  * wake up & start processing the new session. 
	  */  
	synchronized void setSocket(Socket socket) { 
		this.socket = socket; 
		// Wakes the run loop blocked in wait so it handles the socket just set.
		notify(); 
	} 

	public void kill() {
		running = false;
		if(socket != null) {
			try {
				socket.close();
			} catch(IOException e) {
			}
		}
		// Breaks the run loop out of wait; the interrupt leads to continue, which rechecks running
		// and exits.
		interrupt();
	}

	/** 
	  * Waits for a socket, handles the request on it, then returns
	  * this worker to the worker pool, or ends the thread if the pool is full.
	  */ 
	public synchronized void run() { 
		while (running) { 
	 		if (socket == null) { 
	    		try { 
	     			wait(); 
	    		} catch (InterruptedException ex) { 
	     			continue; 
	    		} 
			} 
			try {
				handleRequest();
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					if (socket != null) socket.close();
				} catch (IOException e) {
				}
			}
			// Clearing the socket makes the next iteration wait for a new connection.
			socket = null; 
			synchronized (workers) { 
				// When the pool is full the thread returns and ends instead of rejoining the pool.
				if (workers.size() < maxWorkers)
					workers.addElement(this); 
				else 
					return;
			} 
		} 
    } 

	/**
	  * Writes the status line, headers and body of the reply
	  * to the socket, then closes the socket.
	  */
	public void sendReply(HttpReply reply) throws IOException {
		OutputStream output = socket.getOutputStream();
		StringBuffer sb = new StringBuffer();
		sb.append("HTTP/1.1 " + reply.getStatusCode());
		if (reply.getStatusMessage() != null)  sb.append(" " + reply.getStatusMessage());
		sb.append("\r\n");
		reply.setContentLen();
		reply.setContentType();
		HashMap<String,String> map = reply.getHeaders();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			String value = map.get(key);
			sb.append(key + ": " + value + "\r\n");
		}
		sb.append("\r\n");
		log.debug("Http Reply...\n"+sb.toString());
		try {
			// getBytes uses the platform default charset for the status line and headers.
			byte[] headerBytes = sb.toString().getBytes();
			output.write(headerBytes, 0, headerBytes.length);
			HttpReplyBody body = reply.getBody();
			if (body != null) {
				body.writeToStream(output);
				log.debug("Http Body...\n"+body.toString());
			}
		} catch(Exception ex) {
			// Write failures are only logged; the socket is still flushed and closed below.
			log.debug(ex);
		}
		try {
			output.flush();
			socket.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	void handleRequest() throws IOException {
		// Socket reads that stall longer than timeout milliseconds throw instead of blocking
		// forever.
		socket.setSoTimeout(timeout);
		socket.setTcpNoDelay(true);
		HttpReply reply = new HttpReply();
		HttpRequest request = null;
		try { 
			request = new HttpRequest(socket.getInputStream()); 
		} catch (Exception ex) { 
			// Any failure while parsing the request is answered with 400 and the exception text as
			// the body.
			reply.setStatus(400, null);
			reply.setBody(new StringBody(ex.toString()));
			sendReply(reply);
			return;
		} 
		WebServerWorker userWorker = factory.getWorker();
		// Method names are matched case-sensitively, so any other value gets a 405 reply.
		if (request.getMethod().equals("GET")) userWorker.doGet(request, reply);
		else if (request.getMethod().equals("POST")) userWorker.doPost(request, reply);
		else {
			reply.setStatus(405, null);
			reply.setBody(new StringBody(" unsupported method type: "+request.getMethod()));
		}
		sendReply(reply);
	}
}

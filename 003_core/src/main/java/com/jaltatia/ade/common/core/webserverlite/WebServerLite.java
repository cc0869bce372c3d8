/*
 * Runs a small HTTP server on its own thread. run starts a pool of Worker threads and then accepts
 * connections. It hands each socket to the first pooled worker, or to an extra worker on a new
 * thread when the pool is empty. The workers vector is passed to every Worker, and the accept loop
 * synchronizes on it while taking one. kill ends the loop by closing the server socket.
 */
package com.jaltatia.ade.common.core.webserverlite;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.apache.log4j.Logger;

public class WebServerLite extends Thread implements IHttpConstants {

	private Logger log;

    private Vector<Worker> workers = new Vector<Worker>();
    /**
     * Constructors that omit a value keep these defaults: timeout 10000, 5 workers, port 8080.
     */
    private int timeout = 10000;
    private int maxWorkers = 5;
    private int port = 8080;
    private IWebServerWorkerFactory factory;
    private boolean running;

    /**
     * Stays null until run opens a socket on port, unless the constructor was given one.
     */
    private ServerSocket serverSocket;
    
    /**
     * @param timeout
     * @param workers
     * @param port
     * @param factory
     */
    public WebServerLite(
    		int timeout, 
    		int workers, 
    		int port, 
    		IWebServerWorkerFactory factory) {
    	this.running = true;
    	this.serverSocket = null;
    	this.timeout = timeout;
        this.maxWorkers = workers;
        this.port = port;
        this.factory = factory;
    }

    /**
     * Uses an already created server socket.
     */
    public WebServerLite(
    		ServerSocket serverSocket, 
    		IWebServerWorkerFactory factory) {
    	this.running = true;
    	this.serverSocket = serverSocket;
        // The port is taken from the given socket. The timeout and worker count keep their
        // defaults.
        this.port = serverSocket.getLocalPort();
        this.factory = factory;
	}

    /**
     * @param port
     * @param factory
     */
    public WebServerLite(
    		int port,
    		IWebServerWorkerFactory factory) {
    	this.running = true;
    	this.serverSocket = null;
        this.port = port;
        this.factory = factory;
    }

    /**
     * Uses default timeout, worker count and port.
     */
    public WebServerLite(IWebServerWorkerFactory factory) {
    	this.running = true;
    	this.serverSocket = null;
        this.factory = factory;
    }    

    /**
     * Closing the socket makes a blocked accept throw IOException. Because running is already
     * false, run treats that as shutdown and kills the pooled workers. Close errors are ignored.
     */
    public void kill() {
    	this.running = false;
    	if(serverSocket!=null) {
    		try {
				serverSocket.close();
			} catch (IOException e) {
			}
    	}
    }
    
    public void run() {
		
        // The logger is created here, so log is set only once run has started.
        log=Logger.getLogger(getClass());

    	log.debug("timeout..."+timeout);
    	log.debug("workers..."+maxWorkers);
    	log.debug("port..."+port);
    	
        // spawn some workers
        for (int i = 0; i<maxWorkers; ++i) {
            Worker w = new Worker(workers,maxWorkers, timeout, factory);
            w.start();
            workers.addElement(w);
        }

        // listen for clients
        try {
        	if(serverSocket==null) {
        		// If opening fails, for example because the port is taken, running is still true,
        		// so the catch prints the stack trace and run returns.
        		serverSocket = new ServerSocket(port);
        	}
            while (running) {
                Socket socket = serverSocket.accept();
                Worker w = null;
                synchronized (workers) {
                    // The extra worker gets the same vector and timeout. It runs on a thread named
                    // "additional worker" and is never added to the pool here.
                    if (workers.isEmpty()) {
                        Worker ws = new Worker(workers,maxWorkers, timeout, factory);
                        ws.setSocket(socket);
                        (new Thread(ws, "additional worker")).start();
                    }
                    else {
                        // The worker is removed from the pool so no other connection is handed to
                        // it while it holds this socket.
                        w = workers.elementAt(0);
                        workers.removeElementAt(0);
                        w.setSocket(socket);
                    }
                }
            }
        }
        catch (IOException e) {
        	// Only workers still in the vector at shutdown are killed.
        	if(!running) {
        		for (Worker w : workers) {
        			w.kill();
        		}
        	}
        	else {
        		e.printStackTrace();
        	}
        }

    }


}

package com.jaltatia.sce.runtime.test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The services and peers the connectors talk to, run on loopback for their tests.
 */
public final class Loopback {

	private Loopback() {
	}

	/** A loopback port nothing listens on. */
	public static int closedPort() throws IOException {
		// Bound only to learn a free port; it is closed on return, so nothing listens there.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	public interface Peer {
		void answer(Socket connection) throws Exception;
	}

	/** A peer on the loopback port (0: a free one) that answers each connection in turn until it is closed. */
	public static ServerSocket peer(int port, Peer peer) throws IOException {
		// Up to 5 pending connections are queued while one is answered.
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		// Connections are answered one at a time, and each is closed after peer returns.
		Thread t = new Thread(() -> {
			// Closing the server makes accept throw, which ends the loop.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					peer.answer(s);
				} catch (Exception e) {
					// closed
				}
			}
		});
		// A daemon, so it never keeps the JVM from exiting.
		t.setDaemon(true);
		t.start();
		return server;
	}
}
